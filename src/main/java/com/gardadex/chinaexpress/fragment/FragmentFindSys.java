/*
 * Shows a paged list of system messages loaded from the message list API. onCreateView keeps its
 * root view and list across rebuilds and requests page 1 only while messageList is empty.
 * loadFirstPage, pullRefresh and loadNextPage set page and refreshMode, then call requestMessages,
 * which posts a signed request. The async handler passes a status-200 body to parseResponse, or on
 * failure shows an error toast and undoes a next-page increment. Both paths end in
 * updateLoadState, which uses refreshMode to decide which list animation to finish.
 */
package com.gardadex.chinaexpress.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.MessageAdapter;
import com.gardadex.chinaexpress.dao.MessageItemInfo;
import com.gardadex.chinaexpress.view.MessageDetailActivity;
import com.gardadex.chinaexpress.widget.Pull2RefreshListView;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现 _ 系统消息列表
 */
public class FragmentFindSys extends Fragment {
	private final String TAG = "FragmentFindSys";
	/** fragment视图 */
	private View rootView;
	/** 消息列表 */
	private Pull2RefreshListView listView;
	/** 消息适配器 */
	private MessageAdapter adapter;
	/** 消息列表 */
	private ArrayList<MessageItemInfo> messageList = new ArrayList<MessageItemInfo>();
	/** 上下文 */
	private Context activityContext;
	/** 当前页 */
	private int page = 1;
	/** 消息总数 */
	private int totalCount = 0;
	/** 每页条数 */
	private int pageSize = 10;
	/** 刷新方式:11下拉刷新,10加载下页 */
	private int refreshMode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activityContext = getActivity();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find_sys, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}

		initListView();

		// Only an empty list triggers a first-page request, so coming back to a fragment that
		// already has messages sends no new request.
		if (messageList.size() == 0) {
			loadFirstPage();
		}
		return rootView;
	}

	/**
	 * 初始化列表,适配器
	 */
	private void initListView() {
		if (listView == null) {
			listView = (Pull2RefreshListView) rootView
					.findViewById(R.id.fragment_find_sys_list);
			// Load-more is on and triggered automatically while pull refresh is off; the refresh
			// listener below still turns load-more back on before reloading page 1.
			listView.setCanLoadMore(true);
			listView.setCanRefresh(false);
			listView.setAutoLoadMore(true);
			listView.setMoveToFirstItemAfterRefresh(false);
			listView.setDoRefreshOnUIChanged(false);

			listView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					listView.setCanLoadMore(true);
					pullRefresh();
				}
			});
			listView.setOnLoadListener(new Pull2RefreshListView.OnLoadListener() {

				@Override
				public void onLoadMore() {
					loadNextPage();
				}
			});

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Position 0 is skipped and position n maps to list index n-1, so tapping
					// position 3 opens the message at index 2; its id is passed under the key
					// "LASTID".
					if (position > 0) {
						String msgid = messageList.get(position - 1).getMsgid();
						// 点击消息跳转到消息详情
						Bundle bundle = new Bundle();
						bundle.putSerializable("LASTID", msgid);
						Intent intent = new Intent(getActivity(),
								MessageDetailActivity.class);
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.right_in,
								R.anim.right_out);
					}
				}
			});
		}
		if (adapter == null) {
			adapter = new MessageAdapter(activityContext, messageList);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		refreshMode = 10;
		// The page is advanced before the request and rolled back if the request fails.
		page += 1;
		requestMessages();
	}

	/**
	 * 加载首页(进入消息列表时)
	 */
	public void loadFirstPage() {
		refreshMode = 11;
		page = 1;
		requestMessages();
	}

	/**
	 * 下拉刷新
	 */
	private void pullRefresh() {
		refreshMode = 11;
		page = 1;
		requestMessages();
	}

	/**
	 * 消息请求
	 */
	private void requestMessages() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl + ApiConfig.messageListPath;
		RequestParams params = new RequestParams();
		// Each request gets a random UUID nonce and the current time in milliseconds, and the
		// signature is the MD5 hex of appId, appKey, nonce and timestamp joined in that order.
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put("signature",
				ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce
						+ timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("page", page);
		params.put("pageSize", pageSize);
		Log.i("test", url + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 is parsed; other success statuses trigger nothing more, not even
				// updateLoadState.
				if (statusCode == 200) {
					String responseString = new String(responseBody);
					parseResponse(responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(activityContext, 555, url);
				// A failed next-page request rolls page back, e.g. from 3 to 2, so the next scroll
				// asks for page 3 again; in refresh mode page stays at 1.
				if (refreshMode == 10) {
					page -= 1;
				}
				updateLoadState();
			}
		});
	}

	/**
	 * 解析消息列表响应,更新列表或提示错误
	 */
	private void parseResponse(String responseString) {
		Log.i("test", responseString);
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			int result = jsonObject.getInt("result");
			// Result 1 carries page.count and a list of items with title and messageID; result 0
			// carries a code string.
			if (result == 1) {// 成功
				JSONObject page = jsonObject.getJSONObject("page");
				totalCount = page.getInt("count");
				JSONArray messageArray = jsonObject.getJSONArray("list");
				for (int i = 0; i < messageArray.length(); i++) {
					JSONObject item = (JSONObject) messageArray.get(i);
					String title = item.getString("title");
					String id = item.getString("messageID");
					MessageItemInfo info = new MessageItemInfo();
					info.setMsgtitle(title);
					info.setMsgid(id);
					// contains uses MessageItemInfo's equals to decide duplicates, so reloading
					// page 1 adds only items the list does not already hold as equal.
					if (!messageList.contains(info)) {
						messageList.add(info);
					}
				}
				adapter.updateMessages(messageList);
			} else if (result == 0) {// 失败
				String errorCode = jsonObject.getString("code");
				// Code "114" only switches off further loading; any other code is parsed as an
				// integer and shown with errorMsg, or with an empty string when errorMsg is
				// absent. A non-numeric code makes parseInt throw into the outer catch.
				if (errorCode.equals("114")) {
					// 没有数据
					listView.setCanLoadMore(false);
				} else {
					String errorMessage;
					try {
						errorMessage = jsonObject.getString("errorMsg");
					} catch (Exception e) {
						e.printStackTrace();
						errorMessage = "";
					}
					int code = Integer.parseInt(errorCode);
					ServerErrorHandler.showErrorToast(activityContext, code, errorMessage);
				}
			}
		} catch (Exception e) {
			// Any JSON or parse error lands here; next-page mode rolls page back as onFailure
			// does, and finally still completes the list state.
			e.printStackTrace();
			if (refreshMode == 10) {
				page -= 1;
			}
		} finally {
			updateLoadState();
		}
	}

	/**
	 * 更新列表加载状态
	 */
	public void updateLoadState() {
		// Once a known total is reached, load-more is turned off; e.g. count 25 and 25 stored
		// items. Mode 10 then ends the load-more footer and mode 11 ends the refresh, which also
		// covers loadFirstPage.
		if ((totalCount != 0) && (totalCount == messageList.size())) {
			listView.setCanLoadMore(false);
		}
		if (refreshMode == 10) {
			listView.onLoadMoreComplete();
		}
		if (refreshMode == 11) {
			listView.onRefreshComplete();
		}
	}
}
