/*
 * Parses a share page payload: scalar fields, two nested LevelInfo objects, two string lists, a
 * list of StepItem entries and an optional wx_step_item pair. The JSON constructor parses at once,
 * while the no-argument one leaves the lists empty and other fields at defaults until parseJson
 * runs. parseJson makes no change for null input.
 */
package com.talsaro.sport.health.base.entity.run.share;

import com.talsaro.sport.health.base.entity.json.JsonEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareDetail extends JsonEntity {
	
	public int      count;
	public List<String>  pics = new ArrayList<String>();
	public List<String>  picsNew = new ArrayList<String>();
	public List<StepItem> infos = new ArrayList<StepItem>();
	public String    shareContent;
	public boolean   shareFlag;
	public String    myDistrict;
	public int       steps;
	public int       festival;
	public String 	 shareComment;
	public LevelInfo nextLevel;
	public LevelInfo thisLevel;
	public int       wxStepNumber;
	public String    wxStepUnit;
	public int likeCnt;
	public int rewardPeople;
	public boolean liked;

    public ShareDetail()
    {
    	
    }                         
    public ShareDetail(JSONObject jsonObject)
    {
        parseJson(jsonObject);
    }
    
	@Override
	public void parseJson(JSONObject jsonObject) {

		if (jsonObject == null) {
			return;
		}
		this.myDistrict  = jsonObject.optString("my_district");
		this.shareContent= jsonObject.optString("share_content");
		this.count 		 = jsonObject.optInt("cnt");
		// shareFlag, and liked below, are true only when their flag is exactly 1.
		this.shareFlag   = jsonObject.optInt("share_flag") == 1;
		this.steps       = jsonObject.optInt("steps");
		this.festival    = jsonObject.optInt("festival");
		this.shareComment= jsonObject.optString("share_comment");
		
		// Both levels are built even when the key is missing, since LevelInfo accepts null; they
		// end up non-null with default fields.
		this.nextLevel   = new LevelInfo(jsonObject.optJSONObject("next_level"));
		this.thisLevel   = new LevelInfo(jsonObject.optJSONObject("this_level"));

		likeCnt=jsonObject.optInt("like_cnt");
		rewardPeople=jsonObject.optInt("reward_people");
		this.liked=jsonObject.optInt("like_flag") == 1;
		
		// Emptied first, so parsing again replaces the pics entries rather than appending to them.
		pics.clear();
		JSONArray  arr = jsonObject.optJSONArray("pics");
		// The pics, pics_new and infos arrays are optional. optJSONArray returns null for a
		// missing key, and that array is then skipped.
		for (int i = 0; arr != null && i < arr.length(); ++i) {
			pics.add(arr.optString(i));
		}
		JSONArray  pics_new = jsonObject.optJSONArray("pics_new");
		for (int i = 0; pics_new != null && i < pics_new.length(); ++i) {
			picsNew.add(pics_new.optString(i));
		}

		arr = jsonObject.optJSONArray("infos");
		StepItem stepItem;
		for (int i = 0; arr != null && i < arr.length(); ++i) {
			// A non-object element gives null, and StepItem then keeps its defaults, so each array
			// slot still adds one item.
			stepItem = new StepItem(arr.optJSONObject(i));
			infos.add(stepItem);
		}
		
		JSONObject jsonItem = jsonObject.optJSONObject("wx_step_item");
		// Without wx_step_item, the two wx fields keep their earlier values, which are 0 and null
		// on a new object.
		if (jsonItem != null) {
			this.wxStepNumber = jsonItem.optInt("number");
			this.wxStepUnit   = jsonItem.optString("unit");
		}
	}

	@Override
	public JSONObject toJson() {
		return null;
	}
	
}
