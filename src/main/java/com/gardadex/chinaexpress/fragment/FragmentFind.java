/*
 * Builds the Find screen: a title bar with people and menu buttons, two text tabs, and a content
 * container that holds FragmentFindSys or FragmentFindYouhui. onCreateView reuses the cached root
 * view, then initViews finds the views once and adds both child fragments in one transaction, and
 * initLoginTipsDialog builds the login-tips dialog. Tab clicks go from onClick to switchTab, which
 * sets each tab's enabled state and hands a new transaction to showFragment. onResume sets the
 * people button's visibility from cacheText after loadCache, and the dialog's buttons dismiss it.
 */
package com.gardadex.chinaexpress.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.view.LoginActivity;
import com.gardadex.utils.ActivityNavigator;

/**
 * 发现页: 系统消息与优惠两个选项卡
 */

public class FragmentFind extends BaseFragment implements View.OnClickListener {

	/** 当前上下文 */
	private Context activityContext;
	/** 子Fragment管理器 */
	private FragmentManager childFragmentManager;
	/** 系统消息 */
	private FragmentFindSys fragmentSys;
	/** 优惠 */
	private FragmentFindYouhui fragmentYouhui;
	/** 未登录提示对话框 */
	private Dialog loginTipsDialog;
	/**
	 * Kept across onCreateView calls so the views, listeners and child fragments set up on it stay
	 * valid when the fragment's view is rebuilt.
	 */
	private View rootView;
	/** 标题 */
	private TextView titleView;
	/** 消息选项卡 */
	private TextView sysTab;
	/** 优惠选项卡 */
	private TextView youhuiTab;
	/** 用户中心 */
	private ImageButton peopleButton;
	/** 菜单按钮 */
	private ImageButton menuButton;
	/** 马上登陆 */
	private Button loginNowButton;
	/** 马上注册 */
	private Button registerNowButton;
	/** 取消 */
	private Button cancelButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only on the first call; later calls return the same view with the child views
		// already found.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_find, container, false);
		}
		activityContext = getActivity();
		// A reused root may still be attached to the previous container, so it is detached from
		// that parent before it is returned and attached again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		// Both initializers check for null before creating things, so a repeated onCreateView
		// mostly rebinds listeners and resizes the dialog.
		initViews();
		initLoginTipsDialog();
		return rootView;
	}

	/**
	 * 初始化用户未登录提示对话框
	 */
	private void initLoginTipsDialog() {
		// A new content view is inflated on every call, but the dialog and the three button fields
		// are set only while null, so only the first inflated view is ever shown or wired.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.toast_login_tips, null);
		if (loginTipsDialog == null) {
			loginTipsDialog = new Dialog(getActivity(), R.style.add_dialog);
			loginTipsDialog.setContentView(view);
			loginTipsDialog.setCanceledOnTouchOutside(true);
		}
		// The dialog window is widened to the full display width each time the view is created.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = loginTipsDialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		lp.alpha = 1.0f;
		loginTipsDialog.getWindow().setAttributes(lp);
		if (loginNowButton == null) {
			loginNowButton = (Button) view.findViewById(R.id.btn_login_now);
		}
		if (registerNowButton == null) {
			registerNowButton = (Button) view.findViewById(R.id.btn_register_now);
		}
		if (cancelButton == null) {
			cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		}
		loginNowButton.setOnClickListener(this);
		registerNowButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * loadCache comes from the base class; the people button is shown only when cacheText is empty
	 * afterwards and hidden otherwise.
	 */
	@Override
	public void onResume() {
		super.onResume();
		loadCache();
		if (cacheText.equals("")) {
			peopleButton.setVisibility(View.VISIBLE);
		} else {
			peopleButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化标题,选项卡,视图切换
	 */
	private void initViews() {
		if (titleView == null) {
			titleView = (TextView) rootView.findViewById(R.id.fragment_index_title);
		}
		titleView.setText("发现");
		if (peopleButton == null) {
			peopleButton = (ImageButton) rootView
					.findViewById(R.id.fragment_index_people);
		}
		peopleButton.setOnClickListener(this);
		if (menuButton == null) {
			menuButton = (ImageButton) rootView.findViewById(R.id.fragment_index_menu);
		}
		menuButton.setOnClickListener(this);
		// These tab listeners are attached only when a tab is first found, while the people and
		// menu buttons get the listener again on every call.
		if (sysTab == null) {
			sysTab = (TextView) rootView.findViewById(R.id.fragment_index_xitong);
			sysTab.setOnClickListener(this);
		}
		if (youhuiTab == null) {
			youhuiTab = (TextView) rootView.findViewById(R.id.fragment_index_youhui);
			youhuiTab.setOnClickListener(this);
		}
		// Runs once per fragment instance, so the child fragments are created and added only the
		// first time.
		if (childFragmentManager == null) {
			childFragmentManager = getFragmentManager(); // support-v4 r7 has no getChildFragmentManager
			FragmentTransaction ft = childFragmentManager.beginTransaction();
			fragmentSys = new FragmentFindSys();
			fragmentYouhui = new FragmentFindYouhui();
			// Youhui is added and then replace clears the container and puts Sys in, so after the
			// commit only FragmentFindSys is in the container and the system tab is shown first.
			ft.add(R.id.fragment_find_fragment_content, fragmentYouhui);
			ft.replace(R.id.fragment_find_fragment_content, fragmentSys);
			ft.commit();
		}
	}

	/**
	 * 根据下标切换选项卡,内容.
	 */
	public void switchTab(int pos) {
		// pos 0 shows the system list and pos 1 the offers list; any other value changes nothing.
		// The shown page's tab is disabled so it no longer takes clicks, and the other tab is
		// enabled.
		FragmentTransaction ft = childFragmentManager.beginTransaction();
		switch (pos) {
		case 0:
			youhuiTab.setEnabled(true);
			sysTab.setEnabled(false);
			showFragment(ft, fragmentSys);
			break;
		case 1:
			sysTab.setEnabled(true);
			youhuiTab.setEnabled(false);
			showFragment(ft, fragmentYouhui);
			break;
		default:
			break;
		}
	}

	/**
	 * @param ft
	 * @param instance
	 *            Fragment对象
	 */
	private void showFragment(FragmentTransaction ft, Fragment instance) {
		// A fragment not yet added is put into the content container with replace and committed,
		// and any exception is printed and swallowed; an added fragment gets only a show call on
		// the transaction.
		if (!instance.isAdded()) {
			try {
				ft.replace(R.id.fragment_find_fragment_content, instance);
				ft.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ft.show(instance);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the menu button has no case and falls through to default.
		switch (v.getId()) {
		case R.id.fragment_index_xitong:
			switchTab(0);
			break;
		case R.id.fragment_index_youhui:
			switchTab(1);
			break;
		case R.id.fragment_index_people:
			// The people button and the login-now button both open LoginActivity through
			// ActivityNavigator.
			ActivityNavigator.startActivityWithExtras(activityContext, LoginActivity.class);
			break;
		case R.id.btn_login_now:
			ActivityNavigator.startActivityWithExtras(activityContext, LoginActivity.class);
			loginTipsDialog.dismiss();
			break;
		// Register and cancel only close the dialog.
		case R.id.btn_register_now:
			loginTipsDialog.dismiss();
			break;
		case R.id.btn_cancel:
			loginTipsDialog.dismiss();
			break;
		default:
			break;
		}
	}

}
