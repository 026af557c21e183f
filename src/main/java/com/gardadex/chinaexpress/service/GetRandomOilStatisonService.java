/*
 * Requests a random list of shops of shopType through BaseServer.post and passes the parsed
 * RandomShopBean or the failure message to a ServiceCallBack.
 */
package com.gardadex.chinaexpress.service;

import com.gardadex.chinaexpress.dao.RandomShopBean;
import com.gardadex.chinaexpress.service.http.HttpCallBack;
import com.gardadex.utils.JsonUtils;

public class GetRandomOilStatisonService extends BaseServer{
	
	public String shopType;
	/**
	 * Defaults to "4", so the request always carries limit unless a caller sets it to null.
	 */
	public String limit="4";
	
	@Override
	String getUrl() {
		return "/Api/Shop/randomShopList.html";
	}
	
	public void getData(final ServiceCallBack<RandomShopBean> callBack){
		post(new HttpCallBack() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				callBack.onSuccess(JsonUtils.fromJson((String)response, RandomShopBean.class));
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
