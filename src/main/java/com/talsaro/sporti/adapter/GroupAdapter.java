/*
 * Binds a mixed list of group-home rows to views, choosing one of ten layouts from each row's type
 * and filling it in the overridden bind method. Three pieces of state outlive a single row. The ad
 * pager is built from the ad list and advanced on the main thread every few seconds. The recommend
 * container is kept when its row binds so recommended groups can be filled in later. Two flags
 * together decide whether the title row shows a create button. Callers set the ad list, the flags
 * and the recommend listener before rows bind, and setRecommendGroups only has an effect after the
 * type 6 row has bound.
 */
package com.talsaro.sporti.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.widget.Circle;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityGroupCreate;
import com.talsaro.sporti.bean.GroupHomeInfo;
import com.talsaro.sporti.fragment.NeaAdAdapter;
import com.talsaro.sporti.web.WebActivityDetail_;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupAdapter extends BaseMultiItemQuickAdapter<GroupHomeInfo.GroupItem, BaseViewHolder> {

    private Context context;
    /**
     * Ads shown in the pager. setAdList replaces them and resets adIndex, but the pages are only
     * rebuilt the next time the ad row binds.
     */
    private List<GroupHomeInfo.Ad2> adList;
    /**
     * Page the auto-scroll is on. The handler wraps it back to 0 after the last ad.
     */
    private int                     adIndex;

    private OnRecommendClickListener      recommendListener;
    /**
     * Captured when the type 6 row binds and null until then, so filling recommended groups before
     * that bind does nothing.
     */
    private LinearLayout                  recommendLayout;
    /**
     * Pager from the most recently bound ad row. The handler and the attach listener act only on
     * this view.
     */
    private ViewPager                     adPager;

    /**
     * Message 0 moves the pager one page on and reposts itself 5000 ms later, so one pending
     * message keeps the rotation running. With three ads, adIndex goes 1, 2, then 3 wraps to 0.
     * Each bind of the ad row clears pending messages before scheduling, so repeated binds don't
     * stack chains.
     */
    private Handler autoScrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                adIndex++;
                if (adIndex >= adList.size()) {
                    adIndex = 0;
                }
                adPager.setCurrentItem(adIndex);
                autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }
    };

    /**
     * Stops the rotation while the pager is off the window and starts it again when it returns.
     */
    private final View.OnAttachStateChangeListener adPagerAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            // Restarts only for the current pager, only when there are ads, and only when no
            // message is pending, so reattaching never starts a second chain.
            if (v == adPager && adList != null && !adList.isEmpty() && !autoScrollHandler.hasMessages(0)) {
                autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (v == adPager) {
                // Removing message 0 ends the rotation, because each message is what posts the
                // next one.
                autoScrollHandler.removeMessages(0);
            }
        }
    };
    /**
     * The title row's create button shows only when this and inviteEnabled are both true.
     */
    private boolean                       createEnabled;
    private boolean                       inviteEnabled;

    /**
     * Starts with no data and maps each row type to a layout. Types 4 and 10 share the group
     * layout but are bound differently.
     */
    public GroupAdapter(Context context) {
        super(null);
        this.context = context;
        
        addItemType(4, R.layout.item_team_group);
        addItemType(2, R.layout.item_group_title);
        addItemType(5, R.layout.item_team_no_group);
        addItemType(6, R.layout.item_group_recommend_container);
        addItemType(7, R.layout.item_group_title_recmmend);
        addItemType(3, R.layout.item_exchange_ad);
        addItemType(1, R.layout.item_team_space);
        addItemType(8, R.layout.item_team_seach);
        addItemType(9, R.layout.layout_none_data);
        addItemType(10, R.layout.item_team_group);
    }

    /**
     * Fills one row according to item.type. Type 1 is a spacer and needs nothing bound.
     */
    @Override
    protected void a(final BaseViewHolder helper, final GroupHomeInfo.GroupItem item) {

        switch (item.type) {
            case 1:
                break;
            case 2:
                String groupName = item.groupName;
                if (!TextUtils.isEmpty(groupName)) {
                    helper.a(R.id.item_group_tv_type, groupName);
                }
                TextView createView = helper.a(R.id.btn_create_team);
                // A hidden button gets no new listener. One set during an earlier bind stays on
                // the view but can't be tapped while it is gone.
                if (createEnabled && inviteEnabled) {
                    createView.setOnClickListener(new CreateGroupClickListener(item));
                    createView.setVisibility(View.VISIBLE);
                } else {
                    createView.setVisibility(View.GONE);
                }
                break;
            case 3:
                adPager = helper.a(R.id.item_exchange_ad_vp);
                // Full width, with the height taken from DisplayUtils.getAdHeight so the ad strip
                // has a fixed height.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, DisplayUtils.getAdHeight(context));
                adPager.setLayoutParams(layoutParams);
                // Removing before adding keeps a rebound pager from carrying the attach listener
                // twice.
                adPager.removeOnAttachStateChangeListener(adPagerAttachListener);
                adPager.addOnAttachStateChangeListener(adPagerAttachListener);
              
                // Null for a missing or empty ad list. In that case the pager keeps whatever
                // adapter it had and no rotation is scheduled here.
                ArrayList<View> adViews = buildAdViews(adList);
                if (adViews != null) {
                    adPager.setAdapter(new NeaAdAdapter(adViews));
                    // Clears any pending step, then waits 3000 ms for the first page change; the
                    // handler uses 5000 ms after that.
                    autoScrollHandler.removeMessages(0);
                    autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
                }
                break;
            case 4:
                String url = item.picUrl;
                String name = item.groupName;
                if (!TextUtils.isEmpty(name)) {
                    helper.a(R.id.group_tv_name, name);
                }

                String energy = item.energy;
                if (!TextUtils.isEmpty(energy)) {
                    helper.a(R.id.group_tv_energy, String.format(context.getString(R.string.string_958), energy));
                }

                // String.valueOf of the member count is never empty, so the count line is always
                // set.
                String count = String.valueOf(item.memberCount);
                if (!TextUtils.isEmpty(count)) {
                    helper.a(R.id.group_tv_people_num, String.format(context.getString(R.string.string_20000027), count));
                }

                TextView view = (TextView) helper.a.findViewById(R.id.group_tv_host);
                // The host label shows only for groups the user created.
                if (item.isCreated) {
                    view.setText(context.getString(R.string.string_925));
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }

                SimpleDraweeView teamGroupIcon = (SimpleDraweeView) helper.a.findViewById(R.id.team_group_icon);
                teamGroupIcon.setImageURI(url);

                Circle circle = (Circle) helper.a.findViewById(R.id.team_group_icon_red);
                // The red dot shows only when redPoint is 1 and is hidden for any other value.
                if (item.redPoint == 1) {
                    circle.setVisibility(View.VISIBLE);
                } else {
                    circle.setVisibility(View.GONE);
                }
                break;
            case 5:
                TextView createGroup = helper.a().findViewById(R.id.group_btn_create);
                // The click listener routes on this button's id to the second event variant before
                // opening the creation screen.
                createGroup.setOnClickListener(new CreateGroupClickListener(item));
                break;
            case 6:
                // Kept so setRecommendGroups can fill this container later.
                recommendLayout = helper.a(R.id.group_recommend_root);
                break;
            case 7:
                helper.a(new int[]{R.id.item_group_btn_fresh});
                break;
            case 8:
                helper.a(new int[]{R.id.team_et_seach});
                break;
            case 9:
                String title = item.groupName;
                if (!TextUtils.isEmpty(title)) {
                    helper.a(R.id.tv_none_data, title);
                }
                // The empty-state layout is made visible even when no title text is given.
                helper.a(R.id.layout_none_data).setVisibility(View.VISIBLE);
                break;
            // Uses the group layout but hides the energy, divider and host views. Because the
            // count string is never empty, the people line always shows item.groupId here.
            case 10:
                String url1 = item.picUrl;
                helper.a(R.id.group_tv_energy).setVisibility(View.GONE);
                helper.a(R.id.group_tv_divide).setVisibility(View.GONE);
                helper.a(R.id.group_tv_host).setVisibility(View.GONE);

                String name1 = item.groupName;
                if (!TextUtils.isEmpty(name1)) {
                    helper.a(R.id.group_tv_name, name1);
                } else {
                    helper.a(R.id.group_tv_name,  "");
                }
              
                String count1 = String.valueOf(item.memberCount);
                if (!TextUtils.isEmpty(count1)) {
                    helper.a(R.id.group_tv_people_num, String.valueOf(item.groupId));
                } else {
                    helper.a(R.id.group_tv_people_num,  "");
                }
                SimpleDraweeView teamGroupIcon1 = (SimpleDraweeView) helper.a.findViewById(R.id.team_group_icon);
                teamGroupIcon1.setImageURI(url1);

                Circle circle1 = (Circle) helper.a.findViewById(R.id.team_group_icon_red);
                if (item.redPoint == 1) {
                    circle1.setVisibility(View.VISIBLE);
                } else {
                    circle1.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Makes one full-size, rounded-corner image per ad and returns null for a null or empty list.
     * Each view is tagged with its ad, and the click handler reads the ad back from the tapped
     * view. A tap does nothing when the ad has no link; otherwise it reports an event and opens
     * the link in the web detail screen.
     */
    private ArrayList<View> buildAdViews(List<GroupHomeInfo.Ad2> adItems) {
        if (adItems == null || adItems.isEmpty()) {
            return null;
        }

        ArrayList<View> views = new ArrayList<>();
        for (final GroupHomeInfo.Ad2 item : adItems) {
            SimpleDraweeView draweeView = new SimpleDraweeView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            draweeView.setLayoutParams(lp);
            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.a);
            draweeView.setImageURI(item.picUrl);
            // A 5 dp corner radius, converted to pixels for the current screen density.
            hierarchy.setRoundingParams(RoundingParams.fromCornersRadius((float) DisplayUtils.dip2px(context, 5.0F)));

            views.add(draweeView);
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupHomeInfo.Ad2 ad2 = (GroupHomeInfo.Ad2) view.getTag();
                    if (ad2 == null || TextUtils.isEmpty(ad2.url)) {
                        return;
                    }
                    EventReporter.reportEvent(136, 8, 1, null);//点击团队首页 广告   1
                    WebActivityDetail_.open(context, ad2.url);
                }
            });
            // The tag is read at tap time, so setting it after the listener is fine.
            draweeView.setTag(item);
        }
        return views;
    }

    public void setRecommendListener(OnRecommendClickListener recommendListener) {
        this.recommendListener = recommendListener;
    }

    /**
     * Restarts the rotation from the first ad the next time it runs.
     */
    public void setAdList(List<GroupHomeInfo.Ad2> adList) {
        this.adList = adList;
        this.adIndex = 0;
    }

    public void setCreateEnabled(boolean createEnabled) {
        this.createEnabled = createEnabled;
    }

    public void setInviteEnabled(boolean inviteEnabled) {
        this.inviteEnabled = inviteEnabled;
    }

    /**
     * Fills the cards in the container captured from the type 6 row.
     */
    public void setRecommendGroups(LinkedList<GroupHomeInfo.GroupItem> recommendGroups) {
        fillRecommendLayout(recommendLayout, recommendGroups);
    }

    /**
     * viewId tells which control was tapped: the group icon id for a card tap and the join button
     * id for the join button.
     */
    public interface OnRecommendClickListener {
        void onRecommendClick(int viewId, long groupId);
    }

    /**
     * Fills at most three cards and returns early when no container has been captured or the list
     * is empty. Cards sit at odd child indexes, so item i goes to child 2i+1 (item 0 to child 1,
     * item 2 to child 5). Cards past the end of a shorter list keep what they showed before.
     */
    private void fillRecommendLayout(LinearLayout recommendLayout, LinkedList<GroupHomeInfo.GroupItem> recommendItems) {
        if (recommendLayout == null || recommendItems.isEmpty()) {
            return;
        }

        int size = 3;
        if (recommendItems.size() < 3) {
            size = recommendItems.size();
        }
        for (int i = 0; i < size; i++) {
            int childIndex = i * 2 + 1;
            CardView cardView = (CardView) recommendLayout.getChildAt(childIndex);
            TextView groupName = (TextView) cardView.findViewById(R.id.recommend_group_tv_name);
            TextView groupInfo = (TextView) cardView.findViewById(R.id.recommend_group_tv_info);
            TextView groupJoin = (TextView) cardView.findViewById(R.id.recommend_team_btn_join);
            SimpleDraweeView groupIcon = (SimpleDraweeView) cardView.findViewById(R.id.recommend_team_group_icon);

            final GroupHomeInfo.GroupItem item = recommendItems.get(i);

            String itemName = item.groupName;
            if (!TextUtils.isEmpty(itemName)) {
                groupName.setText(itemName);
            }
            String tag = item.tag;
            if (!TextUtils.isEmpty(tag)) {
                groupInfo.setText(tag);
            } else {
                // With no tag, the info line is hidden.
                groupInfo.setVisibility(View.GONE);
            }

            String url = item.picUrl;
            if (!TextUtils.isEmpty(url)) {
                groupIcon.setImageURI(url);
            } else {
                // The bundled team photo is used when there is no picture URL.
                groupIcon.setImageResource(R.mipmap.ic_team_photo);
            }

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.reportEvent(136, 5, 1, null);//点击团队首页 推荐团队  1
                    // recommendListener must be set before a card can be tapped. The card opens
                    // the group; its join button joins it.
                    recommendListener.onRecommendClick(R.id.recommend_team_group_icon, item.groupId);
                }
            });
            groupJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommendListener.onRecommendClick(R.id.recommend_team_btn_join, item.groupId);
                }
            });
        }
    }

    /**
     * Shared by both create buttons. The tapped view's id picks the event's third argument: 1 for
     * the title row button and 2 for the empty-state button. Both then open the group-creation
     * screen.
     */
    private final class CreateGroupClickListener implements View.OnClickListener {

        private GroupHomeInfo.GroupItem item;

        CreateGroupClickListener(GroupHomeInfo.GroupItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_create_team:
                    EventReporter.reportEvent(136, 3, 1, null);
                    ActivityBase.open(context, ActivityGroupCreate.class);
                    break;
                case R.id.group_btn_create:
                    EventReporter.reportEvent(136, 3, 2, null);
                    ActivityBase.open(context, ActivityGroupCreate.class);
                    break;
            }
        }
    }
}
