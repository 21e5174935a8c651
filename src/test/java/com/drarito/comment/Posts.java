package com.drarito.comment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.drarito.MainActivity;
import com.drarito.R;
import com.drarito.ViewPagerCommentActivity;
import com.drarito.host.Host;
import com.drarito.main.SuperAdapter;
import com.drarito.picture.PictureChannelActivity;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.user.User;
import com.drarito.user.UserCenter;
import com.handmark.pulltorefresh.library.PtrRecyclerView;

import org.robolectric.RuntimeEnvironment;

/** Brings a test to a post's screens the way a person gets there, on the server replacement. */
public final class Posts {
	/**
	 * The stub server on the port Host uses.
	 */
	public static final String SERVER = "http://127.0.0.1:" + Host.PORT;

	private Posts() {
	}

	/** The picture channel, as the home page's "图片" opens it. */
	public static void pictureChannel(Host host) {
		host.start(PictureChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(), PictureChannelActivity.class)
				.putExtra("url", SERVER + "/ChannelPage/1_2_1_10"));
	}

	/** Scrolls the picture channel to the post's row and taps one of the row's views. */
	public static void tapInRow(Host host, String subject, int viewId) {
		ListView lv = (ListView) host.top().findViewById(R.id.listview_picture);
		// There is no bound on p: the subject must be among the rows already loaded.
		int p = 0;
		while (!((RecinmmendEitiy) lv.getAdapter().getItem(p)).getSubject().equals(subject)) {
			p++;
		}
		lv.setSelection(p);
		// Gives the list time to lay out the selected row before its child is looked up.
		host.idle(300);
		// Children are indexed from the first visible row, not from the adapter's start.
		lv.getChildAt(p - lv.getFirstVisiblePosition()).findViewById(viewId).performClick();
		host.idle();
	}

	/** The post's comment page, opened from its row in the picture channel. */
	public static CommentActivity comments(Host host, String subject) {
		pictureChannel(host);
		tapInRow(host, subject, R.id.tv_pictureadapterlayout_comment);
		return host.waitFor(CommentActivity.class, 2000);
	}

	/** The home page's banner post (its third picture), with its comments. */
	public static ViewPagerCommentActivity bannerPost(Host host) {
		host.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// The banner comes with the home page's data, so this waits up to 50 times 100 ms for it.
		for (int i = 0; host.focused().findViewById(com.seldanor.R.id.super_pager) == null && i < 50; i++) {
			host.idle(100);
		}
		ViewPager banner = (ViewPager) host.focused().findViewById(com.seldanor.R.id.super_pager);
		((SuperAdapter) banner.getAdapter()).getItem(2).performClick(); // a finger on the third picture
		// Gives the comment page 2 s to open and load.
		host.idle(2000);
		return (ViewPagerCommentActivity) host.top();
	}

	/** Logs in as the seeded 小明, as LoginActivity does after the server's answer. */
	public static void logIn() {
		// The same fields LoginActivity stores; user id 1 is the seeded user.
		User u = new User();
		u.setUserId(1);
		u.setUserName("13800000000");
		u.setNickName("小明");
		UserCenter.getIns().saveUser(u);
	}

	/** Logs in on the login screen the app opened, and leaves the profile it then shows. */
	public static void logInOnScreen(Host host) {
		host.type("UserNameET", "13800000000");
		host.type("passWordET", "abc123");
		host.tap("loginBt");
		// After a login the app shows the profile; back leaves it and returns to the screen that
		// asked for the login.
		host.back();
	}

	public static String text(Host host, String idName, int n) {
		return ((TextView) host.view(idName, n)).getText().toString();
	}

	public static String text(Host host, String idName) {
		return text(host, idName, 0);
	}

	/** The number of comment rows (top comments) of a comment list. */
	public static int rows(Host host, int listId) {
		// Only top comments are counted; replies sit inside their comment's row.
		return ((PtrRecyclerView) host.top().findViewById(listId)).getRefreshableView().getAdapter().getItemCount();
	}
}
