package com.gardadex.chinaexpress.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.R;
import com.gardadex.city.ArrayWheelAdapter;
import com.gardadex.city.OnWheelChangedListener;
import com.gardadex.city.WheelView;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Edits a delivery address handed over by AddrManagerActivity (extras AID, PCD, ADDRESS, PHONE,
 * NAME, ZCODE, PSTRING, CSTRING, DSTRING): the form of AddrEditActivity, filled in, saved with
 * action "edit" and the address id.
 */
public class AddrEditOldActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	private EditText consigneeEdit;
	private EditText pcdEdit;
	private EditText addressDetailEdit;
	private EditText phoneEdit;
	private EditText zcodeEdit;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	private Button confirmButton;
	private Dialog pickerDialog;
	private Context context;

	private String addressId;
	private String selectedProvince;
	private String selectedCity;
	private String selectedDistrict;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.view_add_new);
			context = this;
			initViews();
			fillForm();
			initPickerDialog();
			bindWheelListeners();
			setupWheels();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用传入的地址填写表单
	 */
	private void fillForm() {
		Bundle extras = getIntent().getExtras();
		addressId = (String) extras.getSerializable("AID");
		selectedProvince = (String) extras.getSerializable("PSTRING");
		selectedCity = (String) extras.getSerializable("CSTRING");
		selectedDistrict = (String) extras.getSerializable("DSTRING");
		consigneeEdit.setText((String) extras.getSerializable("NAME"));
		pcdEdit.setText((String) extras.getSerializable("PCD"));
		addressDetailEdit.setText((String) extras.getSerializable("ADDRESS"));
		zcodeEdit.setText((String) extras.getSerializable("ZCODE"));
		phoneEdit.setText((String) extras.getSerializable("PHONE"));
	}

	private void setupWheels() {
		initRegionData();
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		districtWheel.setVisibleItems(7);
		updateCity();
	}

	private void updateCity() {
		currentProvince = provinces[provinceWheel.getCurrentItem()];
		String[] cities = cityMap.get(currentProvince);
		if (cities == null) {
			cities = new String[] { "" };
		}
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		cityWheel.setCurrentItem(0);
		updateDistrict();
	}

	private void updateDistrict() {
		String[] cities = cityMap.get(currentProvince);
		currentCity = cities == null ? "" : cities[cityWheel.getCurrentItem()];
		String[] areas = districtMap.get(currentCity);
		if (areas == null) {
			areas = new String[] { "" };
		}
		districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		districtWheel.setCurrentItem(0);
		currentDistrict = areas[districtWheel.getCurrentItem()];
		currentCode = codeMap.get(currentDistrict);
	}

	private void bindWheelListeners() {
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		districtWheel.addChangingListener(this);
		confirmButton.setOnClickListener(this);
	}

	private void initPickerDialog() {
		View selectCityView = LayoutInflater.from(this).inflate(R.layout.toast_select_city, null);
		pickerDialog = new Dialog(this, R.style.add_dialog);
		pickerDialog.setContentView(selectCityView);
		pickerDialog.setCanceledOnTouchOutside(true);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = pickerDialog.getWindow().getAttributes();
		lp.width = d.getWidth();
		lp.alpha = 1.0f;
		pickerDialog.getWindow().setAttributes(lp);
		provinceWheel = (WheelView) selectCityView.findViewById(R.id.id_province);
		cityWheel = (WheelView) selectCityView.findViewById(R.id.id_city);
		districtWheel = (WheelView) selectCityView.findViewById(R.id.id_district);
		confirmButton = (Button) selectCityView.findViewById(R.id.btn_confirm);
	}

	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.tv_title_text);
		titleText.setText("编辑收货地址");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		addressDetailEdit = (EditText) findViewById(R.id.et_addr_detail);
		pcdEdit = (EditText) findViewById(R.id.et_pcd);
		pcdEdit.setOnClickListener(this);
		consigneeEdit = (EditText) findViewById(R.id.et_name);
		zcodeEdit = (EditText) findViewById(R.id.et_addr_zcode);
		findViewById(R.id.chooseAddress).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			closePage();
			break;
		case R.id.btn_confirm:
			pickerDialog.dismiss();
			pcdEdit.setText(currentProvince + currentCity + currentDistrict);
			selectedProvince = currentProvince;
			selectedCity = currentCity;
			selectedDistrict = currentDistrict;
			break;
		case R.id.chooseAddress:
		case R.id.et_pcd:
			pickerDialog.show();
			break;
		case R.id.btn_save:
			if (validateForm()) {
				submitAddress();
			}
			break;
		default:
			break;
		}
	}

	private boolean validateForm() {
		boolean valid = false;
		if (consigneeEdit.getText().toString().equals("")) {
			showToast((CharSequence) "收货人不能为空");
		} else if (pcdEdit.getText().toString().equals("")) {
			showToast((CharSequence) "省市区不能为空");
		} else if (addressDetailEdit.getText().toString().equals("")) {
			showToast((CharSequence) "详细地址不能为空");
		} else if (zcodeEdit.getText().toString().equals("")) {
			showToast((CharSequence) "邮政编码不能为空");
		} else if (phoneEdit.getText().toString().equals("")) {
			showToast((CharSequence) "手机号码不能为空");
		} else if (!ValidationUtils.isPostcode(zcodeEdit.getText().toString())) {
			showToast((CharSequence) "邮政编码格式错误");
		} else if (!ValidationUtils.isPhoneNumber(phoneEdit.getText().toString())) {
			showToast((CharSequence) "手机格式错误");
		} else {
			valid = true;
		}
		return valid;
	}

	private void submitAddress() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl + ApiConfig.addressToDoPath;

		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", "2.0");
		params.put("accessToken", accessToken);
		params.put("action", "edit");
		params.put("addressID", addressId);
		params.put("province", selectedProvince);
		params.put("city", selectedCity);
		params.put("district", selectedDistrict);
		params.put("consignee", consigneeEdit.getText().toString());
		params.put("zcode", zcodeEdit.getText().toString());
		params.put("address", addressDetailEdit.getText().toString());
		params.put("phone", phoneEdit.getText().toString());

		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					try {
						JSONObject resultJson = new JSONObject(new String(responseBody));
						int status = resultJson.getInt("result");
						if (status == 1) {
							showToast((CharSequence) "地址已修改");
							closePage();
						} else if (status == 0) {
							hideLoading();
							String errorMsg = "";
							try {
								errorMsg = resultJson.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							int code = Integer.parseInt(resultJson.getString("code"));
							ServerErrorHandler.showErrorToast(context, code, errorMsg);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == provinceWheel) {
			updateCity();
		} else if (wheel == cityWheel) {
			updateDistrict();
		} else if (wheel == districtWheel) {
			currentDistrict = districtMap.get(currentCity)[newValue];
			currentCode = codeMap.get(currentDistrict);
		}
	}
}
