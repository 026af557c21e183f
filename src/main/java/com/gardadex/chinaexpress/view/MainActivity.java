/*
 * Hosts the three main tabs and, at start-up, runs a version check that also chooses which API
 * server later requests use. onCreate resets ApiConfig.apiBackupUrl to apiBaseUrl, then calls
 * checkVersion, initTabs and loadMessageNum in that order. checkVersion stores the server's
 * reserve list and picks a blocking, optional-update or forced-update dialog. On a rejected or
 * failed response, it moves apiBackupUrl to the next stored reserve server, or to imageBaseUrl
 * when none is stored, and calls itself again. loadMessageNum shows a red dot when there are
 * unread messages. Selecting the second tab hides the dot and saves the latest message id, which
 * the next loadMessageNum sends as lastID.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.nordevan.sdk.util.SharePreStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardadex.chinaexpress.BaseFragmentActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.MyApplication;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.dao.MessageNumBean;
import com.gardadex.chinaexpress.fragment.FragmentActive;
import com.gardadex.chinaexpress.fragment.FragmentCenter;
import com.gardadex.chinaexpress.fragment.FragmentIndex;
import com.gardadex.chinaexpress.service.GetMessageNumService;
import com.gardadex.chinaexpress.service.ServiceCallBack;
import com.gardadex.city.PreferenceVersionService;
import com.gardadex.utils.AlertIsoDialog;
import com.gardadex.utils.UpdateService;
import com.gardadex.utils.ServerErrorHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Holds the fragments in tab order: index 0 FragmentIndex, 1 FragmentActive, 2 FragmentCenter.
	 * The switch listener relies on index 1 being the activity tab.
	 */
	private List fragments = new ArrayList();
	private Context context;
	private LayoutInflater inflater;

	//tab分类
	private RadioGroup tabGroup;
	private ImageView messageRedDot;
	/**
	 * Filled by showMessageNum from the server response; it stays null until that response arrives
	 * and is persisted when tab 1 hides the red dot.
	 */
	private String lastMessageId;// 服务器最新消息ID
	//更新检测服务
	private PreferenceVersionService versionService;


	/**
	 * Static, so it can be read without a MainActivity instance; onCreate sets it to true.
	 */
	public static boolean isRunning = false;

	//定义TAB顺序  首页>活动>我的
	private int[] tabIcons = {R.drawable.main_aty_index_ico,
			R.drawable.main_aty_active_ico,R.drawable.main_aty_order_ico};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		try {
			setContentView(R.layout.view_main);
			context = this;
			// Every creation of this activity restarts server selection from apiBaseUrl,
			// discarding any reserve server chosen earlier.
			ApiConfig.apiBackupUrl = ""+ ApiConfig.apiBaseUrl;
			versionService = new PreferenceVersionService(MainActivity.this);
			//检测更新
			checkVersion();
			initTabs();
			loadMessageNum();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called only for its side effect of printing the device JSON; the returned string is not
		// kept.
		if(MyApplication.deviceInfoEnabled){
			getDeviceInfo(this);
		}
		if(MyApplication.deviceInfoEnabled){
			
		}
	}


	/**
	 * Builds {"mac":…, "device_id":…}, where device_id falls back from the telephony id to the MAC
	 * and then to ANDROID_ID, each only when the previous one is empty. For example, an empty
	 * telephony id and MAC "m" give {"mac":"m","device_id":"m"}. Any exception, such as a system
	 * service call throwing, makes it return null.
	 */
	public static String getDeviceInfo(Context context) {
		try{
			org.json.JSONObject json = new org.json.JSONObject();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if( TextUtils.isEmpty(device_id) ){
				device_id = mac;
			}

			if( TextUtils.isEmpty(device_id) ){
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			System.out.println("device_info:" + json.toString());

			return json.toString();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	private void loadMessageNum() {
		//获取活动消息数量
		GetMessageNumService messageService = new GetMessageNumService();
		// The last id the user has seen is sent to the service; that id is stored when tab 1
		// clears the red dot.
		String lastId = SharePreStore.readString (Constant.SP_ACTIVE_MESSAGE_NUM);
		messageService.lastID = lastId;
		messageService.getData(new ServiceCallBack(this){
			@Override
			public void onSuccess(Object result) {
				super.onSuccess(result);
				showMessageNum((MessageNumBean)result);
			}
		});

	}
	/**
	 * A null bean is ignored. lastMessageId is set before num is parsed, so a non-numeric count
	 * still records the id but leaves the dot unchanged. The dot is visible only when num is
	 * greater than 0; for example, "3" shows it and "0" hides it.
	 */
	protected void showMessageNum(MessageNumBean bean){
		if (bean!=null) {
			try {
				//获取服务器上最新lastID
				lastMessageId=bean.getLastID();
				//获取未读数量
				int num = Integer.valueOf(bean.getNum());
				if(num>0){
					messageRedDot.setVisibility(View.VISIBLE);
				}else {
					messageRedDot.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 初始化所有Tab  **/
	private void initTabs() {
		inflater = LayoutInflater.from(this);
		//分类
		tabGroup = (RadioGroup) findViewById(R.id.main_aty_tab_rg_menu);
		fragments.add(new FragmentIndex());
		fragments.add(new FragmentActive());
		fragments.add(new FragmentCenter());
		FragmentSwitcher switcher = new FragmentSwitcher(this , fragments, R.id.main_aty_fragmentactivity,
				tabGroup);
		switcher.setOnSwitchListener(new FragmentSwitcher.OnSwitchListener() {
			@Override
			public void onSwitched(RadioGroup radioGroup, int checkedId, int newIndex) {
				// Index 1 is the FragmentActive tab. Only a visible dot triggers the save, so
				// switching there with nothing unread writes nothing.
				if(newIndex==1){
					//点击活动 消息显示消失
					if(messageRedDot.isShown()){
						messageRedDot.setVisibility(View.GONE);
						SharePreStore.save(Constant.SP_ACTIVE_MESSAGE_NUM, lastMessageId);
					}
				}
			}
		});

		// Looked up after the switcher is set up; the message callback that uses it arrives later,
		// from the asynchronous loadMessageNum.
		messageRedDot=(ImageView) findViewById(R.id.message_red_tips);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//捕捉点击返回键 
		// The back key is consumed by returning true, so the activity closes only through the
		// dialog's confirm button; cancel just dismisses it. Other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			AlertIsoDialog builder = new AlertIsoDialog(this).builder().setTitle("示例应用提示").setMsg("是否退出程序");

			builder.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			builder.setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			builder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	//------------------------------------  服务器更新 -------------------------------------------------------------
	private int serverCount = 1;
	private int serverIndex = 0;
	/**
	 * Sends only appID and device; the nonce and timestamp built below are not added to the
	 * request. Fallback paths call this method again with the updated apiBackupUrl.
	 */
	private void checkVersion(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ApiConfig.apiBackupUrl+ApiConfig.checkVersionPath;
		RequestParams requestParams = new RequestParams();
		//分配请求参数
		// 随机串  时间戳
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		requestParams.put("appID",ApiConfig.appId);
		requestParams.put("device","android");

		Log.i("test","url:"+url+requestParams.toString());
		client.post(url, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int resultCode, Header[] headers, byte[] bytes) {
				if (resultCode == 200) {
					String resultString = new String(bytes);
					Log.i("test", "resultString:" + resultString);
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						int result = jsonObject.getInt("result");
						if (result == 1) {
							//版本检查通过
							JSONObject newJsonObject = jsonObject.getJSONObject("new");
							JSONObject currentJsonObject = jsonObject.getJSONObject("current");
							//解析备用服务器地址字符串
							String serverList =  jsonObject.getJSONObject("serverList").get("reserve").toString();
							Gson gson = new Gson();
							ArrayList<String> reserveServer =
									gson.fromJson(serverList, new TypeToken<ArrayList<String>>(){}.getType());
							//遍历数组拼接
							String serverListSet = "";
							if(reserveServer!=null && reserveServer.size()>0){
								for (int j = 0 ; j<reserveServer.size() ; j++){
									if(j==0){
										serverListSet = reserveServer.get(j);
									}else{
										String strIndex = reserveServer.get(j);
										serverListSet = serverListSet+","+strIndex;
									}
								}
							}
							//获取到备用服务器地址集
							versionService.saveServerList(serverListSet);
							//判断是检测是否需要强制更新
							int isNew = newJsonObject.getInt("isNew");
							int status = currentJsonObject.getInt("status");

							// status 0 with isNew 0 blocks use with a non-cancelable exit dialog.
							// isNew 1 stores the download URL and defers to showUpdateDialog.
							// status 1 with isNew 0 shows nothing.
							if(status==0 && isNew==0 ){
								//当前版本不可用，退出
								AlertIsoDialog builder = new AlertIsoDialog(MainActivity.this).builder().setTitle("温馨提示").setMsg("当前版本不可用");
								builder.setNegativeButton("退出", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								})
										.setCancelable(false)
										.show();
							}else if(isNew==1){
								MyApplication.setUpdateUrl(newJsonObject.getString("url"));
								showUpdateDialog(status);
							}
						}else{
							//获取新的服务器地址集合 更换主服务器
							String readServerSet = versionService.getPreferences().get("list");
							if (readServerSet.equals("")){
								if (!ApiConfig.apiBackupUrl
										.equals(ApiConfig.imageBaseUrl)) {
									ApiConfig.apiBackupUrl = "" + ApiConfig.imageBaseUrl;
									checkVersion();
								}
							}else{
								if(readServerSet.split(",")!=null){
									String [] array = readServerSet.split(",");
									serverCount = array.length;
									// A reserve entry is used only while the cursor is in range
									// and that entry differs from the current server; an equal
									// entry ends the fallback without advancing.
									if(serverIndex<serverCount && !ApiConfig.apiBackupUrl
											.equals(array[serverIndex])){
										ApiConfig.apiBackupUrl = "" + array[serverIndex];
										serverIndex++;
										checkVersion();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					//获取新的服务器地址集合 更换主服务器
					String readServerSet = versionService.getPreferences().get("list");
					if (readServerSet.equals("")){
						if (!ApiConfig.apiBackupUrl
								.equals(ApiConfig.imageBaseUrl)) {
							ApiConfig.apiBackupUrl = "" + ApiConfig.imageBaseUrl;
							checkVersion();
						}
					}else{
						if(readServerSet.split(",")!=null){
							String [] array = readServerSet.split(",");
							serverCount = array.length;
							if(serverIndex<serverCount && !ApiConfig.apiBackupUrl
									.equals(array[serverIndex])){
								ApiConfig.apiBackupUrl = "" + array[serverIndex];
								serverIndex++;
								checkVersion();
							}
						}
					}
				}
			}

			// Both variants start UpdateService with the app name; the download URL was stored
			// through MyApplication.setUpdateUrl just before. status 1 gives a dismissible dialog
			// whose "later" button does nothing. Any other status gives a non-cancelable dialog
			// whose only other choice closes the activity.
			private void showUpdateDialog(int status){

				if(status==1){
					//status==1 当前版本可以使用
					AlertIsoDialog builder = new AlertIsoDialog(MainActivity.this).builder().setTitle("温馨提示").setMsg("发现新版本,建议立即更新使用.");
					builder.setPositiveButton("立即更新", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//立即更新新版本
							Intent intent = new Intent(MainActivity.this, UpdateService.class);
							intent.putExtra("app_name",getResources().getString(R.string.app_name));
							startService(intent);
						}
					});
					builder.setNegativeButton("下次再说", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//当前使用旧版
						}
					});
					builder.show();
				}else{
					AlertIsoDialog builder = new AlertIsoDialog(MainActivity.this).builder().setTitle("温馨提示").setMsg("发现新版本,建议立即更新使用.");
					builder.setPositiveButton("立即更新", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//立即更新新版本
							Intent intent = new Intent(MainActivity.this, UpdateService.class);
							intent.putExtra("app_name",getResources().getString(R.string.app_name));
							startService(intent);
						}
					});
					builder.setNegativeButton("退出", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					})
							.setCancelable(false)
							.show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
				// The 555 toast is shown before each fallback retry, so consecutive failures can
				// produce several toasts.
				error.printStackTrace();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, url);
				//获取新的服务器地址集合 更换主服务器
				String readServerSet = versionService.getPreferences().get("list");
				if (readServerSet.equals("")){
					if (!ApiConfig.apiBackupUrl
							.equals(ApiConfig.imageBaseUrl)) {
						ApiConfig.apiBackupUrl = "" + ApiConfig.imageBaseUrl;
						checkVersion();
					}
				}else{
					if(readServerSet.split(",")!=null){
						String [] array = readServerSet.split(",");
						serverCount = array.length;
						if(serverIndex<serverCount && !ApiConfig.apiBackupUrl
								.equals(array[serverIndex])){
							ApiConfig.apiBackupUrl = "" + array[serverIndex];
							serverIndex++;
							checkVersion();
						}
					}
				}

			}
		});
	}
}
