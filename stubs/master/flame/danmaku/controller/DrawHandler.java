// Stand-in for DanmakuFlameMaster 0.3.x (not served): holds the callback through which DanmakuView reports to its owner.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {
		/** Called on each drawn frame with the danmaku time. */
		void updateTimer(DanmakuTimer timer);

		/** Called once the danmaku given to prepare() are ready to be started. */
		void prepared();
	}
}
