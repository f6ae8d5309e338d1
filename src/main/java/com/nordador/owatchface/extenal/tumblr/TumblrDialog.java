/*
 * Shows the Tumblr authorize page in a WebView inside a dialog and turns its outcome into an
 * OAuthDialogListener call. onCreate builds a title bar above the WebView, which loads the given
 * URL while the web client watches every navigation. A redirect to the local callback address
 * yields onComplete with the token and verifier from its query; a load error or back press yields
 * onError; each of these paths also closes the dialog.
 */
package com.nordador.owatchface.extenal.tumblr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordador.owatchface.util.SystemManager;

public class TumblrDialog extends Dialog {
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT);
    /**
     * Title padding in pixels: 6 on the left, 4 on the other sides.
     */
    static final int MARGIN = 4;
    static final int PADDING = 2;
    private static final String TAG = "Tumblr-WebView";
    private String mUrl;
    private OAuthDialogListener mListener;
    /**
     * Shown at every page start and dismissed at every finish, so it covers each redirect within
     * the sign-in flow.
     */
    private ProgressDialog mSpinner;
    private WebView mWebView;
    private LinearLayout mContent;
    private TextView mTitle;
    private Context context;

    public TumblrDialog(Context context, String url, OAuthDialogListener listener) {
        super(context);

        this.context = context;

        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpinner = new ProgressDialog(getContext());

        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");

        mContent = new LinearLayout(getContext());

        mContent.setOrientation(LinearLayout.VERTICAL);

        // setUpTitle calls requestWindowFeature, which Android accepts only before content is
        // added, so it must precede addContentView.
        setUpTitle();
        setUpWebView();
        // Width is SystemManager's screenSize x less 100 and height its y, e.g. 1080 by 1920 gives
        // 980 by 1920.
        addContentView(mContent, new FrameLayout.LayoutParams(SystemManager.getInstance(context).screenSize().x - 100, SystemManager.getInstance(context).screenSize().y));

        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();

        // Clearing every WebView cookie means the sign-in page finds no earlier Tumblr login; this
        // affects all WebViews in the app.
        cookieManager.removeAllCookie();
    }

    @Override
    public void onBackPressed() {
        // super closes the dialog; the empty error then reaches TumblrApp, which reports its own
        // failure message.
        super.onBackPressed();

        if (mListener != null) {
            mListener.onError("");
        }
    }

    private void setUpTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mTitle = new TextView(getContext());
        mTitle.setText("Tumblr");
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setBackgroundColor(Color.BLACK);
        mTitle.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);

        mContent.addView(mTitle);
    }

    private void setUpWebView() {
        mWebView = new WebView(getContext());

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Navigations go through OAuthWebViewClient so the callback redirect can be caught before
        // it loads.
        mWebView.setWebViewClient(new OAuthWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);

        mContent.addView(mWebView);
    }

    public interface OAuthDialogListener {
        /**
         * Receives the callback's oauth_token value first and its oauth_verifier second; either is
         * null if the query lacks it.
         */
        void onComplete(String accessToken, String param);

        void onError(String error);
    }

    private class OAuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("http://127.0.0.1")) {
                Uri uri = Uri.parse(url);

                String param1 = uri.getQueryParameter("oauth_token");
                String param2 = uri.getQueryParameter("oauth_verifier");

                mListener.onComplete(param1, param2);

                TumblrDialog.this.dismiss();

                // Returning true stops the WebView from loading the local address; false lets it
                // load every other page itself.
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The error description is passed on and the dialog closes, ending the sign-in.
            mListener.onError(description);
            TumblrDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = mWebView.getTitle();
            // Page titles replace the fixed "Tumblr" label only when non-empty.
            if (title != null && title.length() > 0) {
                mTitle.setText(title);
            }
            if (mSpinner != null) {
                mSpinner.dismiss();
            }
        }
    }

}
