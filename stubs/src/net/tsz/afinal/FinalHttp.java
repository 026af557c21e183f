// Stand-in for afinal's FinalHttp (net.tsz.afinal), written from this app's calls (BaseServer):
// get/post hand the request to loopj's AsyncHttpClient; the callback runs on the main thread.
package net.tsz.afinal;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;

import java.nio.charset.Charset;

public class FinalHttp {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final AsyncHttpClient client = new AsyncHttpClient();

	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		client.get(url, params, new Relay<T>(callBack));
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		client.post(url, params, new Relay<T>(callBack));
	}

	/** Passes loopj's answer on: 2xx → onSuccess(body); another status or no answer → onFailure(t, status, t's message). */
	private static class Relay<T> extends AsyncHttpResponseHandler {
		private final AjaxCallBack<T> callBack;

		Relay(AjaxCallBack<T> callBack) {
			super(Looper.getMainLooper());
			this.callBack = callBack;
		}

		@Override
		public void onStart() {
			callBack.onStart();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			callBack.onSuccess((T) (body == null ? "" : new String(body, UTF8)));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			callBack.onFailure(error, statusCode, error == null ? null : error.getMessage());
		}
	}
}
