// Stand-in for afinal's AjaxCallBack (net.tsz.afinal.http), written from this app's calls (BaseServer).
package net.tsz.afinal.http;

/**
 * Unlike afinal's AjaxCallBack, this stub has no onLoading progress callback, so no upload or
 * download progress is reported.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	/** FinalHttp reports every failure (non-2xx status or network error) through this form only. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	/** Older form, kept because callers override it; FinalHttp does not call it. */
	public void onFailure(Throwable t, String strMsg) {
	}
}
