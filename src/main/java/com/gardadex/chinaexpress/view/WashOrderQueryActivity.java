/*
 * Shows one order's shop name, item lines and total, fetched by the `orderSn` passed in the
 * launching intent. It then lets the user confirm payment. `onCreate` runs `initViews`, which sets
 * the title from the SHOPTYPE extra and calls `initList`, which shows the loading dialog and
 * starts `loadOrderDetail`. The submit button opens a confirmation dialog whose positive button
 * calls `payOrder` with the same `orderSn`. `payOrder` fetches a payment page URL, opens
 * `PayHuiUrlActivity` with it and closes this screen.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.OrderGoodsAdapter;
import com.gardadex.chinaexpress.dao.OrderListInfo;
import com.gardadex.utils.AlertIsoDialog;
import com.gardadex.utils.MyListView;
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

public class WashOrderQueryActivity extends BaseActivity implements View.OnClickListener {
	
	private Button backButton, submitButton;
	private TextView titleText, shopNameView, totalView;
	private MyListView orderListView;
	private OrderGoodsAdapter adapter;
	private ArrayList<OrderListInfo> orderItems;
	private OrderListInfo orderItem;
	private Context context;
	/**
	 * Empty until `initList` reads it from the intent; the payment call uses whatever value it
	 * holds when the user confirms.
	 */
	private String orderSn = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.view_wash_car_query_order);
			this.context = this;
			// Any exception thrown during view setup, such as missing extras, is caught and
			// printed here. The screen then stays partly initialised.
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title_text);
		titleText.setText("洗车订单");
		shopNameView = (TextView) findViewById(R.id.tv_shopName);
		totalView = (TextView) findViewById(R.id.tv_allTotal);
		submitButton = (Button) findViewById(R.id.btn_submit_order);
		submitButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		// SHOPTYPE must be a numeric String extra, or `parseInt` or the cast throws. A value of 0
		// gives the fuel-order title and 1 the wash-order title. Any other value keeps the title
		// set above.
		int shoptype = Integer.parseInt((String)bundle.getSerializable("SHOPTYPE"));
		if (shoptype == 0) {
			titleText.setText("加油订单");
		}else if (shoptype == 1) {
			titleText.setText("洗车订单");
		}
		initList();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_submit_order:
			// Payment starts only from the positive button. The negative button just closes the
			// dialog.
			new AlertIsoDialog(this).builder().setTitle("温馨提示").setMsg("确认购买当前选中的商品")
			.setPositiveButton("确认", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					payOrder(orderSn);
				}
			}).setNegativeButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			}).show();
			break;
		default:
			break;
		}
	}
	
	private void initList() {
		// The loading dialog is dismissed when the server answers with result 1 or 0 and when the
		// request fails. An unparseable body leaves it showing.
		showLoading();
		orderListView = (MyListView) findViewById(R.id.myorderInfo);
		orderItems = new ArrayList<OrderListInfo>();
		adapter = new OrderGoodsAdapter(getApplicationContext(), orderItems);
		orderListView.setAdapter(adapter);
		Bundle bundle = getIntent().getExtras();
		orderSn = (String) bundle.getSerializable("orderSn");
		loadOrderDetail(orderSn);
	}
	
	private void loadOrderDetail(String sn) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ApiConfig.apiBackupUrl + ApiConfig.orderDetailPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		// `accessToken` is not declared in this class, so it comes from `BaseActivity`.
		params.put("accessToken", accessToken);
		params.put("orderSn", sn);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String response = new String(responseBody);
					Log.e("TAG", response);
					try {
						JSONObject json = new JSONObject(response);
						int result = json.getInt("result");
						// The expected body is `info.order.payPrice` plus an array `info.info`,
						// where each entry has a `shopName` and a `goods` array. When there are
						// several entries, each one overwrites the shop name, so the last name is
						// shown.
						if (result == 1) {
							dismissLoading();
							JSONObject jbuy = json.getJSONObject("info");
							JSONObject order = jbuy.getJSONObject("order");
							// `payPrice` is shown as text with a currency sign added; it is not
							// parsed as a number.
							String payPrice = order.getString("payPrice");
							totalView.setText("￥"+payPrice);
							JSONArray info = jbuy.getJSONArray("info");
							for (int i = 0; i < info.length(); i++) {
								JSONObject jb = (JSONObject)info.get(i);
								String shopName = jb.getString("shopName");
								shopNameView.setText(shopName);
								JSONArray goods = jb.getJSONArray("goods");
								// Each goods entry becomes one list row with display prefixes. For
								// example, price "25", num "2" and `comtPrice` "50" become "￥25",
								// "x2" and "小计：￥50".
								for (int j = 0; j < goods.length(); j++) {
									JSONObject goodsJson = (JSONObject)goods.get(j);
									String goodsName = goodsJson.getString("goodsName");
									String goodsPrice = goodsJson.getString("goodsPrice");
									String orderGoodsNum = goodsJson.getString("num");
									String orderGoodsComPrice = goodsJson.getString("comtPrice");
									orderItem = new OrderListInfo();
									orderItem.setGoodName(goodsName);
									orderItem.setGoodPrice("￥"+goodsPrice);
									orderItem.setGoodNum("x"+orderGoodsNum);
									orderItem.setGoodComPrice("小计：￥"+orderGoodsComPrice);
									orderItems.add(orderItem);
									if (!orderItems.contains(orderItem)) {
										orderItems.add(orderItem);
									}
									adapter.notifyDataSetChanged();
								}
							}
						}else if (result == 0) {
							// The dialog is dismissed before the code is parsed, so a bad code
							// still leaves the screen usable.
							dismissLoading();
							String code = json.getString("code");
							String msg = "";
							try {
								msg = json.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							int codenum = Integer.parseInt(code);
							ServerErrorHandler.showErrorToast(context, codenum, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				dismissLoading();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});
	}
	
	/**
	 * Sends the same signed parameters as the detail request, plus `orderSn`. `sn` is captured by
	 * the response handler and forwarded to the payment screen.
	 */
	private void payOrder(String sn) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ApiConfig.apiBackupUrl + ApiConfig.getPayUrlPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("accessToken", accessToken);
		params.put("orderSn", sn);
		Log.i("test", url);
		client.post(url, params,new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200) {
							String response = new String(responseBody);
							Log.i("test", response);
							try {
								JSONObject json = new JSONObject(response);
								int result = json.getInt("result");
								if (result == 1) {
									dismissLoading();
									// This local `url` holds the payment page returned by the
									// server and shadows the request URL used in `onFailure`.
									String url = json.getString("url");
									Bundle bundle = new Bundle();
									bundle.putSerializable("PATH", url);
									bundle.putSerializable("ORDERSN", sn);
									// Shop type "0" is forwarded whatever type this screen was
									// opened with.
									bundle.putSerializable("SHOPTYPE", "0");
									Intent intent = new Intent(
											WashOrderQueryActivity.this,
											PayHuiUrlActivity.class);
									intent.putExtras(bundle);
									overridePendingTransition(R.anim.left_in,
											R.anim.left_out);
									startActivity(intent);
									// This screen is finished after launch, so going back from the
									// payment page does not return here.
									finish();
								}else if (result == 0) {
									dismissLoading();
									String code = json.getString("code");
									try {
										// The value read here is discarded; the user only sees the
										// message that ServerErrorHandler maps from the numeric code.
										json.getString("info");
									} catch (Exception e) {
										e.printStackTrace();
									}
									int codenum = Integer.parseInt(code);
									// The message argument is empty, so the text shown depends
									// only on the numeric code.
									ServerErrorHandler.showErrorToast(WashOrderQueryActivity.this, codenum, "");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						error.printStackTrace();
						dismissLoading();
						Log.i("test", "响应超时");
						ServerErrorHandler.showErrorToast(
								context,
								555, url);
					}
		});
	}

}
