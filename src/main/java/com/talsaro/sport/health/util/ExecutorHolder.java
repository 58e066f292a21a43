/*
 * One shared pool of five threads for background work.
 */
package com.talsaro.sport.health.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    public static final Executor executor = Executors.newFixedThreadPool(5);
}
