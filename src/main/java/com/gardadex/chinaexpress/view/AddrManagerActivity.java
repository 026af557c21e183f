/*
 * Shows the signed-in user's delivery addresses and lets them edit, delete or set a default
 * address. onResume rebuilds the list through a signed POST whose parsed entries fill the adapter.
 * Tapping a row stores that row's string form in selectedAddrId and opens an action dialog; the
 * delete and set-default requests then send that stored value as addressID. The three requests
 * share one signing scheme, and both address actions map the same server error codes to toast
 * messages.
 */
package com.gardadex.chinaexpress.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.AddrAdapter;
import com.gardadex.chinaexpress.dao.Addriteminfo;
import com.gardadex.utils.ActivityNavigator;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the views, the adapter's backing list and the row picked for the dialog actions;
 * selectedAddrId must be set by a row tap before either action runs.
 */
public class AddrManagerActivity extends BaseActivity implements View.OnClickListener {

	private ListView addressListView;
	private Button backButton, addNewButton;
	private TextView titleText;
	private ArrayList<Addriteminfo> addressList ;
	private AddrAdapter adapter;
	private Dialog tipsDialog;
	private Button setDefaultButton, deleteButton, cancelButton;
	private Addriteminfo currentAddress;
	/**
	 * Filled only by the row click listener installed after a successful list load; both address
	 * actions send it as addressID.
	 */
	private String selectedAddrId;
	/**
	 * Kept as the activity so the error toasts shown from the HTTP callbacks have a context.
	 */
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception in building the screen is printed and swallowed, so the activity stays
		// open even if a view lookup fails.
		try {

			setContentView(R.layout.view_adrr_list);
			context = this;
			initViews();

			// Only builds the dialog and wires its buttons; it stays hidden until a row is tapped.
			showTipsDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 操作提示的dialog
	 */
	private void showTipsDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Inflated with a null parent because the view becomes the dialog's whole content, not a
		// child of the activity layout.
		View dialogView = layoutInflater.inflate(R.layout.addr_tips, null);
		tipsDialog = new Dialog(this, R.style.add_dialog);
		tipsDialog.setContentView(dialogView);
		tipsDialog.setCanceledOnTouchOutside(true); // Sets whether this dialog
													// is canceled when touched
													// outside the window's
													// bounds. If setting to
													// true, the dialog is set
													// to be cancelable if not
													// already set.

		// Get the Window object and manipulate the return Window's
		// LayoutParams
		Display display = this.getWindowManager().getDefaultDisplay();
		// Stretches the dialog to the full display width with full opacity; the attributes must be
		// written back with setAttributes to take effect.
		WindowManager.LayoutParams lp = tipsDialog.getWindow().getAttributes();
		lp.width = display.getWidth(); // Set the width
		lp.alpha = 1.0f;
		tipsDialog.getWindow().setAttributes(lp);

		setDefaultButton = (Button) dialogView.findViewById(R.id.btn_set_default);
		deleteButton = (Button) dialogView.findViewById(R.id.btn_delete);
		cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);

		// All three dialog buttons route to this activity's onClick, which tells them apart by
		// view id.
		setDefaultButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes the action dialog left open from before and reloads the list, so changes made on
		// the add or edit screens show on return.
		tipsDialog.dismiss();
		loadAddressList();// 刷新地址列表
	}

	/**
	 * 加载用户的收货地址列表
	 */
	private void loadAddressList() {
		// Each call replaces the list and adapter with fresh empty ones before the request, so a
		// reload never keeps stale rows; the list appears empty until the response arrives.
		addressListView = (ListView) findViewById(R.id.listview_addr);
		addressList = new ArrayList<Addriteminfo>();
		adapter = new AddrAdapter(getApplicationContext(), addressList); //TODO 这里要将这个activity的getApplication改成this验证是否可以
		addressListView.setAdapter(adapter);

		AsyncHttpClient client = new AsyncHttpClient();
		String url = ApiConfig.apiBackupUrl + ApiConfig.addressListPath;
		RequestParams params = new RequestParams();
		// The signature is the MD5 hex of appId, appKey, a random nonce and the current
		// millisecond timestamp concatenated in that order; the same nonce and timestamp are also
		// sent so the server can recompute it.
		String nonce = UUID.randomUUID().toString();
		long timestamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timestamp);
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timestamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);

		// accessToken is inherited from BaseActivity and identifies the signed-in user.
		params.put("accessToken", accessToken);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only HTTP 200 is parsed; any other status in the success callback is ignored
				// without feedback.
				if (statusCode == HttpStatus.SC_OK) {
					String s = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(s);
						int result = jsonObject.getInt("result");
						// result 1 carries the addresses in the info array; result 0 carries an
						// error code instead.
						if (result == 1) {
							String id, address, province, city, district, phone, consignee, zcode, isDefault;

							JSONArray jsonArray = jsonObject.getJSONArray("info");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject addressJson = (JSONObject) jsonArray.get(i);
								// Every field is read with getString, so an entry missing any key
								// throws and the catch below stops the loop, leaving earlier
								// entries in the list.
								id = addressJson.getString("addressID");
								address = addressJson.getString("address");
								province = addressJson.getString("province");
								city = addressJson.getString("city");
								district = addressJson.getString("district");
								phone = addressJson.getString("phone");
								consignee = addressJson.getString("consignee");
								zcode = addressJson.getString("zcode");
								isDefault = addressJson.getString("isDefault");

								currentAddress = new Addriteminfo();
								currentAddress.setAddrId(id);
								currentAddress.setAddrP(province);
								currentAddress.setAddrC(city);
								currentAddress.setAddrD(district);
								currentAddress.setAddrAddress(address);
								currentAddress.setPhone(phone);
								currentAddress.setAddName(consignee);
								currentAddress.setZcode(zcode);
								// The isDefault flag is stored in the item's type field for the
								// adapter to display.
								currentAddress.setTv_addType(isDefault);

								addressList.add(currentAddress);
								if (!addressList.contains(currentAddress)) {
									addressList.add(currentAddress);
								}
								// Called once per entry, so the list redraws as each address is
								// added.
								adapter.notifyDataSetChanged();
							}
							// 这里是 ”当用户点击了某一地址条目“ 的事件。
							addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
									// Uses the item's toString result as the address id; the
									// action requests send this string unchanged.
									selectedAddrId = parent.getAdapter().getItem(position).toString();
									tipsDialog.show(); // 弹出dialog,显示设置默认，删除地址，和编辑地址选项供用户选择。
								}
							});
							// The edit listener is installed only after a successful load, so edit
							// buttons do nothing until then.
							adapter.setmEditItemClickListener(new AddrAdapter.onEditItemClickListener() {

								@Override
								public void onEditItemClick(View v, int position) {
									Addriteminfo addrInfo = (Addriteminfo) adapter.getItem(position);
									String addid = addrInfo.getAddrId();
									// Province, city and district are joined with no separator,
									// for example "A", "B", "C" become "ABC"; the parts are also
									// sent separately below.
									String addpcd = addrInfo.getAddrP() + addrInfo.getAddrC() + addrInfo.getAddrD();
									String addaddress = addrInfo.getAddrAddress();
									String addphone = addrInfo.getPhone();
									String addname = addrInfo.getAddName();
									String zcode = addrInfo.getZcode();

									 //要点来了，携带行装
									Bundle tobundle = new Bundle();
									tobundle.putSerializable("AID", addid);// 送货id
									tobundle.putSerializable("PCD", addpcd);// pcd= province
																			// city-cityDisstrict
									tobundle.putSerializable("ADDRESS", addaddress);// 地址
									tobundle.putSerializable("PHONE", addphone);// 手机
									tobundle.putSerializable("NAME", addname);// 姓名
									tobundle.putSerializable("ZCODE", zcode);// 邮政编码
									tobundle.putSerializable("PSTRING", addrInfo.getAddrP());
									tobundle.putSerializable("CSTRING", addrInfo.getAddrC());
									tobundle.putSerializable("DSTRING", addrInfo.getAddrD());

									// Opens the edit screen for an existing address; when it
									// closes, onResume reloads the list.
									Intent goIntent = new Intent(AddrManagerActivity.this, AddrEditOldActivity.class);

									goIntent.putExtras(tobundle);
									AddrManagerActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
									AddrManagerActivity.this.startActivity(goIntent);
								}
							});
						} else if (result == 0) {
							// Notifies the base activity of the failure before the error toast is
							// built.
							AddrManagerActivity.this.onRequestFailed();
							String code = jsonObject.getString("code");
							String errorMsg = "";
							try {
								// errorMsg is optional in the response; when absent the toast gets
								// an empty message.
								errorMsg = jsonObject.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// code arrives as a string; a non-numeric value throws here and the
							// outer catch drops the toast.
							int mCode = Integer.parseInt(code);
							ServerErrorHandler.showErrorToast(context, mCode, errorMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				Log.i("test", "响应超时");
				// 555 marks a network failure or timeout, with the request URL passed in place of
				// a server message.
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title_text);
		// The title is fixed in code rather than taken from the layout.
		titleText.setText("收货地址");
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		addNewButton = (Button) findViewById(R.id.btn_add_new);
		addNewButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Set-default leaves the dialog open until its response callback dismisses it, while
		// delete dismisses right away.
		case R.id.btn_set_default:
			setDefaultAddress();
			break;
		case R.id.btn_delete:
			deleteAddress();
			tipsDialog.dismiss();
			break;
		case R.id.btn_cancel:
			tipsDialog.dismiss();
			break;
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_add_new:
			// Opens the blank add-address screen; the new entry appears through the onResume
			// reload.
			ActivityNavigator.startActivityWithExtras(this, AddrEditActivity.class);
			break;
		}
	}

	/**
	 * 删除指定的收货地址
	 */
	private void deleteAddress() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Delete and set-default share one endpoint and differ only in the action parameter.
		String url = ApiConfig.apiBackupUrl + ApiConfig.addressToDoPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timestamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timestamp);
		// Same signing scheme as the list request, with a new nonce and timestamp per call.
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timestamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);

		params.put("accessToken", accessToken);
		params.put("action", "delete");
		params.put("addressID", selectedAddrId);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == HttpStatus.SC_OK) {
					String s = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(s);
						int result = jsonObject.getInt("result");
						if (result == 1) {
							// On success the whole list is fetched again rather than removing the
							// row locally.
							loadAddressList();// 刷新地址列表
						} else if (result == 0) {
							String code = jsonObject.getString("code");
							int codeMsg = Integer.parseInt(code);
							// Codes not listed below produce no message at all.
							switch (codeMsg) {
							case 101:
								showToast("手机号或手机验证码或账号密码为空");
								break;
							case 102:
								showToast("不存在账号");
								break;
							case 103:
								showToast("登录失败");
								break;
							case 104: {
								// Codes 104, 107 and 119 show the server's own text; if errorMsg
								// is missing getString throws and the outer catch ends handling
								// with no toast.
								String errorMsg = jsonObject.getString("errorMsg");
								showToast(errorMsg);
							}
								break;
							case 105:
								showToast("服务器繁忙");
								break;
							case 106:
								showToast("用户登录凭证错误或不存在");
								break;
							case 107: {
								// After the server message, control falls into case 108, so code
								// 107 shows two toasts in a row.
								String errorMsg = jsonObject.getString("errorMsg");
								showToast(errorMsg);
							}
								// falls through to the expired-credential message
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
								showToast("全部数据已全部加载，没有更多数据了");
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
							case 119: {
								String errorMsg = jsonObject.getString("errorMsg");
								showToast(errorMsg);
							}
								break;
							case 120:
								showToast("上传图片失败");
								break;
							case 121:
								showToast("修改用户信息失败");
								break;
							case 122:
								showToast("当前油站或商店已经关闭");
								break;
							case 123:
								showToast("必要请求数据为空，请检查您的输入");
								break;
							case 124:
								showToast("您还未绑定星源卡");
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network failures reuse the 555 toast used by the list request.
				error.printStackTrace();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});
	}

	/**
	 * 将指定的收货地址设为默认地址
	 */
	private void setDefaultAddress() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Same endpoint as delete; only the action value differs.
		String url = ApiConfig.apiBackupUrl + ApiConfig.addressToDoPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timestamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timestamp);
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timestamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);

		params.put("accessToken", accessToken);
		params.put("action", "setDefault");
		params.put("addressID", selectedAddrId);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == HttpStatus.SC_OK) {
					String s = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(s);
						int result = jsonObject.getInt("result");
						// On success the dialog is closed and the screen is left via goBack, so
						// the list is not reloaded here.
						if (result == 1) {
							tipsDialog.dismiss();
							showToast("设置成功");
							goBack();

						} else if (result == 0) {
							// Dismissed before the code is read so the dialog closes even when
							// parsing later throws.
							tipsDialog.dismiss();
							String code = jsonObject.getString("code");
							int codeMsg = Integer.parseInt(code);
							// Same code-to-message table as deleteAddress, including the 107
							// fall-through that also shows the 108 message.
							switch (codeMsg) {
							case 101:
								showToast("手机号或手机验证码或账号密码为空");
								break;
							case 102:
								showToast("不存在账号");
								break;
							case 103:
								showToast("登录失败");
								break;
							case 104: {
								String errorMsg = jsonObject.getString("errorMsg");
								showToast(errorMsg);
							}
								break;
							case 105:
								showToast("服务器繁忙");
								break;
							case 106:
								showToast("用户登录凭证错误或不存在");
								break;
							case 107: {
								String errorMsg = jsonObject.getString("errorMsg");
								showToast(errorMsg);
							}
								// falls through to the expired-credential message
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
								showToast("全部数据已全部加载，没有更多数据了");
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
							case 119: {
								String errorMsg = jsonObject.getString("errorMsg");
								showToast(errorMsg);
							}
								break;
							case 120:
								showToast("上传图片失败");
								break;
							case 121:
								showToast("修改用户信息失败");
								break;
							case 122:
								showToast("当前油站或商店已经关闭");
								break;
							case 123:
								showToast("必要请求数据为空，请检查您的输入");
								break;
							case 124:
								showToast("您还未绑定星源卡");
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				// Unlike the delete path, the dialog is still open at this point, so the failure
				// handler must close it.
				tipsDialog.dismiss();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});
	}

}
