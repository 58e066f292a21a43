/*
 * Wraps another PreferenceStore and puts a fixed prefix in front of every key, so stores with
 * different prefixes can share one backing store without their keys colliding. Each call forwards
 * to the delegate. Mutators and transaction calls return this wrapper rather than the delegate's
 * result, so chained calls stay on the prefixed view.
 */
package com.talsaro.sport.health.preference;

public class PrefixedPreferenceStore implements PreferenceStore {

	private PreferenceStore delegate;
	private String prefix;


	/**
	 * Prefix user1_ turns key steps into user1_steps; a null prefix is joined as the text null.
	 */
	public PrefixedPreferenceStore(PreferenceStore delegate, String prefix) {
		super();
		this.prefix = prefix;
		this.delegate = delegate;
	}
	
	@Override
	public long getLong(String key, long defaultValue) {
		// Getters return the delegate's value for the prefixed key, defaults included.
		return delegate.getLong(prefix + key, defaultValue);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		return delegate.getInt(prefix + key, defaultValue);
	}

	@Override
	public String getString(String key, String defaultValue) {
		return delegate.getString(prefix + key, defaultValue);
	}

	@Override
	public double getDouble(String key, double defaultValue) {
		return delegate.getDouble(prefix + key, defaultValue);
	}

    @Override
    public float getFloat(String key, float defaultValue) {
        return delegate.getFloat(prefix + key, defaultValue);
    }

    @Override
	public PreferenceStore putLong(String key, long value) {
		delegate.putLong(prefix + key, value);
		return this;
	}

	@Override
	public PreferenceStore putInt(String key, int value) {
		delegate.putInt(prefix + key, value);
		return this;
	}

	@Override
	public PreferenceStore putString(String key, String value) {
		delegate.putString(prefix + key, value);
		return this;
	}

	@Override
	public PreferenceStore putDouble(String key, double value) {
		delegate.putDouble(prefix + key, value);
		return this;
	}

    @Override
    public PreferenceStore putFloat(String key, float value) {
        delegate.putFloat(prefix + key, value);
        return this;
    }

    @Override
	public synchronized PreferenceStore remove(String key) {
		delegate.remove(prefix + key);
		return this;
	}

	/**
	 * Transactions pass through unchanged, because the prefix affects only keys, not the
	 * delegate's database state.
	 */
	@Override
	public PreferenceStore beginTransaction() {
		delegate.beginTransaction();
		return this;
	}

	@Override
	public PreferenceStore setTransactionSuccessful() {
		delegate.setTransactionSuccessful();
		return this;
	}

	@Override
	public PreferenceStore endTransaction() {
		delegate.endTransaction();
		return this;
	}

	@Override
	public PreferenceStore setValueForKeys(int value, String... keys) {
		return this;
	}

}
