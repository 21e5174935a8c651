// Stand-in for DanmakuFlameMaster 0.3.x (not served): picks the loader for a danmaku format.
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;

public class DanmakuLoaderFactory {
	public static final String TAG_BILI = "bili";

	/** Returns null for a format other than Bilibili's. */
	public static ILoader create(String tag) {
		// The library also has an AcFun loader; here any tag but "bili" gives null.
		if (TAG_BILI.equalsIgnoreCase(tag)) {
			return new BiliDanmakuLoader();
		}
		return null;
	}
}
