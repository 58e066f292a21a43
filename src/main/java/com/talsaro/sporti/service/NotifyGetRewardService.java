/*
 * Background service that watches step progress and reward data from TalsaroSdk and posts a
 * notification when a step reward is unclaimed. The step listener only caches the latest step
 * count and target, which the reward handler reads when it builds the notification. Both listeners
 * are field initializers, so they exist before onCreate registers them, and onDestroy unregisters
 * the same instances. onBind returns null, so the service cannot be bound.
 */
package com.talsaro.sporti.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talsaro.sport.health.base.entity.run.HomeData;
import com.talsaro.sport.health.base.entity.run.RewardInfo;
import com.talsaro.sport.health.data.RunMode;
import com.talsaro.sport.health.out.TalsaroSdk;
import com.talsaro.sporti.activity.MainActivity;
import com.talsaro.sporti.api.RewardNotifier;
import com.talsaro.sporti.bean.ListItem;
import com.talsaro.sporti.bean.StatusLabel;

import java.util.ArrayList;
import java.util.List;

public class NotifyGetRewardService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		TalsaroSdk.get().registerSport(sportListener);
		TalsaroSdk.get().registerReward(rewardListener);
	}

	RewardNotifier notifier;
	/**
	 * Defaults that apply until the first onStepChange arrives. The label stores both values, and
	 * the notification shows currentSteps.
	 */
	int currentSteps = 0, targetSteps = 4000;
	TalsaroSdk.SportChangeListener sportListener = new TalsaroSdk.SportChangeListener() {
		@Override
		public void onStepChange(int step, int target, int reward) {
			currentSteps = step;
			targetSteps = target;
		}

		@Override
		public void onRunChange(int currentRuns, int target) {

		}

		@Override
		public void onHistoryRedNum(int num) {

		}
	};

	TalsaroSdk.RewardListener rewardListener = new TalsaroSdk.RewardListener() {

		@Override
		public void onRewardChange(HomeData homeData) {
			handleRewardChange(homeData);
		}
	};

	/**
	 * Turns the reward data into step list items and counts them. A step item with mode 1 counts
	 * as unclaimed and any mode-2 item as recommended. A notification is shown only when at least
	 * one item is unclaimed.
	 */
	private void handleRewardChange(HomeData homeData) {
		List<RewardInfo> rewards = homeData.getRewards();
		if (rewards == null) {
			rewards = new ArrayList<>();
		}

		StatusLabel label;

		//步数要加到列表中
		boolean hasStepType = false;
		for (RewardInfo info : rewards) {
			if (info.getType() == 1) {
				hasStepType = true;
			}
		}
		if (!hasStepType) {
			RewardInfo reward = new RewardInfo();
			reward.setType(1);
			rewards.add(reward);
		}
		// Every step item takes its mode from the status of the Deamon step entry: 0 and 1 are
		// kept, and any other status becomes 2. For example, status 1 gives one item with mode 1,
		// so unclaimNum is 1 and the notification is shown. Status 3 gives mode 2, so recommendNum
		// is 1 and nothing is shown.
		int currentMode = homeData.findStepInfo(RunMode.Deamon.code).getStatus();
		List<ListItem> resultRewards = new ArrayList<>();

		for (RewardInfo info : rewards) {
			int type = info.getType();
			ListItem item = null;

			switch (type) {
				case 1:
					label = new StatusLabel();
					if (currentMode == 0) {
						label.mode = 0;
					} else if (currentMode == 1) {
						label.mode = 1;
					} else {
						label.mode = 2;
					}
					label.type = 1;
					label.sourceId = targetSteps;
					label.level = currentSteps;
					label.label = info.getTotalReward();
					label.iconUrl = info.getRewardUser();
					item = new ListItem(0, label);
					resultRewards.add(item);
					break;
			}
		}

		int unclaimNum = 0, recommendNum = 0;
		for (int i = 0; i < resultRewards.size(); i++) {
			if (resultRewards.get(i).info.mode == 1 && resultRewards.get(i).info.type == 1) {
				unclaimNum++;
			}
			if (resultRewards.get(i).info.mode == 2) {
				recommendNum++;
			}
		}
		if (unclaimNum > 0) {
			showRewardNotification(unclaimNum, recommendNum);
		}
	}

	public void showRewardNotification(int unclaimNum, int recommendNum) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (notifier == null) {
			notifier = new RewardNotifier(this);
		}
		Notification noti = notifier.buildNotification(intent, currentSteps, 0, 0, unclaimNum, recommendNum);
		notifier.showNotification(noti);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TalsaroSdk.get().unRegisterSport(sportListener);
		TalsaroSdk.get().unRegisterReward(rewardListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
