/*
 * Robolectric tests of the comment flow on the news screen, run against the NewsSite server that
 * the Site rule starts for each test. They cover login by prennr and postnr, posting and its
 * refusals, and logout from the list screen. The login is read back from the LastComment
 * preferences. Network answers arrive on later main-looper turns, so waitFor runs the looper until
 * a condition holds. News screens open through TestApp.openNews, which sends the intent through a
 * Parcel.
 */
package com.pelrimex.jjnyheter;

import static com.pelrimex.jjnyheter.TestApp.openList;
import static com.pelrimex.jjnyheter.TestApp.openNews;
import static com.pelrimex.jjnyheter.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	@Rule
	public final TestApp.Site site = new TestApp.Site();

	/**
	 * The preferences file where the app keeps the comment login. Tests read it to see what a
	 * login stored and clear it to start logged out.
	 */
	private static SharedPreferences lastComment() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LastComment", 0);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Seeds the values a successful login stores, with the same subscriber the first test logs in
	 * as. A test can then start logged in without using the form.
	 */
	private static void saveLogin() {
		lastComment().edit().putString("prennr", "10001").putString("postnr", "52230").putString("name", "Anna Lindqvist").commit();
	}

	@Test
	public void loginSwapsFormForCommentFormOrForgetsLogin() throws Exception {
		JJMainActivity main = openList();
		JJNewsActivity news = openNews(main, 0);
		type(news, R.id.prennrEditText, "10001");
		type(news, R.id.postnrEditText, "52230");
		news.findViewById(R.id.loginButton).performClick();
		// The login request answers off the UI thread, so the test pumps the looper until the
		// comment form replaces the login form.
		waitFor(() -> news.findViewById(R.id.signatureEditText) != null);
		assertNull(news.findViewById(R.id.loginButton));
		EditText signature = news.findViewById(R.id.signatureEditText);
		assertEquals("Anna Lindqvist", signature.getText().toString());
		assertFalse(signature.isEnabled());
		assertEquals("10001", lastComment().getString("prennr", null));
		assertEquals("Anna Lindqvist", lastComment().getString("name", null));

		// Clearing the stored login first means that the empty preferences afterwards prove the
		// refused attempt stored nothing.
		lastComment().edit().clear().commit();
		JJNewsActivity other = openNews(main, 1);
		type(other, R.id.prennrEditText, "10001");
		// This post code matches no subscriber line, so NewsSite answers status 0 and the app
		// shows the refusal toast.
		type(other, R.id.postnrEditText, "99999");
		other.findViewById(R.id.loginButton).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Kunde inte logga in. Vänligen kontrollera dina uppgifter och försök sedan igen.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(lastComment().getAll().isEmpty());
		assertTrue(other.findViewById(R.id.loginButton) != null);
	}

	private static void post(JJNewsActivity news, String title, String text) {
		type(news, R.id.titleEditText, title);
		type(news, R.id.contentEditText, text);
		news.findViewById(R.id.postCommentButton).performClick();
	}

	/** The site has answered the post: its progress dialog is gone. */
	private static boolean posted() {
		// Counts as answered only when the latest dialog is the posting ProgressDialog and it is
		// no longer showing. A different dialog, or one still open, means the post is still
		// pending.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && !dialog.isShowing()
				&& "Skickar kommentar. Vänligen vänta...".equals(shadowOf((ProgressDialog) dialog).getMessage().toString());
	}

	@Test
	public void postedCommentIsInNextFetchAndRefusalsShowToast() throws Exception {
		saveLogin();
		JJMainActivity main = openList();
		JJNewsActivity news = openNews(main, 2);
		assertEquals("Anna Lindqvist", ((EditText) news.findViewById(R.id.signatureEditText)).getText().toString());

		// An empty content field is refused before any request is made, so the toast can be
		// checked without waiting.
		post(news, "Rubrik", "");
		assertEquals("Vänligen fyll i alla fält innan du försöker skicka en kommentar.", ShadowToast.getTextOfLatestToast());

		// Resetting the toasts lets the assertNull below show that the successful post raised no
		// toast.
		ShadowToast.reset();
		post(news, "Trevligt", "Vi ses på marknaden!");
		waitFor(CommentTest::posted);
		assertNull(ShadowToast.getLatestToast());

		// lastIP is static and is set to an address other than the one the site sees the request
		// come from. The test expects the checksum refusal toast, and finally restores the value
		// so later posts and tests are unaffected.
		String ip = JJNewsFetcher.lastIP;
		try {
			JJNewsFetcher.lastIP = "192.0.2.1";
			post(news, "Igen", "Med fel kontrollsumma");
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("Kunde inte skicka kommentaren. Vänligen försök senare.", ShadowToast.getTextOfLatestToast());
		} finally {
			JJNewsFetcher.lastIP = ip;
		}

		// A refresh fetches the feed again. The site has kept the one accepted post, so the item
		// at row 2 must now carry exactly that comment, with the stored signature.
		main.findViewById(R.id.refreshButton).performClick();
		ListView list = main.findViewById(R.id.newsView);
		waitFor(() -> list.getAdapter().getCount() > 0);
		JJNewsItem item = (JJNewsItem) list.getAdapter().getItem(2);
		assertEquals(1, item.comments.size());
		assertEquals("Trevligt", item.comments.get(0).title);
		assertEquals("Anna Lindqvist", item.comments.get(0).signature);
		assertEquals("Vi ses på marknaden!", item.comments.get(0).content);
	}

	@Test
	public void listLogoutButtonShowsWhileLoggedInAndForgetsLogin() throws Exception {
		saveLogin();
		JJMainActivity main = Robolectric.buildActivity(JJMainActivity.class).setup().get();
		View logout = main.findViewById(R.id.logoutButton);
		assertEquals(View.VISIBLE, logout.getVisibility());

		// Logging out must drop prennr and postnr and hide the button. The stored name is not
		// checked here.
		logout.performClick();
		assertFalse(lastComment().contains("prennr"));
		assertFalse(lastComment().contains("postnr"));
		assertEquals(View.INVISIBLE, logout.getVisibility());
	}
}
