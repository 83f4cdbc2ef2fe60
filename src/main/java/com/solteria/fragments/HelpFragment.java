/*
 * Web view screen that loads the help page once the inherited view is built, after passing the
 * page URL through Settings.url.
 */
package com.solteria.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solteria.Settings;

public class HelpFragment extends CoreWebFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        String url = Settings.url("http://audio-site.example/api/help/help.html");
        webView.loadUrl(url);

        return view;
    }
}
