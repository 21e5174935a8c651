package com.drarito.mine;

import android.content.Intent;

import com.drarito.host.Host;
import com.drarito.user.User;
import com.drarito.user.UserCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class T15ScratchTest {
	@Test
	public void camera() {
		Host host = new Host();
		User u = new User();
		u.setUserId(1);
		u.setNickName("小明");
		UserCenter.getIns().saveUser(u);
		host.start(UserPagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserPagerActivity.class));
		host.tap("headUrlLL_userpager");
		host.view("cameraBt").performClick();
		host.close();
	}
}
