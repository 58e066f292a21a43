/*
 * Typed key-value store contract. Getters take a default to return when a key has no usable value,
 * and every mutator returns a PreferenceStore so calls can be chained. beginTransaction,
 * setTransactionSuccessful and endTransaction bracket a batch in that order, and setValueForKeys
 * writes one integer to several keys.
 */
package com.talsaro.sport.health.preference;

/**
 * 本地持久化存储接口
 * 
 */
public interface PreferenceStore {

	public long getLong(String key, long defaultValue);

	public int getInt(String key, int defaultValue);

	public String getString(String key, String defaultValue);

	public double getDouble(String key, double defaultValue);

	public float getFloat(String key, float defaultValue);

	public PreferenceStore putLong(String key, long value);

	public PreferenceStore putInt(String key, int value);

	public PreferenceStore putString(String key, String value);

	public PreferenceStore putDouble(String key, double value);

	public PreferenceStore putFloat(String key, float value);

	public PreferenceStore remove(String key);

	public PreferenceStore beginTransaction();

	public PreferenceStore setTransactionSuccessful();

	public PreferenceStore endTransaction();

	public PreferenceStore setValueForKeys(int value, String... keys);
}
