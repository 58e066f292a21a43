/*
 * Help screen listing two fixed shortcut rows and an untitled row, then appending support contacts
 * fetched from the server, with footer links to the service terms and privacy pages. initViews
 * seeds the adapter with the fixed rows before onCreate starts the hot-questions request, so
 * fetched contacts always land after them. itemIndex is shared by both steps and gives each row a
 * running id. Row clicks go through itemClickListener, and footer clicks go through onClick.
 */
package com.talsaro.sporti.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.NetCallbacks;
import com.talsaro.sport.common.uibase.ActivityBase;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.util.StatusBarUtils;
import com.talsaro.sport.language.LanguageManager;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.HelpAdapter;
import com.talsaro.sporti.bean.SelectableItem;
import com.talsaro.sporti.manager.AppUpdateHelper;
import com.talsaro.sporti.manager.FeedbackApi;
import com.talsaro.sporti.web.WebActivityDetail_;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityHelp extends ActivitySportBase implements View.OnClickListener{

    private RecyclerView recyclerView;
    private List<SelectableItem> items = new ArrayList<SelectableItem>();
    private HelpAdapter helpAdapter;
    private TextView termsText;
    private TextView secretText;

    @Override
    protected void setUseStatusBarColor(int topBgColor, int bgTopHeightResId) {
        // Ignores the values passed in and always passes Color.WHITE for both arguments.
        super.setUseStatusBarColor(Color.WHITE, Color.WHITE);
    }

    @Override
    protected void setSystemStatus() {
        StatusBarUtils.setLightStatusBar(this, false, true);
    }

    @Override
    protected String navRightContent() {
        return null;
    }

    @Override
    protected boolean hasNavigationBar() {
        return true;
    }

    @Override
    protected boolean isTransparentNavigation() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle(R.string.string_587);
        initViews();
        // The callback adds rows only when the request succeeds and the body holds a data object
        // with a non-empty contacts array; otherwise the list keeps just the fixed rows.
        FeedbackApi.getHotQuestions(new NetCallbacks.NetCallback() {

            @Override
            public void onNetFinished(ApiResult result) {
                if (result.isSuccess() && result.getBody() != null) {
                    JSONObject object = result.getBody().optJSONObject("data");
                    JSONArray array = object != null ? object.optJSONArray("contacts") : null;
                    if (array != null && array.length() > 0) {
                        for (int i = 0;i < array.length();i++) {
                            JSONObject sub = array.optJSONObject(i);
                            // Each contact becomes a type 2 row whose title, subtitle and hint
                            // come from its name, info and icon fields; optString gives an empty
                            // string for a missing field.
                            SelectableItem tSelectableItem = new SelectableItem(itemIndex ++, 2);
                            tSelectableItem.title = sub.optString("name");
                            tSelectableItem.subtitle = sub.optString("info");
                            tSelectableItem.hint = sub.optString("icon");
                            helpAdapter.a(tSelectableItem);
                        }
                    }
                }
            }
        });
    }

    /**
     * Running id for rows: the three fixed rows take 0, 1 and 2, so the first fetched contact gets
     * 3.
     */
    private int itemIndex = 0;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.help_list);
        termsText = (TextView) findViewById(R.id.help_service_terms);
        secretText = (TextView) findViewById(R.id.help_service_sceret);
        SelectableItem tSelectableItem = new SelectableItem(itemIndex ++, 1);
        tSelectableItem.title = getString(R.string.string_588);
        items.add(tSelectableItem);
        tSelectableItem = new SelectableItem(itemIndex ++, 1);
        tSelectableItem.title = getString(R.string.string_589);
        items.add(tSelectableItem);
        // The third fixed row has type 0 and no title.
        tSelectableItem = new SelectableItem(itemIndex ++, 0);
        items.add(tSelectableItem);
        helpAdapter = new HelpAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(helpAdapter);
        helpAdapter.a(itemClickListener);
        helpAdapter.a(items);
        termsText.setOnClickListener(this);
        secretText.setOnClickListener(this);
    }

    private void openTerms() {
        String lang = LanguageManager.getInstance().getSavedLanguageCode();
        // The saved language code is compared ignoring case, so both zh and ZH get the Chinese
        // terms page, and any other code gets the English one.
        if (lang.equalsIgnoreCase("zh")) {
            WebActivityDetail_.open(this, "http://www.sportapp.example/zh_CN/service_terms.html");
        } else {
            WebActivityDetail_.open(this, "http://www.sportapp.example/en/service_terms.html");
        }
    }

    private void openPrivacy() {
        // The privacy page is the same English page for every language.
        WebActivityDetail_.open(this, "https://www.sportapp.example/en/privacy_policy.html");
    }

    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {

        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
            // Only the first two rows react. Row 0 opens the new-user guidance, and row 1 opens
            // the store page when a market app is installed and does nothing otherwise. Contact
            // rows from position 3 on are ignored.
            if (position == 0) {
                ActivityBase.open(AppContext.getContext(), ActivityNewGuidance.class);
            } else if (position == 1) {
                if (AppUpdateHelper.isMarketInstalled(ActivityHelp.this)) {
                    AppUpdateHelper.openMarketPage(ActivityHelp.this);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.help_service_sceret:
            openPrivacy();
            break;
        case R.id.help_service_terms:
            openTerms();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected void adaptImmersion(View str, boolean toToolbar) {

    }
}
