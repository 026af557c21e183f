/*
 * Shows one gas station, fetched by the "SHOPID" string extra, together with a grid of random
 * stations, using two independent async service calls. The detail response is stored in shopDetail
 * and fills the name, address, head image and up to three oil prices. The add-oil button depends
 * on shopDetail; until it arrives, a logged-in click does nothing. The address row opens route
 * planning, the contact row offers a phone call, and finish can route back to MainActivity based
 * on the "FROM" extra.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevan.sdk.util.ImageShow;
import com.nordevan.sdk.util.Utils;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.RandomShopAdapter;
import com.gardadex.chinaexpress.dao.RandomShopBean;
import com.gardadex.chinaexpress.dao.ShopDetailBean;
import com.gardadex.chinaexpress.service.GetAddOilStationDetailService;
import com.gardadex.chinaexpress.service.GetRandomOilStatisonService;
import com.gardadex.chinaexpress.service.ServiceCallBack;
import com.gardadex.utils.AlertIsoDialog;
import com.gardadex.utils.JumpHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class GasStationDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;// 标题
	private Button addOilButton;// 我要加油
	private Button backButton;// 返回
	private LinearLayout oilPriceContainer;// 油价
	private TextView nameText;// 加油站名称
	private TextView addressText;// 加油站地址
	private TextView contactNumText;// 联系方式
	private ImageView headImageView;
	private View addressRow;// 加油站地址
	private View contactRow;// 联系方式

	/**
	 * Filled by loadRandomStations with the random stations.
	 */
	private ScrollGricView stationGrid;// 加油站

	/**
	 * Null until the detail request succeeds; the add-oil branch of onClick checks it before use.
	 */
	private ShopDetailBean shopDetail;
	/**
	 * Read from the "SHOPID" extra in loadStationDetail and reused when opening route planning.
	 */
	private String shopId;// 店铺ID
	/**
	 * Measured when the detail arrives and used to scale the head image to full width.
	 */
	private int screenWidth;// 手机屏幕宽

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gas_station_detail);
		initViews();
		loadData();
	}

	private void initViews() {
		nameText = (TextView) findViewById(R.id.name);
		addressText = (TextView) findViewById(R.id.address);
		contactNumText = (TextView) findViewById(R.id.contact_num);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		addOilButton = (Button) findViewById(R.id.btn_add_oil);
		backButton = (Button) findViewById(R.id.btn_back);

		addressRow = findViewById(R.id.addressView);
		contactRow = findViewById(R.id.contactView);

		stationGrid = (ScrollGricView) findViewById(R.id.gridview);
		oilPriceContainer = (LinearLayout) findViewById(R.id.oil_price_linear);

		headImageView = (ImageView) findViewById(R.id.headImage);

		titleText.setText("油站详情");
		backButton.setOnClickListener(this);
		addOilButton.setOnClickListener(this);
		addressRow.setOnClickListener(this);
		contactRow.setOnClickListener(this);
	}

	/**
	 * The two requests run independently, and their completion order is not fixed.
	 */
	private void loadData() {
		loadStationDetail();
		loadRandomStations();
	}

	private void loadStationDetail() {
		shopId = getIntent().getStringExtra("SHOPID");
		// The request is made only when Utils.notNull accepts the id. Otherwise shopDetail stays
		// null and the views keep their layout defaults.
		if (Utils.notNull(shopId)) {
			GetAddOilStationDetailService stationDetailService = new GetAddOilStationDetailService();
			stationDetailService.shopID = shopId;
			stationDetailService.getData(new ServiceCallBack(this) {
				@Override
				public void onSuccess(Object result) {
					super.onSuccess(result);
					ShopDetailBean detailBean = (ShopDetailBean) result;
					if (detailBean != null) {
						shopDetail = detailBean;
						WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						screenWidth = wm.getDefaultDisplay().getWidth();
						ImageShow.display(headImageView, shopDetail.getShop().getHeadImg(), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// The image height is scaled to keep the aspect ratio at full
								// screen width. For example, a 600x300 image on a 1080 px wide
								// screen gives 300 * 1080 / 600 = 540 px. Multiplying before
								// dividing keeps the integer maths exact there.
								JumpHelper.setViewSize(headImageView, screenWidth,
										loadedImage.getHeight() * screenWidth / loadedImage.getWidth());
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
						nameText.setText(detailBean.getShop().getShopName());
						addressText.setText(detailBean.getShop().getAddress());
						// The oil prices go into one new horizontal row that is added only when
						// the list has entries.
						List<ShopDetailBean.ShopEntity.OilPriceEntity> oilPriceList = detailBean.getShop().getOilPrice();
						if (oilPriceList != null && oilPriceList.size() > 0) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							LinearLayout linearLayout = new LinearLayout(activityContext);
							linearLayout.setOrientation(LinearLayout.HORIZONTAL);
							for (int i = 0; i < oilPriceList.size(); i++) {
								ShopDetailBean.ShopEntity.OilPriceEntity oilPriceBean = oilPriceList.get(i);
								// Only the first three entries are considered. A zero price among
								// them is skipped and is not replaced by a later entry, so the row
								// may hold fewer than three cells. A price that is not a number
								// makes parseFloat throw.
								if (i < 3) {
									if (Float.parseFloat(oilPriceBean.getPrice()) != 0) {
										LinearLayout linear = (LinearLayout) LayoutInflater
												.from(GasStationDetailActivity.this).inflate(R.layout.shop_gas_content,
														linearLayout, false);
										LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.WRAP_CONTENT,
												LinearLayout.LayoutParams.WRAP_CONTENT);
										// Each cell gets weight 1, so the shown cells share the
										// row width equally.
										priceParams.weight = 1;
										((TextView) linear.findViewById(R.id.tv_good)).setText(oilPriceBean.getName());
										((TextView) linear.findViewById(R.id.tv_zero_gas))
												.setText(oilPriceBean.getPrice() + "");
										linearLayout.addView(linear, priceParams);
									}
								}
							}
							// Each successful detail response appends another row; the container
							// is not cleared first.
							oilPriceContainer.addView(linearLayout, params);
						}
					}
				}
			});
		}
	}

	private void loadRandomStations() {
		GetRandomOilStatisonService randomService = new GetRandomOilStatisonService();
		randomService.shopType = "1";
		randomService.getData(new ServiceCallBack(this) {
			@Override
			public void onSuccess(final Object result) {
				super.onSuccess(result);
				// The result is cast to RandomShopBean and its list is handed straight to the grid
				// adapter.
				RandomShopAdapter randomShopAdapter = new RandomShopAdapter(GasStationDetailActivity.this,
						((RandomShopBean) result).getList());
				stationGrid.setAdapter(randomShopAdapter);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_add_oil:
			// A user who is not logged in gets the login prompt and nothing else.
			if (!JumpHelper.isLoggedIn(this)) {
				JumpHelper.showLoginTipsDialog(this);
				break;
			}
			if (shopDetail != null) {
				int isTicket = -1;
				// The "0"/"1" string flag is mapped to an int. Any other value leaves -1, which
				// matches no case below, so the click does nothing.
				switch (shopDetail.getShop().getIsTicket()) {
				case "0":
					isTicket = 0;
					break;
				case "1":
					isTicket = 1;
					break;
				default:
					break;
				}
				switch (isTicket) {
				case 0:
					// Stations without ticket support show a dialog whose confirm button opens
					// BuyshopInfoActivity with fixed GOODSID and SHOPID values.
					new AlertIsoDialog(GasStationDetailActivity.this).builder().setTitle("温馨提示")
							.setMsg("此油站不支持使用加油券，请前往商城购买加油卡进行消费")
							.setPositiveButton("确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putSerializable("GOODSID", "2946");
									bundle.putSerializable("SHOPID", "1562");
									Intent intent = new Intent(GasStationDetailActivity.this, BuyshopInfoActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
									overridePendingTransition(R.anim.right_in, R.anim.right_out);
								}
							}).setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).show();
					break;
				case 1:
					// Ticket-supporting stations open OrderWashListActivity with the intent's
					// SHOPID, SHOPTYPE "0" and the station name from shopDetail.
					String shopId = (String) getIntent().getExtras().getSerializable("SHOPID");
					Bundle bundle = new Bundle();
					bundle.putSerializable("SHOPID", shopId);
					bundle.putSerializable("SHOPTYPE", "0");
					bundle.putSerializable("SHOPNAME", shopDetail.getShop().getShopName());
					Intent intent = new Intent(this, OrderWashListActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					break;
				}
			}
			break;
		case R.id.addressView:
			// Route planning receives the shop id and NAVITYPE 0.
			Bundle bundle = new Bundle();
			bundle.putSerializable("SHOPID", shopId);
			bundle.putSerializable("NAVITYPE", 0);
			Intent intent = new Intent(this, RoutePlanActivity.class);
			intent.putExtras(bundle);
			overridePendingTransition(R.anim.left_in, R.anim.left_out);
			startActivity(intent);
			break;
		case R.id.contactView:
			// Confirming the dialog starts ACTION_CALL, which places the call directly instead of
			// opening the dialer and needs the CALL_PHONE permission.
			new AlertIsoDialog(GasStationDetailActivity.this).builder().setTitle("4001234567").setMsg("拨打客服电话")
					.setPositiveButton("拨打", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent phoneIntent = new Intent();
							phoneIntent.setAction(Intent.ACTION_CALL);
							phoneIntent.setData(Uri.parse("tel:" + "4001234567"));
							startActivity(phoneIntent);
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null && getIntent().getExtras().getSerializable("FROM") != null
				&& (Boolean) getIntent().getExtras().getSerializable("FROM")) {
			Intent it = new Intent(this, MainActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
			super.finish();
		} else {
			super.finish();
		}
	}
}
