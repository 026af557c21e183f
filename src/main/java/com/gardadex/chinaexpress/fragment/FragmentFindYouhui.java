/*
 * Shows the paged offers list with the same flow as FragmentFindSys, but sends type 2 with each
 * request and shows an empty-state text when no offers are held. onCreateView reuses its root view
 * and list, and requests page 1 only while messageList is empty. The loader methods set page and
 * refreshMode before requestMessages posts the signed request. The response callback routes to
 * parseResponse, or on failure rolls back a next-page increment. Both end in updateLoadState,
 * which stops load-more once count items are held and finishes the matching list animation.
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
import android.widget.TextView;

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
 * 发现 _ 优惠列表
 */
public class FragmentFindYouhui extends Fragment {
	private final String TAG = "FragmentFindSys";
	/** fragment视图 */
	private View rootView;
	/** 优惠列表 */
	private Pull2RefreshListView listView;
	/** 优惠适配器 */
	private MessageAdapter adapter;
	/** 优惠列表 */
	private ArrayList<MessageItemInfo> messageList = new ArrayList<MessageItemInfo>();
	/** 上下文 */
	private Context activityContext;
	/** 当前页 */
	private int page = 1;
	/** 优惠总数 */
	private int totalCount = 0;
	/** 每页条数 */
	private int pageSize = 10;
	/** 刷新方式:11下拉刷新,10加载下页 */
	private int refreshMode;
	/** 暂无优惠提示 */
	private TextView emptyTipView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activityContext = getActivity();
		if (rootView == null) {
			// Inflates the same layout and list id as the system list; the empty tip view is
			// looked up from this layout too.
			rootView = inflater.inflate(R.layout.fragment_find_sys, container, false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}

		initListView();

		// A first-page request is made only when nothing is loaded, so a rebuilt view keeps the
		// offers already fetched.
		if (messageList.size() == 0) {
			loadFirstPage();
		}
		return rootView;
	}

	/**
	 * 初始化优惠列表,适配器
	 */
	private void initListView() {
		if (listView == null) {
			listView = (Pull2RefreshListView) rootView
					.findViewById(R.id.fragment_find_sys_list);
			// Load-more is on and automatic, pull refresh is off; the refresh listener re-enables
			// load-more before reloading page 1.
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
					// Position 0 is ignored and position n opens list index n-1, e.g. position 1
					// opens the first offer, whose id is passed as "LASTID".
					if (position > 0) {
						String msgid = messageList.get(position - 1).getMsgid();
						// 点击优惠跳转到优惠详情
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
		if (emptyTipView == null) {
			emptyTipView = (TextView) rootView
					.findViewById(R.id.fragment_active_no_youhui);
			emptyTipView.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		refreshMode = 10;
		page += 1;
		requestMessages();
	}

	/**
	 * 加载首页(进入优惠列表时)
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
	 * 优惠请求
	 */
	private void requestMessages() {
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl + ApiConfig.messageListPath;
		RequestParams params = new RequestParams();
		// The signature is the MD5 hex of appId, appKey, the random nonce and the millisecond
		// timestamp joined in that order.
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
		// Same URL and fields as the system list request; the type 2 field is added only here.
		params.put("type", 2);
		params.put("pageSize", pageSize);
		Log.i("test", url + params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 reaches parseResponse; other success statuses do nothing
				// further.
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
				// A failed next-page request lowers page again, e.g. from 2 back to 1, so the next
				// scroll asks for page 2 again.
				if (refreshMode == 10) {
					page -= 1;
				}
				updateLoadState();
			}
		});
	}

	/**
	 * 解析优惠列表响应,更新列表或提示错误
	 */
	private void parseResponse(String responseString) {
		Log.i("test", responseString);
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			int result = jsonObject.getInt("result");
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
					// Items already held, as judged by MessageItemInfo's equals, are not added
					// again, so a page-1 reload adds only new offers.
					if (!messageList.contains(info)) {
						messageList.add(info);
					}
				}
				adapter.updateMessages(messageList);
				// A success with no items held so far, e.g. an empty list on page 1, shows the
				// empty tip.
				if (messageList.size() == 0) {
					emptyTipView.setVisibility(View.VISIBLE);
				}
			} else if (result == 0) {// 失败
				String errorCode = jsonObject.getString("code");
				// Code "114" ends load-more and shows the tip when nothing is held; other codes go
				// to the error toast, and a non-numeric code throws into the outer catch.
				if (errorCode.equals("114")) {
					// 没有数据
					listView.setCanLoadMore(false);
					if (messageList.size() == 0) {
						emptyTipView.setVisibility(View.VISIBLE);
					}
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
			e.printStackTrace();
			// Parse or missing-key errors roll back a next-page increment; the finally block still
			// ends the list's loading state.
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
		// With count 12 and 12 stored offers load-more is turned off; a count of 0 never turns it
		// off here. Mode 10 ends load-more and mode 11 ends the refresh.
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
