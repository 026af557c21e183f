/*
 * Requests the category list from a fixed path through BaseServer.post, then hands either the
 * parsed ActiveCategoryBean or only the failure message to a ServiceCallBack.
 */
package com.gardadex.chinaexpress.service;

import com.gardadex.chinaexpress.dao.ActiveCategoryBean;
import com.gardadex.chinaexpress.service.http.HttpCallBack;
import com.gardadex.utils.JsonUtils;

public class GetActiveCategoryService extends BaseServer{
	
	/**
	 * Sent only when non-null.
	 */
	public String type;
	
	@Override
	String getUrl() {
		return "/Api/Category/categoryList.html";
	}
	
	public void getData(final ServiceCallBack<ActiveCategoryBean> callBack){
		post(new HttpCallBack() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				// Because post wraps this call, a parse failure here reaches callBack.onFail with
				// a null message.
				callBack.onSuccess(JsonUtils.fromJson((String)response, ActiveCategoryBean.class));
			}
			@Override
			public void onStart() {
				super.onStart();
				callBack.onStart();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				callBack.onFail(strMsg);
			}
		});
		
	}

}
