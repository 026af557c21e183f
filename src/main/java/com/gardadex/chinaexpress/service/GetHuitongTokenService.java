/*
 * Fetches a token for the logged-in user: the stored access token is sent as a public field
 * through BaseServer.post, and the parsed HuitongTokenBean or the failure message goes to a
 * ServiceCallBack.
 */
package com.gardadex.chinaexpress.service;

import android.content.Context;

import com.nordevan.sdk.util.Utils;
import com.gardadex.chinaexpress.dao.HuitongTokenBean;
import com.gardadex.chinaexpress.service.http.HttpCallBack;
import com.gardadex.chinaexpress.view.LoginActivity;
import com.gardadex.utils.ActivityNavigator;
import com.gardadex.utils.JsonUtils;
import com.gardadex.utils.JumpHelper;

public class GetHuitongTokenService extends BaseServer{
	
	public String accessToken;
	
	@Override
	String getUrl() {
		return "/Api/User/getHuitongToken.html";
	}
	
	public void getData(Context context,final ServiceCallBack<HuitongTokenBean> callBack){
		// The token is read from the login file on every call, overwriting any value set on the
		// field beforehand.
		accessToken = JumpHelper.readLoginFile(context);
		// With no stored token the login screen opens and nothing is sent; callBack receives no
		// call at all, so no progress dialog appears.
		if(Utils.isNull(accessToken)){
			ActivityNavigator.startActivityWithExtras(context, LoginActivity.class);
			return;
		}
		post(new HttpCallBack() {
			
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				callBack.onSuccess(JsonUtils.fromJson((String)response, HuitongTokenBean.class));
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
