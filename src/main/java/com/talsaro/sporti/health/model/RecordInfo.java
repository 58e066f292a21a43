/*
 * Holds a timestamp, a label and counts of tests and abnormal results for one record entry, fixed
 * when the object is built.
 */
package com.talsaro.sporti.health.model;

public class RecordInfo {
    private long timestamp;
    private int testCount;
    private int abnormalCount;
    private String label;

    public RecordInfo(long timestamp, String label, int testCount, int abnormalCount) {
        this.timestamp = timestamp;
        this.label = label;
        this.testCount = testCount;
        this.abnormalCount = abnormalCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTestCount() {
        return testCount;
    }

    public int getAbnormalCount() {
        return abnormalCount;
    }
}
