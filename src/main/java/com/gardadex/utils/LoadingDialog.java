package com.gardadex.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * "加载中" progress dialog; the dialog is made on the first show, so the context may still be
 * null when this object is built.
 */
public class LoadingDialog {
	private Context context;
	private ProgressDialog dialog;

	public LoadingDialog(Context context) {
		this.context = context;
	}

	public void show() {
		if (dialog == null) {
			// The dialog takes the context held at the first show, so it must be non-null by then.
			// Later shows reuse the same dialog.
			dialog = new ProgressDialog(context);
			dialog.setMessage("加载中...");
		}
		dialog.show();
	}

	public void dismissDialog() {
		// Does nothing before the first show or when the dialog is already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
