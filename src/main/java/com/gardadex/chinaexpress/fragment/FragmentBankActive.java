/*
 * Specialises the shared activity screen for a bank section: it retitles the page, shows a back
 * button that finishes the host activity, and replaces the loaders for adverts, categories,
 * regions and the activity list with its own service requests. Each loader builds a service
 * object, sets its fields and passes a ServiceCallBack whose onSuccess casts the reply and calls
 * super.onSuccess before writing into state inherited from FragmentActive, such as categoryBean,
 * regionBean, the adapters and activeList. The list loader tags each request with the listRequest
 * counter so that only the newest reply changes the list.
 */
package com.gardadex.chinaexpress.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.nordevan.sdk.util.ToastShow;
import com.nordevan.sdk.util.Utils;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.dao.ActiveCategoryBean;
import com.gardadex.chinaexpress.dao.ActiveListBean;
import com.gardadex.chinaexpress.dao.ActiveRegionBean;
import com.gardadex.chinaexpress.dao.AdvertBean;
import com.gardadex.chinaexpress.service.GetActiveCategoryService;
import com.gardadex.chinaexpress.service.GetActiveListService;
import com.gardadex.chinaexpress.service.GetActiveRegionService;
import com.gardadex.chinaexpress.service.GetAdvertService;
import com.gardadex.chinaexpress.service.ServiceCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 银行专区
 *
 */
public class FragmentBankActive extends FragmentActive {
	@Override
	protected void initViews() {
		super.initViews();
		titleText.setText("银行专区");
		// The back button is made visible and wired here; pressing it finishes the hosting
		// activity rather than popping a fragment.
		Button btnBack = (Button)rootView.findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * 加载广告
	 */
	@Override
	protected void loadAdverts()
	{
		GetAdvertService service = new GetAdvertService();
		service.type = "bankad";
		service.getData(new ServiceCallBack(getActivity()){
			@Override
			public void onSuccess(Object obj) {
				onAdvertLoaded((AdvertBean)obj);
			}

			public void onAdvertLoaded(AdvertBean result){
				super.onSuccess(result);
				advertView.showAdverts(result);
			}

			@Override
			public void onFail(String info) {
				super.onFail(info);

				ToastShow.showToast(getActivity(),info);
			}
		});
	}
	/**
	 * 加载类目列表
	 */
	@Override
	protected void loadCategories()
	{
		GetActiveCategoryService service = new GetActiveCategoryService();
		service.type = "2";
		service.getData(new ServiceCallBack(getActivity()){
			@Override
			public void onSuccess(Object obj) {
				onCategoriesLoaded((ActiveCategoryBean)obj);
			}

			public void onCategoriesLoaded(ActiveCategoryBean result){
				super.onSuccess(result);

				if(result != null){
					categoryBean = result;

					// An exception while building the rows, for example from result.getList()
					// returning null, lands in the catch, which still installs an empty adapter so
					// categoryAdapter is replaced rather than keeping its earlier value.
					try {
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();

						for(ActiveCategoryBean.ListEntity item : result.getList()){
							Map<String,String> map = new HashMap<String,String>();
							map.put("name",item.getName());
							list.add(map);
						}

						categoryAdapter = new SimpleAdapter(getActivity(),list,R.layout.item_active_category,
								new String[]{"name"},new int[]{R.id.name});
					}catch (Exception e){
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						categoryAdapter = new SimpleAdapter(getActivity(),list,R.layout.item_active_category,
								new String[]{"name"},new int[]{R.id.name});

						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * 加载地区列表
	 */
	@Override
	protected void loadRegions(){
		GetActiveRegionService service = new GetActiveRegionService();
		service.getData(new ServiceCallBack(getActivity()){
			@Override
			public void onSuccess(Object obj) {
				onRegionsLoaded((ActiveRegionBean)obj);
			}

			public void onRegionsLoaded(ActiveRegionBean result){
				super.onSuccess(result);
				regionBean = result;

				// Each region name becomes a one-entry map; SimpleAdapter copies the "name" value
				// into R.id.name of item_active_category, the same row layout the categories use.
				List<Map<String,String>> list = new ArrayList<Map<String,String>>();

				for(ActiveRegionBean.ListEntity item : result.getList()){
					Map<String,String> map = new HashMap<String,String>();
					map.put("name",item.getName());
					list.add(map);
				}
				regionAdapter = new SimpleAdapter(getActivity(),list,R.layout.item_active_category,
						new String[]{"name"},new int[]{R.id.name});
			}
		});
	}

	/**
	 * 加载活动数据
	 */
	@Override
	protected void loadActiveList(){
		// Incrementing the shared counter and capturing its value lets both callbacks tell whether
		// a newer call has started since; if calls 4 and 5 overlap, a late reply to 4 sees
		// listRequest == 5 and is dropped.
		final int request = ++listRequest;
		GetActiveListService service = new GetActiveListService();
		service.type = "4";
		// page is sent as text, so page 3 becomes "3"; the category and region filters are added
		// only when Utils.notNull accepts them.
		service.page = "" + page;
		if(Utils.notNull(categoryId))
			service.categoryID = categoryId;
		if(Utils.notNull(regionId))
			service.regionID = regionId;

		service.getData(new ServiceCallBack(getActivity()){
			@Override
			public void onSuccess(Object obj) {
				onActiveListLoaded((ActiveListBean)obj);
			}

			public void onActiveListLoaded(ActiveListBean result){
				super.onSuccess(result);
				if(request != listRequest)
					return;

				// Rows are appended to activeList rather than replacing it, and the adapter is
				// refreshed even when nothing was added.
				if(result != null && result.getList() != null && !result.getList().isEmpty()){
					activeList.addAll(result.getList());
				}
				// The count string is parsed into totalCount; a non-numeric value throws
				// NumberFormatException out of this callback before the adapter refresh.
				if(result != null && result.getPage() != null)
					totalCount = Integer.parseInt(result.getPage().getCount());

				activeAdapter.changeData(activeList);
				updateLoadState();

				// An empty list after the merge shows 暂无数据 in the load-more footer.
				if(activeList.isEmpty())
					listView.setLoadMoreText("暂无数据");
			}

			@Override
			public void onFail(String info) {
				super.onFail(info);
				if(request != listRequest)
					return;
				// Only when refreshMode is 10 is page decremented by one after a failure; in both
				// cases updateLoadState runs after the stale-request check.
				if(refreshMode == 10)
					page--;
				updateLoadState();
			}
		});
	}
}
