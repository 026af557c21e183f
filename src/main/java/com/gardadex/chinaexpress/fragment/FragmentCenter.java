/*
 * Shows the personal-centre page: profile details, an unread-message badge, shortcuts to the
 * order, wallet, coupon, activation, message and about screens, a customer-service call and a
 * login or logout button. The root view is inflated once and reused, initViews binds its widgets
 * lazily, and onResume picks the logged-in or logged-out panel from cacheText. It then refreshes
 * the profile with a signed POST to ApiConfig's user-info path and the message count through
 * GetMessageNumService. A login-success broadcast triggers the same profile refresh. statusFlag
 * links loadMessageNum to the message-button click, which saves it as the last seen message ID.
 */
package com.gardadex.chinaexpress.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nordevan.sdk.util.ImageShow;
import com.nordevan.sdk.util.SharePreStore;
import com.nordevan.sdk.util.Utils;
import com.gardadex.chinaexpress.MyApplication;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.dao.MessageNumBean;
import com.gardadex.chinaexpress.service.GetMessageNumService;
import com.gardadex.chinaexpress.service.ServiceCallBack;
import com.gardadex.chinaexpress.view.AboutUsActivity;
import com.gardadex.chinaexpress.view.ActivationCarActivity;
import com.gardadex.chinaexpress.view.CenterOrderListActivity;
import com.gardadex.chinaexpress.view.CenterQRCoeActivity;
import com.gardadex.chinaexpress.view.EditcenterActivity;
import com.gardadex.chinaexpress.view.LoginActivity;
import com.gardadex.chinaexpress.view.MainActivity;
import com.gardadex.chinaexpress.view.MessageListActivity;
import com.gardadex.chinaexpress.view.MyWalletActivity;
import com.gardadex.chinaexpress.view.RegisterActivity;
import com.gardadex.utils.AlertIsoDialog;
import com.nordevan.sdk.view.CircleImageView2;
import com.gardadex.utils.ValidationUtils;
import com.gardadex.utils.ActivityNavigator;
import com.gardadex.utils.JumpHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *
 * 个人中心界面
 *
 */
public class FragmentCenter extends BaseFragment implements View.OnClickListener {

	/**
	 * Kept across onCreateView calls, so the inflated layout and the widgets bound in initViews
	 * are reused when the fragment's view is recreated.
	 */
	private View rootView;          //Fragment视图
	private CircleImageView2 avatarImage;          //头像
	private TextView msgNumText;                //消息数
	private View viewOrder;                     //我的订单
	private View viewWallet;                    //钱包
	private View viewCoupon;                    //折扣券
	private Button btnNotice;                   //消息通知
	private Button btnAboutUs;                  //关于我们
	private Button btnActivation;               //电池激活
	private Button btnMyInfo;                   //我的资料
	private TextView nicknameText;              //昵称
	private TextView carcardText;               //车号
	private TextView realNameText;              //姓名
	private TextView phoneText;                 //手机号码
	private Button logoutButton;                //登出
	private TextView emptyText;
	private final int tabIndex = 1;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context activityContext;
	private View hasLoginView;
	private View noLoginView;
	private View headView;
	private Button servicesCallButton;
	/**
	 * Used both as the title of the call dialog and in the tel: URI dialled from btn_ServicesCall.
	 */
	private String servicePhone = "400-000-0000";
	private TextView titleText;
	private Button backButton;

	/**
	 * Built once by initLoginDialog; the three buttons below sit inside its content view and are
	 * handled by onClick.
	 */
	private Dialog loginTipsDialog;
	private Button loginNowButton;
	private Button registerNowButton;
	private Button cancelButton;

	private int pendingCount = 0;

	/**
	 * Reloads the user info on each login-success broadcast; it is replaced in
	 * registerLoginReceiver and unregistered in onDestroy.
	 */
	private BroadcastReceiver loginReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflates only on the first call; later calls return the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.view_center,
					container, false);
		}
		activityContext = getActivity();

		// A reused rootView can still be attached to the previous container, and Android throws
		// IllegalStateException when a view that already has a parent is added elsewhere, so the
		// old parent's children are removed first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}

		initViews();
		initLoginDialog();
		// A receiver is registered on every onCreateView; the one from an earlier view is
		// unregistered first, and the last one in onDestroy.
		registerLoginReceiver();
		loadUserInfo();
		return rootView;
	}

	/**
	 * The previous receiver is unregistered before a new one is registered, so the fragment keeps
	 * at most one registration with the activity.
	 */
	private void registerLoginReceiver() {
		if (loginReceiver != null) {
			getActivity().unregisterReceiver(loginReceiver);
		}
		loginReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadUserInfo();
			}
		};
		getActivity().registerReceiver(loginReceiver, new IntentFilter(Constant.BR_LOGIN_SUCCESS));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The user info, message count and cache are reloaded on every resume, so returning from
		// the login or message screens refreshes the page.
		emptyText.setVisibility(View.GONE);
		loadUserInfo();
		loadMessageNum();
		loadCache();
		// An empty cacheText is treated as logged out: the button reads 登录 and opens
		// LoginActivity, and the logged-out panel is shown. Otherwise the logged-in panel appears
		// and the button asks for confirmation before logging out. The listener set here replaces
		// the one installed by initViews.
		if (cacheText.equals("")) {
			logoutButton.setText("登录");
			// 登录按钮，跳转登录界面
			logoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.startActivityWithExtras(activityContext, LoginActivity.class);
				}
			});
			noLoginView.setVisibility(View.VISIBLE);
			hasLoginView.setVisibility(View.GONE);
		} else {
			noLoginView.setVisibility(View.GONE);
			hasLoginView.setVisibility(View.VISIBLE);
			logoutButton.setText("注销");
			// 注销按钮，执行注销
			logoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertIsoDialog(activityContext).builder()
							.setTitle("温馨提示").setMsg("是否注销当前账号")
							.setPositiveButton("注销", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.i("test", ":1");
									// Logout clears cacheText and the three saved caches, restores
									// the default avatar, reloads the now empty values and then
									// opens MainActivity.
									cacheText = "";
									saveCache("");
									saveCacheTwo("");
									saveCacheOne("");
									avatarImage.setImageResource(R.drawable.grzjicon1);
									loadCache();
									loadCacheTwo();
									Log.i("test", cacheText + ":2");

									ActivityNavigator.startActivityWithExtras(activityContext, MainActivity.class);
								}
							}).setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
				}
			});
		}
	}

	/**
	 * Each call inflates a new layout, but only the first call builds the dialog from it. The
	 * buttons are looked up only while they are null, so they stay bound to that first layout,
	 * which is the one the dialog shows.
	 */
	private void initLoginDialog() {
		View viewLoginDialog = LayoutInflater.from(getActivity()).inflate(R.layout.toast_login_tips, null);

		if (loginTipsDialog == null) {
			loginTipsDialog = new Dialog(getActivity(), R.style.add_dialog);
			loginTipsDialog.setContentView(viewLoginDialog);
			loginTipsDialog.setCanceledOnTouchOutside(true);
		}
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = loginTipsDialog.getWindow()
				.getAttributes();
		// Sizes the dialog window to the full display width, fully opaque.
		lp.width = display.getWidth();
		lp.alpha = 1.0f;
		loginTipsDialog.getWindow().setAttributes(lp);

		if (loginNowButton == null) {
			loginNowButton = (Button) viewLoginDialog.findViewById(R.id.btn_login_now);
		}

		if (registerNowButton == null) {
			registerNowButton = (Button) viewLoginDialog.findViewById(R.id.btn_register_now);
		}
		if (cancelButton == null) {
			cancelButton = (Button) viewLoginDialog.findViewById(R.id.btn_cancel);
		}

		loginNowButton.setOnClickListener(this);
		registerNowButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Each widget is looked up and wired only while its field is null, so a repeat pass over the
	 * reused rootView does not redo text or listener setup; hasLoginView, noLoginView and headView
	 * are looked up on every call.
	 */
	private void initViews() {

		if (titleText == null) {
			titleText = (TextView) rootView.findViewById(R.id.tv_title_text);
			titleText.setText("个人中心");
		}
		if (backButton == null) {
			backButton = (Button) rootView.findViewById(R.id.btn_back);
			backButton.setOnClickListener(this);
			backButton.setVisibility(View.GONE);
		}
		if (emptyText == null) {
			emptyText = (TextView) rootView
					.findViewById(R.id.fragment_center_no_has);
			emptyText.setText("暂无个人数据");
		}
		if (avatarImage == null) {
			avatarImage = (CircleImageView2) rootView
					.findViewById(R.id.iv_userAvatr);
		}

		if (msgNumText == null) {
			msgNumText = (TextView) rootView
					.findViewById(R.id.tv_msgNum);
		}

		if (servicesCallButton == null) {
			servicesCallButton = (Button) rootView.findViewById(R.id.btn_ServicesCall);
			servicesCallButton.setOnClickListener(this);
		}

		if (viewOrder == null) {
			viewOrder = rootView.findViewById(R.id.btn_order);
			viewOrder.setOnClickListener(this);
		}

		if (btnNotice == null) {
			btnNotice = (Button)rootView.findViewById(R.id.btn_notice);
			btnNotice.setOnClickListener(this);
		}

		if (viewWallet == null) {
			viewWallet = rootView.findViewById(R.id.btn_wallet);
			viewWallet.setOnClickListener(this);
		}
		if (logoutButton == null) {
			logoutButton = (Button) rootView.findViewById(R.id.btn_logout);
			logoutButton.setOnClickListener(this);
		}
		if (viewCoupon == null) {
			viewCoupon = rootView.findViewById(R.id.btn_coupon);
			viewCoupon.setOnClickListener(this);
		}
		if (btnAboutUs == null) {
			btnAboutUs = (Button)rootView.findViewById(R.id.btn_about_us);
			btnAboutUs.setOnClickListener(this);
		}
		if (btnActivation == null) {
			btnActivation = (Button)rootView.findViewById(R.id.bt_activation);
			btnActivation.setOnClickListener(this);
		}

		if (nicknameText == null) {
			nicknameText = (TextView)rootView.findViewById(R.id.tv_nickname);
		}
		if (carcardText == null) {
			carcardText = (TextView)rootView.findViewById(R.id.tv_realCarcard);
		}
		if (realNameText == null) {
			realNameText = (TextView)rootView.findViewById(R.id.tv_realName);
		}
		if (phoneText == null) {
			phoneText = (TextView)rootView.findViewById(R.id.tv_userPhone);
		}

		if (btnMyInfo == null) {
			btnMyInfo = (Button)rootView.findViewById(R.id.bt_my_info);
			btnMyInfo.setOnClickListener(this);
		}
		hasLoginView = rootView.findViewById(R.id.hasLoginView);
		noLoginView = rootView.findViewById(R.id.noLoginView);
		headView = rootView.findViewById(R.id.headView);
		headView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A single handler serves both the login dialog's buttons and the page's buttons,
		// dispatching on the view id.
		switch (v.getId()) {
		case R.id.btn_cancel:
			loginTipsDialog.dismiss();
			break;
		case R.id.btn_login_now:
			ActivityNavigator.startActivityWithExtras(activityContext, LoginActivity.class);
			loginTipsDialog.dismiss();
			break;
		case R.id.btn_back:
			pressBack();
			break;
		case R.id.btn_register_now:
			ActivityNavigator.startActivityWithExtras(activityContext, RegisterActivity.class);
			loginTipsDialog.dismiss();
			break;
		case R.id.headView:
			// Tapping the header opens the profile editor when JumpHelper reports a login, and the
			// login screen otherwise.
			if (JumpHelper.isLoggedIn(getActivity()))
				ActivityNavigator.startActivityWithExtras(activityContext, EditcenterActivity.class);
			else
				ActivityNavigator.startActivityWithExtras(activityContext, LoginActivity.class);
			break;
		case R.id.btn_order:
			ActivityNavigator.startActivityWithExtras(activityContext, CenterOrderListActivity.class);
			break;
		case R.id.btn_coupon:
			ActivityNavigator.startActivityWithExtras(activityContext, CenterQRCoeActivity.class);
			break;
		case R.id.btn_wallet:
			ActivityNavigator.startActivityWithExtras(activityContext, MyWalletActivity.class);
			break;
		case R.id.bt_activation:
			ActivityNavigator.startActivityWithExtras(activityContext, ActivationCarActivity.class);
			break;
		case R.id.bt_my_info:
			ActivityNavigator.startActivityWithExtras(activityContext, EditcenterActivity.class);
			break;
		case R.id.btn_notice:{
			// If the badge is visible, statusFlag (the lastID from the latest loadMessageNum
			// reply) is saved under the key that loadMessageNum sends next time, and the badge is
			// hidden at once.
			if(msgNumText.isShown()) {
				SharePreStore.save(Constant.SP_SYSTEM_MESSAGE_NUM, statusFlag);
				msgNumText.setVisibility(View.GONE);
			}
			ActivityNavigator.startActivityWithExtras(activityContext, MessageListActivity.class);
			}
			break;
		case R.id.btn_about_us:{
				ActivityNavigator.startActivityWithExtras(activityContext, AboutUsActivity.class);
			}
			break;
		case R.id.btn_ServicesCall:{
			new AlertIsoDialog(activityContext).builder().setTitle(servicePhone).setMsg("拨打客服电话")
					.setPositiveButton("拨打", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_CALL dials servicePhone directly instead of opening the
							// dialler, which Android permits only with the CALL_PHONE permission.
							Intent phoneIntent = new Intent();
							phoneIntent.setAction(Intent.ACTION_CALL);
							phoneIntent.setData(Uri.parse("tel:" + servicePhone));
							activityContext.startActivity(phoneIntent);
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			}
			break;
			case R.id.btn_logout:
				// Asks for confirmation, then clears the token and the three caches, reloads them
				// and opens MainActivity.
				new AlertIsoDialog(activityContext).builder()
						.setTitle("温馨提示").setMsg("是否注销当前账号")
						.setPositiveButton("注销", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.i("test", ":1");
								cacheText = "";
								saveCache("");
								saveCacheTwo("");
								saveCacheOne("");
								loadCache();
								loadCacheTwo();
								Log.i("test", cacheText + ":2");
								ActivityNavigator.startActivityWithExtras(activityContext, MainActivity.class);
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
				break;
		default:
			break;
		}
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		// loadCache runs first so that the accessToken sent below is the current cacheText.
		loadCache();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = ApiConfig.apiBackupUrl + ApiConfig.userInfoPath;

		RequestParams params = new RequestParams();

		// Each request carries a random UUID nonce and the time in milliseconds. signature is the
		// MD5 hex of appId, appKey, nonce and timeStamp joined in that order; appKey itself is not
		// sent.
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();

		params.put("appID",ApiConfig.appId);
		params.put("nonce",nonce);
		params.put("timeStamp",timeStamp);
		params.put("signature",
				ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timeStamp));
		params.put("accessToken",cacheText);
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Replies other than 200 are ignored. A parse error or missing key is caught
				// below, and because every value is read before any text is set, the displayed
				// fields then stay as they were.
				if(statusCode == 200){
					String result = new String(responseBody);
					Log.i("test", result);
					try {
						JSONObject json = new JSONObject(result);
						int resultCode = json.getInt("result");
						// A result of 1 carries the profile in info; a result of 0 only hides the
						// loading indicator.
						if(resultCode == 1){
							hideLoading();
							JSONObject object = json.getJSONObject("info");
							String phone = object.getString("mobileNum");
							MyApplication.setMobileNum(phone);
							String nickname = object.getString("nickName");
							String headImg = object.getString("headImg");
							String carMenName = object.getString("carMenName");
							// Below, the masked phone keeps the first three characters and
							// everything from index 7, so "13812345678" becomes "138****5678", and
							// numbers shorter than 7 characters are shown unmasked. Fields that
							// are empty or the text "null", which org.json returns for a JSON
							// null, show 未设置.
							String carNum = object.getString("carNum");

//							手机号中间四位打码
							String maskedPhone = phone.length() < 7 ? phone : phone.substring(0, (phone.length() - phone.substring(3).length()))
									+ "****"
									+ phone.substring(7);

//							昵称数据
							if(nickname == null || nickname.equals("null") || nickname.equals(""))
								nicknameText.setText("未设置");
							else
								nicknameText.setText(nickname);
//							姓名数据
							if (carMenName == null || carMenName.equals("null") || carMenName.equals(""))
								realNameText.setText("未设置");
							else
								realNameText.setText(carMenName);
//							电话数据
							if (phone == null || phone.equals("null") || phone.equals(""))
								phoneText.setText("未设置");
							else
								phoneText.setText(maskedPhone);
//							车牌号数据
							if (carNum == null || carNum.equals("null") || carNum.equals(""))
								carcardText.setText("未设置");
							else
								carcardText.setText(carNum);
							
							// When Utils.isNull flags headImg, the bundled default avatar is
							// shown; otherwise ImageShow loads headImg into the circular view.
							if (Utils.isNull(headImg)) {
								avatarImage.setImageResource(R.drawable.grzjicon1);
							}else {
								ImageShow.display(avatarImage, headImg);
							}
						}else if(resultCode == 0){
							hideLoading();
							String code = json.getString("code");
							try {
								String errorMsg = json.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							int errorCode = Integer.parseInt(code);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								  Throwable error) {
				// A network failure only hides the loading indicator, and the previously shown
				// profile text stays.
				error.printStackTrace();
				hideLoading();
			}
		});
	}

	/**
	 * 加载未读消息数
	 */
	private void loadMessageNum()
	{
		GetMessageNumService service = new GetMessageNumService();
		// Sends the last message ID saved by the btn_notice click.
		service.lastID = SharePreStore.readString(Constant.SP_SYSTEM_MESSAGE_NUM);
		service.getData(new ServiceCallBack(getActivity(),true){
			@Override
			public void onSuccess(Object obj) {
				onMessageNumLoaded((MessageNumBean)obj);
			}

			public void onMessageNumLoaded(MessageNumBean result){
				super.onSuccess(result);

				if(result != null){
					statusFlag = result.getLastID();
					// getNum is parsed as an integer: "3" shows a badge reading 3, "0" hides it,
					// and a non-numeric value throws.
					if(Integer.valueOf(result.getNum()) > 0) {
						msgNumText.setVisibility(View.VISIBLE);
						msgNumText.setText(result.getNum());
					}else {
						msgNumText.setVisibility(View.GONE);
					}
				}
			}
		});
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerLoginReceiver; only the most recently registered receiver is still
        // active at this point.
        getActivity().unregisterReceiver(loginReceiver);
    }
}
