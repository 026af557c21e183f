/*
 * Shows nearby car-wash shops in a paged list with pull-to-refresh and load-more. `onCreate` binds
 * an empty list to an adapter and loads page 1. `loadShops` sends a signed POST for the current
 * `page` and appends the parsed shops to `shopItems` when the answer arrives. `onRefresh` and
 * `onLoadMore` each wait two seconds, then reset or advance `page` and call `loadShops` again.
 * `page`, `shopItems` and `adapter` are shared between these callbacks and the response handler.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.MyApplication;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.WashCarShopAdapter;
import com.gardadex.chinaexpress.dao.WashCarShopItem;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.gardadex.utils.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WashCarlistActivity extends BaseActivity implements
		View.OnClickListener, XListView.XListViewListener {
	
	private XListView listView;
	private Context context;
	private WashCarShopItem	shopItem;
	private WashCarShopAdapter adapter;
	private ArrayList<WashCarShopItem> shopItems;
	/**
	 * Number of shops per request. `page` is 1-based and returns to 1 on refresh.
	 */
	private int pageSize = 15;
	private int	page = 1;
	private Handler mHandler;
	private Button backButton, mapButton;
	private TextView titleText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.view_all_gasstation);
			this.context = this;
			initViews();
			shopItems = new ArrayList<WashCarShopItem>();
			adapter = new WashCarShopAdapter(getApplicationContext(),shopItems);
			listView.setAdapter(adapter);
			loadShops();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops both the refresh and the load-more indicators whichever one is running. Callers invoke
	 * this right after the asynchronous `loadShops` returns, so the indicators stop before the
	 * response arrives.
	 */
	private void updateRefreshTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String date = format.format(new Date(System.currentTimeMillis()));

		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(date);
	}
	
	private void loadShops() {
		// Only a toast is shown here; the method goes on and still sends the request.
		if (!isNetworkAvailable()) {
			showToast("网络不可用，请检查网络设置！");
		}
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ApiConfig.apiBackupUrl + ApiConfig.shopListPath;
		RequestParams params = new RequestParams();
		// The signature is the MD5 hex of `appId`, `appKey`, nonce and timestamp joined together.
		// The random nonce and current milliseconds make each call's signature differ.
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
		params.put("isShowDistance", ApiConfig.typeDefault);
		// The location is sent as "longitude,latitude", the reverse of the (lat, lng) order used
		// for the distance calculation below.
		params.put("location", MyApplication.getLongitude()+","+MyApplication.getLatitude());
		params.put("order", "near");
		params.put("isDesc", "0");
		params.put("page", page);
		params.put("pageSize", pageSize);
		params.put("shopType", ApiConfig.typeTwo);
		// Captures the current list reference. A later refresh replaces `shopItems`, so comparing
		// against this reference tells a stale response apart from a current one.
		final ArrayList<WashCarShopItem> items = shopItems;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Non-200 statuses and stale responses are dropped without any message.
				if (statusCode == 200 && items == shopItems) {
					String response = new String(responseBody);
					try {
						JSONObject json = new JSONObject(response);
						int result = json.getInt("result");
						if (result == 1) {
							JSONArray array = json.getJSONArray("list");
							// An empty page turns off pull-to-load-more; onRefresh turns it back
							// on.
							if (array.length() == 0) {
								listView.setPullLoadEnable(false);
								showToast("全部洗车店已全部加载完成");
							}
							for (int i = 0; i < array.length(); i++) {
								JSONObject jb = (JSONObject)array.get(i);
								shopItem = new WashCarShopItem();
								// `getString` and `getDouble` throw when a key is missing. The
								// outer catch then stops the page at that shop, and shops parsed
								// before it stay in the list.
								String isTicket = jb.getString("isTicket");
								String shopName = jb.getString("shopName");
								String addr = jb.getString("address");
								String shopID = jb.getString("shopID");
								double shoplat = jb.getDouble("lat");
								double shoplng = jb.getDouble("lng");
								LatLng shopPoint = new LatLng(shoplat,shoplng);
								LatLng myPoint = new LatLng(MyApplication.getLatitude(), MyApplication.getLongitude());
								// `DistanceUtil` gives metres. Dividing by 1000 gives kilometres,
								// rounded half-up to two places. For example, 1234.5 m becomes
								// 1.2345, then 1.23, shown as "1.23km". Because the value passes
								// through a double, 1500 m shows as "1.5km", not "1.50km".
								double distances = DistanceUtil.getDistance(shopPoint, myPoint) / 1000;
								BigDecimal bdDistance = new BigDecimal(distances);
								bdDistance = bdDistance.setScale(2, RoundingMode.HALF_UP);
								double distance = bdDistance.doubleValue();
								shopItem.setIsTicket(isTicket);
								shopItem.setWashCarShopName(shopName);
								shopItem.setWashCarShopDistance(distance + "km");
								// An empty address is replaced with placeholder text so the row is
								// never blank.
								if (addr.equals("")) {
									shopItem.setWashCarShopAddr("地址暂缺");
								}else {
									shopItem.setWashCarShopAddr(addr);
								}
								shopItem.setWashCarShopId(shopID);
								shopItems.add(shopItem);
								if (!shopItems.contains(shopItem)) {
									shopItems.add(shopItem);
								}
								adapter.notifyDataSetChanged();
								// A new click listener replaces the previous one for every parsed
								// shop; only the last one stays. The shop ID sent as SHOPID is
								// whatever `toString()` of the adapter's item at the clicked
								// position returns.
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										String shopID = parent.getAdapter().getItem(position).toString();
										Bundle bundle = new Bundle();
										bundle.putSerializable("SHOPID", shopID);
										Intent intent = new Intent(WashCarlistActivity.this,
												WashCarShopInfo.class);
										intent.putExtras(bundle);
										overridePendingTransition(R.anim.left_in, R.anim.left_out);
										startActivity(intent);
									}
								});
							}
						}else if (result == 0) {
							// A non-numeric `code` makes `parseInt` throw. The outer catch handles
							// it and no error toast is shown. `errorMsg` is optional and defaults
							// to an empty string.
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
				Log.i("test", "响应超时");
				// Code 555 is passed with the request URL as the message text.
				ServerErrorHandler.showErrorToast(context,
						555, url);
				// A failed load-more asks for the same page again next time.
				if (items == shopItems && page > 1)
					page -= 1;
			}
		});
	}
	
	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title_text);
		titleText.setText("附近的洗车店");
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		mapButton = (Button) findViewById(R.id.btn_myMap);
		mapButton.setOnClickListener(this);
		mHandler = new Handler();
		listView = (XListView) this.findViewById(R.id.lv_gasStationListview);
		// Load-more starts enabled; an empty page turns it off.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}
	
	@Override
	public void onRefresh() {
		// A refresh resets to page 1 and uses a brand-new list and adapter; responses that
		// arrive late from older requests belong to the discarded list and are dropped.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				shopItems = new ArrayList<WashCarShopItem>();
				adapter = new WashCarShopAdapter(getApplicationContext(),shopItems);
				listView.setAdapter(adapter);
				listView.setPullLoadEnable(true);
				loadShops();
				updateRefreshTime();
			}
		}, 2000);
		
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {

			public void run() {
				// The page number goes up before the request is made and back if it fails.
				page += 1;
				loadShops();
				// Runs before the new page arrives. The success handler notifies the adapter again
				// once shops are added.
				adapter.notifyDataSetChanged();
				updateRefreshTime();
			}
		}, 2000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_myMap:
			Bundle bundle = new Bundle();
			// The map screen is opened with shop type "0".
			bundle.putSerializable("SHOPTYPE", "0");
			Intent intent = new Intent(WashCarlistActivity.this, MapActivity.class);
			intent.putExtras(bundle);
			overridePendingTransition(R.anim.right_in, R.anim.right_out);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
