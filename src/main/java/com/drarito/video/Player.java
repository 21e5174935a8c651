/*
 * Plays a video URL in a SurfaceView inside the given RelativeLayout, with a play/pause icon, time
 * label, seek bar and full-screen toggle. The constructor binds the views and registers for
 * surface events; surfaceCreated builds the MediaPlayer, playUrl resets it and prepares the source
 * asynchronously, and onPrepared sizes the surface and starts playback when the frame size is
 * known. A 500 ms timer task posts to a Handler that refreshes the time, the seek bar, the static
 * CurrentPosition and the CallbackTime listener. play, pause, playUrl and stop make their player
 * calls on a new thread.
 */
package com.drarito.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarito.R;
import com.drarito.SettingUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @ClassName: Player
 * @Description: 视频播放。
 *
 */
@SuppressLint({ "NewApi", "InlinedApi" })
public class Player implements OnBufferingUpdateListener,
		OnCompletionListener, OnErrorListener, OnPreparedListener,
		OnVideoSizeChangedListener, SurfaceHolder.Callback, OnClickListener {

	// Returns whatever the field holds, which is null before surfaceCreated and after stop,
	// release or an unknown error.
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	public MediaPlayer mediaPlayer;
	SurfaceView surface;
	public SurfaceHolder surfaceHolder;

	ProgressBar progressBar;
	LinearLayout videoBottomMenuLL;
	ImageView playIv;
	TextView timeTv;
	SeekBar seekbar;
	ImageView barrageIv;
	ImageView fullScreenIv;
	ImageView sendDanMuIv;

	// Runs mTimerTask on its own background thread from the constructor onward; the task only
	// posts to handleProgress, which touches the views.
	public Timer mTimer = new Timer();
	String play_url = "";
	public int changeheight = 200;
	public boolean portrait = true;//true为竖屏，false为横屏全屏
	private int videoWidth;
	private int videoHeight;
	public int isPlayPause = 0;//0为播放，1为暂停
	RelativeLayout videoRL;
	public Context context;
	CallbackTime callbackTime;

	public int getChangeheight() {
		return changeheight;
	}

	public void setChangeheight(int changeheight) {
		this.changeheight = changeheight;
	}

	/**
	 * 
	 * @Description: 通过原来大小屏开关按钮达到切换全屏小屏功能
	 *
	 */
	public void fullScreenOnclick() {
		// performClick runs onClick synchronously with the full-screen icon, so this toggles
		// orientation exactly as a tap does.
		fullScreenIv.performClick();
	}

	/**
	 * 
	 * @Description: surfaceview被改变回调
	 *
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// In landscape the surface keeps the size operateScreen(true) gave it instead of being
		// shrunk back to changeheight.
		if (portrait) {
			change();
		}
	}

	/**
	 * 
	 * @Description: 手动计算surfaceview尺寸，防止变形
	 *
	 */
	public void change() {
		if (changeheight != 0) {
			int w = SettingUtil.getDisplaywidthPixels();
			LayoutParams layoutParams = surface.getLayoutParams();
			// Fixing the buffer size as well as the layout size keeps the drawn video at w by
			// changeheight pixels.
			surface.getHolder().setFixedSize(w, changeheight);
			layoutParams.width = w;
			layoutParams.height = changeheight;
			surface.setLayoutParams(layoutParams);


			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					w, changeheight);
			videoRL.setLayoutParams(layoutParam);

		}
	}

	// Created without a Looper argument, so it handles messages on the thread that constructs the
	// Player, keeping view updates off the Timer thread.
	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Exceptions, for example from a player in a state that rejects these calls, are
			// printed and that tick is skipped.
			try {
				if (mediaPlayer != null) {
					int position = mediaPlayer.getCurrentPosition();
					int duration = mediaPlayer.getDuration();
					CurrentPosition=position;

					if (callbackTime!=null) {
						callbackTime.currentTime(position);
					}
					timeTv.setText(Html.fromHtml("<html>"+formatDuring(position)+"<font color='#999999'>/"+formatDuring(duration)+"</font></html>"));

					if (duration > 0) {
						// Maps milliseconds onto the bar's range: max 100, position 30,000 and
						// duration 120,000 give 100 * 30000 / 120000 = 25; the duration check
						// avoids dividing by zero before duration is known.
						long pos = seekbar.getMax() * position / duration;
						seekbar.setProgress((int) pos);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * @param changeheight
	 *            :0表示不调整尺寸
	 */
	public Player(RelativeLayout videoRL, String play_url, Context context,
			int changeheight) {
		this.videoRL = videoRL;
		this.changeheight = changeheight;
		this.context = context;
		this.play_url = play_url;

		surface = (SurfaceView) videoRL.findViewById(R.id.surface_videoview);
		progressBar = (ProgressBar) videoRL
				.findViewById(R.id.progressBar_videoview);
		videoBottomMenuLL = (LinearLayout) videoRL
				.findViewById(R.id.videoBottomMenuLL_videoview);
		playIv = (ImageView) videoRL.findViewById(R.id.playIv_videoview);
		timeTv = (TextView) videoRL.findViewById(R.id.timeTv_videoview);
		seekbar = (SeekBar) videoRL.findViewById(R.id.seekbar_videoview);
		if (changeheight != 0) {
			int w = SettingUtil.getDisplaywidthPixels();
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					w, this.changeheight);
			videoRL.setLayoutParams(layoutParam);
			change();
		}
		barrageIv = (ImageView) videoRL.findViewById(R.id.barrageIv_videoview);
		fullScreenIv = (ImageView) videoRL
				.findViewById(R.id.fullScreenIv_videoview);
		sendDanMuIv = (ImageView) videoRL
				.findViewById(R.id.sendDanMuIv_videoview);

		videoBottomMenuLL.setVisibility(View.GONE);
		fullScreenIv.setOnClickListener(this);
		playIv.setOnClickListener(this);
		seekbar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		surfaceHolder = surface.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setKeepScreenOn(true);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// First tick at once, then every 500 ms; the task itself decides whether to post an
		// update.
		mTimer.schedule(mTimerTask, 0, 500);
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Last target position in milliseconds, recomputed on every progress change, including the
		 * handler's own setProgress calls, because fromUser is ignored.
		 */
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			try {
				// Converts bar units back to milliseconds: duration 120,000, progress 25 and max
				// 100 give 30,000.
				this.progress = mediaPlayer.getDuration() * progress
						/ seekBar.getMax();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			try {
				// Seeking waits until the thumb is released; a touch without movement seeks to the
				// last value computed from the timer's updates.
				mediaPlayer.seekTo(progress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A fresh MediaPlayer is made each time the surface is created, since stop and release
			// leave the field null.
			mediaPlayer = new MediaPlayer();
			change();
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stopping runs on a background thread; mediaPlayer is null as soon as this returns.
		stop();
	}

	// Static and shared by every Player: it holds the last position any instance's handler saw,
	// and playUrl zeroes it when it loads a source.
	public static int CurrentPosition = 0;
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			try {
				// Skipping ticks while the seek bar is pressed keeps the timer from moving the
				// thumb under the user's finger; while paused or stopped nothing is posted.
				if (mediaPlayer != null && mediaPlayer.isPlaying()
						&& !seekbar.isPressed()) {
					handleProgress.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 
	 * @ClassName: PlayingCallBack
	 * @Description: 播放回调接口。
	 *
	 */
	public static interface PlayingCallBack {
		void playing();

		void complate();

		void pause();
	}

	PlayingCallBack playingCallback;

	public void setPlayingCallBack(PlayingCallBack playingCallback) {
		this.playingCallback = playingCallback;
	}

	/**
	 *
	 * 视频播放器按钮监听.
	 *
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playIv_videoview:
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					if (playingCallback != null) {
						// The callback fires before pause(), whose thread may not have paused the
						// player yet.
						playingCallback.pause();
					}
					pause();
					playIv.setImageResource(R.drawable.video_play_icon);
				} else {
					if (playingCallback != null) {
						playingCallback.playing();
					}
					mediaPlayer.start();
					isPlayPause = 0;
					playIv.setImageResource(R.drawable.video_stop_icon);
				}
			} else {
				// After one second on this thread's Looper, playUrl runs; it does nothing if
				// surfaceCreated has not made a player by then, yet playing() is still called.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						playUrl(play_url);
						if (playingCallback != null) {
							playingCallback.playing();
						}
					}
				}, 1000);
			}
			break;
		case R.id.fullScreenIv_videoview:
			// Casting context to Activity means the Player must be built with an Activity as its
			// Context.
			Configuration config = context.getResources().getConfiguration();
			// Flips on the current orientation; portrait is set to the orientation turned to.
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				operateScreen(false);
				portrait = true;
				fullScreenIv.setImageResource(R.drawable.video_full_not_icon);
			} else {
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				operateScreen(true);
				portrait = false;
				fullScreenIv.setImageResource(R.drawable.video_full_icon);
			}
			break;
		}
	}

	/**
	 * 
	 * @Description: 播放回调，将时间通过接口返回
	 *
	 */
	public void setCallbackTime(CallbackTime callbackTime) {
		// The listener is called from handleProgress on each tick, with the position in
		// milliseconds.
		this.callbackTime = callbackTime;
	}

	/**
	 * 
	 * @ClassName: CallbackTime
	 * @Description: 通过接口返回当前时间
	 *
	 */
	public static interface CallbackTime {
		void currentTime(int position);
	}

	/**
	 * 视屏播放
	 */
	public void play() {
		// Starts the current player on a new thread only if it is not already playing; with no
		// player it does nothing.
		new Thread() {
			public void run() {
				super.run();
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}

			};
		}.start();
	}

	/**
	 * 播放一条新的URL
	 * 
	 * @param videoUrl
	 */
	public void playUrl(final String videoUrl) {
		// play_url is updated first so a later tap on the play icon reloads this URL.
		play_url = videoUrl;
		playIv.setImageResource(R.drawable.video_stop_icon);
		new Thread() {
			public void run() {
				super.run();
				try {
					if (mediaPlayer != null) {
						// reset returns a used player to the idle state, the only state in which
						// setDataSource is accepted.
						mediaPlayer.reset();
						mediaPlayer.setDataSource(videoUrl);
						// Preparation is asynchronous; onPrepared sizes the surface and starts
						// playback.
						mediaPlayer.prepareAsync();
						isPlayPause = 0;
						CurrentPosition=0;
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 视频暂停
	 */
	public void pause() {
		new Thread() {
			public void run() {
				super.run();
				try {
					// isPlayPause becomes 1 only if the player was actually playing.
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							isPlayPause = 1;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 视屏播放停止
	 */
	public void stop() {
		// The player is taken off the field here, so a player that surfaceCreated makes before the
		// thread runs is kept; a later play needs surfaceCreated to run again.
		final MediaPlayer mediaPlayer = this.mediaPlayer;
		this.mediaPlayer = null;
		new Thread() {
			public void run() {
				super.run();
				try {
					if (mediaPlayer != null) {
						mediaPlayer.stop();
						mediaPlayer.release();
						isPlayPause = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 时间转换
	 * 
	 * @param mss
	 * @return
	 */
	public String formatDuring(long mss) {
		// Splits milliseconds into units but formats only minutes and seconds: 65,000 ms gives 1
		// minute 5 seconds, printed as 01:05.
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;

		String min = ((minutes < 10) ? "0" : "") + minutes;
		String sec = ((seconds < 10) ? "0" : "") + seconds;

		return min + ":" + sec;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			videoWidth = mediaPlayer.getVideoWidth();
			videoHeight = mediaPlayer.getVideoHeight();
			int duration = mediaPlayer.getDuration();
			// Playback starts only for streams with a non-zero frame size; otherwise the progress
			// bar stays visible and nothing starts.
			if (videoHeight != 0 && videoWidth != 0) {
				progressBar.setVisibility(View.GONE);
				this.operateScreen(false);
				mp.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion is reported only after the seek bar has moved past 0, so a stream that ends
		// before any progress tick leaves the icon and callback untouched.
		if (seekbar.getProgress()>0) {
			playIv.setImageResource(R.drawable.video_play_icon);
			if (playingCallback != null) {
				playingCallback.complate();
			}
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only MEDIA_ERROR_UNKNOWN releases the player; returning false makes MediaPlayer call
		// onCompletion afterwards.
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			release();
		}
		return false;
	}

	// Releases synchronously on the caller's thread, unlike stop, and ignores any exception.
	public void release() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 
	 * 网络流媒体视频缓冲控制.
	 * 
	 * @param bufferingProgress 填充缓冲区 0-100的区间值.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		try {
			// The buffered percentage goes straight into secondary progress, so it lines up with
			// the main progress only when the bar's max is 100.
			seekbar.setSecondaryProgress(bufferingProgress);
			int progress = seekbar.getMax() * mediaPlayer.getCurrentPosition()
					/ mediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void operateScreen(boolean isfull) {
		// Both sizes come from onPrepared; until then they are 0 and this method changes nothing,
		// which also avoids dividing by them.
		if (videoHeight!=0&&videoWidth!=0) {
			if (!isfull) {
				int w = SettingUtil.getDisplaywidthPixels();

				LayoutParams layoutParams = surface.getLayoutParams();
				// balance1 is the aspect of the 200 dp box and balance2 that of the video, both
				// height over width.
				double balance1 = Double.valueOf(SettingUtil.dip2px(200))
						/ Double.valueOf(w);
				double balance2 = Double.valueOf(videoHeight)
						/ Double.valueOf(videoWidth);
				// A box taller than the video fits the width; otherwise the height is fixed at 200
				// dp. If dip2px(200) is 600 with w 1080 and a 1280x720 video, 0.556 is below
				// 0.5625, giving 1066 by 600.
				if (balance1 > balance2) {
					surface.getHolder().setFixedSize(w, videoHeight * w
							/ videoWidth);
					layoutParams.width = w;
					layoutParams.height = videoHeight * w / videoWidth;
				} else {
					surface.getHolder().setFixedSize(
							SettingUtil.dip2px(200) * videoWidth / videoHeight,
							SettingUtil.dip2px(200));
					layoutParams.width = SettingUtil.dip2px(200) * videoWidth
							/ videoHeight;
					layoutParams.height = SettingUtil.dip2px(200);
				}
				surface.setLayoutParams(layoutParams);

				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
						w, SettingUtil.dip2px(200));
				layoutParam.setMargins(SettingUtil.dip2px(5), 0,
						SettingUtil.dip2px(5), 0);

				videoRL.setLayoutParams(layoutParam);
			} else {
				// Display width and height are swapped for the turned screen: reported 1080 by
				// 1920 makes the box 1920 wide and 1080 high.
				int h = SettingUtil.getDisplaywidthPixels();
				int w = SettingUtil.getDisplayheightPixels();

				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
						w, h);
				layoutParam.setMargins(0, 0, 0, 0);

				videoRL.setLayoutParams(layoutParam);

				LayoutParams layoutParams = surface.getLayoutParams();
				double balance1 = Double.valueOf(h) / Double.valueOf(w);
				double balance2 = Double.valueOf(videoHeight)
						/ Double.valueOf(videoWidth);
				// Same fit as the small case: a 1280x720 video in that 1920 by 1080 box has equal
				// ratios, so the else branch gives width 1280*1080/720 = 1920 and height 1080.
				if (balance1 > balance2) {
					surface.getHolder().setFixedSize(w, videoHeight * w
							/ videoWidth);
					layoutParams.height = videoHeight * w / videoWidth;
					layoutParams.width = w;
				} else {
					surface.getHolder().setFixedSize(videoWidth * h
							/ videoHeight, h);
					layoutParams.height = h;
					layoutParams.width = videoWidth * h / videoHeight;
				}
				surface.setLayoutParams(layoutParams);
			}
		}
	}
}
