/*
 * Embedded video player that keeps one inflated view tree, drives a BVideoView and runs its own
 * controller bar. Playback state is spread over the paused, completed and pausedManually flags,
 * plus seekPosition (where to resume) and watchedTime (what to report). The host
 * CosmeticPlayActivity reaches it through public entry points such as playVideo, pauseIfPlaying,
 * resumeOnScroll and the full-screen toggles. Player callbacks post codes to PlayerHandler: code 1
 * refreshes the progress display every 200 ms, code 2 shows the paused cover, and code 3 settles
 * the state after preparation. onDestroy reports the watch time, then stops playback, the timer
 * and all pending messages.
 */
package com.jalsaria.cosmetcs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.jalsaria.cosmetics.CosmeticPlayActivity;
import com.jalsaria.cosmetics.R;
import com.jalsaria.cosmetics.UIApplication;
import com.jalsaria.cosmetics.net.RequestManager;
import com.jalsaria.cosmetics.net.UrlBuilder;
import com.jalsaria.cosmetics.util.DensityUtils;
import com.jalsaria.cosmetics.util.Logger;
import com.jalsaria.cosmetics.net.NetworkUtil;
import com.jalsaria.cosmetics.util.Toaster;
import com.jalsaria.cosmetics.util.TypefaceUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: BaiduPlayerFragment
 * @Description: 百度播放器
 */
public class BaiduPlayerFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener,
		BVideoView.OnPlayingBufferCacheListener, BVideoView.OnPreparedListener {

	private final String tag = "BaiduPlayerFragment";
	/**
	 * Holds the original, unresolved URL; each playVideo call resolves it again.
	 */
	private String videoUrl = null;

	// 1: 全屏, 2: 小屏
	private int screenMode;

	private View rootView;
	private BVideoView videoView;
	private RelativeLayout viewHolder, headerWrapper, mediaController;
	private LinearLayout contentLayout;
	private TextView timeCurrent, timeTotal;
	private SeekBar seekBar;
	private ImageView playPauseButton, zoomButton, mediaPlay;
	private com.jalsaria.cosmetics.view.ImageView mediaImage;

	/**
	 * paused is set by any pause (button, lifecycle, scrolling, or preparing while paused).
	 * pausedManually is set only by the play/pause button and blocks resumeOnScroll. completed is
	 * set on end or error so the next resume restarts through playVideo.
	 */
	private boolean paused, completed, pausedManually;
	private int videoHeight, videoWidth;
	/**
	 * -1 means there is no pending resume point; playVideo uses the value once and then resets it.
	 */
	private int seekPosition = -1;
	/**
	 * -1 means there is nothing to report, so reportWatchTime sends no request.
	 */
	private int watchedTime = -1;
	private CosmeticPlayActivity activity;
	private PlayerHandler messageHandler = new PlayerHandler();
	/**
	 * True between onPause and onResume; it keeps the error toast from showing while the fragment
	 * is in the background.
	 */
	private boolean inBackground = false;

	/**
	 * Timer and task that auto-hide the controller 5 s after it is shown.
	 */
	private Timer hideTimer;
	private TimerTask hideTask;

	@SuppressLint("HandlerLeak")
	class PlayerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int duration, position;
			switch (msg.what) {
			// Progress loop: it reposts itself every 200 ms until removeMessages(1) is called,
			// which happens during a seek-bar drag and at playback end.
			case 1:
				position = videoView.getCurrentPosition();
				duration = videoView.getDuration();
				showTime(timeCurrent, position);
				showTime(timeTotal, duration);
				seekBar.setMax(duration);
				seekBar.setProgress(position);
				messageHandler.sendEmptyMessageDelayed(1, 200);
				break;
			// Paused look: play icon, cover image and its play overlay visible, content layout
			// hidden.
			case 2:
				updateControls(R.drawable.mediacontroller_play01, View.VISIBLE, View.GONE);
				break;
			// After preparation the controller is toggled and the cover hidden. If the host's
			// keepPlayerVisible is false, or a pause came in while buffering, playback is paused
			// straight away.
			case 3:
				toggleControls();
				updateControls(R.drawable.mediacontroller_pause01, View.GONE, View.GONE);

				if (!activity.keepPlayerVisible || paused) {
					Logger.debug(tag, "==== 还没缓冲好就向上移动了 ====");
					pausePlayback();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Stores the URL in the arguments under "url".
	 */
	public static BaiduPlayerFragment newInstance(String videoUrl) {
		BaiduPlayerFragment fragment = new BaiduPlayerFragment();
		Bundle args = new Bundle();
		args.putString("url", videoUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a CosmeticPlayActivity, or this cast throws ClassCastException.
		this.activity = (CosmeticPlayActivity) activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(tag, "--- onCreate ---");
		// Inflated once with no parent, so views and listeners outlive view re-creation; activity
		// is already set because onAttach runs before onCreate.
		rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_play, null);
		TypefaceUtil.applyTypeface((LinearLayout) rootView.findViewById(R.id.baidu_main), getActivity());
		findViews();
		setupVideoView();
		bindClickListeners();
		setupTouchToggle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(tag, "--- onCreateView ---");
		// rootView is inflated once in onCreate and returned again on every view re-creation. It
		// must be detached from the old parent first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.error(tag, "=== isVisibleToUser === " + isVisibleToUser);
	}

	public int getScreenMode() {
		return screenMode;
	}

	public void loadCoverImage(String url) {
		UIApplication.imageLoader.displayImage(url, mediaImage, UIApplication.cornerOptions);
	}

	// 记录视频高宽并调整播放区域大小
	public void setVideoSize(int w, int h) {
		// Height follows the video's aspect at full screen width. For example, on a 1080 px screen
		// a 640x360 video gets 1080*360/640 = 607 px. A zero dimension falls back to screen width
		// by 250 dp.
		videoWidth = w;
		videoHeight = h;
		if (videoWidth == 0 || videoHeight == 0) {
			videoWidth = UIApplication.screenWidth;
			videoHeight = DensityUtils.dipToPx(activity, 250);
		}
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(UIApplication.screenWidth, UIApplication.screenWidth * videoHeight
				/ videoWidth);
		headerWrapper.setLayoutParams(rl);
		videoView.setLayoutParams(rl);
	}

	public int getVideoHeight() {
		// Returns the laid-out height, or -1 before the view exists.
		return videoView != null ? videoView.getHeight() : -1;
	}

	/**
	 * 根据屏幕密度和网络类型选择视频地址
	 */
	private String resolveVideoPath(String url) {

		// Inserts "_m", a density suffix and an optional quality suffix before the extension. For
		// example, "a/b.mp4" at dpi 480 on network type 5 becomes "a/b_m_big_hd.mp4", and at dpi
		// 320 on another type it becomes "a/b_m_small.mp4". Returns null after a toast when the
		// URL is empty or the network type is 0.
		String path = null;
		if (!TextUtils.isEmpty(url)) {

			int dot = url.lastIndexOf(".");
			String key = url.substring(url.lastIndexOf("/") + 1, dot);
			Logger.debug(tag, "= Vedio original = " + key);
			int type = NetworkUtil.getNetworkType(activity);
			if (type == 0) {
				Toaster.showToast("网络不给力");
				return path;
			}

			String ext = UIApplication.screenDpi > 320 ? "_big" : "_small";
			// 网络类型为 5 时加载高清版本
			String ext2 = type == 5 ? "_hd" : "";
			path = url.substring(0, dot) + "_m" + ext + ext2 + url.substring(dot);

		} else {
			Toaster.showToast("该视频无法播放，等待管理员审核");
		}

		return path;
	}

	public void playVideo(String original) {
		Logger.debug(tag, "=== original === " + original);
		String path = resolveVideoPath(original);
		Logger.debug(tag, "==== path === " + path);

		// The original URL is kept, not the resolved path, so a replay picks a variant for the
		// current network.
		videoUrl = original;
		if (!TextUtils.isEmpty(path)) {
			videoView.setVideoPath(path);

			// seekPosition != -1 时，从暂停的位置继续播放
			if (this.seekPosition != -1) {
				videoView.seekTo(this.seekPosition);
				this.seekPosition = -1;
			}
			// start runs whether or not a seek was applied; with no seek, playback begins at the
			// start.
			videoView.start();
			// When already paused, the content layout stays hidden and resume is called if start
			// did not leave it playing.
			if (paused) {
				contentLayout.setVisibility(View.GONE);
				if (!videoView.isPlaying()) {
					videoView.resume();
				}
			} else {
				contentLayout.setVisibility(View.VISIBLE);
			}
			mediaController.setVisibility(View.VISIBLE);
			playPauseButton.setImageResource(R.drawable.mediacontroller_pause01);
		}
		// Runs even when no path was resolved, so the controller visibility still flips.
		toggleControls();
	}

	private void updateControls(int playButtonImage, int coverVisibility, int contentVisibility) {
		setPlayButtonState(playButtonImage, coverVisibility);
		this.contentLayout.setVisibility(contentVisibility);
	}

	/**
	 * The cover image and its play overlay always share one visibility.
	 */
	private void setPlayButtonState(int playButtonImage, int coverVisibility) {
		this.playPauseButton.setImageResource(playButtonImage);
		this.mediaImage.setVisibility(coverVisibility);
		this.mediaPlay.setVisibility(coverVisibility);
	}

	private void findViews() {
		videoView = (BVideoView) rootView.findViewById(R.id.video_view);
		viewHolder = (RelativeLayout) rootView.findViewById(R.id.view_holder);
		headerWrapper = (RelativeLayout) rootView.findViewById(R.id.header_wrapper);
		mediaController = (RelativeLayout) rootView.findViewById(R.id.media_controller);
		timeCurrent = (TextView) rootView.findViewById(R.id.mediacontroller_time_current);
		timeTotal = (TextView) rootView.findViewById(R.id.mediacontroller_time_total);
		seekBar = (SeekBar) rootView.findViewById(R.id.mediacontroller_seekbar);
		playPauseButton = (ImageView) rootView.findViewById(R.id.mediacontroller_play_pause);
		zoomButton = (ImageView) rootView.findViewById(R.id.imageView_zoom);
		mediaImage = (com.jalsaria.cosmetics.view.ImageView) rootView.findViewById(R.id.media_iamge);
		mediaPlay = (ImageView) rootView.findViewById(R.id.media_play);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.laout___);

		// 控制条打开后防止点击事件触发
		mediaController.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps taps on the bar from reaching the viewHolder toggle
				// below it.
				return true;
			}
		});
	}

	private void setupVideoView() {
		videoView.showCacheInfo(true);
		videoView.setDecodeMode(0);
		videoView.setVideoScalingMode(1);
		// This fragment receives the prepared, completion, error and info callbacks.
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnInfoListener(this);
	}

	private void bindClickListeners() {
		playPauseButton.setOnClickListener(this);
		zoomButton.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		mediaPlay.setOnClickListener(this);
	}

	// 视频区域按下时切换控制条显示
	private void setupTouchToggle() {
		viewHolder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					toggleControls();
				}
				// Returning false lets the touch continue to other handlers after the toggle.
				return false;
			}

		});
	}

	/**
	 * Showing the controller cancels any pending hide and builds a new Timer, because a cancelled
	 * Timer cannot be scheduled again. The hide runs off the UI thread, so it is posted back with
	 * runOnUiThread. Hiding the controller cancels the timer.
	 */
	public void toggleControls() {
		// hide or show the media controller
		if (mediaController.getVisibility() == View.GONE) {
			mediaController.setVisibility(View.VISIBLE);

			cancelHideTimer();

			hideTimer = new Timer();
			hideTask = new TimerTask() {
				@Override
				public void run() {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mediaController.setVisibility(View.GONE); // 5秒后自动关闭
						}
					});
				}
			};
			hideTimer.schedule(hideTask, 5000);
		} else {
			if (hideTimer != null)
				hideTimer.cancel();
			mediaController.setVisibility(View.GONE);
		}
	}

	private void cancelHideTimer() {
		if (hideTimer != null)
			hideTimer.cancel();
		if (hideTask != null) {
			hideTask.cancel();
		}
	}

	/**
	 * A completed video replays from the start (seekPosition was reset to -1 on end), a paused one
	 * resumes in place, and anything else starts fresh through playVideo. All three flags are then
	 * cleared.
	 */
	private void resumePlayback() {
		setPlayButtonState(R.drawable.mediacontroller_pause01, View.GONE);
		if (completed) {
			playVideo(this.videoUrl);
		} else if (paused) {
			videoView.resume();
		} else {
			playVideo(this.videoUrl);
		}
		paused = false;
		completed = false;
		pausedManually = false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.imageView_zoom:
			activity.scrollToTop();
			// screenMode starts at 0, so the first tap enters full screen.
			if (screenMode == 1) {
				exitFullScreen();
			} else {
				enterFullScreen();
			}
			break;

		case R.id.media_play:
			resumePlayback();
			break;

		case R.id.mediacontroller_play_pause:

			if (videoView.isPlaying()) {

				Logger.error(tag, "还在播放中");

				setPlayButtonState(R.drawable.mediacontroller_play01, View.GONE);
				// The position is saved both as the resume point and as the time to report.
				seekPosition = videoView.getCurrentPosition();
				watchedTime = seekPosition;
				videoView.pause();

				// 标记为用户点击引起的暂停
				paused = true;
				// Marks the pause as user-made, so resumeOnScroll leaves it alone.
				pausedManually = true;

			} else {
				resumePlayback();
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("InlinedApi")
	public void enterFullScreen() {
		activity.scrollToTop();
		// SENSOR_LANDSCAPE needs API 9, so older devices get fixed landscape.
		if (Build.VERSION.SDK_INT < 9) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// screenHeight is used as the width and screenWidth as the height for the landscape
		// layout.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(UIApplication.screenHeight, UIApplication.screenWidth);
		headerWrapper.setLayoutParams(rl);
		videoView.setLayoutParams(rl);
		mediaImage.setLayoutParams(rl);
		zoomButton.setImageResource(R.drawable.icon_media_min);
		screenMode = 1;
	}

	public void exitFullScreen() {
		activity.scrollToTop();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Restores the same aspect-based height as setVideoSize, or 250 dp when no height was
		// recorded.
		if (videoHeight != 0) {
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(UIApplication.screenWidth, UIApplication.screenWidth * videoHeight
					/ videoWidth);
			headerWrapper.setLayoutParams(rl);
			videoView.setLayoutParams(rl);
			mediaImage.setLayoutParams(rl);

		} else {
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(UIApplication.screenWidth, DensityUtils.dipToPx(activity, 250));
			headerWrapper.setLayoutParams(rl);
			videoView.setLayoutParams(rl);
			mediaImage.setLayoutParams(rl);
		}
		zoomButton.setImageResource(R.drawable.icon_media_max);
		screenMode = 2;
	}

	public void pauseIfPlaying() {
		Logger.debug(tag, " isPause === " + paused);
		// Skips the call when a pause is already in effect, so the saved position is not
		// overwritten.
		if (videoView != null && videoView.isPlaying() && !paused)
			pausePlayback();
	}

	private void pausePlayback() {
		if (videoView == null) {
			return;
		}
		// Does nothing unless the video is playing. Otherwise it saves the position and sends code
		// 2 to show the paused cover.
		if (videoView != null && videoView.isPlaying()) {
			paused = true;
			seekPosition = videoView.getCurrentPosition();
			watchedTime = seekPosition;
			playPauseButton.setImageResource(R.drawable.mediacontroller_play01);
			videoView.pause();
			messageHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * 滚动后继续播放
	 */
	public void resumeOnScroll() {
		Logger.debug(tag, "resumePlayOnScroll isPause === " + paused);
		if (videoView == null) {
			return;
		}
		// Only pauses that did not come from the user button are resumed here.
		if (videoView != null && paused && !pausedManually) {

			mediaPlay.setVisibility(View.GONE);
			mediaImage.setVisibility(View.GONE);

			// A finished video restarts through playVideo; a paused one resumes from where it
			// stopped.
			if (completed) {
				Logger.debug(tag, "--- 播放完成  ---");
				playVideo(this.videoUrl);
			} else if (paused) {
				Logger.debug(tag, "--- 播放暂停 ---");
				playPauseButton.setImageResource(R.drawable.mediacontroller_pause01);
				videoView.resume();
			}
			paused = false;
			completed = false;
			contentLayout.setVisibility(View.GONE);
		}
	}

	public void stopPlayback() {
		// Does nothing unless playing. When it acts, watchedTime becomes the full duration and the
		// resume point is cleared.
		if (videoView.isPlaying()) {
			seekPosition = -1;
			watchedTime = videoView.getDuration();
			playPauseButton.setImageResource(R.drawable.mediacontroller_play01);
			videoView.stopPlayback();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.inBackground = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.debug(tag, "---onPause---");
		// Set before pausePlayback so the flag holds even when the video is not yet playing; the
		// code-3 handler then pauses once preparation ends.
		this.paused = true;
		this.inBackground = true;
		pausePlayback();
	}

	@Override
	public void onDestroy() {
		Logger.debug(tag, "---onDestory---");
		// The report runs before stopPlayback, so it sends the last saved pause position rather
		// than the duration stopPlayback would set.
		reportWatchTime();
		stopPlayback();
		cancelHideTimer();
		playPauseButton.destroyDrawingCache();
		zoomButton.destroyDrawingCache();
		mediaPlay.destroyDrawingCache();
		seekPosition = -1;
		// Clears the self-reposting progress loop and other pending codes so nothing touches views
		// after destroy.
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 上报观看时长
	 */
	private void reportWatchTime() {
		// Queues a request with the course id and watched time, and both listeners ignore the
		// outcome.
		if (videoView != null && watchedTime != -1) {
			Logger.debug(tag, "time == " + watchedTime);
			UrlBuilder builder = UrlBuilder.getInstance();
			builder.setBaseUrl("https://app.makeup.example/api/course/detailstat/");
			builder.addParam("course_id", activity.courseId);
			builder.addParam("watch_time", String.valueOf(watchedTime));
			StringRequest request = new StringRequest(builder.build(), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			RequestManager.getRequestQueue().add(request);
		}
	}

	@Override
	public void onPlayingBufferCache(int percent) {

	}

	@Override
	public boolean onInfo(int what, int extra) {

		// Every info code is left unhandled.
		switch (what) {
		default:
			return false;
		}
	}

	@Override
	public boolean onError(int what, int extra) {

		Logger.error(tag, "---- onError ----");

		// An error is treated like completion, with a toast shown unless the fragment is in the
		// background.
		handlePlaybackEnd(true);
		return false;
	}

	@Override
	public void onCompletion() {

		Logger.error(tag, "---- 当我跳转到另一个完全占屏的界面的时候调用 onCompletion ----");

		handlePlaybackEnd(false);
	}

	@Override
	public void onPrepared() {
		Logger.error(tag, "---- onPrepared ----");

		// Clears completed, starts the progress loop and sends code 3 to settle the state after
		// preparation.
		completed = false;
		messageHandler.sendEmptyMessage(1);
		messageHandler.sendEmptyMessage(3);
	}

	private void handlePlaybackEnd(final boolean isError) {
		// Resetting both positions makes the next play start from zero and keeps reportWatchTime
		// from sending anything.
		completed = true;
		seekPosition = -1;
		watchedTime = -1;

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isError && !inBackground) {
					Toaster.showToast("该视频播放异常，请稍后再试");
				}
				// Full screen is left first so the cover shows at the inline size.
				if (screenMode == 1)
					exitFullScreen();

				mediaImage.setVisibility(View.VISIBLE);
				playPauseButton.setImageResource(R.drawable.mediacontroller_play01);
				messageHandler.sendEmptyMessage(2);
				// Stops the progress loop that onPrepared started.
				messageHandler.removeMessages(1);
			}
		});
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Fires during drags and for programmatic updates alike, so the label tracks the thumb.
		showTime(timeCurrent, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the progress loop while dragging so it does not move the thumb back.
		messageHandler.removeMessages(1);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks to the released position and restarts the progress loop.
		videoView.seekTo(seekBar.getProgress());
		this.seekBar.setProgress(seekBar.getProgress());
		messageHandler.sendEmptyMessage(1);
	}

	private void showTime(TextView view, int seconds) {
		// Treats the value as whole seconds. For example, 3725 shows "01:02:05", and 125 shows
		// "02:05" because the hours are dropped when zero.
		int hh = seconds / 3600;
		int mm = (seconds % 3600) / 60;
		int ss = (seconds % 60);
		String text = null;
		if (0 != hh) {
			text = String.format(Locale.CHINA, "%02d:%02d:%02d", hh, mm, ss);
		} else {
			text = String.format(Locale.CHINA, "%02d:%02d", mm, ss);
		}
		view.setText(text);
	}

}
