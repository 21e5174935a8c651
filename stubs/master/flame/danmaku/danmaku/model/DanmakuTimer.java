// Stand-in for DanmakuFlameMaster 0.3.x (not served): the danmaku clock handed to DrawHandler.Callback.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
	/** The danmaku time, in milliseconds from the start. */
	public long currMillisecond;

	public void update(long curr) {
		currMillisecond = curr;
	}
}
