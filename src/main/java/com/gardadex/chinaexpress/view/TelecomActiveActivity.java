/*
 * Shows a paged, pull-to-refresh list from GetActiveListService, with an advert header from
 * ViewActivity and four radio buttons that filter by category. onCreate starts three independent
 * requests: categories label the radio buttons, adverts fill the header, and the first page fills
 * activeList. A radio click sets categoryId and calls refresh, which clears the list and reloads
 * page 1. Pull-down also calls refresh, and reaching the end calls loadNextPage. Both set
 * refreshMode so that finishRefresh, run when a page request ends, stops the matching indicator.
 */
package com.gardadex.chinaexpress.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordevan.sdk.util.ToastShow;
import com.nordevan.sdk.util.Utils;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.ActiveTelComAdapter;
import com.gardadex.chinaexpress.dao.ActiveCategoryBean;
import com.gardadex.chinaexpress.dao.ActiveListBean;
import com.gardadex.chinaexpress.dao.AdvertBean;
import com.gardadex.chinaexpress.service.GetActiveCategoryService;
import com.gardadex.chinaexpress.service.GetActiveListService;
import com.gardadex.chinaexpress.service.GetAdvertService;
import com.gardadex.chinaexpress.service.ServiceCallBack;
import com.gardadex.chinaexpress.widget.Pull2RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 电信运营商
 *
 */
public class TelecomActiveActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Page number sent to the server, starting at 1. refresh resets it to 1, and loadNextPage adds
     * one before each request.
     */
    protected int page = 1;
    /**
     * Stays 0 for the first load started from onCreate, so finishRefresh then stops neither
     * indicator.
     */
    private int refreshMode;//刷新模式 10:下拉刷新 11:加载更多
    /**
     * Null until a category radio is clicked; while it is unset, no category filter is sent.
     */
    protected String categoryId;
    private ViewActivity headerView;//广告栏
    protected Pull2RefreshListView listView;

    protected ActiveTelComAdapter adapter;
    /**
     * Shared with the adapter. Each page is appended to it, and only refresh clears it.
     */
    protected List<ActiveListBean.ListEntity> activeList = new ArrayList<ActiveListBean.ListEntity>();
    /**
     * Set when categories arrive. onClick ignores the radio buttons while it is null.
     */
    protected ActiveCategoryBean category;

    protected RadioButton telcomRadio,unicomRadio,mobileRadio,allRadio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_telecom);

        initViews();
        
        loadAll();


    }

    private void loadAll() 
    {
    	loadCategories();
    	loadAdvert();
    	loadActiveList();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        listView = (Pull2RefreshListView) findViewById(R.id.lv_Listview);
        telcomRadio=(RadioButton)findViewById(R.id.tel_telcom);
        unicomRadio=(RadioButton)findViewById(R.id.tel_unicom);
        mobileRadio=(RadioButton)findViewById(R.id.tel_mobile);
        allRadio=(RadioButton)findViewById(R.id.tel_all);

        TextView titleText=(TextView)findViewById(R.id.tv_title_text);
        titleText.setText("电信运营商");
        
        findViewById(R.id.btn_back).setOnClickListener(this);

        allRadio.setOnClickListener(this);
        unicomRadio.setOnClickListener(this);
        mobileRadio.setOnClickListener(this);
        telcomRadio.setOnClickListener(this);
        
        //广告栏
        headerView=new ViewActivity(this);
        // The advert header is added first and the divider second, so both sit above the list rows
        // in that order.
        listView.addHeaderView(headerView.createView());
        //分隔线
        View line = LayoutInflater.from(this).inflate(R.layout.divider, null);
        listView.addHeaderView(line);
        adapter = new ActiveTelComAdapter(this, activeList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new Pull2RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.setCanLoadMore(true);
                refresh();
            }
        });
        listView.setOnLoadListener(new Pull2RefreshListView.OnLoadListener() {
			@Override
			public void onLoad() {
				loadNextPage();
			}
		});
    }

    private void loadAdvert() {
        GetAdvertService service = new GetAdvertService();
        service.type = "ispad";
        service.getData(new ServiceCallBack(this) 
        {
            @Override
            public void onSuccess(Object result) 
            {
                handleAdvert((AdvertBean) result);
            }

            public void handleAdvert(AdvertBean advertBeans) {
                super.onSuccess(advertBeans);
                headerView.showAdverts(advertBeans);
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                ToastShow.showToast(TelecomActiveActivity.this, msg);
            }
        });
    }

    private void loadNextPage() {
    	refreshMode = 11;
        page++;
        loadActiveList();
    }

    public void refresh() {
    	refreshMode = 10;
        page = 1;
        // Clearing the list and pushing it to the adapter empties the rows at once, before the new
        // first page arrives.
        activeList.clear();
        adapter.changeData(activeList);
        loadActiveList();
    }

    /**
     * 刷新完成
     */
    public void finishRefresh() {
    	if(refreshMode == 10){
    		listView.onRefreshComplete();
    	}
    	if(refreshMode == 11){
    		listView.onLoadMoreComplete();
    	}
    }

    /**
     * Results are appended rather than replacing the list, so callers that want a fresh list must
     * clear activeList first, as refresh does.
     */
    protected void loadActiveList() {
        GetActiveListService service = new GetActiveListService();
        service.type = "5";
        service.page = "" + page;
        // The filter is added only when Utils.notNull accepts categoryId.
        if (Utils.notNull(categoryId)) { // 过滤分类
            service.categoryID = categoryId;
        }
        service.getData(new ServiceCallBack(this) {
            @Override
            public void onSuccess(Object result) {
                handleActiveList((ActiveListBean) result);
            }

            public void handleActiveList(ActiveListBean activeListBean) {
                super.onSuccess(activeListBean);
                // A null or empty page adds nothing. If the whole list is still empty after that,
                // the footer reads 暂无数据 ("no data").
                if (activeListBean != null && activeListBean.getList() != null
                        && !activeListBean.getList().isEmpty())
                    activeList.addAll(activeListBean.getList());
                adapter.changeData(activeList);
                if(activeList.isEmpty()){
                	listView.setLoadMoreText("暂无数据");
                }
                finishRefresh();
            }

            @Override
            public void onFail(String msg) {
                super.onFail(msg);
                // A failed request still stops the indicator, so the list does not stay in its
                // loading state.
                finishRefresh();
            }
        });
    }

    protected void loadCategories() {
        GetActiveCategoryService service = new GetActiveCategoryService();
        service.type = "3";
        service.getData(new ServiceCallBack(this) {
            @Override
            public void onSuccess(Object result) {
                handleCategories((ActiveCategoryBean) result);
            }

            public void handleCategories(ActiveCategoryBean activeCategoryBean) {
                super.onSuccess(activeCategoryBean);
                // The first four category entries label the radios in the order all, unicom,
                // mobile, telcom. With fewer entries, the first get past the end throws, and that
                // radio and the ones after it keep their labels.
                category = activeCategoryBean;
                try
                {
                	allRadio.setText(category.getList().get(0).getName());
                    unicomRadio.setText(category.getList().get(1).getName());
                    mobileRadio.setText(category.getList().get(2).getName());
                    telcomRadio.setText(category.getList().get(3).getName());
                }catch(Exception ex)
                {
                	ex.printStackTrace();
                }
                
                
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back works at any time; filter clicks before categories arrive do nothing.
        if (v.getId() == R.id.btn_back)
            finish();
        else if (category != null)
            switch (v.getId()) {
	        case R.id.tel_all:
	            // Same index-to-category mapping as in handleCategories; a button past the end of a
	            // shorter list does nothing.
	            if (category.getList().size() < 1) break;
	            categoryId = category.getList().get(0).getCategoryID();
	            refresh();
	            break;
                case R.id.tel_unicom:
                    if (category.getList().size() < 2) break;
                    categoryId = category.getList().get(1).getCategoryID();
                    refresh();
                    break;
                case R.id.tel_mobile:
                    if (category.getList().size() < 3) break;
                    categoryId = category.getList().get(2).getCategoryID();
                    refresh();
                    break;
                case R.id.tel_telcom:
                    if (category.getList().size() < 4) break;
                    categoryId = category.getList().get(3).getCategoryID();
                    refresh();
                    break;
            }
    }
}
