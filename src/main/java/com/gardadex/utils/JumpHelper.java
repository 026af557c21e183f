/*
 * Static helpers: readers for two private login files, layout and dialog shortcuts, and starters
 * that pack strings under fixed keys (MURL, TITLE, GOODSID, SHOPID, FROM) into a Bundle before
 * opening a screen. jumpToActivity and jumpToAdvert both funnel into jump. jump picks the target
 * screen from the jump type and, for shops, from the shop type. Every start passes through start,
 * which adds the flag needed outside an Activity.
 */
package com.gardadex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.dao.ActiveListBean;
import com.gardadex.chinaexpress.dao.AdvertBean;
import com.gardadex.chinaexpress.view.BuyshopInfoActivity;
import com.gardadex.chinaexpress.view.GasStationDetailActivity;
import com.gardadex.chinaexpress.view.LoginActivity;
import com.gardadex.chinaexpress.view.OutWebViewActivity;
import com.gardadex.chinaexpress.view.OutWebViewWithParamsActivity;
import com.gardadex.chinaexpress.view.RegisterActivity;
import com.gardadex.chinaexpress.view.ShopActivity;
import com.gardadex.chinaexpress.view.WashCarShopInfo;


import java.io.FileInputStream;

/**
 * Shared jumps between screens and the login-file reads (oo.txt holds the accessToken, oo2.txt
 * the mobile number).
 */
public class JumpHelper {

	public static String readLoginFile(Context context) {
		return readFile(context, "oo.txt");
	}

	public static String readMobile(Context context) {
		return readFile(context, "oo2.txt");
	}

	public static boolean isLoggedIn(Context context) {
		// Logged in means the token file has any content. A missing file reads as "" and counts as
		// logged out.
		return !readLoginFile(context).equals("");
	}

	/** Content of a private file, "" when it is missing or empty. */
	private static String readFile(Context context, String name) {
		try {
			FileInputStream in = context.openFileInput(name);
			// available() sizes the buffer and a single read fills it, so the whole file is taken
			// to be readable at once. A zero-length file gives an empty buffer, a read of 0 and
			// the result "".
			byte[] buffer = new byte[in.available()];
			int len = in.read(buffer);
			in.close();
			return len > 0 ? new String(buffer, 0, len) : "";
		} catch (Exception e) {
			// Any failure, a missing file included, comes back as "" instead of an exception.
			return "";
		}
	}

	public static void setViewSize(View view, int width, int height) {
		// Expects the view to already have layout params, for example after being added to a
		// parent. Only width and height are replaced.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}

	public static void openWebPage(Activity activity, String url, String title) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("MURL", url);
		bundle.putSerializable("TITLE", title);
		start(activity, OutWebViewActivity.class, bundle);
	}

	public static void openWebPageWithParams(Activity activity, String url, String title) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("MURL", url);
		bundle.putSerializable("TITLE", title);
		start(activity, OutWebViewWithParamsActivity.class, bundle);
	}

	public static void openGasStationDetail(Context context, String shopId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("SHOPID", shopId);
		start(context, GasStationDetailActivity.class, bundle);
	}

	public static void openGoodsDetail(Activity activity, String goodsId, String shopId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("GOODSID", goodsId);
		bundle.putSerializable("SHOPID", shopId);
		start(activity, BuyshopInfoActivity.class, bundle);
	}

	/** Opens a message or activity item by its jumpType; fromPush goes in as the "FROM" extra. */
	public static void jumpToActivity(Context context, ActiveListBean.ListEntity entity, boolean fromPush) {
		jump(context, entity.getJumpType(), entity.getUrl(), entity.getTitle(), entity.getGoodsID(),
				entity.getShopID(), entity.getShopType(), fromPush);
	}

	public static void jumpToAdvert(Context context, AdvertBean.ListEntity entity) {
		jump(context, entity.getJumpType(), entity.getJumpUrl(), entity.getTitle(), entity.getGoodsID(),
				entity.getShopID(), entity.getShopType(), null);
	}

	/** The dispatch of NewActivity: url, goods, shop (1 油站, 2 洗车, 3 商城), no. */
	private static void jump(Context context, String jumpType, String url, String title, String goodsId,
			String shopId, String shopType, Boolean from) {
		Bundle bundle = new Bundle();
		// Only jumpToActivity passes a flag, so an advert opens its screen with no FROM extra.
		if (from != null) {
			bundle.putSerializable("FROM", from);
		}
		// equals is called on the literal, so a null jumpType just falls through. An unknown type,
		// or a shop whose shopType is not 1, 2 or 3, starts nothing.
		if ("url".equals(jumpType)) {
			bundle.putSerializable("MURL", url);
			bundle.putSerializable("TITLE", title);
			start(context, OutWebViewActivity.class, bundle);
		} else if ("goods".equals(jumpType)) {
			bundle.putSerializable("GOODSID", goodsId);
			bundle.putSerializable("SHOPID", shopId);
			start(context, BuyshopInfoActivity.class, bundle);
		} else if ("shop".equals(jumpType)) {
			bundle.putSerializable("SHOPID", shopId);
			if ("1".equals(shopType)) {
				start(context, GasStationDetailActivity.class, bundle);
			} else if ("2".equals(shopType)) {
				start(context, WashCarShopInfo.class, bundle);
			} else if ("3".equals(shopType)) {
				start(context, ShopActivity.class, bundle);
			}
		}
	}

	private static void start(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so
		// service or application contexts work here too.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** The login prompt: log in, register or cancel. */
	public static void showLoginTipsDialog(final Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.toast_login_tips, null);
		final Dialog dialog = new Dialog(activity, R.style.add_dialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		view.findViewById(R.id.btn_login_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each button closes the prompt before any screen is opened.
				dialog.dismiss();
				ActivityNavigator.startActivityWithExtras(activity, LoginActivity.class);
			}
		});
		view.findViewById(R.id.btn_register_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ActivityNavigator.startActivityWithExtras(activity, RegisterActivity.class);
			}
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void shareToSocialPlatforms(Activity activity, String url, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Text and link go out as one plain-text string, content then a space then url, through
		// the system chooser.
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
