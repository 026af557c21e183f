/*
 * Shows one order's detail screen. onCreate binds the widgets through initViews, then an UNFINISH
 * extra picks one of two loaders that post the order number to the order-detail endpoint. Each
 * loader parses the JSON reply in its response callback and appends one OrderListInfo per good to
 * orderList. The status-aware loader also switches the status image, the pickup button and the QR
 * code strip. Button clicks open a confirm dialog that either posts a receipt confirmation or
 * fetches a payment URL and opens PayOldHuiUrlActivity. All four requests carry the same signed
 * fields plus the inherited accessToken.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.OrderGoodsAdapter;
import com.gardadex.chinaexpress.adapter.QRCodeInfoAdapter;
import com.gardadex.chinaexpress.dao.OrderListInfo;
import com.gardadex.chinaexpress.dao.QRCodeListInfo;
import com.gardadex.utils.AlertIsoDialog;
import com.gardadex.utils.HorizontalListView;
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

/**
 * 订单详情界面
 */
public class OrderInfoDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Header and summary labels. loadingText is shown by initViews and hidden only when an
	 * order-detail reply arrives with result 1.
	 */
	private TextView titleText, shopNameText, orderSnText, totalPriceText,
			toastText, loadingText;
	private Button backButton, getGoodButton, goPayButton;
	/**
	 * Reassigned for every good parsed, so it holds only the latest row; the rows themselves live
	 * in orderList.
	 */
	private OrderListInfo orderItem;// 订单信息
	/**
	 * Reassigned for every consumption code parsed; the entries themselves live in qrCodeList.
	 */
	private QRCodeListInfo qrCodeItem;// 二维码存放项
	private MyListView orderListView;// 显示订单信息
	/**
	 * Backing list shared by reference with orderAdapter, so rows appended here show up once the
	 * adapter is notified. Nothing in this class clears it.
	 */
	private ArrayList<OrderListInfo> orderList;// 订单列表
	/**
	 * Backing list for qrCodeAdapter. It is filled only for orders with status 2 and orderType 1.
	 */
	private ArrayList<QRCodeListInfo> qrCodeList;// 二维码列表
	private OrderGoodsAdapter orderAdapter;
	private QRCodeInfoAdapter qrCodeAdapter;
	private HorizontalListView qrCodeListView;
	/**
	 * The activity itself, kept so the anonymous response handlers can pass it to
	 * ServerErrorHandler.
	 */
	private Context hostContext;
	/**
	 * Set in initViews from the ORDERSN extra. It is used by loadOrderDetail, confirmReceipt and
	 * the pay dialog.
	 */
	private String orderSn;// 订单号
	/**
	 * Shows the drawable for the order state chosen from the server reply: not shipped, awaiting
	 * pickup, finished or cancelled.
	 */
	private ImageView statusImage;// 订单状态图片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure in setup is caught and printed, such as a missing extras bundle or a
		// non-numeric UNFINISH. The screen then keeps whatever views were already bound.
		try {
			setContentView(R.layout.view_orderlist_detail);
			hostContext = OrderInfoDetailActivity.this;
			// initViews must run first because it reads orderSn and creates the lists and adapters
			// that both loaders write into.
			initViews();
			// UNFINISH is a numeric string. "0" takes the unpaid path with the pay button and "1"
			// the status-aware path. Any other number loads nothing and leaves the loading label
			// visible.
			int unfinished = Integer.parseInt((String) getIntent().getExtras()
					.getSerializable("UNFINISH"));
			// 0 时显示继续支付按钮
			if (unfinished == 0) {
				goPayButton.setVisibility(View.VISIBLE);
				loadCompletedOrder();
			} else if (unfinished == 1) {
				loadOrderDetail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取订单详情，不按订单状态处理
	 */
	private void loadCompletedOrder() {
		// Reads the same ORDERSN extra that initViews already stored in the field; this local
		// shadows the field inside the method.
		final String orderSn = (String) getIntent().getExtras().getSerializable(
				"ORDERSN");
		orderSnText.setText("订单号：" + orderSn);
		// The status image and hint text are shown and the QR strip is hidden before the request
		// is sent. This path never fills qrCodeList.
		statusImage.setVisibility(View.VISIBLE);
		toastText.setVisibility(View.VISIBLE);
		qrCodeListView.setVisibility(View.GONE);
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl + ApiConfig.orderDetailPath;
		RequestParams params = new RequestParams();
		// The signature is the MD5 hex of appID, appKey, the random nonce and the millisecond
		// timestamp joined as strings. For example, nonce N and timestamp 1000 hash
		// appId+appKey+N+"1000". The same nonce and timestamp are also sent as their own fields.
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put(
				"signature",
				ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey
						+ nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("accessToken", accessToken);
		params.put("orderSn", orderSn);
		// The handler runs when the reply arrives. Only HTTP 200 bodies are parsed, and any JSON
		// error is printed and the rest of the parsing is skipped.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String response = new String(responseBody);
					JSONObject json;
					try {
						json = new JSONObject(response);
						int result = json.getInt("result");
						// Result 1 carries info.order.payPrice and info.info, an array of shops
						// that each hold a goods array.
						if (result == 1) {
							loadingText.setVisibility(View.GONE);
							dismissLoading();
							JSONObject object = json.getJSONObject("info");
							JSONObject order = object.getJSONObject("order");
							String payPrice = order.getString("payPrice");
							totalPriceText.setText("￥" + payPrice);
							JSONArray info = object.getJSONArray("info");
							// Each shop overwrites the shop name label, so with shops A then B the
							// label ends up showing B.
							for (int i = 0; i < info.length(); i++) {
								JSONObject info_indexObj = (JSONObject) info
										.get(i);
								String shopName = info_indexObj
										.getString("shopName");
								shopNameText.setText(shopName);
								JSONArray goods = info_indexObj
										.getJSONArray("goods");
								for (int j = 0; j < goods.length(); j++) {
									JSONObject goods_indexObj = (JSONObject) goods
											.get(j);
									String goodName = goods_indexObj
											.getString("goodsName");
									String goodsPrice = goods_indexObj
											.getString("goodsPrice");
									String num = goods_indexObj
											.getString("num");
									String comtPrice = goods_indexObj
											.getString("comtPrice");

									// One row per good. Price and subtotal get a yuan sign and the
									// quantity an x prefix; for example, num 3 and comtPrice 12.5
									// give "x3" and "小计：￥12.5".
									orderItem = new OrderListInfo();
									orderItem.setGoodName(goodName);
									orderItem.setGoodPrice("￥" + goodsPrice);
									orderItem.setGoodNum("x" + num);
									orderItem.setGoodComPrice("小计：￥"
											+ comtPrice);
									orderList.add(orderItem);
									if (!orderList.contains(orderItem)) {
										orderList.add(orderItem);
									}
									// The adapter is notified after each appended row rather than
									// once after both loops.
									orderAdapter.notifyDataSetChanged();
								}
							}
						} else if (result == 0) {// 返回错误码
							dismissLoading();
							// On an error reply the code is parsed as an int. errorMsg is read in
							// its own try, so a missing key leaves the empty string and the error
							// toast still shows.
							String code = json.getString("code");
							String errorMsg = "";
							try{
								errorMsg = json.getString("errorMsg");
							}catch (Exception e) {
								e.printStackTrace();
							}
							int status_code = Integer.parseInt(code);
							ServerErrorHandler.showErrorToast(
									hostContext, status_code, errorMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On a network or HTTP failure, ServerErrorHandler shows its toast for code 555
				// with the request URL as the message. The loading label is not hidden on this
				// path.
				error.printStackTrace();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(hostContext,
						555, url);
			}
		});
	}

	/**
	 * 获取订单详情并按订单状态显示
	 */
	private void loadOrderDetail() {
		// Uses the orderSn field set by initViews. Unlike loadCompletedOrder, it leaves the status
		// image, hint text and QR strip alone until the reply decides them.
		orderSnText.setText("订单号：" + orderSn);
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl + ApiConfig.orderDetailPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put(
				"signature",
				ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey
						+ nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("accessToken", accessToken);
		params.put("orderSn", orderSn);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String response = new String(responseBody);
					JSONObject json;
					try {
						json = new JSONObject(response);
						int result = json.getInt("result");
						if (result == 1) {
							loadingText.setVisibility(View.GONE);
							dismissLoading();
							JSONObject object = json.getJSONObject("info");
							JSONObject order = object.getJSONObject("order");
							String payPrice = order.getString("payPrice");
							// All three keys must be present because getString throws otherwise,
							// which ends parsing in the outer catch. status is parsed to int here;
							// orderType and logisticsStatus are parsed only in the branch that
							// needs them.
							String orderStatus = order.getString("status");// 订单状态
							String orderType = order.getString("orderType");
							String logisticsStatus = order
									.getString("logisticsStatus");// 送货状态
							int status = Integer.parseInt(orderStatus);
							totalPriceText.setText("￥" + payPrice);
							JSONArray info = object.getJSONArray("info");
							for (int i = 0; i < info.length(); i++) {
								JSONObject info_indexObj = (JSONObject) info
										.get(i);
								String shopName = info_indexObj
										.getString("shopName");
								shopNameText.setText(shopName);
								JSONArray goods = info_indexObj
										.getJSONArray("goods");
								// Status handling sits inside the goods loop, so it reruns for
								// each good. The visibility result is the same each pass, but QR
								// codes pile up across goods.
								for (int j = 0; j < goods.length(); j++) {// 加载订单的产品信息
									JSONObject goods_indexObj = (JSONObject) goods
											.get(j);
									final String goodName = goods_indexObj
											.getString("goodsName");
									String goodsPrice = goods_indexObj
											.getString("goodsPrice");
									String num = goods_indexObj
											.getString("num");
									String comtPrice = goods_indexObj
											.getString("comtPrice");
									orderItem = new OrderListInfo();
									orderItem.setGoodName(goodName);
									orderItem.setGoodPrice("￥" + goodsPrice);
									orderItem.setGoodNum("x" + num);
									orderItem.setGoodComPrice("小计：￥"
											+ comtPrice);
									orderList.add(orderItem);
									if (!orderList.contains(orderItem)) {
										orderList.add(orderItem);
									}
									orderAdapter.notifyDataSetChanged();
									// 订单待发货,待提货,已完成,已取消
									if (status != 0) {
										if (status == 1) {
											// With status 1, logisticsStatus 0 shows the
											// not-shipped image and 1 also reveals the pickup
											// button. Any other value leaves the widgets
											// unchanged.
											switch (Integer
													.parseInt(logisticsStatus)) {
											case 0:// 订单待发货
												statusImage
														.setVisibility(View.VISIBLE);
												statusImage
														.setBackgroundResource(R.drawable.no_send);
												qrCodeListView
														.setVisibility(View.GONE);
												break;
											case 1:// 待提货
												getGoodButton
														.setVisibility(View.VISIBLE);
												statusImage
														.setVisibility(View.VISIBLE);
												statusImage
														.setBackgroundResource(R.drawable.get_good_ic);
												qrCodeListView
														.setVisibility(View.GONE);
												break;
											}
										} else if (status == 2) {// 处理已成功的订单
											// With status 2, orderType 0 shows the finished image.
											// orderType 1 hides the image and lists each code from
											// this good's qrcode array instead.
											switch (Integer
													.parseInt(orderType)) {
											// 处理已成功送货的
											case 0:
												statusImage
														.setVisibility(View.VISIBLE);
												toastText
														.setVisibility(View.GONE);
												statusImage
														.setBackgroundResource(R.drawable.order_finish);
												qrCodeListView
														.setVisibility(View.GONE);
												break;
											case 1:
												statusImage
														.setVisibility(View.GONE);
												toastText
														.setVisibility(View.GONE);
												// Each code becomes a QR entry tagged with the
												// current good's name. For example, a good with two
												// codes adds two entries that share its name.
												JSONArray goodscode = goods_indexObj
														.getJSONArray("qrcode");
												for (int k = 0; k < goodscode
														.length(); k++) {
													JSONObject codeobj = (JSONObject) goodscode
															.get(k);
													String assidCode = codeobj
															.getString("assisCode");
													qrCodeItem = new QRCodeListInfo();
													qrCodeItem.setAssidCode("消费码："
															+ assidCode);
													qrCodeItem
															.setGoodName(goodName);
													qrCodeList.add(qrCodeItem);
													if (!qrCodeList
															.contains(qrCodeItem)) {
														qrCodeList
																.add(qrCodeItem);
													}
													qrCodeAdapter
															.notifyDataSetChanged();
												}
												break;
											default:
												break;
											}
											// 处理已取消的订单
										} else if (status == 3) {
											statusImage
													.setVisibility(View.VISIBLE);
											toastText
													.setVisibility(View.GONE);
											statusImage
													.setBackgroundResource(R.drawable.order_cancel);
											qrCodeListView
													.setVisibility(View.GONE);
										}
									}
								}
							}
						} else if (result == 0) {// 返回错误码
							// Errors on this path map to fixed local toasts instead of
							// ServerErrorHandler. Codes 104, 107 and 119 show the server's
							// errorMsg; if it is absent, getString throws into the outer catch and
							// no toast appears. Codes not listed show nothing.
							int code = Integer.parseInt(json.getString("code"));
							switch (code) {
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
								String msg = json.getString("errorMsg");
								showToast(msg);
								break;
							case 105:
								showToast("服务器繁忙");
								break;
							case 106:
								showToast("用户登录凭证错误或不存在");
								break;
							case 107:
								String errorMsg = json.getString("errorMsg");
								showToast(errorMsg);
								// 继续提示登录凭证过期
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
								String message = json.getString("errorMsg");
								showToast(message);
								break;
							case 120:
								showToast("上传图片失败");
								break;
							case 121:
								showToast("修改用户信息失败");
								break;
							case 127:
								showToast("当前增加的订单数据不对应");
								break;
							case 128:
								showToast("您当前提交的商品所对应的编号错误");
								break;
							case 129:
								showToast("该商品已经下架");
								break;
							case 130:
								showToast("该商店不存在");
								break;
							case 131:
								showToast("该商店已经关闭，或不能购买商品");
								break;
							case 132:
								showToast("下单错误，检查您的下单数量");
								break;
							case 133:
								showToast("不存在该订单");
								break;
							case 134:
								showToast("该订单已经完成支付");
								break;
							default:
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(hostContext,
						555, url);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// getExtras() must return a bundle here. If it doesn't, the call throws and onCreate's
		// catch stops setup before any view is bound.
		orderSn = (String) getIntent().getExtras().getSerializable("ORDERSN");
		loadingText = (TextView) findViewById(R.id.code_detail_loading);
		// The label stays visible until a detail reply with result 1 hides it.
		loadingText.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.tv_title_text);
		titleText.setText("订单详情");
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		getGoodButton = (Button) findViewById(R.id.btn_getgood);
		getGoodButton.setOnClickListener(this);
		toastText = (TextView) findViewById(R.id.tv_toast);
		goPayButton = (Button) findViewById(R.id.btn_go_pay);
		goPayButton.setOnClickListener(this);
		statusImage = (ImageView) findViewById(R.id.iv_default_qrcode);
		shopNameText = (TextView) findViewById(R.id.tv_shopname);
		orderSnText = (TextView) findViewById(R.id.tv_orderSn);
		totalPriceText = (TextView) findViewById(R.id.tv_allTotal);
		orderListView = (MyListView) findViewById(R.id.myorderInfo);
		orderList = new ArrayList<OrderListInfo>();
		// Both adapters receive the list objects themselves, so the loaders only append and
		// notify. Assigning new lists to the fields would detach them from the views.
		orderAdapter = new OrderGoodsAdapter(getApplicationContext(), orderList);
		orderListView.setAdapter(orderAdapter);
		qrCodeListView = (HorizontalListView) findViewById(R.id.listview_horizontal);
		qrCodeList = new ArrayList<QRCodeListInfo>();
		qrCodeAdapter = new QRCodeInfoAdapter(getApplicationContext(),
				qrCodeList);
		qrCodeListView.setAdapter(qrCodeAdapter);

	}

	@Override
	public void onClick(View v) {
		// Back calls BaseActivity's goBack. Pay and pickup each ask for confirmation in an
		// AlertIsoDialog whose cancel listener is empty.
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_go_pay:
			new AlertIsoDialog(OrderInfoDetailActivity.this)
					.builder()
					.setTitle("温馨提示")
					.setMsg("继续支付当前订单中的商品")
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the orderSn field, which is the same number shown in the
							// order number label.
							goToPay(orderSn);
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
			break;
		case R.id.btn_getgood:
			// 确认收货
			new AlertIsoDialog(OrderInfoDetailActivity.this)
					.builder()
					.setTitle("温馨提示")
					.setMsg("确认收货，该订单将完成交易")
					.setPositiveButton("确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the dialog's confirm button reaches confirmReceipt. The pickup
							// button that opens this dialog is made visible only for status 1 with
							// logisticsStatus 1.
							confirmReceipt();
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

	/**
	 * 确认提货
	 */
	private void confirmReceipt() {
		// showLoading is paired with dismissLoading on result 1, on result 0 and in onFailure.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl
				+ ApiConfig.confirmOrderPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put(
				"signature",
				ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey
						+ nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("accessToken", accessToken);
		params.put("orderSn", orderSn);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String response = new String(responseBody);
					JSONObject json;
					try {
						json = new JSONObject(response);
						int result = json.getInt("result");
						// On success the image switches to the finished drawable and the pickup
						// button is hidden. That removes the only control that leads to
						// confirmReceipt.
						if (result == 1) {
							dismissLoading();
							showToast("操作成功");
							statusImage
									.setBackgroundResource(R.drawable.order_finish);
							getGoodButton.setVisibility(View.GONE);
						} else if (result == 0) {// 返回错误码
							dismissLoading();
							String code = json.getString("code");
							// errorMsg is optional here. A missing key keeps the empty string, and
							// ServerErrorHandler still receives the parsed code.
							String errorMsg = "";
							try{
								errorMsg = json.getString("errorMsg");
							}catch (Exception e) {
								e.printStackTrace();
							}
							int status_code = Integer.parseInt(code);
							ServerErrorHandler.showErrorToast(
									hostContext, status_code, errorMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				dismissLoading();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(hostContext,
						555, url);
			}
		});
	}

	/**
	 * 继续支付订单 跳转页面
	 */
	private void goToPay(final String orderSn) {
		// The orderSn parameter is captured by the response handler, so the same number is sent in
		// the request and forwarded to the payment screen.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl
				+ ApiConfig.getPayUrlPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put(
				"signature",
				ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey
						+ nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("accessToken", accessToken);
		params.put("orderSn", orderSn);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String response = new String(responseBody);
					JSONObject json;
					try {
						json = new JSONObject(response);
						int result = json.getInt("result");
						// Result 1 returns a payment url. It is passed along with the order number
						// as the PATH and ORDERSN extras to PayOldHuiUrlActivity.
						if (result == 1) {
							dismissLoading();
							String path = json.getString("url");
							Bundle bundle = new Bundle();
							bundle.putSerializable("PATH", path);
							bundle.putSerializable("ORDERSN", orderSn);
							Intent intent = new Intent(
									OrderInfoDetailActivity.this,
									PayOldHuiUrlActivity.class);
							intent.putExtras(bundle);
							overridePendingTransition(R.anim.left_in,R.anim.left_out);
							startActivity(intent);
						} else if (result == 0) {// 返回错误码
							dismissLoading();
							String code = json.getString("code");
							// The errorMsg value is read but discarded. ServerErrorHandler receives only
							// the numeric code.
							try{
								json.getString("errorMsg");
							}catch (Exception e) {
								e.printStackTrace();
							}
							int status_code = Integer.parseInt(code);
							ServerErrorHandler.showErrorToast(OrderInfoDetailActivity.this, status_code, "");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				// Both action requests dismiss the loading indicator on a network failure before
				// showing the 555 toast with the URL.
				dismissLoading();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(hostContext,
						555, url);
			}
		});
	}

}
