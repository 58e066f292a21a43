/*
 * Decodes the first track of an audio file with MediaCodec and streams the resulting 16-bit PCM to
 * an AudioTrack, blocking the caller until the loop ends. play() builds a MediaExtractor and hands
 * it to decodeLoop(). decodeLoop() creates the codec and the track from the track format, then
 * alternates between feeding compressed samples and draining decoded buffers. The codec, extractor
 * and track are fields shared with release(), which is called both when the loop exits and on
 * play()'s error path.
 */
package com.talsaro.sport.common.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

public class AudioDecoder {

	/**
	 * Starts as Retrieving, becomes Playing after the first non-empty write and Stopped once
	 * resources are released; release() reads it to decide whether to stop the codec.
	 */
	public enum DecodeState {
		Retrieving,Stopped,Playing
	}

	protected MediaCodec codec;
	protected MediaExtractor extractor;
	protected int inputAttempts;
	protected int inputIndex;

	protected AudioTrack audioTrack;//负责声音播放
	/**
	 * Checked on every loop pass; play() clears it before decoding and decodeLoop() sets it on
	 * exit.
	 */
	private boolean stopRequested = false;

	DecodeState state = DecodeState.Retrieving;



	/**
	 * Returns null once decoding finishes, or returns the thrown error after releasing whatever
	 * was built; it never rethrows.
	 */
	public  Throwable play(String filePath)  {

		try {
			extractor = new MediaExtractor();
			stopRequested = false;
			extractor.setDataSource(filePath);
			decodeLoop();
			return null;
		}catch (Throwable e){
		    release();
			return e;
		}

	}

	private void decodeLoop() {
		MediaFormat format;
		String mime;

		///////////////////////////////////////////
		// Configure the codec for audio decode. //
		///////////////////////////////////////////

		format = extractor.getTrackFormat(0);
		// Only track 0 is used, and its MIME type picks the decoder.
		mime = format.getString(MediaFormat.KEY_MIME);
		try {
			codec = MediaCodec.createDecoderByType(mime);
		}catch (Throwable e){
			e.printStackTrace();
		}
		codec.configure(format, null, null, 0);
		codec.start();
		ByteBuffer[] inputBuffers = codec.getInputBuffers();
		ByteBuffer[] outputBuffers = codec.getOutputBuffers();


		// The track is sized from the source format, not the codec's output format, so a later
		// INFO_OUTPUT_FORMAT_CHANGED is only logged and does not change it.
		int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

		// One channel maps to mono; any other count, such as 2 or 6, is treated as stereo.
		int channelConfiguration = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO
				: AudioFormat.CHANNEL_OUT_STEREO;

//		获得构建对象的最小缓冲区大小
		int minBufSize = AudioTrack.getMinBufferSize(rate,
				channelConfiguration,
				AudioFormat.ENCODING_PCM_16BIT);
		// In stream mode each write() waits until the track has taken the data, which paces the
		// loop to playback speed.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate,
				channelConfiguration, AudioFormat.ENCODING_PCM_16BIT,
				minBufSize, AudioTrack.MODE_STREAM);
		audioTrack.play();
		// The track must be selected before readSampleData() returns samples from it.
		extractor.selectTrack(0);
		// Dequeue decode output.
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

		/////////////
		// Process //
		/////////////

		int outputAttempts = 0;
		boolean outputDone = false;
		boolean inputDone = false;

		// While output is not done...
		while (!outputDone && outputAttempts < 50 && !stopRequested) {
			// Counts passes without decoded data; each dequeue waits up to 10000 µs, so 50 empty
			// passes end the loop after roughly 50 × (10 ms + 10 ms) ≈ 1 s without output.
			outputAttempts++;
			if (!inputDone) {
				//==============================
				// Read one input buffer chunk.
				//==============================
				// Queue encoded data to input.
				inputIndex = codec.dequeueInputBuffer(10000);
				inputAttempts++;
				// A negative index means no input buffer came free within the timeout; the pass
				// still goes on to drain output.
				if (inputIndex >= 0) {
					// Queue input buffer.
					ByteBuffer inputBuffer = inputBuffers[inputIndex];
					// Read a chunk of input from the extractor.
					int sampleSize = extractor.readSampleData(inputBuffer, 0);
					long presentationTimeUs = 0;
					// A negative size marks the end of the data; an empty buffer with the
					// end-of-stream flag is queued so the codec flushes its last frames and
					// reports EOS on the output side.
					if (sampleSize < 0) {
						Log.d("player", "saw input EOS.");
						sampleSize = 0;
						inputDone = true;
					} else {
						presentationTimeUs = extractor.getSampleTime();
					}
					// Queue the chunk.
					codec.queueInputBuffer(
							inputIndex,
							0,
							sampleSize,
							presentationTimeUs,
							inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
					// If no more, we just won't advance.
					if (! inputDone) {
						extractor.advance();
					}
				} else {
					Log.e("player", "inputBufIndex " + inputIndex);
				}
			}
			// Get decoded output buffer index.
			int outputBufferIndex = codec.dequeueOutputBuffer(info, 10000);
			if (outputBufferIndex >= 0) {
				if (info.size > 0) {
					// Only a buffer carrying data resets the empty-pass count; an empty EOS buffer
					// does not.
					outputAttempts = 0;
				}
				// Dequeue the next decoded (raw) PCM buffer.
				ByteBuffer outBuffer = outputBuffers[outputBufferIndex];
				// The PCM is copied out first because the buffer goes back to the codec in
				// releaseOutputBuffer() and may be reused.
				byte[] outData = new byte[info.size];
				outBuffer.get(outData);
				outBuffer.clear();
				//
				// ++++++++++++++++++++++++
				// Did we get decoded data?
				// ++++++++++++++++++++++++
				//
				if (info.size > 0) {
					// Write the decoded chunk to the audio track.
					audioTrack.write(outData,0,outData.length);
					state = DecodeState.Playing;
				}
				// Release the output buffer for use again.
				codec.releaseOutputBuffer(outputBufferIndex, false);
				//
				// +++++++++++++++++++++++++++
				// Check for end of stream ...
				// +++++++++++++++++++++++++++
				//
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					Log.d("player", "saw output EOS.");
					outputDone = true;
				}
			} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				// The buffers fetched at start are no longer valid once this is reported, so the
				// array is fetched again before any later index is used.
				outputBuffers = codec.getOutputBuffers();
				Log.d("player", "output buffers have changed.");
			} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat outputFormat = codec.getOutputFormat();
				Log.d(
						"player",
						"output format has changed to " + outputFormat);
			} else {
				Log.d("player", "dequeueOutputBuffer returned " + outputBufferIndex);
			}
		}
		Log.d("player", "stopping...");
		// Reached on every loop exit: output EOS, the 50-pass limit or a stop request.
		release();
		state = DecodeState.Stopped;
		stopRequested = true;
	}

	/**
	 * Frees codec, track and extractor, nulling each so a second call skips it; the codec is left
	 * alone while state is Stopped, and any exception is swallowed.
	 */
	private void release(){

		try {
			if (codec != null) {
			if(state != DecodeState.Stopped) {
				codec.stop();
				codec.release();
				state = DecodeState.Stopped;
				codec = null;
			}
			}
			if(audioTrack != null){
				audioTrack.flush();
				audioTrack.release();
				audioTrack = null;
			}
			if(extractor != null){
				extractor.release();
				extractor = null;
			}
		}catch (Throwable e){

		}
	}

}
