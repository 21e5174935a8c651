// Stand-in for DanmakuFlameMaster 0.3.x (not served): loads Bilibili danmaku XML from a stream.
package master.flame.danmaku.danmaku.loader.android;

import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.android.AndroidFileSource;

public class BiliDanmakuLoader implements ILoader {
	private AndroidFileSource dataSource;

	@Override
	public void load(InputStream in) throws IllegalDataException {
		if (in == null) {
			throw new IllegalDataException("no danmaku stream");
		}
		dataSource = new AndroidFileSource(in);
	}

	@Override
	public AndroidFileSource getDataSource() {
		return dataSource;
	}
}
