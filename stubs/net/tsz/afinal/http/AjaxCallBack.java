// Stand-in for the afinal library (not served): the callback FinalHttp hands a reply to, on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** The reply of a request that ended with an HTTP 2xx status. */
	public void onSuccess(T t) {
	}

	/**
	 * The request failed: errorNo is the HTTP status, or 0 when no answer came; strMsg is the
	 * reply text or the error's message.
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
