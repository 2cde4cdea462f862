package com.pelrimex.jjnyheter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

public class JJInfoActivity extends Activity  {

	@Override
	public void onCreate(Bundle savedInstanceState) { 
	   super.onCreate(savedInstanceState); 

	   this.setContentView(R.layout.info);
	   
	   WebView webView = (WebView)findViewById(R.id.infoView);
	   webView.setBackgroundColor(Color.TRANSPARENT);	   
	   
	   String infoText = this.getApplicationContext().getString(R.string.infoText);
	   // The string resource stores markup as escaped entities; only &lt; and &gt; are unescaped,
	   // other entities pass to the page as is.
	   infoText = infoText.replace("&lt;", "<");
	   infoText = infoText.replace("&gt;", ">");
	   
	   String pageContent = "<html> \n<head> \n<style type=\"text/css\"> \nbody {font-family: \"helvetica\"; font-size: 14;}\n</style> \n</head> \n<body>" + infoText + "</body> \n</html>";
	   
	   JJUtility.disableOverScroll(webView);
	   
	   // The base URL gives relative links and resources in infoText something to resolve against.
	   webView.loadDataWithBaseURL("http://www.news-site.example", pageContent, "text/html", "utf-8", null);
	}
}
