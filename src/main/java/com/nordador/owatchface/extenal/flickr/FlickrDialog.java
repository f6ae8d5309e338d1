/*
 * Shows Flickr's authorize page in a WebView inside a dialog and reports how the OAuth login
 * ended. OAuthWebViewClient checks each navigation: a redirect to the callback URL delivers the
 * token and verifier through onComplete. A load error, or a back press, delivers onError instead.
 * Both the redirect and the load error dismiss the dialog. Cookies are cleared when the dialog is
 * created, so an earlier Flickr web login is not reused.
 */
package com.nordador.owatchface.extenal.flickr;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordador.owatchface.util.SystemManager;

public class FlickrDialog extends Dialog {
    /**
     * Layout that makes the WebView fill the vertical column under the title.
     */
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    private static final String TAG = "Flickr-WebView";
    private String mUrl;
    private OAuthDialogListener mListener;
    private ProgressDialog mSpinner;
    private WebView mWebView;
    private LinearLayout mContent;
    private TextView mTitle;
    private Context context;

    public FlickrDialog(Context context, String url,
                        OAuthDialogListener listener) {
        super(context);
        this.context = context;
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner is shown on every page start and hidden on every page finish.
        mSpinner = new ProgressDialog(getContext());

        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");

        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        // setUpTitle calls requestWindowFeature, which must run before any content is added, so it
        // comes before addContentView.
        setUpTitle();
        setUpWebView();
        // The content is 100 pixels narrower than the screen and as tall as the screen.
        addContentView(mContent, new FrameLayout.LayoutParams(
                SystemManager.getInstance(context).screenSize().x-100, SystemManager.getInstance(context).screenSize().y));

        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Drops all WebView cookies so the authorize page asks for credentials again instead of
        // reusing a stored Flickr web session.
        cookieManager.removeAllCookie();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mListener != null) {
            mListener.onError("");
        }
    }

    private void setUpTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mTitle = new TextView(getContext());
        mTitle.setText("Flickr");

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
        mWebView.setWebViewClient(new OAuthWebViewClient());
        // JavaScript is turned on so the Flickr login and authorize pages can work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mContent.addView(mWebView);
    }

    public interface OAuthDialogListener {
        void onComplete(String token, String verifier);

        void onError(String error);
    }

    private class OAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the authorize page redirects to the callback URL with the token and verifier
            if (url.startsWith(FlickrData.CALLBACK_URL)) {
                // Token and verifier are read from the callback query; either is null if absent.
                Uri uri = Uri.parse(url);
                String oauth_token = uri.getQueryParameter("oauth_token");
                String oauth_verifier = uri.getQueryParameter("oauth_verifier");
                mListener.onComplete(oauth_token, oauth_verifier);
                FlickrDialog.this.dismiss();
                // Returning true keeps the WebView from loading the callback URL itself.
                return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mListener.onError(description);
            FlickrDialog.this.dismiss();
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
            // The title bar takes the loaded page's title when it has one and keeps the previous
            // text otherwise.
            if (title != null && title.length() > 0) {
                mTitle.setText(title);
            }
            if (mSpinner != null) {
                mSpinner.dismiss();
            }
        }

    }
}
