// Stand-in for DanmakuFlameMaster 0.3.x (not served): makes danmaku of the types that can be shown.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

	/** Returns null for a type that cannot be shown. */
	public static BaseDanmaku createDanmaku(int type) {
		switch (type) {
		case BaseDanmaku.TYPE_SCROLL_RL:
		case BaseDanmaku.TYPE_FIX_BOTTOM:
		case BaseDanmaku.TYPE_FIX_TOP:
		case BaseDanmaku.TYPE_SCROLL_LR:
			return new BaseDanmaku(type);
		default:
			return null;
		}
	}
}
