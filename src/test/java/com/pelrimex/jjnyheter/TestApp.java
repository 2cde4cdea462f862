package com.pelrimex.jjnyheter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import newssite.NewsSite;

import org.junit.rules.ExternalResource;

import org.robolectric.Robolectric;

/** Drives the app as its user does: the launcher first, then the screens it starts. */
class TestApp {
	/** Runs the news site's replacement, with its data as news.txt gives it, around each test. */
	static class Site extends ExternalResource {
		private NewsSite site;

		@Override
		protected void before() throws Exception {
			site = NewsSite.start();
		}

		@Override
		protected void after() {
			stop();
		}

		void stop() {
			if (site != null) {
				site.stop();
				site = null;
			}
		}
	}

	/** Runs what background threads posted to the UI thread until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The list screen, once its first fetch has filled the list. */
	static JJMainActivity openList() throws InterruptedException {
		JJMainActivity main = Robolectric.buildActivity(JJMainActivity.class).setup().get();
		ListView list = main.findViewById(R.id.newsView);
		waitFor(() -> list.getAdapter().getCount() > 0);
		return main;
	}

	/** Taps a row and opens the news screen with the intent it started, sent through a Parcel. */
	static JJNewsActivity openNews(JJMainActivity main, int position) {
		ListView list = main.findViewById(R.id.newsView);
		list.performItemClick(null, position, position);
		return openNews(shadowOf(main).getNextStartedActivity());
	}

	static JJNewsActivity openNews(Intent intent) {
		assertEquals(JJNewsActivity.class.getName(), intent.getComponent().getClassName());
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return Robolectric.buildActivity(JJNewsActivity.class, received).setup().get();
	}
}
