/*
 * Shows one order's details, chosen by the ORDERSN extra, and lets the user pay for it or confirm
 * receipt. onCreate inflates the layout and calls initViews, which binds the views and attaches
 * two adapters to lists that the network callbacks fill later. The UNFINISH extra then picks
 * either the unpaid path, fetchPendingOrderInfo, or the full path, fetchOrderDetail; both post to
 * the same order-detail endpoint. Button taps open confirmation dialogs that lead to
 * requestPayment, which opens a payment page activity, or to confirmGoodsReceipt, which updates
 * the status image. Each of the four requests sends the same signed parameter set and reports
 * transport failures through ServerErrorHandler with code 555.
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

import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.adapter.OrderGoodsAdapter;
import com.gardadex.chinaexpress.adapter.QRCodeInfoAdapter;
import com.gardadex.chinaexpress.dao.OrderListInfo;
import com.gardadex.chinaexpress.dao.QRCodeListInfo;
import com.gardadex.utils.ActivityNavigator;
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
 * Implements OnClickListener itself, so the back, pick-up and pay buttons all go to onClick and
 * are told apart by view id.
 */
public class OrderInfoDetailfromUrlActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText,toastText,shopNameText,orderSnText,totalText;
	private Button backButton,getGoodButton,payButton;
	/**
	 * Read from the ORDERSN extra in initViews; fetchOrderDetail, confirmGoodsReceipt and the pay
	 * dialog all use it.
	 */
	private String orderSn;
	private Context context;
	/**
	 * Scratch holder reused for each parsed goods row; only the list keeps the real references.
	 */
	private OrderListInfo orderItem;
	/**
	 * Created in initViews and passed to goodsAdapter, so rows added here show up after
	 * notifyDataSetChanged; nothing in this class clears it, so rows pile up across fetches.
	 */
	private ArrayList<OrderListInfo> orderItems;
	private OrderGoodsAdapter goodsAdapter;
	private MyListView orderListView;
	private ImageView statusImage;
	private QRCodeInfoAdapter qrCodeAdapter;
	private ArrayList<QRCodeListInfo> qrCodeItems;
	/**
	 * Scratch holder for each parsed consumption code; qrCodeItems, which backs qrCodeAdapter,
	 * keeps the references.
	 */
	private QRCodeListInfo qrCodeItem;
	private HorizontalListView qrCodeListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.view_orderlist_detail);
			context = OrderInfoDetailfromUrlActivity.this;
			//接收数据
			initViews();
			// The extra is a serializable String holding a number. "0" shows the pay button and
			// loads the unpaid order, and "1" loads the full detail with status handling. Any
			// other number loads nothing, and a non-numeric value throws NumberFormatException,
			// which the catch below absorbs.
			String unfinished = (String) getIntent().getExtras().getSerializable("UNFINISH");
			if(Integer.parseInt(unfinished)==0){
				payButton.setVisibility(View.VISIBLE);
				fetchPendingOrderInfo();
			}else if(Integer.parseInt(unfinished)==1){
				fetchOrderDetail();
			}
		} catch (Exception e) {
			
			// Any setup failure, such as absent extras, is only logged; the activity stays open
			// with whatever was set up before the failure.
			e.printStackTrace();
		}
		
	}
	/**
	 * Unpaid path: reads ORDERSN straight from the intent, shows the status image and hint text,
	 * and hides the QR-code strip. It fills the price, shop name and goods list from the reply
	 * without reading the order status.
	 */
	private void fetchPendingOrderInfo() {
		String orderID = (String) getIntent().getExtras().getSerializable("ORDERSN");
		orderSnText.setText("订单号："+orderID);
		statusImage.setVisibility(View.VISIBLE);
		toastText.setVisibility(View.VISIBLE);
		qrCodeListView.setVisibility(View.GONE);
		//访问网络
		final AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl+ApiConfig.orderDetailPath;
		RequestParams params = new RequestParams();
		final String nonceCode = UUID.randomUUID().toString();
		long timeStampCode = System.currentTimeMillis();
		params.put("appID",ApiConfig.appId);
		params.put("nonce",nonceCode);
		params.put("timeStamp", timeStampCode);
		// The signature is the hex MD5 of appId, appKey, nonce and millisecond timestamp joined in
		// that order. The fresh UUID nonce and the current time make each request's signature
		// different.
		String md5pas = ApiConfig.appId+ApiConfig.appKey+nonceCode+timeStampCode;
		String siganture = ValidationUtils.md5Hex(md5pas);
		params.put("signature",siganture);
		params.put("appSystem","android");
		params.put("version",Constant.VERSION_NUM);
		// accessToken is not declared here and comes from BaseActivity; orderSn selects the order.
		params.put("accessToken",accessToken);
		params.put("orderSn",orderID);
		client.post(url, params, new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
		// Only HTTP 200 is parsed; any other status reaching onSuccess is ignored with no message.
		if (statusCode == 200) {
		String responseString = new String(responseBody);
		
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			// A result of 1 carries data and 0 carries an error code; any other value does
			// nothing.
			int jsonResult = jsonObject.getInt("result");
			if (jsonResult==1) {
				dismissLoading();
				JSONObject info = jsonObject.getJSONObject("info");
				JSONObject order = info.getJSONObject("order");
				String payPrice = order.getString("payPrice");
				// payPrice is shown as text with a yuan sign in front and is never parsed, so
				// 12.50 appears as ￥12.50.
				totalText.setText("￥"+payPrice);
				JSONArray mainInfo =info.getJSONArray("info");
				for (int i = 0; i < mainInfo.length(); i++) {
					JSONObject secInfo = (JSONObject) mainInfo.get(i);
					String shopName = secInfo.getString("shopName");
					// When there are several shop entries, each one overwrites the shop name. The
					// last shop's name stays on screen while goods from every shop are listed.
					shopNameText.setText(shopName);
					JSONArray goodsArray = secInfo.getJSONArray("goods");
					for(int j=0;j<goodsArray.length();j++){
						JSONObject goodItem = (JSONObject) goodsArray.get(j);
						String goodName = goodItem.getString("goodsName");
						String goodsPrice = goodItem.getString("goodsPrice");
						String goodNum = goodItem.getString("num");
						String goodComPrice = goodItem.getString("comtPrice");
						
						// Each row stores display-ready strings: "￥" plus goodsPrice, "x" plus
						// num, and the subtotal label plus comtPrice. For num 2 the row shows x2.
						orderItem = new OrderListInfo();
						orderItem.setGoodName(goodName);
						orderItem.setGoodPrice("￥"+goodsPrice);
						orderItem.setGoodNum("x"+goodNum);
						orderItem.setGoodComPrice("小计：￥"+goodComPrice);
						orderItems.add(orderItem);
						
						if (!orderItems.contains(orderItem)) {
							orderItems.add(orderItem);
						}
						goodsAdapter.notifyDataSetChanged();
					}
					
				}
			}else if(jsonResult==0){
			dismissLoading();
				// A missing code throws to the outer catch, so no toast appears. A missing
				// errorMsg is caught here and leaves the message empty.
				String codeStr = jsonObject.getString("code");
				String errormsg = "";
				try {
					 errormsg = jsonObject.getString("errorMsg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				int code =Integer.parseInt(codeStr);
				ServerErrorHandler.showErrorToast(
						context, code, errormsg);
				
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
			
			// Transport failures use code 555 and pass the request URL as the message text.
			ServerErrorHandler
					.showErrorToast(context, 555,url);
			}
			});
	}
	/**
	 * Full path: sends the same request as the unpaid path but also reads status, orderType and
	 * logisticsStatus. From these it sets the status image, the pick-up button and the QR-code
	 * strip.
	 */
	private void fetchOrderDetail() {
		orderSnText.setText("订单号："+orderSn);
		//访问网络
		final AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl+ApiConfig.orderDetailPath;
		RequestParams params = new RequestParams();
		final String nonceCode = UUID.randomUUID().toString();
		long timeStampCode = System.currentTimeMillis();
		params.put("appID",ApiConfig.appId);
		params.put("nonce",nonceCode);
		params.put("timeStamp", timeStampCode);
		String md5pas = ApiConfig.appId+ApiConfig.appKey+nonceCode+timeStampCode;
		String siganture = ValidationUtils.md5Hex(md5pas);
		params.put("signature",siganture);
		params.put("appSystem","android");
		params.put("version",Constant.VERSION_NUM);
		params.put("accessToken",accessToken);
		params.put("orderSn",orderSn);
		client.post(url, params, new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
		if (statusCode == 200) {
		String responseString = new String(responseBody);
		
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			int jsonResult = jsonObject.getInt("result");
			if (jsonResult==1) {
				dismissLoading();
				JSONObject info = jsonObject.getJSONObject("info");
				JSONObject order = info.getJSONObject("order");
				String payPrice = order.getString("payPrice");
				// All three fields are read before totalText is set, so a reply missing any of
				// them throws JSONException and leaves the price and list empty.
				String statusStr = order.getString("status");
				String orderType = order.getString("orderType");
				String logiStatus = order.getString("logisticsStatus");
				int status =Integer.parseInt(statusStr);
				totalText.setText("￥"+payPrice);
				JSONArray mainInfo =info.getJSONArray("info");
				for (int i = 0; i < mainInfo.length(); i++) {
					JSONObject secInfo = (JSONObject) mainInfo.get(i);
					String shopName = secInfo.getString("shopName");
					shopNameText.setText(shopName);
					JSONArray goodsArray = secInfo.getJSONArray("goods");
					for(int j=0;j<goodsArray.length();j++){
						JSONObject goodItem = (JSONObject) goodsArray.get(j);
						String goodName = goodItem.getString("goodsName");
						String goodsPrice = goodItem.getString("goodsPrice");
						String goodNum = goodItem.getString("num");
						String goodComPrice = goodItem.getString("comtPrice");
						
						orderItem = new OrderListInfo();
						orderItem.setGoodName(goodName);
						orderItem.setGoodPrice("￥"+goodsPrice);
						orderItem.setGoodNum("x"+goodNum);
						orderItem.setGoodComPrice("小计：￥"+goodComPrice);
						orderItems.add(orderItem);
						
						if (!orderItems.contains(orderItem)) {
							orderItems.add(orderItem);
						}
						goodsAdapter.notifyDataSetChanged();
						//待付款
						if(status==0){
						}else if(status==1){
							//待提货
							int logiStas =Integer.parseInt(logiStatus);
							// This status block sits inside the goods loop, so it runs once per
							// goods row. Status 0 changes nothing, and status 1 branches on
							// logisticsStatus. Logistics values other than 0 and 1 leave the view
							// as it is.
							switch (logiStas) {
							//配送中
							case 0:
								statusImage.setVisibility(View.VISIBLE);
								statusImage.setBackgroundResource(R.drawable.no_send);
								qrCodeListView.setVisibility(View.GONE);
								break;
							//已送达
							case 1:
								// Only the delivered case shows getGoodButton, which leads through
								// a dialog to confirmGoodsReceipt.
								getGoodButton.setVisibility(View.VISIBLE);
								statusImage.setVisibility(View.VISIBLE);
								statusImage.setBackgroundResource(R.drawable.get_good_ic);
								qrCodeListView.setVisibility(View.GONE);
								break;
							}
						}else if(status==2){
							
							//已提货
							int type =Integer.parseInt(orderType);
							// For picked-up orders, orderType picks the view: 0 shows the finished
							// image, 1 replaces the image with consumption codes, and any other
							// value changes nothing.
							switch (type) {
							//普通
							case 0:
								statusImage.setVisibility(View.VISIBLE);
								toastText.setVisibility(View.GONE);
								statusImage.setBackgroundResource(R.drawable.order_finish);
								qrCodeListView.setVisibility(View.GONE);
								break;
							//卡购
							case 1:
								statusImage.setVisibility(View.GONE);
								toastText.setVisibility(View.GONE);
								// The codes come from the current goods item, so each item adds
								// its own codes, each labelled with that item's name. If a
								// card-purchase item has no qrcode array, the code throws and the
								// remaining goods are not parsed.
								JSONArray qrcodelist= goodItem.getJSONArray("qrcode");
								for(int k=0;k<qrcodelist.length();k++){
									JSONObject qrCodeJson = (JSONObject) qrcodelist.get(k);
									String assiCode = qrCodeJson.getString("assisCode");
									
									qrCodeItem = new QRCodeListInfo();
									qrCodeItem.setAssidCode("消费码："+assiCode);
									qrCodeItem.setGoodName(goodName);
									qrCodeItems.add(qrCodeItem);
									if (!qrCodeItems.contains(qrCodeItem)) {
										qrCodeItems.add(qrCodeItem);
									}
									qrCodeAdapter.notifyDataSetChanged();
								}
								break;
							default:
								break;
							}
						}else if(status==3){
							// Status 3 shows the cancelled image; any status outside 0 to 3 leaves
							// the default layout.
							statusImage.setVisibility(View.VISIBLE);
							toastText.setVisibility(View.GONE);
							statusImage.setBackgroundResource(R.drawable.order_cancel);
							qrCodeListView.setVisibility(View.GONE);
						}
						
					}
					
				}
			}else if(jsonResult==0){
				// Unlike the other requests, errors here map codes to fixed local messages. Codes
				// 104, 107 and 119 show the server's errorMsg instead, and 107 then also shows the
				// 108 message. Codes not listed, such as 122 to 126, show nothing.
				int code =Integer.parseInt( jsonObject.getString("code"));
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
					// falls through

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
					
				}
				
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
			
			ServerErrorHandler
					.showErrorToast(context, 555,url);
			}
			});
	}
	/**
	 * Binds the views and creates both lists with their adapters. The adapters read these same
	 * lists, so callbacks only need to add items and notify.
	 */
	private void initViews() {
		orderSn = (String) getIntent().getExtras().getSerializable("ORDERSN");
		titleText = (TextView) findViewById(R.id.tv_title_text);
		titleText.setText("订单详情");
		backButton=(Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		getGoodButton=(Button) findViewById(R.id.btn_getgood);
		getGoodButton.setOnClickListener(this);
		toastText = (TextView)findViewById(R.id.tv_toast);
		payButton=(Button) findViewById(R.id.btn_go_pay);
		payButton.setOnClickListener(this);
		statusImage = (ImageView) findViewById(R.id.iv_default_qrcode);
		shopNameText = (TextView) findViewById(R.id.tv_shopname);
		orderSnText = (TextView) findViewById(R.id.tv_orderSn);
		totalText = (TextView) findViewById(R.id.tv_allTotal);
		//listview
		orderListView = (MyListView) findViewById(R.id.myorderInfo);
		orderItems = new ArrayList<OrderListInfo>();
		goodsAdapter = new OrderGoodsAdapter(getApplicationContext(),
		orderItems);
		orderListView.setAdapter(goodsAdapter);
		//横向listview
		qrCodeListView = (HorizontalListView) findViewById(R.id.listview_horizontal);
		qrCodeItems = new ArrayList<QRCodeListInfo>();
		qrCodeAdapter = new QRCodeInfoAdapter(getApplicationContext(),
				qrCodeItems);
		qrCodeListView.setAdapter(qrCodeAdapter);
	}
	@Override
	public void onClick(View v) {
		// Back hands MainActivity to ActivityNavigator rather than calling finish. Pay and pick-up
		// each ask for confirmation first and do nothing on cancel.
		switch (v.getId()) {
		case R.id.btn_back:
			ActivityNavigator.startActivityWithExtras(
					OrderInfoDetailfromUrlActivity.this, MainActivity.class);
			break;
		case R.id.btn_go_pay:
			//继续支付当前订单
			new AlertIsoDialog(OrderInfoDetailfromUrlActivity.this).builder().setTitle("温馨提示")
			.setMsg("继续支付当前订单中的商品")
					.setPositiveButton("确认", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passes the orderSn field read from the ORDERSN extra.
							requestPayment(orderSn);
						}

						
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
			break;
		case R.id.btn_getgood:
			//确认收货，该订单将完成交易
			new AlertIsoDialog(OrderInfoDetailfromUrlActivity.this).builder().setTitle("温馨提示")
					.setMsg("确认收货，该订单将完成交易").setPositiveButton("确认", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//提货
							confirmGoodsReceipt();
						}

						
					}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}).show();
			break;
			
		}
	}
	
	/**
	 * Posts the same signed parameters to the confirm-order endpoint. On result 1 it switches the
	 * status image to the finished drawable and hides the pick-up button so the user cannot
	 * confirm twice.
	 */
	private void confirmGoodsReceipt() {
		showLoading();
		//访问网络
		final AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl+ApiConfig.confirmOrderPath;
		RequestParams params = new RequestParams();
		final String nonceCode = UUID.randomUUID().toString();
		long timeStampCode = System.currentTimeMillis();
		params.put("appID",ApiConfig.appId);
		params.put("nonce",nonceCode);
		params.put("timeStamp", timeStampCode);
		String md5pas = ApiConfig.appId+ApiConfig.appKey+nonceCode+timeStampCode;
		String siganture = ValidationUtils.md5Hex(md5pas);
		params.put("signature",siganture);
		params.put("appSystem","android");
		params.put("version",Constant.VERSION_NUM);
		params.put("accessToken",accessToken);
		params.put("orderSn",orderSn);
		client.post(url, params, new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
		if (statusCode == 200) {
		String responseString = new String(responseBody);
		
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			int jsonResult = jsonObject.getInt("result");
			if (jsonResult==1) {
				dismissLoading();
				showToast("操作成功");
				statusImage.setBackgroundResource(R.drawable.order_finish);
				getGoodButton.setVisibility(View.GONE);
			}else if(jsonResult==0){
				dismissLoading();
				String codeStr = jsonObject.getString("code");
				// If errorMsg is missing, the empty string stays and only the code reaches
				// ServerErrorHandler.
				String errormsg = "";
				try {
					 errormsg = jsonObject.getString("errorMsg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				int code =Integer.parseInt(codeStr);
				ServerErrorHandler.showErrorToast(
						context, code, errormsg);
				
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
			// Loading is dismissed on failure as well, since showLoading ran when the request
			// started.
			dismissLoading();
			Log.i("test", "响应超时");
			
			ServerErrorHandler
					.showErrorToast(context, 555,url);
			}
			});
	}
	
	/**
	 * Requests a payment page address for the given order. On success it opens
	 * PayOldHuiUrlActivity, with PATH set to the returned url and ORDERSN set to the order number.
	 */
	private void requestPayment(String orderSn) {
		showLoading();
		final AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl+ApiConfig.getPayUrlPath;
		RequestParams params = new RequestParams();
		final String nonceCode = UUID.randomUUID().toString();
		long timeStampCode = System.currentTimeMillis();
		params.put("appID",ApiConfig.appId);
		params.put("nonce",nonceCode);
		params.put("timeStamp", timeStampCode);
		String md5pas = ApiConfig.appId+ApiConfig.appKey+nonceCode+timeStampCode;
		String siganture = ValidationUtils.md5Hex(md5pas);
		params.put("signature",siganture);
		params.put("appSystem","android");
		params.put("version",Constant.VERSION_NUM);
		params.put("accessToken",accessToken);
		params.put("orderSn",orderSn);
		client.post(url, params, new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
		if (statusCode == 200) {
		String responseString = new String(responseBody);
		
		try {
			JSONObject jsonObject = new JSONObject(responseString);
			int jsonResult = jsonObject.getInt("result");
			if (jsonResult==1) {
				dismissLoading();
				// This local url hides the request URL used by onFailure; it holds the payment
				// page address from the reply.
				String url = jsonObject.getString("url");
				Bundle bundle = new Bundle();
				//路径
				bundle.putSerializable("PATH", url);
				//订单号
				bundle.putSerializable("ORDERSN", orderSn);
				Intent intent = new Intent(OrderInfoDetailfromUrlActivity.this, PayOldHuiUrlActivity.class);
				intent.putExtras(bundle);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				startActivity(intent);
			}else if(jsonResult==0){
				dismissLoading();
				String codeStr = jsonObject.getString("code");
				String errormsg = "";
				try {
					 errormsg = jsonObject.getString("errorMsg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				int code =Integer.parseInt(codeStr);
				// Payment errors go through ServerErrorHandler with only the code, so errormsg is read but
				// not shown.
				ServerErrorHandler.showErrorToast(
						OrderInfoDetailfromUrlActivity.this, code, "");
				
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
			
			ServerErrorHandler
					.showErrorToast(context, 555,url);
			}
			});
		
	}

}
