/*
 * Drives a mixed list whose row kind comes from each UserItem's type code: a person row with a
 * follow button, an ad banner pager, a title row with a close button, a recommended-people pager
 * and a "more" row. The ad and people lists come in separately through setAdList and
 * setPeopleList, and the banner and recommend rows read them when bound. A main-looper Handler
 * advances both pagers: message 0 cycles ads every 5 s and message 1 steps the recommend pager
 * every 3 s, each after a first 3 s delay. Each message reschedules itself until stopAutoScroll or
 * pauseRecommendScroll removes it. NearItemListener handles clicks, drag pauses and follow or
 * unfollow results for every row kind.
 */
package com.talsaro.sporti.adapter;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.utils.DateUtil;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sport.health.view.YDViewPager;
import com.talsaro.sporti.R;
import com.talsaro.sporti.activity.ActivityRecommendPeople;
import com.talsaro.sporti.activity.ActivityUserinfo;
import com.talsaro.sporti.api.AppHelper;
import com.talsaro.sporti.api.FriendsApi;
import com.talsaro.sporti.bean.HomeData;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.fragment.NeaAdAdapter;
import com.talsaro.sporti.fragment.NearRecommedLoopAdapter;
import com.talsaro.sporti.web.WebActivityDetail_;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NearAdapter extends BaseMultiItemQuickAdapter<HomeData.UserItem, BaseViewHolder> {

    private ActivitySportBase activity;
    /**
     * This field is reassigned on every recommend-row bind, so the handler scrolls whichever pager
     * was bound last.
     */
    private YDViewPager      recommendPager;
    private ViewPager        adPager;
    /**
     * The ad list and people list are read when their rows are bound and by the handler on each
     * step.
     */
    private List<HomeData.AdItem> adList;
    private List<HomeData.UserItem> peopleList;
    /**
     * Holds the current ad page and wraps to 0 when it reaches adList.size().
     */
    private int              adIndex;
    /**
     * Holds the current recommend page. With the loop adapter it is a large offset, so readers
     * take it modulo the page count.
     */
    private int              recommendIndex;
    /**
     * Holds the pages built for the recommend pager. refreshRecommendAttention edits these views
     * directly, because a list rebind does not rebuild them.
     */
    private ArrayList<View>  recommendViews;
    private CloseListener    closeListener;

    public NearAdapter(ActivitySportBase activity) {
        super(null);
        this.activity = activity;
        // Type codes 0 to 4 are paired with row layouts here, and the bind switch below handles
        // the same codes.
        a(0, R.layout.item_near_user);
        a(1, R.layout.item_near_ad);
        a(2, R.layout.item_near_title);
        a(3, R.layout.item_near_recommend_container);
        a(4, R.layout.item_near_more);
    }

    // message 0 scrolls the ad pager, message 1 scrolls the recommend pager
    private Handler handler = new Handler(Looper.getMainLooper()) {

        // For message 0 with 3 ads, the index goes 0→1→2→0.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                adIndex++;
                if (adIndex >= adList.size()) {
                    adIndex = 0;
                }
                adPager.setCurrentItem(adIndex);
                handler.sendEmptyMessageDelayed(0, 5000);
            } else if (msg.what == 1) {
                // Any other pending step, such as one posted on bind or at drag end, is dropped so
                // the pager never advances twice at once.
                handler.removeMessages(1);
                recommendIndex++;
                // With fewer than 3 people the plain adapter is in use, so the index wraps by
                // hand. With 2 people, 0→1 scrolls smoothly, then 1→2 resets to 0 without
                // animation. With 3 or more, the loop adapter is in use and the index just keeps
                // growing.
                if (peopleList.size() < 3) {
                    if (recommendIndex < peopleList.size()) {
                        recommendPager.setCurrentItem(recommendIndex, true);
                    } else {
                        recommendIndex = 0;
                        recommendPager.setCurrentItem(recommendIndex, false);
                    }
                } else {
                    recommendPager.setCurrentItem(recommendIndex, true);
                }
                // The step reschedules itself, so only removeMessages(1) or stopAutoScroll ends
                // the cycle.
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    };

    /**
     * Switches on the item type. Type 0 gets a person row, 1 the ad banner and 3 the recommend
     * pager, while 2 and 4 only get a click listener. Any other code does nothing.
     */
    @Override
    protected void a(BaseViewHolder baseViewHolder, HomeData.UserItem userItem) {
        // Any Throwable while binding is caught and logged, so a failing row is left partly filled
        // instead of the error leaving this method.
        try {
            switch (userItem.type) {
                case 0:
                    baseViewHolder.a(R.id.item_naer_nick, userItem.nick);
                    // A followed user gets false for the follow button and no listener. Anyone
                    // else gets true and a listener that follows them.
                    if (userItem.isFollowed == 1) {
                        baseViewHolder.b(R.id.item_near_interst, false);
                    } else {
                        baseViewHolder.b(R.id.item_near_interst, true);
                        baseViewHolder.a(R.id.item_near_interst, new NearItemListener(userItem));
                    }
                    SimpleDraweeView ivHead = baseViewHolder.a.findViewById(R.id.item_near_head);
                    // An empty avatar falls back to the placeholder image.
                    if (!TextUtils.isEmpty(userItem.avatar)) {
                        ivHead.setImageURI(userItem.avatar);
                    } else {
                        ivHead.setImageResource(R.mipmap.ic_placeholder_image_one_one);
                    }
                    baseViewHolder.a(R.id.item_naer_tip, userItem.title);
                    break;
                case 1:
                    // The pager field is reassigned here, so the 0 messages always act on the most
                    // recently bound banner.
                    adPager = baseViewHolder.a.findViewById(R.id.item_near_ad_vp);
                    RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.getBannerHeight(activity));
                    adPager.setLayoutParams(ll);
                    ArrayList<View> mViews = buildAdViews(adList);
                    // A null result means there are no ads. No adapter is set and no timer starts,
                    // but the event below is still reported.
                    if (mViews != null) {
                        adPager.setAdapter(new NeaAdAdapter(mViews));
                        // Pending ad steps are removed first so repeated binds do not stack
                        // several ad timers.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 3000);
                    }
                    EventReporter.reportEvent(132, 1, 1, null);
                    break;
                case 3:
                    recommendPager = (YDViewPager) baseViewHolder.a.findViewById(R.id.item_near_recomend_vp);
                    // An empty people list leaves the pager with no adapter and no timer.
                    if (!peopleList.isEmpty()) {
                        recommendViews = buildRecommendViews(peopleList);
                        // Three or more pages use the looping adapter with a large start index.
                        // One or two pages use the plain adapter and a hand-wrapped index, which
                        // matches the handler's size < 3 check.
                        if (recommendViews.size() > 2) {
                            // start near the middle so the loop pager can scroll in both directions
                            recommendIndex = Integer.MAX_VALUE / 2;
                            // The index is rounded down to a multiple of the page count so the
                            // start lands on page 0. For example, with 4 pages 1073741823 becomes
                            // 1073741820, and 1073741820 % 4 = 0.
                            recommendIndex -= recommendIndex % recommendViews.size();
                            recommendPager.setCanScroll(false);
                            recommendPager.setAdapter(new NearRecommedLoopAdapter(recommendViews));
                        } else {
                            recommendPager.setAdapter(new NeaAdAdapter(recommendViews));
                        }
                        // The listener stops the recommend timer while the user drags and restarts
                        // it when the pager goes idle.
                        recommendPager.addOnPageChangeListener(new NearItemListener(userItem));
                        recommendPager.setCurrentItem(recommendIndex);
                        // The first recommend step comes after 3 s, and the handler schedules
                        // every later step itself.
                        handler.sendEmptyMessageDelayed(1, 3000);
                    }
                    break;
                case 2:
                    // On the title row, only the close button gets a listener, which forwards the
                    // click to closeListener if one is set.
                    baseViewHolder.a(R.id.near_more_item_close, new NearItemListener(userItem));
                    break;
                case 4:
                    // The whole "more" view opens ActivityRecommendPeople.
                    baseViewHolder.a(R.id.near_more_item_view, new NearItemListener(userItem));
                    break;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            DebugLog.error("NearAdapter", "error: " + t.getMessage());
        }

    }

    /**
     * One instance exists per item and view. It picks its click action from the view id, drives
     * the recommend timer from drag state, and receives the follow or unfollow result for its
     * item.
     */
    private class NearItemListener implements View.OnClickListener, ViewPager.OnPageChangeListener, NetCallbacks.NetCallback {

        private HomeData.UserItem item;
        /**
         * The dialog is built on the first unfollow click and reused for later clicks on the same
         * listener.
         */
        private ConfirmInfoDialog dialog;

        public NearItemListener(HomeData.UserItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // The same class is attached to several view ids, so the id decides the action.
            switch (v.getId()) {
                case R.id.recommend_people_attention:
                    EventReporter.reportEvent(133, 9, 1, null);
                    // Unfollowing asks for confirmation first, while following starts at once with
                    // no dialog.
                    if (item.isFollowed == 1) {
                        if (dialog == null) {
                            dialog = new ConfirmInfoDialog(activity);
                            dialog.setTitleText(activity.getString(R.string.string_769));
                            dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The progress shown here is dismissed in onNetFinished.
                                    activity.showProgress();
                                    FriendsApi.unfollowUser(item.userId, NearItemListener.this);
                                }
                            });
                        }
                        // The dialog is not shown while the activity is finishing or while it is
                        // already up, so repeated taps do not stack it.
                        if (!activity.isFinishing() && !dialog.isShowing()) {
                            dialog.show();
                        }
                    } else {
                        FriendsApi.followUser(item.userId, NearItemListener.this);
                    }
                    break;
                case R.id.near_more_item_view:
                    ActivityBase.open(activity, ActivityRecommendPeople.class);
                    break;
                case R.id.near_more_item_close:
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    break;
                case R.id.item_near_interst:
                    EventReporter.reportEvent(128, 2, 1, null);
                    // This request uses its own callback instead of this listener, so it only ever
                    // sets isFollowed to 1 and does not touch the recommend pages.
                    FriendsApi.followUser(item.userId, new NetCallbacks.NetCallback() {
                        @Override
                        public void onNetFinished(ApiResult apiResult) {
                            if (apiResult.isSuccess()) {
                                item.isFollowed = 1;
                                // The rebind sends this item's person row down the followed
                                // branch.
                                notifyDataSetChanged();
                                ToastUtils.showShortToast(activity, activity.getString(R.string.string_775));
                            } else {
                                activity.showToast(apiResult.getMessage());
                            }
                        }
                    });
                    break;
                case R.id.recommend_layout:
                    ActivityUserinfo.start(activity, item.userId);
                    break;
            }
        }

        /**
         * On success, isFollowed is flipped from the value it held before the request: a followed
         * user becomes 0 after an unfollow, and an unfollowed one becomes 1 after a follow. On
         * failure the flag stays as it was and the server message is shown.
         */
        @Override
        public void onNetFinished(ApiResult apiResult) {
            activity.dismissProgress();
            if (apiResult.isSuccess()) {
                if (item.isFollowed == 1) {
                    item.isFollowed = 0;
                    ToastUtils.showShortToast(activity, activity.getString(R.string.string_776));
                } else {
                    item.isFollowed = 1;
                    ToastUtils.showShortToast(activity, activity.getString(R.string.string_775));
                }
                // notifyDataSetChanged does not rebuild the recommend pages, so the visible page's
                // button is updated separately.
                notifyDataSetChanged();
                refreshRecommendAttention(item);
            } else {
                activity.showToast(apiResult.getMessage());
            }
        }

        @Override
        public void onPageScrolled(int position, float v, int i1) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        /**
         * The parameter carries the scroll state, not a position. 0 (idle) restarts the 3 s
         * recommend timer, 1 (dragging) stops it, and 2 (settling) changes nothing.
         */
        @Override
        public void onPageScrollStateChanged(int position) {
            switch (position) {
                case 0:
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 3000L);
                    break;
                case 1:
                    handler.removeMessages(1);
                    break;
            }
        }
    }

    /**
     * Updates the follow button on the page currently shown. For example, with 4 pages and
     * recommendIndex 1073741821, the position is 1. This relies on recommendViews having been
     * built by a recommend-row bind.
     */
    public void refreshRecommendAttention(HomeData.UserItem item) {
        if (!recommendViews.isEmpty()) {
            int position = recommendIndex % recommendViews.size();
            View view = recommendViews.get(position);
            TextView awtentionView = view.findViewById(R.id.recommend_people_attention);
            updateAttentionView(item, awtentionView);
        }
    }

    private void updateAttentionView(HomeData.UserItem item, TextView awtentionView) {
        // A null item falls through to the unfollowed look.
        if (item != null && item.isFollowed == 1) {
            awtentionView.setBackgroundResource(R.drawable.bg_d8d8d8_stroke);
            awtentionView.setText(R.string.string_744);
            awtentionView.setTextColor(activity.getResources().getColor(R.color.color_999999));
        } else {
            awtentionView.setBackgroundResource(R.drawable.shape_money_withdraw_foc);
            awtentionView.setText(R.string.string_743);
            awtentionView.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }

    /**
     * Resets the ad position, which takes effect at the next ad-row bind.
     */
    public void setAdList(List<HomeData.AdItem> adList) {
        this.adList = adList;
        adIndex = 0;
    }

    /**
     * Resets the recommend position. The next recommend bind keeps 0 for one or two pages, or
     * recomputes the midpoint for three or more.
     */
    public void setPeopleList(LinkedList<HomeData.UserItem> peopleList) {
        this.peopleList = peopleList;
        recommendIndex = 0;
    }

    /**
     * Inflates one page per person in list order and returns null for a null or empty list.
     */
    private ArrayList<View> buildRecommendViews(List<HomeData.UserItem> peopleList) {
        if (peopleList == null || peopleList.isEmpty()) {
            return null;
        }

        ArrayList<View> views = new ArrayList<>();
        LayoutInflater mLayoutInflater = LayoutInflater.from(activity);
        View view;
        for (HomeData.UserItem item : peopleList) {
            view = mLayoutInflater.inflate(R.layout.item_recommend_people, null);
            RelativeLayout layout = view.findViewById(R.id.recommend_layout);
            TextView nameView = view.findViewById(R.id.recommend_people_name);
            TextView ageView = view.findViewById(R.id.recommend_people_age);
            TextView countryView = view.findViewById(R.id.recommend_people_country);
            TextView attentionView = view.findViewById(R.id.recommend_people_attention);

            String nick = item.nick;
            String birthday = item.birthday;
            String cy = item.cy;

            if (!TextUtils.isEmpty(nick)) {
                // The nickname goes through AppHelper.removeWhitespace, and an empty nick leaves
                // the layout's own text.
                nameView.setText(AppHelper.removeWhitespace(nick));
            }

            if (!TextUtils.isEmpty(cy)) {
                countryView.setText(cy);
            } else {
                // A missing country hides the view entirely.
                countryView.setVisibility(View.GONE);
            }

            // This is the same view as ageView. Sex 1 picks the woman icon and any other value the
            // man icon.
            TextView ageTextView = view.findViewById(R.id.recommend_people_age);
            int drawableId = item.sex == 1 ? R.mipmap.ic_userinfo_woman : R.mipmap.ic_userinfo_man;
            Drawable ageDrawable = activity.getResources().getDrawable(drawableId);
            // setCompoundDrawables draws with the bounds already set, so they are set here to the
            // icon's minimum size.
            ageDrawable.setBounds(0, 0, ageDrawable.getMinimumWidth(), ageDrawable.getMinimumHeight());
            ageTextView.setCompoundDrawables(ageDrawable, null, null, null);
            if (!TextUtils.isEmpty(birthday)) {
                // The age is the value DateUtil.yearsSince returns for the birthday. Without a
                // birthday only the icon remains and its padding is dropped.
                ageView.setText(String.valueOf(DateUtil.yearsSince(birthday)));
            } else {
                ageTextView.setCompoundDrawablePadding(0);
            }

            SimpleDraweeView headView = view.findViewById(R.id.recommend_people_photo);
            headView.setImageURI(item.avatar);
            updateAttentionView(item, attentionView);
            // The button and the card get separate listener instances, so each keeps its own
            // dialog.
            attentionView.setOnClickListener(new NearItemListener(item));
            layout.setOnClickListener(new NearItemListener(item));
            views.add(view);
        }
        return views;
    }

    /**
     * Makes one full-size drawee per ad in list order and returns null for null or empty input.
     */
    private ArrayList<View> buildAdViews(List<HomeData.AdItem> adList) {
        if (adList == null || adList.isEmpty()) {
            return null;
        }

        ArrayList<View> views = new ArrayList<>();
        for (HomeData.AdItem item : adList) {
            SimpleDraweeView draweeView = new SimpleDraweeView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            draweeView.setLayoutParams(layoutParams);
            com.facebook.drawee.d.a_2 draweeHierarchy = draweeView.getHierarchy();
            draweeHierarchy.a(com.facebook.drawee.c.q.b_2.a);
            draweeView.setImageURI(item.pic);
            draweeHierarchy.a(com.facebook.drawee.d.e.b((float) DisplayUtils.dip2px(activity, 5.0F)));
            views.add(draweeView);
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The AdItem is read back from the clicked view's tag, which is set below. An
                    // empty url opens nothing.
                    HomeData.AdItem item = (HomeData.AdItem) v.getTag();
                    if (item != null && !TextUtils.isEmpty(item.url)) {
                        WebActivityDetail_.open(activity, item.url);
                    }
                    // aid is cast to int for the report.
                    EventReporter.reportEvent(132, 2, (int) item.aid, null);
                }
            });
            draweeView.setTag(item);
        }
        return views;
    }


    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Drops every pending message for both pagers. Since each message reschedules itself, this is
     * what ends both loops.
     */
    public void stopAutoScroll() {
        handler.removeCallbacksAndMessages(null);
    }

    public void pauseRecommendScroll() {
        // Stops only the recommend pager, so the ad banner keeps cycling.
        handler.removeMessages(1);
    }

    /**
     * The host implements this to react to the title row's close button.
     */
    public interface CloseListener {
        void onClose();
    }
}
