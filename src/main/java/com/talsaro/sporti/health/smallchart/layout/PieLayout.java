/*
 * Turns slice values into proportional angles. Each slice gets its share of the total, that share
 * times 360 as its sweep and the running total as its start; the cumulative end angles are handed
 * to the chart.
 */
package com.talsaro.sporti.health.smallchart.layout;

import com.talsaro.sporti.health.smallchart.data.model.PieChart;
import com.talsaro.sporti.health.smallchart.data.model.PieSlice;

import java.util.ArrayList;

public class PieLayout {

	public PieLayout(PieChart chart) {
		this.chart = chart;
	}
	
	/**
	 * Values 1, 1, 2 give sweeps 90, 90, 180, starts 0, 90, 180 and end angles 90, 180, 360. A
	 * null or empty list leaves slices and chart unchanged.
	 */
	public void computeAngles(ArrayList<PieSlice> slices) {
		if(slices == null || slices.size() == 0) {
			return;
		}
		
		angles = new float[slices.size()];
		float sum = 0.0f;
		float prevAngle = 0.0f;

		for(int i = 0; i < slices.size(); i++) {
			sum+= slices.get(i).getValue();
		}
		
		for(int i = 0; i < slices.size(); i++) {
			PieSlice slice = slices.get(i);
			float value = slice.getValue();
			float ratio = value / sum;
			float angle = ratio * 360;
			slice.setPercent(ratio);
			slice.setAngle(angle);
			slice.setStartAngle(prevAngle);
			prevAngle+= angle;
			angles[i] = prevAngle;
		}
		chart.setAngles(angles);
	}
	
	private float[] angles;
	private PieChart chart;

}
