/*
 * Sensor listener that appends one text line per accelerometer event to the file set by open. The
 * parent directories and the UTF-8 stream are created lazily on the first write. close flushes and
 * releases the stream and blocks further writes until open is called again, which lets one
 * instance be reused for a new file.
 */
package com.talsaro.sport.step.engine;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.io.File;
import java.io.PrintStream;

public class SensorLogWriter implements SensorEventListener {

    private String filePath;
    File file;
    PrintStream printStream;
    /**
     * Reused for every event and emptied after each write, so no new builder is made per reading.
     */
    StringBuilder buffer = new StringBuilder(128);
    boolean closed = false;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events arriving after close are dropped.
        if(event == null || closed){
            return;
        }

        try {
            Sensor sensor = event.sensor;
            // Readings from other sensor types are ignored.
            if (sensor != null && sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                buffer.append(" time : ");
                buffer.append(event.timestamp);
                buffer.append(" , x : ");
                // Indices 0 to 2 hold the x, y and z axes.
                buffer.append(event.values[0]);
                buffer.append(" , y : ");
                buffer.append(event.values[1]);
                buffer.append(" , z : ");
                buffer.append(event.values[2]);
                buffer.append(" , accuracy : ");
                buffer.append(event.accuracy);
                buffer.append("\n");

                this.write(buffer.toString());
                buffer.delete(0, buffer.length());
            }
        }catch (Throwable ignore){
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public void open(String filePath){
        this.filePath = filePath;
        closed = false;
    }

    public boolean write(String str){
        try {
            if(!closed) {
                // close nulls the stream and file, so the first write after a new open creates a
                // new file.
                if (file == null || printStream == null) {
                    file = new File(filePath);

                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    // This PrintStream constructor truncates an existing file with the same name.
                    printStream = new PrintStream(file, "UTF-8");
                }

                printStream.append(str);
            }
        }catch (Throwable e){
            // Any failure loses the text and only returns false, including a write before any
            // open, where the null path makes the File constructor throw.
            return false;
        }

        return  true;
    }

    public void close(){
        closed =true;
        if(printStream != null){
            printStream.flush();
            printStream.close();
            printStream = null;
        }

        if(file != null) {
            file = null;
        }
    }
}
