/*
 * Shows one wash-car shop, picked by the "SHOPID" extra, and lets the user order from it or
 * navigate to it. onCreate builds the views and a login-prompt dialog, then starts two
 * asynchronous signed POST requests: one for the shop's details and one for its goods. The shop
 * response fills the title, name, address and distance and centres a Baidu map on a marker; the
 * goods response fills a list whose rows open goods detail. The shop name is kept in a static
 * field so the order button can pass it on. If no access token is held, the order button shows the
 * dialog instead.
 */
package com.gardadex.chinaexpress.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.MyApplication;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.GoodsListAdapter;
import com.gardadex.chinaexpress.dao.GoodsListItem;
import com.gardadex.utils.ActivityNavigator;
import com.gardadex.utils.JumpHelper;
import com.gardadex.utils.MyListView;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for the screen's buttons and for the dialog's buttons;
 * onClick tells them apart by view id.
 */
public class WashCarShopInfo extends BaseActivity implements OnClickListener {
	private MapView mapView;
	private BaiduMap baiduMap;
	private TextView nameTextView,addressTextView,titleTextView;
	private TextView distanceTextView;
	// TODO 登陆、注册弹窗
	private Context context;
	/**
	 * Built once in initDialog and shown only from the order button; onResume dismisses it, so it
	 * relies on onCreate having reached initDialog.
	 */
	private Dialog loginTipsDialog;
	private Button loginNowButton;
	private Button registerNowButton;
	private Button cancelButton;

	/**
	 * These buttons are all routed to this.onClick in initViews.
	 */
	private Button naviButton, backButton, gasChargeButton;
	private MyListView goodsListView;
	private GoodsListAdapter goodsAdapter;
	/**
	 * Backing list shared with goodsAdapter: rows are appended to this same list and the adapter
	 * is told with notifyDataSetChanged, so row positions index it directly.
	 */
	private ArrayList<GoodsListItem> goodsList;
	private GoodsListItem goodsItem;
	/**
	 * Static, so it is shared by every instance: it holds the name from the most recent shop
	 * response and stays "" until one arrives.
	 */
	private static String shopName = "";
	public static String getShopName() {
		return shopName;
	}

	public static void setShopName(String shopName) {
		WashCarShopInfo.shopName = shopName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: context is set before the requests because their handlers use it for
		// error toasts, and initViews runs before loadShopInfo because the response writes into
		// those views; any exception is only printed, leaving the screen partly built.
		try {

			setContentView(R.layout.view_washcar_station_info);
			context = this;
			initViews();
			initDialog();
			loadShopInfo();
			loadGoodsList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is stretched to the full display width at full opacity, and its three buttons
	 * report to onClick like the screen's own.
	 */
	private void initDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View dialog_layout = inflater.inflate(
				R.layout.toast_login_tips, null);
		loginTipsDialog = new Dialog(this, R.style.add_dialog);
		loginTipsDialog.setContentView(dialog_layout);
		loginTipsDialog.setCanceledOnTouchOutside(true);

		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = loginTipsDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		lp.width = display.getWidth(); // 宽度设置为当前手机屏幕的宽度
		lp.alpha = 1.0f; // 设置本身透明度
		loginTipsDialog.getWindow().setAttributes(lp); // 设置生效

		loginNowButton = (Button) dialog_layout
				.findViewById(R.id.btn_login_now);
		registerNowButton = (Button) dialog_layout
				.findViewById(R.id.btn_register_now);
		cancelButton = (Button) dialog_layout.findViewById(R.id.btn_cancel);

		loginNowButton.setOnClickListener(this);
		registerNowButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * baiduMap must be set here before the shop response adds its marker and camera update; the
	 * map shows normal tiles with the traffic layer on and no zoom buttons.
	 */
	private void initViews() {
		titleTextView = (TextView) findViewById(R.id.tv_title_text);
		gasChargeButton = (Button) findViewById(R.id.btn_gas_charge);
		gasChargeButton.setOnClickListener(this);
		naviButton = (Button) findViewById(R.id.btn_navi);
		naviButton.setOnClickListener(this);
		distanceTextView = (TextView) findViewById(R.id.tv_distance);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		nameTextView = (TextView) findViewById(R.id.tv_gasStationName);
		addressTextView = (TextView) findViewById(R.id.tv_gasStationAddr);

		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setTrafficEnabled(true);
		mapView.showZoomControls(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loginTipsDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		if (mapView != null){
			mapView.onDestroy();
		}
	}

	/**
	 * refreshLoginState runs first so accessToken holds a current value when it is added to the
	 * request below.
	 */
	private void loadGoodsList() {
		// 判断是否登录
		refreshLoginState();
		// Needs the SHOPID extra as a String; without extras this throws, and onCreate's catch
		// prints it. It is final so the row click listener can pass it to goods detail.
		final String shopId = (String) this.getIntent().getExtras()
				.getSerializable("SHOPID");
		goodsListView = (MyListView) findViewById(R.id.gv_all_gas_goods);

		goodsList = new ArrayList<GoodsListItem>();
		goodsAdapter = new GoodsListAdapter(getApplicationContext(), goodsList);
		goodsListView.setAdapter(goodsAdapter);
		goodsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position is valid for goodsList because the adapter was built on that same list.
				JumpHelper.openGoodsDetail(WashCarShopInfo.this,
						goodsList.get(position).getGoodsID(), shopId);
			}
		});
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBaseUrl + ApiConfig.goodsListPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		// The signature covers appId + appKey + nonce + timeStamp, built from the same nonce
		// and timeStamp sent alongside it. That lets the server recompute it without the secret
		// travelling in the request. A fresh UUID and millisecond time are made for every request.
		params.put(
				"signature",
				ValidationUtils.md5Hex(ApiConfig.appId
						+ ApiConfig.appKey + nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("shopID", shopId);
		params.put("isSelf", "1");
		params.put("accessToken", accessToken);
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only status 200 is parsed; any other status passed to onSuccess is ignored with
				// no message.
				if (statusCode == 200) {
					String responseString = new String(responseBody);
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(responseString);
						// A missing or non-numeric "result" throws, the outer catch prints it and
						// the list stays empty.
						int result = jsonObject.getInt("result");
						// TODO result：请求结果,失败为0,成功为1
						if (result == 1) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("list");
							// Each element needs goodsName, goodsPrice and goodsID; if the second
							// of three lacks goodsPrice, getString throws, the first row is kept
							// and the rest are skipped.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = (JSONObject) jsonArray
										.get(i);

								String goodName = obj.getString("goodsName");
								String goodPrice = obj
										.getString("goodsPrice");
								String goodsId = obj.getString("goodsID");
								
								goodsItem = new GoodsListItem();
								goodsItem.setTv_goodName((goodName));
								// The price string is shown as sent with a yuan sign in front, so
								// "12.5" becomes "￥12.5".
								goodsItem.setTv_goodPrice("￥" + goodPrice);
								goodsItem.setGoodsID(goodsId);
								
								
								
								goodsList.add(goodsItem);

								 if (!goodsList.contains(goodsItem)) {
									goodsList
											.add(goodsItem);
								 }
								goodsAdapter.notifyDataSetChanged();
							}
						} else if (result == 0) {
							dismissLoading();
							String codeString = jsonObject
									.getString("code");

							String errorMsg = null;
							try {
								// A missing "errorMsg" field is turned into an empty message, so the
								// error handler still runs.
								errorMsg = jsonObject.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
								errorMsg = "";
							}
							// A non-numeric code throws here, the outer catch prints it and no
							// toast is shown.
							int code = Integer.parseInt(codeString);
							// Code 139 is the only failure code not passed to ServerErrorHandler.
							// Any other code goes there with the "errorMsg" text.
							if (code != 139) {
								ServerErrorHandler.showErrorToast(context, code, errorMsg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable e) {
				// Network failures and timeouts end here; the fixed code 555 and the request url
				// are passed to the error handler.
				e.printStackTrace();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});

	}

	/**
	 * Shows the loading indicator before sending; the success, failure-result and network-failure
	 * paths each dismiss it.
	 */
	private void loadShopInfo() {
		String shopId = (String) this.getIntent().getExtras()
				.getSerializable("SHOPID");
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBaseUrl + ApiConfig.shopPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put(
				"signature",
				ValidationUtils.md5Hex(ApiConfig.appId
						+ ApiConfig.appKey + nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("shopID", shopId);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				if (statusCode == 200) {
					String responseString = new String(responseBody);
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(responseString);
						int result = jsonObject.getInt("result");
						// TODO result：请求结果,失败为0,成功为1
						if (result == 1) {
							dismissLoading();
							try {
								// This inner try means a missing field stops filling the views at
								// that point, while the views already set keep their new values.
								JSONObject obj = jsonObject.getJSONObject("shop");
								String nameString = obj.getString("shopName");
								titleTextView.setText(nameString);
								setShopName(nameString);
								String address = obj.getString("address");
								// "y" is used as latitude and "x" as longitude, matching LatLng's
								// latitude-first order.
								double y_map = obj.getDouble("y");
								double x_map = obj.getDouble("x");
								// The user's position comes from values held by MyApplication.
								LatLng src = new LatLng(
										MyApplication.getLatitude(),
										MyApplication.getLongitude());
								LatLng dis = new LatLng(y_map, x_map);
								// DistanceUtil returns metres, so dividing by 1000 gives
								// kilometres: 1234.567 m becomes 1.234567, rounded half-up to two
								// places as 1.23 and shown as "1.23km".
								double distance = DistanceUtil
										.getDistance(dis, src) / 1000;
								BigDecimal bigDecimal = new BigDecimal(distance);
								double shopDistance = bigDecimal
										.setScale(2, BigDecimal.ROUND_HALF_UP)
										.doubleValue();
								LatLng point = new LatLng(y_map, x_map);
								// The camera is centred on the shop at zoom level 18.
								MapStatus mapStatus = new MapStatus.Builder()
										.target(point).zoom((float) 18).build();

								BitmapDescriptor bitmap = BitmapDescriptorFactory
										.fromResource(R.drawable.washnaviicon);
								MarkerOptions option = new MarkerOptions()
										.position(point).icon(bitmap);
								// Every successful response adds another marker to the map.
								baiduMap.addOverlay(option);
								
								MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
								baiduMap.setMapStatus(mapStatusUpdate);
								// Empty strings get placeholder text; the title above is set from
								// the raw name even when it is empty.
								if (address.equals("")) {
									addressTextView.setText("地址暂缺");
								}else{
									addressTextView.setText(address);
								}
								if (nameString.equals("")) {
									nameTextView.setText("洗车店名暂缺");
								}else{
									nameTextView.setText(nameString);
								}
								distanceTextView.setText(shopDistance + "km");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (result == 0) {
							dismissLoading();
							String code = jsonObject.getString("code");
							// Codes with no case show nothing. Cases 104, 107 and 119 show the
							// server's "errorMsg", and if that field is missing getString throws
							// into the outer catch.
							switch (Integer.parseInt(code)) {
							case 101:
								showToast("手机号或手机验证码或账号密码为空");
								break;
							case 102:
								showToast("不存在账号");
								break;
							case 103:
								showToast("登录失败");
								break;
							case 104:
								showToast(jsonObject.getString("errorMsg"));
								break;
							case 105:
								showToast("服务器繁忙");
								break;
							case 106:
								showToast("用户登录凭证错误或不存在");
								break;
							case 107:
								showToast(jsonObject.getString("errorMsg"));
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
							case 119:
								showToast(jsonObject.getString("errorMsg"));
								break;
							case 120:
								showToast("上传图片失败");
								break;
							case 121:
								showToast("修改用户信息失败");
								break;
							case 122:
								showToast("当前油站或商店已经关闭");
								break;
							case 123:
								showToast("必要请求数据为空，请检查您的输入");
								break;
							case 124:
								showToast("您还未绑定星联卡");
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable e) {
				e.printStackTrace();
				dismissLoading();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles both the screen buttons and the dialog buttons, which share this listener.
		switch (v.getId()) {
		// TODO 登陆、注册弹窗
		case R.id.btn_cancel:
			loginTipsDialog.dismiss();
			break;
		case R.id.btn_back:
			goBack();

			break;
		case R.id.btn_login_now:
			ActivityNavigator.startActivityWithExtras(this, LoginActivity.class);
			break;
		case R.id.btn_register_now:
			ActivityNavigator.startActivityWithExtras(this, RegisterActivity.class);
			break;
		// Sends RoutePlanActivity the same SHOPID with NAVITYPE 1; the transition animation is set
		// before startActivity.
		case R.id.btn_navi:
			String shopId = (String) this.getIntent().getExtras()
					.getSerializable("SHOPID");
			Bundle bundle = new Bundle();
			bundle.putSerializable("SHOPID", shopId);
			bundle.putSerializable("NAVITYPE", 1);
			Intent intent = new Intent(this, RoutePlanActivity.class);
			intent.putExtras(bundle);
			this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
			startActivity(intent);
			break;
		// The login state is refreshed here rather than trusted from onCreate, since the user may
		// have logged in on another screen meanwhile.
		case R.id.btn_gas_charge:
			/**
			 * 判断是否登录
			 */
			refreshLoginState();

			// An empty token means not logged in: the dialog offers login or register instead of
			// opening the order list.
			if (accessToken.equals("")) {
				loginTipsDialog.show();
			} else {
				String shopId2 = (String) this.getIntent().getExtras()
						.getSerializable("SHOPID");
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("SHOPID", shopId2);
				bundle2.putSerializable("SHOPTYPE", "1");
				// The static name is "" if the shop response has not yet arrived or it failed.
				bundle2.putSerializable("SHOPNAME", WashCarShopInfo.getShopName());
				Intent intent2 = new Intent(this, OrderWashListActivity.class);
				intent2.putExtras(bundle2);
				this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
				startActivity(intent2);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * When the "FROM" extra is true, MainActivity is started in a new task before this activity
	 * closes; otherwise it just closes. "FROM" must be a Boolean for the cast to succeed.
	 */
	@Override
	public void finish() {
		Intent intent = this.getIntent();
		if (intent != null && intent.getExtras() != null
				&& this.getIntent().getExtras().getSerializable("FROM") != null
				&& (Boolean) this.getIntent().getExtras()
						.getSerializable("FROM")) {
			Intent intent1 = new Intent(this, MainActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent1);
			super.finish();
		} else {
			super.finish();
		}

	}
}
