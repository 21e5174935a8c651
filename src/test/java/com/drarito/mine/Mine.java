package com.drarito.mine;

import android.content.Intent;
import android.widget.TextView;

import com.drarito.host.Host;
import com.drarito.user.User;
import com.drarito.user.UserCenter;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Brings a test to the Mine tab as the seeded 小明, and asks the server replacement what it keeps. */
final class Mine {
	private Mine() {
	}

	/** Logs in as LoginActivity does after the server's answer, and shows the Mine tab. */
	static void open(Host host) {
		User u = new User();
		u.setUserId(1);
		u.setUserName("13800000000");
		u.setNickName("小明");
		UserCenter.getIns().saveUser(u);
		host.start(MineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MineActivity.class));
	}

	/** The server's JSON answer to GET path (form null) or to a form POST. */
	static JSONObject call(String path, String form) throws Exception {
		// The path goes straight after the slash, so a query string can ride in it, as
		// "LookSubscrip?uid=1" does.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.PORT + "/" + path).openConnection();
		if (form != null) {
			// Setting doOutput makes this a POST of the form; with form null the request stays a
			// GET.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * n picks the n-th view with this id name, for ids repeated across list rows.
	 */
	static String text(Host host, String idName, int n) {
		return ((TextView) host.view(idName, n)).getText().toString();
	}

	static String text(Host host, String idName) {
		return text(host, idName, 0);
	}
}
