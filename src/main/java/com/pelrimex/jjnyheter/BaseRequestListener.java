package com.pelrimex.jjnyheter;

import com.facebook.android.AsyncFacebookRunner;

/**
 * Base of the app's Facebook request listeners; each implements the answers it needs.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
}
