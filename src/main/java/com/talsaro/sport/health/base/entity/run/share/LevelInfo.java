/*
 * Describes one level, read from a JSON object given to the constructor; a null object leaves the
 * ints at 0 and the strings null.
 */
package com.talsaro.sport.health.base.entity.run.share;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

import org.json.JSONObject;

public class LevelInfo extends JsonEntity {

	
	public int 	   levelEnd;
	public String  levelPic;
	/**
	 * levelPer and levelNum are kept as the strings sent, while the level bounds are parsed as
	 * ints, with a missing bound reading 0.
	 */
	public String  levelPer; 
	public String  levelNum; 
	public String  levelName; 
	public int     levelBegin; 
	
	
	  public LevelInfo(JSONObject jsonObject)
	  {
		  parseJson(jsonObject);
	  }
	
	
	@Override
	public void parseJson(JSONObject jsonObject) {

		if (jsonObject == null) {
			return;
		}
		levelEnd   = jsonObject.optInt("level_end");
		levelPic   = jsonObject.optString("level_pic");
		levelPer   = jsonObject.optString("level_per"); 
		levelNum   = jsonObject.optString("level_num");
		levelName  = jsonObject.optString("level_name"); 
		levelBegin = jsonObject.optInt("level_begin"); 
	}

	@Override
	public JSONObject toJson() {
		return null;
	}

}
