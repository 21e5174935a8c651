package com.drarito.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarito.all.ContentBean;
import com.drarito.host.Host;
import com.drarito.recommend.RecinmmendEitiy;
import com.drarito.recommend.TuJiEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;

/** Each reply shape the callers parse, from NetService and the server replacement, parsed as those callers do. */
@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {
	private Host host;
	private final NetService net = NetService.getIns();

	@Before
	public void setUp() {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** The reply text handed to the callback on the main thread. */
	private String call(Consumer<AjaxCallBack<String>> request) {
		final String[] reply = new String[1];
		request.accept(new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				reply[0] = t;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				reply[0] = "failed " + errorNo + " " + strMsg;
			}
		});
		for (int i = 0; i < 50 && reply[0] == null; i++) {
			host.idle(100);
		}
		return reply[0];
	}

	@Test
	public void envelopeWithAnObjectBindsPostsByFieldName() throws Exception {
		// as RecommendModifyActivity: getResult, then Gson of data into ContentBean
		JSONObject root = new JSONObject(call(cb -> net.getRecommend("RecommendPage", 1, "", cb)));
		Result result = new Result();
		JSONObject data = root.getJSONObject("data");
		result.setCode(root.getString("code"));
		result.setMessage(root.getString("message"));
		result.setToken(root.getString("token"));
		result.setData(data.toString());
		assertEquals("200", result.getCode());
		assertEquals("OK", result.getMessage());
		List<RecinmmendEitiy> posts = new Gson().fromJson(result.getData(), ContentBean.class).getContent();
		assertEquals(10, posts.size());
		RecinmmendEitiy cat = null;
		for (RecinmmendEitiy p : posts) {
			if (p.getBlogid() == 1) {
				cat = p;
			}
		}
		assertEquals("video", cat.getType());
		assertEquals("猫咪弹钢琴", cat.getSubject());
		assertEquals("一只会弹钢琴的猫", cat.getDescription());
		assertTrue(cat.getImg().endsWith("/img/post-1.png") && cat.getShare().startsWith("http"));
		assertEquals(101, (int) Integer.valueOf(cat.getVid()));
		assertEquals("2017-03-01 09:00  drarito", cat.getDateline() + "  " + cat.getSource());
		assertEquals("12/1/3", cat.getLike() + "/" + cat.getUnlike() + "/" + cat.getFavnum());
		assertTrue(Integer.parseInt(cat.getReplynum()) > 0);
		assertEquals("000", cat.getIs_like() + cat.getIs_unlike() + cat.getIs_fav());
		assertEquals("1 搞笑", cat.getTags().get(0).getTag_id() + " " + cat.getTags().get(0).getTag_name());
	}

	@Test
	public void dataAsAnArrayAndBareArrays() throws Exception {
		// as SearchModifyActivity.getHotwords
		JSONObject hot = new JSONObject(call(cb -> net.HotWords(cb)));
		assertEquals("200", hot.getString("code"));
		JSONArray words = hot.getJSONArray("data");
		assertEquals("猫咪", words.getJSONObject(0).getString("keywords"));
		// as the album callers: a top-level array read by Gson
		List<TuJiEntity> album = new Gson().fromJson(call(cb -> net.tuji(7, cb)), new TypeToken<List<TuJiEntity>>() {
		}.getType());
		assertTrue(album.size() > 1);
		assertTrue(album.get(0).getImg().startsWith("http") && !album.get(0).getExplain().isEmpty());
		// an unknown album is an empty array, not an error
		assertEquals(0, new JSONArray(call(cb -> net.tuji(999, cb))).length());
	}

	@Test
	public void msgRepliesSayOkThenAlready() throws Exception {
		assertEquals("ok", new JSONObject(call(cb -> net.commentclick(1, 1, "like", cb))).getString("msg"));
		assertEquals("already", new JSONObject(call(cb -> net.commentclick(1, 1, "unlike", cb))).getString("msg"));
		assertEquals("ok", new JSONObject(call(cb -> net.onClik(1, 3, "like", cb))).getString("msg"));
		assertEquals("already", new JSONObject(call(cb -> net.onClik(1, 3, "like", cb))).getString("msg"));
	}

	@Test
	public void dataFieldsTheCallersRead() throws Exception {
		// WelComeActivity: data.first_pic
		JSONObject welcome = new JSONObject(call(cb -> net.Welcome(cb)));
		assertEquals("OK", welcome.getString("message"));
		assertTrue(welcome.getJSONObject("data").getString("first_pic").startsWith("http"));
		// Modifypassword1Activity and RegistActivity: data.vcode, then VerificateCode with it
		JSONObject code = new JSONObject(call(cb -> net.getVerificationCode("13700000000", "3", cb)));
		assertEquals("OK", code.getString("message"));
		String vcode = code.getJSONObject("data").getString("vcode");
		assertFalse(vcode.isEmpty());
		assertEquals("OK", new JSONObject(call(cb -> net.VerificateCode("13700000000", vcode, cb))).getString("message"));
		assertFalse("OK".equals(new JSONObject(call(cb -> net.getVerificationCode("123", "3", cb))).getString("message")));
		// ChannelActivity: data.subscription "0" until Subscrip adds the channel
		assertEquals("0", subscription());
		assertEquals("OK", new JSONObject(call(cb -> net.Subscrip("1", "2", "13800000000", "add", cb))).getString("message"));
		assertEquals("1", subscription());
	}

	private String subscription() throws Exception {
		JSONObject reply = new JSONObject(call(cb -> net.isSubscrip("2", "1", cb)));
		assertEquals("OK", reply.getString("message"));
		return reply.getJSONObject("data").getString("subscription");
	}
}
