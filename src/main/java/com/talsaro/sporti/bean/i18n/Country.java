/*
 * Reads the country list from the flags.json asset once and caches it. Each entry with a matching
 * flag drawable becomes a Country, named by the Chinese or the default name field according to the
 * saved language, and the SIM card's country goes to the front. The cached list itself is
 * returned, so callers that change it change the cache; clearCache makes the next loadCountries
 * read the asset again.
 */
package com.talsaro.sporti.bean.i18n;

import android.content.Context;
import android.text.TextUtils;

import com.talsaro.sport.common.utils.DeviceIdUtil;
import com.talsaro.sport.health.base.log.DebugLog;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.language.LanguageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Country {
    private static final String TAG = "a";
    /**
     * Null until the first load; it gets an empty list before reading, so a load that fails
     * partway keeps what was added, and later calls return that until clearCache.
     */
    private static  ArrayList<Country> cache;
    public int code;
    public int currencyNumber;
    public int currencyDecimalDigits;
    public String name;
    public String locale;
    public String currencyCode;
    public int flag;

    public Country(int code, int currency_number, int currency_decimal_digits, String name, String locale, String currency_code, int flag) {
        this.code = code;
        this.currencyNumber = currency_number;
        this.currencyDecimalDigits = currency_decimal_digits;
        this.name = name;
        this.locale = locale;
        this.currencyCode = currency_code;
        this.flag = flag;
    }

    @Override
    public String toString() {
        return "Country{" +
                "code=" + code +
                ", currency_number=" + currencyNumber +
                ", currency_decimal_digits=" + currencyDecimalDigits +
                ", name='" + name + '\'' +
                ", locale='" + locale + '\'' +
                ", currency_code='" + currencyCode + '\'' +
                ", flag=" + flag +
                '}';
    }

    public static ArrayList<Country> loadCountries(Context context) {
        if(cache!=null){
            return cache;
        }else {
            cache=new ArrayList<>();
        }
        String localCountryCode = DeviceIdUtil.getSimCountry(context);
        String currentLanguage = LanguageManager.getInstance().getSavedRealLanguage();
        // "zh_CN" is cut at its last underscore and upper-cased to "ZH"; nameKeyFor ignores case,
        // so plain "zh" matches too, while "zh_Hans_CN" becomes "ZH_HANS" and gets the default
        // name.
        if(currentLanguage.contains("_")){
            currentLanguage=currentLanguage.substring(0,currentLanguage.lastIndexOf("_")).toUpperCase();
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("flags.json")));
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();
            String jsonStr = sb.toString();

            JSONArray jsonArray = new JSONArray(jsonStr);
            String name = nameKeyFor(currentLanguage);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // getString throws when "country_code" is missing, which lands in the catch below
                // and stops the remaining entries.
                String code = obj.getString("country_code");
                int resId=0;
                if(!TextUtils.isEmpty(code)){
                    // "US" looks up the drawable "flag_us"; getIdentifier returns 0 when there is
                    // none, and such entries, like those with an empty code, are skipped.
                    resId =  context.getResources().getIdentifier("flag_"+ code.toLowerCase(),"drawable", context.getPackageName());
                }
                Country country;
                if(resId > 0) {
                    // Each match is inserted at index 0, which ContryView takes as its default;
                    // with no match, the file's first entry comes first.
                    if (code.equalsIgnoreCase(localCountryCode)) {
                         country = new Country(obj.optInt("area_code"), obj.optInt("currency_number"),
                                obj.optInt("currency_decimal_digits"), obj.optString(name),
                                code, obj.optString("currency_code"), resId);

                        // 将国籍sim卡对应国籍放在第一位展示
                        cache.add(0, country);
                    } else {
                        country = new Country(obj.optInt("area_code"), obj.optInt("currency_number"),
                                obj.optInt("currency_decimal_digits"), obj.optString(name),
                                code, obj.optString("currency_code"), resId);

                        cache.add(country);
                    }
                }
            }
            DebugLog.error(TAG,cache.toString() + " size: " + cache.size());
        } catch (Exception e){
            LogHelper.error(TAG," load country error : "+e.getMessage());
            e.printStackTrace();
        }
        return cache;
    }

    public static void clearCache(){
        if(cache!=null){
            cache.clear();
        }
        cache=null;
    }

    private static String nameKeyFor(String currentLanguage) {
        return "zh".equalsIgnoreCase(currentLanguage) ? "country_chinese_name" : "country_name";
    }

    @Override
    public int hashCode() {
        return code;
    }
}
