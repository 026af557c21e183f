/*
 * Thin wrappers over FinalHttp that send a GET or POST to ApiConfig.apiBackupUrl plus the given
 * path and relay the request's start, success and failure to the caller's HttpCallBack. Each call
 * makes a new FinalHttp client and returns at once; results arrive later through the callback. The
 * progress hooks only defer to the library's defaults and are not forwarded.
 */
package com.gardadex.chinaexpress.service.http;

import com.gardadex.chinaexpress.ApiConfig;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 
 * @Description 网络数据
 * 
 */
public class HttpData {
	/**
	 * callBack is used inside the callbacks without a null check, so it must be non-null. url is
	 * concatenated as is, with no separator added.
	 */
	public static void get(String url, HttpParams params, final HttpCallBack callBack) {
		FinalHttp httpGet = new FinalHttp();
		httpGet.get(ApiConfig.apiBackupUrl + url, params, new AjaxCallBack<Object>() {
			@Override
			public boolean isProgress() {
				return super.isProgress();
			}

			@Override
			public void onStart() {
				super.onStart();
				callBack.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				callBack.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Both failure overloads end in the same two-argument callback, so errorNo is
				// dropped and the caller sees only the throwable and the message.
				callBack.onFailure(t, strMsg);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				callBack.onFailure(t, strMsg);
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}

			@Override
			public int getRate() {
				return super.getRate();
			}
		});
	}

	public static void post(String url, HttpParams params, final HttpCallBack callBack) {
		FinalHttp httpPost = new FinalHttp();
		// Same relay as get, sent as a POST.
		httpPost.post(ApiConfig.apiBackupUrl + url, params, new AjaxCallBack<Object>() {
			@Override
			public boolean isProgress() {
				return super.isProgress();
			}

			@Override
			public void onStart() {
				super.onStart();
				callBack.onStart();
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}

			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				callBack.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				callBack.onFailure(t, strMsg);
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				callBack.onFailure(t, strMsg);
			}

			@Override
			public AjaxCallBack<Object> progress(boolean progress, int rate) {
				return super.progress(progress, rate);
			}

			@Override
			public int getRate() {
				return super.getRate();
			}
		});
	}
}
