// Stand-in for DanmakuFlameMaster 0.3.x (not served): the shared danmaku settings, set by chained calls.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

/**
 * DanmakuView reads the text scale, the scroll speed and the stuffer that draws the text; the other
 * settings are kept as given.
 */
public class DanmakuGlobalConfig {
	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	public int danmakuStyle;
	public float[] danmakuStyleValues;
	public boolean duplicateMergingEnabled;
	public float scrollSpeedFactor = 1.0f;
	public float scaleTextSize = 1.0f;
	public SpannedCacheStuffer cacheStuffer = new SpannedCacheStuffer();
	public Map<Integer, Integer> maximumLines;
	public Map<Integer, Boolean> overlappingEnabled;

	public DanmakuGlobalConfig setDanmakuStyle(int style, float... values) {
		danmakuStyle = style;
		danmakuStyleValues = values;
		return this;
	}

	public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enabled) {
		duplicateMergingEnabled = enabled;
		return this;
	}

	public DanmakuGlobalConfig setScrollSpeedFactor(float factor) {
		scrollSpeedFactor = factor;
		return this;
	}

	public DanmakuGlobalConfig setScaleTextSize(float scale) {
		scaleTextSize = scale;
		return this;
	}

	public DanmakuGlobalConfig setCacheStuffer(SpannedCacheStuffer stuffer) {
		cacheStuffer = stuffer;
		return this;
	}

	public DanmakuGlobalConfig setMaximumLines(Map<Integer, Integer> maxLinesPair) {
		maximumLines = maxLinesPair;
		return this;
	}

	public DanmakuGlobalConfig preventOverlapping(Map<Integer, Boolean> preventPair) {
		overlappingEnabled = preventPair;
		return this;
	}
}
