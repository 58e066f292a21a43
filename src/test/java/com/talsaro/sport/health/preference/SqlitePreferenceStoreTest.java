/*
 * Exercises SqlitePreferenceStore, a typed key-value store that keeps values as text. It covers
 * typed puts and gets, defaults for missing or unparsable values, per-user key prefixes through
 * PrefixedPreferenceStore, and transactions that keep their writes only when marked successful. A
 * new store is built before each test, after AppContext is given the application.
 */
package com.talsaro.sport.health.preference;

import static org.junit.Assert.assertEquals;

import com.talsaro.sport.common.uibase.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlitePreferenceStoreTest {

    private SqlitePreferenceStore store;

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        store = new SqlitePreferenceStore();
    }

    @Test
    public void typedValuesAreStoredAndReplacedByKey() {
        // Puts return the store, so they chain.
        store.putLong("last_report_loc_ts", 1700000000123L).putInt("step_push_batch_count", 3)
                .putString("language_list", "[{\"os\":\"en\"}]").putFloat("step_length", 0.72f);

        assertEquals(1700000000123L, store.getLong("last_report_loc_ts", 0));
        assertEquals(3, store.getInt("step_push_batch_count", 0));
        assertEquals("[{\"os\":\"en\"}]", store.getString("language_list", null));
        assertEquals(0.72f, store.getFloat("step_length", 0), 0.0001f);

        store.putInt("step_push_batch_count", 4);
        assertEquals(4, store.getInt("step_push_batch_count", 0));
    }

    @Test
    public void missingUnreadableAndEmptyValuesGiveTheDefault() {
        assertEquals(-100, store.getInt("never_stored_key", -100));

        store.putString("times", "not a number");
        // Text that does not parse as a long gives the default.
        assertEquals(7L, store.getLong("times", 7L));
        // 3000000000 is text a long reads but an int does not.
        store.putLong("big", 3000000000L);
        assertEquals(-1, store.getInt("big", -1));

        store.putString("nick", "runner");
        // Putting an empty string leaves the earlier value in place.
        store.putString("nick", "");
        assertEquals("runner", store.getString("nick", null));
        store.remove("nick");
        // remove deletes the key, so the default comes back.
        assertEquals(null, store.getString("nick", null));
    }

    @Test
    public void prefixedStoreKeepsEachUsersKeysApart() {
        // Both wrappers share one store, and each puts its own prefix before every key.
        PreferenceStore user7 = new PrefixedPreferenceStore(store, "7_");
        PreferenceStore user8 = new PrefixedPreferenceStore(store, "8_");

        user7.putInt("today_user_step_count", 5200);
        user8.putInt("today_user_step_count", 130);

        assertEquals(5200, user7.getInt("today_user_step_count", 0));
        assertEquals(130, user8.getInt("today_user_step_count", 0));
        assertEquals(5200, store.getInt("7_today_user_step_count", 0));
        // The unprefixed key was never written.
        assertEquals(-1, store.getInt("today_user_step_count", -1));
    }

    @Test
    public void writesOfATransactionNotMarkedSuccessfulAreRolledBack() {
        store.beginTransaction();
        store.putInt("shack_switch_status", 0);
        // Ending without setTransactionSuccessful discards the write, so the default 1 is read.
        store.endTransaction();
        assertEquals(1, store.getInt("shack_switch_status", 1));

        store.beginTransaction();
        store.putInt("shack_switch_status", 0);
        store.setTransactionSuccessful();
        // Marked successful first, so ending the transaction commits the 0.
        store.endTransaction();
        assertEquals(0, store.getInt("shack_switch_status", 1));
    }
}
