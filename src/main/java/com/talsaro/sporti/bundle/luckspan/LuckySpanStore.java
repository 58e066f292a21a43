/*
 * A lazily created singleton whose getter and setter are synchronized, so a state set on one
 * thread is seen by reads on any other; the state is null until first set.
 */
package com.talsaro.sporti.bundle.luckspan;

/**
 * Holds the latest lucky-spin state the server sent, for the whole process.
 */
public class LuckySpanStore {

    private static LuckySpanStore instance;

    private LuckySpanState state;

    public static synchronized LuckySpanStore getInstance() {
        if (instance == null) {
            instance = new LuckySpanStore();
        }
        return instance;
    }

    public synchronized LuckySpanState getState() {
        return state;
    }

    public synchronized void setState(LuckySpanState state) {
        this.state = state;
    }
}
