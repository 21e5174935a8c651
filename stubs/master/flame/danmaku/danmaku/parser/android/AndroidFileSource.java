// Stand-in for DanmakuFlameMaster 0.3.x (not served): danmaku data read from an InputStream.
package master.flame.danmaku.danmaku.parser.android;

import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public class AndroidFileSource implements IDataSource<InputStream> {
	private final InputStream inStream;

	public AndroidFileSource(InputStream stream) {
		inStream = stream;
	}

	@Override
	public InputStream data() {
		return inStream;
	}

	@Override
	public void release() {
		try {
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
