/*
 * Requests one message's details for messageID, using the path in ApiConfig.messageDetailPath, and
 * passes the parsed PushMessageDetailBean or the failure message to a ServiceCallBack.
 */
package com.gardadex.chinaexpress.service;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.dao.PushMessageDetailBean;
import com.gardadex.chinaexpress.service.http.HttpCallBack;
import com.gardadex.utils.JsonUtils;

public class GetMessageDetailService extends BaseServer{
	
	public String messageID;
	
	@Override
	String getUrl() {
		return ApiConfig.messageDetailPath;
	}
	
	public void getData(final ServiceCallBack<PushMessageDetailBean> callBack){
		post(new HttpCallBack() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				// Only a response whose result is not 0 gets here, because BaseServer.post routes
				// result 0 to onFailure first.
				callBack.onSuccess(JsonUtils.fromJson((String)response, PushMessageDetailBean.class));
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
