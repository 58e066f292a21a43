package com.talsaro.sporti.health.model;

public class RecordInfo {
    private long timestamp;
    private int level;
    private int color;
    private String label;

    public RecordInfo(long timestamp, String label, int level, int color) {
        this.timestamp = timestamp;
        this.label = label;
        this.level = level;
        this.color = color;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getLevel() {
        return level;
    }

    public int getColor() {
        return color;
    }
}
