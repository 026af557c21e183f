/*
 * Requests slide images through BaseServer.post, filtered by type when it is set, and passes the
 * parsed AdvertBean or the failure message to a ServiceCallBack.
 */
package com.gardadex.chinaexpress.service;

import com.gardadex.chinaexpress.dao.AdvertBean;
import com.gardadex.chinaexpress.service.http.HttpCallBack;
import com.gardadex.utils.JsonUtils;

public class GetAdvertService extends BaseServer{
	
	public String type;
	
	@Override
	String getUrl() {
		return "/Api/Index/slideImg.html";
	}
	
	public void getData(final ServiceCallBack<AdvertBean> callBack){
		post(new HttpCallBack() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				// The raw response text is parsed again here, into the full bean, after BaseServer
				// has checked its result.
				callBack.onSuccess(JsonUtils.fromJson((String)response, AdvertBean.class));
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
