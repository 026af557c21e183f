/*
 * Loads, edits and saves the signed-in user's profile: nickname, car owner name, plate, car brand,
 * car type, sex and avatar. onCreate binds the views and fetches the profile. The save text posts
 * the edited fields back. Tapping the avatar opens an action sheet; its choice starts a camera or
 * gallery activity, that result goes to a crop activity, and the cropped bitmap is Base64-encoded
 * and uploaded. The static sex and headImgPath strings carry state between these requests, so an
 * upload must succeed before a save for the new avatar path to be sent. All three requests carry
 * the same signed parameter set built from appID, appKey, a random nonce and the current time.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.utils.ActionSheetDialog;
import com.gardadex.utils.ActivityNavigator;
import com.nordevan.sdk.view.CircleImageView2;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the click listener for its views, the action sheet's listener (button index through
 * onClick(int)) and a dialog cancel listener whose method does nothing.
 */
@SuppressWarnings("deprecation")
public class EditcenterActivity extends BaseActivity implements
		DialogInterface.OnCancelListener, View.OnClickListener,
		ActionSheetDialog.ActionSheetListener {
	private CircleImageView2 avatarImage;
	private EditText nicknameEdit, carOwnerEdit, carCardEdit, carBrandEdit,
			carTypeEdit;
	private CheckBox maleCheckBox, femaleCheckBox;
	private TextView saveText;
	/**
	 * Holds the cropped bitmap from the crop result until the upload's success handler shows it in
	 * avatarImage.
	 */
	private Bitmap avatarBitmap;
	// sd卡临时文件
	private File tempPhotoFile;
	/**
	 * The address button opens AddrManagerActivity; the back button calls goBack.
	 */
	private Button backButton, addrManagerButton;
	private Context context;

	/**
	 * Universal Image Loader singleton, used here only to fetch and cache the avatar from the
	 * profile's headImg URL.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/** Sent by saveUserInfo: filled from the loaded profile, then by the checkbox clicks. */
	private static String sex = "";
	/** Sent by saveUserInfo: filled from the loaded profile, then by an upload. */
	private static String headImgPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.view_edit_proife);
			context = this;
			// initViews must run before loadUserInfo, because the response handler writes into the
			// views it binds.
			initViews();
			loadUserInfo();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取用户信息
	 */
	private void loadUserInfo() {
		// Posts a signed request for the profile and fills the form on result 1. The signature is
		// the MD5 hex of appId, appKey, nonce and timeStamp concatenated, with the time in
		// milliseconds. For nonce N and time T the hashed string is appId + appKey + N + T. The
		// same scheme is repeated in saveUserInfo and uploadAvatar.
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl + ApiConfig.userInfoPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId
				+ ApiConfig.appKey + nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("accessToken", accessToken);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only HTTP 200 bodies are parsed; any other success status does nothing here.
				if (statusCode == HttpURLConnection.HTTP_OK) {
					String str = new String(responseBody);
					try {
						JSONObject json = new JSONObject(str);
						// result 1 means success and 0 means an error with a code; any other value
						// falls through both branches and nothing is shown.
						int result = json.getInt("result");
						if (result == 1) {
							dismissLoading();
							JSONObject info = json.getJSONObject("info");
							// getString throws if any of these keys is missing, so one absent
							// field skips the whole form fill and lands in the outer catch.
							String nickName = info.getString("nickName");
							String headImg = info.getString("headImg");
							String carMenName = info.getString("carMenName");
							String carNum = info.getString("carNum");
							String gender = info.getString("sex");
							String carBrand = info.getString("carBrand");
							String carType = info.getString("carType");
							sex = gender;
							headImgPath = headImg;
							// The server sends sex as a string. "1" checks male, "0" checks
							// female, and any other value (such as "" when unset) leaves both
							// unchecked.
							if (gender.equals("1")) {
								maleCheckBox.setChecked(true);
							} else if (gender.equals("0")) {
								femaleCheckBox.setChecked(true);
							}
							// An empty server value leaves the field empty with a placeholder
							// hint, so saving without typing sends "" for that field.
							if (nickName.equals("")) {
								nicknameEdit.setHint("未设置");
							} else {
								nicknameEdit.setText(nickName);
							}
							if (carMenName.equals("")) {
								carOwnerEdit.setHint("未设置");
							} else {
								carOwnerEdit.setText(carMenName);
							}
							if (carNum.equals("")) {
								carCardEdit.setHint("未设置");
							} else {
								carCardEdit.setText(carNum);
							}
							if (carBrand.equals("")) {
								carBrandEdit.setHint("未设置");
							} else {
								carBrandEdit.setText(carBrand);
							}
							if (carType.equals("")) {
								carTypeEdit.setHint("未设置");
							} else {
								carTypeEdit.setText(carType);
							}
							// An empty URL or a failed fetch shows the default avatar drawable.
							// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
							DisplayImageOptions options = new DisplayImageOptions.Builder()
									.cacheInMemory(true).cacheOnDisc(true)
									.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
									.bitmapConfig(Bitmap.Config.RGB_565)
									.showImageOnLoading(null)
									.showImageForEmptyUri(R.drawable.user_avatr)
									.showImageOnFail(R.drawable.user_avatr)
									.build();
							imageLoader.displayImage(headImg, avatarImage,
									options, null);
						} else if (result == 0) {
							dismissLoading();
							// The code arrives as a string; a non-numeric value makes parseInt
							// throw, which the outer catch prints, and no toast is shown.
							String codeString = json.getString("code");
							String message = "";
							try {
								// errorMsg is optional here: if it is missing, message stays ""
								// and the toast is still shown with the parsed code.
								message = json.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							int errorCode = Integer.parseInt(codeString);
							ServerErrorHandler.showErrorToast(context,
									errorCode, message);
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
				// Network failure or a non-2xx status is reported with the fixed code 555 and the
				// request URL as the message.
				ServerErrorHandler.showErrorToast(context, 555, url);
			}

		});

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		avatarImage = (CircleImageView2) findViewById(R.id.iv_userAvatr);
		avatarImage.setOnClickListener(this);

		nicknameEdit = (EditText) findViewById(R.id.et_inputname);
		carOwnerEdit = (EditText) findViewById(R.id.et_caronwer_name);
		carCardEdit = (EditText) findViewById(R.id.et_car_card);
		carBrandEdit = (EditText) findViewById(R.id.et_car_brand);
		carTypeEdit = (EditText) findViewById(R.id.et_car_type);
		maleCheckBox = (CheckBox) findViewById(R.id.cb_male);
		femaleCheckBox = (CheckBox) findViewById(R.id.cb_female);
		maleCheckBox.setOnClickListener(this);
		femaleCheckBox.setOnClickListener(this);
		saveText = (TextView) findViewById(R.id.tv_save);
		saveText.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		// The address button is looked up and wired only while the field is still null.
		if (addrManagerButton == null) {
			addrManagerButton = (Button) findViewById(R.id.btn_addr_manager);
			addrManagerButton.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		// The two checkboxes behave like radio buttons: a click forces one checked and the other
		// unchecked and sets sex to "1" or "0", matching the mapping used when loading. Clicking
		// an already checked box keeps it checked, because setChecked(true) overrides the toggle.
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.iv_userAvatr:
			ActionSheetDialog.showActionSheet(this, this, this);
			break;
		case R.id.cb_male:
			maleCheckBox.setChecked(true);
			femaleCheckBox.setChecked(false);
			sex = "1";
			break;
		case R.id.cb_female:
			maleCheckBox.setChecked(false);
			femaleCheckBox.setChecked(true);
			sex = "0";
			break;
		case R.id.btn_addr_manager:

			ActivityNavigator.startActivityWithExtras(context, AddrManagerActivity.class);
			break;
		case R.id.tv_save:
			saveUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 修改用户信息
	 */
	private void saveUserInfo() {
		// Sends the current text of each field, never its hint, plus the static sex and
		// headImgPath. headImgPath is the loaded URL unless a successful upload has replaced it
		// with the returned path.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		final String url = ApiConfig.apiBackupUrl + ApiConfig.editInfoPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId
				+ ApiConfig.appKey + nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		params.put("accessToken", accessToken);
		params.put("nickName", nicknameEdit.getText().toString());
		params.put("headImg", headImgPath);
		params.put("carMenName", carOwnerEdit.getText().toString());
		params.put("sex", sex);
		params.put("carNum", carCardEdit.getText().toString());
		params.put("carBrand", carBrandEdit.getText().toString());
		params.put("carType", carTypeEdit.getText().toString());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == HttpURLConnection.HTTP_OK) {
					String str = new String(responseBody);
					try {
						JSONObject json = new JSONObject(str);
						int result = json.getInt("result");
						if (result == 1) {
							dismissLoading();
							showToast("更新信息成功");
							// Success reloads the profile and then leaves the screen; the reload's
							// response arrives asynchronously.
							loadUserInfo();
							goBack();
						} else if (result == 0) {
							dismissLoading();
							String codeString = json.getString("code");
							// 把字符串的错误代码转成int类型错误代码，根据相应的int错误代码输出弹框
							switch (Integer.parseInt(codeString)) {
							// Codes 104, 107 and 119 show the server's errorMsg, and getString
							// throws if it is missing, which the catch below prints. Codes not
							// listed show nothing. The same table is repeated in uploadAvatar.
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
								String message = json.getString("errorMsg");
								showToast(message);
								break;
							case 105:
								showToast("服务器繁忙");
								break;
							case 106:
								showToast("用户登录凭证错误或不存在");
								break;
							case 107:
								message = json.getString("errorMsg");
								showToast(message);
								// no break: also shows the expiry message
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
								showToast("外部api请求错误");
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
								message = json.getString("errorMsg");
								showToast(message);
								break;
							case 120:
								showToast("上传图片失败");
								break;
							case 121:
								showToast("修改用户信息失败");
								break;

							default:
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
				dismissLoading();
				Log.i("test", "响应超时");
				ServerErrorHandler.showErrorToast(context, 555, url);
			}
		});

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onClick(int witchButton) {
		// Index 0 opens the camera with request code 1 and index 1 opens the gallery with request
		// code 2; both results lead to cropImage, whose result comes back with request code 3.
		switch (witchButton) {
		case 0:
			// 构建隐式Intent来激活相机程序
			Intent imageCaptureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可用，存储拍照的照片
			if (isSdCardMounted()) {
				// With storage mounted, the camera is told to write the full photo to
				// temp_photo.jpg in the external storage root, the same path that request code 1
				// later reads.
				imageCaptureIntent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "temp_photo.jpg")));
			}
			startActivityForResult(imageCaptureIntent, 1);
			break;
		case 1:
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, 2);// 打开相册
			break;
		default:
			break;
		}

	}

	/**
	 * @param uri
	 *            裁剪图片
	 */
	private void cropImage(Uri uri) {
		// Asks a crop activity for a square 250 by 250 JPEG. With return-data true the bitmap
		// comes back in the result's "data" extra instead of a file, which the request code 3
		// branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches by request code alone. A gallery result with null data, as on cancel, starts no
		// crop.
		if (requestCode == 2) {// 相册
			if (data != null) {
				// 打开相册,裁剪图片
				cropImage(data.getData());
			}
		} else if (requestCode == 1) { // 拍照
			// 判断存储卡是否可用，存储拍照的照片
			if (isSdCardMounted()) {
				// Rebuilds the same temp_photo.jpg path given to the camera and keeps it in
				// tempPhotoFile so the crop result can delete it.
				tempPhotoFile = new File(
						Environment.getExternalStorageDirectory(),
						"temp_photo.jpg");
				cropImage(Uri.fromFile(tempPhotoFile));
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 3) {
			// Any exception in this branch, including a null data intent, is printed and ignored,
			// so no upload starts.
			try {
				// 处理返回的图片---设置头像
				avatarBitmap = data.getParcelableExtra("data");
				uploadAvatar(avatarBitmap);
				dismissLoading();

				// Deletes the camera's temp photo once the cropped bitmap is in memory; the delete
				// result is only printed.
				boolean s = tempPhotoFile.delete();
				System.out.println("delete = " + s);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED, which means it can be read and
	 * written.
	 */
	private boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * @param bitmap
	 *            上传图片
	 */
	private void uploadAvatar(Bitmap bitmap) {
		// Compresses the avatarBitmap field, which onActivityResult has just set to the same
		// bitmap it passes in, and posts it as a Base64 "file" field with the signed parameters.
		showLoading();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Quality 100 keeps the most detail and gives the largest JPEG of the 250 by 250 crop.
			avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			// flush and close do nothing on a ByteArrayOutputStream, but they declare IOException,
			// which is why the catch at the end exists.
			out.flush();
			out.close();
			byte[] icon = out.toByteArray();
			// Base64.DEFAULT inserts a line break every 76 output characters, so the sent string
			// contains newlines.
			icon = Base64.encode(icon, Base64.DEFAULT);
			String base64String = new String(icon);
			AsyncHttpClient client = new AsyncHttpClient();
			final String url = ApiConfig.apiBackupUrl + ApiConfig.uploadImgPath;
			RequestParams params = new RequestParams();
			String nonce = UUID.randomUUID().toString();
			long timeStamp = System.currentTimeMillis();
			params.put("appID", ApiConfig.appId);
			params.put("nonce", nonce);
			params.put("timeStamp", timeStamp);
			params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId
					+ ApiConfig.appKey + nonce + timeStamp));
			params.put("appSystem", "android");
			params.put("version", Constant.VERSION_NUM);
			params.put("file", base64String);
			params.put("accessToken", accessToken);
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (statusCode == HttpURLConnection.HTTP_OK) {
						String str = new String(responseBody);
						Log.i("test", str);
						try {
							JSONObject json = new JSONObject(str);
							int result = json.getInt("result");
							if (result == 1) {
								dismissLoading();
								showToast("上传成功");
								// Stores the server-returned path so the next save sends it as
								// headImg, and shows the local bitmap instead of fetching the
								// uploaded image again.
								headImgPath = json.getString("path");
								avatarImage.setImageBitmap(avatarBitmap);

							} else if (result == 0) {
								dismissLoading();
								String codeString = json.getString("code");
								// 把字符串的错误代码转成int类型错误代码，根据相应的int错误代码输出弹框
								switch (Integer.parseInt(codeString)) {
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
									String message = json.getString("errorMsg");
									showToast(message);
									break;
								case 105:
									showToast("服务器繁忙");
									break;
								case 106:
									showToast("用户登录凭证错误或不存在");
									break;
								case 107:
									message = json.getString("errorMsg");
									showToast(message);
									// no break: also shows the expiry message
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
									showToast("外部api请求错误");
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
									message = json.getString("errorMsg");
									showToast(message);
									break;
								case 120:
									showToast("上传图片失败");
									break;
								case 121:
									showToast("修改用户信息失败");
									break;

								default:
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
					// Same handling as the other requests: fixed code 555 with the upload URL as
					// the message.
					error.printStackTrace();
					dismissLoading();
					Log.i("test", "响应超时");
					ServerErrorHandler.showErrorToast(context, 555, url);
				}
			});
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

}
