/*
 * Shows a news list filled by JJNewsFetcher, with a final row that loads older news, plus a banner
 * web view and info, refresh and logout buttons. The fetcher reports back through
 * JJNewsDownloaderInterface, and each callback moves its work to the UI thread with runOnUiThread.
 * A progress dialog appears when a download starts and is dismissed when it succeeds or fails.
 * Downloaded items are inserted into the adapter at the offset the fetcher supplies. Tapping a
 * news row opens JJNewsActivity with that item. The logout button's visibility follows the login
 * keys stored in the "LastComment" preferences.
 */
package com.pelrimex.jjnyheter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class JJMainActivity extends Activity implements JJNewsDownloaderInterface {
	
	/**
	 * Set to null in onDestroy; newsDidDownload checks it so results that arrive after destruction
	 * are dropped.
	 */
	private ListView mainView = null;
    private JJNewsFetcher fetcher = null;
    /**
     * Replaced each time a download starts; dismissed on success, on failure or in onDestroy.
     */
    private ProgressDialog dialog = null;
    private ImageButton logoutButton = null;
    /**
     * Set by the banner's touch listener; only a touch that ended with ACTION_UP lets the next
     * link open externally.
     */
    private boolean didPressWebView = false;
    private JJMainAdapter listAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        fetcher = new JJNewsFetcher(this, getApplicationContext());
        this.setContentView(R.layout.main);
        
        if (listAdapter == null) {
	        listAdapter = new JJMainAdapter(this);
        }
        
        mainView = (ListView)findViewById(R.id.newsView);
        JJUtility.disableOverScroll(mainView);
        
        mainView.setAdapter(listAdapter);
        mainView.setCacheColorHint(Color.TRANSPARENT);
        final Activity activity = this;
        mainView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last position is the extra load-more row (see getCount), so tapping it
				// fetches older news instead of opening an item.
				if (position == listAdapter.getCount() - 1) {
					fetcher.fetchMoreNews();
				}
				else {
			        Intent intent = new Intent(activity, JJNewsActivity.class);
			        intent.putExtra("newsItem", listAdapter.getItem(position));
			        startActivity(intent);
				}
			}
		});
        
        final WebView webView = (WebView)findViewById(R.id.webView1);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.loadUrl("http://film.news-site.example/annons/fetch.php?type=MOBILE");
        webView.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		// A banner that fails to load is hidden.
        		webView.setVisibility(View.INVISIBLE);
        	}
        	@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		// Every navigation inside the banner is cancelled by returning true. Only after a
        		// tap is the URL handed to an ACTION_VIEW intent, and the flag is reset so one tap
        		// opens at most one page.
        		if (didPressWebView) {
        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            		startActivity(intent);
            		didPressWebView = false;
        		}
        		return true;
        	}
		});
        webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Records whether the latest touch event was an up; any other event clears the
				// flag.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					didPressWebView = true;
				} else {
					didPressWebView = false;
				}
				// Consuming move events stops the banner from scrolling; other events return false
				// so taps still reach the page.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
        
        	
        // An empty adapter means nothing has loaded yet, so the first fetch starts here.
        if (listAdapter.getCount() == 0) {
            this.refresh();
        }
        else {
        	listAdapter.notifyDataSetChanged();
        }
        
        // The Facebook client and its async runner are kept in static fields of JJUtility and
        // replaced each time onCreate runs.
        JJUtility.facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        JJUtility.runner = new AsyncFacebookRunner(JJUtility.facebook);
        
        ImageButton infoButton = (ImageButton)findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, JJInfoActivity.class);
		        startActivity(intent);
			}
		});
        
        ImageButton refreshButton = (ImageButton)findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				refresh();
			}
		});
        
        logoutButton = (ImageButton)findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Logout removes only prennr and postnr and keeps "name"; because onResume shows
				// the button only when all three keys exist, this is enough to hide it.
				SharedPreferences preferences = activity.getSharedPreferences("LastComment",  MODE_PRIVATE);
				Editor editor = preferences.edit();
				editor.remove("prennr");
				editor.remove("postnr");
				editor.commit();
				view.setVisibility(View.INVISIBLE);
			}
		});
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	// The button is visible only when prennr, postnr and name are all stored.
    	if (logoutButton != null) {
	    	SharedPreferences preferences = getApplicationContext().getSharedPreferences("LastComment", MODE_PRIVATE);
	    	if (preferences.contains("prennr") && preferences.contains("postnr") && preferences.contains("name")) {
	    		logoutButton.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		logoutButton.setVisibility(View.INVISIBLE);
	    	}
    	}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Clearing mainView makes later download callbacks no-ops; a dialog still showing is
    	// dismissed so it does not outlive this activity.
    	mainView = null;
    	if (dialog != null) {
    		dialog.dismiss();
    	}
    }
    
    public void refresh() {
        // The list is emptied first, so the fetched recent news repopulates it from the offset the
        // fetcher reports.
        listAdapter.clear();
        fetcher.fetchRecentNews();
    }
    
    @Override
    public void newsDidStartDownloading(final boolean olderNews) {
		final Activity activity = this;
		this.runOnUiThread(new Runnable() {
			public void run() {
				// A new dialog is created on every start, and the field now points to it.
				dialog = new ProgressDialog(activity);
				if (!olderNews) {
					dialog.setMessage("Hämtar nyheter. Vänligen vänta...");
				}
				else {
					dialog.setMessage("Hämtar äldre nyheter. Vänligen vänta...");
				}
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
    }

    @Override
    public void newsDidDownload(final ArrayList<JJNewsItem> news, final Integer atOffset) {
    	if (mainView != null) {
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
					}
					// atOffset is unboxed here, so it must not be null. Items are inserted in
					// order, for example atOffset 20 with three items puts them at positions 20,
					// 21 and 22.
					int offset = atOffset;
					for (JJNewsItem item : news) {
						listAdapter.insert(item, offset++);
					}
					listAdapter.notifyDataSetChanged();
				}
			});
    	}
    }

	@Override
	public void newsDidFail(final String errStr) {
		final Activity activity = this;
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast t = Toast.makeText(activity,errStr,Toast.LENGTH_SHORT);
                t.show();
			}
		});
	}
	
	/**
	 * Caches a row's subviews in its tag so a reused row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView title, date, time, comments;
	}
	
	private class JJMainAdapter extends ArrayAdapter<JJNewsItem> {
		private LayoutInflater inflater = null;
		public JJMainAdapter(Context context) {
			super(context, R.layout.newsrow);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		// One extra row at the end for loading more news
		@Override
		public int getCount() {
			// Zero items gives zero rows, with no load-more row; n items gives n+1 rows, the last
			// being the load-more row.
			int count = super.getCount();
			return count == 0 ? 0 : count + 1;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getItemViewType(int position) {
			// The load-more row has its own view type (1), so a recycled news row is never passed
			// to it, and the reverse.
			return (position == getCount()-1) ? 1 : 0;
		}		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			if (position == getCount()-1) {
				// Because of the separate view types, any convertView reaching here is already a
				// load-more row.
				view = convertView == null ? inflater.inflate(R.layout.loadmorerow, null) : convertView;
			}
			else {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.newsrow, parent, false);
					holder.title = (TextView)convertView.findViewById(R.id.titleView);
					holder.date = (TextView)convertView.findViewById(R.id.rowDate);
					holder.time = (TextView)convertView.findViewById(R.id.rowTime);
					holder.comments = (TextView)convertView.findViewById(R.id.listEntryRightCommentsLabel);
					convertView.setTag(holder);
				}
				else {
					holder = (ViewHolder)convertView.getTag();
				}
				JJNewsItem current = getItem(position);
				holder.title.setText(current.title);
				if (current.published != null) {
					// The date is formatted as month/day and the time in 24-hour form, using the
					// default locale and time zone.
					SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");
					holder.date.setText(formatter.format(current.published));
					formatter.applyPattern("HH:mm");
					holder.time.setText(formatter.format(current.published));
				}
				else {
					holder.date.setText("-");
					holder.time.setText("-");
				}
				// The comment count requires comments to be non-null.
				holder.comments.setText(Integer.toString(current.comments.size()));
				// Rows alternate background colours: odd positions use entryrow and even positions
				// use entryrow_alternate.
				if (position % 2 == 1) {
					convertView.setBackgroundResource(R.color.entryrow);
				}
				else {
					convertView.setBackgroundResource(R.color.entryrow_alternate);
				}
				view = convertView;
			}
			return view;
		}
	}
}
