// Stand-in for IronSource's SupersonicConfig (com.ironsource.adapters.supersonicads).
package com.ironsource.adapters.supersonicads;

public class SupersonicConfig {
    private static final SupersonicConfig INSTANCE = new SupersonicConfig();
    private boolean clientSideCallbacks;

    public static SupersonicConfig getConfigObj() {
        return INSTANCE;
    }

    public void setClientSideCallbacks(boolean enabled) {
        // Stored only; nothing in this stub reads it.
        clientSideCallbacks = enabled;
    }
}
