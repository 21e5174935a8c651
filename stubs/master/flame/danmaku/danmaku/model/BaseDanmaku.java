// Stand-in for DanmakuFlameMaster 0.3.x (not served): one danmaku (bullet comment).
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {
	/** Scrolls from right to left (Bilibili mode 1). */
	public static final int TYPE_SCROLL_RL = 1;
	/** Stays centred at the bottom (Bilibili mode 4). */
	public static final int TYPE_FIX_BOTTOM = 4;
	/** Stays centred at the top (Bilibili mode 5). */
	public static final int TYPE_FIX_TOP = 5;
	/** Scrolls from left to right (Bilibili mode 6). */
	public static final int TYPE_SCROLL_LR = 6;

	private final int type;
	/** When it shows, in milliseconds of danmaku time. */
	public long time;
	public CharSequence text;
	public float textSize;
	public int textColor;
	/** 0 for no shadow. */
	public int textShadowColor;
	public int padding;
	public byte priority;
	public boolean isLive;

	public BaseDanmaku(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
