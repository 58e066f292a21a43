/*
 * Holds one kilometre split for display: its place along the track, label, speed, pace text and
 * elapsed time, filled through the setters by the map's split computation.
 */
package com.talsaro.sport.map.line;

import com.talsaro.sport.health.base.geo.TrackPoint;

public class LineObject {
    private float offset; // position as a fraction of the track
    private String label; // km
    private float speed;
    private TrackPoint gpsPoint;
    /**
     * Minutes and seconds text such as 5'05''.
     */
    private String kmPace;
    /**
     * Time from the first track point to this split.
     */
    private long costTime;

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getKmPace() {
        return kmPace;
    }

    public void setKmPace(String kmPace) {
        this.kmPace = kmPace;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    @Override
    public String toString() {
        // Keys differ from the field names, such as x for offset and str for label, so logs read
        // differently from the code.
        return "LineObject{" +
                "x=" + offset +
                ", str='" + label + '\'' +
                ", speed=" + speed +
                ", gpsPoint=" + gpsPoint +
                ", kmVagSpeed='" + kmPace + '\'' +
                ", costAllTime=" + costTime +
                '}';
    }
}
