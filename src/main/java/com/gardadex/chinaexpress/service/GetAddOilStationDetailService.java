/*
 * Requests one shop's details for the given shopID through BaseServer.post and passes the parsed
 * ShopDetailBean or the failure message to a ServiceCallBack.
 */
package com.gardadex.chinaexpress.service;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.dao.ShopDetailBean;
import com.gardadex.chinaexpress.service.http.HttpCallBack;
import com.gardadex.utils.JsonUtils;

public class GetAddOilStationDetailService extends BaseServer{

	public String shopID;
	
	@Override
	String getUrl() {
		// The path comes from ApiConfig.shopPath, so changing that constant changes where this
		// request goes.
		return ApiConfig.shopPath;
	}

	public void getData(final ServiceCallBack<ShopDetailBean> callBack){
		post(new HttpCallBack() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				callBack.onSuccess(JsonUtils.fromJson((String)response, ShopDetailBean.class));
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
