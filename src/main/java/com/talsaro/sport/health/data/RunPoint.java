/*
 * Serializable sample for one point of a run: speed, time and distance. All three are written
 * through setters, only distance has a getter, and toString shows all three; RunExpand keeps a
 * list of these.
 */
package com.talsaro.sport.health.data;

import java.io.Serializable;

/**
 * 每一点的运动数据
 *
 *
 */
public class RunPoint implements Serializable {

    private float speed;// 速度
    private int time;// 时间
    private int distance;//距离

    @Override
    public String toString() {
        return "RunPoint{" +
                "speed=" + speed +
                ", time=" + time +
                ", distance=" + distance +
                '}';
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
