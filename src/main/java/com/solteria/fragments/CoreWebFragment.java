/*
 * Base fragment that inflates a WebView layout and prepares it for subclasses through the
 * protected webView field. It turns off the app cache, sets UTF-8 as the default text encoding and
 * a black background, forwards page progress to the hosting activity, and shows load errors as a
 * toast. No page is loaded here.
 */
package com.solteria.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solteria.App;
import com.solteria.R;

public class CoreWebFragment extends TrackingFragment {
	protected WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		

		View view = inflater.inflate(R.layout.activity_webview, container, false);

		webView = (WebView) view.findViewById(R.id.activity_webview_view);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setBackgroundColor(Color.parseColor("#000000"));
		// reload and clearCache act on whatever the view already holds; false clears only the
		// in-memory cache and leaves disk files.
		webView.reload();
		webView.clearCache(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports progress from 0 to 100, while Activity.setProgress expects 0 to
                // 10000, so 45 becomes 4500.
                getActivity().setProgress(progress * 100);
            }
        });

		webView.setWebViewClient(new WebViewClient(){ 
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(App.getInstance().getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
			}
		});
		
		return view;
	}
}
