/*
 * Robolectric tests of sharing a news item through the com.facebook.android classes on the test
 * classpath. These classes log what they do under the tag Facebook, and lastShared reads the
 * newest "dialog feed" line to see what was shared. The main test takes the share button through
 * four states: signed out, signed in sharing, logout, and a logout that the service answers with
 * an error. JJUtility's static facebook and runner are replaced along the way, so each test relies
 * on the fields it sets itself.
 */
package com.pelrimex.jjnyheter;

import static com.pelrimex.jjnyheter.TestApp.openList;
import static com.pelrimex.jjnyheter.TestApp.openNews;
import static com.pelrimex.jjnyheter.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	@Rule
	public final TestApp.Site site = new TestApp.Site();

	/**
	 * Walks the log from the end so the most recent feed dialog wins. An empty string means
	 * nothing has been shared since the log was last cleared.
	 */
	private static String lastShared() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Facebook");
		for (int i = logs.size() - 1; i >= 0; i--) {
			if (logs.get(i).msg.startsWith("dialog feed")) {
				return logs.get(i).msg;
			}
		}
		return "";
	}

	@Test
	public void shareLogsInPostsOffersLogoutAndLogsOut() throws Exception {
		JJMainActivity main = openList();
		// A closed news screen shares nothing when a later one logs in.
		((ListView) main.findViewById(R.id.newsView)).performItemClick(null, 5, 5);
		Robolectric.buildActivity(JJNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().destroy();
		// The news screen comes back alone after its process ended: no list screen has made the session.
		JJUtility.facebook = null;
		JJNewsActivity news = openNews(main, 0);
		SharedPreferences saved = news.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);

		// Signed out: the share button logs in, saves the session and posts the feed dialog.
		news.findViewById(R.id.shareButton).performClick();
		// authorize and dialog here call their listener on the same thread. The session, the saved
		// token and the shared link can therefore be checked without waiting.
		assertTrue(JJUtility.facebook.isSessionValid());
		assertTrue(saved.contains("access_token"));
		String shared = lastShared();
		assertTrue(shared, shared.contains("link=http://www.news-site.example/nyhet/101"));
		assertTrue(shared, shared.contains("caption=Nytt bibliotek öppnar i centrum"));
		for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Facebook")) {
			// Every Facebook log line is checked, not just the last one, so any share made by the
			// destroyed screen fails the test.
			assertFalse(log.msg, log.msg.contains("nyhet/106"));
		}

		// Signed in: the share button offers to share or to log out.
		ShadowLog.clear();
		news.findViewById(R.id.shareButton).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		Button share = choice.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Dela", share.getText().toString());
		share.performClick();
		waitFor(() -> !lastShared().isEmpty());
		assertTrue(lastShared(), lastShared().contains("link=http://www.news-site.example/nyhet/101"));

		news.findViewById(R.id.shareButton).performClick();
		Button logout = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Logga ut", logout.getText().toString());
		logout.performClick();
		// The logout runner ends the session and answers on its own thread. The test therefore
		// waits for the saved token to go before checking the session.
		waitFor(() -> !saved.contains("access_token"));
		assertFalse(JJUtility.facebook.isSessionValid());

		// A logout that the service answers with an error closes its progress dialog and says so.
		news.findViewById(R.id.shareButton).performClick();
		// The replacement runner reports onFacebookError at once, on the calling thread, instead
		// of completing the logout.
		JJUtility.runner = new AsyncFacebookRunner(JJUtility.facebook) {
			@Override
			public void logout(Context context, RequestListener listener) {
				listener.onFacebookError(new FacebookError(), null);
			}
		};
		news.findViewById(R.id.shareButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void itemWithoutLinkShowsErrorDialog() throws Exception {
		// Row 3 holds the item with no usable link, so sharing it opens an error dialog.
		JJNewsActivity news = openNews(openList(), 3);
		news.findViewById(R.id.shareButton).performClick();
		assertEquals("Felaktig länk kopplad till nyheten. Vänligen kontakta Nyhetsbladet.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
