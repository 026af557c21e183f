/*
 * Shows one shop product's details and lets the user pick a quantity and go on to ordering it.
 * onCreate builds the views and the login-prompt dialog, then loadGoodsInfo posts a signed request
 * for the goods ID taken from the launching intent. A success response fills the screen, stores
 * the limit, stock, flash-sale and shop fields, and enables the buy button; a result of 0 clears
 * the screen through resetGoodsInfo instead. onClick reads those stored fields to bound the
 * quantity and to check login and the flash-sale start time, then passes the product fields to
 * ShopOrderActivity. onResume repeats the load whenever the inherited accessToken is non-empty.
 */
package com.gardadex.chinaexpress.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.utils.ActivityNavigator;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One onClick serves both the buttons on the screen and the buttons inside the login dialog,
 * telling them apart by view ID.
 */
public class BuyshopInfoActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	
	private TextView titleText;
	
	private Button backButton;
	
	
	private ImageView bigImage;
	private TextView tvName;
	/**
	 * 现价
	 */
	private TextView priceText;
	/**
	 * 原价
	 */
	private TextView oldPriceText;
	/**
	 * 商品数量
	 */
	private TextView numberText;
	
	private Button lessButton;
	private Button addButton;
	//购买
	private Button buyButton;
	/**
	 * 商店名称
	 */
	private TextView shopNameText;
	/**
	 * 商店介绍
	 */
	private TextView shopIntroText;
	/**
	 * 限购
	 */
	private TextView purchasingText;
	/**
	 * 商品详情
	 */
	private WebView infoWebView;
	
	 /**
	  * Universal Image Loader's process-wide instance; the success callback uses it to show the
	  * product's head image.
	  */
	 ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * 商品ID
	 */
	private String goodsId;
	/**
	 * 已购数量
	 */
	private int boughtNum = 0;
	/**
	 * 限购数量
	 */
	private int limitNum = 0;
	
	/**
	 * 剩余数量
	 */
	private int restNum = 0;
	/**
	 * Filled from the response's "num" field; onClick reads -1 as unlimited stock and otherwise
	 * bounds the quantity by restNum.
	 */
	private int stockNum = 0;
	/**
	 * 商品名称
	 */
	private String goodsName;
	/**
	 *商品价格
	 */
	private String goodsPrice;
	/**
	 * 限时
	 */
	private String isTimeLimit;
	/**
	 * 抢购开始时间
	 */
	private String limitStartTime;
	/**
	 * 商店名称
	 */
	private String shopName;
	private String defaultText = "";
	/**
	 * goodsType and code are read from the goods object and forwarded unchanged as the GOODTYPE
	 * and CODE extras for the order screen.
	 */
	private int goodsType;
	private int code;
	
	/**
	 * 未登录提示Dialog
	 */
	private Dialog loginTipsDialog;
	/**
	 * 立即登陆
	 */
	private Button loginNowButton;
	/**
	 * 立即注册
	 */
	private Button registerNowButton;
	/**
	 * 取消
	 */
	private Button cancelButton;


private boolean pendingFlag = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before loadGoodsInfo because the response callback writes into the
		// views it finds. Any exception during setup is only printed, which can leave the activity
		// on screen partly initialised.
		try {
			setContentView(R.layout.view_shopgood_info);
			context = this;
			initViews();
			initReserved();
			initLoginDialog();
			refreshLoginState();
			loadGoodsInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initReserved() {
		
	}
	
	/**
	 *初始化未登陆提示Dialog
	 */
	private void initLoginDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.toast_login_tips, null);
		loginTipsDialog = new Dialog(this, R.style.add_dialog);
		loginTipsDialog.setContentView(view);
		loginTipsDialog.setCanceledOnTouchOutside(true);
		// The dialog is stretched to the full width of the default display.
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用 
		WindowManager.LayoutParams lp = loginTipsDialog.getWindow().getAttributes(); // 获取对话框当前的参数值 
		lp.width = d.getWidth();  //宽度为屏幕宽度
		lp.alpha = 1.0f;  //透明度
		loginTipsDialog.getWindow().setAttributes(lp);
		loginNowButton = (Button) view.findViewById(R.id.btn_login_now);
		registerNowButton = (Button) view.findViewById(R.id.btn_register_now);
		cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		loginNowButton.setOnClickListener(this);
		registerNowButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Closes the login prompt on return, so it is not still showing after the login or
		// register screen that was opened from it.
		loginTipsDialog.dismiss();
		refreshLoginState();
		// onResume also follows onCreate, so a start with a token sends the goods request from
		// both methods.
		if(!accessToken.equals("")) {
		   loadGoodsInfo();
		}
	}

	/**
	 * 获得商品信息
	 */
	private void loadGoodsInfo() {
		// The launching intent must carry extras with a GOODSID string; if getExtras() returns
		// null, this line throws.
		goodsId = (String) this.getIntent().getExtras().getSerializable("GOODSID");
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.globalUrl + ApiConfig.goodsPath;
		RequestParams params = new RequestParams();
        // Each request gets a fresh random nonce and a millisecond timestamp. The signature is the
        // MD5 hex of appId, appKey, nonce and timestamp joined in that order.
        String nonce = UUID.randomUUID().toString();
        long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
        params.put("nonce", nonce);
        params.put("timeStamp", timeStamp);
        params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timeStamp));
        params.put("appSystem", "android");
        params.put("version", Constant.VERSION_NUM);
		params.put("goodsID", goodsId);
		params.put("getShop", "1");
		// The token is sent only when logged in; only then does the code expect hasBuyNum in the
		// reply.
		if(!accessToken.equals("")){
			params.put("accessToken", accessToken);
		}
		Log.i("test",url+params.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 is handled; any other success status leaves the screen
				// unchanged.
				if(statusCode==200){
					String response = new String(responseBody);
					Log.i("test",response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int result = jsonObject.getInt("result");
						// Result 1 fills the screen and result 0 clears it and shows the server
						// error. Any other result changes nothing.
						if (result == 1) {
							String host_url = jsonObject.getString("url");
							JSONObject data = jsonObject.getJSONObject("goods");
							String goodsName = data.getString("goodsName");
							//传入商品名称
							BuyshopInfoActivity.this.goodsName = goodsName;
							String goodsPrice = data.getString("goodsPrice");
							//传入商品价格
							BuyshopInfoActivity.this.goodsPrice = goodsPrice;
							String marketPrice = data.getString("marketPrice");
							goodsType = data.getInt("goodsType");
							code = data.getInt("code");
							//限购商品时间设置
							isTimeLimit = data.getString("isTimeLimit");
							limitStartTime = data.getString("limitStartTime");
							// A non-numeric value here jumps to the outer catch. Fields already
							// assigned keep their new values, but the buy button stays disabled.
							String restNum = data.getString("restNum");
							BuyshopInfoActivity.this.restNum = Integer.parseInt(restNum);
							// When hasBuyNum is missing, as for a guest, boughtNum keeps its
							// earlier value, which is 0 before any logged-in load.
							try{
								String hasBuyNum = data.getString("hasBuyNum");
								boughtNum = Integer.parseInt(hasBuyNum);
							}catch(Exception ex){
								Log.i("info", "当前还没登录");
							}
							//取商品图片
							String headImg = data.getString("headImg");
							String host = data.getString("host");
							//商店信息
							JSONObject shopInfo = data.getJSONObject("shopInfo");
							String shopName = shopInfo.getString("shopName");
							//传入商店名称
							BuyshopInfoActivity.this.shopName = shopName;
							String shopIntro = shopInfo.getString("desc");
							shopNameText.setText("商家名称：" + shopName);
							shopIntroText.setText("商家介绍：" + shopIntro);

							//取商品限购信息
							String limNum = data.getString("limitNum");
							String num = data.getString("num");
							limitNum = Integer.parseInt(limNum);
							stockNum = Integer.parseInt(num);
							// A limitNum of -1 hides the limit line; for example, a limit of "3"
							// shows "*每人限购3件".
							purchasingText.setText(limitNum==-1?"":"*每人限购" + limNum + "件");
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.cacheInMemory(true)
									.cacheOnDisc(true)
									.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.showImageOnLoading(null)
									.showImageForEmptyUri(R.drawable.nopic_big)
									.showImageOnFail(R.drawable.nopic_big)
									.build();
								// The image URL is host followed by headImg. An empty URI or a
								// failed load shows the nopic_big drawable.
								imageLoader.displayImage(host+headImg, bigImage, options, null);
							oldPriceText.setText("市场价：￥" + marketPrice);
							priceText.setText(goodsPrice);
							tvName.setText(goodsName);
							infoWebView.loadUrl(host_url);
							// Buying is enabled only here, after every field that onClick reads
							// has been parsed.
							buyButton.setEnabled(true);
						} else if (result == 0) {
							resetGoodsInfo();
							String errorCode = jsonObject.getString("code");
							String msg = "";
							try{
								msg = jsonObject.getString("errorMsg");
							}catch(Exception ex){
								ex.printStackTrace();
							}
							// If errorMsg is absent, msg stays empty and only the numeric code
							// goes to the error toast.
							int code = Integer.parseInt(errorCode);
							ServerErrorHandler.showErrorToast(context, code, msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { 
				error.printStackTrace();
				Log.i("test","响应超时");
				// Network failures and timeouts are reported as code 555, with the request URL as
				// the message.
				ServerErrorHandler.showErrorToast(context, 555,url);
			}
			
		});
	}

	/**
	 * 商品信息获取失败：清空显示的商品信息并禁止购买
	 */
	private void resetGoodsInfo() {
		// Disabling buy keeps onClick from sending the order screen fields that were never set or
		// that came from an earlier load.
		buyButton.setEnabled(false);
		tvName.setText("");
		priceText.setText("");
		oldPriceText.setText("");
		shopNameText.setText("");
		shopIntroText.setText("");
		purchasingText.setText("");
	}
	
	private void initViews(){
		

		titleText  = (TextView) findViewById(R.id.tv_title_text);
		titleText.setText("商品详情");
		
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		
		tvName = (TextView) findViewById(R.id.tv_name);
		bigImage = (ImageView) findViewById(R.id.iv_big);
		priceText = (TextView) findViewById(R.id.tv_price);
		oldPriceText = (TextView) findViewById(R.id.tv_oldprice);
		//装置oldprice为加划线的显示
		oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		numberText = (TextView) findViewById(R.id.et_wash_num);
		// The quantity starts at 1, and the plus and minus buttons adjust it from there.
		numberText.setText("1");
		shopNameText = (TextView) findViewById(R.id.shopname);
		shopIntroText = (TextView) findViewById(R.id.shopintroduce);
		lessButton = (Button) findViewById(R.id.btn_wash_less_icon);
		addButton = (Button) findViewById(R.id.btn_wash_add_icon);
		buyButton = (Button) findViewById(R.id.btn_buy);
		// Stays disabled until a successful load enables it.
		buyButton.setEnabled(false);
		lessButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		purchasingText = (TextView) findViewById(R.id.purchasing);
        infoWebView = (WebView) findViewById(R.id.webview_info);
		WebSettings webSettings = infoWebView.getSettings();
		// 设置WebView属性 
        webSettings.setJavaScriptEnabled(true); // 允许使用javascript
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
	    webSettings.setAppCacheEnabled(true);
	    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// On API 17 and later, pages loaded in the WebView can reach this activity under the name
		// java2js.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			infoWebView.addJavascriptInterface(this, "java2js");
		}
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = null;
		switch (view.getId()) {
		case R.id.btn_cancel:
			loginTipsDialog.dismiss();
			break;
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_wash_less_icon:
			// Decrements down to 0 and no lower; for example, 1 becomes 0, and further clicks
			// leave 0 and show a toast.
			int num = Integer.parseInt(numberText.getText().toString());
			if (num <= 0) {
				numberText.setText(Integer.toString(0));
				showToast("不能再少了");
			} else {
				num--;
				numberText.setText(Integer.toString(num));
			}
			break;
		case R.id.btn_wash_add_icon:
			int numAdd = Integer.parseInt(numberText.getText().toString());
			//限购数量等于-1 则 可以最大限度购买
			if(limitNum==-1){
				numAdd++;
				numberText.setText(Integer.toString(numAdd));
				
			}else{
				//限购数量没有等于-1 ，如果具有库存则遵守 限购数量的限制
				if(stockNum==-1){
					//库存=-1 表示不限库存
					if(numAdd<(limitNum - boughtNum) ){
						numAdd++;
						numberText.setText(Integer.toString(numAdd));
					}else{
						showToast("超出购买限量或者库存");
					}
				}else{
					//如果有库存 还要遵守库存限制 所以数量必须小于restnum
					if(numAdd<(limitNum-boughtNum)&&numAdd<restNum){
						numAdd++;
						numberText.setText(Integer.toString(numAdd));
					}else{
						showToast("超出购买限量或者库存");
					}
				}
			}
			break;
		case R.id.btn_login_now:
			ActivityNavigator.startActivityWithExtras(this, LoginActivity.class);
			break;
		case R.id.btn_register_now:
			ActivityNavigator.startActivityWithExtras(this, RegisterActivity.class);
			break;
		case R.id.btn_buy:
			refreshLoginState();
			// Without a token the login prompt opens and nothing is passed on.
			if(accessToken.equals("")){
				loginTipsDialog.show();
				return;
			}else{
				//判断是否为限时抢购
				if (isTimeLimit.equals("1")) {
					// limitStartTime is compared in seconds. For example, a start of 1000 against
					// 999500 ms (999 s) is still in the future, so buying is refused.
					long currentTime = System.currentTimeMillis();			
					long startTime = Long.parseLong(limitStartTime);
					if (startTime > currentTime/1000) {
						showToast("尚未到抢购时间");
						return;
					}
				}
				// A quantity of 0, reachable with the minus button, is refused before any
				// navigation.
				if (Integer.parseInt(numberText.getText().toString().trim()) == 0) {
					showToast("请选择商品数量");
					return;
				}
				bundle = new Bundle();
				bundle.putSerializable("SHOPNAME", shopName);
				bundle.putSerializable("GOODNAME", goodsName);
				bundle.putSerializable("GOODPRICE", goodsPrice);
				bundle.putSerializable("GOODNUM", numberText.getText().toString()
						.trim());
				bundle.putSerializable("GOODID", goodsId);
				// goodsType and code travel as boxed Integers, while the other values travel as
				// Strings.
				bundle.putSerializable("GOODTYPE", goodsType);
				bundle.putSerializable("CODE", code);
				Intent intent = new Intent(this, ShopOrderActivity.class);
				intent.putExtras(bundle);				
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
				startActivity(intent);
			}
						
			break;
		}
	}

	
	/**
	 * When the FROM extra is Boolean true, MainActivity is started in a new task before this
	 * screen closes. A FROM extra that is not a Boolean makes the cast throw.
	 */
	@Override
	public void finish() {
		Intent i = getIntent();
		if(i!=null&&i.getExtras()!=null&&getIntent().getExtras().getSerializable("FROM")!=null&&(Boolean)getIntent().getExtras().getSerializable("FROM")){
			Intent intent = new Intent(this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			super.finish();
		}else{
			super.finish();
		}
	}

}
