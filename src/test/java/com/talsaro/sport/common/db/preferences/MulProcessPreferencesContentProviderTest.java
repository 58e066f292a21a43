/*
 * Exercises the preferences content provider through the ContentResolver, using the authority from
 * resources and the SqlPreferences table path. Values are written with update keyed on the key
 * column, read back through query with a key selection and removed with delete. A URI with any
 * other path is refused with UnsupportedOperationException.
 */
package com.talsaro.sport.common.db.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.talsaro.sport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MulProcessPreferencesContentProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final Uri table = Uri.parse("content://" + context.getString(R.string.mul_process_preferences_auth)
            + "/" + SqlPreferences.TABLE_NAME);

    /**
     * Returns the first row's value column, or null when no row matches; try-with-resources closes
     * the cursor.
     */
    private String read(String key) {
        try (Cursor cursor = resolver.query(table, new String[]{"value"}, "key=?", new String[]{key}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private int write(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // Called with no selection; the test expects one affected row both for a new key and for
        // an existing one, so the same call both adds and replaces.
        return resolver.update(table, values, null, null);
    }

    @Test
    public void storedValueIsReadBackAndReplacedByKey() {
        assertEquals(1, write("user_day_step_target", "1500"));
        assertEquals("1500", read("user_day_step_target"));

        assertEquals(1, write("user_day_step_target", "8000"));
        assertEquals("8000", read("user_day_step_target"));

        assertEquals(1, resolver.delete(table, "key=?", new String[]{"user_day_step_target"}));
        assertEquals(null, read("user_day_step_target"));
    }

    @Test
    public void otherPathsAreRefused() {
        // Keeps the scheme and authority but swaps the whole path for "other".
        Uri other = table.buildUpon().path("other").build();
        boolean refused = false;
        try {
            resolver.query(other, null, null, null, null);
        } catch (UnsupportedOperationException e) {
            refused = true;
        }
        assertTrue(refused);
    }
}
