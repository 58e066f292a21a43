/*
 * Lists the sport kinds a run can have, from outdoor run to fitness.
 */
package com.talsaro.sport.health.data;

/**
 * 运动过程中的运动类型
 *
 *
 */
 public enum  RunType {
    run, indoorrun, deamon, bicycle, train, fitness;

}
