/*
 * Shows a checkout screen for one item passed in the intent extras and takes it through two server
 * calls: first creating the order, then fetching a payment URL for it. initData fills the labels
 * and computes the total. onResume fetches the default address into addressText and addressId. The
 * confirm button runs createOrder; its success stores orderSn and swaps the confirm button for the
 * submit button. Submit then sends that orderSn to requestPayUrl, which hands the returned URL to
 * PayHuiUrlActivity. The code field decides whether an address is needed: 0 shows, checks and
 * sends it, and any other value hides and skips it.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.utils.ActivityNavigator;
import com.gardadex.utils.AlertIsoDialog;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShopOrderActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText,shopNameText,washCardNameText,washCardPriceText,washCardNumText,washCardTotalText,allTotalText,addressText;
	private Button backButton,submitButton,confirmButton;
	/**
	 * Stays empty until loadDefaultAddress gets result 1. While it is empty and code is 0, the
	 * confirm button refuses to create an order.
	 */
	private String addressId="";
	private int goodsType=0;
	/**
	 * orderSn is set only by a successful createOrder, and it is the value payOrder sends to the
	 * pay endpoint.
	 */
	private String goodsNum,goodsId,orderSn;
	private Context context;
	/**
	 * Read from the CODE extra. Bundle.getInt returns 0 when the key is missing, so an absent
	 * extra means the address path.
	 */
	private int code = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception from initData, such as missing extras or a count that is not an integer,
		// is caught and printed here. The screen keeps whatever views were set up before the
		// failure.
		try{
			setContentView(R.layout.view_shop_oder);
			context=ShopOrderActivity.this;
			initData();
		} 
		 catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	 

	/**
	 * GOODID, GOODNUM and GOODTYPE are kept in fields because createOrder sends them to the server
	 * unchanged.
	 */
	private void initData() {
		Bundle bundle=getIntent().getExtras();
		String shopName=bundle.getString("SHOPNAME");
		String goodName=bundle.getString("GOODNAME");
		String goodPrice=bundle.getString("GOODPRICE");
		String goodNum=bundle.getString("GOODNUM");
		String goodId=bundle.getString("GOODID");
		goodsType=bundle.getInt("GOODTYPE");
		code = bundle.getInt("CODE");
		
		goodsId=goodId;
		goodsNum=goodNum;
		
		titleText=(TextView)findViewById(R.id.tv_title_text);
		titleText.setText("支付订单");
		
		backButton=(Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		submitButton=(Button)findViewById(R.id.btn_submit_order);
		submitButton.setOnClickListener(this);
		
		confirmButton=(Button)findViewById(R.id.btn_comfirm_order);
		confirmButton.setOnClickListener(this);
		
		shopNameText=(TextView)findViewById(R.id.tv_shopName);
		washCardNameText=(TextView)findViewById(R.id.tv_washCardName);
		washCardPriceText=(TextView)findViewById(R.id.tv_washCardPrice);
		washCardNumText=(TextView)findViewById(R.id.tv_washCardNum);
		washCardTotalText=(TextView)findViewById(R.id.tv_washCardTotal);
		allTotalText=(TextView)findViewById(R.id.tv_allTotal);

		
		addressText=(TextView)findViewById(R.id.tv_addr);
		addressText.setVisibility(code==0?View.VISIBLE:View.GONE);
		addressText.setOnClickListener(this);
		
		
		shopNameText.setText(shopName);
		washCardNameText.setText(goodName);
		washCardPriceText.setText("单价：￥"+goodPrice);
		washCardNumText.setText("数量：x"+goodNum);
		
		// The total is count times unit price as a float. For example, GOODNUM "3" and GOODPRICE
		// "12.5" give 37.5, which the 0.00 pattern shows as "37.50". A count that is not an
		// integer throws here.
		float sum=Integer.parseInt(goodNum) * Float.parseFloat(goodPrice);
		DecimalFormat df = new DecimalFormat("0.00");
		washCardTotalText.setText("小计：￥"+df.format(sum));
		allTotalText.setText("￥"+df.format(sum));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on first display as well. The address request therefore goes out right after
		// onCreate, and again each time the screen returns, such as after AddrManagerActivity.
		loadDefaultAddress();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
			case R.id.btn_back:
			{
				goBack();
				break;
			}
			case R.id.btn_submit_order:
				if(code==0)
				{
					// An address counts as missing while the label still holds the literal 地址
					// ("address"), meaning loadDefaultAddress has not replaced it.
					if(addressText==null||addressText.getText().toString().trim().equals("地址"))
					{
						Toast.makeText(ShopOrderActivity.this, "请选择地址", Toast.LENGTH_LONG).show();
						return;
					}
					String msg="请确认收货地址为:"+addressText.getText().toString().trim();
						// Payment starts only from the dialog's confirm button; cancel just closes
						// the dialog.
						new AlertIsoDialog(ShopOrderActivity.this).builder().setTitle("温馨提示").setMsg(msg).setPositiveButton("确认", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								payOrder();
							}
						}).setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
				}else
				{
					payOrder();
				}
				break;
			case R.id.tv_addr:
			{
				// Opens the address manager. A newly chosen default is read back by
				// loadDefaultAddress in onResume.
				ActivityNavigator.startActivityWithExtras(ShopOrderActivity.this,
						AddrManagerActivity.class);
				break;
			}
			case R.id.btn_comfirm_order:
				// With code 0, an order can be created only after a default address id has
				// arrived.
				if(code==0&&addressId.equals(""))
				{
					showToast("还没设置默认地址，不能下单");
				}
				else
				{
					createOrder();
				}
				break;
		}
		
	}
	
	private void payOrder()
	{
		requestPayUrl(orderSn);
	}
	
	/**
	 * Signs the request with MD5 over appId, appKey, nonce and timestamp, joined in that order.
	 * createOrder and loadDefaultAddress use the same scheme. The request posts the order number
	 * to get a payment page URL.
	 */
	private void requestPayUrl(final String orderSn)
	{
		showLoading();
		
		AsyncHttpClient client = new AsyncHttpClient();
		final String reqUrl = ApiConfig.apiBackupUrl + ApiConfig.getPayUrlPath;
		RequestParams params = new RequestParams();
		
		String nonce = UUID.randomUUID().toString();
		long timestamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timestamp);
		
		String signature=ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce +timestamp);
		params.put("signature", signature);
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("accessToken", accessToken);
		params.put("orderSn",orderSn);
		
		client.post(reqUrl,params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) 
			{
				// A status other than 200 reaches no branch, so it produces no message.
				if(statusCode==200)
				{
					String resStr = new String(responseBody);
					try 
					{
						JSONObject json = new JSONObject(resStr);
						int res = json.getInt("result");
						// On result 1, the URL, the order number and shop type "1" go to
						// PayHuiUrlActivity. This screen then finishes, so back navigation skips
						// it.
						if (res == 1) 
						{
							dismissLoading();
							String payUrl=json.getString("url");
							Bundle bundle=new Bundle();
							bundle.putSerializable("PATH", payUrl);
							bundle.putSerializable("ORDERSN", orderSn);
							bundle.putSerializable("SHOPTYPE", "1");
							Intent intent=new Intent(ShopOrderActivity.this,PayHuiUrlActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.left_in, R.anim.left_out);
							finish();
						}
						else if (res == 0)
						{
							dismissLoading();
							// This local code string hides the field of the same name. It is
							// parsed to an int for the error toast; a non-numeric value throws and
							// is only printed by the outer catch.
							String code=json.getString("code");
							String cMsg = null;
							try {
								cMsg=json.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							int errorCode = Integer.parseInt(code);
							ServerErrorHandler.showErrorToast(ShopOrderActivity.this, errorCode, "");
						}
						
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) 
			{
				error.printStackTrace();
				dismissLoading();
				Log.i("test", "响应超时");
				// Transport failures report the fixed code 555 together with the request URL.
				ServerErrorHandler.showErrorToast(context, 555, reqUrl);
			}
		});
	}
	
	private void createOrder()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		final String reqUrl = ApiConfig.apiBackupUrl + ApiConfig.addOrderPath;
		RequestParams params = new RequestParams();
		
		String nonce = UUID.randomUUID().toString();
		long timestamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timestamp);
		
		String signature=ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce +timestamp);
		params.put("signature", signature);
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("accessToken", accessToken);
		
		// count is always sent as 1; the item quantity travels in goodsNum.
		params.put("count", "1");
		params.put("goodsID", goodsId);
		params.put("goodsNum", goodsNum);
		params.put("goodsType", goodsType);
		// addressID is sent only when code is 0, matching the address check in onClick.
		if(code==0)
			params.put("addressID", addressId);
		Log.i("test", reqUrl);
		client.post(reqUrl,params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) 
			{
				if(statusCode==200)
				{
					String resStr = new String(responseBody);
					Log.i("test", resStr);
					try 
					{
						JSONObject json = new JSONObject(resStr);
						int res = json.getInt("result");
						if (res == 1) 
						{
							// Hiding the confirm button and showing the submit button means
							// payment can only be started once an order number exists.
							orderSn=json.getString("orderSn");
							confirmButton.setVisibility(View.GONE);
							submitButton.setVisibility(View.VISIBLE);
						}
						else if (res == 0)
						{
							dismissLoading();
							String code=json.getString("code");
							String cMsg = null;
							try {
								cMsg=json.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							int errorCode = Integer.parseInt(code);
							ServerErrorHandler.showErrorToast(context, errorCode, "");
						}
						
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) 
			{
				error.printStackTrace();
				dismissLoading();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, reqUrl);
			}
		});
	}
	
	
	private void loadDefaultAddress() 
	{
		
		AsyncHttpClient client = new AsyncHttpClient();
		final String reqUrl = ApiConfig.apiBackupUrl + ApiConfig.getDefaultAddressPath;
		RequestParams params = new RequestParams();
		
		String nonce = UUID.randomUUID().toString();
		long timestamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timestamp);
		
		String signature=ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce +timestamp);
		params.put("signature", signature);
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("accessToken",accessToken);
		
		client.post(reqUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				if (statusCode == 200) {

					String resStr = new String(responseBody);
					try {
						JSONObject json = new JSONObject(resStr);
						int res = json.getInt("result");
						// The label joins city, district and address with no separator; for
						// example, "A", "B" and "C" give "ABC".
						if (res == 1) {
							JSONObject info = json.getJSONObject("info");
							addressId=info.getString("addressID");
							String city = info.getString("city");
							String district = info.getString("district");
							String address = info.getString("address");
							addressText.setText(city + district + address);
						} else if (res == 0) {
							dismissLoading();
							Log.i("test", "请求默认地址失败！");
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
				Log.i("test", "响应超时");
				// A failed address lookup shows the 555 toast but leaves addressId as it was.
				ServerErrorHandler.showErrorToast(context, 555, reqUrl);
			}

		});

	}
}
