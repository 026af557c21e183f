/*
 * Shows one shop's details on a map, with its name, address, distance from the user, card and
 * discount badges, and a list of goods, all fetched by shop id from the intent extra "SHOPID".
 * onCreate wires the views and login prompt, then sends two independent signed POST requests: one
 * for the shop detail and one for the goods list. The shop response fills the views and stores
 * isTicket and the static station name, and the gas charge button later reads both. That button
 * shows the login prompt when no access token is present; otherwise it opens a screen chosen by
 * isTicket.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.MyApplication;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.adapter.GoodsListAdapter;
import com.gardadex.chinaexpress.dao.GoodsListItem;
import com.gardadex.utils.ActivityNavigator;
import com.gardadex.utils.AlertIsoDialog;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles the page's buttons and the three buttons inside the login prompt, told apart
 * by view id.
 */
public class GasStationDetailMapActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Static, so it is shared by every instance of this activity; the latest shop response to
	 * arrive sets it, and the gas charge button passes it on as SHOPNAME.
	 */
	private static String stationName = "";
	private TextView titleText;
	private TextView stationNameText;
	private TextView addressText;
	private TextView distanceText;
	private Button backButton;
	private Button naviButton;
	private Button gasChargeButton;
	private ImageView cardImage;
	private ImageView discountImage;
	private RelativeLayout discountLayout;
	private MapView mapView;
	private BaiduMap baiduMap;
	private Dialog loginTipsDialog;
	private Context context;
	private Button loginNowButton;
	private Button registerNowButton;
	private Button cancelButton;
	private MyListView goodsListView;
	private GoodsListAdapter goodsAdapter;
	private ArrayList<GoodsListItem> goodsList;
	private GoodsListItem currentGoods;
	/**
	 * Parsed from the shop's "isTicket" string; stays at the int default 0 until the shop response
	 * is handled, so a tap before then takes the 0 branch.
	 */
	private int isTicket;

	public static String getStationName() {
		return stationName;
	}

	public static void setStationName(String stationName) {
		GasStationDetailMapActivity.stationName = stationName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before the requests, because their callbacks write to the text views
		// and the map; any exception here is only printed, and the screen stays as far as it got.
		try {
			setContentView(R.layout.view_gas_station_info);
			context = this;
			initViews();
			initLoginDialog();
			loadShopDetail();
			loadGoods();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Closing the prompt on each resume keeps it from still being open when the user comes
		// back from the login or register screen it launched.
		if (loginTipsDialog != null) {
			loginTipsDialog.dismiss(); 
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Released after super.onDestroy so the map view frees its resources together with the
		// activity.
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	private void initLoginDialog() {
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.toast_login_tips, null);
		loginTipsDialog = new Dialog(this, R.style.add_dialog);
		loginTipsDialog.setContentView(dialogView);
		loginTipsDialog.setCanceledOnTouchOutside(true);

		// The dialog is stretched to the full display width; alpha 1.0 keeps it fully opaque.
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = loginTipsDialog.getWindow()
				.getAttributes();
		lp.width = display.getWidth();
		lp.alpha = 1.0f;
		loginTipsDialog.getWindow().setAttributes(lp);

		loginNowButton = (Button) dialogView.findViewById(R.id.btn_login_now);
		registerNowButton = (Button) dialogView
				.findViewById(R.id.btn_register_now);
		cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);

		// These buttons exist only inside the dialog view, so they must be found there rather than
		// with the activity's findViewById.
		loginNowButton.setOnClickListener(this);
		registerNowButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void loadGoods() {
		goodsListView = (MyListView) findViewById(R.id.gv_all_gas_goods);
		goodsList = new ArrayList<GoodsListItem>();
		goodsAdapter = new GoodsListAdapter(getApplicationContext(), goodsList);
		// The adapter is bound to the still-empty list before the request, so the callback only
		// has to append items and notify.
		goodsListView.setAdapter(goodsAdapter);
		// Requires the extra to be present and a String; without the extras bundle, getExtras()
		// returns null and this call throws, which onCreate catches.
		String shopId = (String) getIntent().getExtras().getSerializable("SHOPID");
		
		AsyncHttpClient client = new AsyncHttpClient();
		String urlString = ApiConfig.apiBackupUrl + ApiConfig.goodsListPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		// The signature is the MD5 hex of appId, appKey, nonce and the millisecond timestamp,
		// concatenated in that order; the fresh UUID nonce and the current time make it differ on
		// each request.
		params.put("signature",
				ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey
						+ nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("isSelf", "1");
		params.put("shopID", shopId);
		params.put("catID", "1");
		Log.i("test", urlString + params);
		// The loopj handler delivers callbacks on the thread that created it, here the UI thread,
		// so adapter and views can be touched directly.
		client.post(urlString, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				if (statusCode == 200) {
					String responseString = new String(binaryData);
					try {
						final JSONObject jsonObject = new JSONObject(
								responseString);
						int resultStatus = jsonObject.getInt("result");
						if (resultStatus == 1) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("list");
							// Each entry needs "goodsName" and "goodsPrice"; getString throws if
							// either is missing, and the outer catch then stops the loop, leaving
							// items read so far in the list.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject myJsonObject = (JSONObject) jsonArray
										.get(i);
								String goodsName = myJsonObject.getString("goodsName");
	                            String goodsPrice = myJsonObject.getString("goodsPrice");
	                            currentGoods = new GoodsListItem();
	                            currentGoods.setTv_goodName(goodsName);
	                            // The price is shown as received, with a yuan sign prefixed, e.g.
	                            // "12.5" becomes "￥12.5".
	                            currentGoods.setTv_goodPrice("￥"+goodsPrice);
	                            goodsList.add(currentGoods);
								if (!goodsList.contains(currentGoods)) {
										goodsList.add(currentGoods);
		                        }
								goodsAdapter.notifyDataSetChanged();
							}
						} else if (resultStatus == 0) {
							dismissLoading();
							String errorCodeString = jsonObject.getString("code");
							String errorMessageString = "";
							try {
								// "errorMsg" is optional. Without it the toast gets an empty message.
								errorMessageString = jsonObject
										.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							int errorCodeInt = Integer.parseInt(errorCodeString);
							// Code 139 is silently ignored; any other code goes to the shared
							// error toast with the optional server message.
							if (errorCodeInt != 139) {
								ServerErrorHandler.showErrorToast(context,
										errorCodeInt, errorMessageString);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				error.printStackTrace();
				Log.i("test", "响应超时");
				// 555 is passed as the error code, and the request URL as the message text.
				ServerErrorHandler.showErrorToast(context, 555, urlString);
			}
		});
	
	
	}
	private void loadShopDetail() {
		String shopId = (String) getIntent().getExtras().getSerializable(
				"SHOPID");
		// Only a result of 1 or 0, or onFailure, reaches dismissLoading; a non-200 success or
		// unparsable body leaves the indicator as it is.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		final String urlString = ApiConfig.apiBackupUrl + ApiConfig.shopPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put("signature",
				ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey
						+ nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("shopID", shopId);
		client.post(urlString, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				if (statusCode == 200) {
					String responseString = new String(binaryData);
					Log.i("test", responseString);
					try {
						final JSONObject jsonObject = new JSONObject(
								responseString);
						int resultStatus = jsonObject.getInt("result");
						if (resultStatus == 1) {
							dismissLoading();
							try {
								JSONObject shopJsonObject = jsonObject
										.getJSONObject("shop");
								String shopName = shopJsonObject
										.getString("shopName");
								titleText.setText(shopName);
								setStationName(shopName);
								String address = shopJsonObject
										.getString("address");
								String isAllowCard = shopJsonObject
										.getString("allowCard");
								String ticket = shopJsonObject
										.getString("isTicket");
								// Kept in a field because the gas charge button branches on it
								// after this callback has returned.
								isTicket = Integer.parseInt(ticket);
								
								double shopLatitude = shopJsonObject
										.getDouble("y");
								double shopLongitude = shopJsonObject
										.getDouble("x");
								// "y" is read as latitude and "x" as longitude; DistanceUtil gives
								// metres, so dividing by 1000 gives km, e.g. 2345.6 m becomes
								// 2.3456 and then rounds half up to 2.35, shown as "2.35km".
								double distance = DistanceUtil.getDistance(
										new LatLng(shopLatitude,
												shopLongitude), new LatLng(
												MyApplication.getLatitude(),
												MyApplication.getLongitude())) / 1000;
								BigDecimal bigDecimal = new BigDecimal(distance);
								double shopDistance = bigDecimal.setScale(2,
										BigDecimal.ROUND_HALF_UP)
										.doubleValue();

								LatLng shopLatLng = new LatLng(shopLatitude,
										shopLongitude);
								// The camera is centred on the shop at zoom 18 and one marker is
								// added at the same point.
								MapStatus mapStatus = new MapStatus.Builder()
										.target(shopLatLng).zoom(18)
										.build();
								BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
										.fromResource(R.drawable.icon_marka);
								final MarkerOptions markerOverlayOptions = new MarkerOptions()
										.position(shopLatLng).icon(
												bitmapDescriptor);
								baiduMap.addOverlay(markerOverlayOptions);
								MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
										.newMapStatus(mapStatus);
								baiduMap.setMapStatus(mapStatusUpdate);
								// Empty strings are replaced by fixed placeholder texts; the title
								// text above gets shopName even when it is empty.
								if (address.equals("")) {
									addressText.setText("地址暂缺");
								} else {
									addressText.setText(address);
								}
								if (shopName.equals("")) {
									stationNameText.setText("油站名暂缺");
								} else {
									stationNameText.setText(shopName);
								}
								// Only a value of 0 changes the badges to grey; any other number
								// keeps the layout's default, and a non-number throws and skips
								// the remaining updates, including the distance text.
								if (Integer.parseInt(isAllowCard) == 0) {
									cardImage
											.setBackgroundResource(R.drawable.card_logo_grey);
								}
								if (Integer.parseInt(ticket) == 0) {
									discountLayout.setVisibility(View.GONE);
									discountImage
											.setBackgroundResource(R.drawable.discount_logo_grey);
								}
								distanceText.setText(shopDistance + "km");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (resultStatus == 0) {
							dismissLoading();
							String errorCodeString = jsonObject
									.getString("code");
							String errorMessageString = "";
							// Codes without a case below show nothing; a non-numeric "code" throws
							// and is caught by the outer catch.
							int errorCodeInt = Integer
									.parseInt(errorCodeString);
							switch (errorCodeInt) {
							case 101:
								showToast("手机号或手机验证码或账号密码为空");
								break;
							case 102:
								showToast("不存在账号");
								break;
							case 103:
								showToast("登录失败");
								break;
							// For 104, 107 and 119 the server's own "errorMsg" is shown; if that
							// key is missing, getString throws, and no toast appears.
							case 104:
								errorMessageString = jsonObject
										.getString("errorMsg");
								showToast(errorMessageString);
								break;
							case 105:
								showToast("服务器繁忙");
								break;
							case 106:
								showToast("用户登录凭证错误或不存在");
								break;
							case 107:
								errorMessageString = jsonObject
										.getString("errorMsg");
								showToast(errorMessageString);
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
							case 119:
								errorMessageString = jsonObject
										.getString("errorMsg");
								showToast(errorMessageString);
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
					byte[] binaryData, Throwable error) {
				error.printStackTrace();
				dismissLoading();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, urlString);
			}
		});
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title_text);
		gasChargeButton = (Button) findViewById(R.id.btn_gas_charge);
		gasChargeButton.setOnClickListener(this);
		naviButton = (Button) findViewById(R.id.btn_navi);
		naviButton.setOnClickListener(this);
		cardImage = (ImageView) findViewById(R.id.iv_card);
		discountImage = (ImageView) findViewById(R.id.iv_discount);
		discountLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
		distanceText = (TextView) findViewById(R.id.tv_distance);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		stationNameText = (TextView) findViewById(R.id.tv_gasStationName);
		addressText = (TextView) findViewById(R.id.tv_gasStationAddr);

		// Normal map type with live traffic, and the built-in zoom buttons hidden.
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		baiduMap.setTrafficEnabled(true);
		mapView.showZoomControls(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		// Route planning gets the same shop id plus NAVITYPE 0.
		case R.id.btn_navi: {
			String shopId = (String) getIntent().getExtras().getSerializable("SHOPID");
			Bundle bundle = new Bundle();    
			bundle.putSerializable("SHOPID", shopId); 
	        bundle.putSerializable("NAVITYPE", 0); 
			Intent intent = new Intent(this, RoutePlanActivity.class);    
			intent.putExtras(bundle); 
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			break;
		}
		// An empty pair array starts the login screen with no extras.
		case R.id.btn_login_now:
			ActivityNavigator.startActivityWithExtras(this, LoginActivity.class,
					new BasicNameValuePair[] {});
			break;
		// 前往注册
		case R.id.btn_register_now:
			ActivityNavigator.startActivityWithExtras(this, RegisterActivity.class,
					new BasicNameValuePair[] {});
			break;
		// 隐藏登录提示
		case R.id.btn_cancel:
			loginTipsDialog.dismiss();
			break;
		case R.id.btn_gas_charge:
			// Refreshes accessToken from storage. An empty token is treated as not logged in and
			// shows the login prompt.
			refreshLoginState();
			// Anything but an empty token counts as logged in.
			if (accessToken.equals("")) {
				loginTipsDialog.show();
			} else {
				// 0 offers a redirect to a purchase page, 1 opens the ordering list for this shop,
				// and any other value does nothing.
				switch (isTicket) {
				case 0:
					new AlertIsoDialog(this)
							.builder()
							.setTitle("温馨提示")
							.setMsg("此油站不支持使用加油券，请前往商城购买加油卡进行消费")
							.setPositiveButton("确认", new OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									// The purchase page is opened with fixed goods and shop ids,
									// not with this station's id.
									bundle.putSerializable("GOODSID", "2946");
									bundle.putSerializable("SHOPID", "1562");
									final Intent detailIntent = new Intent(
											GasStationDetailMapActivity.this,
											BuyshopInfoActivity.class);
									detailIntent.putExtras(bundle);
									startActivity(detailIntent);
									overridePendingTransition(R.anim.right_in, R.anim.right_out);
								}
							}).setNegativeButton("取消", new OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
					break;
				// The order list receives this station's id, SHOPTYPE "0" and the static station
				// name set by the shop response, which is still empty if no response has arrived
				// yet.
				case 1:
					String shopId = (String) getIntent().getExtras().getSerializable("SHOPID");
					Bundle bundle = new Bundle();    
					bundle.putSerializable("SHOPID", shopId); 
			        bundle.putSerializable("SHOPTYPE", "0"); 
			        bundle.putSerializable("SHOPNAME", getStationName());
					Intent intent = new Intent(this, OrderWashListActivity.class);    
					intent.putExtras(bundle); 
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					break;
				default:
					break;
				}
			}
			break;
		}
	}

}
