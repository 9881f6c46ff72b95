package com.veltedor.MyAppUI.Extensions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppUI.R;

/**
 * Shows urlString in a WebView. urlString must be set before the view is created, because it is
 * only read in onCreateView.
 */
public class WebFragment extends Fragment {

    private WebView webViewContent;
    public String urlString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, container, false);

        webViewContent = rootView.findViewById(R.id.webViewContent);
        webViewContent.getSettings().setJavaScriptEnabled(true);
        webViewContent.getSettings().setDomStorageEnabled(true);
        webViewContent.getSettings().setBuiltInZoomControls(true);
        webViewContent.getSettings().setAllowFileAccessFromFileURLs(false);
        webViewContent.getSettings().setAllowUniversalAccessFromFileURLs(false);

        loadUrl();

        return rootView;
    }

    private void loadUrl() {

        // This client is installed even when urlString is null, so links clicked later are still
        // routed through handleUri.
        webViewContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(view, Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(view, request.getUrl());
            }

            // Non-http(s) links are handed to other apps instead of the web view
            private boolean handleUri(WebView view, Uri uri) {
                // A null URI or an http(s) URI returns false, so the WebView loads it itself.
                if (uri == null || uri.toString().startsWith("http://") || uri.toString().startsWith("https://")) {
                    return false;
                } else {

                    // If starting the activity fails, for example because no app handles the
                    // scheme, the failure is ignored. True is still returned, so the WebView does
                    // not try to load the link either.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        view.getContext().startActivity(intent);
                    } catch (Exception exception) {

                    }

                    return true;
                }
            }
        });

        // With no URL, the WebView stays empty.
        if(urlString == null) { return; }

        // Links ending in .pdf are loaded through the Google Drive viewer, with the original link
        // appended after "url=". The viewer check keeps links that already point at the viewer
        // (viewer or viewerng), such as the one stored here when the view was made before, from
        // being wrapped again.
        if (urlString.endsWith(".pdf") && !urlString.contains("drive.google.com/viewer")) {
            urlString = "http://drive.google.com/viewer?url=" +  urlString;
        }

        webViewContent.loadUrl(urlString);
    }

}
