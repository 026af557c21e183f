/*
 * Resets a forgotten password in two steps: the user requests an SMS code for a phone number, then
 * submits the code with a new password. Both requests are POSTs to ApiConfig.apiBackupUrl and
 * carry appID, a random nonce, a timestamp and an MD5 signature. The server's "result" field
 * decides between a toast and a call to ServerErrorHandler. codeState and VerifyCodeTimer together
 * drive the get-code button: a confirmed SMS starts a 60 second countdown and sets codeState to 1,
 * and the end of the timer resets it to 0. A successful reset closes the screen.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPassActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;// 标题内容
	private Button backButton;// 返回按键
	private Button getCodeButton;// 获取验证码按钮
	private Button submitButton;// 提交按钮

	private EditText phoneEdit;// 电话号码
	private EditText codeEdit;// 验证码
	private EditText passwordEdit;// 密码
	private EditText passwordConfirmEdit;// 密码确认


	/**
	 * Set to 1 only after the server confirms the SMS was sent, and back to 0 when the timer
	 * finishes or when the button is clicked while it is 1.
	 */
	private int codeState = 0;// 验证码获取状态 默认0 等待发送

	private VerifyCodeTimer codeTimer;// 验证码计时器
	/**
	 * Holds this activity so the async response handlers can pass it to ServerErrorHandler.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception while inflating or wiring views is printed and not rethrown.
		try {
			setContentView(R.layout.view_change_pwd);

			context = this;

			initViews();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {

		// 1 * 60 * 1000 = 60,000 ms total with a tick every 1,000 ms. It is only started after a
		// successful code request.
		codeTimer = new VerifyCodeTimer(1 * 60 * 1000, 1000);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_title_text);
		titleText.setText("忘记密码");

		getCodeButton = (Button) findViewById(R.id.btn_get_vericode);
		submitButton = (Button) findViewById(R.id.btn_submit_register);
		submitButton.setOnClickListener(this);

		getCodeButton.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.et_phoneNumber);
		codeEdit = (EditText) findViewById(R.id.et_vericode);
		passwordEdit = (EditText) findViewById(R.id.et_loginpass);
		passwordConfirmEdit = (EditText) findViewById(R.id.et_loginpass_again);

		// When the phone field loses focus, the number is checked for format and then for a
		// network connection. Both checks only show a toast and do not block input.
		phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String phoneStr = phoneEdit.getText().toString();
				if (!hasFocus) {
					if (!ValidationUtils.isPhoneNumber(phoneStr)) {
						showToast("手机号码格式不正确");
					} else {
						if (!isNetworkAvailable()) {
							showToast("网络不可用，请检查网络连接");
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_get_vericode:
			// In state 0 the number must be non-empty and valid before a code is requested.
			if (codeState == 0) {
				if (phoneEdit.getText().toString().equals("")) {
					showToast("请输入手机号码以获取验证码");

				} else if (!ValidationUtils.isPhoneNumber(phoneEdit.getText().toString())) {
					showToast("手机格式错误");
				} else {
					requestVerifyCode();
				}

			} else {
				// A click that arrives in state 1 sends no request. It only resets the state, so
				// the next click can request again.
				getCodeButton.setClickable(true);
				codeState = 0;
			}
			break;
		case R.id.btn_submit_register:
			// validateForm shows a toast for the first failing check and returns true only when
			// all pass.
			if (validateForm()) {
				submitReset();
			}
			break;
		default:
			break;
		}
	}

	private void submitReset() {
		// The network check runs before showLoading, so no loading indicator is shown when the
		// request is never sent.
		if (!isNetworkAvailable()) {
			showToast("网络不可用，请检查网络设置！");
			return;
		}
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl + ApiConfig.resetPasswordPath;
		RequestParams params = new RequestParams();

		String phoneNum = phoneEdit.getText().toString();
		String codeStr = codeEdit.getText().toString();
		// The new password is sent as the MD5 hex of what was typed, not as plain text.
		String newPassword = ValidationUtils.md5Hex(passwordEdit.getText().toString());
		// The signature is md5Hex of appId + appKey + nonce + timestamp concatenated, with the
		// timestamp written as its decimal milliseconds. requestVerifyCode uses the same scheme.
		String nonceStr = UUID.randomUUID().toString();
		long timeInterval = System.currentTimeMillis();

		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonceStr);
		params.put("timeStamp", timeInterval);
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonceStr + timeInterval));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("mobileNum", phoneNum);
		params.put("smsCode", codeStr);
		params.put("password", newPassword);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// called when response HTTP status is "200 OK"

				if (statusCode == 200) {
					String resultStr = new String(bytes);
					Log.e("TAG", resultStr);
					try {
						JSONObject object = new JSONObject(resultStr);
						int result = object.getInt("result");
						// A result of 1 means success. A result of 0 carries an error "code" and
						// an optional "errorMsg". Other result values fall through with no action.
						if (result == 1) {
							dismissLoading();
							showToast("修改成功");
							goBack();
						} else if (result == 0) {
							dismissLoading();

							// "code" arrives as a string. If it is not numeric, parseInt throws
							// and the outer catch shows the generic error toast.
							int code = Integer.parseInt(object.getString("code"));
							String errMsg = "";
							// errorMsg is optional; when it is missing, an empty message is passed
							// on.
							try {
								errMsg = object.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							ServerErrorHandler.showErrorToast(context, code, errMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						dismissLoading();
						showToast("接口异常");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a transport failure, the fixed code 555 and the request URL are handed to
				// ServerErrorHandler.
				error.printStackTrace();
				dismissLoading();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});
	}

	/**
	 * Requests an SMS code for the typed phone number, using the same signed parameters as
	 * submitReset but without a code or password.
	 */
	private void requestVerifyCode() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl + ApiConfig.getSmsCodePath;

		RequestParams params = new RequestParams();

		String phoneNum = phoneEdit.getText().toString();
		String nonceStr = UUID.randomUUID().toString();
		long timeInterval = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonceStr);
		params.put("timeStamp", timeInterval);
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonceStr + timeInterval));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("mobileNum", phoneNum);

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				if (statusCode == 200) {
					String resultStr = new String(bytes);
					try {
						JSONObject object = new JSONObject(resultStr);
						int result = object.getInt("result");
						if (result == 1) {
							dismissLoading();
							showToast("验证码已发送");
							// The countdown, the disabled button and state 1 begin only once the
							// server reports the SMS as sent.
							codeTimer.start();
							getCodeButton.setClickable(false);
							codeState = 1;
						} else if (result == 0) {
							dismissLoading();

							int code = Integer.parseInt(object.getString("code"));
							String errMsg = "";
							try {
								errMsg = object.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							ServerErrorHandler.showErrorToast(context, code, errMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						dismissLoading();
						showToast("接口异常");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				dismissLoading();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});
	}

	private boolean validateForm() {

		// equals(null) is false for any String, so only the empty-string test decides each of the
		// first three checks.
		if (phoneEdit.getText().toString().equals("") || phoneEdit.getText().toString().equals(null)) {
			showToast("手机号码不能为空");
		} else if (codeEdit.getText().toString().equals("") || codeEdit.getText().toString().equals(null)) {
			showToast("验证码不能为空");
		} else if (passwordEdit.getText().toString().equals("") || passwordEdit.getText().toString().equals(null)) {
			showToast("用户密码不能为空");
		} else if (!passwordConfirmEdit.getText().toString().equals(passwordEdit.getText().toString())) {
			showToast("两次密码输入不一致");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Counts down on the get-code button and returns the button and codeState to their idle state
	 * when time runs out.
	 */
	class VerifyCodeTimer extends CountDownTimer {

		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeButton.setText("获取手机验证码");
			getCodeButton.setClickable(true);
			codeState = 0;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setClickable(false);
			// The label shows whole seconds left, so for example 45,300 ms displays as "45秒重新获取".
			getCodeButton.setText(millisUntilFinished / 1000 + "秒重新获取");
		}

	}
}
