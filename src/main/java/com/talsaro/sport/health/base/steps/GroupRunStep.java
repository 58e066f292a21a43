/*
 * Plain holder for one group-run step entry: time, day label, step count, distance and calories.
 * It has setters for each field, getters only for step and time, and a toString that lists every
 * field.
 */
package com.talsaro.sport.health.base.steps;

public class GroupRunStep {
	
	public void setCaloric(int caloric) {
		this.caloric = caloric;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public int getStep() {
		return step;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getTime() {
		return time;
	}
	public void setStep(int step) {
		this.step = step;
	}
	long time;
	String day;
	int step;
	double distance;
	int caloric;
	@Override
	public String toString() {
		return "GroupRunStep [time=" + time + ", day=" + day + ", step=" + step
				+ ", distance=" + distance + ", caloric=" + caloric + "]";
	}
}
