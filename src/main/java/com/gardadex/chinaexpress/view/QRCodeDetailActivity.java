/*
 * Fetches the details of one consumption code from the server and shows them with a QR image of
 * that code. onCreate inflates the layout and binds the views, with a loading label visible. It
 * then posts a signed request carrying the code id from the launching intent and the inherited
 * access token. When the result is 1, the response's info object fills the text views, its
 * assisCode is drawn as a 400x400 QR bitmap by showQrCode, and the loading label is hidden. When
 * the result is 0, the server's error code and message go to ServerErrorHandler.
 */
package com.gardadex.chinaexpress.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.gardadex.chinaexpress.BaseActivity;
import com.gardadex.chinaexpress.Constant;
import com.gardadex.chinaexpress.R;
import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.utils.ServerErrorHandler;
import com.gardadex.utils.ValidationUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Hashtable;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

public class QRCodeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Size in pixels of the QR bitmap; showQrCode encodes the BitMatrix at exactly this size and
     * sizes the pixel array as qrWidth * qrHeight (160000 for 400x400), so both values must stay
     * positive.
     */
    private int qrWidth = 400;
    private int qrHeight = 400;
    private TextView titleText, nameText, endDateText, priceText, idCodeText, balanceText, statusText, loadingText;
    private Button backButton;
    private ImageView qrCodeImage;
    /**
     * Holds this activity so the anonymous response handler can pass it to ServerErrorHandler.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before fetchCodeDetail, because the response handler writes into the
        // views it looks up; any exception during setup is only printed and the screen stays open.
        try {
            setContentView(R.layout.view_qrcode_detail);
            context = this;
            initViews();
            fetchCodeDetail();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void fetchCodeDetail() {
        // The code id arrives as a serializable extra named CODEID and is cast to String, so the
        // launching intent must put a String there.
        Bundle extras = getIntent().getExtras();
        String assisCodeId = (String) extras.getSerializable("CODEID");
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(10000000);
            String apiPath = ApiConfig.apiBackupUrl + ApiConfig.barCodeDetailPath;
            RequestParams rp = new RequestParams();
            // Each request signs itself with the MD5 hex of appId, appKey, the random nonce and
            // the millisecond timestamp concatenated as text, e.g. a timestamp of 12345
            // contributes the characters "12345" at the end.
            String nonce = UUID.randomUUID().toString();
            long timestamp = System.currentTimeMillis();
            rp.put("appID", ApiConfig.appId);
            rp.put("nonce", nonce);
            rp.put("timeStamp", timestamp);
            rp.put("signature", ValidationUtils.md5Hex(ApiConfig.appId + ApiConfig.appKey + nonce + timestamp));
            rp.put("appSystem", "android");
            rp.put("version", Constant.VERSION_NUM);
            // accessToken is not declared in this class, so it is inherited from BaseActivity;
            // assisCode carries the id read from the extras.
            rp.put("accessToken",accessToken);
            rp.put("assisCode",assisCodeId);
            client.post(apiPath, rp, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Responses with any status other than 200 are ignored here, and the loading
                    // label stays visible.
                    if (statusCode == 200) {
                        String responseString = new String(responseBody);
                        Log.i("test",responseString);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(responseString);
                            int result = json.getInt("result");
                            // Result 1 is success; the info object must carry all six keys read
                            // below, because any missing one throws a JSONException that skips the
                            // rest of this branch and is caught at the end.
                            if (result == 1) {
                                JSONObject codeInfo = json.getJSONObject("info");
                                String assisCode = codeInfo.getString("assisCode");
                                String endTime = codeInfo.getString("endTime");
                                String couponName = codeInfo.getString("couponName");
                                int balance = codeInfo.getInt("balance");
                                String status =  codeInfo.getString("status");
                                String parPrice = codeInfo.getString("parPrice");
                                // The balance gets a unit suffix, the code number is wrapped in
                                // full-width parentheses, and the price gets a yuan sign, e.g.
                                // parPrice "20" shows as ￥20.
                                balanceText.setText(balance+"次");
                                nameText.setText(couponName);
                                endDateText.setText(endTime);
                                idCodeText.setText("（编号："+assisCode+"）");
                                priceText.setText("￥"+parPrice);
                                statusText.setText(status);
                                // The QR image encodes the assisCode returned by the server, not
                                // the id taken from the intent.
                                showQrCode(assisCode);
                                loadingText.setVisibility(View.GONE);
                            } else if (result == 0){
                                QRCodeDetailActivity.this.dismissLoading();
                                // The error code arrives as a string and is parsed to int; a
                                // non-numeric value throws into the outer catch, so no toast
                                // appears. A missing errorMsg falls back to an empty string.
                                String errorCode = json.getString("code");
                                String errorMsg = null;
                                try {
                                    errorMsg = json.getString("errorMsg");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errorMsg = "";
                                }
                                int errorCodeInt = Integer.parseInt(errorCode);
                                ServerErrorHandler.showErrorToast(context, errorCodeInt, errorMsg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    error.printStackTrace();
                    Log.i("test","响应超时");
                    // Network failures and timeouts report code 555, with the request URL as the
                    // message.
                    ServerErrorHandler.showErrorToast(context, 555, apiPath);
                }
            });
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title_text);
        titleText.setText("消费码详情");
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        qrCodeImage = (ImageView) findViewById(R.id.iv_cardQRcode);
        nameText = (TextView)findViewById(R.id.tv_name);
        balanceText = (TextView)findViewById(R.id.tv_blannce);
        endDateText = (TextView)findViewById(R.id.tv_endDate);
        priceText = (TextView)findViewById(R.id.tv_price);
        idCodeText =(TextView)findViewById(R.id.tv_idcode);
        statusText = (TextView)findViewById(R.id.tv_status);
        loadingText = (TextView)findViewById(R.id.code_loading);
        // The loading label starts visible and is hidden only after a successful detail response.
        loadingText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                goBack();
                break;
        }
    }

    private void showQrCode(String code) {
        try {
            // A null or empty code draws nothing and leaves the image view unchanged.
            if (code != null && !"".equals(code) && code.length() >= 1) {
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                // The UTF-8 hint makes codes with non-ASCII characters encode as bytes in that
                // charset.
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // 转换成二维码图片
                BitMatrix matrix = new QRCodeWriter().encode(code,
                        BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
                int[] pixels = new int[qrWidth * qrHeight];
                for (int y = 0; y < qrHeight; y++) {
                    for (int x = 0; x < qrWidth; x++) {
                        // Fills the array row by row, so pixel (x, y) goes to index y * qrWidth +
                        // x; e.g. x=3, y=2 is index 803. Set modules become opaque black and all
                        // others opaque white.
                        if (matrix.get(x, y)) {
                            pixels[y * qrWidth + x] = 0xff000000;
                        } else {
                            pixels[y * qrWidth + x] = 0xffffffff;
                        }
                    }
                }
                // 将信息显示到二维码,即让图片控件显示处理后的位图
                Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
                        Bitmap.Config.ARGB_8888);
                // The stride equals qrWidth because each row of the array is exactly one bitmap
                // row wide.
                bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
                qrCodeImage.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            // Encoding failures are only printed; the image view keeps whatever it showed before.
            e.printStackTrace();
        }
    }

}
