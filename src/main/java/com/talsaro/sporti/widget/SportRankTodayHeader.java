/*
 * Header card for today's step ranking that shows the first-place user. The constructor inflates
 * the layout, finds the child views and wires the rule and yesterday buttons. updateHeader reads
 * the day ranking from the StepRankManager singleton and either fills every field from its top
 * user or hides the card. Each bind method reads the singleton again rather than a stored copy, so
 * the card shows whatever data it holds when updateHeader runs.
 */
package com.talsaro.sporti.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivitySportRankYesterday;
import com.talsaro.sporti.dialog.RankRuleDialog;
import com.talsaro.sporti.manager.StepRankManager;
import com.talsaro.sporti.statistics.StatsReporter;

public class SportRankTodayHeader extends FrameLayout {
    private TextView dateText;
    private TextView ruleView;
    private View yesterdayView;
    private SimpleDraweeView avatarView;
    private ImageView crownView;
    private TextView nickView;
    private ImageView genderView;
    private TextView ageView;
    private TextView countryView;
    private LinearLayout likeCountryLayout;
    private ImageView likeIconView;
    private TextView likeNumView;
    private TextView stepCountView;
    private TextView descView;

    private void initViews() {
        dateText = (TextView) findViewById(R.id.sport_rank_head_date_and_num);
        ruleView = (TextView) findViewById(R.id.sport_rank_head_rule);
        yesterdayView = findViewById(R.id.sport_rank_head_yesterday);
        avatarView = (SimpleDraweeView) findViewById(R.id.sport_rank_head_avatar);
        crownView = (ImageView) findViewById(R.id.sport_rank_head_crown);
        nickView = (TextView) findViewById(R.id.sport_rank_head_nick);
        genderView = (ImageView) findViewById(R.id.sport_rank_head_gender);
        ageView = (TextView) findViewById(R.id.sport_rank_head_age);
        countryView = (TextView) findViewById(R.id.sport_rank_head_country);
        likeCountryLayout = (LinearLayout) findViewById(R.id.sport_rank_head_like_country);
        likeIconView = (ImageView) findViewById(R.id.sport_rank_head_like_img);
        likeNumView = (TextView) findViewById(R.id.sport_rank_head_like_num);
        stepCountView = (TextView) findViewById(R.id.sport_rank_head_step_count);
        descView = (TextView) findViewById(R.id.sport_rank_head_desc);
        this.setBackgroundColor(0xFFFFFFFF);
    }

    public SportRankTodayHeader(Context context) {
        this(context, null);
    }

    public SportRankTodayHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        // Inflation must finish before init, since initViews looks up children of the inflated
        // layout.
        LayoutInflater.from(getContext()).inflate(R.layout.sport_rank_head, this, true);
        init();
    }

    private void init() {
        initViews();
        bindClickListeners();
    }

    /**
     * Shared by both clickable views; dispatch is by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.sport_rank_head_rule:
                    onRuleClick();
                    break;
                case R.id.sport_rank_head_yesterday:
                    onYesterdayClick();
                    break;
            }
        }
    };

    private void bindClickListeners() {
        yesterdayView.setOnClickListener(clickListener);
        ruleView.setOnClickListener(clickListener);
    }

    private void onRuleClick() {
        StatsReporter.reportRuleClick();
        RankRuleDialog.showIfNeeded(getContext(), StepRankManager.getInstance().getDayRankData().getRuleMsgs(), true, null);
    }

    private void onYesterdayClick() {
        StatsReporter.reportYesterdayClick();
        Intent sportIntent = new Intent();
        sportIntent.setClass(getContext(), ActivitySportRankYesterday.class);
        getContext().startActivity(sportIntent);
    }

    public void updateHeader() {
        // A missing top user hides the whole header, and bindData is reached only when one exists,
        // so the bind methods can dereference it.
        if (StepRankManager.getInstance().getDayRankData().getTopUser() != null) {
            bindData();
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
    }

    private void bindData() {
        bindDateAndNum();
        bindNick();
        bindAvatar();
        bindAgeAndGender();
        bindCountry();
        bindLikeCount();
        bindStepCount();
        bindDesc();
    }

    private void bindDateAndNum() {
        String date = StepRankManager.getInstance().getDayRankData().getRankDate();
        // The date string is shown with a fixed first-place suffix.
        dateText.setText(date + " NO.1");
    }

    private void bindNick() {
        nickView.setText(StepRankManager.getInstance().getDayRankData().getTopUser().getNick());
    }

    private void bindAvatar() {
        // Odd user ids pick the first default avatar for each sex and even ids the second; e.g. id
        // 7 gives variant 1 and id 8 variant 2. In Java a negative odd id gives -1 from %, so it
        // takes the second variant.
        int temp = StepRankManager.getInstance().getDayRankData().getTopUser().getUserId();
        boolean isOdd = false;
        // 奇偶决定默认头像样式
        if (temp % 2 == 1) {
            isOdd = true;
        }
        int gender = StepRankManager.getInstance().getDayRankData().getTopUser().getSex();//gender
        // Sex 0 uses the man images and 1 the woman images; any other value makes no call on the
        // hierarchy.
        switch (gender) {
            case 0:
                avatarView.getHierarchy().a(isOdd ? R.mipmap.icon_sport_rank_man_1 : R.mipmap.icon_sport_rank_man_2);
                break;
            case 1:
                avatarView.getHierarchy().a(isOdd ? R.mipmap.icon_sport_rank_woman_1 : R.mipmap.icon_sport_rank_woman_2);
                break;
            default:
        }

        avatarView.setImageURI(StepRankManager.getInstance().getDayRankData().getTopUser().getAvatar());
    }

    private void bindAgeAndGender() {
        ageView.setText(Integer.toString(StepRankManager.getInstance().getDayRankData().getTopUser().getAge()));
        int gender = StepRankManager.getInstance().getDayRankData().getTopUser().getSex();//gender
        // Uses the same sex codes as bindAvatar: 0 for the male icon and 1 for the female icon;
        // any other value keeps whatever icon the view already has.
        switch (gender) {
            case 0:
                genderView.setImageResource(R.mipmap.icon_sport_rank_male);
                break;
            case 1:
                genderView.setImageResource(R.mipmap.icon_sport_rank_female);
                break;
            default:
        }
    }

    private void bindCountry() {
        countryView.setText( StepRankManager.getInstance().getDayRankData().getTopUser().getCy());
    }

    private void bindLikeCount() {
        long likeCount = StepRankManager.getInstance().getDayRankData().getTopUser().getLikeNum();
        // Counts below 1000 are shown whole; below one million they are divided by 1000 and shown
        // with one decimal and k, otherwise divided by one million with m. For example 1534 gives
        // 1.5k and 2460000 gives 2.5m, with the decimal separator taken from the default locale.
        if(likeCount < 1000) likeNumView.setText(Long.toString(likeCount));
        else if(likeCount < 1000000)
        likeNumView.setText(String.format("%.1f", (float)likeCount / (float)1000) + "k");
        else likeNumView.setText(String.format("%.1f", (float)likeCount / (float)1000000)+"m");
    }

    private void bindStepCount() {
        // The label string and the raw step count are joined by a space.
        stepCountView.setText(getResources().getString(R.string.string_1394) + " " + StepRankManager.getInstance().getDayRankData().getTopUser().getSteps());
    }

    private void bindDesc() {
        // The format argument is the step count after AppConfig.scaleValue, converted to a decimal
        // string.
        descView.setText(getResources().getString(R.string.string_1395,
                Long.toString(AppConfig.getInstance().scaleValue(StepRankManager.getInstance().getDayRankData().getTopUser().getSteps()))));
    }
}
