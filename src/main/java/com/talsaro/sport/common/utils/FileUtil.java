/*
 * File and asset copy and delete helpers that mostly report failure through a false return.
 * copyAssetDir walks an asset folder recursively and writes each file below a destination path.
 * copyStream and copyFile move bytes in 1024-byte chunks and close the streams they use.
 * deleteFile and deleteDirectory call each other to remove a tree bottom-up. ProgressCallback is
 * the hook that copyStream uses to report the bytes copied so far.
 */
package com.talsaro.sport.common.utils;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public interface ProgressCallback {
        /**
         * filled is the running total of bytes written, not a percentage.
         */
        void onProgress(long filled);
    }

    public static boolean copyAssetDir(AssetManager am, String srcPath, String dstPath, boolean overWrite) {
        String fileNames[] = null;
        try {
            // An unreadable asset path returns false before any destination directory is created.
            fileNames = am.list(srcPath);
        } catch (Throwable t) {
            return false;
        }
        File dir = new File(dstPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }

        for (int i = 0; i < fileNames.length; i++) {
            try {
                String fileName = fileNames[i];
                // Names without a dot are treated as subfolders and copied recursively; a folder
                // whose name contains a dot would be opened as a file. At the asset root, the
                // child destination is dstPath + name with no separator added, so dstPath is
                // expected to end with "/".
                if (!fileName.contains(".")) {
                    if (srcPath.length() == 0) {
                        copyAssetDir(am, fileName, dstPath + fileName + "/", overWrite);
                    } else {
                        copyAssetDir(am, srcPath + "/" + fileName, dstPath + "/" + fileName + "/", overWrite);
                    }
                    continue;
                }

                // exists?
                File outFile = new File(dir, fileName);
                // An existing target is replaced only when overWrite is set; otherwise it is
                // skipped, and the skip still counts as success.
                if (outFile.exists()) {
                    if (overWrite) {
                        outFile.delete();
                    } else {
                        continue;
                    }
                }

                InputStream is = null;
                OutputStream os = null;
                try {
                    if (srcPath.length() != 0) {
                        is = am.open(srcPath + "/" + fileName);
                    } else {
                        is = am.open(fileName);
                    }

                    outFile.getParentFile().mkdirs(); // a listed name may carry its sub-folder ("ewoman/0.mp3")
                    os = new FileOutputStream(outFile);
                    byte buffer[] = new byte[1024];
                    int length = 0;
                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                    // The first file that fails ends the whole copy with false and leaves the
                    // files already copied in place. A close failure in the finally block is
                    // caught by the outer try and also returns false.
                    return false;
                } finally {
                    if (os != null) {
                        os.flush();
                        os.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }

            } catch (Throwable t) {
                t.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public static boolean copyStream(InputStream aIs, OutputStream aOs, ProgressCallback aCallback) {
        try {
            byte[] buf = new byte[1024];
            int len = aIs.read(buf);
            long copied = 0;
            int percent = 0;
            while (-1 != len) {
                aOs.write(buf, 0, len);

                copied += len;
                if (null != aCallback) {
                    // The callback fires once every 11 chunks: percent counts up to 11, passes the
                    // > 10 test and resets. With full 1024-byte reads it reports at 11264 bytes,
                    // then 22528, and so on. Bytes after the last such point are never reported.
                    percent++;
                    if (percent > 10) {
                        percent = 0;
                        aCallback.onProgress(copied);
                    }
                }
                len = aIs.read(buf);
            }//while
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed here in every case, so the caller hands over ownership of
            // them. A close failure returns false from the finally block and overrides the earlier
            // true.
            try {
                if (null != aIs) {
                    aIs.close();
                }
                if (null != aOs) {
                    aOs.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }//try
        }//try
    }

    public static boolean copyFile(File aSrc, File aTar) throws IOException {
        if (!aSrc.isFile()) {
            return false;
        }

        // An existing regular file is deleted and recreated empty, and an IOException from that
        // step is rethrown. A directory at the target path returns false without copying.
        if (aTar.exists()) {
            if (aTar.isFile()) {
                aTar.delete();
                try {
                    aTar.createNewFile();
                } catch (IOException e) {
                    throw e;
                }
            } else {
                return false;
            }
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(aSrc);
            fos = new FileOutputStream(aTar);

            byte[] buf = new byte[1024];
            int len = fis.read(buf);
            while (-1 != len) {
                fos.write(buf, 0, len);
                len = fis.read(buf);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
                if (null != fos) {
                    fos.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }//try
        }//try
    }


    public static boolean deleteFile(File aTarget) {
        // Anything that is not a regular file goes to deleteDirectory. That includes a missing
        // path, where listFiles gives null and the final delete returns false.
        if (aTarget.isFile()) {
            return aTarget.delete();
        } else {
            return deleteDirectory(aTarget);
        }//if
    }

    public static boolean deleteDirectory(File aDirectory) {
        File files[] = aDirectory.listFiles();
        if (null != files) {
            for (File child : files) {
                // Stops at the first child that cannot be removed, logs it and returns false,
                // leaving the rest of the tree in place.
                if (!deleteFile(child)) {
                    LogUtil.logWarn("delete " + child.getPath() + " failed");
                    return false;
                }//if
            }//for
        }//if

        return aDirectory.delete();
    }

    public static String getFileName(String path) {
        // Returns the part after the last '/'. For example, "a/b/c.txt" gives "c.txt"; with no
        // slash, lastIndexOf is -1 and the whole string comes back.
        return path.substring(path.lastIndexOf("/") + 1);
    }
}
