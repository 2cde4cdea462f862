/*
 * Prints and draws the list screen rather than checking it; it asserts nothing. It fails only if
 * the list never fills, a row lacks one of the four text views, or the PNG cannot be written.
 * GraphicsMode NATIVE makes Robolectric render real pixels, so the bitmap shows the actual layout.
 */
package com.pelrimex.jjnyheter;

import static com.pelrimex.jjnyheter.TestApp.openList;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the news site's replacement, opens the launcher under Robolectric, prints
 * each row as it is shown and saves a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JJStart {
	@Rule
	public final TestApp.Site site = new TestApp.Site();

	@Test
	public void start() throws Exception {
		JJMainActivity main = openList();
		ListView list = main.findViewById(R.id.newsView);
		// The loop stops one short of the count. This skips the extra row the adapter adds after
		// the news items; NewsListTest checks that the count is items plus one.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			System.out.println(String.join(" | ", text(row, R.id.titleView), text(row, R.id.rowDate),
					text(row, R.id.rowTime), text(row, R.id.listEntryRightCommentsLabel)));
		}
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the size of the laid-out decor view. The target directory must already
		// exist, because FileOutputStream does not create directories.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
