/*
 * Wraps a stored run entity with derived figures (average speed, pace, climb and calories). Each
 * is computed once and cached in a field where -1 means not yet computed. loadRecord and
 * loadLatestRecord look the entity up through RunnerDbHelper and also set the static helper that
 * reloadEntity and loadPoints use, so one of them must have run before those two. createRecord
 * instead builds an in-memory record from a step count. GPS points stay null until loadPoints is
 * called.
 */
package com.talsaro.sport.health.base.record;

import com.talsaro.sport.health.base.account.AccountHelper;
import com.talsaro.sport.health.base.geo.RunStats;
import com.talsaro.sport.health.base.geo.RunnerDbHelper;
import com.talsaro.sport.health.base.geo.TrackPoint;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sport.health.data.StepMetrics;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RunRecord {
	
	private long userId;
	private com.talsaro.sport.health.base.entity.run.RunRecord runEntity;
	private List<TrackPoint> points = null;
	private double cachedAverageSpeed = -1;
	private long cachedPace = -1;
	private double cachedAltitude = -1;
	private int cachedCalories = -1;
	
	private static RunnerDbHelper runRecordDao;//工具类，=RunnerDbHelper.getInstance()
	/**
	 * 
	 * @param userId 用户ID
	 * @param runEntity 运动的实体类
	 */
	public RunRecord(long userId, com.talsaro.sport.health.base.entity.run.RunRecord runEntity) {
		super();
		this.userId = userId;
		this.runEntity = runEntity;
	}
	
	//获取运动的实体类
	public com.talsaro.sport.health.base.entity.run.RunRecord getRunEntity() {
		return runEntity;
	}
	
	public double getDistance() {
		return runEntity.getDistance();
	}
	
	public long getDuration() {
		return runEntity.getCostTime() ;
	}
	
	public double getAverageSpeed() {
		if(cachedAverageSpeed < 0) {
			// If distance is in metres and duration in seconds, this gives km/h: 5000 and 1800
			// give 5000 / 0.5 / 1000 = 10. A zero duration gives infinity or NaN, and since
			// neither is below 0, that value stays cached.
			cachedAverageSpeed = getDistance() / (getDuration() / 3600f) / 1000.0 ;
		}
		return cachedAverageSpeed;
	}
	
	
	//配速准备
	public long getPace() {
		if(cachedPace < 0) {
			// Duration per 1000 units of distance: 1800 over 5000, times 1000, gives 360. A zero
			// distance gives infinity, which the long cast turns into Long.MAX_VALUE.
			cachedPace = (long) (getDuration() / getDistance() * 1000) ;
		}
		// The cap is applied on every call, so a zero distance reports 3600.
		if (cachedPace > 60 * 60) {
			cachedPace = 60 * 60;
		}
		return cachedPace;
	}

	public double getClimb() {
		if(cachedAltitude < 0) {
			// Set to 0 first, so a missing or non-positive altitude is cached as 0 and the expand
			// JSON is not parsed again.
			cachedAltitude = 0;
			String json = getRunEntity().getExpand();
			RunStats stats = new RunStats(json);
			float altitude = (float) stats.getAltitude();
			if(altitude > 0) {
				cachedAltitude = altitude;
			}
		}
		return cachedAltitude; 
	}
	
	public int getCalories() {
		if(cachedCalories < 0) {
			// The distance is truncated to whole units before calcCalories is called.
			cachedCalories = StepMetrics.getInstance().calcCalories((float)(int)getRunEntity().getDistance());
		}
		return cachedCalories;
	}
	
	public List<TrackPoint> getPoints() {
		return points;
	}

	public boolean isIndoorRun() {
		// Kind 1 is an indoor run; records from createRecord use kind 2.
		return runEntity.getKindId() == 1;
	}
	
	public boolean isDeleted() {
		return false;
	}
	
	public boolean isInvalidRecord() {
		return false;
	}
	
	public boolean isPointsUnloaded() {
		return points == null;
	}

	public void reloadEntity() {
		// The entity is replaced from the db by local id and user, and becomes null if the row is
		// gone. The cached figures are not reset.
		runEntity = runRecordDao.findRecordByLocalId(runEntity.getLocalId(), userId);
	}

	/**
	 * 加载Gps轨迹点
	 */
	public void loadPoints() {
		// Queries by this record's local id and location SDK. An empty result is kept as an empty
		// list, not null.
		points = runRecordDao.queryGpsPoints(runEntity.getLocalId(), runEntity.getLocationSdk());
		if(points == null || points.isEmpty()) {
			JSONObject attrs = new JSONObject();
			try {
				attrs.put("uid", AccountHelper.getUid());
				attrs.put("runner_id", runEntity.getRunnerId());
				attrs.put("time", runEntity.getTime());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if(points != null) {
			LogHelper.error("loadPoint", "points : "+points.size());
		}
	}

	public static RunRecord loadRecord(long userId, long localId) {
		runRecordDao = RunnerDbHelper.getInstance();
		com.talsaro.sport.health.base.entity.run.RunRecord runEntity = runRecordDao.findRecordByLocalId(localId, userId);
		if(runEntity == null) {
			return null;
		}
		return new RunRecord(userId, runEntity);
	}
	
	public static RunRecord loadLatestRecord(long userId, long runnerId) {
		runRecordDao = RunnerDbHelper.getInstance();
		// The server runner id is mapped to a local id without the user. userId only filters the
		// second lookup.
		long localId = runRecordDao.findLocalIdByRemoteId(runnerId);
		com.talsaro.sport.health.base.entity.run.RunRecord runEntity = runRecordDao.findRecordByLocalId(localId, userId);
		if(runEntity == null) {
			return null;
		}
		return new RunRecord(userId, runEntity);
	}
	
	public void updateStatus() {
		// Writes straight to the db. The in-memory entity keeps its old status.
		RunnerDbHelper.getInstance().updateRecordStatus(runEntity.getLocalId(), 6);
	}

	/** A ride (kind RunType.bicycle): the review shows it with the riding type, logo and speeds. */
	public boolean isRide() {
		return runEntity.getKindId() == com.talsaro.sport.health.data.RunType.bicycle.ordinal();
	}

	/** Marks the record deleted (data_status 6) after the server deleted it. */
	public void deleteLocal() {
		updateStatus();
	}

	/**
	 * 创建实体运动对象
	 * @param time
	 * @param points
	 * @param type
	 * @return
	 */
	public static RunRecord createRecord(long time, int points, String type) {
		// Distance is the step count times the per-step length, so 1000 steps at 0.7 give 700. The
		// step-section count for that distance is stored as the calorie value.
		float distance = points * StepMetrics.getInstance().getPerStepMeter();
		int score = StepMetrics.getInstance().calcStepSectionCount(distance);

		com.talsaro.sport.health.base.entity.run.RunRecord runEntity = new com.talsaro.sport.health.base.entity.run.RunRecord();
		runEntity.setTime(time);
		runEntity.setSteps(points);
		runEntity.setDistance(distance);
		runEntity.setKCal(score);
		runEntity.setStepLevelName(type);
		runEntity.setKindId(2);

		// The user id passed is the constant 2, not the current account, so reloadEntity on this
		// record would look up user 2.
		return new RunRecord(2, runEntity);
	}

	public static RunRecord createEmptyRecord(long startTime, int finish, int createTime) {
		return null;
	}
	
}
