/*
 * Base listener for the service classes: onStart shows a loading ProgressDialog, and onSuccess or
 * onFail dismisses it, unless it was built with isNoProgress true. Screens subclass it to receive
 * the parsed bean or the failure.
 */
package com.gardadex.chinaexpress.service;

import android.app.ProgressDialog;
import android.content.Context;

public class ServiceCallBack<T> {
	private ProgressDialog customProgress;
	private Context mContext;
	private boolean isNoProgress = false;

	public ServiceCallBack(Context mContext) {
		this.mContext = mContext;
	}

	public ServiceCallBack(Context mContext, boolean isNoProgress) {
		this.mContext = mContext;
		this.isNoProgress = isNoProgress;
	}

	public void onStart() {
		try {
			// Any exception, for example from a context that cannot show a dialog, is printed
			// instead of thrown.
			if (!isNoProgress) {
				customProgress = new ProgressDialog(mContext);
				customProgress.setMessage("数据加载中");
				customProgress.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the dialog made by onStart; the catch also absorbs the case where onStart made
	 * none.
	 */
	public void onFail() {
		try {
			if (!isNoProgress) {
				customProgress.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onFail(String msg) {
		// the services report failures here; onFail() is what some screens override
		onFail();
	}

	public void onSuccess(T t) {
		try {
			if (!isNoProgress) {
				customProgress.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
