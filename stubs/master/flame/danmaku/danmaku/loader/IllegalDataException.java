// Stand-in for DanmakuFlameMaster 0.3.x (not served): thrown when danmaku data cannot be loaded.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalDataException(String message) {
		super(message);
	}
}
