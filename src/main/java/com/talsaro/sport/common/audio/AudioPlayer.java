/*
 * Plays queued audio file paths one at a time through a single shared AudioDecoder. The head of
 * the queue stays in place while it plays and is removed only when its PlayTask finishes, after
 * which the next path starts.
 */
package com.talsaro.sport.common.audio;

import com.litesuits.a.a.b_2;

import java.util.LinkedList;

public class AudioPlayer{

	private LinkedList<String> queue = new LinkedList<>();
	private AudioDecoder decoder = new AudioDecoder();

	public void enqueue(String path){

		try {
			queue.add(path);
			// A size of 1 means nothing was playing: enqueuing A starts it at once, while B
			// enqueued afterwards waits until A's task removes A.
			if(queue.size() == 1){
				playNext();
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	private  void playNext(){

		if(queue.isEmpty()){
			return ;
		}
		PlayTask playTask = new PlayTask();
		String path  = queue.peekFirst();
		playTask.execute(new String[]{path});

	}


	private class PlayTask extends b_2 {

		@Override
		protected Object doInBackground(Object[] params) {
			return decode((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onDecodeFinished((Throwable) result);
		}

		protected Throwable decode(String... params) {
			return decoder.play(params[0]);
		}

		protected void onDecodeFinished(Throwable s) {
			super.onPostExecute(s);

			try {


				queue.pollFirst();
				playNext();
			}catch (Throwable e){
				e.printStackTrace();
			}

		}


	}



}
