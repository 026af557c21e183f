/*
 * Builds the home screen: a location label, an advert carousel, a twelve-entry service grid, three
 * promotion images, an activity-advert strip and a message button with an unread dot. onCreateView
 * reuses one inflated root view and binds its views in initViews. It then prepares the shared
 * login dialog, and loadData starts the slide-advert, activity-advert and message-count requests
 * and registers a location broadcast receiver. Grid taps and view clicks open web pages or
 * activities; several entries first call loadCache and show the login dialog when cacheText is
 * empty. statusFlag carries the newest message ID from the count request to the message click, and
 * onResume refreshes the count.
 */
package com.gardadex.chinaexpress.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordevan.sdk.util.SharePreStore;
import com.nordevan.sdk.util.ToastShow;
import com.nordevan.sdk.util.Utils;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.MyApplication;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.FragmentIndexGridAdapter;
import com.gardadex.chinaexpress.dao.AdvertBean;
import com.gardadex.chinaexpress.dao.HuitongTokenBean;
import com.gardadex.chinaexpress.dao.IndexListItem;
import com.gardadex.chinaexpress.dao.MessageNumBean;
import com.gardadex.chinaexpress.service.GetAdvertService;
import com.gardadex.chinaexpress.service.GetHuitongTokenService;
import com.gardadex.chinaexpress.service.GetMessageNumService;
import com.gardadex.chinaexpress.service.ServiceCallBack;
import com.gardadex.chinaexpress.view.ActivityBuilding;
import com.gardadex.chinaexpress.view.AllGasStationActivity;
import com.gardadex.chinaexpress.view.BankAcitveActivity;
import com.gardadex.chinaexpress.view.FinancialServiceActivity;
import com.gardadex.chinaexpress.view.LoginActivity;
import com.gardadex.chinaexpress.view.MessageListActivity;
import com.gardadex.chinaexpress.view.OutWebViewActivity;
import com.gardadex.chinaexpress.view.RegisterActivity;
import com.gardadex.chinaexpress.view.ScrollGricView;
import com.gardadex.chinaexpress.view.ShopActivity;
import com.gardadex.chinaexpress.view.TelecomActiveActivity;
import com.gardadex.chinaexpress.view.ViewActivity;
import com.gardadex.chinaexpress.view.WashCarlistActivity;
import com.gardadex.utils.ActivityNavigator;
import com.gardadex.utils.ImageCycleView;
import com.gardadex.utils.JumpHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 主页
 */
public class FragmentIndex extends BaseFragment implements View.OnClickListener {

	/**
	 * Inflated once and kept for the fragment's lifetime, so every field found through it in
	 * initViews stays bound to the same view tree across view recreations.
	 */
	private View rootView;

	private Context context;

	private FragmentIndexGridAdapter adapter;

	/**
	 * 消息
	 */
	private View fragment_index_message;
	/**
	 * 左上角定位显示地址
	 */
	private TextView locationText;

	// 轮播图
	private ImageCycleView adView;

	/**
	 * 活动布局
	 */
	private LinearLayout activeImageLayout;

	private LayoutInflater layoutInflater;

	/**
	 * 查违章
	 */
	private View checkIllageView;

	/**
	 * 找代驾
	 */
	private View findDriverView;

	private LinearLayout activityLayout;

	private ViewActivity viewActivity;

	private ScrollView scrollView;

	/**
	 * Parallel lists filled by loadSlideAds: index i of each list holds one field of slide i, so
	 * all six are cleared and appended together to stay aligned.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();
	private ArrayList<String> jumpTypes = new ArrayList<String>();
	private ArrayList<String> jumpUrls = new ArrayList<String>();
	private ArrayList<String> goodsIds = new ArrayList<String>();
	private ArrayList<String> shopTypes = new ArrayList<String>();
	private ArrayList<String> shopIds = new ArrayList<String>();

	/**
	 * Unread marker; its visibility comes from the message count, and onClick reads it back to
	 * decide whether to save statusFlag.
	 */
	private ImageView messageRedTips;

	// 推荐的三张图片
	private ImageView postImageOne;
	private ImageView postImageTwo;
	private ImageView postImageThree;

	/** 标题 **/
	private TextView titleText;

	/**
	 * Buttons inside the login dialog's layout, looked up while null in initLoginDialog and routed
	 * to onClick.
	 */
	private Button loginNowButton;
	private Button registerNowButton;
	private Button cancelButton;
	// 登录提示信息
	private Dialog loginDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reusing the earlier view keeps the already-bound fields valid when the fragment's view
		// is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_index, container, false);
		}
		context = getActivity();
		// A kept root view may still be attached to its previous container; clearing that parent's
		// children frees it to be returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}

		// Order matters: views must be bound before loadData, whose callbacks write to
		// messageRedTips, adView and viewActivity.
		initViews();
        initLoginDialog();
		loadData();
		return rootView;
	}

	private void loadData() {
		loadSlideAds();
		loadIndexAds();
		loadMessageNum();
		registerLocationReceiver();
	}

	private BroadcastReceiver locationReceiver;

	private void registerLocationReceiver() {
		// Unregistering the receiver from a previous onCreateView means repeated view creation
		// leaves one registered receiver, not several.
		if (locationReceiver != null) {
			getActivity().unregisterReceiver(locationReceiver);
		}
		locationReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Removes the character 市 from the city name before showing it, the same trimming
				// initViews applies.
				locationText.setText(MyApplication.getCity().replace("市", ""));
			}
		};
		getActivity().registerReceiver(locationReceiver, new IntentFilter(Constant.BR_LOCATION_CHANGED));
	}

	/**
	 * 轮播图点击监听
	 */
	private ImageCycleView.AdvertClickListener imageCycleListener = new ImageCycleView.AdvertClickListener() {
	};

	/**
	 * 获取系统消息数量
	 */
	private void loadMessageNum() {
		GetMessageNumService service = new GetMessageNumService();
		// Sends the ID saved when the user last opened messages with the dot showing, so the
		// reported count is relative to that baseline.
		service.lastID = SharePreStore.readString(Constant.SP_SYSTEM_MESSAGE_NUM);
		service.getData(new ServiceCallBack(getActivity(), true) {
			@Override
			public void onSuccess(Object obj) {
				MessageNumBean bean = (MessageNumBean) obj;
				super.onSuccess(bean);
				if (bean != null) {
					try {
						// Held in memory until the message entry is clicked, when onClick saves it
						// as the new baseline.
						statusFlag = bean.getLastID();
						// A count of 0 or less hides the dot; a non-numeric count throws, is
						// caught, and leaves the dot as it was, though statusFlag has already been
						// updated.
						if (Integer.valueOf(bean.getNum()) > 0) {
							messageRedTips.setVisibility(View.VISIBLE);
						} else {
							messageRedTips.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private View locationView;

	private ScrollGricView gridView;

	/**
	 * 初始化视图
	 */
	private void initViews() {

		locationText = (TextView) rootView.findViewById(R.id.tv_location);

		if (Utils.isNull(MyApplication.getCity())) {
			locationText.setText("定位中");
		} else {
			locationText.setText(MyApplication.getCity().replace("市", ""));
		}

		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		scrollView.requestDisallowInterceptTouchEvent(false);

		if (gridView == null) {
			gridView = (ScrollGricView) rootView.findViewById(R.id.fragment_index_gridview);

		}

		if (adView == null) {
			adView = (ImageCycleView) rootView.findViewById(R.id.ad_view);
			// Keeps a 640:210 aspect ratio; a 1080-pixel-wide screen gives a height of
			// 1080*210/640 = 354 after integer division.
			JumpHelper.setViewSize(adView, MyApplication.screenWidth, (MyApplication.screenWidth) * 210 / 640);
		}

		if (adapter == null) {
			adapter = new FragmentIndexGridAdapter(context);
		}
		gridView.setAdapter(adapter);

		// Filled only while empty, so recreating the view does not append the twelve entries
		// again. Their order is the position order the click switch below depends on.
		if (indexItems.size() < 1) {
			indexItems.add(new IndexListItem(R.drawable.fragment_index_ywfq, "油我发起", ""));
			indexItems.add(new IndexListItem(R.drawable.fragment_index_oil, "我要加油", ""));
			indexItems.add(new IndexListItem(R.drawable.fragment_index_car, "我要洗车", ""));
			indexItems.add(new IndexListItem(R.drawable.fragment_finance, "我要赚钱", ""));

			indexItems.add(new IndexListItem(R.drawable.fragment_index_weifa, "查违章", ""));
			indexItems.add(new IndexListItem(R.drawable.fragment_insurance, "保险专区", ""));
			indexItems.add(new IndexListItem(R.drawable.fragment_buycar, "我要买车", ""));
			indexItems.add(new IndexListItem(R.drawable.fragment_index_driving, "我要代驾", ""));

			indexItems.add(new IndexListItem(R.drawable.fragment_index_shop, "折扣商城", ""));
			indexItems.add(new IndexListItem(R.drawable.dianxin_ico, "电信运营商", ""));
			indexItems.add(new IndexListItem(R.drawable.bank_ico, "银行专区", ""));
			indexItems.add(new IndexListItem(R.drawable.fragment_index_zone, "Uber专区", ""));

		}
		adapter.setItems(indexItems);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent ;
				switch (position) {
				// Requires login; MyApplication.isDebug chooses between a test host and the
				// production host for the same page.
				case 0://油我发起
					if (!JumpHelper.isLoggedIn(context)) {
						JumpHelper.showLoginTipsDialog(getActivity());
						return;
					}

					if (MyApplication.isDebug) {
						// 开发、测试模式
						JumpHelper.openWebPageWithParams(getActivity(), "http://203.0.113.10:8089/webapp/demand/index.html",
								"油我发起");

					}else {
						// 正式环境
						JumpHelper.openWebPageWithParams(getActivity(), "https://www.fuelhub.example/webapp/demand/index.html",
								"油我发起");
					}

					break;

				case 1://我要加油链到加油列表
					ActivityNavigator.startActivityWithExtras(context, AllGasStationActivity.class);

					break;

				case 2://我要洗车链到洗车列表
					ActivityNavigator.startActivityWithExtras(context, WashCarlistActivity.class);

					break;

				case 3:// 我要赚钱
					JumpHelper.openWebPage(getActivity(),context.getResources().getString(R.string.finance_url), "我要赚钱");
					break;

				case 4://查违章
					// Uses cached values only: an empty cacheText shows the login dialog;
					// otherwise cacheTwoText goes in as mobile and cacheOneText as huitongtoken,
					// falling back to the parameterless page if either is empty.
					loadCache();
							if (cacheText.equals("")) {
								loginDialog.show();
							}else {

								Bundle bundle = new Bundle();
								loadCacheTwo();
								loadCacheOne();
								Log.i("test", "http://203.0.113.10:8089/webapp/carInfo/index.html?mobile="+cacheTwoText);
								if (!cacheTwoText.equals("")&&!cacheOneText.equals("")) {
									bundle.putSerializable("MURL", "https://www.fuelhub.example/webapp/carInfo/index.html?mobile="+cacheTwoText+"&huitongtoken="+cacheOneText);
								}else {
									bundle.putSerializable("MURL", "http://www.fuelhub.example/webapp/carInfo/index.html");
								}
								intent = new Intent(getActivity(),OutWebViewActivity.class);
								intent.putExtras(bundle);
								getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
								getActivity().startActivity(intent);
							}

					break;

				case 5://保险专区
					intent  = new Intent(getActivity(),FinancialServiceActivity.class);
					intent.putExtra("financial_insurances", "insurances");
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
					getActivity().startActivity(intent);
					break;

				case 6://我要买车
					JumpHelper.openWebPage(getActivity(), "http://api.k.sohu.com/api/ad/view.go?adId=2029", "我要买车");
					break;

				case 7://我要代驾
					// Formats to at most six decimals and drops trailing zeros, e.g. 116.3974283
					// becomes 116.397428 and 30.5 stays 30.5; the results become the lng and lat
					// query parameters.
					DecimalFormat format = new DecimalFormat("###.######");
					String location = "&lng=" + format.format(MyApplication.getLongitude()) + "&lat="
							+ format.format(MyApplication.getLatitude());

					JumpHelper.openWebPage(getActivity(), "http://h5.edaijia.cn/app/index.html?from=YOUR_CHANNEL_ID" + location
							, "找代驾");
					break;

				case 8://折扣商城
					ActivityNavigator.startActivityWithExtras(context, ShopActivity.class);
					break;

				case 9://电信运营商
					intent = new Intent(getActivity(),TelecomActiveActivity.class);
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
					getActivity().startActivity(intent);
					break;

				case 10://银行专区
					intent = new Intent(getActivity(),BankAcitveActivity.class);
					getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
					getActivity().startActivity(intent);
					break;

				case 11://uber专区
					// Fetches a token first; the login check runs only after a non-empty token
					// arrives, and a null bean or empty token shows a failure toast instead.
					GetHuitongTokenService service = new GetHuitongTokenService();
					service.getData(context, new ServiceCallBack(context) {

						@Override
						public void onSuccess(Object obj) {
							HuitongTokenBean bean = (HuitongTokenBean) obj;
							super.onSuccess(bean);
							if (bean != null && Utils.notNull(bean.getHuitongToken())) {
								loadCache();
								if (cacheText.equals("")) {
									loginDialog.show();
								}else {
									Bundle bundle = new Bundle();
									loadCacheTwo();
									Log.i("test", "http://www.fuelhub.example/uber.html?mobile="+cacheTwoText);
									if (!cacheTwoText.equals("")&&!bean.getHuitongToken().equals("")) {
										bundle.putSerializable("MURL", "https://www.fuelhub.example/webapp/uber/index.html?mobile="+cacheTwoText+"&huitongtoken="+bean.getHuitongToken());
									}else {
										bundle.putSerializable("MURL", "http://www.fuelhub.example/uber.html");
									}
									Intent intent = new Intent(getActivity(),OutWebViewActivity.class);
									intent.putExtras(bundle);
									getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
									getActivity().startActivity(intent);
								}
							} else {
								ToastShow.showToast(context, "获取汇通token失败！");
							}
						}
					});


					break;

				// Positions outside 0 to 11 fall here and open ActivityBuilding.
				default:
                    ActivityNavigator.startActivityWithExtras(context, ActivityBuilding.class);
					break;
				}
			}
		});

		// Set only on first lookup; debug builds name the environment by which host apiBackupUrl
		// contains and append the version code, e.g. 测试环境(12), while release builds show the fixed
		// title.
		if (titleText == null) {
			titleText = (TextView) rootView.findViewById(R.id.fragment_index_title);
			if (MyApplication.isDebug) {
				if (ApiConfig.apiBackupUrl.contains("172.16.111.123")) {
					titleText.setText("测试环境(" + getVersionCode() + ")");
				} else if (ApiConfig.apiBackupUrl.contains("203.0.113.20")) {
					titleText.setText("验证环境(" + getVersionCode() + ")");
				} else {
					titleText.setText("生产环境(" + getVersionCode() + ")");
				}
			} else {
				titleText.setText("车友助手");
			}
		}

		if (fragment_index_message == null) {
			fragment_index_message = rootView.findViewById(R.id.fragment_index_message);
		}
		// Listeners here are reattached on every call, even when the view field was already set.
		fragment_index_message.setOnClickListener(this);

		if (locationView == null) {
			locationView = rootView.findViewById(R.id.fragment_index_location);
		}

		locationView.setOnClickListener(this);

		if (postImageOne == null) {
			postImageOne =  (ImageView) rootView.findViewById(R.id.fragment_index_post_1);
		}
		postImageOne.setOnClickListener(this);

		if (postImageTwo == null) {
			postImageTwo =  (ImageView) rootView.findViewById(R.id.fragment_index_post_2);
		}
		postImageTwo.setOnClickListener(this);

		if (postImageThree == null) {
			postImageThree =  (ImageView) rootView.findViewById(R.id.fragment_index_post_3);
		}
		postImageThree.setOnClickListener(this);

		if (activeImageLayout == null) {
			activeImageLayout = (LinearLayout) rootView.findViewById(R.id.fragment_index_active_image);
		}

		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// These two views get their listener only at first lookup, since the whole block is
		// skipped once the field is set.
		if (findDriverView == null) {
			findDriverView = rootView.findViewById(R.id.findDriverView);
			findDriverView.setOnClickListener(this);
		}

		if (checkIllageView == null) {
			checkIllageView = rootView.findViewById(R.id.checkIllage);
			checkIllageView.setOnClickListener(this);
		}

		// Creating ViewActivity and adding its view only once avoids stacking a second copy into
		// the kept layout; loadIndexAds later fills it with adverts.
		if (activityLayout == null) {
			activityLayout = (LinearLayout) rootView.findViewById(R.id.activityView);
			viewActivity = new ViewActivity(getActivity(), 4);
			activityLayout.addView(viewActivity.createView());
		}

		// Looked up on every call, unlike the null-guarded fields above.
		messageRedTips = (ImageView) rootView.findViewById(R.id.message_red_tips);
	}
	
	/**
	 * Returns the installed package's versionCode as text, or the can_not_find_version_name string
	 * when the package lookup throws.
	 */
	public String getVersionCode() {
		String versionCode;
		try {
			String pkName = getActivity().getPackageName();
			versionCode = getActivity().getPackageManager().getPackageInfo(pkName, 0).versionCode + "";
		} catch (Exception e) {
			e.printStackTrace();
			versionCode = getString(R.string.can_not_find_version_name);
		}
		return versionCode;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the unread dot each time the screen comes back to the foreground, e.g. after
		// returning from the message list.
		loadMessageNum();
	}

	private void initLoginDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.toast_login_tips, null);

		// The dialog and its content are set only on the first call; the button fields are
		// likewise looked up only while null, so they keep referring to the first inflated layout.
		if (loginDialog == null) {
			loginDialog = new Dialog(getActivity(), R.style.add_dialog);
			loginDialog.setContentView(view);
			loginDialog.setCanceledOnTouchOutside(true);// 外部点击取消
		}
		// 设置宽度为屏幕宽度
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = loginDialog.getWindow().getAttributes();
		// Stretches the dialog window to the full display width; reapplied on every call.
		lp.width = display.getWidth();
		lp.alpha = 1.0f;
		loginDialog.getWindow().setAttributes(lp);
		if (loginNowButton == null) {
			loginNowButton = (Button) view.findViewById(R.id.btn_login_now);
		}
		if (registerNowButton == null){
			registerNowButton = (Button) view.findViewById(R.id.btn_register_now);
		}
		if (cancelButton == null) {
			cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		}

		// Every button shares this fragment as listener, so onClick tells them apart by view ID.
		loginNowButton.setOnClickListener(this);
		registerNowButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_index_people:
            ActivityNavigator.startActivityWithExtras(context, LoginActivity.class);
			break;

		case R.id.fragment_index_message:
			// Saves statusFlag as the new baseline only while the dot is showing, so the next
			// count request starts after the newest ID the server reported.
			if (messageRedTips.isShown()) {
				SharePreStore.save(Constant.SP_SYSTEM_MESSAGE_NUM, statusFlag);
				messageRedTips.setVisibility(View.GONE);
			}
            ActivityNavigator.startActivityWithExtras(context, MessageListActivity.class);
			break;

		case R.id.fragment_index_post_1:
			Bundle bundle = new Bundle();
			bundle.putSerializable("MURL", "http://t.cn/RAlmhJV");
			Intent intent = new Intent(getActivity(), OutWebViewActivity.class);
			intent.putExtras(bundle);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
			getActivity().startActivity(intent);
			break;

		case R.id.fragment_index_post_2:
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("MURL", "http://www.fuelhub.example/front/merchant/view.do?id=5");
			Intent intent2 = new Intent(getActivity(), OutWebViewActivity.class);
			intent2.putExtras(bundle2);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
			getActivity().startActivity(intent2);
			break;

		case R.id.fragment_index_post_3:
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("MURL", "http://www.fuelhub.example/front/merchant/view.do?id=37");
			Intent intent3 = new Intent(getActivity(), OutWebViewActivity.class);
			intent3.putExtras(bundle3);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
			getActivity().startActivity(intent3);
			break;

		case R.id.findDriverView:
			DecimalFormat format = new DecimalFormat("###.######");
			String location = "&lng=" + format.format(MyApplication.getLongitude()) + "&lat="
					+ format.format(MyApplication.getLatitude());
			JumpHelper.openWebPage(getActivity(), "http://h5.edaijia.cn/app/index.html?from=YOUR_CHANNEL_ID" + location,
					"找代驾");
			break;

		// Unlike grid position 4, checks cacheText first and then fetches a fresh token rather
		// than using cached values; both URL branches also set the TITLE extra.
		case R.id.checkIllage:
			loadCache();
			if (cacheText.equals("")) {
				loginDialog.show();
			}else {
				GetHuitongTokenService getHuitongTokenService = new GetHuitongTokenService();
				getHuitongTokenService.getData(context, new ServiceCallBack(context) {
					@Override
					public void onSuccess(Object obj) {
						HuitongTokenBean bean = (HuitongTokenBean) obj;
						super.onSuccess(bean);
						if (bean != null && Utils.notNull(bean.getHuitongToken())) {

							Bundle bundle4 = new Bundle();
							loadCacheTwo();
							Log.i("test", "http://203.0.113.10:8089/webapp/carInfo/index.html?mobile="+cacheTwoText);
							if (!cacheTwoText.equals("")&&!bean.getHuitongToken().equals("")) {
								bundle4.putSerializable("MURL", "https://www.fuelhub.example/webapp/carInfo/index.html?mobile="+cacheTwoText+"&huitongtoken="+bean.getHuitongToken());
								bundle4.putSerializable("TITLE", "查违章");
							}else {
								bundle4.putSerializable("MURL", "http://www.fuelhub.example/webapp/carInfo/index.html");
								bundle4.putSerializable("TITLE", "查违章");
							}
							Intent intent4 = new Intent(getActivity(), OutWebViewActivity.class);
							intent4.putExtras(bundle4);
							getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
							getActivity().startActivity(intent4);
						} else {
							ToastShow.showToast(context, "获取汇通token失败！");
						}
					}
				});
			}
			break;


		// Both dialog buttons open their screen and then dismiss the dialog; the cancel button
		// only dismisses.
		case R.id.btn_login_now:
            ActivityNavigator.startActivityWithExtras(context, LoginActivity.class);
			loginDialog.dismiss();
			break;

		case R.id.btn_register_now:
            ActivityNavigator.startActivityWithExtras(context, RegisterActivity.class);
			loginDialog.dismiss();
			break;

		case R.id.btn_cancel:
			loginDialog.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取轮播图广告
	 */
	private void loadSlideAds() {
		GetAdvertService service = new GetAdvertService();
		// The type string selects which advert group the service returns; loadIndexAds uses
		// indexad for the activity strip.
		service.type = "indexslide";
		service.getData(new ServiceCallBack(getActivity()) {
			@Override
			public void onSuccess(Object obj) {
				AdvertBean bean = (AdvertBean) obj;
				super.onSuccess(bean);

				if (bean != null) {
					// 获取list内容，把需要的内容加入集合
					if (bean.getList() != null) {
						imagePaths.clear();
						jumpTypes.clear();
						goodsIds.clear();
						shopTypes.clear();
						jumpUrls.clear();
						shopIds.clear();

						for (int i = 0; i < bean.getList().size(); i++) {
							String imgPath = bean.getList().get(i).getImgPath();
							String jumpType = bean.getList().get(i).getJumpType();
							String goodsID = bean.getList().get(i).getGoodsID();
							String shopType = bean.getList().get(i).getShopType();
							String jumpUrl = bean.getList().get(i).getJumpUrl();
							String shopID = bean.getList().get(i).getShopID();
							imagePaths.add(imgPath);
							jumpTypes.add(jumpType);
							goodsIds.add(goodsID);
							shopTypes.add(shopType);
							jumpUrls.add(jumpUrl);
							shopIds.add(shopID);

						}
						// Hands the carousel the aligned lists and the click listener, then the
						// raw advert list itself.
						adView.setImageResources(imagePaths, jumpTypes, jumpUrls, goodsIds, shopIds, shopTypes, imageCycleListener);
						adView.setData(bean.getList());
					}
				}
			}
		});
	}

	/**
	 * 获取首页活动广告
	 */
	private void loadIndexAds() {
		GetAdvertService service = new GetAdvertService();
		service.type = "indexad";
		service.getData(new ServiceCallBack(getActivity()) {
			@Override
			public void onSuccess(Object obj) {
				AdvertBean bean = (AdvertBean) obj;
				super.onSuccess(bean);
				// The result goes straight to the ViewActivity created once in initViews, which
				// renders the activity adverts.
				viewActivity.showAdverts(bean);
			}

			@Override
			public void onFail(String msg) {
				// On failure the service's message is shown as a toast after the base handling.
				super.onFail(msg);
				ToastShow.showToast(getActivity(), msg);
			}
		});
	}

	/**
	 * Belongs to the fragment instance rather than its view, which is why initViews checks its
	 * size before adding entries.
	 */
	private ArrayList<IndexListItem> indexItems = new ArrayList<IndexListItem>();


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerLocationReceiver and unregisters the most recently registered
		// receiver.
		getActivity().unregisterReceiver(locationReceiver);
	}
}
