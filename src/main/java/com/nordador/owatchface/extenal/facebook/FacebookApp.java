/*
 * Reads the logged-in user's Facebook feed page by page through the Graph API and turns each post
 * into a SocialData item for a SocialManager listener. It also handles login, logout, liking an
 * object and opening a post in a viewer. getData starts from the first page, or reuses the
 * next-page request that the shared graphResponse callback saved, so pages must be fetched in
 * order starting from index 0. Login is checked through FacebookSession before each request, and
 * the callback reports to the listener stored by the latest getData call.
 */
package com.nordador.owatchface.extenal.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nordador.owatchface.data.SocialData;
import com.nordador.owatchface.manager.SocialManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookApp {
    private Context context;
    private FacebookSession session;
    /**
     * Rebuilt on each response; it holds the posts parsed from the latest page.
     */
    private ArrayList<SocialData> datas = null;
    /**
     * The pending request: the first-page request at first, then the next-page request set by each
     * response. It is null when no further page is known.
     */
    private GraphRequest graphRequest;
    private SocialManager.OnCompleteListener onCompleteListener;

    public FacebookApp(Context context) {
        this.context = context;
        session = FacebookSession.getIntance(context);
    }

    /**
     * The callback is registered on the shared LoginManager before login starts, so that the
     * result routed through callbackManager reaches it. Only the user_posts read permission is
     * requested.
     */
    public void login(Activity activity, CallbackManager callbackManager, FacebookCallback<LoginResult> loginResultFacebookCallback){
        LoginManager.getInstance().registerCallback(callbackManager, loginResultFacebookCallback);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("user_posts"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * pageIndex 0 starts over from the first feed page, and any other value fetches the page after
     * the last one received. The listener gets null when the user is logged out or when no next
     * page is known.
     */
    public void getData(SocialManager.OnCompleteListener onCompleteListener, int pageIndex) {
        if (session.isLogin()) {
            this.onCompleteListener = onCompleteListener;
            AccessToken accessToken = session.getAccessToken();

            if(pageIndex ==0){
                graphRequest = GraphRequest.newGraphPathRequest(accessToken, "/me/feed", graphResponse);
                Bundle parameters = new Bundle();
                // The parser reads id, from.name, full_picture and updated_time from these fields.
                parameters.putString("fields", "id,from,full_picture,updated_time,fan_count,link");
                graphRequest.setParameters(parameters);
            }else{
                if(graphRequest == null) {
                    onCompleteListener.OnComplete(null);
                    return;
                }
                // Attaches graphResponse to the saved next-page request, so its result is parsed
                // the same way as the first page.
                graphRequest.setCallback(graphResponse);
            }

            graphRequest.executeAsync();
        }else{
            onCompleteListener.OnComplete(null);
        }

    }
    /**
     * Posts a like on the object whose Graph id is targetId. No callback is attached, and the
     * method does nothing when the user is logged out.
     */
    public void iLikeIt(String targetId){
        if (session.isLogin()) {
            new GraphRequest(session.getAccessToken(), "/" + targetId + "/likes", null, HttpMethod.POST).executeAsync();
        }
    }

    /**
     * Opens the item's page by its id in whatever app handles the URL. FLAG_ACTIVITY_NEW_TASK is
     * added because the stored context need not be an activity.
     */
    public void showOnDevice(SocialData data){
        Uri uri = Uri.parse("http://www.facebook.com/"+data.getId());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    GraphRequest.Callback graphResponse = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            // Saved before parsing so that the next getData call pages forward. The SDK returns
            // null here when the response has no next page.
            graphRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);

            try {
                // A fresh list is made per page, so a failed parse hands the listener an empty or
                // partial list, never the previous page's posts.
                datas = new ArrayList<>();
                JSONArray dataArray = response.getJSONObject().getJSONArray("data");
                for(int i=0; i<dataArray.length(); i++){
                    // A post missing any field read below, for example one with no full_picture,
                    // throws JSONException and only that post is skipped.
                    try {
                        JSONObject jsonObject = dataArray.getJSONObject(i);
                        String picId = jsonObject.getString("id");
                        String userName = jsonObject.getJSONObject("from").getString("name");
                        String pictureUrl = jsonObject.getString("full_picture");

                        String time = jsonObject.getString("updated_time"); //yyyy-MM-dd'T'HH:mm:ssZ
                        // In this pattern Z reads a numeric offset such as +0000. A parse failure
                        // here is not a JSONException, so it ends the loop through the outer
                        // catch, and the posts parsed so far are kept.
                        long updateTime = DateTime.parse(time, DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")).getMillis();

                        SocialData data = new SocialData();
                        data.setId(picId);
                        data.setUserName(userName);
                        data.setImageUrl(pictureUrl);
                        data.setType("FACEBOOK");

                        data.setTime(updateTime);
                        datas.add(data);
                    }catch(JSONException e){

                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Reached after every response, always with a non-null list.
            onCompleteListener.OnComplete(datas);
        }
    };
}
