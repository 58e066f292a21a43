/*
 * Plays a fitness course as a sequence of cached video clips on a SurfaceView, together with
 * looping background music, spoken audio cues through DownloadManager2, an elapsed-time clock and
 * a per-action countdown. onCreate reads the course from the intent and wires the views. It then
 * shows a start dialog whose intro audios and countdown come before playback. surfaceCreated
 * builds the video player and loads the current clip paused, and the dialog's finish listener
 * starts video, timers and music together. currentIndex into videoList is the shared position that
 * the previous/next buttons, the surface callbacks and the error listener read to find the clip to
 * load, while videoPaused, userPaused and savedPosition carry play state across pauses and surface
 * recreation.
 */
package com.talsaro.sporti.fitness.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.c.q;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.sport.common.timer.Timer2;
import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.appconfig.DataSyncManager;
import com.talsaro.sport.health.base.log.LogHelper;
import com.talsaro.sporti.R;
import com.talsaro.sporti.fitness.dialog.StartCourseDialog;
import com.talsaro.sporti.fitness.dialog.StartCourseDialog.OnBackPressedListener;
import com.talsaro.sporti.fitness.dialog.StartCourseDialog.OnFinishListener;
import com.talsaro.sporti.fitness.model.CourseAction;
import com.talsaro.sporti.fitness.model.CourseAction.DescInfo;
import com.talsaro.sporti.fitness.model.CourseDetail;
import com.talsaro.sporti.fitness.model.UserPlan;
import com.talsaro.sporti.fitness.model.VideoInfo;
import com.talsaro.sporti.fitness.model.VideoList;
import com.talsaro.sporti.fitness.adapter.ActionDesAdapter;
import com.talsaro.sporti.fitness.media.DownloadManager2;
import com.talsaro.sporti.fitness.timer.CountdownTimer;
import com.talsaro.sporti.fitness.widget.FitnessVideoCircleProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the video player's completion listener and as the surface holder's callback,
 * and every view click is routed to onClick by view id.
 */
public class ActivityCourseVideoPlayer extends ActivitySportBase implements
		OnCompletionListener, OnPreparedListener, SurfaceHolder.Callback, View.OnClickListener {

	private ImageView backButton;

	private TextView playPauseButton;
	private TextView previousButton;
	private TextView nextButton;
	private ImageView screenSizeButton;
	private SimpleDraweeView musicConfigButton;

	private TextView actionNameText;
	private TextView actionNumText;
	private TextView totalTimeText;

	private RecyclerView actionRecycler;
	private ActionDesAdapter actionAdapter;

	private MediaPlayer videoPlayer;

	private Display display;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	private int courseId;
	private List<VideoInfo> videoList;
	private List<CourseAction> courseActions;

	private ActionCountdown progressTimer;
	private ElapsedTimer elapsedTimer;
	private TextView checkDetailButton;
	private FitnessVideoCircleProgressBar progressBar;
	private StartCourseDialog loadingDialog;
	private DownloadManager2 courseHelper;
	private MediaPlayer musicPlayer;

	private int screenWidth;
	private int screenHeight;
	private int totalSeconds;
	private int actionSeconds;

	/**
	 * Tracks whether this activity has paused the video player; togglePlayPause reads it to decide
	 * which way to switch.
	 */
	private boolean videoPaused;
	/**
	 * Changed only by play/pause button presses, so surfaceCreated can keep the video paused after
	 * a surface recreation when the user had paused it.
	 */
	private boolean userPaused;
	private boolean pendingSwitch;
	/**
	 * Starts true on every launch; toggleMusic flips it and persists the choice, and each music
	 * start checks it first.
	 */
	private boolean musicEnabled = true;
	/**
	 * Set in onPrepared for the music player; startPlayback starts music only once this is true.
	 */
	private boolean musicPrepared;
	private boolean switchingAction;
	private boolean timerRunning = false;
	private boolean surfaceReady = false;
	private boolean surfaceSetupSkipped;

	/**
	 * Index into videoList of the clip on screen, not an action id; switchAction moves it, and
	 * surface setup and error recovery reload the clip at it.
	 */
	private int currentIndex = 0;

	/**
	 * Playback position in ms kept by surfaceDestroyed; surfaceCreated seeks to it once and clears
	 * it, so 0 means there is nothing to restore.
	 */
	private int savedPosition = 0;
	private CourseDetail courseDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_video_player);
		// Keeps the display awake for the whole session so the screen doesn't sleep during a
		// workout.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// readIntent must supply courseDetail before initComponents dereferences it, and initViews
		// must create the views that initComponents configures.
		readIntent();
		initViews();
		initComponents();
	}

	private void readIntent() {
		Intent intent = getIntent();
		UserPlan userPlan = (UserPlan) intent.getSerializableExtra("plan_info_all");
		// Falls back to 0 when no id was passed; the id selects the DownloadManager2 instance and
		// the cache paths of every clip and the music file.
		courseId = intent.getIntExtra("courseId", 0);
		courseDetail = (CourseDetail) intent.getSerializableExtra("courseDetail");
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.tv_back);
		playPauseButton = (TextView) findViewById(R.id.btn_play_pause);
		surfaceView = (SurfaceView) findViewById(R.id.surface_video_play);
		previousButton = (TextView) findViewById(R.id.btn_previous_action);
		nextButton = (TextView) findViewById(R.id.btn_next_action);
		screenSizeButton = (ImageView) findViewById(R.id.btn_screen_size_change);
		musicConfigButton = (SimpleDraweeView) findViewById(R.id.btn_music_config);

		actionNameText = (TextView) findViewById(R.id.tv_action_name);
		actionNumText = (TextView) findViewById(R.id.action_num);
		actionRecycler = (RecyclerView) findViewById(R.id.rv_action_key);
		actionRecycler.setLayoutManager(new LinearLayoutManager(this));
		totalTimeText = (TextView) findViewById(R.id.tv_all_time);
		progressBar = (FitnessVideoCircleProgressBar) findViewById(R.id.cir_progress);
		checkDetailButton = (TextView) findViewById(R.id.fitness_video_player_check_detail);

		progressBar.setMax(100);
		progressBar.setProgress(50);

		totalTimeText = (TextView) findViewById(R.id.tv_all_time);
		musicConfigButton = (SimpleDraweeView) findViewById(R.id.btn_music_config);
		initSurface();

		display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		actionAdapter = new ActionDesAdapter(this);
		actionRecycler.setAdapter(actionAdapter);
		backButton.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		screenSizeButton.setOnClickListener(this);
		musicConfigButton.setOnClickListener(this);
		checkDetailButton.setOnClickListener(this);

	}

	private void initSurface() {
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Initial buffer size only; surfaceChanged replaces it with the screen size read in
		// initViews.
		surfaceHolder.setFixedSize(320, 220);
	}

	/**
	 * loadCourseData must run before startTimers, because showing the start dialog calls
	 * startCourse, which uses the courseHelper set by loadCourseData. initMusic runs last and
	 * creates the music player.
	 */
	private void initComponents() {
		setupMusicButton();
		loadCourseData();

		startTimers();
		initMusic();
	}

	private void setupMusicButton() {
		com.facebook.drawee.d.a_2 hierarchy = musicConfigButton.getHierarchy();
		hierarchy.a(q.b_2.f_3);
		hierarchy.a(R.drawable.selector_fitness_music);
		// The selected state shows whether music is on; toggleMusic keeps it in step with
		// musicEnabled.
		if (musicEnabled) {
			musicConfigButton.setSelected(true);
		} else {
			musicConfigButton.setSelected(false);
		}
	}

	private void loadCourseData() {
		// One helper per course id, used for the intro audios and later for each clip's section
		// audios.
		courseHelper = DownloadManager2.getInstance(courseId);
		courseActions = courseDetail.getActions();
		videoList = courseDetail.getPlayList();
		// Shows the action whose id is 1 before any clip plays; ids are matched by findActionById,
		// not by list position.
		updateActionUi(1);
	}

	/**
	 * Shows the start dialog first and builds the timers after it; startPlayback, reached when the
	 * dialog finishes, relies on both timers existing by then. The elapsed timer ticks every 1000
	 * ms and the countdown is loaded with the duration of action 1.
	 */
	private void startTimers() {
		showLoadingDialog();
		elapsedTimer = new ElapsedTimer(1000, true);
		progressTimer = new ActionCountdown();
		updateActionDuration(1);
	}

	private void initMusic() {

		if (musicPlayer == null) {
			musicPlayer = new MediaPlayer();
		}

		// Music is only prepared when the course names a music file and music is on; otherwise
		// musicPlayer stays idle.
		if (!TextUtils.isEmpty(courseDetail.musicUrl) && musicEnabled == true) {
			playMusic(0, DownloadManager2.buildMusicPath(courseId, courseDetail.musicUrl));
		}

	}

	private void onActionChanged(int id) {

	}

	/**
	 * Does nothing while the play list is empty. The total shown is the size of courseActions: for
	 * action id 2 in a course of 5 actions, the colored string is formatted with 2 and 5 and
	 * rendered as HTML.
	 */
	private void updateActionUi(int id) {
		if (videoList == null || videoList.size() == 0) {
			return;
		}
		int actionCount = courseActions.size();
		CourseAction courseAction = findActionById(id);
		List<DescInfo> infos = null;
		String actionName = "";
		if (courseAction != null) {
			actionName = courseAction.description;
			String actionNumStr = this.getString(R.string.course_action_num, courseAction.getActionId(),
					actionCount);
			// Replaces the plain string built just above, so only the colored version reaches the
			// view.
			actionNumStr = this.getString(R.string.course_action_num_with_color,
					courseAction.getActionId(), actionCount);
			actionNumText.setText(Html.fromHtml(actionNumStr));
			actionNameText.setText(actionName);
			infos = courseAction.getDescInfos();
		}

		if (infos != null) {
			actionAdapter.setItems(infos);
		} else {
			List<DescInfo> defaultInfos = new ArrayList<CourseAction.DescInfo>();
			DescInfo info = new DescInfo();
			info.title = "";
			defaultInfos.add(info);
			actionAdapter.setItems(defaultInfos);
		}
	}

	/**
	 * Runs when the start dialog's countdown finishes and begins actual playback.
	 */
	private OnFinishListener onStartListener = new OnFinishListener() {

		@Override
		public void onFinish() {
			startPlayback();

		}
	};
	/**
	 * Back pressed in the start dialog dismisses it, releases both players and finishes the
	 * activity; exceptions in these steps are caught and ignored.
	 */
	private OnBackPressedListener onCancelListener = new OnBackPressedListener() {

		@Override
		public void onBack() {
			try {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				stopPlayers();
				finish();
			} catch (Exception e) {
			}
		}
	};

	private void showLoadingDialog() {
		loadingDialog = StartCourseDialog.getInstance(this);
		loadingDialog.setOnBackPressedListener(onCancelListener);
		loadingDialog.setOnFinishListener(onStartListener);
		// Begin audios are played while the 3-second countdown runs. When it ends,
		// onStartListener starts playback; back cancels it, releases both players and closes the
		// screen.
		startCourse();
		loadingDialog.setRemainingSeconds(3);
		loadingDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If the back listener already released the players, releaseMediaPlayers finds both null
		// and skips them.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		stopPlayers();
	}

	/**
	 * Wall-clock ms at the most recent pause, set back to 0 on resume.
	 */
	private long pauseStart = 0;
	/**
	 * Length of the most recent pause only, overwritten on each resume: paused at 10,000 and
	 * resumed at 14,500 gives 4,500.
	 */
	private long pausedDuration = 0;
	private OnErrorListener videoErrorListener = new VideoErrorListener();

	/**
	 * Starts video, elapsed clock, countdown and, if prepared and enabled, music together, but
	 * only when the video isn't already playing, so a repeated call doesn't restart the timers.
	 * videoPlayer comes from surfaceCreated, which has loaded the clip paused. Any exception is
	 * printed, and the audio cues below still play.
	 */
	private void startPlayback() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (videoList != null && !videoList.isEmpty()) {
			try {
				if (!videoPlayer.isPlaying()) {
					videoPlayer.start();
					elapsedTimer.start();
					progressTimer.resume();
					videoPaused = false;
					if (musicPrepared && musicEnabled) {
						musicPlayer.start();
					}
				}
				if (pendingSwitch) {
					switchAction(true);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			LogHelper.error("video", " prepare play list is empty");
			return;
		}
		if (courseHelper != null && !videoList.isEmpty()) {
			// Always plays the first item's sections, whatever currentIndex is.
			courseHelper.playAudios(videoList.get(0).getSections());
		}
	}

	/**
	 * Plays the course's intro audios; needs the courseHelper set by loadCourseData.
	 */
	private void startCourse() {
		courseHelper.playAudios(this.courseDetail.getBeginAudios());
	}

	/**
	 * actionSeconds and totalSeconds both take the duration in whole seconds; the long division
	 * truncates before Math.round, so 10,500 ms gives 10. An unknown id keeps the previous values,
	 * and the countdown is restarted with them either way.
	 */
	private void updateActionDuration(int id) {
		CourseAction action = findActionById(id);
		if (action != null) {
			actionSeconds = totalSeconds = Math
					.round(computeDurationMillis(action) / 1000L);
		}
		if (progressTimer != null) {
			progressTimer.restart(actionSeconds);
			if (timerRunning) {
				progressTimer.resume();
			}
		}
	}

	/**
	 * Sums the clip lengths named by the action's cues. Hint durations are read from the cached
	 * files and keyed by video id. Each cue's videoId is then looked up there. Example:
	 * hints 7→4000 ms and 9→2500 ms with cue video ids 7, 9, 7 give 10,500 ms.
	 */
	private long computeDurationMillis(CourseAction action) {
		List<VideoInfo> hints = action.getActionHints();
		Map<Integer, Long> maps = new HashMap<Integer, Long>();
		MediaMetadataRetriever metadata = new MediaMetadataRetriever();
		long result = 0L;
		try {
			// One retriever is reused for every hint. A failure on any hint ends this loop, so the
			// hints after it get no map entry, and a repeated video id keeps the last duration
			// read.
			for (int i = 0; i < hints.size(); i++) {
				int k = hints.get(i).getVideoId();
				String tmpPath = DownloadManager2.buildVideoPath(
						this.courseId, hints.get(i).getCachePath());
				metadata.setDataSource(tmpPath);
				long tmpDuration = Long.valueOf(metadata
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				maps.put(k, tmpDuration);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		List<VideoList.VideoItem> cues = action.getCues();
		try {
			for (int i = 0; i < cues.size(); i++) {
				int videoId = cues.get(i).getVideoId();
				// Cues with videoId 0 or below add nothing. A videoId with no map entry throws on
				// unboxing; the catch then returns the sum reached so far.
				if (videoId > 0) {
					result += maps.get(videoId);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Sizes the buffer to the screen dimensions captured in initViews, whatever size this
		// callback reports.
		holder.setFixedSize(screenWidth, screenHeight);
	}

	/**
	 * Never reset, so it keeps counting across pause and resume; togglePlayPause cancels the timer
	 * while paused, so time spent paused isn't added.
	 */
	private int elapsedSeconds = 0;

	private class ElapsedTimer extends Timer2 {
		public ElapsedTimer(long interval, boolean started) {
			super(interval, started);
		}

		@Override
		protected void onFire() {
			elapsedSeconds++;
			if (elapsedSeconds < 3600) {
				totalTimeText.setText(String.format("%1$01d:%2$02d",
						elapsedSeconds / 60, elapsedSeconds % 60));
			} else {
				totalTimeText.setText(String.format("%1$01d:%2$02d:%3$02d",
						elapsedSeconds / 3600, (elapsedSeconds % 3600) / 60,
						elapsedSeconds % 60));
			}
		}
	}

	@Override
	protected boolean hasNavigationBar() {
		return false;
	}

	/**
	 * Countdown for the current action; this activity drives it through restart, resume and pause,
	 * and its tick callback does nothing.
	 */
	private class ActionCountdown extends CountdownTimer {
		@Override
		protected void onRemainingChanged(long ms) {
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	/**
	 * The prev flag picks the direction. The new index is passed to onActionChanged, and playVideo
	 * then loads and starts the clip synchronously, after which the clip's section audios replace
	 * the running ones.
	 */
	private void switchAction(boolean prev) {

		VideoInfo nextPlay = null;
		switchingAction = true;
		if (prev) {
			currentIndex = DownloadManager2.findPrevIndex(currentIndex, videoList);
		} else {
			currentIndex = DownloadManager2.findNextIndex(currentIndex, videoList);
		}
		onActionChanged(currentIndex);
		nextPlay = videoList.get(currentIndex);
		if (nextPlay != null) {
			// Audio is switched to the new item's sections only if it actually started. On
			// failure, currentIndex has still moved.
			if(playVideo(DownloadManager2.buildVideoPath(courseId, nextPlay.getCachePath()))){

				courseHelper.stopAudios();
				courseHelper.playAudios(nextPlay.getSections());
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Several buttons only log; previous, next, play/pause and music change playback.
		switch (view.getId()) {
		case R.id.tv_back:
			Log.d("peng", "tv_back");
			break;
		case R.id.btn_previous_action:
			Log.d("peng", "btn_previous_action");
			// getActionIndex() is used as a position here: previous is allowed unless it is 0, next
			// unless it is the last index of courseActions.
			if(videoList.get(currentIndex).getActionIndex()!=0){
				switchAction(true);
			}
			break;
		case R.id.btn_next_action:
			Log.d("peng", "btn_next_action");
			if (videoList.get(currentIndex).getActionIndex() < courseActions.size() - 1) {
				switchAction(false);
			}
			break;
		case R.id.btn_play_pause:
			// The video is toggled first, then music follows the music player's own state rather
			// than the video's: music that was playing is paused, and music that wasn't is started
			// if enabled, so a resume also restarts music.
			togglePlayPause(true);
			if (musicPlayer != null && musicPlayer.isPlaying()) {
				pauseMusic(true);
			} else {
				pauseMusic(false);
			}
			break;
		case R.id.btn_screen_size_change:
			Log.d("peng", "btn_screen_size_change");
			break;
		case R.id.btn_music_config:
			toggleMusicEnabled();
			Log.d("peng", "btn_music_config");
			break;
		case R.id.fitness_video_player_check_detail:
			Log.d("peng", "fitness_video_player_check_detail");
			break;
		default:
			break;
		}
	}

	private void toggleMusicEnabled() {
		toggleMusic();
	}

	/**
	 * Flips musicEnabled, the button's selected state and the saved music_config preference
	 * together, then pauses or starts the music player directly.
	 */
	private void toggleMusic() {
		if (musicEnabled) {
			musicConfigButton.setSelected(false);
			musicEnabled = !musicEnabled;
			SharedPreferences preferences = DataSyncManager.getPrefs("audio_config");
			preferences.edit().putBoolean("music_config", false).apply();
			musicPlayer.pause();
		} else {
			musicConfigButton.setSelected(true);
			musicEnabled = !musicEnabled;
			SharedPreferences preferences = DataSyncManager.getPrefs("audio_config");
			preferences.edit().putBoolean("music_config", true).apply();
			musicPlayer.start();
		}
	}

	/**
	 * Pausing ignores musicEnabled, while starting requires it. Exceptions from the player are
	 * caught and printed.
	 */
	private void pauseMusic(boolean pause) {
		try {
			if (musicPlayer != null) {
				if (pause) {
					musicPlayer.pause();
				} else if (musicEnabled) {
					musicPlayer.start();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * videoPaused chooses the direction, and each branch moves the video, countdown, elapsed
	 * clock, cue audios and button state together. clicked marks a button press, so only presses
	 * change userPaused. The countdown is paused only once it has been started.
	 */
	private void togglePlayPause(boolean clicked) {
		if (videoPlayer == null) {
			return;
		}
		if (videoPaused) {
			videoPlayer.start();
			if (progressTimer != null) {
				progressTimer.resume();
			}
			if (elapsedTimer != null) {
				elapsedTimer.start();
			}
			videoPaused = false;
			if (courseHelper != null) {
				courseHelper.resumeAudios();
			}
			playPauseButton.setSelected(false);
			if (clicked) {
				userPaused = false;
			}
			pausedDuration = System.currentTimeMillis() - pauseStart;
			pauseStart = 0;
		} else {
			videoPaused = true;
			videoPlayer.pause();
			if (progressTimer != null && progressTimer.isStarted()) {
				progressTimer.pause();
			}
			if (elapsedTimer != null) {
				elapsedTimer.cancel();
			}
			if (courseHelper != null) {
				courseHelper.pauseAudios();
			}
			playPauseButton.setSelected(true);
			if (clicked) {
				userPaused = true;
			}
			pauseStart = System.currentTimeMillis();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Flags the music player as ready; callbacks for any other player are ignored.
		if (mp == musicPlayer) {
			musicPrepared = true;
		}
	}

	/**
	 * Prepares synchronously, so the call blocks until the file is ready. Returns true only if
	 * every step succeeded and false if any step threw.
	 */
	private boolean playVideo(String videoPath) {
		try {
			videoPlayer.reset();
			videoPlayer.setDataSource(videoPath);
			videoPlayer.prepare();
			videoPlayer.start();
			playPauseButton.setSelected(false);
			this.getRequestedOrientation();
			// Running cue audios are stopped as the new clip starts; the caller then plays the new
			// clip's sections.
			courseHelper.stopAudios();
			videoPaused = false;
			return true;
		} catch (Throwable e) {
		}
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Records that the surface exists; setup stops here when surfaceSetupSkipped is set.
		surfaceReady = true;
		if (surfaceSetupSkipped) {
			return;
		}
		boolean dialogShowing = false;
		boolean resumeAudio = false;
		// The first call creates the player. On later calls the player is reset and marked for
		// resume, except while the start dialog shows, when it is left as it is and no clip is
		// reloaded.
		if (videoPlayer == null) {
			videoPlayer = new MediaPlayer();
		} else {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				dialogShowing = true;
			} else {
				videoPlayer.reset();
				resumeAudio = true;
			}
		}
		// Display and listeners are attached again on every creation because each creation brings
		// a new surface.
		videoPlayer.setDisplay(surfaceHolder);
		videoPlayer.setOnCompletionListener(this);
		videoPlayer.setOnErrorListener(videoErrorListener);
		if(videoPlayer==null){
			videoPlayer = new MediaPlayer();
		}
		String videoPath = DownloadManager2.buildVideoPath(this.courseId, videoList.get(currentIndex)
				.getCachePath());
		try {
			if(videoList.size()!=0&&!dialogShowing){
				videoPlayer.setDataSource(videoPath);
				videoPlayer.prepare();
			}
			// Restores the position kept by surfaceDestroyed, then clears it so a later recreation
			// doesn't seek back to it.
			if (savedPosition != 0) {
				videoPlayer.seekTo(savedPosition);
				savedPosition = 0;
			}
			videoPlayer.start();
			// On first creation, or when a surface returns after a user pause, the clip is started
			// and paused at once so a frame is drawn while playback waits for startPlayback or the
			// play button. A surface returning during unpaused play resumes video and, if enabled,
			// music.
			if (!resumeAudio || userPaused) {
				videoPlayer.pause();
				videoPaused = true;
			} else {
				if(musicEnabled){
					musicPlayer.start();
				}
				videoPaused = false;
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recovers by reloading the clip at currentIndex from its beginning and restarting music from
	 * position 0. Returning true reports the error as handled, so MediaPlayer does not go on to
	 * call the completion listener.
	 */
	private class VideoErrorListener implements OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			String videoPath = DownloadManager2.buildVideoPath(courseId, videoList.get(
					currentIndex).getCachePath());
			if (videoList.size() == 0) {
				return true;
			}
			try {
				videoPlayer.reset();
				videoPlayer.setDataSource(videoPath);
				videoPlayer.prepare();
				videoPlayer.start();
				if (musicEnabled) {
					playMusic(0, DownloadManager2.buildMusicPath(courseId,courseDetail.musicUrl));
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// Store the current playback position until the surface is recreated.
		if (videoPlayer != null && videoPlayer.isPlaying()) {
			// Only a playing video is stopped; a paused one keeps its state and savedPosition is
			// left unchanged.
			savedPosition = videoPlayer.getCurrentPosition();
			videoPlayer.stop();
		}

	}

	/**
	 * Stops, releases and nulls each player; the null checks let this run more than once, as when
	 * back from the start dialog is followed by onDestroy.
	 */
	private void releaseMediaPlayers() {
		if (videoPlayer != null) {

			videoPlayer.stop();
			videoPlayer.release();
			videoPlayer = null;
		}
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	private void stopPlayers() {
		releaseMediaPlayers();
	}

	/**
	 * Linear search that returns the first action with a matching id, or null; the id is the
	 * action's own number, not its index in courseActions.
	 */
	public CourseAction findActionById(int actionId) {
		for (CourseAction istAction : courseActions) {
			if (actionId == istAction.getActionId()) {
				return istAction;
			}
		}
		return null;
	}

	/**
	 * Resets the music player and prepares the file asynchronously, looping on the music stream at
	 * full volume. When preparation completes, the listener seeks to position and starts, so no
	 * further call is needed. Setup exceptions are printed.
	 */
	private void playMusic(final int position, String path) {
		try {
			musicPlayer.reset();
			musicPlayer.setDataSource(path);
			musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			musicPlayer.setVolume(1.0f, 1.0f);
			musicPlayer.setLooping(true);
			musicPlayer.prepareAsync();
			musicPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					musicPlayer.seekTo(position);
					musicPlayer.start();
				}
			});
			musicPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
