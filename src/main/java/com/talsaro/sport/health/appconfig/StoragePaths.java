/*
 * Resolves and creates the app's storage directories under <base>/.yodo/. On API 28 and above,
 * base is the app's external files directory; on older versions it is external storage when
 * usable, otherwise the cache directory. Each getter builds its path on getRootDir, creates it
 * with ensureDir and returns null if creation fails. The root, tmp, local and log paths are cached
 * in static fields, while the voice and course paths are rebuilt on each call. The temp file
 * helpers name files in the tmp directory by current time or by the avatar URL's hash.
 */
package com.talsaro.sport.health.appconfig;

import android.os.Build;
import android.os.Environment;

import com.litesuits.common.a.a_2;
import com.talsaro.sport.common.uibase.AppContext;
import com.talsaro.sport.common.utils.ExpiredFileCleaner;
import com.talsaro.sport.common.utils.TimeUtils;

import java.io.File;

public class StoragePaths {
    private static String rootDir;
    private static String tmpDir;
    private static String localDir;
    private static String logDir;

    public static void initRootDir() {
        File dir;
        // Build.VERSION_CODES.P is API level 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {  // 适配安卓9以上系统
            dir = AppContext.getContext().getExternalFilesDir(null);
        } else {
            // Shared storage is tried when it is mounted or is not removable.
            if ("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                dir = Environment.getExternalStorageDirectory();
                if (dir == null) {
                    dir = AppContext.getContext().getExternalFilesDir(null);
                }
                // Creating <base>/temp tests whether shared storage is writable; if it cannot be
                // created, the cache directory is used instead.
                String path = dir.getPath() + "/temp";
                if (!ensureDir(path)) {//路径创建不成功时
                    dir = AppContext.getContext().getCacheDir();//使用本地目录缓存文件
                }
            } else {
                dir = AppContext.getContext().getCacheDir();
            }
        }

        // If no directory is found or .yodo cannot be created, rootDir stays null and getRootDir
        // tries again on its next call.
        if (dir != null) {
            rootDir = dir.getPath();
            if (!rootDir.endsWith("/")) {
                rootDir += "/";
            }
            rootDir = rootDir + ".yodo/";
            if (!ensureDir(rootDir)) {
                rootDir = null;
            }
        } else {
            rootDir = null;
        }
    }

    /**
     * 获取根目录，未初始化时先初始化
     *
     * @return
     */
    public static String getRootDir() {
        if (rootDir == null) {
            initRootDir();
        }
        return rootDir;
    }

    public static String getTmpDir() {
        // Rebuilt when the cached directory has been deleted since it was last resolved.
        if (tmpDir == null
                || (!new File(tmpDir).exists())) {
            tmpDir = getRootDir() + "/tmp/";
            if (!ensureDir(tmpDir)) {
                tmpDir = null;
            }
            if (tmpDir != null) {
                try {
                    a_2.b(new File(tmpDir));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return tmpDir;
    }

    public static String getLocalDir() {
        if (localDir == null) {
            // Cached after the first success and, unlike tmpDir, not checked for existence again.
            localDir = getRootDir() + "/yodo/local/";
            if (!ensureDir(localDir)) {
                localDir = null;
            }
        }
        return localDir;
    }

    public static String getVoiceDir() {
        String path = getRootDir() + "/voices/";
        if (!ensureDir(path)) {
            path = null;
        }
        return path;
    }

    /**
     * Dir for voice which type = type
     *
     * @param type
     * @return
     */
    public static String getRunVoiceDir(int type) {
        String path = getRootDir() + "/voices/run_voice_" + type + "/";
        if (!ensureDir(path)) {
            path = null;
        }
        return path;
    }


    public static String getLogDir() {
        if (logDir == null) {
            logDir = getRootDir() + "/log/";
            if (!ensureDir(logDir)) {
                logDir = null;
            }
            if (logDir != null) {
                // The span is five days in milliseconds (432,000,000, within int range); cleaning
                // starts only when the log directory is first resolved in a process.
                ExpiredFileCleaner cleaner = new ExpiredFileCleaner(new File(logDir), 5 * 24 * 60 * 60 * 1000);
                cleaner.startClean();
            }
        }
        return logDir;
    }

    public static String getCourseVoiceDir(int type) {
        String path = getRootDir() + "/fitness/voice/course_" + type + "/";
        if (!ensureDir(path)) {
            path = null;
        }
        return path;
    }

    public static String getCourseVideoDir(int type) {
        String path = getRootDir() + "/fitness/video/course_" + type + "/";
        if (!ensureDir(path)) {
            path = null;
        }
        return path;
    }

    /**
     * 返回课程的音乐存放文件夹
     *
     * @param type 课程id
     * @return 音频存放的文件夹
     */
    public static String getCourseMusicDir(int type) {
        String path = getRootDir() + "/fitness/music/course_" + type + "/";
        if (!ensureDir(path)) {
            path = null;
        }
        return path;
    }

    /**
     * Returns true when the path already exists; otherwise returns the result of mkdirs, which
     * also creates missing parents.
     */
    private static boolean ensureDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return file.mkdirs();
        } else {
            return true;
        }
    }

    public static File getTmpPhotoFile() {
        // Named by the millisecond timestamp, so two calls in the same millisecond return the same
        // file.
        File file = new File(getTmpDir(), "tmp_" + TimeUtils.currentTimeMillis() + ".jpg");
        return file;
    }

    public static File getTmpLongPhotoFile() {
        File file = new File(getTmpDir(), "tmp_long_" + TimeUtils.currentTimeMillis() + ".jpg");
        return file;
    }

    public static File getTmpThumbnailFile() {
        File file = new File(getTmpDir(), "tmp_thumbnail_" + TimeUtils.currentTimeMillis() + ".jpg");
        return file;
    }

    public static File getAvatarFile(String avatarUrl) {
        // The same URL always maps to the same file; hashCode may be negative, giving names like
        // avatar_-42.jpg, and a null URL throws.
        File file = new File(getTmpDir(), "avatar_" + avatarUrl.hashCode() + ".jpg");
        return file;
    }
}
