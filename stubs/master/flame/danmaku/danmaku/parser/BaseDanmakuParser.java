// Stand-in for DanmakuFlameMaster 0.3.x (not served): turns a data source into danmaku.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {
	protected IDataSource<?> mDataSource;
	private Danmakus mDanmakus;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	/** Parses once, on the first call, and releases the data source. */
	public Danmakus getDanmakus() {
		if (mDanmakus == null) {
			mDanmakus = parse();
			if (mDataSource != null) {
				mDataSource.release();
				mDataSource = null;
			}
		}
		return mDanmakus;
	}

	protected abstract Danmakus parse();
}
