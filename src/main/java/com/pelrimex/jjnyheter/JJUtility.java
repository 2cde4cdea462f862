package com.pelrimex.jjnyheter;

import android.content.Context;
import android.view.View;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.apache.http.HttpHost;

public class JJUtility {
	public static Facebook facebook = null;
	public static AsyncFacebookRunner runner = null;

	public static void disableOverScroll(View view) {
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * The device's HTTP proxy, as httpclient's DEFAULT_PROXY takes it, or null when there is none.
	 */
	@SuppressWarnings("deprecation")
	public static HttpHost getProxy(Context context) {
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		if (host == null || host.equals("") || port < 0) {
			return null;
		}
		return new HttpHost(host, port);
	}

	/**
	 * Lowercase hex md5 of the string's UTF-8 bytes.
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
