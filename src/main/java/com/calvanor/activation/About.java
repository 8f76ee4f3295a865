/*
 * Shows the about page in a full-screen web view. onCreate hides the action bar, binds the web
 * view and its progress bar, and installs a progress callback. It then calls makeRequest, which
 * enables JavaScript and loads the fixed about address from ActivationConstant.
 */
package com.calvanor.activation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.obvevo.biscootlibrary.R;
import com.sf.reader.util.CustomWebViewClient;

public class About extends ActionBarActivity {
	private ProgressBar progressBar;
	private WebView view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.about);

		view = (WebView) findViewById(R.id.aboutWebView);
		progressBar = (ProgressBar) findViewById(R.id.aboutProgressBar);
		view.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Progress arrives as 0 to 100, so only the final value 100 hides the spinner.
				if (progress > 99) {
					progressBar.setVisibility(ProgressBar.GONE);
				}
				// Scaling by 100 maps 0 to 100 onto the 0 to 10000 range that Activity.setProgress
				// takes, so 50 becomes 5000.
				setProgress(progress * 100);
			}
		});

		makeRequest();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void makeRequest() {
		view.getSettings().setJavaScriptEnabled(true);
		view.setWebViewClient(new CustomWebViewClient());
		view.loadUrl(ActivationConstant.URL_ABOUT);
	}
}
