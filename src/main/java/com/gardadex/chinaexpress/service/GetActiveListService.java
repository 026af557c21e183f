/*
 * Requests a filtered, paged message list through BaseServer.post and passes the parsed
 * ActiveListBean or the failure message to a ServiceCallBack.
 */
package com.gardadex.chinaexpress.service;

import com.gardadex.chinaexpress.dao.ActiveListBean;
import com.gardadex.chinaexpress.service.http.HttpCallBack;
import com.gardadex.utils.JsonUtils;

public class GetActiveListService extends BaseServer{
	
	/**
	 * Every filter and paging value is a string, and each is omitted when null, so leaving page
	 * null sends no page parameter at all.
	 */
	public String regionID;
	public String type;
	public String page;
	public String pageSize;
	public String categoryID;
	
	@Override
	String getUrl() {
		return "/Api/Message/messageList.html";
	}
	
	public void getData(final ServiceCallBack<ActiveListBean> callBack){
		post(new HttpCallBack() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				callBack.onSuccess(JsonUtils.fromJson((String)response, ActiveListBean.class));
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
