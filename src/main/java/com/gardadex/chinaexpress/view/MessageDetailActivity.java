/*
 * Shows one activity message. It reads the message id from the launching intent, posts a signed
 * request for the details, and fills a title, a formatted time, an HTML body with inline images
 * and a WebView loaded from the returned url. In onCreate, loadDetail starts the request before
 * webView is assigned; the response callback that reads webView runs later. The same response
 * fills the share fields the share button passes on; until then they are empty strings.
 */
package com.gardadex.chinaexpress.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.utils.TimeFormatter;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.JumpHelper;
import com.gardadex.utils.HtmlImageGetter;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Registered as the "java2js" JavaScript interface of its own WebView, on API level 17 and up.
 */
@SuppressLint("JavascriptInterface")
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText;
	private Button backButton;
	private ImageButton shareButton;
	private WebView webView ;

	private Context context;

	private TextView msgTitleView;
	private TextView msgTimeView;
	private TextView contentView;


	/**
	 * shareUrl is built from the response's top-level host and url, unlike the info url loaded
	 * into the WebView.
	 */
	private String shareUrl = "";
	private String shareTitle = "";
	private String shareContent = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.view_message_detail);
			context = this ;
			// initViews must precede loadDetail, because the response callback writes to
			// msgTitleView and msgTimeView.
			initViews();
			loadDetail();

			webView=(WebView)findViewById(R.id.content_web);
			WebSettings settings = webView.getSettings();
			// JavaScript is enabled while file access and zoom are turned off. Pages are laid out
			// in a single column, decoded as UTF-8 by default and cached using the default cache
			// mode.
			settings.setJavaScriptEnabled(true);
			settings.setAllowFileAccess(false);
			settings.setBuiltInZoomControls(false);
			settings.setSupportZoom(false);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持自适应屏幕
			settings.setDefaultTextEncodingName("utf-8");
			settings.setAppCacheEnabled(true);
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓冲
			// JS交互
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.addJavascriptInterface(MessageDetailActivity.this,"java2js");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getExtras must be non-null and "LASTID" must hold a String. Otherwise an exception here
	 * reaches onCreate's catch, which also skips the WebView setup that follows.
	 */
	private void loadDetail(){

		//活动消息ID
		Bundle b = getIntent().getExtras();
		String lastID = (String)b.getSerializable("LASTID");

		AsyncHttpClient client = new AsyncHttpClient();
		String url = ApiConfig.apiBackupUrl+ApiConfig.messageDetailPath;
		RequestParams requestParams = new RequestParams();
		//分配请求参数

		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();

		// signature 拼接
		StringBuilder builder = new StringBuilder();
		builder.append(ApiConfig.appId);
		builder.append(ApiConfig.appKey);
		builder.append(nonce);
		builder.append(timeStamp);

		String signatureString =  builder.toString();
		String signatureMD5 =  ValidationUtils.md5Hex(signatureString);
		requestParams.put("appID",ApiConfig.appId);
		requestParams.put("nonce",nonce);
		requestParams.put("timeStamp",timeStamp);
		requestParams.put("signature",signatureMD5);
		requestParams.put("appSystem","android");
		requestParams.put("version",Constant.VERSION_NUM);//版本号
		requestParams.put("messageID", lastID);
		client.post(url,requestParams , new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int resultCode, Header[] headers, byte[] bytes) {
				if (resultCode == 200) {
					String resultString = new String(bytes);

					try {
						JSONObject jsonObject =new JSONObject(resultString);
						int result  = jsonObject.getInt("result");
						// All info fields and the top-level host and url are required. addTime
						// must parse as an int; if it does not, the WebView and share fields are
						// already set, but the title, time and body text stay empty.
						if (result == 1) {

							JSONObject info = jsonObject.getJSONObject("info");
							String title = info.getString("title");
							String addTime = info.getString("addTime");
							String content = info.getString("content");
							String url = info.getString("url");
							String host = jsonObject.getString("host");
							String uri = jsonObject.getString("url");
							shareUrl =host+uri;
							shareTitle = title;
							shareContent =content;
							// The WebView loads the info url, while the TextView below renders the
							// content HTML.
							webView.loadUrl(url);

							// Looked up here rather than in initViews, and handed to
							// HtmlImageGetter, which resolves images for the HTML rendered into
							// it.
							contentView = (TextView)  findViewById(R.id.tv_msgContent);
							HtmlImageGetter imageGetter = new HtmlImageGetter(MessageDetailActivity.this,contentView);
							int time = Integer.parseInt(addTime);
							msgTitleView.setText(title);
							msgTimeView.setText(TimeFormatter.formatTime(time));
							contentView.setText(Html.fromHtml(content.toString(),imageGetter,null));
						}else if(result == 0 ){
							// Error handling matches LoginActivity: a numeric code is required and
							// errorMsg defaults to an empty string.
							dismissLoading();
							String code ="";
							String errorMsg ="";
							code=jsonObject.getString("code");
							try{
								errorMsg = jsonObject.getString("errorMsg");
							}catch (Exception e) {
								e.printStackTrace();
								errorMsg = "";
							}
							int codeInt=Integer.parseInt(code);
							ServerErrorHandler.showErrorToast(context, codeInt, errorMsg);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			// On a transport failure, the fixed code 555 is shown with the request URL; the views
			// keep their layout defaults.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
				error.printStackTrace();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});
	}

	/**
	 * Binds the title bar and header views and routes back and share clicks to this activity's
	 * onClick.
	 */
	private void initViews(){
		//TitleBar
		titleText=(TextView)findViewById(R.id.tv_title_text);
		titleText.setText("消息详情");

		backButton=(Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		shareButton=(ImageButton)findViewById(R.id.share_notice);
		shareButton.setOnClickListener(this);

		msgTitleView = (TextView)findViewById(R.id.tv_msgTitle);
		msgTimeView = (TextView)findViewById(R.id.tv_msgTime);
	}


	@Override
	public void onClick(View v) {
		// Back returns, share passes the current share fields on, and any other id is ignored.
		switch (v.getId()) {
			case R.id.btn_back:
				 goBack();
				break;
			case R.id.share_notice:
				share();
				break;
			default:
				break;
		}
	}
	//分享功能
	private void share(){

		// The server sends these as plain text (the content is shown as it is), so they are shared
		// as they are.
		JumpHelper.shareToSocialPlatforms(this, shareUrl, shareContent);
	}
}
