/*
 * Wraps the Pinterest SDK. login asks PDKClient for read-public permission and saves the user and
 * token in PinterestSession; getData puts that stored token back into PDKClient and fetches the
 * user's pins, then follows the SDK's next-page link through the last response it kept; logout
 * clears the SDK and the session. Each pin becomes a SocialData tagged with the stored user name.
 * Pages must be asked for from 0 upward, because later pages continue from lastResponse.
 */
package com.nordador.owatchface.extenal.pinterest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nordador.owatchface.data.SocialData;
import com.nordador.owatchface.manager.SocialManager;
import com.pinterest.android.pdk.PDKCallback;
import com.pinterest.android.pdk.PDKClient;
import com.pinterest.android.pdk.PDKException;
import com.pinterest.android.pdk.PDKPin;
import com.pinterest.android.pdk.PDKResponse;
import com.pinterest.android.pdk.PDKUser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Signs in through the Pinterest SDK, loads pages of the user's pins and opens a pin's page.
 */
public class PinterestApp {
    /**
     * Only the pin fields that getData copies into SocialData are requested.
     */
    private static final String PIN_FIELDS = "id,url,image,created_at";

    private Context mContext;
    private PinterestSession mSession;
    /**
     * The last page's response, which knows the next page; null before the first page.
     */
    private PDKResponse lastResponse;

    public PinterestApp(Context context) {
        mContext = context;
        mSession = PinterestSession.getInstance(context);
    }

    public void login(final OAuthAuthenticationListener listener, Activity activity) {
        PDKClient.getInstance().login(activity, Arrays.asList(PDKClient.PDKCLIENT_PERMISSION_READ_PUBLIC),
                new PDKCallback() {
                    @Override
                    public void onSuccess(PDKResponse response) {
                        PDKUser user = response.getUser();
                        // The response carries the user; the token is read from PDKClient after
                        // login so that both are saved together.
                        mSession.store(user.getUsername(), user.getImageUrl(), PDKClient.getOauthToken(), user.getUid());
                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(PDKException exception) {
                        listener.onFail(exception.getDetailMessage());
                    }
                });
    }

    public void logout() {
        // Clears the SDK's login first, then the stored keys, after which isLogin is false.
        PDKClient.getInstance().logout();
        mSession.resetAccessToken();
    }

    /**
     * Page 0 loads the user's newest pins; each later page follows the previous response. The
     * listener gets null when logged out or past the last page.
     */
    public void getData(final SocialManager.OnCompleteListener onCompleteListener, int page) {
        // When logged out, null comes back before any SDK call, even for page 0.
        if (!mSession.isLogin()) {
            onCompleteListener.OnComplete(null);
            return;
        }

        PDKCallback callback = new PDKCallback() {
            @Override
            public void onSuccess(PDKResponse response) {
                // Kept before the list is built so that the next getData call can continue from
                // this page.
                lastResponse = response;
                ArrayList<SocialData> datas = new ArrayList<>();
                for (PDKPin pin : response.getPinList()) {
                    SocialData data = new SocialData();
                    data.setId(pin.getUid());
                    // Every pin gets the owner's name from the session, not from the pin.
                    data.setUserName(mSession.getUserName());
                    data.setImageUrl(pin.getImageUrl());
                    data.setUrl(pin.getUrl());
                    data.setType("PINTEREST");
                    // getCreatedAt gives a Date, and getTime turns it into milliseconds.
                    data.setTime(pin.getCreatedAt().getTime());
                    datas.add(data);
                }
                onCompleteListener.OnComplete(datas);
            }

            @Override
            public void onFailure(PDKException exception) {
                onCompleteListener.OnComplete(null);
            }
        };

        if (page == 0) {
            // The token comes from storage on page 0, so a login saved earlier is used without
            // signing in again.
            PDKClient.setOauthToken(mSession.getAccessToken());
            PDKClient.getInstance().getMyPins(PIN_FIELDS, callback);
        } else if (lastResponse != null && lastResponse.hasNext()) {
            // Loads the SDK's next link with the same callback; the page number only matters as 0
            // or not, so page 5 and page 1 behave alike.
            lastResponse.loadNext(callback);
        } else {
            // No previous response, or none with a next page, ends paging with null.
            onCompleteListener.OnComplete(null);
        }
    }

    public void showOnDevice(SocialData socialData) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialData.getUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The new-task flag lets the view intent start from a context that is not an Activity.
        mContext.startActivity(intent);
    }

    public interface OAuthAuthenticationListener {
        /**
         * Carries no user; the name and token are read from PinterestSession afterwards.
         */
        void onSuccess();

        void onFail(String msg);
    }
}
