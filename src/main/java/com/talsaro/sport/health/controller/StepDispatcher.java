package com.talsaro.sport.health.controller;

import com.talsaro.sport.step.StepListener;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Passes each step to every registered listener, once per listener by equals/hashCode, in no fixed
 * order. A listener must not add or remove listeners inside onStepsReported, because the HashSet
 * iterator fails fast.
 */
public class StepDispatcher implements StepListener {

    private HashSet<StepListener> listeners = new HashSet<>();

    @Override
    public void onStepsReported(int steps, long startMs, long endMs) {
        Iterator<StepListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            StepListener listener = iterator.next();
            listener.onStepsReported(steps, startMs, endMs);
        }
    }

    public void addListener(StepListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StepListener listener) {
        listeners.remove(listener);
    }

    public boolean hasListeners() {
        boolean ret = !listeners.isEmpty();

        return ret;
    }

}
