/*
 * Shows a searchable country picker. The constructor copies the loaded countries into a full list
 * and a filtered list, wires the list adapter, the search box and the buttons, and takes the first
 * country as the default. Typing refilters the list, and list taps, the default row and the close
 * and arrow buttons report to the CountryCallback set through setContryCallback. When no countries
 * load, nothing is inflated and the view fields stay null, so showDefaultCountry and
 * setContryTitle need a non-empty load.
 */
package com.talsaro.sporti.bean.i18n;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sporti.R;
import com.talsaro.sporti.adapter.CountryAdapter;
import com.talsaro.sporti.api.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class ContryView extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;

    private ImageView downView;
    private ImageView closeView;
    private TextView titleView;

    private ImageView flagView;
    private TextView nameView;
    private TextView codeView;

    private ImageView backView;
    private EditText searchEdit;
    private RecyclerView listView;

    private CountryAdapter adapter;
    /**
     * Set once in initViews to index 0 of the loaded list, where Country.loadCountries puts the
     * SIM card's country when one matches.
     */
    private Country defaultCountry;
    private Country selectedCountry;
    private boolean hideCode;
    /**
     * Time of the last throttled filter in onTextChanged; starting at 0 lets the first keystroke
     * always filter.
     */
    private long lastFilterTime;
    private CountryCallback callback;
    private ArrayList<Country> allCountries  = new ArrayList<Country>();
    /**
     * Always the same instance: filterCountries clears and refills it in place and passes this
     * list to the adapter each time.
     */
    private ArrayList<Country> filteredCountries = new ArrayList<>();
    private final BaseQuickAdapter.b_2 itemClickListener = new BaseQuickAdapter.b_2() {
        @Override
        public void b(BaseQuickAdapter adapter, View view, int position) {
            List<Country> countryList = adapter.g();
            if (countryList == null || countryList.isEmpty()) {
                return;
            }

            // selectedCountry changes on every tap on a non-empty list, but the callback, clearing
            // the search and hiding the keyboard only happen when a callback is set.
            selectedCountry = countryList.get(position);
            if (callback != null) {
                callback.onCountrySelected(selectedCountry);
                searchEdit.setText(null);
                KeyboardUtils.hideKeyboard(searchEdit);
            }
        }
    };

    public ContryView(Context context) {
        this(context, null);
    }

    public ContryView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ContryView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        initViews();
    }

    private void initViews() {
        ArrayList<Country> tempList = Country.loadCountries(AppContext.getContext());
        // With no countries, the view stays empty: nothing is inflated and no listener is
        // attached.
        if (tempList == null || tempList.isEmpty()) return;

        allCountries.addAll(tempList);
        filteredCountries.addAll(allCountries);

        inflater.inflate(R.layout.layout_contry, this);

        downView = findViewById(R.id.country_down);
        closeView = findViewById(R.id.country_close);
        titleView = findViewById(R.id.country_title);

        flagView = findViewById(R.id.country_flag);
        nameView = findViewById(R.id.country_name);
        codeView = findViewById(R.id.country_content);

        backView = findViewById(R.id.country_back);
        searchEdit = findViewById(R.id.country_edit_search);
        listView = findViewById(R.id.country_list);

        findViewById(R.id.contry_rl_guess).setOnClickListener(this);

        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CountryAdapter();
        // hideCode is still false here, since the constructor runs before setHideCode can be
        // called; setHideCode updates the adapter later.
        adapter.setHideCountryCode(hideCode);
        adapter.a(itemClickListener);
        listView.setAdapter(adapter);
        adapter.a(filteredCountries);

        // Index 0 exists because an empty list returned early above.
        defaultCountry = selectedCountry = filteredCountries.get(0);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters at most once every 200 ms while typing; afterTextChanged filters on
                // every change, so the latest text always wins.
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastFilterTime) > 200) {
                    filterCountries(s);
                    lastFilterTime = currentTime;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                String original = s.toString().trim();
                // Writing back the trimmed text fires this watcher again with that value, then
                // moves the caret to the end; " chi" becomes "chi" and the list is filtered by
                // "chi".
                if (!TextUtils.equals(temp, original)) {
                    searchEdit.setText(original);
                    searchEdit.setSelection(original.length());
                }

                filterCountries(original);
            }
        });

        downView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    /**
     * Empty input keeps every country; otherwise a country stays when its lower-cased name
     * contains the lower-cased input or its dialing code's digits contain it, so "86" keeps codes
     * 86 and 886.
     */
    private void filterCountries(CharSequence charSequence) {
        String keywords = charSequence.toString();
        filteredCountries.clear();

        for (Country country : allCountries) {
            if (TextUtils.isEmpty(charSequence)
                    || country.name.toLowerCase().contains(keywords.toLowerCase())
                    || String.valueOf(country.code).contains(String.valueOf(keywords.toLowerCase()))) {
                filteredCountries.add(country);
            }
        }
        adapter.a(filteredCountries);
    }

    public void setHideCode(boolean hideCode) {
        this.hideCode = hideCode;
        if (adapter != null) {
            adapter.setHideCountryCode(hideCode);
        }
    }

    /**
     * Code 86 shows as "+86". The code view is only hidden here, never made visible again, and its
     * text is set either way.
     */
    public void showDefaultCountry() {
        if (hideCode) {
            codeView.setVisibility(INVISIBLE);
        }
        flagView.setImageResource(defaultCountry.flag);
        nameView.setText(defaultCountry.name);
        codeView.setText("+" + defaultCountry.code);
    }

    public void setContryTitle(int resId) {
        titleView.setText(resId);
    }

    public void setContryCallback(CountryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Every click first clears the search, which through the watcher restores the full list;
        // the back view has no case below, so that is all a back click does.
        searchEdit.setText(null);
        switch (view.getId()) {
            case R.id.contry_rl_guess:
                selectedCountry = defaultCountry;
                if (null != this.callback) {
                    this.callback.onCountrySelected(selectedCountry);
                    searchEdit.setText(null);
                    KeyboardUtils.hideKeyboard(searchEdit);
                }
                break;
            case R.id.country_close:
                if (callback != null) {
                    callback.onCloseClicked();
                }
                KeyboardUtils.hideKeyboard(searchEdit);
                break;
            case R.id.country_down:
                if (callback != null) {
                    callback.onArrowClicked();
                }

                KeyboardUtils.hideKeyboard(searchEdit);
                break;
        }
    }

    /**
     * Each method is called only when a callback has been set.
     */
    public interface CountryCallback {
        void onCountrySelected(Country country);
        void onCloseClicked();
        void onArrowClicked();
    }
}
