package com.talsaro.sporti.fitness.media;

import android.text.TextUtils;
import android.util.Log;

import com.litesuits.a.a.f;
import com.talsaro.sport.common.net.ApiResult;
import com.talsaro.sport.common.net.download.FileDownloader;
import com.talsaro.sport.health.appconfig.StoragePaths;
import com.talsaro.sporti.fitness.model.AudioInfo;
import com.talsaro.sporti.fitness.model.CourseDetail;
import com.talsaro.sporti.fitness.model.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Singleton that queues one FileDownloader per course file and runs them one at a time from the
 * head of the queue. It also plays a list of AudioInfo audios in order.
 */
public class DownloadManager2 {
    private static DownloadManager2 instance;
    private List<String> videoUrls;
    private List<String> voiceUrls;
    private String musicUrl;
    private LinkedList<FileDownloader> tasks;
    private int courseId;
    private AudioDecoder audioPlayer;
    List<AudioInfo> items;
    private PrefetchTask prefetchTask;
    private DownloadListener listener;
    private int retryCount = 0;
    private boolean paused = false;
    private int resumeIndex = 0;
    private FileDownloader currentTask;

    public static DownloadManager2 getInstance(int courseId) {
        // The courseId argument is used only when the first instance is created; later calls
        // return that instance unchanged. setConfig() then replaces courseId with the course's id.
        if (instance == null) {
            instance = new DownloadManager2(courseId);
        }
        return instance;
    }

    private DownloadManager2(int courseId) {
        this.courseId = courseId;
    }

    public void setConfig(CourseDetail course) {
        // All three URL sources and courseId are replaced before buildTasks(), because the target
        // directories are derived from courseId.
        videoUrls = course.getVideoUrls();
        voiceUrls = course.getAllAudioUrls();
        musicUrl = course.musicUrl;
        courseId = course.courseId;
        buildTasks();
    }

    public void buildTasks() {
        // Any pending queue is discarded. Queue order is: video URLs into the video dir, then
        // voice URLs into the voice dir, then the single music URL into the music dir. Both
        // URL lists must be non-null, and duplicate URLs give duplicate tasks.
        tasks = new LinkedList<>();
        if (!videoUrls.isEmpty()) {
            String baseDir = StoragePaths.getCourseVideoDir(courseId);
            for (int i = 0; i < videoUrls.size(); i++) {
                String localName = CourseDetail.toLocalFileName(videoUrls.get(i));
                String dest = baseDir + localName;
                File file = new File(dest);
                FileDownloader task = new FileDownloader(videoUrls.get(i), file);
                tasks.add(task);
            }
        }
        if (!voiceUrls.isEmpty()) {
            String baseDir = StoragePaths.getCourseVoiceDir(courseId);
            for (int i = 0; i < voiceUrls.size(); i++) {
                String localName = CourseDetail.toLocalFileName(voiceUrls.get(i));
                String dest = baseDir + localName;
                File file = new File(dest);
                FileDownloader task = new FileDownloader(voiceUrls.get(i), file);
                tasks.add(task);
            }
        }
        // TextUtils.isEmpty covers both null and "", so a course without this URL adds no task.
        if (!TextUtils.isEmpty(musicUrl)) {
            String baseDir = StoragePaths.getCourseMusicDir(courseId);
            String localName = CourseDetail.toLocalFileName(musicUrl);
            String dest = baseDir + localName;
            File file = new File(dest);
            FileDownloader task = new FileDownloader(musicUrl, file);
            tasks.add(task);
        }
    }

    public void playAudios(List<AudioInfo> items) {
        playAudiosFrom(items, 0);
    }

    public void playAudiosFrom(List<AudioInfo> items, int startFrom) {
        // A null or empty list leaves the previous playback state untouched.
        if (items == null || items.isEmpty()) {
            return;
        }
        audioPlayer = new AudioDecoder();
        this.items = items;
        prefetchTask = new PrefetchTask(items, startFrom);
        prefetchTask.execute();
    }

    public void pauseAudios() {
        if (prefetchTask == null) {
            return;
        }
        // Stops the running playback, then records where resumeAudios() continues. doneCount
        // counts items this task visited, so a task that visited 3 items gives resumeIndex 4.
        stopAudios();
        resumeIndex = prefetchTask.doneCount + 1;
    }

    public void resumeAudios() {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Nothing restarts once resumeIndex is past the last item.
        if (resumeIndex >= items.size()) {
            return;
        }
        playAudiosFrom(items, resumeIndex);
    }

    public void stopAudios() {
        // The flag is read by the background loop only between items. Nulling audioPlayer also
        // makes the loop's play step skip.
        if (prefetchTask != null) {
            prefetchTask.cancelled = true;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    public static void release() {
        // Only the static reference is cleared; the next getInstance() builds a fresh manager.
        if (instance != null) {
            instance = null;
        }
    }

    public int getProgress() {
        // Percent of video plus voice files finished, measured by how far the queue has
        // shrunk, truncated by integer division. The queue may also hold the music task, so done
        // is clamped at 0. Example: 4 video, 6 voice and a music URL give 11 queued, so done is
        // -1 and the result is 0. With 6 still queued, done is 4 and the result is 40.
        int total = videoUrls.size() + voiceUrls.size();
        if (total == 0) {
            return 0;
        }
        int remaining = this.tasks.size();
        int done = total - remaining;
        if (done < 0) {
            done = 0;
        }
        return done * 100 / total;
    }

    private FileDownloader.CompleteListener taskListener = new FileDownloader.CompleteListener() {
        @Override
        public void onComplete(FileDownloader task, ApiResult result) {
            // Removed first because downloadNext() adds it again to the head task; a retry would
            // otherwise register it twice.
            task.removeListener(this);
            // Success resets the shared retry count and pops the finished head. A failure leaves
            // the head in place, so downloadNext() retries that same task. The count is shared
            // across tasks and reset by any success. The sixth consecutive failure reports onError
            // and ends the chain.
            if (result.isSuccess()) {
                retryCount = 0;
                if (tasks.size() != 0) {
                    tasks.removeFirst();
                }
            } else if (retryCount < 5) {
                retryCount++;
            } else {
                if (listener != null) {
                    listener.onError(result);
                }
                return;
            }
            // While paused, the queue and retry count are still updated, but the next download is
            // not started.
            if (paused) {
                return;
            }
            // When the queue is now empty, downloadNext() fires onComplete before this progress
            // report.
            downloadNext();
            if (listener != null) {
                listener.onProgress(getProgress());
            }
        }
    };

    private FileDownloader.ProgressListener progressListener = new FileDownloader.ProgressListener() {
        @Override
        public void onProgress(FileDownloader task, int percent) {
            Log.d("download_progress:", Integer.toString(percent));
        }
    };

    /**
     * Set the download listener
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Start downloading the next pending file
     */
    public void downloadNext() {
        // Clearing paused here lets this method resume after pause().
        paused = false;
        while (!tasks.isEmpty()) {
            currentTask = tasks.getFirst();
            currentTask.setProgressListener(progressListener);
            currentTask.addListener(taskListener);
            // Only a task whose isStale() is true is started. Other tasks are dropped from the
            // queue without downloading.
            if (currentTask.isStale()) {
                currentTask.start();
                return;
            }
            tasks.removeFirst();
        }
        // listener is not null-checked here, so setListener() must be called before downloading.
        listener.onComplete();
    }

    /**
     * Whether any expected course file is missing locally
     * @return true if missing
     */
    public boolean hasMissingFiles() {
        // Checks files on disk, not the queue. The extra music file is not checked.
        return hasMissingVideos() || hasMissingVoices();
    }

    /**
     * Check if any video files are missing locally
     * @return true if missing
     */
    private boolean hasMissingVideos() {
        // When video URLs are expected, true when the video dir is missing, holds no files, or
        // lacks any expected local name.
        // Names are compared only through toLocalFileName. Any exception counts as missing.
        try {
            if (videoUrls.isEmpty()) {
                return false;
            }
            File dir = new File(StoragePaths.getCourseVideoDir(courseId));
            // An empty directory counts as missing when video files are expected.
            if (dir.exists() && dir.listFiles() != null && dir.listFiles().length != 0) {
                List<String> localFiles = new ArrayList<>();
                for (File f : dir.listFiles()) {
                    localFiles.add(f.getName());
                }
                List<String> remoteFiles = new ArrayList<>();
                for (int i = 0; i < videoUrls.size(); i++) {
                    remoteFiles.add(CourseDetail.toLocalFileName(videoUrls.get(i)));
                }
                // Duplicates don't change the containsAll result; removing them only avoids
                // repeated lookups.
                removeDuplicates(remoteFiles);
                if (localFiles.containsAll(remoteFiles)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Check if any voice files are missing locally
     * @return true if missing
     */
    private boolean hasMissingVoices() {
        try {
            File dir = new File(StoragePaths.getCourseVoiceDir(courseId));
            // There is no length test here. An empty directory passes when no voice URLs are
            // expected, since containsAll of an empty list is true.
            if (dir.exists() && dir.listFiles() != null) {
                List<String> localFiles = new ArrayList<>();
                for (File f : dir.listFiles()) {
                    localFiles.add(f.getName());
                }
                List<String> remoteFiles = new ArrayList<>();
                for (int i = 0; i < voiceUrls.size(); i++) {
                    remoteFiles.add(CourseDetail.toLocalFileName(voiceUrls.get(i)));
                }
                removeDuplicates(remoteFiles);
                if (localFiles.containsAll(remoteFiles)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Remove duplicate strings from the list
     * @param list the list to deduplicate
     */
    private void removeDuplicates(List list) {
        // Keeps the first occurrence of each value, e.g. [a,b,a,c,b] becomes [a,b,c]. j runs from
        // the end, so a removal never shifts an index still to be compared.
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).equals(list.get(i))) {
                    list.remove(j);
                }
            }
        }
    }

    /**
     * Build the video file path for a given course
     * @param courseId the course ID
     * @param fileName the file name
     * @return full video path
     */
    public static String buildVideoPath(int courseId, String fileName) {
        // fileName is appended as given, unlike buildMusicPath, so callers must pass the local file
        // name.
        String baseDir = StoragePaths.getCourseVideoDir(courseId);
        return baseDir + fileName;
    }

    /**
     * Build the music file path for a given course
     * @param courseId the course ID
     * @param fileName the file name
     * @return full music path
     */
    public static String buildMusicPath(int courseId, String fileName) {
        String baseDir = StoragePaths.getCourseMusicDir(courseId);
        String localName = CourseDetail.toLocalFileName(fileName);
        return baseDir + localName;
    }

    /**
     * Find the first item, from the current one onward, whose action index is one above the
     * current item's
     * @param current the current item index
     * @param items the full video info list
     * @return the found index, or current if there is none
     */
    public static int findNextIndex(int current, List<VideoInfo> items) {
        // current must be a valid index. Only items from current onward are searched. Example:
        // with action indexes [1,1,2,2,3] and current 0, the result is 2.
        int nextActionIndex = items.get(current).getActionIndex() + 1;
        int total = items.size();
        int next = current;
        for (int i = current; i < total; i++) {
            int actionIndex = items.get(i).getActionIndex();
            if (nextActionIndex == actionIndex) {
                next = i;
                break;
            }
        }
        return next;
    }

    /**
     * Find the first item whose action index is one below the current item's
     * @param current the current item index
     * @param items the full video info list
     * @return the found index, or current if there is none
     */
    public static int findPrevIndex(int current, List<VideoInfo> items) {
        // The search starts at 0, so the result is the first item with the lower action index.
        // Example: with action indexes [1,1,2,2,3] and current 3, the result is 0.
        int prevActionIndex = items.get(current).getActionIndex() - 1;
        int total = items.size();
        int prev = current;
        for (int i = 0; i < total; i++) {
            int actionIndex = items.get(i).getActionIndex();
            if (prevActionIndex == actionIndex) {
                prev = i;
                break;
            }
        }
        return prev;
    }

    /**
     * Pause downloading
     */
    public void pause() {
        // paused is set before cancelling, so a completion callback for the cancelled task does
        // not chain to the next one. The task stays at the queue head for downloadNext().
        paused = true;
        if (currentTask != null && currentTask.isRunning()) {
            currentTask.cancel();
        }
    }

    public interface DownloadListener {
        /**
         * Called with getProgress(), a value from 0 to 100.
         */
        void onProgress(int percent);
        void onError(ApiResult result);
        void onComplete();
    }

    class PrefetchTask extends f {

        /**
         * Written by the outer stopAudios() and checked before each item.
         */
        public boolean cancelled = false;
        List<AudioInfo> items;
        private int startIndex = 0;
        private int doneCount = 0;

        @Override
        protected Object doInBackground() {
            return playQueuedAudios();
        }

        public PrefetchTask(List<AudioInfo> items, int startIndex) {
            this.items = items;
            this.startIndex = startIndex;
        }

        protected Void playQueuedAudios() {
            if (items == null) {
                return null;
            }
            if (items.size() == 0) {
                return null;
            }
            int i = startIndex;
            while (!cancelled && i < items.size()) {
                AudioInfo item = items.get(i);
                String filename = item.localPath;
                // Catches a cancel that arrives between the loop test and this point.
                if (audioPlayer != null && cancelled) {
                    try {
                        audioPlayer.stop();
                        return null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                // Counted even when nothing is played, so this is the number of items visited
                // since startIndex.
                doneCount++;
                AudioDecoder writer = audioPlayer;
                if (!TextUtils.isEmpty(filename) && writer != null) {
                    // The item's localPath is resolved against the voice dir of the outer
                    // manager's courseId.
                    writer.play(StoragePaths.getCourseVoiceDir(DownloadManager2.this.courseId) + filename);
                }
                i++;
            }
            return null;
        }
    }
}
