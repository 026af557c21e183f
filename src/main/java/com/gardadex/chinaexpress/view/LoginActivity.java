/*
 * Shows a sign-in screen and, once both fields are filled, posts the credentials to the login
 * endpoint and stores the tokens that come back. Clicks go through onClick: the login button runs
 * checkInput and, only if it passes, doLogin; the other controls open the forgot-password or
 * register screens or go back. doLogin sends a signed request asynchronously with the password
 * hashed. Its handler either saves the tokens, broadcasts BR_LOGIN_SUCCESS and closes the screen,
 * or shows a server error toast.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.utils.ActivityNavigator;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button loginButton;
	private Button backButton;
	private TextView forgetPassText;
	private Context context;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private TextView registerText;
	private TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception from layout inflation or view lookup is only printed, so the activity
		// stays open with whatever views were bound before the failure.
		try {
			setContentView(R.layout.view_login);
			// The response handlers in doLogin use this field as the Context for
			// ServerErrorHandler toasts.
			context=this;
			initViews();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Must run after setContentView, because every lookup targets the view_login layout; the two
	 * EditText fields bound here are read later by checkInput and doLogin.
	 */
	private void initViews(){
		//TitleBar
		titleText=(TextView)findViewById(R.id.tv_title_text);
		titleText.setText("登录");

		loginButton=(Button)findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);

		forgetPassText=(TextView)findViewById(R.id.tv_forget_pass);
		forgetPassText.setOnClickListener(this);
		backButton=(Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		userNameEdit=(EditText)findViewById(R.id.et_userName);
		passwordEdit=(EditText)findViewById(R.id.et_passWord);

		//注册按钮
		registerText=(TextView)findViewById(R.id.tv_rigster);
		registerText.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		// Dispatches on the id of the clicked view; ids not listed fall to default and are
		// ignored.
		switch (v.getId()) {
		case R.id.tv_forget_pass:
			ActivityNavigator.startActivityWithExtras(this,ForgetPassActivity.class);
			break;
		case R.id.btn_login:
			// Empty fields are rejected here, so they never reach the network request.
			if(checkInput()){
				doLogin();
			}
			break;
		case R.id.btn_back:
			goBack();
			break;
			case R.id.tv_rigster:
				ActivityNavigator.startActivityWithExtras(this,RegisterActivity.class);
				break;
		default:
			break;
		}

	}



	private void doLogin(){
		// The network check comes before showLoading, so the loading indicator only appears for a
		// request that is actually sent.
		if (!isNetworkAvailable()) {
			showToast("当前网络不稳定，请检查网络设置！");
			return;
		}
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		// apiBackupUrl is a shared static that MainActivity's version check can repoint to a
		// reserve server, so login goes to whichever server was chosen last.
		String url = ApiConfig.apiBackupUrl+ApiConfig.loginPath;
		RequestParams requestParams = new RequestParams();
		//分配请求参数
		String mobileNum   =  userNameEdit.getText().toString();
		String password   =  passwordEdit.getText().toString();

		// 随机串  时间戳
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();

		// signature 拼接
		StringBuilder builder = new StringBuilder();
		builder.append(ApiConfig.appId);
		builder.append(ApiConfig.appKey);
		builder.append(nonce);
		builder.append(timeStamp);

		String signatureString =  builder.toString();
		String signatureMD5 =  ValidationUtils.md5Hex(signatureString);

		requestParams.put("appID",ApiConfig.appId);
		requestParams.put("nonce",nonce);
		requestParams.put("timeStamp",timeStamp);
		requestParams.put("signature",signatureMD5);
		requestParams.put("appSystem","android");
		requestParams.put("version",Constant.VERSION_NUM);//版本号
		requestParams.put("mobileNum",mobileNum);
		// The server receives the MD5 hex of the password, not the typed text.
		requestParams.put("password",ValidationUtils.md5Hex(password));
		client.post(url,requestParams,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int resultCode, Header[] headers, byte[] bytes) {
				// Only a 200 body is parsed; other status codes reaching onSuccess are ignored
				// here.
				if (resultCode == 200) {
					String resultString = new String(bytes);
					try {
						JSONObject jsonObject =new JSONObject(resultString);
						int result  = jsonObject.getInt("result");
						if (result == 1) {
							dismissLoading();
							// Both tokens must be present: a missing key throws before anything is
							// saved, and the outer catch only prints it.
							String accessToken=jsonObject.getString("accessToken");
							String huitongToken = jsonObject.getString("huitongToken");
							saveAccessToken(accessToken);
							saveHuitongToken(huitongToken);
							saveMobileNum(userNameEdit.getText().toString());
							showToast("登录成功");
							sendBroadcast(new Intent(Constant.BR_LOGIN_SUCCESS));
							finish();
						}else if(result == 0 ){
							dismissLoading();
							String code ="";
							String errorMsg ="";
							// code is required and must be numeric; otherwise parseInt throws and
							// no toast is shown. errorMsg is optional and falls back to an empty
							// string.
							code=jsonObject.getString("code");
							try{
								errorMsg = jsonObject.getString("errorMsg");
							}catch (Exception e) {
								e.printStackTrace();
								errorMsg = "";
							}
							int codeInt=Integer.parseInt(code);
							ServerErrorHandler.showErrorToast(context, codeInt, errorMsg);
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
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});
	}

	/**
	 * Checks the user name first and stops at the first empty field after its toast; only the
	 * exact empty string counts as empty, so whitespace passes.
	 */
	private boolean checkInput() {
		if (userNameEdit.getText().toString().equals("")|| userNameEdit.getText().toString().equals(null)) {
			showToast("用户昵称不能为空");
			return false;
		}
		if (passwordEdit.getText().toString().equals("") || passwordEdit.getText().toString().equals(null)) {
			showToast("用户密码不能为空");
			return false;
		}
		return true;
	}
}
