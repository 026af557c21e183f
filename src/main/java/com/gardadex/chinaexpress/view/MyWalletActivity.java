/*
 * Lists the signed-in user's cards with their balances and opens the card-binding screen from a
 * button. Each time the screen resumes, loadWallets builds a new empty list and adapter and then
 * posts a signed request that carries the inherited accessToken. The response handler adds one row
 * per card entry. Because the reload sits in onResume rather than onCreate, coming back from the
 * binding screen fetches the list again.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.adapter.WalletListAdapter;
import com.gardadex.chinaexpress.dao.WalletItemInfo;
import com.gardadex.utils.ActivityNavigator;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton; // 返回按钮
	private TextView titleText;
	private ListView walletListView; // 卡包列表
	private Button bindCardButton; // 添加银行卡

	private ArrayList<WalletItemInfo> walletList;
	private WalletListAdapter walletAdapter;
	private Context activityContext;
	private WalletItemInfo currentWallet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.view_huitong_wallet);
			activityContext = this;
			// initViews only wires the title and buttons; the list itself is set up in loadWallets
			// on every resume.
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running here makes the cards refetch each time the screen returns to the foreground, for
		// example after binding a card.
		loadWallets();
	}

	private void loadWallets() {

		// The spinner is dismissed on result 1, on result 0 and on network failure; a non-200
		// status or a body that is not JSON leaves it showing.
		showLoading();
		walletListView = (ListView) findViewById(R.id.lv_myWallet);
		// A new list and adapter on every call discard the rows from an earlier resume instead of
		// appending to them.
		walletList = new ArrayList<WalletItemInfo>();
		walletAdapter = new WalletListAdapter(getApplicationContext(), walletList);
		walletListView.setAdapter(walletAdapter);

		AsyncHttpClient httpClient = new AsyncHttpClient();
		final String url = ApiConfig.apiBaseUrl + ApiConfig.myWalletPath;
		RequestParams params = new RequestParams();
		String nonce = UUID.randomUUID().toString();
		long timeStamp = System.currentTimeMillis();
		params.put("appID", ApiConfig.appId);
		params.put("nonce", nonce);
		params.put("timeStamp", timeStamp);
		// Uses the same signature scheme as the other signed requests: the MD5 of appId, appKey,
		// nonce and timeStamp joined in that order.
		params.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timeStamp));
		params.put("appSystem", "android");
		params.put("version", Constant.VERSION_NUM);
		// accessToken is not declared in this class; it comes from the superclass chain.
		params.put("accessToken", accessToken);

		Log.i("test", url);
		// 40 * 1000 milliseconds gives this one client a 40-second timeout.
		httpClient.setTimeout(40 * 1000);
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String responseText = new String(responseBody);
					try {
						JSONObject jsonObject = new JSONObject(responseText);
						int result = jsonObject.getInt("result");
						if (result == 1) { // result=1，请求成功
							// The spinner goes away before rows are parsed, so an entry missing
							// pan or balance stops the loop and leaves the earlier cards on
							// screen.
							dismissLoading();
							JSONArray walletArray = jsonObject.getJSONArray("info");
							for (int i = 0; i < walletArray.length(); i++) {
								// 卡包Array
								JSONObject crad = (JSONObject) walletArray.get(i);

								// Card number and balance are kept as the strings the server sent,
								// with no number formatting.
								String cardNumber = crad.getString("pan"); // 卡号
								String balance = crad.getString("balance");

								currentWallet = new WalletItemInfo();
								currentWallet.setWalletCrad(cardNumber);
								currentWallet.setWalletBlannce(balance);

								walletList.add(currentWallet);
								if (!walletList.contains(currentWallet)) {
									walletList.add(currentWallet);
								}
								walletAdapter.notifyDataSetChanged();

								// Clearing the listener leaves the card rows with no tap action.
								walletListView.setOnItemClickListener(null);
							}
						} else if (result == 0) { // 请求失败
							dismissLoading();
							String code = jsonObject.getString("code");
							String errorMsg = "";
							try {
								errorMsg = jsonObject.getString("errorMsg");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A non-numeric code throws here, and the outer catch drops the error
							// without a toast.
							int errorId = Integer.parseInt(code);
							ServerErrorHandler.showErrorToast(activityContext, errorId, errorMsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				dismissLoading();
				Log.i("test", "响应超时");
				// Failures and timeouts are shown as code 555, with the request URL as the
				// message.
				ServerErrorHandler.showErrorToast(activityContext, 555, url);
			}
		});
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.btn_back); // 返回按钮
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title_text); // 标题
		titleText.setText("我的卡包");
		bindCardButton = (Button) findViewById(R.id.btn_bind_huiCard);
		bindCardButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_bind_huiCard:
			// Opens the binding screen; when the user comes back, onResume reloads the cards.
			ActivityNavigator.startActivityWithExtras(MyWalletActivity.this, BindCradActivity.class);

			break;
		default:
			break;
		}
	}
}
