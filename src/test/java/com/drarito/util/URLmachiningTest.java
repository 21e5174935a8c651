/*
 * Checks how URLmachining splits an address: the path segment before the last is the method, and
 * the last segment, split on underscores, gives its first two parts as first, the third as page
 * and the fourth as number. For 1_3_2_10 that is "1_3", "2" and "10". Addresses with fewer than
 * four parts throw ArrayIndexOutOfBoundsException.
 */
package com.drarito.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address parsing the channel screens rest on: http://host/Method/a_b_page_number. */
@RunWith(RobolectricTestRunner.class)
public class URLmachiningTest {

	@Test
	public void splitsMethodFirstPageAndNumber() {
		// The parts are read from the instance's fields after machining, not from a return value.
		URLmachining m = URLmachining.getInstance();
		m.machining("http://127.0.0.1:18090/ChannelPage/1_3_2_10");
		assertEquals("ChannelPage", m.method);
		assertEquals("1_3", m.first);
		assertEquals("2", m.page);
		assertEquals("10", m.number);
	}

	@Test
	public void addressWithoutFourPartsThrows() {
		for (String url : new String[] { "http://127.0.0.1:18090/ChannelPage/1_3_2", "http://127.0.0.1:18090/ChannelPage" }) {
			try {
				URLmachining.getInstance().machining(url);
				// Reached only if machining did not throw, and then the failure message is the
				// address.
				fail(url);
			} catch (ArrayIndexOutOfBoundsException expected) {
			}
		}
	}
}
