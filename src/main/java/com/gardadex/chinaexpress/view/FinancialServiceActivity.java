/*
 * Shows a fixed list of insurance or financial products built from resource arrays and picks the
 * list from the "financial_insurances" intent extra. onCreate sets up the pull-to-refresh list as
 * a static list, then loadProducts fills the shared entities list and binds it through
 * ActiveAdapter. The value "insurances" or "financial" picks the set of arrays and the title. Any
 * other value, or a missing extra, leaves the list unbound and the title as the layout defines it.
 */
package com.gardadex.chinaexpress.view;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.ActiveAdapter;
import com.gardadex.chinaexpress.dao.ActiveListBean;
import com.gardadex.chinaexpress.widget.Pull2RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FinancialServiceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The adapter is built on this same list object, so clearing and refilling it changes what the
	 * adapter shows.
	 */
	protected List<ActiveListBean.ListEntity> entities = new ArrayList<ActiveListBean.ListEntity>();
	protected ActiveAdapter adapter;
	private Pull2RefreshListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financialservice);

		initViews();

		loadProducts(getIntent());
	}

	private void initViews() {
		// The list is found and configured only once, even if initViews runs again.
		if (listView == null) {
			listView = (Pull2RefreshListView) findViewById(R.id.finance_products);
			// Refresh, load-more and auto-load are all switched off and both listeners cleared, so
			// the widget acts as a plain static list.
			listView.setCanLoadMore(false);
			listView.setCanRefresh(false);
			listView.setAutoLoadMore(false);
			listView.setMoveToFirstItemAfterRefresh(false);
			listView.setDoRefreshOnUIChanged(false);
			listView.setOnRefreshListener(null);
			listView.setOnLoadListener(null);
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void loadProducts(Intent intent) {
		if (intent != null && intent.getStringExtra("financial_insurances") != null) {
			if (intent.getStringExtra("financial_insurances").equals("insurances")) {
				TextView textView = (TextView) findViewById(R.id.tv_title_text);
				textView.setText("我要投保");

				// The list is emptied before refilling so a repeated call does not add the same
				// products twice.
				if (entities.size() != 0) {
					entities.clear();
				}

				// The four arrays are read by the same index up to titles.length, so intros and
				// h5urls need at least as many entries as titles or the loop throws
				// ArrayIndexOutOfBoundsException.
				String[] titles = activityContext.getResources().getStringArray(R.array.insurances_titles);
				String[] intros = activityContext.getResources().getStringArray(R.array.insurance_introduces);
				String[] h5urls = activityContext.getResources().getStringArray(R.array.insurance_h5urls);
				TypedArray pictures = activityContext.getResources().obtainTypedArray(R.array.insurance_img_drawableIds);

				if ((titles.length == intros.length) == (h5urls.length == pictures.length())) {
				}

				for (int i = 0; i < titles.length; i++) {
					ActiveListBean.ListEntity entity = new ActiveListBean.ListEntity();
					// The id field carries the product's drawable resource id, or 0 when that
					// picture entry is not a resource.
					entity.setId(pictures.getResourceId(i, 0));
					entity.setTitle(titles[i]);
					entity.setIntro(intros[i]);
					entity.setUrl(h5urls[i]);
					// Every product is marked with jump type "url" and carries its H5 address from
					// the matching array entry.
					entity.setJumpType("url");
					entities.add(entity);
				}
				// The TypedArray is recycled only after every getResourceId call, since a recycled
				// array must not be read.
				pictures.recycle();
				ActiveListBean.ListEntity listEntity = new ActiveListBean.ListEntity();
				listEntity.setId(R.drawable.fragment_index_beauty);
				// The adapter is created once and then reused, because it already holds the
				// entities list.
				if (adapter == null) {
					adapter = new ActiveAdapter(this, entities);
				}
				listView.setAdapter(adapter);
			} else if (intent.getStringExtra("financial_insurances").equals("financial")) {
				TextView textView = (TextView) findViewById(R.id.tv_title_text);
				textView.setText("我要理财");

				if (entities.size() != 0) {
					entities.clear();
				}

				String[] titles = activityContext.getResources().getStringArray(R.array.financialproducts_titles);
				String[] intros = activityContext.getResources().getStringArray(R.array.financialproducts_introduces);
				String[] h5urls = activityContext.getResources().getStringArray(R.array.financialproducts_h5urls);
				TypedArray pictures = activityContext.getResources().obtainTypedArray(R.array.financialproducts_img_drawableIds);

				if ((titles.length == intros.length) == (h5urls.length == pictures.length())) {
				}

				for (int i = 0; i < titles.length; i++) {
					ActiveListBean.ListEntity entity = new ActiveListBean.ListEntity();
					entity.setId(pictures.getResourceId(i, 0));
					entity.setTitle(titles[i]);
					entity.setIntro(intros[i]);
					entity.setUrl(h5urls[i]);
					entity.setJumpType("url");
					entities.add(entity);
				}
				pictures.recycle();
				ActiveListBean.ListEntity listEntity = new ActiveListBean.ListEntity();
				listEntity.setId(R.drawable.fragment_index_beauty);
				if (adapter == null) {
					adapter = new ActiveAdapter(this, entities);
				}
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button goes straight to the base back handling.
		case R.id.btn_back:
			super.onBackPressed();
			break;
		default:
			break;
		}
	}

}
