/*
 * Holds one step line of a share page, read from JSON in the constructor.
 */
package com.talsaro.sport.health.base.entity.run.share;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

import org.json.JSONObject;

public class StepItem extends JsonEntity {

	/**
	 * These defaults stay when the constructor gets null, because parseJson then returns early.
	 */
	public String  unit		= "";
	public int     number	= 0;
	public String  content  = "";
	
	public StepItem(JSONObject jsonObject)
	{
		parseJson(jsonObject);
	}
	
	@Override
	public void parseJson(JSONObject jsonObject) {

		if (jsonObject == null) {
			return;
		}
		this.unit    = jsonObject.optString("unit");
		this.number  = jsonObject.optInt("number");
		this.content = jsonObject.optString("content");
	}

	@Override
	public JSONObject toJson() {
		return null;
	}

}
