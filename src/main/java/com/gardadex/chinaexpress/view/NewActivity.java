/*
 * Shows the latest promotion list and routes a tap to the screen that an entry points at: a web
 * page, a goods detail, a gas station, a car wash or a shop screen. onCreate finds the views and
 * calls loadAds once. loadAds posts a signed request, and its handler turns each entry into an
 * ADimage that holds the image URL, the title and the entry's full JSON. The click listener reads
 * that stored JSON back from the adapter item and branches on jumpType and shopType. A server
 * error with result 0 is shown through a local table of codes rather than ServerErrorHandler.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.AdImageAdapter;
import com.gardadex.chinaexpress.dao.ADimage;
import com.gardadex.utils.ActivityNavigator;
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

public class NewActivity extends BaseActivity implements View.OnClickListener {
	private Button backButton; // 返回按钮
	private TextView titleText;
	private ListView newsListView;

	private ArrayList<ADimage> adList;
	private AdImageAdapter adAdapter;
	private Context activityContext;
	private ADimage currentAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.view_new_activity);

			activityContext = this;
			initViews();// 初始化控件
			// loadAds uses newsListView, so it must follow initViews.
			loadAds();// 请求广告

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadAds() { // 向服务器请求广告链接
		adList = new ArrayList<ADimage>();
		adAdapter = new AdImageAdapter(getApplicationContext(), adList);
		// The empty adapter is attached first and then filled as entries are parsed.
		newsListView.setAdapter(adAdapter);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		final String url = ApiConfig.apiBaseUrl + ApiConfig.activityListPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString(); // 随机字符串,用做签名用
		long timeStamp = System.currentTimeMillis(); // 当前时间戳,精确到毫秒,用做签名用
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		// Signed like the other requests, from appId, appKey, nonce and timeStamp in that order;
		// unlike the wallet request, no access token is sent and no spinner is shown.
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any status other than 200 reaching onSuccess is ignored without a message.
				if (statusCode == 200) {
					String responseText = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(responseText);
						int result = jsonObject.getInt("result");
						if (result == 1) { // result=1，请求成功
							JSONArray adsJSONList = jsonObject.getJSONArray("list");
								for (int i = 0; i < adsJSONList.length(); i++) {
									// 广告列表Array
									JSONObject ad = (JSONObject) adsJSONList.get(i);
									// imgPath and title are required; a missing one throws, and
									// the outer catch drops this entry and all later ones.
									String imgurl = ad.getString("imgPath");
									String tvtitle = ad.getString("title");

									currentAd = new ADimage();
									currentAd.setImgurl(imgurl);
									// ad + "" stores JSONObject.toString(), the entry's compact
									// JSON, so the click handler can re-parse every field later.
									currentAd.setOtherObject(ad + "");

									adList.add(currentAd);
									// Setting the title after add still takes effect, because the
									// list holds this same object.
									currentAd.setTvtitle(tvtitle);

									if (!adList.contains(currentAd)) {
										adList.add(currentAd);
									}
									adAdapter.notifyDataSetChanged();

									// The same listener is set again for each entry; any copy
									// works for every row because it reads from the adapter when
									// tapped.
									newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											// The position is used as is, with no header offset,
											// to fetch the tapped ADimage.
											String otherobjectString = ((ADimage) adAdapter.getItem(position)).getOtherObject();
											try {
												JSONObject adJson = new JSONObject(otherobjectString);
												String jumpType = adJson.getString("jumpType");
												String goodsID = adJson.getString("goodsID");
												String shopType = adJson.getString("shopType");
												String jumpURL = adJson.getString("jumpUrl");
												// All five keys are read up front with getString,
												// which throws if one is absent. An entry missing
												// any of them, even one it does not use, such as
												// goodsID on a url entry, therefore opens nothing.
												String shopID = adJson.getString("shopID");

												if (jumpType.equals("url")) {
													Bundle bundle = new Bundle();
													// The web page address is handed over under the MURL
													// key.
													bundle.putSerializable("MURL", jumpURL);
													Intent intent = new Intent(NewActivity.this, OutWebViewActivity.class);
													intent.putExtras(bundle);
													overridePendingTransition(R.anim.right_in, R.anim.right_out);
													startActivity(intent);
												} else if (jumpType.equals("goods")) {
													Bundle bundle = new Bundle();
													// A goods entry needs both IDs, since the detail
													// screen receives the goods ID and its shop ID.
													bundle.putSerializable("GOODSID", goodsID);
													bundle.putSerializable("SHOPID", shopID);
													Intent intent = new Intent(NewActivity.this, BuyshopInfoActivity.class);
													intent.putExtras(bundle);
													overridePendingTransition(R.anim.right_in, R.anim.right_out);
													startActivity(intent);

												} else if (jumpType.equals("shop")) {
													// A non-numeric shopType throws into the catch.
													// Types 1 and 2 open the gas station and car wash
													// screens with the shop ID, type 3 opens
													// ShopActivity, and any other value does nothing.
													switch (Integer.parseInt(shopType)) {
														case 1: // 油站
															Bundle bundle = new Bundle();
															bundle.putSerializable("SHOPID", shopID);
															Intent intent = new Intent(NewActivity.this, GasStationDetailActivity.class);
															intent.putExtras(bundle);
															overridePendingTransition(R.anim.left_in, R.anim.left_out);
															startActivity(intent);
															break;
														case 2: // 洗车
															bundle = new Bundle();
															bundle.putSerializable("SHOPID", shopID);
															intent = new Intent(NewActivity.this, WashCarShopInfo.class);
															intent.putExtras(bundle);
															overridePendingTransition(R.anim.left_in, R.anim.left_out);
															startActivity(intent);
															break;
														case 3:
															// Only this case passes no shop ID to the opened
															// screen.
															ActivityNavigator.startActivityWithExtras(NewActivity.this, ShopActivity.class);
															break;
													}
												} else if (jumpType.equals("no")) {
													// Both "no" and any jumpType not listed here end
													// without opening a screen.
													return;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
						} else if (result == 0) { // 请求失败
							// Codes are mapped to fixed messages; 104, 107 and 119 show the
							// server's errorMsg instead, and codes not listed show nothing.
							int errorId = Integer.parseInt(jsonObject.getString("code"));
							switch (errorId) {
								case 101:
									showToast("手机号或手机验证码或账号密码为空");
									break;
								case 102:
									showToast("不存在账号");
									break;
								case 103:
									showToast("登录失败");
									break;
								case 104: {
									// errorMsg is required for these codes; if it is absent the
									// throw skips the toast.
									String errorMsg = jsonObject.getString("errorMsg");
									showToast(errorMsg);
								}
								break;
								case 105:
									showToast("服务器繁忙");
									break;
								case 106:
									showToast("用户登录凭证错误或不存在");
									break;
								case 107: {
									String errorMsg = jsonObject.getString("errorMsg");
									showToast(errorMsg);
								}
								break;
								case 108:
									showToast("用户登录凭证已经过期");
									break;
								case 109:
									showToast("缺少用户登录凭证");
									break;
								case 110:
									showToast("签名验证缺少必要参数");
									break;
								case 111:
									showToast("appID错误");
									break;
								case 112:
									showToast("签名错误");
									break;
								case 113:
									showToast("您的当前系统时间与网络时间误差较大，请校准！");
									break;
								case 114:
									showToast("当前页大于总页数");
									break;
								case 115:
									showToast("油站不存在或商店不存在");
									break;
								case 116:
									showToast("商品不存在");
									break;
								case 117:
									showToast("商品已经下架");
									break;
								case 118:
									showToast("发送验证短信失败");
									break;
								case 119: {
									String errorMsg = jsonObject.getString("errorMsg");
									showToast(errorMsg);
								}
								break;
								case 120:
									showToast("上传图片失败");
									break;
								case 121:
									showToast("修改用户信息失败");
									break;
							}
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
				// Failures and timeouts are shown as code 555, with the request URL as the
				// message.
				ServerErrorHandler.showErrorToast(activityContext, 555, url);
			}
		});
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		titleText.setText("最新活动");

		// This view must be found here, since loadAds attaches the adapter to it right after
		// initViews returns.
		newsListView = (ListView) findViewById(R.id.listview);// 广告页图片
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				goBack();
				break;
			default:
				break;
		}
	}
}
