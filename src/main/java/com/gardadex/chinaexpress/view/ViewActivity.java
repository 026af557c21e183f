/*
 * Builds an advert banner header with three or four images and binds an advert list to them.
 * createView must be called before showAdverts, because it inflates the layout and finds the image
 * views that showAdverts fills. showAdverts loads each image and attaches an AdvertClickListener,
 * which opens the advert through JumpHelper. A style of 4 picks the four-image layout. A style of
 * 3, the default 0 from the other constructors, or any other value picks the three-image layout.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nordevan.sdk.util.ImageShow;
import com.gardadex.chinaexpress.MyApplication;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.dao.AdvertBean;
import com.gardadex.utils.JumpHelper;

import java.util.List;

public class ViewActivity {
	/**
	 * Holds the list from the latest showAdverts call; the click listeners read from it when
	 * tapped.
	 */
	private List<AdvertBean.ListEntity> adverts;
	private Context context;
	private int style;

	// 横幅第一张 活动
	private ImageView activityImage1;
	// 横幅第二张 活动
	private ImageView activityImage2;
	// 横幅第三张 活动
	private ImageView activityImage3;
	// 横幅第四张 活动
	private ImageView activityImage4;

	public ViewActivity() {
	}

	public ViewActivity(Context context, int style) {
		this.context = context;
		this.style = style;
	}

	public ViewActivity(Context context) {
		this.context = context;
	}

	public View createView() {
		View view = null;
		switch (style) {
		case 3:
			view = createThreeImageView();
			break;
		case 4:
			view = createFourImageView();
			break;

		default:
			view = createThreeImageView();
			break;
		}
		return view;
	}

	private View createThreeImageView() {

		View view = LayoutInflater.from(context).inflate(R.layout.view_activity,
				null);

		// Each image is half the screen width. With screenWidth 720, the first image is 360 by
		// 360*300/320 = 337 (integer division), and the other two are 360 by 168.
		activityImage1 = (ImageView) view.findViewById(R.id.activity1);
		activityImage2 = (ImageView) view.findViewById(R.id.activity2);
		activityImage3 = (ImageView) view.findViewById(R.id.activity3);

		// 设置图片大小
		JumpHelper.setViewSize(activityImage1, MyApplication.screenWidth / 2, (MyApplication.screenWidth / 2)
				* 300 / 320);
		JumpHelper.setViewSize(activityImage2, MyApplication.screenWidth / 2, (MyApplication.screenWidth / 2)
				* 150 / 320);
		JumpHelper.setViewSize(activityImage3, MyApplication.screenWidth / 2, (MyApplication.screenWidth / 2)
				* 150 / 320);

		return view;
	}

	private View createFourImageView() {

		View view = LayoutInflater.from(context).inflate(
				R.layout.view_4activity, null);

		activityImage1 = (ImageView) view.findViewById(R.id.activity1);
		activityImage2 = (ImageView) view.findViewById(R.id.activity2);
		activityImage3 = (ImageView) view.findViewById(R.id.activity3);
		activityImage4 = (ImageView) view.findViewById(R.id.activity4);

		// 设置图片大小
		JumpHelper.setViewSize(activityImage1, MyApplication.screenWidth / 2, (MyApplication.screenWidth / 2)
				* 150 / 320);
		// All four images use the 150/320 ratio, so with screenWidth 720 each is 360 by 168.
		JumpHelper.setViewSize(activityImage2, MyApplication.screenWidth / 2, (MyApplication.screenWidth / 2)
				* 150 / 320);
		JumpHelper.setViewSize(activityImage3, MyApplication.screenWidth / 2, (MyApplication.screenWidth / 2)
				* 150 / 320);
		JumpHelper.setViewSize(activityImage4, MyApplication.screenWidth / 2, (MyApplication.screenWidth / 2)
				* 150 / 320);

		return view;
	}

	public void showAdverts(AdvertBean advertBean) {
		// A null or empty list leaves the images and their listeners as they were.
		if (advertBean == null || advertBean.getList() == null
				|| advertBean.getList().isEmpty())
			return;
		adverts = advertBean.getList();

		try {
			// The first slot prefers the fifth advert when it exists and has an image path;
			// otherwise it uses the first advert.
			if (adverts.size() > 4 && adverts.get(4) != null
					&& adverts.get(4).getImgPath() != null)// 如果有第五个广告图，则使用它
			{
				ImageShow.display(activityImage1, adverts.get(4).getImgPath());
				activityImage1.setOnClickListener(new AdvertClickListener(4));
			}
			else // 否则使用第一个广告图
			{
				ImageShow.display(activityImage1, adverts.get(0).getImgPath());
				activityImage1.setOnClickListener(new AdvertClickListener(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each slot has its own try, so a missing advert index leaves only that image unfilled.
		// The same applies if createView was never called.
		try {
			ImageShow.display(activityImage2, adverts.get(1).getImgPath());
			activityImage2.setOnClickListener(new AdvertClickListener(1));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ImageShow.display(activityImage3, adverts.get(2).getImgPath());
			activityImage3.setOnClickListener(new AdvertClickListener(2));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only the four-image layout sets activityImage4, so the fourth advert is shown only with
		// style 4 and at least four adverts.
		if(activityImage4 != null){
			if(adverts.size() > 3 && adverts.get(3) != null){
				try {
					ImageShow.display(activityImage4, adverts.get(3).getImgPath());
					activityImage4.setOnClickListener(new AdvertClickListener(3));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class AdvertClickListener implements View.OnClickListener {
		private int position;

		public AdvertClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The index is fixed when the listener is attached. The first image uses index 4 when
			// the fifth advert was shown there.
			AdvertBean.ListEntity item = adverts.get(position);
			JumpHelper.jumpToAdvert(context, item);
		}
	}

}
