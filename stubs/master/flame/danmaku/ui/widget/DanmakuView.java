// Stand-in for DanmakuFlameMaster 0.3.x (not served): a plain danmaku view that keeps danmaku on a clock and draws the due ones as text.
package master.flame.danmaku.ui.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Keeps the danmaku of its parser plus those added, and a danmaku clock (ms) that runs from
 * start()/resume() until pause()/stop(). A danmaku is due once the clock reaches its time; a due
 * danmaku stays on screen for DURATION ms (shorter with a higher scroll speed), on a line of its own.
 */
public class DanmakuView extends View {
	/** How long a danmaku stays on screen at scroll speed 1. */
	private static final long DURATION = 3800;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final DanmakuTimer mTimer = new DanmakuTimer();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DrawHandler.Callback mCallback;
	private Danmakus mDanmakus = new Danmakus();
	private boolean mPrepared;
	private boolean mRunning;
	private boolean mDanmakuVisible = true;
	private boolean mShowFps;
	/** The danmaku time when the clock last started or stopped. */
	private long mBaseTime;
	/** SystemClock.uptimeMillis() when the clock last started. */
	private long mStartedAt;
	private long mLastFrameAt;

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(DrawHandler.Callback callback) {
		mCallback = callback;
	}

	/** Parses the danmaku, then reports prepared() to the callback from the main looper. */
	public void prepare(BaseDanmakuParser parser) {
		mDanmakus = parser.getDanmakus();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPrepared = true;
				if (mCallback != null) {
					mCallback.prepared();
				}
			}
		});
	}

	public void showFPS(boolean show) {
		mShowFps = show;
		invalidate();
	}

	public void enableDanmakuDrawingCache(boolean enable) {
		setDrawingCacheEnabled(enable);
	}

	/** Starts the clock from 0. */
	public void start() {
		mBaseTime = 0;
		mStartedAt = SystemClock.uptimeMillis();
		mRunning = true;
		invalidate();
	}

	public void pause() {
		mBaseTime = getCurrentTime();
		mRunning = false;
	}

	/** Lets the clock run on from where it is, once prepared. */
	public void resume() {
		if (mPrepared && !mRunning) {
			mStartedAt = SystemClock.uptimeMillis();
			mRunning = true;
			invalidate();
		}
	}

	/** Stops the clock and drops all danmaku; prepare() is needed again. */
	public void stop() {
		mHandler.removeCallbacksAndMessages(null);
		mRunning = false;
		mPrepared = false;
		mBaseTime = 0;
		mDanmakus = new Danmakus();
		invalidate();
	}

	public void show() {
		mDanmakuVisible = true;
		invalidate();
	}

	public void hide() {
		mDanmakuVisible = false;
		invalidate();
	}

	@Override
	public boolean isShown() {
		return mDanmakuVisible && super.isShown();
	}

	public long getCurrentTime() {
		if (mRunning) {
			return mBaseTime + SystemClock.uptimeMillis() - mStartedAt;
		}
		return mBaseTime;
	}

	public void addDanmaku(BaseDanmaku item) {
		mDanmakus.addItem(item);
		invalidate();
	}

	/** The danmaku whose time the clock has reached, in time order. */
	public List<BaseDanmaku> getDueDanmakus() {
		long now = getCurrentTime();
		List<BaseDanmaku> due = new ArrayList<BaseDanmaku>();
		for (BaseDanmaku item : mDanmakus.items) {
			if (item.time > now) {
				break;
			}
			due.add(item);
		}
		return due;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = getCurrentTime();
		mTimer.update(now);
		if (mCallback != null && mRunning) {
			mCallback.updateTimer(mTimer);
		}
		if (!mDanmakuVisible) {
			return;
		}
		DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;
		long duration = (long) (DURATION / config.scrollSpeedFactor);
		int line = 0;
		boolean onScreen = false;
		for (BaseDanmaku item : getDueDanmakus()) {
			long shownFor = now - item.time;
			if (shownFor >= duration) {
				continue;
			}
			onScreen = true;
			mPaint.setTextSize(item.textSize * config.scaleTextSize);
			mPaint.setColor(item.textColor);
			if (item.textShadowColor != 0) {
				mPaint.setShadowLayer(2, 0, 0, item.textShadowColor);
			} else {
				mPaint.clearShadowLayer();
			}
			float width = config.cacheStuffer.measureWidth(item, mPaint);
			float lineHeight = mPaint.getFontSpacing() + 2 * item.padding;
			float progress = (float) shownFor / duration;
			float left;
			if (item.getType() == BaseDanmaku.TYPE_SCROLL_RL) {
				left = getWidth() - progress * (getWidth() + width);
			} else if (item.getType() == BaseDanmaku.TYPE_SCROLL_LR) {
				left = progress * (getWidth() + width) - width;
			} else {
				left = (getWidth() - width) / 2;
			}
			float top;
			if (item.getType() == BaseDanmaku.TYPE_FIX_BOTTOM) {
				top = getHeight() - lineHeight;
			} else {
				int lines = Math.max(1, (int) (getHeight() / lineHeight));
				top = (line % lines) * lineHeight;
				line++;
			}
			config.cacheStuffer.drawDanmaku(item, canvas, left, top, mPaint);
		}
		if (mShowFps) {
			long frameAt = SystemClock.uptimeMillis();
			long frameTime = Math.max(1, frameAt - mLastFrameAt);
			mLastFrameAt = frameAt;
			mPaint.clearShadowLayer();
			mPaint.setColor(Color.RED);
			mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
			canvas.drawText("fps " + (1000 / frameTime), 0, getHeight() - mPaint.descent(), mPaint);
		}
		if (mRunning) {
			// Next frame: at once while danmaku move, otherwise when the next one is due.
			if (onScreen) {
				postInvalidateOnAnimation();
			} else {
				for (BaseDanmaku item : mDanmakus.items) {
					if (item.time > now) {
						postInvalidateDelayed(item.time - now);
						break;
					}
				}
			}
		}
	}
}
