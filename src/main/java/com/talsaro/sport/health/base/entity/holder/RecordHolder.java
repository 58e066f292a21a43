/*
 * Mutable wrapper around one RunRecord reference; the no-argument constructor leaves it null.
 */
package com.talsaro.sport.health.base.entity.holder;

import com.talsaro.sport.health.base.record.RunRecord;

public class RecordHolder {
    public RunRecord record;
    public RecordHolder(){}
    public RecordHolder(RunRecord record){
        this.record = record;
    }
}
