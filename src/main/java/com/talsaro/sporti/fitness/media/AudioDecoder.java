/*
 * Decodes the first track of an audio source with MediaCodec and streams the 16-bit PCM output
 * into an AudioTrack on the calling thread, so play blocks until decoding ends. play opens the
 * extractor, decodeLoop configures the codec and the track from that track's format, then
 * alternates between feeding compressed samples and writing decoded chunks, and release tears all
 * three down. stop only sets a flag that the loop checks once per pass. state starts as
 * Retrieving, becomes Playing once a nonempty chunk is written and Stopped when the loop exits
 * normally.
 */
package com.talsaro.sporti.fitness.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioDecoder {
    protected MediaExtractor extractor;
    protected MediaCodec codec;
    protected AudioTrack audioTrack;
    protected int inputBufferIndex;
    protected int inputBufferCount;
    /**
     * Read once per loop pass; play resets it, so a decoder that was stopped can play again.
     */
    private boolean stopRequested = false;


    /**
     * Decodes and plays the audio at the given source; returns the exception raised
     * while decoding, or null.
     */
    public Exception play(String url) {
        stopRequested = false;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(url);
        } catch (Throwable e) {
            e.printStackTrace();
            // Frees the extractor created just above before returning the error.
            release();
            return e instanceof Exception ? (Exception) e : new Exception(e);
        }
        try {
            decodeLoop();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            return e;
        }
        return null;
    }

    private void decodeLoop() {
        // Only track 0 is read, whatever that track holds; its format drives the codec, the sample
        // rate and the channel layout.
        MediaFormat format = extractor.getTrackFormat(0);
        String mime = format.getString(MediaFormat.KEY_MIME);
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
        }
        codec.configure(format, null, null, 0);
        codec.start();
        ByteBuffer[] codecInputBuffers = codec.getInputBuffers();
        ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelFormat;
        // Any channel count other than 1 is played as stereo.
        channelFormat = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1 ? AudioFormat.CHANNEL_OUT_MONO :
                AudioFormat.CHANNEL_OUT_STEREO;
        // The track buffer is sized to the platform minimum for this rate, layout and 16-bit
        // encoding.
        int minSize = AudioTrack.getMinBufferSize(sampleRate, channelFormat, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelFormat, AudioFormat
                .ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
        extractor.selectTrack(0);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean sawInputEOS = false;
        boolean sawOutputEOS = false;
        // Counts passes since the last output buffer that carried data. Each dequeue waits up to
        // 10 ms, so 50 idle passes end the loop after at most about 50 × 20 ms = 1 s without
        // decoded audio.
        int availableInputLoop = 0;
        while (!sawOutputEOS && availableInputLoop < 50 && !stopRequested) {
            availableInputLoop++;

            // input
            if (!sawInputEOS) {
                // The timeout is 10000 microseconds; a negative index means no input buffer was
                // free this pass and is only logged.
                inputBufferIndex = codec.dequeueInputBuffer(10000);
                inputBufferCount++;
                if (inputBufferIndex >= 0) {
                    ByteBuffer buffer = codecInputBuffers[inputBufferIndex];
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    long presentationTimeUs = 0;
                    // A negative size means the extractor has no samples left; an empty buffer
                    // flagged end-of-stream is queued so the codec can drain what it still holds.
                    if (sampleSize < 0) {
                        Log.d("player", "saw input EOS.");
                        sawInputEOS = true;
                        sampleSize = 0;
                    } else {
                        presentationTimeUs = extractor.getSampleTime();
                    }
                    codec.queueInputBuffer(inputBufferIndex, 0, sampleSize, presentationTimeUs, sawInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    // The extractor advances only after a real sample, so the next pass reads the
                    // following one.
                    if (!sawInputEOS) extractor.advance();
                } else {
                    Log.e("player", "inputBufIndex " + inputBufferIndex);
                }
            }
            // output
            int outputBufIndex = codec.dequeueOutputBuffer(info, 10000);
            if (outputBufIndex >= 0) {
                // Any output with data resets the idle counter, so the loop runs for as long as
                // the codec keeps producing audio.
                if (info.size > 0) availableInputLoop = 0;
                ByteBuffer buffer = codecOutputBuffers[outputBufIndex];
                // Copies exactly info.size bytes; clear then resets the buffer's position and
                // limit before it goes back to the codec.
                final byte[] chunk = new byte[info.size];
                buffer.get(chunk);
                ((Buffer) buffer).clear();
                if (chunk.length > 0) {
                    // In streaming mode write blocks until the data is queued, which paces
                    // decoding to playback speed.
                    audioTrack.write(chunk, 0, chunk.length);
                    state = PlayState.Playing;
                }
                // The output buffer must go back to the codec, or later dequeues eventually find
                // none free.
                codec.releaseOutputBuffer(outputBufIndex, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d("player", "saw output EOS.");
                    sawOutputEOS = true;
                }
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // The buffer array is refreshed, since indexes returned later refer to the new
                // set.
                codecOutputBuffers = codec.getOutputBuffers();
                Log.d("player", "output buffers have changed.");
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The new format is only logged; the AudioTrack keeps the rate and layout it was
                // built with.
                MediaFormat outFormat = codec.getOutputFormat();
                Log.d("player", "output format has changed to " + outFormat);
            } else {
                Log.d("player", "dequeueOutputBuffer returned " + outputBufIndex);
            }
        }

        Log.d("player", "stopping...");

        // Frees everything on every normal exit; when an exception escapes the loop, play calls
        // release instead.
        release();

        state = PlayState.Stopped;
        stopRequested = true;
    }

    /**
     * Releases the codec, then the track, then the extractor, nulling each so a second call does
     * nothing. Exceptions from the codec or the track are caught, so the remaining objects are
     * still released.
     */
    private void release() {
        if (codec != null) {
            try {
                codec.flush();
                codec.stop();
                codec.release();
                codec = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (audioTrack != null) {
            try {
                audioTrack.flush();
                audioTrack.release();
                audioTrack = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    public void stop() {
        stopRequested = true;
    }

    /**
     * Package-visible; starts as Retrieving and is only changed inside decodeLoop.
     */
    PlayState state = PlayState.Retrieving;

    public enum PlayState {
        Retrieving,
        Stopped,
        Playing,
    }

}
