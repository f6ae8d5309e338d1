/*
 * Presents a screen for choosing among six watch-face previews, choosing how often the background
 * changes, and signing in to or out of several photo services. Face and interval choices are only
 * staged in the pager and in tmpChangeInterval until Apply writes them to PreferenceUtil and asks
 * the bound SAPServiceProvider to send the preferences; Cancel reloads the saved values. onCreate
 * binds the service, starts the Facebook token and profile trackers, and connects the social list
 * to the socialAdmin callbacks. Each successful login or confirmed logout refreshes the list and
 * the preview and asks the service to refresh. onDestroy releases the binding and the trackers.
 */
package com.nordador.owatchface;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordador.owatchface.adapter.SocialListAdapter;
import com.nordador.owatchface.dialogs.DialogUtil;
import com.nordador.owatchface.dialogs.SimpleDialogListener;
import com.nordador.owatchface.extenal.facebook.FacebookSession;
import com.nordador.owatchface.extenal.flickr.FlickrApp;
import com.nordador.owatchface.extenal.flickr.FlickrBean;
import com.nordador.owatchface.extenal.instagram.InstagramApp;
import com.nordador.owatchface.extenal.instagram.InstagramBean;
import com.nordador.owatchface.extenal.pinterest.PinterestApp;
import com.nordador.owatchface.extenal.tumblr.TumblrApp;
import com.nordador.owatchface.extenal.tumblr.TumblrBean;
import com.nordador.owatchface.manager.SocialManager;
import com.nordador.owatchface.service.SAPServiceProvider;
import com.nordador.owatchface.util.PreferenceUtil;
import com.nordador.owatchface.views.PreviewView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pinterest.android.pdk.PDKClient;

import java.util.Arrays;

/**
 * The stored watch type counts from 1, while the pager index counts from 0. Apply adds 1 to the
 * index and Cancel subtracts 1 from the stored type, so both sides must keep that offset.
 */
public class MainActivity2 extends AppCompatActivity {
    /**
     * Lowest acceptable watch-side version, compared in checkWatchVersion against the reported
     * version with its dots removed. For example "1.9.5" becomes 195, which is below 200, so the
     * update dialog is shown.
     */
    public static final int nowWatchVersion	= 200;

    RecyclerView socialList;
    RelativeLayout btnCancel, btnApply;
    ImageView btnPreviewLeft, btnPreviewRight, btnMore;
    TextView previewTitle, btnInterval;
    PreviewView preview;
    LinearLayout layoutBottom;

    SocialListAdapter socialListAdapter;
    SocialManager socialManager;

    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;
    ProfileTracker profileTracker;


    PreferenceUtil preferenceUtil;
    /**
     * Blocks a second Instagram, Flickr or Tumblr login from starting while one is pending. Those
     * logins set it, and both their success and failure callbacks clear it. Pinterest login clears
     * it but never sets it.
     */
    boolean openDialog = false;

    /**
     * Interval in milliseconds chosen on screen but not yet saved. Only Apply persists it, and
     * Cancel overwrites it with the stored value.
     */
    long tmpChangeInterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Pinterest client is configured and connected before the layout is built. Its OAuth
        // answer comes back through onActivityResult.
        PDKClient.configureInstance(this, "YOUR_PINTEREST_APP_ID");
        PDKClient.getInstance().onConnect(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_2);

        socialList = (RecyclerView) findViewById(R.id.activity_main_social_list);
        btnCancel = (RelativeLayout) findViewById(R.id.activity_main_cancel);
        btnApply = (RelativeLayout) findViewById(R.id.activity_main_apply);
        btnPreviewLeft = (ImageView) findViewById(R.id.activity_main_clock_type_left);
        btnPreviewRight = (ImageView) findViewById(R.id.activity_main_clock_type_right);
        btnMore = (ImageView) findViewById(R.id.activity_main_more);
        btnInterval = (TextView) findViewById(R.id.activity_main_change_background_every_btn);
        previewTitle = (TextView) findViewById(R.id.activity_main_clock_type_text);
        preview = (PreviewView) findViewById(R.id.activity_main_clock_preview);
        layoutBottom = (LinearLayout) findViewById(R.id.activity_main_bottom_selector);

        // BIND_AUTO_CREATE starts the service if it is not already running. The binding completes
        // asynchronously, so mService stays null until onServiceConnected runs.
        Intent mainIntent = new Intent(this, SAPServiceProvider.class);
        bindService(mainIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);

        // A single callback manager is used both by loginFacebook and by onActivityResult, which
        // forwards login results into it.
        callbackManager = CallbackManager.Factory.create();

        socialList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        socialList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds a 45 px gap before the item at position 0 and after the item at position 4,
                // padding the ends of the horizontal list. Other items keep the default offsets.
                if (parent.getChildPosition(view) == 0)
                    outRect.left = 45;
                else if (parent.getChildPosition(view) == 4)
                    outRect.right = 45;
            }
        });
        socialListAdapter = new SocialListAdapter(this, socialAdmin);
        socialList.setAdapter(socialListAdapter);

        preferenceUtil = PreferenceUtil.getInstance(this);
        socialManager = SocialManager.getInstance(this);

        // Mirrors the SDK's current access token into FacebookSession. A new token is stored, and
        // a null token, as after a logout, resets the stored session.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                FacebookSession session = FacebookSession.getIntance(MainActivity2.this);
                if (currentAccessToken != null)
                    session.storeAccessToken(currentAccessToken);
                else {
                    session.resetAccessToken();
                }
            }
        };
        accessTokenTracker.startTracking();

        // When a profile becomes available, its name and a 200x200 picture URI are copied into the
        // session and the list is redrawn to show them. A null profile is ignored.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                if(currentProfile != null) {
                    FacebookSession.getIntance(MainActivity2.this).setUserName(currentProfile.getName());
                    FacebookSession.getIntance(MainActivity2.this).setUserProfileImage(currentProfile.getProfilePictureUri(200, 200).toString());

                    socialListAdapter.refresh();
                }
            }
        };
        profileTracker.startTracking();

        btnPreviewLeft.setOnClickListener(onClickListener);
        btnPreviewRight.setOnClickListener(onClickListener);
        btnApply.setOnClickListener(buttonOnClickListener);
        btnCancel.setOnClickListener(buttonOnClickListener);
        btnInterval.setOnClickListener(buttonOnClickListener);
        btnMore.setOnClickListener(buttonOnClickListener);

        // Sets the initial arrow visibility from the pager's current page. Index 0 hides the left
        // arrow and index 5 hides the right one. The watchValue block further down may set the
        // arrows again.
        int position = preview.getCurrentItem();
        if(position == 0) {
            btnPreviewLeft.setVisibility(View.GONE);
        } else if(position == 5) {
            btnPreviewRight.setVisibility(View.GONE);
        } else {
            btnPreviewLeft.setVisibility(View.VISIBLE);
            btnPreviewRight.setVisibility(View.VISIBLE);
        }

        preview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0) {
                    previewTitle.setText(R.string.watch_name_1);
                    btnPreviewLeft.setVisibility(View.GONE);
                    btnPreviewRight.setVisibility(View.VISIBLE);
                } else if(position == 1) {
                    previewTitle.setText(R.string.watch_name_2);
                    btnPreviewLeft.setVisibility(View.VISIBLE);
                    btnPreviewRight.setVisibility(View.VISIBLE);
                } else if(position == 2) {
                    previewTitle.setText(R.string.watch_name_3);
                    btnPreviewLeft.setVisibility(View.VISIBLE);
                    btnPreviewRight.setVisibility(View.VISIBLE);
                } else if(position == 3) {
                    previewTitle.setText(R.string.watch_name_4);
                    btnPreviewLeft.setVisibility(View.VISIBLE);
                    btnPreviewRight.setVisibility(View.VISIBLE);
                } else if(position == 4) {
                    previewTitle.setText(R.string.watch_name_5);
                    btnPreviewLeft.setVisibility(View.VISIBLE);
                    btnPreviewRight.setVisibility(View.VISIBLE);
                } else if(position == 5) {
                    previewTitle.setText(R.string.watch_name_6);
                    btnPreviewRight.setVisibility(View.GONE);
                    btnPreviewLeft.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Loads the saved interval into the staged copy so that the button label matches what is
        // stored.
        tmpChangeInterval = PreferenceUtil.getInstance(this).getIntervalChangeBg();
        showInterval();

        // Uses the stored 1-based watch type to set the title and arrows, for example 6 gives the
        // sixth name with only the left arrow visible. Values outside 1 to 6 leave the state set
        // earlier. This block does not move the pager.
        int watchValue = PreferenceUtil.getInstance(MainActivity2.this).getWatchType();
        if(watchValue == 1) {
            previewTitle.setText(R.string.watch_name_1);
            btnPreviewLeft.setVisibility(View.GONE);
            btnPreviewRight.setVisibility(View.VISIBLE);
        } else if(watchValue == 2) {
            previewTitle.setText(R.string.watch_name_2);
            btnPreviewLeft.setVisibility(View.VISIBLE);
            btnPreviewRight.setVisibility(View.VISIBLE);
        } else if(watchValue == 3) {
            previewTitle.setText(R.string.watch_name_3);
            btnPreviewLeft.setVisibility(View.VISIBLE);
            btnPreviewRight.setVisibility(View.VISIBLE);
        } else if(watchValue == 4) {
            previewTitle.setText(R.string.watch_name_4);
            btnPreviewLeft.setVisibility(View.VISIBLE);
            btnPreviewRight.setVisibility(View.VISIBLE);
        } else if(watchValue == 5) {
            previewTitle.setText(R.string.watch_name_5);
            btnPreviewLeft.setVisibility(View.VISIBLE);
            btnPreviewRight.setVisibility(View.VISIBLE);
        } else if(watchValue == 6) {
            previewTitle.setText(R.string.watch_name_6);
            btnPreviewRight.setVisibility(View.GONE);
            btnPreviewLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts the staged milliseconds to the button label, for example 60000 gives "1 min".
     */
    private void showInterval() {
        // Any stored value other than 10 s or 60 s is labelled "5 min", which matches
        // the else branch of the cycle in the interval button's click.
        if(tmpChangeInterval == 10 * 1000) {
            btnInterval.setText("10 sec");
        } else if(tmpChangeInterval == 60 * 1000){
            btnInterval.setText("1 min");
        } else
            btnInterval.setText("5 min");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to both the Facebook callback manager and the Pinterest client, so
        // whichever login flow started the child activity receives its answer.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        PDKClient.getInstance().onOauthResponse(requestCode, resultCode, data);
    }

    /**
     * Handles Apply, Cancel, the interval button and the More menu, telling them apart by view id.
     */
    private View.OnClickListener buttonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_main_apply:
                    // Stores the pager index plus one, so index 2 is saved as watch type 3. It
                    // then saves the staged interval, hides the Apply/Cancel bar and tells the
                    // service to push the preferences. This needs the service to be bound already.
                    PreferenceUtil.getInstance(MainActivity2.this).setWatchType(preview.getCurrentItem() + 1);
                    PreferenceUtil.getInstance(MainActivity2.this).setIntervalChangeBg(tmpChangeInterval);
                    layoutBottom.setVisibility(View.GONE);
                    mService.sendPreference();
                    break;
                case R.id.activity_main_cancel:
                    layoutBottom.setVisibility(View.GONE);
                    // Reverts to the saved face: a stored type of 3 moves the pager back to index
                    // 2. The staged interval and its label are then restored from preferences.
                    int watchValue = PreferenceUtil.getInstance(MainActivity2.this).getWatchType();
                    watchValue--;
                    preview.setCurrentItem(watchValue);
                    tmpChangeInterval = PreferenceUtil.getInstance(MainActivity2.this).getIntervalChangeBg();
                    showInterval();

                    break;
                case R.id.activity_main_change_background_every_btn:
                    // Cycles 10 sec -> 1 min -> 5 min -> 10 sec
                    if(tmpChangeInterval == 10 * 1000) {
                        tmpChangeInterval = 60 * 1000;
                        btnInterval.setText("1 min");
                    } else if(tmpChangeInterval == 60 * 1000) {
                        tmpChangeInterval = 5 * 60 * 1000;
                        btnInterval.setText("5 min");
                    } else {
                        tmpChangeInterval = 10 * 1000;
                        btnInterval.setText("10 sec");
                    }
                    // Shows the Apply/Cancel bar because the staged interval now differs from the
                    // saved one.
                    layoutBottom.setVisibility(View.VISIBLE);
                    break;
                case R.id.activity_main_more:
                {
                    // Builds a drop-down menu with tutorial and about entries. Each entry closes
                    // the popup after acting.
                    final PopupWindow popup = new PopupWindow(MainActivity2.this);
                    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.menu_more, null);

                    TextView tutorialText = (TextView) layout.findViewById(R.id.more_tutorial);
                    TextView aboutText = (TextView) layout.findViewById(R.id.more_about);

                    tutorialText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MainActivity2.this, TutorialActivity.class);
                            startActivity(intent);
                            popup.dismiss();
                        }
                    });

                    aboutText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // If the package lookup fails, the exception is only printed and the
                            // version label is left blank.
                            String version = "";
                            try {
                                version = "Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            LayoutInflater inflater = LayoutInflater.from(MainActivity2.this);
                            View dialogView = inflater.inflate(R.layout.dialog_about, null);
                            TextView textView = (TextView) dialogView.findViewById(R.id.dialog_about_txt_version);
                            textView.setText(version);
                            // The dialog has no title and a transparent window, so only the
                            // inflated about layout is visible. A touch outside the dialog closes
                            // it.
                            Dialog dialog = new Dialog(MainActivity2.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.addContentView(dialogView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            dialog.setCanceledOnTouchOutside(true);

                            dialog.show();
                            popup.dismiss();
                        }
                    });

                    popup.setContentView(layout);
                    popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popup.setTouchable(true);
                    // Making the popup focusable and giving it a background lets a touch outside
                    // it or the back key dismiss it.
                    popup.setFocusable(true);
                    popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popup.showAsDropDown(btnMore);
                    break;
                }
            }
        }
    };

    /**
     * The arrows step the pager one page at a time and show the Apply/Cancel bar, since the
     * visible face may no longer match the saved one.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.activity_main_clock_type_left:
                    preview.showPrevPreview();
                    layoutBottom.setVisibility(View.VISIBLE);
                    break;
                case R.id.activity_main_clock_type_right:
                    preview.showNextPreview();
                    layoutBottom.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Holds a reference only between onServiceConnected and onServiceDisconnected. The handlers
     * that call requestRefresh or sendPreference use it directly.
     */
    private SAPServiceProvider mService;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The binder is cast to the service's LocalBinder to reach the service object itself.
            // The activity then registers connectionListener and asks for a version check, whose
            // answer arrives in checkWatchVersion.
            mService = ((SAPServiceProvider.LocalBinder) service).getService();
            mService.setConnectionListener(connectionListener);
            mService.reqeustCheckVersion();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Called when the connection with the service is unexpectedly lost.
            mService = null;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * False until the first successful Facebook login. That first success starts the
     * publish-permission login, and the next success stores the token. Nothing here resets it
     * afterward.
     */
    boolean isFacebookReadComplete = false;
    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // First login grants read permissions; request publish permissions next
            if(!isFacebookReadComplete) {
                LoginManager.getInstance().logInWithPublishPermissions(MainActivity2.this, Arrays.asList("publish_actions"));
            } else {
                AccessToken token = loginResult.getAccessToken();
                FacebookSession.getIntance(MainActivity2.this).storeAccessToken(token);

                socialListAdapter.refresh();
                mService.requestRefresh();
                preview.refresh();
            }
            isFacebookReadComplete = true;
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {
            error.printStackTrace();
        }
    };

    /**
     * Callbacks invoked from the social list rows. Each login starts an OAuth flow through
     * SocialManager. Each logout first shows a confirmation dialog and clears the service only
     * when OK is pressed.
     */
    SocialListAdapter.SocialAdmin socialAdmin = new SocialListAdapter.SocialAdmin() {
        @Override
        public void loginPinterest() {
            socialManager.loginPinterest(new PinterestApp.OAuthAuthenticationListener() {
                @Override
                public void onSuccess() {
                    socialListAdapter.refresh();
                    openDialog = false;
                    mService.requestRefresh();

                    // After a Pinterest login, the activity finishes and starts a new copy of
                    // itself with CLEAR_TOP, so the screen is rebuilt rather than only refreshed.
                    finish();
                    Intent intent = new Intent(MainActivity2.this, MainActivity2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                @Override
                public void onFail(String msg) {
                    openDialog = false;

                    Toast.makeText(MainActivity2.this, msg, Toast.LENGTH_SHORT).show();
                }
            }, MainActivity2.this);
        }

        @Override
        public void logoutPinterest() {
            dialogUtil = DialogUtil.getInstance();
            dialogUtil.showLogoutDialog(MainActivity2.this, new SimpleDialogListener() {
                @Override
                public void onOkClickListener() {
                    super.onOkClickListener();
                    socialManager.logoutPinterest();
                    socialListAdapter.refresh();

                    mService.requestRefresh();
                    preview.refresh();
                }
            });
        }

        @Override
        public void loginInstagram() {
            // Does nothing while another guarded login is still pending.
            if(!openDialog) {
                openDialog = true;
                socialManager.loginInstagram(new InstagramApp.OAuthAuthenticationListener() {
                    @Override
                    public void onSuccess(InstagramBean instagramBean) {
                        socialListAdapter.refresh();
                        openDialog = false;
                        mService.requestRefresh();
                        preview.refresh();
                    }

                    @Override
                    public void onFail(String msg) {
                        openDialog = false;

                        Toast.makeText(MainActivity2.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }, MainActivity2.this);
            }
        }

        @Override
        public void logoutInstagram() {
            dialogUtil = DialogUtil.getInstance();
            dialogUtil.showLogoutDialog(MainActivity2.this, new SimpleDialogListener() {
                @Override
                public void onOkClickListener() {
                    super.onOkClickListener();
                    socialManager.logoutInstagram();
                    socialListAdapter.refresh();

                    mService.requestRefresh();
                    preview.refresh();
                }
            });
        }

        @Override
        public void loginFlickr() {
            if(!openDialog) {
                openDialog = true;
                socialManager.loginFlickr(new FlickrApp.OAuthAuthenticationListener() {
                    @Override
                    public void onSuccess(FlickrBean flickrBean) {
                        openDialog = false;
                        mService.requestRefresh();
                        socialListAdapter.refresh();
                        preview.refresh();
                    }

                    @Override
                    public void onFail(String msg) {
                        openDialog = false;

                        Toast.makeText(MainActivity2.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }, MainActivity2.this);
            }
        }

        @Override
        public void logoutFlickr() {
            dialogUtil = DialogUtil.getInstance();
            dialogUtil.showLogoutDialog(MainActivity2.this, new SimpleDialogListener() {
                @Override
                public void onOkClickListener() {
                    super.onOkClickListener();
                    socialManager.logoutFlickr();
                    socialListAdapter.refresh();

                    mService.requestRefresh();
                    preview.refresh();
                }
            });
        }

        @Override
        public void loginTumblr() {
            if(!openDialog) {
                openDialog = true;
                socialManager.loginTumblr(new TumblrApp.OAuthAuthenticationListener() {
                    @Override
                    public void onSuccess(final TumblrBean tumblrBean) {
                        // The updates are posted with runOnUiThread so that the adapter, the
                        // preview and openDialog are changed on the main thread, whatever thread
                        // calls onSuccess.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                socialListAdapter.refresh();
                                openDialog = false;

                                mService.requestRefresh();
                                preview.refresh();
                            }
                        });
                    }

                    @Override
                    public void onFail(String msg) {
                        // On failure the guard is cleared so a new attempt can start, and the
                        // message from the listener is shown as a toast.
                        openDialog = false;

                        Toast.makeText(MainActivity2.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }, MainActivity2.this);
            }
        }

        @Override
        public void logoutTumblr() {
            dialogUtil = DialogUtil.getInstance();
            dialogUtil.showLogoutDialog(MainActivity2.this, new SimpleDialogListener() {
                @Override
                public void onOkClickListener() {
                    super.onOkClickListener();
                    socialManager.logoutTumblr();
                    socialListAdapter.refresh();

                    mService.requestRefresh();
                    preview.refresh();
                }
            });
        }

        @Override
        public void loginFacebook() {
            // This login has no openDialog guard. Its result reaches facebookCallback through
            // callbackManager once onActivityResult forwards it.
            socialManager.loginFacebook(MainActivity2.this, callbackManager, facebookCallback);
        }

        @Override
        public void logoutFacebook() {
            dialogUtil = DialogUtil.getInstance();
            dialogUtil.showLogoutDialog(MainActivity2.this, new SimpleDialogListener() {
                @Override
                public void onOkClickListener() {
                    super.onOkClickListener();
                    socialManager.logoutFacebook();
                    mService.requestRefresh();
                    socialListAdapter.refresh();
                    preview.refresh();
                }
            });
        }
    };

    /**
     * Receives events from the service. Only the version check acts; connection changes are
     * ignored here.
     */
    SAPServiceProvider.ConnectionListener connectionListener = new SAPServiceProvider.ConnectionListener() {
        @Override
        public void onConnection() {

        }

        @Override
        public void connectionLost() {

        }

        @Override
        public void checkWatchVersion(String version) {
            // Version string like "2.0.0" is compared as the number 200
            boolean isUpdateFlag = true;
            if(version != null) {
                try {
                    // Dots are removed before parsing, for example "2.1" becomes 21. A string that
                    // cannot be parsed throws, the exception is swallowed, and the flag stays
                    // true. A null version also leaves it true, so in both cases the update dialog
                    // appears.
                    if(nowWatchVersion <= Integer.parseInt(version.replace(".", ""))) {
                        isUpdateFlag = false;
                    }
                } catch (Exception e) {}
            }

            if(isUpdateFlag) {
                DialogUtil.getInstance().showUpdateWatchDialog(MainActivity2.this, null);
            }
        }
    };

    /**
     * Reassigned from the DialogUtil singleton each time a logout dialog is shown.
     */
    DialogUtil dialogUtil;

    @Override
    protected void onDestroy() {
        // Unbinds the service connected in onCreate, stops both Facebook trackers so they no
        // longer call back into this activity, and stops the preview.
        super.onDestroy();
        unbindService(serviceConnection);
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
        preview.stop();
    }
}
