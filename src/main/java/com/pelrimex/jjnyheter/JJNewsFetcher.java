/*
 * Downloads news pages as XML over HTTP on background threads and turns them into JJNewsItem lists
 * with a SAX handler; it also logs a user in and posts comments. fetchRecentNews and fetchMoreNews
 * share the fetching flag and offset. Each starts a NewsThread, which parses the response, hands
 * the items and their starting offset to the download listener, and advances offset for the next
 * page. login and postComment each run one POST on their own thread and report to the comment
 * listener. Request results reach the listeners from these worker threads.
 */
package com.pelrimex.jjnyheter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class JJNewsFetcher {

	/**
	 * Builds news items from SAX events. Each element's text is gathered into currentString, and
	 * at its end tag the text is stored, by element name, into the open news item or comment. A
	 * finished comment is appended to the open news item, and a finished news item is appended to
	 * items.
	 */
	private class JJNewsHandler extends DefaultHandler	{
	    private ArrayList<JJNewsItem> items = null;
	    private JJNewsItem currentNews = null;
	    private JJNewsComment currentComment = null;
	    private String currentString = null;
	    /**
	     * One formatter serves both news and comment dates; each handler is created and used by a
	     * single NewsThread.
	     */
	    private SimpleDateFormat format = null;
	    
	    public JJNewsHandler() {
	    	items = new ArrayList<JJNewsItem>();
	    	currentString = new String();
	        // Expects RFC 822 style dates: weekday, day, month name, year, time and numeric zone.
	        // Locale.UK makes the English day and month names parse on devices with another
	        // default locale.
	        format = new SimpleDateFormat("EEE', 'dd' 'MMM' 'yyyy' 'HH':'mm':'ss' 'ZZZ", Locale.UK);
	    }
	    
	    ArrayList<JJNewsItem> getItems() {
	    	return this.items;
	    }

	    @Override
	    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
	        if (localName.equals("news"))
	        {
	        	if (currentNews != null)
	        		currentNews = null;
	            currentNews = new JJNewsItem();
	        }
	        else if (localName.equals("comment"))
	        {
	        	if (currentComment != null)
	        		currentComment = null;
	            currentComment = new JJNewsComment();
	        }
	        // Clearing here means currentString holds only the text seen since the latest start
	        // tag.
	        currentString = "";
	    }

	    @Override
	    public void characters(char ch[], int start, int length) {
	        // SAX may split one text node over several characters calls, so the chunks are
	        // appended rather than assigned.
	        currentString += new String(ch, start, length);
	    }

	    @Override
	    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	    	// Elements are matched by localName, which is filled in because NewsThread.run makes
	    	// the parser namespace-aware.
	    	if (localName.equals("news"))
	    	{
	    		if (currentNews != null) {
	    			items.add(currentNews);
	    			currentNews = null;
	    		}
	    	}
	    	else if (localName.equals("nid"))
	    	{
	    		if (currentNews != null)
	    			currentNews.id = new String(currentString);
	    	}
	    	else if (localName.equals("title"))
	    	{
	    		if (currentNews != null)
	    			currentNews.title = new String(currentString);
	    	}
	    	else if (localName.equals("link"))
	    	{
	    		if (currentNews != null)
	    			currentNews.link = new String(currentString);
	    	}
	    	else if (localName.equals("published"))
	    	{
	    		if (currentNews != null)
	    		{
	    			try {
						currentNews.published = this.format.parse(currentString);
					} catch (ParseException e) {
						// Replaces the constructor's default of the current time, so readers of
						// published must allow a null date.
						currentNews.published = null;
						Log.d("NewsReader", "Failed to parse news date string: "+this.currentString);
					}
	    		}
	    	}
	    	else if (localName.equals("newscontent"))
	    	{
	    		// The feed delivers the article markup with escaped angle brackets
	    		if (currentNews != null)
	    			currentNews.newsContent = (new String(currentString)).replace("&lt;", "<").replace("&gt;", ">");
	    	}
	    	else if (localName.equals("comment"))
	    	{
	    		if (currentComment != null) {
	    			currentNews.comments.add(currentComment);
	    			currentComment = null;
	    		}
	    	}
	    	else if (localName.equals("cid"))
	    	{
	    		if (currentComment != null)
	    			currentComment.id = new String(currentString);
	    	}
	    	else if (localName.equals("ctitle"))
	    	{
	    		if (currentComment != null)
	    			currentComment.title = new String(currentString);
	    	}
	    	else if (localName.equals("signature"))
	    	{
	    		if (currentComment != null)
	    			currentComment.signature = new String(currentString);
	    	}
	    	else if (localName.equals("ccontent"))
	    	{
	    		if (currentComment != null)
	    			currentComment.content = new String(currentString);
	    	}
	    	else if (localName.equals("cdate"))
	    	{
	    		if (currentComment != null)
	    		{
					try {
						currentComment.date = this.format.parse(currentString);
					} catch (ParseException e) {
						currentComment.date = null;
						Log.d("NewsReader", "Failed to parse comment date string: "+this.currentString);
					}
	    		}
	    	}
	    	else if (localName.equals("ip"))
	    	{
	    		// Only the first reported client IP is kept; it is used for the comment token
	    		if (lastIP == null) {
	    			lastIP = new String(currentString);
	    		}
	    	}
	    }
	}
	
	/**
	 * Fetches one page of the feed from fetchURL, parses it and reports the items. The fetching
	 * flag stays true for the whole run, so no second fetch can start meanwhile.
	 */
	private class NewsThread extends Thread {
		private String fetchURL = null;

		public NewsThread(String fetchURL) {
			this.fetchURL = fetchURL;
		}
		
		@Override
		public void run() {
			fetching = true;
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpGet httpget = new HttpGet(this.fetchURL);
				
				// A null proxy leaves the client connecting directly.
				HttpHost httpProxy = JJUtility.getProxy(appContext);
				if (httpProxy != null)
					httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpProxy);
				HttpResponse response = httpclient.execute(httpget);
				
				// Any status other than 200 counts as a failed download, and the body is not read.
				if (response.getStatusLine().getStatusCode() == 200) {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
				    XMLReader xr = sp.getXMLReader();
				    try {
				    	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				    	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				    } catch (SAXException e) {
				    	// Parser does not support these features; it then resolves no external entities itself
				    }
				    JJNewsHandler handler = new JJNewsHandler();
				    xr.setContentHandler(handler);
				    xr.parse(new InputSource(new InputStreamReader(response.getEntity().getContent())));
				    if (listener != null)
				    {
				    	// Items are reported with the offset they start at, and offset then grows
				    	// by the count received. With NEWS_LIMIT 20, a first full page is reported
				    	// at offset 0 and leaves offset at 20 for fetchMoreNews. Without a
				    	// listener, offset is not advanced.
				    	listener.newsDidDownload(handler.getItems(), offset);
				    	offset += handler.getItems().size();
				    }
				} else {
					fail(null);
				}
			} catch (Exception e) {
		        // Network, parser and I/O errors all end here and are reported through fail.
		        fail(e);
			} finally {
				// Releases the client's connections on every path, including failures.
				httpclient.getConnectionManager().shutdown();
			}
			// Cleared only after success or failure has been reported, which lets fetchRecentNews
			// and fetchMoreNews start again.
			fetching = false;
		}
	}
	
	/**
	 * Page size for each fetch; it is the second number in the limit parameter.
	 */
	static int NEWS_LIMIT = 20;

	/**
	 * Static, so the first IP seen by any handler is shared by every fetcher and used when posting
	 * comments.
	 */
	public static String lastIP = null;

	/**
	 * Index of the next item to request; fetchRecentNews resets it and NewsThread advances it
	 * after each page.
	 */
	private Integer offset = 0;
	
	private Context appContext = null; 
	
	/**
	 * volatile so that when the worker thread clears the flag, the thread calling the fetch
	 * methods sees it.
	 */
	private volatile boolean fetching = false;
	
	private JJNewsDownloaderInterface listener = null;
	private JJCommentPosterInterface commentListener = null;
	
	/**
	 * Sets only the comment listener, so a fetcher built this way reports login and comment
	 * results but no download events.
	 */
	public JJNewsFetcher(JJCommentPosterInterface listener, Context context) {
		commentListener = listener;
		appContext = context;
	}

	/**
	 * Sets only the download listener, so this fetcher's login and comment calls have no
	 * commentListener to report to.
	 */
	public JJNewsFetcher(JJNewsDownloaderInterface listener, Context context) {
		this.listener = listener;
		appContext = context;
	}
	
	/**
	 * Sends a user-facing message to the download listener both for non-200 responses (e is null)
	 * and for exceptions; only exceptions are logged.
	 */
	public void fail(Exception e) {
        if (listener != null)
        	listener.newsDidFail("Kunde inte hämta nyheter. Vänligen kolla din internet-anslutning och försök igen senare.");
        if (e != null) {
            Log.w("NewsReader", "Failed to fetch news: "+e.getMessage());
            e.printStackTrace();
        }
	}
	
	public void fetchRecentNews() {
		// Ignored while a fetch runs. Setting fetching before the thread starts means a second
		// call right after this one is ignored too.
		if (!fetching) {
			Log.i("NewsReader", "Fetching recent news");
			// Restarts from the newest item, so the request asks for limit=0,NEWS_LIMIT.
			offset = 0;
		    if (listener != null)
		    	listener.newsDidStartDownloading(false);
		    fetching = true;
		    try {
		    	new NewsThread(String.format("http://www.news-site.example/newxml.php?limit=%d,%d", offset, NEWS_LIMIT)).start();
		    } catch (Exception e) {
		        fail(e);
		    }
		}
	}
	
	/**
	 * Continues from offset, the number of items already received, so the next page follows the
	 * last one. It passes true to newsDidStartDownloading to mark a continuation.
	 */
	public void fetchMoreNews() {
		if (!fetching) {
			Log.i("NewsReader", "Fetching older news");
		    if (listener != null)
		    	listener.newsDidStartDownloading(true);
		    fetching = true;
		    try {
		    	new NewsThread(String.format("http://www.news-site.example/newxml.php?limit=%d,%d", offset, NEWS_LIMIT)).start();
		    } catch (Exception e) {
		        fail(e);
		    }
		}
	}
	
	/**
	 * Sends the two values as URL-encoded query parameters of a POST on a new thread and reports
	 * the outcome to commentListener.
	 */
	public void login(final String prennr, final String postnr) {
		Thread post = new Thread() {
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("http://www.news-site.example/newxml.php?login=1&prennr="+Uri.encode(prennr)+"&postnr="+Uri.encode(postnr));
		        try {
		        	
		        	HttpHost httpProxy = JJUtility.getProxy(appContext);
		        	if (httpProxy != null)
		        		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpProxy);
		        	
					commentListener.loginDidStart();
					HttpResponse response = httpclient.execute(httppost);		
					if (commentListener != null)
			        {
			        	if (response.getStatusLine().getStatusCode() == 200) {
			        		
			        		BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			        		StringBuilder total = new StringBuilder();
			        		String line;
			        		// readLine drops the line breaks, which JSON parsing does not need.
			        		while ((line = r.readLine()) != null) {
			        			total.append(line);
			        		}
							
							boolean success = false;
							try {
								JSONObject res = new JSONObject(total.toString());
								// Login succeeds only if the JSON has status "1" and a non-empty
								// name. A missing key, another status, an empty name or a body
								// that cannot be parsed all lead to loginFailed.
								if (res.has("status") && res.getString("status").equals("1") && res.has("name")) {
									String name = res.getString("name");
									if (!name.equals("")) {
										commentListener.loginSuccesful(name);
										success = true;
									}
								}
							} catch (Exception e) {
								// Malformed response is reported as a failed login below
							}
							
			        		if (!success) {
			        			commentListener.loginFailed("Kunde inte logga in. Vänligen kontrollera dina uppgifter och försök sedan igen.");
			        		}
			        		
			        	} else {
			        		commentListener.loginFailed("Kunde inte logga in. Vänligen kontrollera dina uppgifter och försök sedan igen.");
			        	}
			        }
				} catch (Exception e) {
					if (commentListener != null)
						commentListener.loginFailed("Kunde inte logga in: "+e.getLocalizedMessage());
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
		};
		post.start();
	}
	
	/**
	 * Posts a comment as a UTF-8 form on a new thread, with fixed client fields and the secure
	 * token. The token depends on lastIP, so it is built from an empty IP unless an earlier fetch
	 * delivered an ip element.
	 */
	public void postComment(final String newsId, final String title, final String signature, final String content) {
		Thread post = new Thread() {
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost("http://www.news-site.example/kommentera.php");
		        try {
		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		            nameValuePairs.add(new BasicNameValuePair("skicka", "jjapp/android"));
		            nameValuePairs.add(new BasicNameValuePair("namn", signature));
		            nameValuePairs.add(new BasicNameValuePair("rubrik", title));
		            nameValuePairs.add(new BasicNameValuePair("meddelande", content));
		            nameValuePairs.add(new BasicNameValuePair("id", newsId));
		            nameValuePairs.add(new BasicNameValuePair("isphone", "1"));
		            // Token checked by the server: md5 of the last reported client IP and the news id
		            nameValuePairs.add(new BasicNameValuePair("secure", JJUtility.md5((lastIP != null ? lastIP : "")+":"+newsId)));
		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		            
		        	HttpHost httpProxy = JJUtility.getProxy(appContext);
		        	if (httpProxy != null)
		        		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, httpProxy);

	    			commentListener.commentDidStartPosting();
					HttpResponse response = httpclient.execute(httppost);
					
			        ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
			        // The body is read in full but not inspected; success depends only on a 200
			        // status.
			        response.getEntity().writeTo(responseStream);
			        
			        if (commentListener != null)
			        {
			        	if (response.getStatusLine().getStatusCode() == 200) {
			        		commentListener.commentDidPost();
			        	} else {
			        		commentListener.commentDidFail("Kunde inte skicka kommentaren. Vänligen försök senare.");
			        	}
			        }
				} catch (Exception e) {
					if (commentListener != null)
						commentListener.commentDidFail("Kunde inte skicka kommentaren: "+e.getLocalizedMessage());
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
		};
		post.start();
	}

}
