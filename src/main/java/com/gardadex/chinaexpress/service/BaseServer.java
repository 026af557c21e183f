/*
 * Sends one API request for a subclass that supplies a path and public fields holding the request
 * values. get or post reads those fields into parameters by reflection, then adds an app ID, a
 * random nonce, a millisecond timestamp, an MD5 signature, the platform and the app version.
 * FinalHttp sends the request asynchronously. The response body is parsed as an ErrorBean to
 * choose between the caller's onSuccess, which gets the raw text, and its onFailure. Field values
 * are read when get or post runs, so set them before calling.
 */
package com.gardadex.chinaexpress.service;

import com.nordevan.sdk.util.Utils;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.dao.ErrorBean;
import com.gardadex.chinaexpress.service.http.HttpCallBack;
import com.gardadex.chinaexpress.service.http.HttpParams;
import com.gardadex.utils.JsonUtils;
import com.gardadex.utils.ValidationUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.UUID;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public abstract class BaseServer {
    // Builds the request parameters from the public String, Integer and File fields of this service
    public HttpParams getParams() {
        HttpParams map = new HttpParams();
        // getFields returns only public fields, including inherited ones, so non-public fields
        // never become parameters.
        Field[] fields = this.getClass().getFields();
        for (Field field : fields) {
            try {
                // Types are matched by their string form, so only exactly String, Integer and File
                // are taken; a primitive int field, for example, is skipped.
                if (field.getGenericType().toString().equals("class java.lang.String") ||
                        field.getGenericType().toString().equals("class java.lang.Integer")) {
                    // Null values are left out rather than sent empty, and values are URL-encoded
                    // as UTF-8, so "a b" is stored as "a+b".
                    if (Utils.notNull(field.get(this))) {
                    	try {
                			map.put(field.getName(), URLEncoder.encode(String.valueOf(field.get(this)),"UTF-8"));
                		} catch (UnsupportedEncodingException e) {
                			e.printStackTrace();
                		}
                    }
                } else if (field.getGenericType().toString().equals("class java.io.File")) {
                	// Files are attached only when they exist on disk; an exception on one field
                	// is printed and the loop moves on.
                	if(((File) field.get(this)).exists()){
                		map.put(field.getName(), (File)field.get(this));
                	}
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
				e.printStackTrace();
			}
        }
        return map;
    }
    /**
     * The request URL is ApiConfig.apiBackupUrl followed by this path.
     */
    abstract String getUrl();

    protected void get(final HttpCallBack httpcallback){
    	FinalHttp finalHttp = new FinalHttp();
    	HttpParams params = getParams();
    	String randomUUID = UUID.randomUUID().toString();
    	long currentTimeMillis = System.currentTimeMillis();
    	params.put("appID", ApiConfig.appId);
    	params.put("nonce", randomUUID);
    	params.put("timeStamp", currentTimeMillis+"");
    	// MD5 hex of appId, appKey, nonce and timestamp joined in that order; for nonce n and time
    	// 1000 the input is appId+appKey+n+"1000", and appKey itself is not sent.
    	params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId+ApiConfig.appKey+randomUUID+currentTimeMillis));

    	params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
    	finalHttp.get(ApiConfig.apiBackupUrl+getUrl(), params, new AjaxCallBack<String>() {
    		 @Override
			public void onStart() {
				super.onStart();
				httpcallback.onStart();
			}
    		@Override
    		public void onSuccess(String t) {
    			super.onSuccess(t);
    			ErrorBean errorBean = null;
    			try {
    				errorBean = JsonUtils.fromJson(t, ErrorBean.class);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			// An unparsable body, or a parsed result of 0, is a failure carrying the server's
    			// message (null if unparsed); any other result passes the raw text on.
    			if(errorBean==null || errorBean.getResult()==0){
    				httpcallback.onFailure(null,errorBean == null ? null : errorBean.getErrorMsg());
    			}else{
    				httpcallback.onSuccess(t);
    			}
    		}
    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    			httpcallback.onFailure(t,strMsg);
    		}
    		@Override
    		public void onFailure(Throwable t, String strMsg) {
    			super.onFailure(t, strMsg);
    			httpcallback.onFailure(t,strMsg);
    		}
		});
    }

    protected void post(final HttpCallBack httpcallback){

    	FinalHttp finalHttp = new FinalHttp();
    	HttpParams params = getParams();
    	String randomUUID = UUID.randomUUID().toString();
    	long currentTimeMillis = System.currentTimeMillis();
    	params.put("appID", ApiConfig.appId);
    	params.put("nonce", randomUUID);
    	params.put("timeStamp", currentTimeMillis+"");
    	params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId+ApiConfig.appKey+randomUUID+currentTimeMillis+""));
    	
    	params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
    	finalHttp.post(ApiConfig.apiBackupUrl+getUrl(), params, new AjaxCallBack<String>() {
    		@Override
			public void onStart() {
				super.onStart();
				httpcallback.onStart();
			}
    		
    		@Override
    		public void onSuccess(String t) {
    			super.onSuccess(t);
    			// Unlike get, the try also covers the callback, so an exception thrown inside
    			// httpcallback.onSuccess, such as a subclass's parse failing, becomes onFailure
    			// with that exception and a null message.
    			try {
    			ErrorBean errorBean = JsonUtils.fromJson(t, ErrorBean.class);
    			if(errorBean==null || errorBean.getResult()==0){
    				httpcallback.onFailure(null,errorBean == null ? null : errorBean.getErrorMsg());
    			}else{
    				httpcallback.onSuccess(t);
    			}
    			} catch (Exception e) {
    				e.printStackTrace();
    				httpcallback.onFailure(e, null);
				}
    		}
    		@Override
    		public void onFailure(Throwable t, int errorNo, String strMsg) {
    			super.onFailure(t, errorNo, strMsg);
    			// Both FinalHttp failure variants end in the same two-argument callback, and the
    			// error number is dropped.
    			httpcallback.onFailure(t,strMsg);
    		}
    		@Override
    		public void onFailure(Throwable t, String strMsg) {
    			super.onFailure(t, strMsg);
    			httpcallback.onFailure(t,strMsg);
    		}
		});
    }

}
