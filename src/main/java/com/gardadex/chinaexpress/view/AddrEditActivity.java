/*
 * Screen for entering a delivery address and sending it to the server, as a new address or as an
 * edit when addressId is set. A dialog with three linked wheels picks province, city and district.
 * Moving a wheel refills the wheels below it and updates the current* fields. Confirm copies those
 * into the selected* fields and the region text box. Saving checks the form, then posts a signed
 * request and, on success, shows a toast and goes back.
 */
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

import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.city.WheelView;
import com.gardadex.city.ArrayWheelAdapter;
import com.gardadex.city.OnWheelChangedListener;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddrEditActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	protected TextView titleText;
	private Button backButton;
	private Button saveButton;
	protected EditText consigneeEdit;
	protected EditText pcdEdit;
	protected EditText addressDetailEdit;
	protected EditText phoneEdit;
	protected EditText zcodeEdit;
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	private View chooseAddressView;
	private Button confirmButton;
	private Dialog pickerDialog;
	private Context context;
	
	protected String selectedProvince;
	protected String selectedCity;
	protected String selectedDistrict;
	// set by AddrEditOldActivity: the address being edited
	protected String addressId;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);  
         // initPickerDialog must run before bindWheelListeners and setupWheels, because it creates
         // the wheels and the confirm button they use. Any exception is only printed, which leaves
         // the screen partly set up.
         try {
        	setContentView(R.layout.view_add_new);
         	context = this; 
        	initViews();
        	initPickerDialog();
        	bindWheelListeners();
        	setupWheels();
		} catch (Exception e) {
			e.printStackTrace();
		}
        	
    }
	private void setupWheels() {
		// initRegionData fills provinces and the city, district and code maps that the wheel
		// updates read.
		initRegionData();
		// 添加默认的省市
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
		
		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		districtWheel.setVisibleItems(7);
		// updateCity already ends by calling updateDistrict, so this second call refills the
		// district wheel with the same result.
		updateCity();
		updateDistrict();
	}
	/**
	 * Takes the city at the city wheel's position for currentProvince and fills the district wheel
	 * from districtMap. It then resets that wheel to index 0 and sets currentDistrict and
	 * currentCode from the first entry. A city with no districts gets one blank row.
	 */
	private void updateDistrict() {
		int pCurrent = cityWheel.getCurrentItem();
		currentCity = cityMap.get(currentProvince)[pCurrent];
		String[] areas = districtMap.get(currentCity);

		if (areas == null) {
			areas = new String[] { "" };
		}
		districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		districtWheel.setCurrentItem(0);
		currentDistrict = areas[0];
		currentCode = codeMap.get(currentDistrict);
	}
	/**
	 * Moving the province wheel to index 2, for example, sets currentProvince to provinces[2]. The
	 * city wheel is then reset to that province's first city, and the cascade into updateDistrict
	 * picks that city's first district.
	 */
	private void updateCity() {
		int pCurrent = provinceWheel.getCurrentItem();
		currentProvince = provinces[pCurrent];
		String[] cities = cityMap.get(currentProvince);
		if (cities == null) {
			cities = new String[] { "" };
		}
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		cityWheel.setCurrentItem(0);
		updateDistrict();
	}
	
	private void bindWheelListeners(){
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		districtWheel.addChangingListener(this);
		confirmButton.setOnClickListener(this);
	}
	
	private void initPickerDialog(){
		LayoutInflater inflater=LayoutInflater.from(this);
		// The wheels and the confirm button live in this inflated dialog view, so they are looked
		// up on it rather than on the activity layout.
		final View selectCityView = inflater.inflate(R.layout.toast_select_city, null);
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
	
	private void initViews(){
		
		titleText = (TextView)findViewById(R.id.tv_title_text);
		titleText.setText("新增收货地址");
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		saveButton = (Button)findViewById(R.id.btn_save);
		saveButton.setOnClickListener(this);
		phoneEdit = (EditText)findViewById(R.id.et_phone);
		addressDetailEdit = (EditText)findViewById(R.id.et_addr_detail);
		pcdEdit = (EditText)findViewById(R.id.et_pcd);
		pcdEdit.setOnClickListener(this);
		consigneeEdit = (EditText)findViewById(R.id.et_name);
		zcodeEdit = (EditText)findViewById(R.id.et_addr_zcode);
		
		chooseAddressView = findViewById(R.id.chooseAddress);
		chooseAddressView.setOnClickListener(this);
	 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_confirm:
			// Only confirm commits the choice. The wheels change the current* fields, and these
			// lines copy them into the selected* fields that submitAddress sends. The text box
			// shows the three names joined with no separator, so A, B and C become ABC.
			pickerDialog.dismiss();
			pcdEdit.setText(currentProvince+currentCity+currentDistrict);
			selectedProvince = currentProvince;
			selectedCity = currentCity;
			selectedDistrict = currentDistrict;
			break;
		case R.id.chooseAddress:
			pickerDialog.show();
			break;
		case R.id.et_pcd:
			pickerDialog.show();
			break;
		case R.id.btn_save:
				if(validateForm()){
					submitAddress();
				}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown. Empty fields are tested
	 * before the postcode and phone formats, so an empty name plus a bad phone shows only the name
	 * message. Returns true only when every check passes.
	 */
	private boolean validateForm() {
        boolean valid = false;
        if(consigneeEdit.getText().toString().equals("")){
        	showToast("收货人不能为空");
        }else if(pcdEdit.getText().toString().equals("")){
        	showToast("省市区不能为空");
        }else if(addressDetailEdit.getText().toString().equals("")){
        	showToast("详细地址不能为空");
        }else if(zcodeEdit.getText().toString().equals("")){
        	showToast("邮政编码不能为空");
        }else if(phoneEdit.getText().toString().equals("")){
        	showToast("手机号码不能为空");
        }else if(!ValidationUtils.isPostcode(zcodeEdit.getText().toString())){
        	showToast("邮政编码格式错误");
        }else if(!ValidationUtils.isPhoneNumber(phoneEdit.getText().toString())){
        	showToast("手机格式错误");
        }else{
        	valid = true;
		}
        return valid;
	}
	
	private void submitAddress(){
		
		AsyncHttpClient httpClient = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl + ApiConfig.addressToDoPath;

		RequestParams params = new RequestParams();
		// Each request gets a fresh random nonce and the current time in milliseconds. The
		// signature is the MD5 hex of appId, appKey, nonce and timestamp concatenated in that
		// order, so it must be built from the same nonce and timestamp that are sent.
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		String plainText = ApiConfig.appId + ApiConfig.appKey + nonce + timeStamp;
		String signature = ValidationUtils.md5Hex(plainText);
		
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put("signature", signature);
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("accessToken", accessToken);
		// A null addressId means a new address. Any set value switches the action to edit and is
		// also sent as addressID.
		params.put("action", addressId == null ? "add" : "edit");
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
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only an HTTP 200 response is parsed; any other status reaching onSuccess does
				// nothing.
				if (statusCode == 200) {
					String result = new String(responseBody);
					try {
						JSONObject resultJson = new JSONObject(result);
						int status = resultJson.getInt("result");
						// result 1 means saved. result 0 carries a code and an optional errorMsg,
						// which defaults to empty. Any other value, or a body that fails to parse,
						// leaves only a printed stack trace.
						if (status == 1) {
							showToast(addressId == null ? "新增地址已添加" : "地址已修改");
							goBack();
						} else if (status == 0) {
							dismissLoading();
							String errorCode = resultJson.getString("code");
							String errorMsg = "";
							try{
								errorMsg = resultJson.getString("errorMsg");	
							}catch(Exception e){
								e.printStackTrace();
							}
							
							// A non-numeric code makes parseInt throw, and the outer catch only
							// prints it, so no error toast appears.
							int code = Integer.parseInt(errorCode);
							ServerErrorHandler.showErrorToast(context, code,
									errorMsg);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i("test", "响应超时");
				// A transport failure shows the handler's message for fixed code 555, with the
				// request URL.
				ServerErrorHandler.showErrorToast(context, 555, url);

			}
		});
		
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// All three wheels share this listener, so the wheel is matched by identity. Province
		// refills cities and districts, city refills districts, and district only updates
		// currentDistrict and currentCode from newValue.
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
