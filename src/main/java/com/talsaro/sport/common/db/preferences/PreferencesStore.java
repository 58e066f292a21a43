/*
 * Marker interface with no methods, used as the declared type of the SqlPreferences singleton.
 */
package com.talsaro.sport.common.db.preferences;

public interface PreferencesStore {
}
