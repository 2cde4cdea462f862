/*
 * Callbacks reporting a news download's start, its items with a length, or failure.
 */
package com.pelrimex.jjnyheter;

import java.util.ArrayList;

public interface JJNewsDownloaderInterface {
	public void newsDidDownload(final ArrayList<JJNewsItem> items, Integer length);
	public void newsDidStartDownloading(boolean more);
	public void newsDidFail(final String errStr);
}
