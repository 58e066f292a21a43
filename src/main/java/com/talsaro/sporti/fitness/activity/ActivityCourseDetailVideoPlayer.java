/*
 * Plays one action of a cached course at a time, muted and looping. It reads the course id and
 * action index, loads the CourseDetail from cache, and fills the title, the two 1-based counters
 * and the description list. The first action hint's cached video plays on a SurfaceView through a
 * single reused MediaPlayer; playback first starts in surfaceCreated, once a surface exists. Prev
 * and next move actionIndex and replay through playAction. Close and back both set result 99, and
 * any playback failure deletes the cached file and shows a dialog whose confirm finishes the
 * activity.
 */
package com.talsaro.sporti.fitness.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaro.sport.health.activity.ActivitySportBase;
import com.talsaro.sport.health.base.report.EventReporter;
import com.talsaro.sport.health.util.DisplayUtils;
import com.talsaro.sporti.R;
import com.talsaro.sporti.dialog.ConfirmInfoDialog;
import com.talsaro.sporti.fitness.adapter.ActionDesAdapter;
import com.talsaro.sporti.fitness.media.DownloadManager2;
import com.talsaro.sporti.fitness.model.CourseAction;
import com.talsaro.sporti.fitness.model.CourseDetail;
import com.talsaro.sporti.fitness.model.VideoInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ActivityCourseDetailVideoPlayer extends ActivitySportBase {

    private ImageView closeButton;
    private TextView actionName;
    private TextView actionIndexTop;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;

    private RecyclerView descList;
    private ActionDesAdapter descAdapter;

    private ImageView prevButton;
    private TextView actionIndexBottom;
    private ImageView nextButton;

    private int courseId;
    private int actionIndex;
    private List<CourseAction> actions;

    public static void start(Context context, int courseId, int actionIndex) {
        Intent intent = new Intent(context, ActivityCourseDetailVideoPlayer.class);
        intent.putExtra("course_id", courseId);
        intent.putExtra("action_index", actionIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_detail_video_player);
        // Keeps the screen on while the looping video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bindViews();
        initData();

        EventReporter.reportEvent(10162, 2, 1, null);
    }

    @Override
    protected boolean hasNavigationBar() {
        return false;
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.course_detail_video_player_close);
        actionIndexTop = (TextView) findViewById(R.id.course_detail_video_player_action_index_tv);
        actionName = (TextView) findViewById(R.id.course_detail_video_player_action_name_tv);

        surfaceView = (SurfaceView) findViewById(R.id.course_detail_video_player_sv);
        surfaceHolder = surfaceView.getHolder();
        // Playback starts from surfaceCreated, because the MediaPlayer needs a surface to display
        // into.
        surfaceHolder.addCallback(surfaceCallback);
        // The buffer height follows an 854:480 ratio of the screen width: a 1080-pixel-wide screen
        // gives 1080 * 480 / 854 = 607 after integer division. surfaceChanged later replaces this
        // size.
        surfaceHolder.setFixedSize(DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenWidth(this) * 480 / 854);

        descList = (RecyclerView) findViewById(R.id.course_detail_video_play_desc_rv);

        prevButton = (ImageView) findViewById(R.id.course_detail_video_play_previous_action_iv);
        actionIndexBottom = (TextView) findViewById(R.id.course_detail_video_play_action_index_bottom_tv);
        nextButton = (ImageView) findViewById(R.id.course_detail_video_play_next_action_iv);
    }

    private void initData() {
        closeButton.setOnClickListener(controlListener);
        prevButton.setOnClickListener(controlListener);
        nextButton.setOnClickListener(controlListener);

        Intent intent = getIntent();
        courseId = intent.getIntExtra("course_id", 0);
        actionIndex = intent.getIntExtra("action_index", 0);
        // The action list loaded here is shared by showAction, the prev/next handlers and
        // findAction.
        CourseDetail courseDetail = CourseDetail.loadFromCache(courseId);
        actions = courseDetail.actionList.getActions();
        // An index past the end shows no action here, though surfaceCreated still plays action 0
        // through findAction.
        if (actionIndex < actions.size()) {
            showAction(actions.get(actionIndex));
        }
    }

    private void showAction(CourseAction action) {
        // Prev is hidden on the first action and next on the last, matching the boundary checks in
        // controlListener.
        if (actionIndex == 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }

        if (actionIndex >= (actions.size() - 1)) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // The counter is 1-based: index 2 of 5 actions shows "3/5".
        actionIndexTop.setText((actionIndex + 1) + "/" + actions.size());
        actionIndexBottom.setText((actionIndex + 1) + "/" + actions.size());
        actionName.setText(action.title);

        // Each call sets a new adapter and layout manager, replacing the previous action's
        // description list.
        descAdapter = new ActionDesAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        descList.setLayoutManager(layoutManager);
        descList.setAdapter(descAdapter);

        final List<CourseAction.DescInfo> strings = action.descInfo.getItems();
        descAdapter.setItems(strings);
    }

    private void playAction(CourseAction action) {
        if (action == null) {
            return;
        }
        showAction(action);
        // Only the first action hint's video is played; its cache name is resolved under the
        // course through buildVideoPath.
        VideoInfo videoInfo = action.getActionHints().get(0);
        // A null first hint starts no new video, so the player keeps looping the previous one.
        if (videoInfo != null) {
            String cacheFilePath = videoInfo.getCachePath();
            cacheFilePath = DownloadManager2.buildVideoPath(courseId, cacheFilePath);
            playVideo(cacheFilePath);
        }
    }

    private void playVideo(String videoPath) {
        try {
            // The one MediaPlayer is reused: reset returns an existing player to the idle state so
            // setDataSource may be called again. prepare blocks until the file is ready.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setVolume(0.0f, 0.0f);
            mediaPlayer.setLooping(true);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            showPlayError(videoPath);
        }
    }

    /**
     * Reloads the cached list if it is still null. It returns null for an empty list and the first
     * action for an out-of-range index, so index 7 of 5 actions gives action 0.
     */
    private CourseAction findAction(int actionIndex, int courseId) {
        if (actions == null) {
            CourseDetail courseDetail = CourseDetail.loadFromCache(courseId);
            actions = courseDetail.actionList.getActions();
        }
        if (actions == null || actions.isEmpty()) {
            return null;
        }
        if (actionIndex >= actions.size()) {
            return actions.get(0);
        }
        return actions.get(actionIndex);
    }

    private View.OnClickListener controlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Intent intent = new Intent();
            switch (id) {
                case R.id.course_detail_video_player_close: {
                    // Result code 99 marks leaving the player, the same as onBackPressed.
                    setResult(99, intent);
                    finish();
                }
                break;
                case R.id.course_detail_video_play_previous_action_iv: {
                    // At the first action a toast is shown instead of moving.
                    if (actionIndex == 0) {
                        showToast(R.string.string_1385);
                    } else {
                        --actionIndex;
                        CourseAction action = actions.get(actionIndex);
                        playAction(action);
                    }
                }
                break;
                case R.id.course_detail_video_play_next_action_iv: {
                    // At the last action a toast is shown instead of moving.
                    if (actionIndex >= (actions.size() - 1)) {
                        showToast(R.string.string_1386);
                    } else {
                        ++actionIndex;
                        CourseAction action = actions.get(actionIndex);
                        playAction(action);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(99, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Setting the field to null after release lets playVideo or surfaceCreated build a
            // fresh player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                mediaPlayer.reset();
            }
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setVolume(0.0f, 0.0f);
            mediaPlayer.setLooping(true);

            CourseAction courseAction = findAction(actionIndex, courseId);
            if (courseAction == null) {
                return;
            }

            VideoInfo videoInfo = courseAction.getActionHints().get(0);
            String videoFilePath = videoInfo.getCachePath();
            videoFilePath = DownloadManager2.buildVideoPath(courseId, videoFilePath);
            try {
                // Only IOException is handled here, and it goes to the same error dialog as
                // playVideo.
                mediaPlayer.setDataSource(videoFilePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                showPlayError(videoFilePath);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Adopts the reported size as the buffer size, replacing the 854:480 size set in
            // bindViews.
            holder.setFixedSize(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    private void showPlayError(String filePath) {
        // The failed file is deleted before the dialog appears. The cancel button is hidden, so
        // the visible choice is confirm, which finishes the activity.
        deleteCacheFile(filePath);
        final ConfirmInfoDialog dialog = new ConfirmInfoDialog(this);
        dialog.setTitleText(getString(R.string.string_1387));
        dialog.setConfirmText(getString(R.string.string_1381));
        dialog.hideCancelButton();
        dialog.setConfirmListener(new ConfirmInfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelListener(new ConfirmInfoDialog.CancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns true only when the path named an existing regular file that was deleted; directories
     * and missing paths give false.
     */
    private boolean deleteCacheFile(String path) {
        boolean flag = false;
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }
}
