package co.com.LordaRo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a page whose HTML text itself comes in the "url" extra (FormPages7 reads it from a raw
 * resource).
 */
public class WebViewDemoActivity7 extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("url"), "text/html", "UTF-8", null);
	}
}
