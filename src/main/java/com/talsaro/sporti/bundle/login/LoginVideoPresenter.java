/*
 * Plays a login-screen VideoView from its start and forwards pause, resume and stop requests to
 * it. The presenter hands itself to its view during construction. A VideoView must then be
 * supplied through setVideoView; until one is, the lifecycle calls do nothing.
 */
package com.talsaro.sporti.bundle.login;

import android.widget.VideoView;

public class LoginVideoPresenter
    implements LoginContract.LoginContractPresenter{

    private LoginContract.LoginContractView view;

    public LoginVideoPresenter(LoginContract.LoginContractView view) {

        this.view =  view;
        // The view receives this presenter before the constructor returns.
        this.view.accept(this);
    }


    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void pause() {
        pauseVideo();
    }

    public void resume() {
        resumeVideo();
    }

    public void stop() {
        stopVideo();
    }


    private VideoView videoView;
    public void setVideoView(VideoView videoView) {
        // Each call replaces the stored view and restarts playback from position zero.
        playVideo(videoView);
    }

    /**
     * 从头开始播放视频
     */
    private void playVideo(VideoView videoView) {
        // Stored even when null, which turns later pause, resume and stop calls into no-ops.
        this.videoView=videoView;

        if(videoView!=null){

            //初始化开始播放的位置和播放
            int currentPosition = 0;
            videoView.requestFocus();//获取焦点
            videoView.seekTo(currentPosition);
            videoView.start();//开始播放

        }

    }


    /**
     * 恢复播放
     */
    private void resumeVideo() {
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * 暂停播放
     */
    private void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * 停止播放
     */
    private void stopVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
