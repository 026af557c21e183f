/*
 * Shows one fixed web article in an `Html5WebView` placed inside a `LinearLayout` container. On
 * recreation it restores the saved WebView state instead of loading the address again, and
 * `onSaveInstanceState` stores that state.
 */
package com.gardadex.chinaexpress.view;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.widget.Html5WebView;

public class WebViewActivity extends BaseActivity{
	
	private Html5WebView webView;
	private LinearLayout container;
	private String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = "http://mp.weixin.qq.com/s?__biz=MzAxMzE0ODA5OA==&mid=400063672&idx=2&sn=2d95d9a65a2a3dfdad04f79bf6ae2e89";
		setContentView(R.layout.view_show_outurl2);
		container = (LinearLayout) findViewById(R.id.container);
		webView = new Html5WebView(this);
		
		if (savedInstanceState != null) {
			this.webView.restoreState(savedInstanceState);
		} else {
			this.webView.loadUrl(this.url);
		}
		
		// The view returned by `getLayout()` is added to the container, not the WebView object
		// itself.
		container.addView(webView.getLayout());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}
}
