/*
 * Static registry that passes Facebook session events to listeners. Callers register an
 * AuthListener or a LogoutListener, and whatever drives the session calls onLoginSuccess,
 * onLoginError, onLogoutBegin or onLogoutFinish. Each of these notifies every registered listener
 * of that kind, in the order they were added. Both lists are process-wide and live until a
 * listener is removed.
 */
package com.pelrimex.jjnyheter;

import java.util.LinkedList;

/**
 * Tells every listener added, until it is removed, of the Facebook session's login and logout.
 */
public class SessionEvents {
	private static LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		// Adding the same listener twice makes it get every event twice.
		authListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		// LinkedList.remove drops only the first occurrence, so a listener added twice stays
		// registered once.
		authListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners) {
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutFinish();
		}
	}

	public static interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}
}
