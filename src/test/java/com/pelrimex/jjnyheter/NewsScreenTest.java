/*
 * Robolectric tests of the info screen, the news screen header and content, and the banner web
 * views on both screens. The HTML each WebView was given is read back through Robolectric's
 * shadows. News screens are opened as TestApp.openNews does, with the intent sent through a
 * Parcel, so the item has to survive parceling as it would between real activities.
 */
package com.pelrimex.jjnyheter;

import static com.pelrimex.jjnyheter.TestApp.openList;
import static com.pelrimex.jjnyheter.TestApp.openNews;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsScreenTest {
	@Rule
	public final TestApp.Site site = new TestApp.Site();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void infoButtonOpensInfoTextWithMarkup() throws Exception {
		JJMainActivity main = openList();
		main.findViewById(R.id.infoButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(JJInfoActivity.class.getName(), intent.getComponent().getClassName());

		JJInfoActivity info = Robolectric.buildActivity(JJInfoActivity.class, intent).setup().get();
		// The page handed to the WebView must hold real tags. Any &lt; would mean markup was shown
		// as text.
		String page = shadowOf((WebView) info.findViewById(R.id.infoView)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<body><h2>JJ Nyheter</h2><p>"));
		assertFalse(page, page.contains("&lt;"));
	}

	@Test
	public void newsItemOpensWithArticleAndComments() throws Exception {
		JJNewsActivity news = openNews(openList(), 0);

		assertEquals("Nytt bibliotek öppnar i centrum", text(news, R.id.headerTitle));
		assertEquals("12/18", text(news, R.id.headerDate));
		assertEquals("09:30", text(news, R.id.headerTime));
		assertEquals("2", text(news, R.id.commentsLabel));
		// These index checks fix the layout order: the article WebView at child 1 and a comment
		// bubble at child 4. Inserting views above them breaks the indexes.
		LinearLayout content = (LinearLayout) ((ScrollView) news.findViewById(R.id.contentScroller)).getChildAt(0);
		String article = shadowOf((WebView) content.getChildAt(1)).getLastLoadDataWithBaseURL().data;
		// The feed sends the article with escaped angle brackets, so a real <p> here shows the
		// text was unescaped before loading.
		assertTrue(article, article.contains("<body><p>Det nya biblioteket vid torget öppnar på måndag.</p>"));
		int bubbles = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof JJCommentBubble) {
				bubbles++;
			}
		}
		assertEquals(2, bubbles);
		assertEquals("Öppettider?", ((TextView) content.getChildAt(4).findViewById(R.id.commentTitle)).getText().toString());
	}

	@Test
	public void newsItemWithoutDateShowsDash() throws Exception {
		JJNewsItem item = new JJNewsItem();
		// The item is built by hand rather than fetched, and the list activity only serves as the
		// intent's context. A null published date must show a dash in both header fields.
		item.published = null;
		Intent intent = new Intent(Robolectric.buildActivity(JJMainActivity.class).setup().get(), JJNewsActivity.class);
		intent.putExtra("newsItem", item);
		JJNewsActivity news = openNews(intent);
		assertEquals("-", text(news, R.id.headerDate));
		assertEquals("-", text(news, R.id.headerTime));
	}

	@Test
	public void bannerOpensLinkOnlyAfterTapAndHidesOnError() throws Exception {
		JJMainActivity main = openList();
		// Each screen has its own banner, webView1 and webView2, and both must follow the same
		// rules.
		checkBanner(main, main.findViewById(R.id.webView1));
		JJNewsActivity news = openNews(main, 0);
		checkBanner(news, news.findViewById(R.id.webView2));
	}

	/**
	 * Every URL load is intercepted. Only the first load after a touch opens an ACTION_VIEW
	 * intent; a load with no touch, or a second load after the same touch, starts nothing.
	 */
	private static void checkBanner(Activity activity, WebView banner) {
		WebViewClient client = shadowOf(banner).getWebViewClient();
		String link = "http://www.news-site.example/annons/1";

		assertTrue(client.shouldOverrideUrlLoading(banner, link));
		assertNull(shadowOf(activity).getNextStartedActivity());

		long now = SystemClock.uptimeMillis();
		// A down followed by an up at the same point makes a tap, and that tap arms the next load
		// to open the link.
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(client.shouldOverrideUrlLoading(banner, link));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(banner, link));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A load error here (-2, WebViewClient's host lookup failure) must hide the banner.
		client.onReceivedError(banner, -2, "error", link);
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}
}
