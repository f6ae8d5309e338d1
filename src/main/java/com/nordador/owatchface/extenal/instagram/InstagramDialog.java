/*
 * Hosts the Instagram authorize page in a WebView under a title bar and turns its redirect into a
 * callback: a code goes to onComplete, anything else to onError, and then the dialog closes. The
 * URL and listener come from the constructor, and the page loads in onCreate, which runs on show.
 * A back press or a page load error also ends in onError.
 */
package com.nordador.owatchface.extenal.instagram;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordador.owatchface.util.SystemManager;

/**
 * Shows the Instagram authorize page in a WebView and catches the redirect to the callback URL,
 * which carries the authorization code.
 */
public class InstagramDialog extends Dialog {
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Pixel values passed straight to setPadding, so the title gets 6 px on the left and 4 px on
     * the other sides.
     */
    static final int MARGIN = 4;
    static final int PADDING = 2;
    private String mUrl;
    private OAuthDialogListener mListener;
    private WebView mWebView;
    private LinearLayout mContent;
    private TextView mTitle;
    /**
     * Kept besides getContext() to look up the display size for the content width.
     */
    private Context context;

    public InstagramDialog(Context context, String url, OAuthDialogListener listener) {
        super(context);
        this.context = context;
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before any content is added; requestWindowFeature fails once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);

        mTitle = new TextView(getContext());
        mTitle.setText("Instagram");
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setBackgroundColor(Color.BLACK);
        mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
        mContent.addView(mTitle);

        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The client is set before loadUrl so that the first redirect is already caught.
        mWebView.setWebViewClient(new OAuthWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mContent.addView(mWebView);

        // Width is the display width minus 100 px and height the full display height; on a 1080 x
        // 1920 display the content is 980 x 1920.
        addContentView(mContent, new FrameLayout.LayoutParams(
                SystemManager.getInstance(context).screenSize().x - 100, SystemManager.getInstance(context).screenSize().y));

        // Clears every WebView cookie in the app process.
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back closes the dialog first and then reports an empty error, which InstagramApp
        // replaces with its authorization failed message.
        mListener.onError("");
    }

    public interface OAuthDialogListener {
        void onComplete(String code);

        void onError(String error);
    }

    private class OAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the authorize page redirects to the callback URL with ?code=... or ?error=...
            if (url.startsWith(InstagramData.CALLBACK_URL)) {
                // For CALLBACK_URL + "?code=abc", getQueryParameter returns abc; returning true
                // keeps the WebView from loading the callback itself.
                String code = Uri.parse(url).getQueryParameter("code");
                if (code != null) {
                    mListener.onComplete(code);
                } else {
                    mListener.onError(Uri.parse(url).getQueryParameter("error_description"));
                }
                // Reached in both branches, so the dialog closes right after its listener runs.
                InstagramDialog.this.dismiss();
                return true;
            }
            // false lets the WebView load every other page itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error passes its description to the listener and closes the dialog.
            mListener.onError(description);
            InstagramDialog.this.dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Shows the loaded page's title when it has one; a null or empty title keeps the
            // previous text.
            String title = mWebView.getTitle();
            if (title != null && title.length() > 0) {
                mTitle.setText(title);
            }
        }
    }
}
