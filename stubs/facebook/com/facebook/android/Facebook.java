/*
 * Stand-in for the Facebook SDK's Facebook class, a sign-in service that can't be had here: it signs
 * nobody in and posts nothing. authorize grants a local token at once and dialog only logs what it
 * would share; both answer onComplete.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {
	static final String TAG = "Facebook";

	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** The session is valid while it holds a token. */
	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Log.i(TAG, "authorize " + appId + " " + String.join(",", permissions));
		accessToken = "token-" + System.currentTimeMillis();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "authorizeCallback " + requestCode + " " + resultCode);
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		StringBuilder shared = new StringBuilder("dialog " + action);
		for (String key : parameters.keySet()) {
			shared.append(' ').append(key).append('=').append(parameters.getString(key));
		}
		Log.i(TAG, shared.toString());
		listener.onComplete(new Bundle());
	}

	void logout() {
		Log.i(TAG, "logout");
		accessToken = null;
		accessExpires = 0;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}
}
