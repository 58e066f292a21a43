/*
 * A plain holder for one accelerometer sample (x, y, z), two timestamps and several integer
 * counters, with getters and setters for each. Each axis value also has a cached three-decimal
 * text form that is refreshed whenever the value is set or its text is read.
 */
package com.talsaro.stepdetector;

import java.text.DecimalFormat;

public class Step{
	/**
	 * The pattern always gives at least one integer digit and exactly three decimals, so 1.5f
	 * becomes "1.500" and -0.25f becomes "-0.250".
	 */
	private static DecimalFormat format = new DecimalFormat("#0.000");
	
	private float x;
	private float y;
	private float z;
	/**
	 * These cached strings are recomputed from the float on every setter call and on every
	 * getSX/getSY/getSZ call, so they never lag behind the value.
	 */
	private String stringX, stringY, stringZ;
	private long time;
	private long sersorTime;
	/**峰值 */
	private int peak;
	/**谷值 */
	private int valley;
	/**检测到的步数 */
	private int step;
	/**波零穿点次数 */
	private int cross;
	/**波零穿区间中峰值数量 */
	private int inrange;

	private int vrow;

	private int bandPeakValue;

	/**
	 * Returns the object to zero for reuse; time is not cleared here.
	 */
	public void reset() {
		x = 0.0f;
		y = 0.0f;
		z = 0.0f;
		sersorTime = 0;
		peak = 0;
		valley = 0;
		step = 0;
		cross = 0;
		inrange = 0;
		bandPeakValue = 0;

		vrow = 0;
		cross = 0;
		inrange = 0;
		bandPeakValue = 0;
		vrow = 0;
		stringX = null;
		stringX = null;
		stringZ = null;
	}
	
	public float getX() {
		return x;
	}
	/**
	 * Formats x again on each call rather than trusting the cache, so the result matches x even
	 * after reset() nulled the cache.
	 */
	public String getSX() {
		stringX = format.format(x);
		return stringX;
	}
	
	public void setX(float x) {
		this.x = x;
		stringX = format.format(x);
	}
	
	public float getY() {
		return y;
	}
	public String getSY() {
		stringY = format.format(y);
		return stringY;
	}
	
	public void setY(float y) {
		this.y = y;
		stringY = format.format(y);
	}
	
	public float getZ() {
		return z;
	}
	public String getSZ() {
		stringZ = format.format(z);
		return stringZ;
	}
	
	public void setZ(float z) {
		this.z = z;
		stringZ = format.format(z);
	}

	public int getVr() {
		return vrow;
	}
	
	public void setVr(int v) {
		this.vrow = v;
	}

	public int getBpv() {
		return bandPeakValue;
	}
	
	public void setBpv(int v) {
		this.bandPeakValue = v;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long microSec) {
		this.time = microSec;
	}
	
	public long getSersorTime() {
		return sersorTime;
	}

	public void setSersorTime(long sersorTime) {
		this.sersorTime = sersorTime;
	}
	
	public int getP() {
		return peak;
	}
	
	public void setP(int p) {
		this.peak = p;
	}
	
	public int getV() {
		return valley;
	}
	
	public void setV(int v) {
		this.valley = v;
	}
	
	public int getS() {
		return step;
	}
	
	public void setS(int s) {
		this.step = s;
	}
	
	public int getCs() {
		return cross;
	}
	
	public void setCs(int c) {
		this.cross = c;
	}
	
	public int getInRg() {
		return inrange;
	}
	
	public void setInRg(int i) {
		this.inrange = i;
	}
	
	/**
	 * The label "V" appears twice: the first is valley and the second is vrow.
	 */
	@Override
	public String toString() {
		stringX = format.format(x);
		stringY = format.format(y);
		stringZ = format.format(z);
		return "Step [x=" + stringX + ", y=" + stringY + ", z=" + stringZ + ", time=" + time 
				+ ", sersorTime=" + sersorTime
				+ ", P=" + peak + ", V=" + valley + ", S=" + step + ", C=" + cross 
				+ ", I=" + inrange + ", V=" + vrow + ", B=" + bandPeakValue + "]";
	}

}
