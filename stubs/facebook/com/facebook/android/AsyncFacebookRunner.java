/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner: logout ends the stand-in's session and answers
 * onComplete from another thread, as a request to the service would.
 */
package com.facebook.android;

import android.content.Context;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			public void run() {
				facebook.logout();
				listener.onComplete("true", null);
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}
}
