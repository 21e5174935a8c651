// Stand-in for DanmakuFlameMaster 0.3.x (not served): draws the text of one danmaku.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Draws the danmaku's text as plain text (spans are not rendered) with its padding.
 */
public class SpannedCacheStuffer {

	public float measureWidth(BaseDanmaku danmaku, Paint paint) {
		return paint.measureText(danmaku.text, 0, danmaku.text.length()) + 2 * danmaku.padding;
	}

	/** Draws with the text's top-left corner at (left, top). */
	public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, Paint paint) {
		canvas.drawText(danmaku.text, 0, danmaku.text.length(), left + danmaku.padding,
				top + danmaku.padding - paint.ascent(), paint);
	}
}
