package com.drarito.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarito.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Feedback from the settings: an empty text refused; a text sent, thanked for, and the screen closed. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		Mine.open(host);
		// Feedback sits behind a login; SettingsTest shows this row opens LoginActivity when
		// nobody is logged in, so Mine.open logs in first.
		host.tap("settingLL_mine");
		host.tap("yijianLL_setting");
		assertTrue(host.top() instanceof IdeaActivity);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** What the server has been sent. */
	private List<Map<String, Object>> feedback() {
		// Reads the server replacement's kept list by reflection, so the field name "feedback"
		// must match that class's field.
		return ReflectionHelpers.getField(host.server(), "feedback");
	}

	@Test
	public void sendsTheFeedbackAndCloses() {
		host.type("contentEt", "希望多一些美食视频");
		host.tap("subBt");
		assertEquals("感谢您的反馈，我们将不断完善!", host.newToast());
		assertTrue(host.top() instanceof SettingActivity);
		assertEquals(1, feedback().size());
		assertEquals("希望多一些美食视频", feedback().get(0).get("content"));
		assertEquals("2", feedback().get(0).get("type"));
	}

	@Test
	public void refusesAnEmptyTextAndSaysWhatTheServerRefused() {
		host.tap("subBt");
		assertEquals("您输入为空", host.newToast());
		host.type("contentEt", "   "); // not empty to the app, empty to the server
		host.tap("subBt");
		// The second refusal comes from the server, and the feedback screen stays open after it.
		assertEquals("请稍后重试内容为空", host.newToast());
		assertTrue(host.top() instanceof IdeaActivity);
		// Neither refused text reaches the server's list.
		assertEquals(0, feedback().size());
	}
}
