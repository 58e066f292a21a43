/*
 * Builds every target once, in the private constructor, and keeps them in an enum-keyed map that
 * callers only read through getTarget.
 */
package com.talsaro.sporti.share;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hands out the share target of each channel, one instance a channel. "more" shares through the
 * system sheet as "system" does.
 */
public class ShareManager {

    private static ShareManager instance;

    private final Map<ShareType, ShareTarget> targets = new EnumMap<>(ShareType.class);

    /**
     * Synchronized so two threads can't each create an instance on first use.
     */
    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    private ShareManager() {
        targets.put(ShareType.whatsapp, new WhatsappShareTarget());
        targets.put(ShareType.instagram, new InstagramShareTarget());
        targets.put(ShareType.messenger, new MessengerShareTarget());
        targets.put(ShareType.line, new LineShareTarget());
        SystemShareTarget system = new SystemShareTarget();
        targets.put(ShareType.system, system);
        // The same object sits under both keys, so both types return one identical target.
        targets.put(ShareType.more, system);
    }

    public ShareTarget getTarget(ShareType type) {
        // Returns null for a null type or any type not put in the constructor.
        return type == null ? null : targets.get(type);
    }
}
