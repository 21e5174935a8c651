// Stand-in for the old WeChat SDK libammsdk (not served): the WeChat login request and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		/** The auth code the app trades for an access token. */
		public String code;
		public String state;
	}
}
