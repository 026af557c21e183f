// Stand-in for afinal's AjaxParams (net.tsz.afinal.http), written from this app's calls:
// put(String, String) and put(String, File), kept by loopj's RequestParams that FinalHttp sends.
package net.tsz.afinal.http;

import com.loopj.android.http.RequestParams;

public class AjaxParams extends RequestParams {
}
