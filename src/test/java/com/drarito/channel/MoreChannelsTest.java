package com.drarito.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.drarito.R;
import com.drarito.host.Host;
import com.drarito.user.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A home page section's "更多" lists its channels as tiles, loads more from the footer, and a tile opens its channel. */
@RunWith(RobolectricTestRunner.class)
public class MoreChannelsTest {
	private static final String SERVER = "http://127.0.0.1:" + Host.PORT;
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		UserCenter.getIns().clearUser(); // as after a logout
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void listsASectionsChannelsAndOpensOne() {
		// as MiddleMainAdapter opens it: the section's title and its more_url from the server
		MoreChannelActivity a = host.start(MoreChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MoreChannelActivity.class).putExtra("titlename", "热门频道").putExtra("url", SERVER + "/TagListPage/1_1_10"));
		// Each tile shows the channel's title, description and time, in the server's order.
		assertTrue(host.texts(host.root()).contains("tv_morechannel_title: 热门频道\n  tv_middlemainitemadapter_title: 搞笑\n"
				+ "  tv_middlemainitemadapter_content: 每天笑一笑\n  tv_middlemainitemadapter_time: 2017-03-11 09:30\n"
				+ "  tv_middlemainitemadapter_title: 美图"));
		ListView list = (ListView) a.findViewById(R.id.listview_morechannel);
		assertEquals(2, list.getAdapter().getCount());
		host.pull("pull_morechannel", false); // page 2 of this section is empty
		// When the footer load brings no more channels, this toast is shown and the list is left
		// as it was.
		assertEquals("敬请期待", host.newToast());
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is 美图, the second tile, whose id is 2.
		host.row("listview_morechannel", 1, false);
		ChannelActivity channel = host.waitFor(ChannelActivity.class, 2000);
		assertEquals("2", channel.getIntent().getStringExtra("id"));
		// The channel's header takes the tile's name.
		assertTrue(host.texts(host.root()).contains("tv_channel_back: 美图"));
	}
}
