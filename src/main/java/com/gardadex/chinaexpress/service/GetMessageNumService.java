/*
 * Asks for a message count through BaseServer.post, sending lastID and messageType when set, and
 * passes the parsed MessageNumBean or the failure message to a ServiceCallBack.
 */
package com.gardadex.chinaexpress.service;

import com.gardadex.chinaexpress.dao.MessageNumBean;
import com.gardadex.chinaexpress.service.http.HttpCallBack;
import com.gardadex.utils.JsonUtils;

public class GetMessageNumService extends BaseServer{
	
	/**
	 * Both are optional; a null value is left out of the request.
	 */
	public String lastID;
	public String messageType;
	
	@Override
	String getUrl() {
		return "/Api/Message/getMessageNum.html";
	}
	
	public void getData(final ServiceCallBack<MessageNumBean> callBack){
		post(new HttpCallBack() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				callBack.onSuccess(JsonUtils.fromJson((String)response, MessageNumBean.class));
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
