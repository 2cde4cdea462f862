/*
 * Shows one news item, passed in the starting intent under "newsItem", as a scrolling page: a
 * header with title, date, time and comment count, the HTML body in a WebView, the existing
 * comments, and then either a comment form or a login form. Which form appears depends on what the
 * "LastComment" preferences hold. Logging in and posting go through a lazily created
 * JJNewsFetcher. Its JJCommentPosterInterface callbacks open and close the progress dialog held in
 * the shared `dialog` field, and a successful login swaps the login form for the comment form.
 * Facebook sharing and logout run through SessionEvents listeners, and an ad WebView opens links
 * outside the app only after a touch.
 */
package com.pelrimex.jjnyheter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.text.SimpleDateFormat;

public class JJNewsActivity extends Activity implements JJCommentPosterInterface {
	private JJNewsItem currentItem = null;
	private WebView webView = null;
	private ScrollView contentScroller = null;
    private View header = null;
    /**
     * Set by the ad view's touch listener and read and cleared in its shouldOverrideUrlLoading, so
     * only a navigation that follows a touch-up opens a browser.
     */
    private boolean didPressWebView = false; 
    /**
     * Vertical layout inside contentScroller that holds everything. addCommentBlock appends to it,
     * so it must be assigned before that method first runs.
     */
    private LinearLayout newsLayout = null;
    private View loginView = null;
    private SessionListener sessionListener = new SessionListener();
    private Handler handler = new Handler();
    /**
     * The one progress dialog on screen. Each start callback replaces it, and each finish or fail
     * callback dismisses it and sets it back to null.
     */
    private ProgressDialog dialog = null;
	/**
	 * Holds the activity so anonymous listeners, where `this` is the listener, can still reach it
	 * as a Context.
	 */
	private Activity ctx = null;
	private JJNewsFetcher fetcher = null;

	public JJNewsActivity() {
		ctx = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Later lines read title, comments and id without checking for null, so the starting
		// intent must carry this extra.
		currentItem = (JJNewsItem) intent.getParcelableExtra("newsItem");

		setContentView(R.layout.news);

		
        header = getLayoutInflater().inflate(R.layout.newsheader, null);
        
        View bar = header.findViewById(R.id.headerBar);
        bar.setBackgroundColor(Color.argb(72, 174, 174, 174));
        
		TextView title = (TextView) header.findViewById(R.id.headerTitle);
		TextView date = (TextView) header.findViewById(R.id.headerDate);
		TextView time = (TextView) header.findViewById(R.id.headerTime);
		TextView comments = (TextView) header.findViewById(R.id.commentsLabel);
		Button btn = (Button) header.findViewById(R.id.commentsButton);
		btn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// Comments and the comment form sit below the article, so jumping to the bottom
				// shows them.
				contentScroller.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		ImageButton share = (ImageButton) header.findViewById(R.id.shareButton);
		
		// Attempt to restore session if it doesn't exist.
		// A news screen that comes back alone, after its process ended, finds no session made by the list.
		if (JJUtility.facebook == null) {
			JJUtility.facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
			JJUtility.runner = new AsyncFacebookRunner(JJUtility.facebook);
		}
		// The listeners added here are removed again in onDestroy, keeping each add paired with
		// its removal.
		SessionStore.restore(JJUtility.facebook, getApplicationContext());
		SessionEvents.addAuthListener(sessionListener);
		SessionEvents.addLogoutListener(sessionListener);

		share.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// With a valid session, the user picks between sharing and logging out. Otherwise
				// authorization is requested with publish_stream. LoginDialogListener hands the
				// outcome to SessionEvents, and sessionListener, registered above, shares on
				// success.
				if(JJUtility.facebook != null && JJUtility.facebook.isSessionValid()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setTitle("Facebook")
					       .setMessage("Vill du dela nyheten eller logga ut?")
					       .setCancelable(true)
					       .setPositiveButton("Dela", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	    share();
									dialog.dismiss();
					           }
					       })
					       .setNegativeButton("Logga ut", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
									// Fires before the logout request so the progress dialog is up
									// first; LogoutRequestListener ends it through onLogoutFinish.
									SessionEvents.onLogoutBegin();
									JJUtility.runner.logout(getApplicationContext(), new LogoutRequestListener());									
									dialog.dismiss();
					           }
					       });
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					String[] permissions = { "publish_stream" };
					JJUtility.facebook.authorize(ctx, permissions, new LoginDialogListener());
				}
			}
		});


		title.setText(currentItem.title);
		// With no publish date, both labels show "-". Otherwise one formatter writes month/day,
		// then applyPattern switches it to 24-hour hour:minute for the time label.
		if(currentItem.published != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");
			date.setText(formatter.format(currentItem.published));
			formatter.applyPattern("HH:mm");
			time.setText(formatter.format(currentItem.published));
		} else {
			date.setText("-");
			time.setText("-");
		}
		// Shows the comment count; the list must be non-null here and in the loop below.
		comments.setText(Integer.toString(currentItem.comments.size()));
		comments.setGravity(Gravity.CENTER);

		contentScroller = (ScrollView) findViewById(R.id.contentScroller);
		
		// Disable overscroll
		JJUtility.disableOverScroll(contentScroller);

		webView = new WebView(this);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// newsContent is placed as-is inside the body, with only a font rule added. The page is
		// loaded once the layout is attached to the scroller.
		String html = "<html> \n"
				+ "<head> \n"
				+ "<style type=\"text/css\"> \n"
				+ "body {font-family: \"helvetica\"; font-size: 14;}\n"
				+ "</style> \n" + "</head> \n" + "<body>"
				+ currentItem.newsContent + "</body> \n" + "</html>";
        
		LinearLayout ll = new LinearLayout(ctx);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(header, LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
		ll.addView(webView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// Converts the 8dp gaps to pixels. At density 1.5 that is 12 px, and at density 1.33 the
		// value 10.64 is truncated to 10 px by the int cast.
		float d = ctx.getResources().getDisplayMetrics().density;

		
		LinearLayout.LayoutParams params; 
		
		View separator = getLayoutInflater().inflate(R.layout.commentseparator, null);
		LinearLayout.LayoutParams separatorLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		separatorLayout.setMargins(0, 0, 0, (int) (8.0f * d));
		ll.addView(separator, separatorLayout);

		// Append comments
		for (int i = 0; i < currentItem.comments.size(); i++) {
			JJCommentBubble bubble = new JJCommentBubble(this);
			// i % 2 passes 0, 1, 0, 1 and so on, alternating the value given to consecutive
			// bubbles.
			bubble.init(this, currentItem.comments.get(i), i % 2);
			params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, (int) (8.0f * d));
			ll.addView(bubble, params);
		}
		
		// Layout for the login form, reused below; the comment form builds its own in
		// addCommentBlock.
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, (int) (8.0f * d));
		
		// Must be set before the branch below, because addCommentBlock adds to newsLayout.
		newsLayout = ll;
        
        final SharedPreferences savedSession = ctx.getSharedPreferences("LastComment", MODE_PRIVATE);
        // All three keys are needed. prennr and postnr are written when login is clicked, but name
        // only on loginSuccesful, and loginFailed removes all three. So an unfinished or failed
        // login shows the login form again next time.
        if(savedSession.contains("prennr") && savedSession.contains("postnr") && savedSession.contains("name")) {
        	addCommentBlock(savedSession.getString("name", ""));
        } else {
        	View v = getLayoutInflater().inflate(R.layout.commentlogin, null);
        	v.setTag("1337");
			ImageButton loginBtn = (ImageButton) v.findViewById(R.id.loginButton);

			final EditText prennrEdit = (EditText) v.findViewById(R.id.prennrEditText);
			final EditText postnrEdit = (EditText) v.findViewById(R.id.postnrEditText);

			loginBtn.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View v) {
					// Created on first use and shared with the post-comment button; the fetcher
					// reports back to this activity.
					if(fetcher == null) {
						fetcher = new JJNewsFetcher(JJNewsActivity.this, getApplicationContext());
					}
					fetcher.login(prennrEdit.getText().toString(), postnrEdit.getText().toString());
					// The entered values are stored right away, before the login result is known.
					SharedPreferences.Editor editor = savedSession.edit();
					editor.putString("prennr", prennrEdit.getText().toString());
					editor.putString("postnr", postnrEdit.getText().toString());
					editor.commit();
				}
			});
			
			ll.addView(v, params);
			loginView = v;
        }
        
		// The ScrollView gets the whole page as its single child.
		contentScroller.addView(ll, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		webView.loadDataWithBaseURL("http://www.news-site.example", html,
				"text/html", "utf-8", null);

		WebView adView = (WebView) findViewById(R.id.webView2);
		adView.setBackgroundColor(Color.TRANSPARENT);
		adView.getSettings().setSupportMultipleWindows(false);
		adView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		adView.loadUrl("http://media.news-site.example/annons/fetch.php?type=MOBILE&newsid="
				+ currentItem.id);
		
 		adView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error hides the ad without changing the layout space it takes.
				view.setVisibility(View.INVISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Returning true keeps every navigation out of the ad view itself. The flag is
				// cleared after one launch, so a redirect without a touch is dropped.
				if(didPressWebView) {
					Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(webIntent);
					didPressWebView = false;
				}
				return true;
			}
		});
		
		adView.setOnTouchListener(new View.OnTouchListener () {
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-up marks the next navigation as a user click
				if(event.getAction() == MotionEvent.ACTION_UP) {
					didPressWebView = true;
				} else {
					didPressWebView = false;
				}

				// true - consume the event (no scrolling of the ad)
				// false - let the webview handle it
				if(event.getAction() == MotionEvent.ACTION_MOVE)
					return true;

				return false;
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without removal, the static SessionEvents would keep calling this destroyed activity.
		SessionEvents.removeAuthListener(sessionListener);
		SessionEvents.removeLogoutListener(sessionListener);
	}

	public void share() {
		// Does nothing without a valid session. A null or empty link shows an error dialog instead
		// of the feed dialog.
		if(JJUtility.facebook != null && JJUtility.facebook.isSessionValid()) {

			if(currentItem.link != null && !currentItem.link.equals("")) {
				Bundle params = new Bundle();
				params.putString("name", "Nyhetsbladet");
				params.putString("link", currentItem.link);
				params.putString("caption", currentItem.title);
				params.putString("picture", "http://media.news-site.example/annons/fb-bild.png");
	            JJUtility.facebook.dialog(this, "feed", params, new ShareListener());
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage("Felaktig länk kopplad till nyheten. Vänligen kontakta Nyhetsbladet.")
				       .setNeutralButton("OK", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
				           }
				       });
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}
	
	/**
	 * Builds the comment form with the signature field locked to the logged-in name and appends it
	 * at the end of newsLayout. It is called from onCreate and from loginSuccesful.
	 */
	public void addCommentBlock(String signature) {
		float d = ctx.getResources().getDisplayMetrics().density;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, (int) (8.0f * d));
		View v = getLayoutInflater().inflate(R.layout.commentinput, null);
		ImageButton postCommentBtn = (ImageButton) v.findViewById(R.id.postCommentButton);
	
		final EditText titleEdit = (EditText) v.findViewById(R.id.titleEditText);
		final EditText signatureEdit = (EditText) v.findViewById(R.id.signatureEditText);
		signatureEdit.setEnabled(false);
		final EditText contentEdit = (EditText) v.findViewById(R.id.contentEditText);

		// A null signature becomes empty text, which the check below then rejects.
		signatureEdit.setText(signature != null ? signature : "");

		postCommentBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				if(fetcher == null) {
					fetcher = new JJNewsFetcher(JJNewsActivity.this, getApplicationContext());
				}

				// If any of the three fields is empty, only a toast is shown and nothing is sent.
				if(titleEdit.getText().toString().equals("") || signatureEdit.getText().toString().equals("") || contentEdit.getText().toString().equals("")) {
					ctx.runOnUiThread(new Runnable() {
						public void run() {
							Toast t = Toast.makeText(ctx, "Vänligen fyll i alla fält innan du försöker skicka en kommentar.", Toast.LENGTH_SHORT);
							t.show();
						}
					});
				} else {
					// The fetcher can report progress through the comment callbacks at the end of
					// this class.
					fetcher.postComment(currentItem.id, titleEdit.getText().toString(), signatureEdit.getText().toString(), contentEdit.getText().toString());
				}
			}
		});

		newsLayout.addView(v, params);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
			// Only request code 32665 is handed to the Facebook authorize callback; any other
			// result is ignored.
			switch(requestCode) {
				case 32665:
					JJUtility.facebook.authorizeCallback(requestCode, resultCode, data);
				break;
			}
	}

	private class LogoutRequestListener extends BaseRequestListener {
		public void onComplete(String response, final Object state) {
			// callback should be run in the original thread, 
			// not the background thread
			handler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}

		public void onFacebookError(final FacebookError e, final Object state) {
			// Logout is finished even on error, so the progress dialog closes and the stored
			// session is cleared.
			handler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
					Toast.makeText(ctx, "Kunde inte logga ut från Facebook. Vänligen kolla din anslutning eller försök igen senare. Felmeddelande: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
		public void onAuthSucceed() {			
			// The new session is saved before sharing so it can be restored next time.
			SessionStore.save(JJUtility.facebook, getApplicationContext());
			// Ok, share
			share();
		}
		
		public void onAuthFail(String error) {}

		/**
		 * The dialog is built on the UI thread and stored in the shared field that onLogoutFinish
		 * dismisses.
		 */
		public void onLogoutBegin() {
			runOnUiThread(new Runnable() {
				public void run() {
					dialog = new ProgressDialog(JJNewsActivity.this);
					dialog.setMessage("Loggar ut. Vänligen vänta...");
					dialog.setIndeterminate(true);
					dialog.setCancelable(false);
					dialog.show();
				}
			});
		}

		public void onLogoutFinish() {
			runOnUiThread(new Runnable() {
				public void run() {
					if(dialog != null) dialog.dismiss();
					dialog = null;
				}
			});
			// Runs on the calling thread, outside the posted runnable.
			SessionStore.clear(getApplicationContext());
		}
	}
	
	public class ShareListener implements Facebook.DialogListener {
		/**
		 * Success and cancel give no feedback; only errors show a toast.
		 */
		public void onComplete(Bundle values) {}

		public void onFacebookError(FacebookError e) {
			Toast.makeText(ctx, "Kunde inte posta nyheten till Facebook. Vänligen kolla din anslutning eller försök igen senare. Felmeddelande: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}

		public void onError(DialogError e) {
			Toast.makeText(ctx, "Kunde inte posta nyheten till Facebook. Vänligen kolla din anslutning eller försök igen senare. Felmeddelande: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
		}

		public void onCancel() {}
	}
	
	private final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() {
            // A cancelled login is reported as a login error with a fixed message.
            SessionEvents.onLoginError("Action Canceled");
        }
    }

/* JJCommentPosterInterface */
	
	@Override
	public void loginDidStart() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Replaces any dialog already stored in the field without dismissing it.
				dialog = new ProgressDialog(ctx);
				dialog.setMessage("Loggar in. Vänligen vänta...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
		
	}

	@Override
	public void loginSuccesful(final String name) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null)
					dialog.dismiss();
				dialog = null;
				
				// The login form is removed and the comment form added, and the name is saved so
				// the next opening skips login.
				newsLayout.removeView(loginView);

		        SharedPreferences savedSession = ctx.getSharedPreferences("LastComment", MODE_PRIVATE);
				SharedPreferences.Editor editor = savedSession.edit();
				editor.putString("name", name);
				editor.commit();
				
				addCommentBlock(name);
			}
		});
	}

	@Override
	public void loginFailed(final String err) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null)
					dialog.dismiss();
				dialog = null;
				
				Toast t = Toast.makeText(ctx, err, Toast.LENGTH_SHORT);
				t.show();

		        SharedPreferences savedSession = ctx.getSharedPreferences("LastComment", MODE_PRIVATE);
				SharedPreferences.Editor editor = savedSession.edit();

				// Clearing all three keys makes the next onCreate show the login form.
				if(savedSession.contains("prennr")) editor.remove("prennr");
				if(savedSession.contains("postnr")) editor.remove("postnr");
				if(savedSession.contains("name")) editor.remove("name");
				
				editor.commit();
			}
		});
	}

	@Override
	public void commentDidStartPosting() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Stays up until commentDidPost or commentDidFail dismisses it.
				dialog = new ProgressDialog(ctx);
				dialog.setMessage("Skickar kommentar. Vänligen vänta...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

	@Override
	public void commentDidPost() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Only the dialog is closed; the form keeps its current state.
				if (dialog != null)
					dialog.dismiss();
				dialog = null;
			}
		});
	}

	@Override
	public void commentDidFail(final String errStr) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null)
					dialog.dismiss();
				dialog = null;
				
				Toast t = Toast.makeText(ctx, errStr, Toast.LENGTH_SHORT);
				t.show();
			}
		});
	}

}
