/*
 * Shows the device's phone contacts as a checkable list so the user can pick some and send them an
 * invitation text through the SMS app. Contacts load once READ_CONTACTS is granted. selectAll
 * rebuilds candidateList as copies of friendList at the same indexes. Toggling a row or the
 * select-all box moves those copies in and out of chosenList, which feeds the horizontal strip and
 * the count on the ok button. Typing in the search box swaps the main list between friendList and
 * a filtered searchResult. Tapping ok opens the SMS app with the chosen numbers and sets smsSent,
 * so the next onResume stores those numbers under a user id plus inviteType key and reloads the
 * list.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.widget.recycleview.RefreshLoadMoreRecyclerView;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.ToastUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.InvitationFriendListAdapter;
import com.talsaro.sporti.api.AppHelper;
import com.talsaro.sporti.bean.ImageItem;
import com.talsaro.sporti.widget.SearchEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own listener for search text, search focus, clicks, the select-all box and
 * both adapter click callbacks, so UI events end up in the methods below.
 */
public class ActivityInvitationFriendList extends ActivitySportBase implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener, BaseQuickAdapter.a_2, BaseQuickAdapter.b_2, SearchEditText.OnSearchFocusListener{

    /**
     * Holds all loaded contacts. loadContacts replaces this reference, and selectAll then passes
     * the new list to friendAdapter again.
     */
    private LinkedList<ImageItem> friendList = new LinkedList<>();
    /**
     * Holds the contacts whose title contains the search text. It is reused between searches, and
     * toggleItem compares against this exact instance to tell whether the main list is filtered.
     */
    private LinkedList<ImageItem> searchResult = new LinkedList<>();
    /**
     * Holds the entries picked for invitation. These are objects from candidateList, not
     * friendList, and they are what chooseAdapter shows and what ok and saveInvitedContacts read.
     */
    private LinkedList<ImageItem> chosenList = new LinkedList<>();
    /**
     * Holds type 4 copies of friendList built by selectAll, index for index, so position i in
     * friendList maps to candidateList.get(i).
     */
    private LinkedList<ImageItem> candidateList = new LinkedList<>();

    private RefreshLoadMoreRecyclerView friendRecycler;
    private InvitationFriendListAdapter friendAdapter;
    private RefreshLoadMoreRecyclerView chooseRecycler;
    private InvitationFriendListAdapter chooseAdapter;
    private CheckBox allCheckBox;
    private TextView okText;

    private String inviteCode;
    private String inviteSms;
    private String inviteType;
    private String searchKeyword;
    /**
     * Set to 1 while refreshSelection changes allCheckBox, so the onCheckedChanged call this
     * triggers does not clear and rebuild the selection.
     */
    private int updating = 0;
    private SearchEditText searchEditText;
    private Context context;
    private TextView searchCancelText;
    /**
     * Stays -1 until the first onResume, which sets it to 0 and asks for the contacts permission;
     * later resumes skip the check.
     */
    private int permissionState = -1;

    /**
     * Guards the one-time navigation bar icon change in loadContacts.
     */
    private boolean firstLoad = true;
    /**
     * True from the moment the SMS app is launched until the next onResume consumes it.
     */
    private boolean smsSent = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity. The extras
     * are read back in readExtras under the same keys.
     */
    public static void start(Context context, String inviteCode, String inviteSms, String inviteType) {
        Intent intent = new Intent(context, ActivityInvitationFriendList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("invite_code", inviteCode);
        intent.putExtra("invite_sms", inviteSms);
        intent.putExtra("invite_type", inviteType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_friend_list);
        context = this;
        initViews();
        readExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionState == -1) {
            permissionState = 0;
            checkPermissions(this, new String[] {
                    Manifest.permission.READ_CONTACTS}, 1);
        }
        // sendSms sets smsSent before opening the SMS app, so returning here records the chosen
        // numbers. The flag is cleared here, so later resumes do not record them again.
        if(smsSent) {
            smsSent = false;
            saveInvitedContacts();
        }
    }

    private void initViews() {
        setTitle(R.string.string_902);

        allCheckBox = findViewById(R.id.checkBox_all);
        okText = findViewById(R.id.text_ok);
        searchCancelText = findViewById(R.id.text_search_cancel);
        searchEditText = findViewById(R.id.edit_text_search);
        searchEditText.setOnSearchFocusListener(this);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnClickListener(this);
        allCheckBox.setOnCheckedChangeListener(this);
        okText.setOnClickListener(this);
        searchCancelText.setOnClickListener(this);

        friendRecycler = findViewById(R.id.recycler_friend);
        friendRecycler.setLayoutManager(new LinearLayoutManager(this));
        friendRecycler.setEnableRefresh(false);
        friendRecycler.setEnableOverScroll(true);
        friendRecycler.setEnableLoadMore(false);

        chooseRecycler = findViewById(R.id.recycler_friend_choose);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        chooseRecycler.setLayoutManager(layoutManager);
        chooseRecycler.setEnableRefresh(false);
        chooseRecycler.setEnableOverScroll(true);
        chooseRecycler.setEnableLoadMore(false);

        friendAdapter = new InvitationFriendListAdapter(this);
        // The screen registers for both click callbacks on the main list only. The chosen strip
        // gets none, so taps there do nothing here.
        friendAdapter.a((BaseQuickAdapter.b_2) this);
        friendAdapter.a((BaseQuickAdapter.a_2) this);
        friendRecycler.setAdapter(friendAdapter);

        chooseAdapter = new InvitationFriendListAdapter(this);
        chooseRecycler.setAdapter(chooseAdapter);

        // chooseAdapter keeps the same chosenList instance for the activity's lifetime, which is
        // why chosenList is only cleared and refilled, never reassigned.
        friendAdapter.a(friendList);
        chooseAdapter.a(chosenList);
    }

    private void readExtras() {
        Intent intent = getIntent();
        inviteCode = intent.getStringExtra("invite_code");
        inviteSms = intent.getStringExtra("invite_sms");
        inviteType = intent.getStringExtra("invite_type");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNavRightBnClicked() {
        super.onNavRightBnClicked();
        // Opens the list of already-invited friends only when an SMS text was passed in.
        if (inviteSms != null) {
            ActivityInvitationFriendSuccessList.start(this, inviteSms);
        }
    }

    /**
     * Below Android M, where permissions are granted at install, contacts load at once. From M on,
     * contacts load at once if every permission is already granted; otherwise the system asks and
     * the answer arrives in onRequestPermissionsResult.
     */
    public  void checkPermissions(Activity context, String[] permissions,int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadContacts();
            return;
        }
        // From M on, only the permissions not yet granted are requested, and requestCode comes
        // back unchanged in onRequestPermissionsResult.
        List<String> deniedList  = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            int permissionState = ContextCompat.checkSelfPermission(context, permissions[i]);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }
        }
        if (deniedList.isEmpty()) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(context, deniedList.toArray(new String[deniedList.size()]), requestCode);
        }
    }

    private void loadContacts() {
        // Only the first load may change the right-hand navigation icon, and only when inviteType
        // is "0".
        if(firstLoad) {
            firstLoad = false;
            if("0".equals(inviteType))
                navigationBar().setRightImage(R.mipmap.icon_friend_invitationed);
        }
        // The key joins the user id and inviteType; for example, id 42 and type "0" give "420".
        // saveInvitedContacts writes its set under the same key.
        friendList = AppHelper.loadPhoneContacts(this, false, AccountHelper.getUid() + inviteType);
        // Rebuilds candidateList for the new friendList, empties chosenList and unchecks every
        // contact, so a reload starts with nothing chosen.
        this.selectAll(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A single denial counts as refusal. An empty grantResults array leaves granted true and
        // loads the contacts.
        boolean granted = true;
        for (int i: grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            loadContacts();
        } else {
            // On refusal, the list shows one empty-state row and the select and ok bars are
            // hidden.
            showEmptyState();
            ToastUtils.showShortToast(this, getString(R.string.string_20000089));
        }
    }

    @Override
    public void onSearchFocusChanged(View view, boolean hasFocus) {
        // Focus changes come from onClick: tapping the box makes it focusable and requests focus,
        // and the cancel text removes that focusability.
        if (hasFocus) {
            showKeyboard();
            searchCancelText.setVisibility(View.VISIBLE);
        } else {
            hideKeyboard();
            searchCancelText.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Matching is a plain case-sensitive substring test on title; for example, keyword "an"
        // matches "Jan" but not "Ann".
        searchKeyword = searchEditText.getText().toString();
        if (!TextUtils.isEmpty(searchKeyword)) {
            // searchResult is cleared and refilled in place, so the identity check in toggleItem
            // keeps working.
            searchResult.clear();
            for (int i = 0; i < friendList.size(); i++) {
                if (friendList.get(i).title.contains(searchKeyword)) {
                    searchResult.add(friendList.get(i));
                }
            }
            friendAdapter.a(searchResult);
        } else {
            // An empty box shows friendList again. Selections survive because they are stored on
            // the friendList items.
            friendAdapter.a(friendList);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs only for user changes. Changes made by refreshSelection arrive with updating at 1
        // and are ignored.
        if (updating == 0) {
            chosenList.clear();
            // selectAll clears both lists, marks every contact and rebuilds the copies. Only after
            // that can chosenList take all the candidates when the box is checked.
            selectAll(isChecked);
            if(isChecked)
                chosenList.addAll(candidateList);

            refreshSelection();
        }
    }

    /**
     * Resets the selection state from friendList. It hides the chosen strip, rebuilds
     * candidateList with isChecked applied to each contact and its copy, and sets the labels; for
     * example, 5 contacts give a select-all label ending "(5)" and an ok label ending "(0)".
     * Callers that need real counts on the ok button follow with refreshSelection.
     */
    private void selectAll(boolean isChecked) {
        chooseRecycler.setVisibility(View.GONE);
        chosenList.clear();
        candidateList.clear();
        if(friendList.size() > 0) {
            for(int i = 0; i < friendList.size(); i++) {
                // Each copy is a type 4 item sharing title, subtitle and image with its contact.
                // The selected flag is kept separately on each.
                ImageItem imageItem = new ImageItem(4);
                imageItem.title = friendList.get(i).title;
                imageItem.subtitle = friendList.get(i).subtitle;
                imageItem.image = friendList.get(i).image;
                friendList.get(i).selected = isChecked;
                imageItem.selected = isChecked;
                candidateList.add(imageItem);
            }
            String checkText = getString(R.string.string_2000001) + "(" + candidateList.size() + ")";
            allCheckBox.setText(checkText);
            String okLable = getString(R.string.string_425) + "(" + 0 + ")";
            okText.setText(okLable);
            friendAdapter.a(friendList);
            friendAdapter.notifyDataSetChanged();
            chooseAdapter.notifyDataSetChanged();
        } else {
            // With no contacts, the empty-state row goes into friendList itself.
            showEmptyState();
        }
    }

    /**
     * Appends a type 3 row carrying the empty message to friendList and hides the top and bottom
     * bars.
     */
    private void showEmptyState() {
        ImageItem emptyItem = new ImageItem(3);
        emptyItem.title = getString(R.string.string_2000005);
        friendList.add(emptyItem);
        findViewById(R.id.linear_bottom).setVisibility(View.GONE);
        findViewById(R.id.linear_top).setVisibility(View.GONE);
        friendAdapter.a(friendList);
        friendAdapter.notifyDataSetChanged();
    }

    private void refreshSelection() {
        // Raising updating before setChecked stops onCheckedChanged from rebuilding the selection
        // in the middle of this update.
        updating = 1;
        if(chosenList.size() > 0) {
            chooseRecycler.setVisibility(View.VISIBLE);
            // The ok background drawable moves to level 1 when anything is chosen and to level 0
            // otherwise.
            okText.getBackground().setLevel(1);
        } else {
            chooseRecycler.setVisibility(View.GONE);
            okText.getBackground().setLevel(0);
        }

        // The box is checked only when every contact is chosen, for example 3 of 3; 2 of 3
        // unchecks it.
        if (chosenList.size() == friendList.size()) {
            allCheckBox.setChecked(true);
        } else {
            allCheckBox.setChecked(false);
        }
        String okLable = getString(R.string.string_425)+"(" + chosenList.size() + ")";
        okText.setText(okLable);
        updating = 0;
        friendAdapter.notifyDataSetChanged();
        chooseAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_text_search:
                // Making the box focusable and requesting focus fires onSearchFocusChanged, which
                // shows the keyboard and the cancel text.
                searchEditText.setFocusable(true);
                searchEditText.setFocusableInTouchMode(true);
                searchEditText.requestFocus();
                searchEditText.findFocus();
                break;
            case R.id.text_ok:
                if (chosenList.size() != 0) {
                    LinkedList<String> phoneList = new LinkedList<>();
                    // subtitle is used as the phone number, and each chosen entry adds exactly
                    // one.
                    for (ImageItem imageItem: chosenList) {
                        Collections.addAll(phoneList, imageItem.subtitle);
                    }
                    sendSms(this, inviteSms, phoneList);
                }
                break;
            case R.id.text_search_cancel:
                // Dropping focusability takes focus from the box, which fires onSearchFocusChanged
                // to hide the keyboard. The content view is made focusable so it can take that
                // focus.
                searchEditText.setFocusable(false);
                searchEditText.setFocusableInTouchMode(false);
                getContentView().setFocusable(true);
                getContentView().setFocusableInTouchMode(true);
                break;
        }
    }

    /**
     * Joins the numbers into an smsto: URI, putting message in sms_body. For example, "111" and
     * "222" give smsto:111;222, or smsto:111,222 when the maker is Samsung.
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

        // NEW_TASK is added only when the passed context is not an activity.
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // smsSent is raised before launching so onResume can record the chosen numbers. It is
        // dropped again if no app handles the intent, so nothing is saved in that case.
        smsSent = true;
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            smsSent = false;
        }
    }

    /**
     * Adds the chosen numbers to the stored set under the same user id plus inviteType key that
     * loadContacts reads, saves the set, then reloads the contacts, which clears the selection.
     */
    private void saveInvitedContacts() {
        HashSet<String> friends = AppHelper.getFriendSet(context, AccountHelper.getUid() + inviteType);
        for( int i=0; i< chosenList.size(); i++) {
            friends.add(chosenList.get(i).subtitle);
        }
        AppHelper.saveFriendSet(context, friends, AccountHelper.getUid() + inviteType);
        loadContacts();
    }

    @Override
    public void a(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.checkBox_item){
            toggleItem(position);
        }
    }

    /**
     * Positions arrive in the adapter's current list. While searching, the row is mapped back to
     * its friendList index with indexOf; an out-of-range or unmatched row becomes -1 and toggles
     * nothing. The same index then picks the copy in candidateList, which relies on the index
     * alignment that selectAll sets up.
     */
    private void toggleItem(int position) {
        if (friendAdapter.g() == searchResult) {
            position = position < searchResult.size() ? friendList.indexOf(searchResult.get(position)) : -1;
        }
        if(position >= 0 && position < candidateList.size()) {
            if (friendList.get(position).selected) {
                friendList.get(position).selected = false;
                // remove works because chosenList holds the very candidate object that was added.
                chosenList.remove(candidateList.get(position));
            } else {
                friendList.get(position).selected = true;
                chosenList.add(candidateList.get(position));
            }
        }
        // Runs even when nothing toggled, so the labels and views are refreshed either way.
        refreshSelection();
    }

    @Override
    public void b(BaseQuickAdapter adapter, View view, int position) {
        toggleItem(position);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window has a decor view, so the keyboard is hidden
        // only once one exists.
        View v = getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(getContentView(), InputMethodManager.SHOW_IMPLICIT);
    }
}
