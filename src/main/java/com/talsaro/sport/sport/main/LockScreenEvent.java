/*
 * EventBus message telling listeners whether the lock screen opened the run screen or was closed.
 */
package com.talsaro.sport.sport.main;

public class LockScreenEvent {
    public enum LockScreenAction {OPEN, CLOSE}

    private LockScreenAction action;

    public LockScreenAction getAction() {
        return action;
    }

    public LockScreenEvent(LockScreenAction action) {
        this.action = action;
    }
}
