// Stand-in for DanmakuFlameMaster 0.3.x (not served): a collection of danmaku kept in time order.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {
	/** Sorted by time; danmaku of the same time keep the order they were added in. */
	public final List<BaseDanmaku> items = new ArrayList<BaseDanmaku>();

	public void addItem(BaseDanmaku item) {
		int i = items.size();
		while (i > 0 && items.get(i - 1).time > item.time) {
			i--;
		}
		items.add(i, item);
	}
}
