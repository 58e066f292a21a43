/*
 * Shows who has already been invited and, below them, the phone contacts not yet invited, so the
 * user can pick some of the latter and text them. Loading starts in loadFirstPage. An InviteInfo
 * response resets successItems to a header carrying the invite count. loadNextPage then keeps
 * requesting pages of invited friends until the count is reached or a page comes back empty, and
 * only then checks the contacts permission. buildItemList appends a second header and each contact
 * whose phone matches no invited entry; only those rows can be selected, and ok opens the SMS app
 * with their numbers.
 */
package com.talsaro.sporti.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.base.CancelAble;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.entity.json.JsonEntity;
import com.talsaro.sport.health.base.net.RequestCallback;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.FriendSuccessListAdapter;
import com.talsaro.sporti.api.AppHelper;
import com.talsaro.sporti.api.FriendsApi;
import com.talsaro.sporti.bean.ImageItem;
import com.talsaro.sporti.bean.InviteInfo;
import com.talsaro.sporti.bean.InvitedFriendsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ActivityInvitationFriendSuccessList extends ActivitySportBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BaseQuickAdapter.a_2, BaseQuickAdapter.b_2,
        RefreshLoadMoreRecyclerView.OnRefreshListener, RequestCallback {

    /**
     * Page number for the next invite list request. It starts at 1 and advances after each
     * non-empty page.
     */
    private int pageIndex = 1;

    private FriendSuccessListAdapter successAdapter;
    private RefreshLoadMoreRecyclerView refreshRecycler;
    private CheckBox allCheckBox;
    private TextView okText;

    private String inviteSms;
    private int updating = 0;
    /**
     * Set by the InviteInfo response. loadNextPage and buildItemList read inviteNum, so both need
     * that response to have arrived first.
     */
    private InviteInfo listInfo;

    /**
     * Rows shown by successAdapter in order: the invited header, the invited friends, then a
     * second header and the uninvited contacts.
     */
    private LinkedList<InvitedFriendsInfo.FriendItem> successItems = new LinkedList<>();
    /**
     * Contacts read from the phone; each title is used as the name and each subtitle as the phone
     * number.
     */
    private LinkedList<ImageItem> contactList = new LinkedList<>();
    /**
     * Contacts whose phone matches no invited friend. These are the only rows toggleItem lets the
     * user select.
     */
    private LinkedList<InvitedFriendsInfo.FriendItem> unselectedItems = new LinkedList<>();
    /**
     * Rows the user picked from unselectedItems; ok sends the invitation to their phone numbers.
     */
    private LinkedList<InvitedFriendsInfo.FriendItem> selectedItems = new LinkedList<>(); //确定的

    /**
     * The SMS text travels under invite_sms and is later sent unchanged to each picked number.
     */
    public static void start(Context context, String inviteSms) {
        Intent intent = new Intent(context, ActivityInvitationFriendSuccessList.class);
        intent.putExtra("invite_sms", inviteSms);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_friend_success_list);
        initViews();
        loadFirstPage();
    }

    private void initViews() {
        setTitle(R.string.string_440);

        allCheckBox = findViewById(R.id.checkBox_all);
        okText = findViewById(R.id.text_ok);
        allCheckBox.setOnCheckedChangeListener(this);
        okText.setOnClickListener(this);

        refreshRecycler = findViewById(R.id.recycler_friend);
        refreshRecycler.setLayoutManager(new LinearLayoutManager(this));
        refreshRecycler.setEnableRefresh(false);
        refreshRecycler.setEnableOverScroll(true);
        refreshRecycler.setEnableLoadMore(false);
        refreshRecycler.setOnRefreshListener(this);

        successAdapter = new FriendSuccessListAdapter(this);
        successAdapter.a(successItems);
        successAdapter.a((BaseQuickAdapter.a_2) this);
        successAdapter.a((BaseQuickAdapter.b_2) this);
        refreshRecycler.setAdapter(successAdapter);
    }

    private void loadFirstPage() {
        // Progress stays visible until onRequest, which dismisses it on every response.
        showProgress();
        // Replies arrive in onRequest, which drives the rest of the loading chain.
        FriendsApi.getInviteCode(this);
        inviteSms = getIntent().getStringExtra("invite_sms");
    }

    public  void checkPermissions(Activity context, String[] permissions,int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadLocalContacts();
            return;
        }
        // Only permissions that are still missing are requested. When none are missing, contacts
        // load at once.
        List<String> deniedList  = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            int permissionState = ContextCompat.checkSelfPermission(context, permissions[i]);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }
        }
        if (deniedList.isEmpty()) {
            loadLocalContacts();
        } else {
            ActivityCompat.requestPermissions(context, deniedList.toArray(new String[deniedList.size()]), requestCode);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        for (int i: grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }
        // A denial leaves the list showing invited friends only. An empty grantResults array
        // counts as granted.
        if (granted) {
            loadLocalContacts();
        }
    }

    private void loadLocalContacts() {
        // The key uses "0" as the invite type, and true is passed where the contact picker passes
        // false.
        contactList = AppHelper.loadPhoneContacts(this, true, AccountHelper.getUid() + "0");
        buildItemList();
    }

    /**
     * Appends the uninvited contacts under their own header and resets both labels. For example,
     * 10 contacts of which 4 match invited phones give 6 rows and a header ending "(6)". When
     * nothing was invited and no contact is left, the whole list becomes a single type 2 row, and
     * the select-all box and ok button are hidden.
     */
    private void buildItemList() {
        unselectedItems.clear();
        for(int i = 0; i < contactList.size(); i++) {
            InvitedFriendsInfo.FriendItem item = new InvitedFriendsInfo.FriendItem();
            item.type = 4;
            item.nick = contactList.get(i).title;
            item.phone = contactList.get(i).subtitle;
            boolean noExist = true;
            // index 0 holds the header item
            for(int j = 1; j < successItems.size(); j++) {
                if(item.phone.equals(successItems.get(j).phone)) {
                    noExist = false;
                    break;
                }
            }

            if(noExist)
                unselectedItems.add(item);
        }

        InvitedFriendsInfo.FriendItem key = new InvitedFriendsInfo.FriendItem();
        key.type = 3;
        String title = getString(R.string.string_613) + "(" + unselectedItems.size()+")";
        key.nick = title;
        successItems.add(key);
        successItems.addAll(unselectedItems);
        String checkText = getString(R.string.string_2000001) + "(" + unselectedItems.size() + ")";
        allCheckBox.setText(checkText);
        String okLable = getString(R.string.string_425) + "(" + 0 + ")";
        okText.setText(okLable);
        if(listInfo.inviteNum == 0 && unselectedItems.size() == 0) {
            successItems.clear();
            InvitedFriendsInfo.FriendItem item = new InvitedFriendsInfo.FriendItem();
            item.type = 2;
            successItems.add(item);
            allCheckBox.setVisibility(View.GONE);
            okText.setVisibility(View.GONE);
        }
        successAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefeshData() {
        refreshRecycler.setRefreshing(true);
        pageIndex = 1;
        loadFirstPage();
    }

    @Override
    public void onLoadMoreData() {
        refreshRecycler.setLoadingMore(true);
        loadNextPage();
    }

    private void loadNextPage() {
        // successItems holds the header plus the friends fetched so far, so paging continues while
        // fewer than inviteNum are loaded. With inviteNum 3, sizes 1 and 3 request again and size
        // 4 moves on to contacts; with inviteNum 0, contacts come at once.
        if(listInfo.inviteNum >= successItems.size()) {
            showProgress();
            FriendsApi.getInviteList(this, pageIndex);
        } else {
            checkPermissions(this, new String[]{
                    Manifest.permission.READ_CONTACTS}, 5);
        }
    }

    @Override
    public <T extends JsonEntity> void onRequest(int errCode, String errMsg, T data, CancelAble task) {
        dismissProgress();
        // errCode 0 means success. Any other code only shows errMsg and makes no further call, so
        // no contacts load.
        if (errCode == 0) {
            if (data instanceof InvitedFriendsInfo) {
                InvitedFriendsInfo friendsInfo = (InvitedFriendsInfo) data;
                // An empty page ends paging early and moves on to contacts, even if fewer than
                // inviteNum friends arrived.
                if (friendsInfo.friends.isEmpty()) {
                    refreshRecycler.setRefreshing(false);
                    refreshRecycler.setLoadingMore(false);
                    checkPermissions(this, new String[]{
                            Manifest.permission.READ_CONTACTS}, 5);
                    return;
                }
                successItems.addAll(friendsInfo.friends);
                onPageLoaded();
            } else if (data instanceof InviteInfo) {
                // A fresh InviteInfo clears the list first, so a refresh does not duplicate rows.
                successItems.clear();
                listInfo = (InviteInfo)data;
                InvitedFriendsInfo.FriendItem key = new InvitedFriendsInfo.FriendItem();
                key.type = 3;
                String title = getString(R.string.string_612) + "(" + listInfo.inviteNum+")";
                key.nick = title;
                successItems.add(key);
                loadNextPage();
            }
        } else {
            ToastUtils.showShortToast(this, errMsg);
        }
    }

    /**
     * Advancing pageIndex before loadNextPage makes the next request fetch the following page.
     */
    private void onPageLoaded() {
        successAdapter.notifyDataSetChanged();
        pageIndex++;
        refreshRecycler.setRefreshing(false);
        refreshRecycler.setLoadingMore(false);
        loadNextPage();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made by refreshSelection arrive with updating at 1 and are ignored.
        if (updating == 0) {
            selectedItems.clear();
            setAllChecked(isChecked);
            if(isChecked)
                selectedItems.addAll(unselectedItems);
            refreshSelection();
        }
    }

    /**
     * Sets the flag on every row in successItems, headers and invited friends included. The caller
     * fills or empties selectedItems.
     */
    private void setAllChecked(boolean isChecked) {
        for(int i = 0; i < successItems.size(); i++) {
            successItems.get(i).selected = isChecked;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_ok:
                if (selectedItems.size() != 0) {
                    LinkedList<String> phoneList = new LinkedList<>();
                    for (InvitedFriendsInfo.FriendItem item: selectedItems) {
                        Collections.addAll(phoneList, item.phone);
                    }
                    sendSms(this, inviteSms, phoneList);
                }
                break;
        }
    }

    @Override
    public void a(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.checkBox_item){
            toggleItem(position);
        }
    }

    private void toggleItem(int position) {
        // Headers and invited friends are not in unselectedItems, so taps on them change nothing
        // and skip refreshSelection.
        if (!unselectedItems.contains(successItems.get(position))) {
            return;
        }
        if (successItems.get(position).selected) {
            successItems.get(position).selected = false;
            selectedItems.remove(successItems.get(position));
        } else {
            successItems.get(position).selected = true;
            selectedItems.add(successItems.get(position));
        }

        refreshSelection();
    }

    private void refreshSelection() {
        // updating stays 1 while setChecked runs, so onCheckedChanged does not rebuild
        // selectedItems.
        updating = 1;
        String okLable = getString(R.string.string_425)+"(" + selectedItems.size() + ")";
        okText.setText(okLable);
        if (selectedItems.size() > 0) {
            okText.getBackground().setLevel(1);
        } else {
            okText.getBackground().setLevel(0);
        }

        // The box is checked only when every uninvited contact is picked, for example 6 of 6. With
        // none left, 0 equals 0 and the box shows as checked.
        if (selectedItems.size() == unselectedItems.size()) {
            allCheckBox.setChecked(true);
        } else {
            allCheckBox.setChecked(false);
        }
        updating = 0;
        successAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the same smsto: URI as the contact picker: numbers are joined with ";", or with ","
     * when the maker is Samsung, and the text goes in sms_body. Here nothing is recorded
     * afterwards, and a missing SMS app only prints the stack trace.
     */
    public void sendSms(Context activity, String message, List<String> phoneNumbers) {
        String seperator = ";";
        if ("Samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            seperator = ",";
        }
        String numbers = "";
        if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
            numbers = TextUtils.join(seperator, phoneNumbers);
        }
        Uri smsUri = Uri.parse("smsto:" + numbers);

        Intent intent = new Intent();
        intent.setData(smsUri);
        intent.putExtra("sms_body", message);
        intent.setAction(Intent.ACTION_SENDTO);

        // add the default SMS package for this device
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String myPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
            if (myPackageName != null) {// if default SMS exists
                intent.setPackage(myPackageName);
            }
        }

        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void b(BaseQuickAdapter adapter, View view, int position) {
        toggleItem(position);
    }

}
