/*
 * Shows the user's push messages in a pull-to-refresh list that is fetched page by page from the
 * server. It opens a message's target screen when the user taps a row, or at once when the
 * activity is launched from a push notification. onCreate builds the list and adapter and requests
 * the first page. onRefresh and onLoadMore each call loadMessages after a two-second delay.
 * loadMessages is the only place rows are added: its response handler fills messageList for the
 * adapter and messageArray with the raw JSON. pageNumber, shared by all three, decides whether a
 * response replaces the rows or appends to them.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.MessageAdapter;
import com.gardadex.chinaexpress.dao.ActiveListBean;
import com.gardadex.chinaexpress.dao.MessageItemInfo;
import com.gardadex.utils.JumpHelper;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.gardadex.utils.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private TextView titleText; // 标题
	private Button backButton; // 返回按钮
	private JSONArray messageArray = new JSONArray(); // 解析消息(已加载的全部行)
	private Context activityContext; // 当前活动
	private XListView listView; // 数据列表
	private ArrayList<MessageItemInfo> messageList; // 消息集合
	private MessageAdapter messageAdapter; // 消息适配类
	private MessageItemInfo currentMessage; // 当前消息
	private Handler handler; // 异步刷新ui
	private int pageSize = 15; // 每页大小
	private int pageNumber = 0; // 页码-每次请求前加一，刷新就置0

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.view_message_list);
			activityContext = this;
			// initViews looks up views in the inflated layout, so it must follow setContentView.
			initViews();

			handler = new Handler();
			listView = (XListView) findViewById(R.id.listviewMessage);// 数据列表
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(this);

			messageList = new ArrayList<MessageItemInfo>();
			messageAdapter = new MessageAdapter(getApplicationContext(), messageList);
			listView.setAdapter(messageAdapter);

			// The first page is requested before the push payload is read, so the list still loads
			// when a notification sends the user straight on to another screen.
			loadMessages();

			if (getIntent() != null) {
				Bundle extras = getIntent().getExtras();
				// Without extras, getExtras returns null and this call throws into the outer
				// catch; that skips the jump but leaves the list request already sent.
				String jsonString = extras.getString(JPushInterface.EXTRA_EXTRA);
				try {
					Gson gson = new Gson();
					// Parsed into the same ActiveListBean.ListEntity that a row tap uses, so both
					// paths open screens through one JumpHelper call; a parse or jump failure is
					// only logged.
					ActiveListBean.ListEntity fromJson = gson.fromJson(jsonString, ActiveListBean.ListEntity.class);
					JumpHelper.jumpToActivity(this, fromJson, false);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void loadMessages() { // 向服务器请求消息列表

		// The page advances before the request, whatever its outcome: after onRefresh sets 0 this
		// asks for page 1, and each later load-more asks for 2, 3 and so on.
		pageNumber += 1;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		final String url = ApiConfig.apiBaseUrl + ApiConfig.messageListPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		// The signature is the MD5 of appId, appKey, nonce and timeStamp joined in that
		// order. The server must rebuild the same string, so the order cannot change.
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);

		// The server pages the list with these two values, and pageSize stays 15.
		params.put("page", pageNumber);
		params.put("pageSize", pageSize);

		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String responseText = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(responseText);
						int result = jsonObject.getInt("result");
						if (result == 1) { // result=1，请求成功
							// Both collections are reset together, so index i in messageArray
							// keeps matching row i in messageList.
							if (pageNumber == 1) { // 第一页(刷新)换掉旧行
								messageList.clear();
								messageArray = new JSONArray();
							}
							// Kept in a field so the item click handler can read the raw JSON of
							// every loaded row.
							JSONArray pageArray = jsonObject.getJSONArray("list");
							for (int i = 0; i < pageArray.length(); i++) {
								JSONObject messageObject = (JSONObject) pageArray.get(i);
								// The raw row is stored before title and messageID are read. A row
								// lacking either field therefore lands in messageArray but not in
								// messageList, and the throw drops the rest of the page in the
								// outer catch.
								messageArray.put(messageObject);
								String title = messageObject.getString("title");
								String msgID = messageObject.getString("messageID");

								currentMessage = new MessageItemInfo();
								currentMessage.setMsgtitle(title);
								currentMessage.setMsgid(msgID);

								messageList.add(currentMessage);
								if (!messageList.contains(currentMessage)) {
									messageList.add(currentMessage);
								}
								// The adapter is notified once per row rather than once per page.
								messageAdapter.notifyDataSetChanged();

								// Set again for every row; each copy reads messageArray only when
								// tapped, so rows from later pages are reachable through whichever
								// copy was set last.
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
										try {
											// Tapping the first message gives position 1 and reads
											// messageArray index 0; the row is re-parsed from its
											// raw JSON because MessageItemInfo holds only the
											// title and ID.
											Gson gson = new Gson();
											// 列表带有下拉头，位置需减一
											ActiveListBean.ListEntity fromJson = gson.fromJson(
													((JSONObject) messageArray.get(position - 1)).toString(),
													ActiveListBean.ListEntity.class);
											JumpHelper.jumpToActivity(MessageListActivity.this, fromJson, false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						} 
						else if (result == 0) { // 请求失败
							dismissLoading();
							String code = jsonObject.getString("code");
							// errorMsg is optional and stays empty when absent, while a missing
							// code throws and ends in the outer catch without a toast.
							String errorMsg = "";
							try {
								errorMsg = jsonObject.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A code that is not numeric throws here, so no toast is shown.
							int codeInt = Integer.parseInt(code);
							ServerErrorHandler.showErrorToast(activityContext, codeInt, errorMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i("test", "响应超时");
				// Network failures and timeouts are reported as 555, with the request URL in place
				// of a server message.
				ServerErrorHandler.showErrorToast(activityContext, 555, url);
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Both pull gestures wait two seconds on the UI handler before sending the request.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// loadMessages increments it first, so the refresh requests page 1.
				pageNumber = 0;
				loadMessages();
				// Re-attaching the adapter redraws from messageList; finishRefresh follows at
				// once, so the header stops before the page-1 response replaces the rows.
				listView.setAdapter(messageAdapter);
				finishRefresh();
			}
		}, 2000);

	}

	/**
	 * 结束刷新和加载
	 */
	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();// 本次加载完成
		// Formats the current time for the refresh header as year, month and day, then 24-hour
		// time with seconds.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String date = dateFormat.format(new Date(System.currentTimeMillis()));
		listView.setRefreshTime(date);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 在现有list下，反复加载本方法，无需置页码
				loadMessages();
				// Redraws only the rows already held; the new page shows when its response
				// notifies the adapter.
				messageAdapter.notifyDataSetChanged();
				finishRefresh();
			}
		}, 2000);
	}

	private void initViews() { // 初始化控件
		titleText = (TextView) findViewById(R.id.tv_title_text);
		titleText.setText("消息中心");
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// goBack is inherited from BaseActivity and handles leaving this screen.
			goBack();
			break;
		default:
			break;
		}
	}
}
