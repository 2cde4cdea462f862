/*
 * Robolectric tests of the list screen against the site that the Site rule serves. They cover the
 * first fetch's contents and formatting, fetching with a system proxy set, paging through the last
 * row with a lowered NEWS_LIMIT, refresh, and the toast shown when a fetch fails. NEWS_LIMIT is a
 * static field on JJNewsFetcher, so resetLimit sets it back to 20 after every test.
 */
package com.pelrimex.jjnyheter;

import static com.pelrimex.jjnyheter.TestApp.openList;
import static com.pelrimex.jjnyheter.TestApp.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
	@Rule
	public final TestApp.Site site = new TestApp.Site();

	@After
	public void resetLimit() {
		JJNewsFetcher.NEWS_LIMIT = 20;
	}

	private static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsNewestItemsWithDateTimeAndComments() throws Exception {
		ListView list = openList().findViewById(R.id.newsView);

		// All six items fit under the limit of 20, and the adapter adds one row after them.
		assertEquals(6 + 1, list.getAdapter().getCount());
		assertEquals("Nytt bibliotek öppnar i centrum", row(list, 0, R.id.titleView));
		assertEquals("12/18", row(list, 0, R.id.rowDate));
		assertEquals("09:30", row(list, 0, R.id.rowTime));
		assertEquals("2", row(list, 0, R.id.listEntryRightCommentsLabel));
		assertEquals("Luciatåget gick genom stan", row(list, 5, R.id.titleView));
	}

	@Test
	public void listComesThroughTheDeviceProxy() throws Exception {
		// The proxy points at localhost port 80, where the site itself listens, so the list still
		// fills when the fetch goes through the proxy. finally clears both properties so later
		// tests connect directly.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "80");
		try {
			ListView list = openList().findViewById(R.id.newsView);
			assertEquals(6 + 1, list.getAdapter().getCount());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void lastRowAppendsOlderItems() throws Exception {
		// With a limit of 4 the first page holds rows 0 to 3, and position 4 is the extra row.
		// Clicking it brings the remaining two items, which are appended after the first four: 4 +
		// 2 = 6, plus that extra row.
		JJNewsFetcher.NEWS_LIMIT = 4;
		ListView list = openList().findViewById(R.id.newsView);
		assertEquals(4 + 1, list.getAdapter().getCount());

		list.performItemClick(null, 4, 4);
		waitFor(() -> list.getAdapter().getCount() == 6 + 1);
		ListAdapter adapter = list.getAdapter();
		assertEquals("Kommunen informerar om sophämtning", ((JJNewsItem) adapter.getItem(3)).title);
		assertEquals("Hemmaseger för IFK", ((JJNewsItem) adapter.getItem(4)).title);
		assertEquals("Luciatåget gick genom stan", ((JJNewsItem) adapter.getItem(5)).title);
	}

	@Test
	public void refreshClearsAndFetchesAgain() throws Exception {
		JJNewsFetcher.NEWS_LIMIT = 4;
		JJMainActivity main = openList();
		ListView list = main.findViewById(R.id.newsView);
		list.performItemClick(null, 4, 4);
		waitFor(() -> list.getAdapter().getCount() == 6 + 1);

		main.findViewById(R.id.refreshButton).performClick();
		// Refresh empties the adapter before the new fetch answers. Only the first page of 4 comes
		// back, not the 6 loaded before.
		assertEquals(0, list.getAdapter().getCount());
		waitFor(() -> list.getAdapter().getCount() == 4 + 1);
		assertEquals("Nytt bibliotek öppnar i centrum", ((JJNewsItem) list.getAdapter().getItem(0)).title);
	}

	@Test
	public void failedFetchShowsToast() throws Exception {
		// Stopping the server before the activity starts makes the first fetch fail. stop also
		// sets the field to null, so the rule's after() does not stop the server a second time.
		site.stop();
		Robolectric.buildActivity(JJMainActivity.class).setup();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Kunde inte hämta nyheter. Vänligen kolla din internet-anslutning och försök igen senare.",
				ShadowToast.getTextOfLatestToast());
	}
}
