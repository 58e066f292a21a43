/*
 * Draws a step-ranking share card into a Bitmap and passes it to a subclass. A caller sets the
 * profile and step values with chained setters, then calls renderShareBitmap. That method inflates
 * the layout, finds its views, writes each value into its view, measures at a fixed width, draws
 * into a bitmap and hands it to onShareBitmapReady. Values are read only during that call, so
 * setters must run before it.
 */
package com.talsaro.sporti.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsaro.sport.health.base.account.AppConfig;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;

public abstract class RankShareCard {
    /**
     * Replaced on each render; the view fields below are valid only after bindViews has run
     * against it.
     */
    private View rootView;
    private String date;
    private Bitmap avatar;
    private String nickname;
    private int gender;
    private int age;
    private String country;
    private long likes;
    private long stepCount;
    private int rank;
    private String inviteCode;

    private TextView titleView;
    private TextView dateView;
    private ImageView avatarView;
    private TextView nicknameView;
    private ImageView genderView;
    private TextView ageView;
    private TextView countryView;
    private LinearLayout likeCountryLayout;
    private ImageView likeIconView;
    private TextView likeNumView;
    private TextView stepCountView;
    private TextView rankView;
    private TextView descView;
    private TextView inviteCodeView;

    /**
     * The strings start empty, so an unset text field shows as blank; numeric fields start at 0
     * and the avatar at null.
     */
    public RankShareCard() {
        date = "";
        nickname = "";
        country = "";
        inviteCode = "";
    }

    public String getDate() {
        return date;
    }

    public RankShareCard setDate(String date) {
        this.date = date;
        return this;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public RankShareCard setAvatar(Bitmap avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public RankShareCard setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public int getAge() {
        return age;
    }

    public RankShareCard setAge(int age) {
        this.age = age;
        return this;
    }

    public RankShareCard setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public RankShareCard setCountry(String country) {
        this.country = country;
        return this;
    }

    public long getLikes() {
        return likes;
    }

    public RankShareCard setLikes(long likes) {
        this.likes = likes;
        return this;
    }

    public long getStepCount() {
        return stepCount;
    }

    public RankShareCard setStepCount(long stepCount) {
        this.stepCount = stepCount;
        return this;
    }

    public int getRank() {
        return rank;
    }

    public RankShareCard setRank(int rank) {
        this.rank = rank;
        return this;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public RankShareCard setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        return this;
    }

    private void bindViews() {
        titleView = rootView.findViewById(R.id.sport_rank_share_title);
        dateView = rootView.findViewById(R.id.sport_rank_share_date);
        avatarView = rootView.findViewById(R.id.sport_rank_head_avatar);
        nicknameView = rootView.findViewById(R.id.sport_rank_head_nick);
        genderView = rootView.findViewById(R.id.sport_rank_head_gender);
        ageView = rootView.findViewById(R.id.sport_rank_head_age);
        countryView = rootView.findViewById(R.id.sport_rank_head_country);
        likeCountryLayout = rootView.findViewById(R.id.sport_rank_head_like_country);
        likeIconView = rootView.findViewById(R.id.sport_rank_head_like_img);
        likeNumView = rootView.findViewById(R.id.sport_rank_head_like_num);
        stepCountView = rootView.findViewById(R.id.sport_rank_head_step_count);
        rankView = rootView.findViewById(R.id.sport_rank_share_rank);
        descView = rootView.findViewById(R.id.sport_rank_share_desc);
        inviteCodeView = rootView.findViewById(R.id.sport_rank_share_invite_code);
    }

    public void renderShareBitmap(Context context) {
        // With a null parent the layout's root LayoutParams are dropped, so the card's size comes
        // only from the measure specs below.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_sport_rank_share, null);
        // bindViews must run first, since every bind method below writes into the views it looks
        // up.
        bindViews();
        bindDate();
        bindAvatar();
        bindNickname();
        bindGender();
        bindAge();
        bindCountry();
        bindLikes();
        bindStepCount(context);
        bindRank(context);
        bindDesc(context);
        bindInviteCode(context);

        // Width is fixed at 330dp converted to pixels, e.g. 990 px at density 3.0; height
        // UNSPECIFIED lets the content choose its own height.
        int width = View.MeasureSpec.makeMeasureSpec(DisplayUtils.dpToPx(context, 330f), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        rootView.measure(width, height);
        // layout must follow measure before drawing; without it the child views have no positions
        // or sizes and draw nothing useful.
        rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

        // ARGB_8888 keeps transparency at 4 bytes per pixel, so a 990 by 1500 card takes about 5.9
        // MB.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getMeasuredWidth(), rootView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas);

        // Delivered on the calling thread; the card keeps no reference to the bitmap, so the
        // subclass owns it.
        onShareBitmapReady(bitmap);
    }

    private void bindDate() {
        dateView.setText(getDate());
    }

    private void bindAvatar() {
        // A null avatar clears the image view instead of leaving the layout's placeholder.
        avatarView.setImageBitmap(getAvatar());
    }

    private void bindNickname() {
        nicknameView.setText(getNickname());
    }

    private void bindGender() {
        // 0 and 1 pick the icons named male and female; any other value leaves the image set in
        // the layout.
        switch (gender) {
            case 0:
                genderView.setImageResource(R.mipmap.icon_sport_rank_male);
                break;
            case 1:
                genderView.setImageResource(R.mipmap.icon_sport_rank_female);
                break;
        }
    }

    private void bindAge() {
        ageView.setText(Integer.toString(getAge()));
    }

    private void bindCountry() {
        countryView.setText(getCountry());
    }

    private void bindLikes() {
        // Below 1000 the exact count is shown; e.g. 999 gives "999", 1234 gives 1.234 and so
        // "1.2k", 2,500,000 gives "2.5m". Values just under a million, such as 999,960, round to
        // "1000.0k". String.format uses the default locale, so the decimal mark can be a comma.
        if (getLikes() < 1000) {
            likeNumView.setText(Long.toString(getLikes()));
        } else if (getLikes() < 1000000) {
            likeNumView.setText("" + String.format("%.1f", getLikes() / 1000f) + "k");
        } else {
            likeNumView.setText("" + String.format("%.1f", getLikes() / 1000000f) + "m");
        }
    }

    private void bindStepCount(Context context) {
        stepCountView.setText(context.getString(R.string.string_1394) + " " + getStepCount());
    }

    private void bindRank(Context context) {
        // From 20000 upward the rank is replaced by the fixed text "100k+"; below that the number
        // itself is shown, e.g. 153 gives "153".
        if (getRank() >= 20000) {
            rankView.setText(context.getString(R.string.string_1409, "100k+"));
        } else {
            rankView.setText(context.getString(R.string.string_1409, Long.toString(getRank())));
        }
    }

    private void bindDesc(Context context) {
        // The template gets two strings: the raw step count and the same count passed through
        // AppConfig.scaleValue.
        descView.setText(String.format(context.getString(R.string.string_1416), Long.toString(getStepCount()), Long.toString(AppConfig.getInstance().scaleValue(getStepCount()))));
    }

    private void bindInviteCode(Context context) {
        String code = getInviteCode();
        // The code is formatted into the template, then located again by text to style it.
        String face = context.getString(R.string.string_1419, code);
        SpannableString spannableString = new SpannableString(face);
        // indexOf finds the first match, so if the template's own words contain the code, that
        // earlier match is styled. All three spans cover the same range: e.g. in "Code: AB12" the
        // code starts at 6 and ends at 10.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00B0B9")), face.indexOf(code), code.length() + face.indexOf(code), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.5f), face.indexOf(code), code.length() + face.indexOf(code), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), face.indexOf(code), code.length() + face.indexOf(code), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        inviteCodeView.setText(spannableString);
    }

    /**
     * Called at the end of renderShareBitmap on the same thread.
     */
    public abstract void onShareBitmapReady(Bitmap bitmap);
}
