/*
 * Registers a new account from a phone number, an SMS code and a password entered twice. initViews
 * connects the back label, the code button and the submit button to onClick, and checks the phone
 * format whenever the phone field loses focus. Requesting a code validates the number, posts it
 * through sendVerifyCode and starts a 60-second CodeCountDownTimer that keeps the button disabled
 * and shows the seconds left, with codeState marking that wait. Submitting runs validateInput,
 * then register posts the hashed password with the signed common fields. On success it stores the
 * returned tokens and phone number, then opens MainActivity and closes this screen.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView backText, titleText;
    private Button verifyCodeButton, submitButton;
    private EditText phoneEdit, verifyCodeEdit, passwordEdit, confirmPasswordEdit;
    /**
     * Kept so the anonymous response handlers can pass it to ServerErrorHandler.
     */
    private Context context;

    /**
     * 0 means a code may be requested; onClick sets 1 once a request is sent and the countdown
     * starts, and onFinish sets it back to 0.
     */
    private int codeState = 0;
    private CodeCountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.view_register);
            context = this;
            initViews();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void initViews() {
        // 60000 ms in total with a tick every 1000 ms, so the button label counts down about once
        // per second for a minute.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
        backText = (TextView) findViewById(R.id.tv_back);
        backText.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title_text);
        titleText.setText("新用户注册");
        verifyCodeButton = (Button) findViewById(R.id.btn_get_vericode);
        submitButton = (Button) findViewById(R.id.btn_submit_register);
        submitButton.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_phoneNumber);
        verifyCodeEdit = (EditText) findViewById(R.id.et_vericode);
        passwordEdit = (EditText) findViewById(R.id.et_loginpass);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_loginpass_again);
        // Checks run only when focus leaves the field: an invalid number shows a format toast, and
        // a valid number still warns if there is no network; typing is never blocked.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                String str = phoneEdit.getText().toString();
                if (!isFocus) {
                    if (!ValidationUtils.isPhoneNumber(str)) {
                        showToast("手机号码格式不正确");
                    } else if (!isNetworkAvailable()) {
                        showToast("网络不可用，请检查网络连接");
                    }
                }
            }

        });
    }

    /**
     * Inner class so it can reach verifyCodeButton and codeState of the enclosing activity.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the wait ends, the button text resets, the button becomes clickable and codeState
         * returns to 0, allowing a new request.
         */
        @Override
        public void onFinish() {
            verifyCodeButton.setText("获取手机验证码");
            verifyCodeButton.setClickable(true);
            codeState = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disables the button again on every tick and shows whole seconds left, e.g. 42750 ms
            // shows 42 because of integer division.
            verifyCodeButton.setClickable(false);
            verifyCodeButton.setText(millisUntilFinished / 1000 + "秒重新获取");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_vericode:
                // Empty input is checked before format, so the user gets the more specific prompt;
                // only a valid number sends the code, starts the timer and sets codeState to 1.
                if (codeState == 0) {
                    if (phoneEdit.getText().toString().equals("")) {
                        showToast("请输入手机号码以获取验证码");
                    } else if (!ValidationUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                        showToast("手机格式错误");
                    } else {
                        // sendVerifyCode is asynchronous, so the countdown starts at once whether
                        // or not the server accepts the request.
                        sendVerifyCode();
                        countDownTimer.start();
                        verifyCodeButton.setClickable(false);
                        codeState = 1;
                    }
                } else {
                    // A click while codeState is 1 makes the button clickable and resets codeState
                    // to 0; the running timer is not cancelled, and its next tick disables the
                    // button again.
                    verifyCodeButton.setClickable(true);
                    codeState = 0;
                }
                break;
            case R.id.tv_back:
                goBack();
                break;
            case R.id.btn_submit_register:
                // Nothing is sent unless every field passes validateInput.
                if (validateInput()) {
                    register();
                }
                break;
        }
    }

    private void register() {
        // The network is checked before showLoading, so no loading indicator opens when offline.
        if (!isNetworkAvailable()) {
            showToast("网络不可用，请检查网络设置！");
            return;
        }
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        String apiPath = ApiConfig.apiBackupUrl + ApiConfig.registerPath;
        RequestParams rp = new RequestParams();
        String mobileNum = phoneEdit.getText().toString();
        String smsCode = verifyCodeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Only the MD5 hex of the password is sent; confirmPasswordEdit is used only by
        // validateInput.
        password = ValidationUtils.md5Hex(password);

        String nonce = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis();
        rp.put("appID", ApiConfig.appId);
        rp.put("nonce", nonce);
        rp.put("timeStamp", timestamp);
        // Same signature scheme as sendVerifyCode: MD5 hex of appId, appKey, nonce and timestamp
        // concatenated, with the timestamp written in decimal.
        rp.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timestamp));
        rp.put("appSystem", "android");
        rp.put("version", Constant.VERSION_NUM);
        rp.put("mobileNum", mobileNum);
        rp.put("smsCode", smsCode);
        rp.put("password", password);
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            // The channel id comes from the manifest meta-data key UMENG_CHANNEL with every "U"
            // removed, e.g. "U123" becomes "123"; if the package lookup fails, the request goes
            // out without channelID.
            String channelID = appInfo.metaData.getString("UMENG_CHANNEL");
            channelID = channelID.replace("U", "");
            rp.put("channelID", channelID);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        client.post(apiPath, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String responseString = new String(responseBody);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseString);
                        int result = json.getInt("result");
                        if (result == 1) {
                            dismissLoading();
                            // Both tokens must be present; a missing key throws before anything is
                            // saved, and the outer catch only prints it, so the screen stays in
                            // place.
                            String accessToken = json.getString("accessToken");
                            String huitongToken = json.getString("huitongToken");

                            saveAccessToken(accessToken);
                            saveHuitongToken(huitongToken);

                            // The saved phone number is read from the field again when the
                            // response arrives, not the value captured when the request was built.
                            saveMobileNum(phoneEdit.getText().toString());
                            // The expire value is not kept, but the key is still required: a
                            // missing one throws into the outer catch after the tokens are saved
                            // but before the toast and navigation.
                            json.getString("expire");
                            showToast("恭喜，注册成功！！");
                            // finish removes this screen, so going back from MainActivity does not
                            // return to registration.
                            ActivityNavigator.startActivityWithExtras(RegisterActivity.this, MainActivity.class);
                            RegisterActivity.this.finish();

                        } else if (result == 0) {
                            dismissLoading();
                            String errorCode = json.getString("code");
                            String errorMsg = null;
                            try {
                                errorMsg = json.getString("errorMsg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorMsg = "";
                            }
                            // A non-numeric code throws here and ends in the outer catch without
                            // any toast; a missing errorMsg is replaced by an empty string.
                            int errorCodeInt = Integer.parseInt(errorCode);
                            ServerErrorHandler.showErrorToast(context, errorCodeInt, errorMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // A failure also dismisses the loading indicator, then reports 555 with the
                // request URL as the message.
                dismissLoading();
                Log.i("test", "响应超时");
                ServerErrorHandler.showErrorToast(context, 555, apiPath);
            }
        });
    }

    private void sendVerifyCode() {
        // The loading indicator opens here and is dismissed by each result branch and by
        // onFailure.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        String apiPath = ApiConfig.apiBackupUrl + ApiConfig.getSmsCodePath;
        RequestParams rp = new RequestParams();
        String mobileNum = phoneEdit.getText().toString();
        String nonce = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis();
        rp.put("appID", ApiConfig.appId);
        rp.put("nonce", nonce);
        rp.put("timeStamp", timestamp);
        rp.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timestamp));
        rp.put("appSystem", "android");
        rp.put("version", Constant.VERSION_NUM);
        // Only the phone number is sent besides the common signed fields.
        rp.put("mobileNum", mobileNum);
        client.post(apiPath, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String responseString = new String(responseBody);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseString);
                        int result = json.getInt("result");
                        if (result == 1) {
                            dismissLoading();
                            showToast("验证码已发送");
                        } else if (result == 0) {
                            dismissLoading();
                            String errorCode = json.getString("code");
                            String errorMsg = null;
                            try {
                                errorMsg = json.getString("errorMsg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorMsg = "";
                            }
                            int errorCodeInt = Integer.parseInt(errorCode);
                            ServerErrorHandler.showErrorToast(context, errorCodeInt, errorMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                dismissLoading();
                Log.i("test", "响应超时");
                ServerErrorHandler.showErrorToast(context, 555, apiPath);
            }
        });
    }

    private boolean validateInput() {

        // Fields are checked in order and only the first failure is reported; the method returns
        // true only when phone, code and password are non-empty and the confirmation equals the
        // password exactly, with no trimming.
        if (phoneEdit.getText().toString().equals("") || phoneEdit.getText().toString().equals(null)) {
            showToast("手机号码不能为空");

        } else if (verifyCodeEdit.getText().toString().equals("") || verifyCodeEdit.getText().toString().equals(null)) {
            showToast("验证码不能为空");
        } else if (passwordEdit.getText().toString().equals("") || passwordEdit.getText().toString().equals(null)) {
            showToast("用户密码不能为空");
        } else if (!confirmPasswordEdit.getText().toString().equals(passwordEdit.getText().toString())) {
            showToast("两次密码输入不一致");
        } else {
            return true;
        }
        // Reached after any failed check has shown its toast.
        return false;
    }

}
