/*
 * Singleton holding sport-type choices in the account cache. The constructor calls initSportType,
 * which sets a main sport type only when none is stored yet: 0 on an EMUI ROM, 2 elsewhere. The
 * overrides of AbstractRunRecord return fixed values.
 */
package com.talsaro.sport.health.data;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.util.RomType;

public class SportTypeSettings extends AbstractRunRecord {
    private static SportTypeSettings instance;

    private final String deamonRecordSwitchKey = "PREFS_DEAMON_RECORD_SWITCH";
    public final String personMapTypeKey = "prefs_person_map_type_2";

    private final String mainSportTypeKey =  "main_activity_sport_type";

    private final String runTypeKey =  "key_run_type";

    private SportTypeSettings() {
        initSportType();
    }

    public static SportTypeSettings getInstance() {
        // Creates the instance on first use, which is also when the default main sport type is
        // first written.
        if (instance == null)
            instance = new SportTypeSettings();

        return instance;
    }

    public void setMainSportType(long type) {
        AccountHelper.getCache().putLong(mainSportTypeKey, type);
    }

    public long getMainSportType(){
        // With nothing stored, this returns 2, the same value that getDefaultSportType returns.
        return AccountHelper.getCache().getLong(mainSportTypeKey, 2L);
    }

    public void setRunType(long type) {
        AccountHelper.getCache().putLong(runTypeKey, type);
    }

    public long getRunType(){
        return AccountHelper.getCache().getLong(runTypeKey, 0L);
    }


    public void initSportType() {
        // -100 marks "never set"; any stored value ends the method, so the user's choice is never
        // overwritten.
        int type = AccountHelper.getCache().getInt(mainSportTypeKey, -100);
        if (type != -100) {
            return;
        }
        if (RomType.current() == RomType.kEmUI) {
            setMainSportType(0);
        }else {
            setMainSportType(2L);
        }
    }

    @Override
    public boolean isDeamonRecordEnabled() {
        return true;
    }

    @Override
    public int getDefaultSportType() {
        return 2;
    }

    @Override
    public int getGpsAccuracyThreshold() {
        return 0x44;
    }
}
