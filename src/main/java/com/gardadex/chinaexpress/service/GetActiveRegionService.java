/*
 * Requests the region list from a fixed path through BaseServer.post and passes the parsed
 * ActiveRegionBean or the failure message to a ServiceCallBack.
 */
package com.gardadex.chinaexpress.service;

import com.gardadex.chinaexpress.dao.ActiveRegionBean;
import com.gardadex.chinaexpress.service.http.HttpCallBack;
import com.gardadex.utils.JsonUtils;

public class GetActiveRegionService extends BaseServer {
	private String parentID;
	private String level;

	@Override
	String getUrl() {
		return "/Api/Region/regionList.html";
	}
	
	/**
	 * As in the other services, the Throwable is dropped and only the message, possibly null,
	 * reaches callBack.onFail.
	 */
	public void getData(final ServiceCallBack<ActiveRegionBean> callBack){
		post(new HttpCallBack() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				callBack.onSuccess(JsonUtils.fromJson((String)response, ActiveRegionBean.class));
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
