/*
 * Stand-in for the Facebook SDK's DialogError: a dialog that could not be shown.
 */
package com.facebook.android;

public class DialogError extends Throwable {
}
