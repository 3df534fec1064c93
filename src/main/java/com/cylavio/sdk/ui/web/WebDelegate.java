/*
 * A delegate for an in-SDK web page with JavaScript and DOM storage turned on. When the page asks
 * for a file, it stores a one-shot bridge in uploadMessage and opens a system chooser for any
 * openable content under FILECHOOSER_RESULTCODE. The activity then hands the chosen Uri to
 * getUploadMessage(). back moves through the page history before closing the activity.
 */
package com.cylavio.sdk.ui.web;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.mvp.view.AppDelegate;
import com.cylavio.sdk.util.ResourceUtils;

/**
 * A web page. A file the page asks for is picked by another app; its result comes back through the
 * activity to the upload callback.
 */
public class WebDelegate extends AppDelegate {
    /**
     * The request code of the file chooser, which the activity's result handling matches against.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Replaced on each file request, so an earlier request that was never answered loses its
     * bridge.
     */
    private ValueCallback<Uri> uploadMessage;

    @Override
    public int getRootLayoutId() {
        // The layout is found by name through the SDK's context rather than the activity's.
        return ResourceUtils.getLayoutId(CylavioSDK.getInstance().getContext(), "skw_sdk_web");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        WebView webView = get("web_view");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With a plain WebViewClient set, links open inside this WebView rather than in another
        // app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
                // Turns a single Uri into the page's array. A null Uri, as on cancel, becomes
                // null, meaning no file was chosen, and a Uri becomes a one-element array.
                uploadMessage = uri -> filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // Returning true tells WebView that the request is handled here, so
                // filePathCallback must be answered later before the page can ask for a file
                // again.
                getActivity().startActivityForResult(Intent.createChooser(intent, null), FILECHOOSER_RESULTCODE);
                return true;
            }
        });
    }

    public void loadUrl(String url) {
        WebView webView = get("web_view");
        webView.loadUrl(url);
    }

    /**
     * Back in the page's history, or closes the page when there is none.
     */
    public void back() {
        WebView webView = get("web_view");
        // After two pages have loaded, the first back returns to the first page and the second
        // back closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getActivity().finish();
        }
    }

    public ValueCallback<Uri> getUploadMessage() {
        return uploadMessage;
    }

    /**
     * Lets the activity clear the bridge once the chooser's result has been delivered.
     */
    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }
}
