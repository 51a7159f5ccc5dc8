// Stand-in for the Baidu cyberplayer SDK's com.baidu.cyberplayer.core.BVideoView (the player cannot be had
// here): a View that decodes and shows nothing. start() reports onPrepared a moment later; while playing the
// position moves with the clock (SystemClock.uptimeMillis) over a fixed 120 s duration, and onCompletion comes
// when it reaches the end. Positions and the duration are in seconds. Listeners are called on the main looper.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class BVideoView extends View {

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	/**
	 * Every path lasts 120 seconds in this stub, whatever file it names; the real player reports
	 * the length of the video it has opened.
	 */
	private static final int DURATION_MS = 120 * 1000;
	private static final int PREPARE_DELAY_MS = 300;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;
	private String path;
	private boolean prepared, playing;
	/** 播放中为playStart时的位置，否则为当前位置 */
	private long positionMs;
	private long playStart;

	private final Runnable prepare = new Runnable() {
		@Override
		public void run() {
			prepared = true;
			play();
			if (preparedListener != null) {
				preparedListener.onPrepared();
			}
		}
	};

	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			positionMs = DURATION_MS;
			playing = false;
			if (completionListener != null) {
				completionListener.onCompletion();
			}
		}
	};

	public BVideoView(Context context) {
		super(context);
	}

	public BVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 没有授权服务可验 */
	public static void setAKSK(String accessKey, String secretKey) {
	}

	// 缓冲信息、解码方式、缩放方式只关乎解码与画面，这里什么也不解码
	public void showCacheInfo(boolean show) {
	}

	public void setDecodeMode(int mode) {
	}

	public void setVideoScalingMode(int mode) {
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		preparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		completionListener = l;
	}

	// 什么也不解码，不会出错也没有信息可报
	public void setOnErrorListener(OnErrorListener l) {
	}

	public void setOnInfoListener(OnInfoListener l) {
	}

	public void setVideoPath(String path) {
		stopPlayback();
		this.path = path;
	}

	public void start() {
		if (path == null) {
			return;
		}
		if (prepared) {
			play();
		} else {
			handler.removeCallbacks(prepare);
			handler.postDelayed(prepare, PREPARE_DELAY_MS);
		}
	}

	public void pause() {
		positionMs = currentMs();
		playing = false;
		handler.removeCallbacks(complete);
	}

	public void resume() {
		if (prepared) {
			play();
		}
	}

	public void seekTo(int seconds) {
		boolean wasPlaying = playing;
		pause();
		positionMs = Math.min(seconds * 1000L, DURATION_MS);
		if (wasPlaying) {
			play();
		}
	}

	public void stopPlayback() {
		handler.removeCallbacks(prepare);
		handler.removeCallbacks(complete);
		prepared = false;
		playing = false;
		positionMs = 0;
	}

	public boolean isPlaying() {
		return playing;
	}

	public int getCurrentPosition() {
		return (int) (currentMs() / 1000);
	}

	public int getDuration() {
		return prepared ? DURATION_MS / 1000 : 0;
	}

	private long currentMs() {
		return playing ? Math.min(positionMs + SystemClock.uptimeMillis() - playStart, DURATION_MS) : positionMs;
	}

	/** 从positionMs起播放，到片尾时完成 */
	private void play() {
		if (playing) {
			return;
		}
		playStart = SystemClock.uptimeMillis();
		playing = true;
		handler.postDelayed(complete, DURATION_MS - positionMs);
	}
}
