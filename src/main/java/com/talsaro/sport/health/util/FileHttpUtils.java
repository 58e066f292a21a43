/*
 * File and network helpers: reading a text file into a string, posting a file to a URL as a
 * multipart form upload, and drawing a view into a bitmap. readFile builds on readFileInto; the
 * upload and capture methods stand alone.
 */
package com.talsaro.sport.health.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.talsaro.sport.health.base.account.AccountHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileHttpUtils {

    /**
     * Each line is appended with "\n", so line endings become "\n" and the last line gains one
     * even if the file had none. Bytes are decoded with the platform default charset.
     */
    public static void readFileInto(StringBuffer sb, String path ) throws IOException{
        FileInputStream is = new FileInputStream(path);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = reader.readLine();
        while (line != null) {
            sb.append(line).append("\n");
            line = reader.readLine();
        }
        reader.close();
        is.close();
    }

    public static String readFile(String path) throws IOException {
        StringBuffer sb = new StringBuffer();
        readFileInto(sb, path);
        return sb.toString();
    }

    /**
     * Errors are printed or logged, never thrown, so the caller cannot tell whether the upload
     * worked.
     */
    public static void uploadLogFile(String fileName, String url, String uploadFileName) {
        if (uploadFileName == null) {
            uploadFileName = "";
        }
        HttpURLConnection conn = null;
        try {
            FileInputStream fStream = new FileInputStream(new File(fileName));

            URL reqUrl = new URL(url);
            conn = (HttpURLConnection) reqUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false); // post方式不能使用缓存
            // The same boundary string must appear in the Content-Type header and in the part
            // delimiters written below; the closing delimiter adds a trailing "--".
            final String BOUNDARY = "*****";
            // 设置请求头信息
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // 第一部分
            dos.writeBytes("--" + BOUNDARY + "\r\n");
            // The part's file name is uploadFileName, or empty when null, followed directly by the
            // current uid. For example, "log_" and uid 42 give "log_42".
            dos.writeBytes("Content-Disposition: form-data; name=\"log_file\";filename=\"" + uploadFileName + AccountHelper.getUid() + "\"\r\n");
            dos.writeBytes("\r\n");
            // Reads in chunks of at most 2 MiB, sized by available(). When available() returns 0,
            // the read asks for zero bytes, returns 0 and the loop ends.
            int bufferSize = Math.min(fStream.available(), 2*1024*1024);
            byte[] buffer = new byte[bufferSize];
            int length = fStream.read(buffer, 0, bufferSize);
            try {
                while (length > 0) {
                    dos.write(buffer, 0, bufferSize);
                    bufferSize = Math.min(fStream.available(), 2*1024*1024);
                    length = fStream.read(buffer, 0, bufferSize);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            dos.writeBytes("\r\n");
            dos.writeBytes("--" + BOUNDARY + "--" + "\r\n"); // 请求体结束
            fStream.close();
            dos.flush();
            dos.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Asking for the response stream completes the request. The response body is not read, and
        // any failure is only logged.
        try {
            DataInputStream input = new DataInputStream(conn.getInputStream());
            input.close();
        } catch (Throwable e) {
            Log.e("Debug","error: " + e.getMessage(), e);
        }
    }



    /**
     * The bitmap takes the view's current size, so the view must already be laid out; a zero width
     * or height makes createBitmap throw. RGB_565 has no alpha channel.
     */
    public static Bitmap captureView(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth() , view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(b);
        view.draw(canvas);
        return b;
    }
}
