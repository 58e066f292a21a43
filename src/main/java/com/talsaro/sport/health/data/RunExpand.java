/*
 * Serializable holder for a run's extra data: device type and detail, a list of RunPoint samples
 * and an integer type. Values are set through setters and read only through toString.
 */
package com.talsaro.sport.health.data;

import java.io.Serializable;
import java.util.List;

public class RunExpand  implements Serializable{

	private String deviceType;
	private String deviceDetail;
	private List<RunPoint> runPoints;
	private int type;
	public void setType(int type) {
		this.type = type;
	}

	public void setRunPoints(List<RunPoint> runPoints) {
		this.runPoints = runPoints;
	}

	public RunExpand(){
	}
	@Override
	public String toString() {
		return "Expand{" +
				"type=" + type +
				", runPoints=" + runPoints +
				", deviceDetail='" + deviceDetail + '\'' +
				", device_type='" + deviceType + '\'' +
				'}';
	}
}
