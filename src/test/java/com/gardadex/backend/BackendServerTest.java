package com.gardadex.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardadex.chinaexpress.ApiConfig;
import com.gardadex.chinaexpress.TestBackend;
import com.gardadex.utils.ValidationUtils;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;

/** Plain JUnit checks of the backend replacement server over HTTP. */
public class BackendServerTest {

	private static String token;
	private static final String MOBILE = "13700000001";

	@BeforeClass
	public static void register() throws Exception {
		TestBackend.start();
		TestBackend.post(ApiConfig.getSmsCodePath, "mobileNum", MOBILE);
		JsonObject r = TestBackend.post(ApiConfig.registerPath, "mobileNum", MOBILE, "smsCode",
				BackendServer.lastSmsCode(MOBILE), "password", ValidationUtils.md5Hex("secret"));
		token = r.get("accessToken").getAsString();
	}

	@Test
	public void refusesBadSignatureAndToken() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.start() + ApiConfig.userInfoPath
				+ "?appID=" + ApiConfig.appId + "&nonce=1&timeStamp=2&signature=bad").openConnection();
		assertTrue(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":\"112\""));
		assertEquals("109", TestBackend.post(ApiConfig.userInfoPath).get("code").getAsString());
		assertEquals("106", TestBackend.post(ApiConfig.userInfoPath, "accessToken", "x").get("code").getAsString());
		assertEquals(MOBILE, TestBackend.post(ApiConfig.userInfoPath, "accessToken", token)
				.getAsJsonObject("info").get("mobileNum").getAsString());
	}

	@Test
	public void orderStaysUnpaidUntilPaymentThenHasCodes() throws Exception {
		String sn = TestBackend.post(ApiConfig.addOrderPath, "accessToken", token, "count", "1", "goodsID", "3101",
				"goodsNum", "2").get("orderSn").getAsString();
		String pay = TestBackend.post(ApiConfig.getPayUrlPath, "accessToken", token, "orderSn", sn).get("url").getAsString();
		assertEquals(200, ((HttpURLConnection) new URL(pay).openConnection()).getResponseCode());
		assertEquals("0", status(sn));
		assertTrue(BackendServer.markPaid(sn));
		assertEquals("1", status(sn));
		JsonObject code = TestBackend.post(ApiConfig.barCodeListPath, "accessToken", token, "page", "1")
				.getAsJsonObject("info").getAsJsonArray("records").get(0).getAsJsonObject();
		assertEquals(2, code.get("balance").getAsInt());
	}

	@Test
	public void cardPasswordEncryptedWithShippedCertificateIsChecked() throws Exception {
		String pan = "8600000000000002";
		assertEquals("104", card(ApiConfig.activateCardPath, pan, "000000").get("code").getAsString());
		assertEquals(1, card(ApiConfig.activateCardPath, pan, "654321").get("result").getAsInt());
		JsonObject done = card(ApiConfig.activateCardPath, pan, "654321", "verifyCode", BackendServer.lastSmsCode(MOBILE));
		assertEquals(1, done.get("result").getAsInt());
		assertEquals("200.00", card(ApiConfig.bindCardPath, pan, "654321").get("balance").getAsString());
		assertEquals(pan, TestBackend.post(ApiConfig.myWalletPath, "accessToken", token).getAsJsonArray("info")
				.get(0).getAsJsonObject().get("pan").getAsString());
	}

	private static String status(String sn) throws Exception {
		return TestBackend.post(ApiConfig.orderDetailPath, "accessToken", token, "orderSn", sn).getAsJsonObject("info")
				.getAsJsonObject("order").get("status").getAsString();
	}

	/** Encrypts the password as the card screens do: RSA/ECB/PKCS1 with the asset certificate, Base64. */
	private static JsonObject card(String path, String pan, String password, String... more) throws Exception {
		InputStream in = new FileInputStream("src/main/assets/C000024.crt");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey());
		in.close();
		String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes()));
		String[] pairs = Arrays.copyOf(new String[] { "accessToken", token, "pan", pan, "password", encrypted }, 6 + more.length);
		System.arraycopy(more, 0, pairs, 6, more.length);
		return TestBackend.post(path, pairs);
	}
}
