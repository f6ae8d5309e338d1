/*
 * Bridges the phone app and a watch over the Samsung Accessory SDK. The agent accepts watch
 * connections, keeps each socket in a map under a small numeric id, and sends everything it sends
 * to the most recently connected one. Incoming bytes are turned into text on the socket callback,
 * then posted to a background handler thread where the JSON msgId field picks a reply: the current
 * preference, social feed data, or an action on the phone. A bound client registers a
 * ConnectionListener to hear about connects, losses and the watch version carried in the first
 * message after registration. onCreate must finish its setup before data arrives, because dispatch
 * posts to the handler it creates.
 */
package com.nordador.owatchface.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.nordador.owatchface.R;
import com.nordador.owatchface.SplashActivity;
import com.nordador.owatchface.data.SocialData;
import com.nordador.owatchface.manager.SocialManager;
import com.nordador.owatchface.util.PreferenceUtil;
import com.google.gson.Gson;
import com.pinterest.android.pdk.PDKClient;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgent;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SAPServiceProvider extends SAAgent {

    public static final String TAG = "SAPServiceProvider";
    /**
     * Every outgoing send in this class uses this channel id; incoming messages are handled the
     * same way whatever channel they arrive on.
     */
    private static final int SOCIAL_WATCH_CHANNEL_ID = 133;

    /**
     * Created lazily on the first successful connection, so every reader checks it for null; keys
     * are connection ids in the range 0 to 255.
     */
    HashMap<Integer, SAPServiceProviderConnection> mConnectionsMap = null;
    private SA mAccessory;
    /**
     * Id of the connection that receives every send; set to the newest connection and reset to -1,
     * which no id can equal, when links close.
     */
    private int mKey;
    /**
     * Reported by isConnection; true after a successful connection, false after closeConnection,
     * onDestroy, or loss of the connection held in mKey.
     */
    private boolean connection;
    private Handler mBackgroundHandler;
    private Looper mLooper;
    private HandlerThread mThread;
    private ConnectionListener connectionListener;
    /**
     * Set when a listener is registered so that the next incoming message, and only that one,
     * forwards its version field to checkWatchVersion.
     */
    private boolean firstConnectionActivity = false;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Lets an in-process client that binds to the service get the service object itself and call
     * its public methods directly.
     */
    public class LocalBinder extends Binder {
        public SAPServiceProvider getService() {
            return SAPServiceProvider.this;
        }
    }

    public SAPServiceProvider() {
        // Registering the inner socket class here is what lets onServiceConnectionResponse cast
        // the socket it receives to SAPServiceProviderConnection.
        super(TAG, SAPServiceProvider.SAPServiceProviderConnection.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAccessory = new SA();
        try {
            mAccessory.initialize(this);
        } catch (SsdkUnsupportedException e) {
            // When the helper returns true the rest of setup is skipped, so the handler thread is
            // not created; it returns false only when an SDK update is merely recommended.
            if (processUnsupportedException(e))
                return;
        } catch (Exception e1) {
            e1.printStackTrace();
            // stopSelf only requests a stop; the rest of onCreate still runs afterwards.
            stopSelf();
        }
        PDKClient.configureInstance(getApplicationContext(),
                "YOUR_PINTEREST_APP_ID");
        // Incoming messages are handled on this dedicated thread, so the socket receive callback
        // returns as soon as a message is queued.
        mThread = new HandlerThread("Provider");
        mThread.start();
        mLooper = mThread.getLooper();
        if (mLooper == null)
            throw new RuntimeException("Could not get Looper from Handler Thread");
        mBackgroundHandler = new Handler(mLooper);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onLowMemory() {
        // Drops every watch socket before passing the event to the base class.
        closeConnection();
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Schedule a restart of this service one second after the task is removed
        Intent restartService = new Intent(getApplicationContext(),
                this.getClass());
        // Limiting the intent to this package makes it resolve only to this service class.
        restartService.setPackage(getPackageName());
        // FLAG_ONE_SHOT makes the pending intent usable once; request code 1 distinguishes it from
        // other pending intents for the same service.
        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(),
                1, restartService,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake the device, so the restart fires at
        // the first moment after one second that the device is awake.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePI);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thread is quit last; quit discards any messages still queued for dispatch.
        connection = false;
        closeConnection();
        if (mThread != null) {
            mThread.quit();
        }
    }

    /**
     * Closes and forgets every connection and clears both the target key and the connected flag;
     * it always returns true, even when no map exists yet.
     */
    public boolean closeConnection() {
        mKey = -1;
        if (mConnectionsMap != null) {
            // Keys are copied first because removing from the map while iterating its own key set
            // would throw ConcurrentModificationException.
            List<Integer> list = new ArrayList<Integer>(mConnectionsMap.keySet());
            for (int i : list) {
                SAPServiceProviderConnection socket = mConnectionsMap.get(i);
                socket.close();
                mConnectionsMap.remove(i);
            }
        }
        connection = false;
        return true;
    }

    @Override
    protected void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result) {
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent,
            SASocket socket, int result) {
        // Failed results and null sockets are ignored without notifying the listener.
        if (result == SAAgent.CONNECTION_SUCCESS && socket != null) {
            SAPServiceProviderConnection myConnection = (SAPServiceProviderConnection) socket;
            if (mConnectionsMap == null) {
                mConnectionsMap = new HashMap<Integer, SAPServiceProviderConnection>();
            }
            // The id is the low eight bits of the current time in milliseconds, so it lies between
            // 0 and 255; a clock value of 1000 gives 1000 & 255 = 232. Two connections whose times
            // share those low bits get the same id, and put replaces the earlier entry.
            myConnection.mConnectionId = (int) (System.currentTimeMillis() & 255);
            mConnectionsMap.put(myConnection.mConnectionId, myConnection);
            // The newest connection always becomes the send target, replacing any earlier one.
            mKey = myConnection.mConnectionId;
            connection = true;
            if (connectionListener != null) {
                connectionListener.onConnection();
            }
            Toast.makeText(getBaseContext(), R.string.ConnectionEstablishedMsg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onError(SAPeerAgent peerAgent, String errorMessage,
            int errorCode) {
        Log.e(TAG, "ERROR: " + errorCode + ": " + errorMessage);
    }

    public class SAPServiceProviderConnection extends SASocket {
        public static final String TAG = "SAPServiceProviderConnection";
        private int mConnectionId;

        public SAPServiceProviderConnection() {
            super(SAPServiceProvider.class.getName());
        }

        @Override
        public void onError(int channelId, String errorMessage, int errorCode) {
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            // The bytes are decoded with the platform default charset before being handed to the
            // dispatcher.
            String sendData = new String(data);
            onDataAvailableonChannel(this,
                    channelId, sendData);
        }

        @Override
        public void onServiceConnectionLost(int reason) {
            // The lost socket is dropped from the map by its own id.
            if (mConnectionsMap != null) {
                mConnectionsMap.remove(mConnectionId);
            }
            // Sends go to the newest connection, so only its loss ends the link.
            if (mKey == mConnectionId) {
                mKey = -1;
                connection = false;
            }
            // The listener hears about every lost socket, including older ones that were not the
            // send target, in which case the connected flag stays true.
            if (connectionListener != null) {
                connectionListener.connectionLost();
            }
        }
    }

    /**
     * Logs the exception and maps its type to whether onCreate should stop: vendor or device types
     * also request stopSelf, missing or outdated libraries are only logged, and any type not
     * listed keeps the default true.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        e.printStackTrace();
        int errType = e.getType();
        boolean exitFlag = true;
        if ((SsdkUnsupportedException.VENDOR_NOT_SUPPORTED == errType)
                || (SsdkUnsupportedException.DEVICE_NOT_SUPPORTED == errType)) {
            stopSelf();
        } else if (SsdkUnsupportedException.LIBRARY_NOT_INSTALLED == errType) {
            Log.e(TAG,
                    "You need to install Samsung Accessory SDK to use this application.");
        } else if (SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED == errType) {
            Log.e(TAG,
                    "You need to update Samsung Accessory SDK to use this application.");
        } else if (SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED == errType) {
            Log.e(TAG,
                    "We recommend that you update your Samsung Accessory SDK before using this application.");
            exitFlag = false;
        }
        return exitFlag;
    }

    /**
     * Parsing and dispatch happen on the background handler; the connection and channelId are not
     * used in choosing a reply, only the msgId field.
     */
    private void onDataAvailableonChannel(
            SAPServiceProviderConnection connection, long channelId,
            final String data) {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(data);
                    // A message without msgId throws here and is dropped by the catch at the end,
                    // before anything is sent.
                    String msgId = object.getString("msgId");
                    String version = null;
                    try {
                        // version is optional and stays null when absent, which is what
                        // checkWatchVersion then receives.
                        version = object.getString("version");
                    } catch (JSONException e) {
                    }
                    
                    // Runs once per setConnectionListener call, on the first message handled after
                    // it, whatever that message's msgId.
                    if(firstConnectionActivity){
                        firstConnectionActivity = false;
                        connectionListener.checkWatchVersion(version);
                    }
                    
                    if (msgId.equals("preference")) {
                        // The preference reply is the raw preference string, not a JSON envelope
                        // like the other replies.
                        sendPreference();
                    } else if (msgId.equals("request_social_data_next")) {
                        String type = null;

                        try {
                            // A missing snsType leaves type null, which sendSocialDataNext treats
                            // as a request without a type.
                            type = object.getString("snsType");
                        } catch (JSONException e) {
                        }

                        sendSocialDataNext(type);
                    } else if (msgId.equals("request_social_data")) {
                        String type = null;

                        try {
                            type = object.getString("snsType");
                        } catch (JSONException e) {
                        }

                        // sendSocialData passes null or unrecognised types to the untyped fetch.
                        sendSocialData(type);
                    } else if (msgId.equals("request_i_like_it")) {
                        // The whole raw message string, not a parsed field, is passed on to the
                        // social manager.
                        SocialManager.getInstance(getApplicationContext()).iLikeIt(data);
                    } else if (msgId.equals("request_show_on_device")) {
                        SocialManager.getInstance(getApplicationContext()).showOnDevice(data);
                    } else if (msgId.equals("request_go_to_mobile")) {
                        Intent intent = new Intent(getApplicationContext(),
                                SplashActivity.class);
                        // NEW_TASK is needed because the activity is started from a service
                        // context rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Callbacks for a bound client; checkWatchVersion is called from the background handler thread
     * during message dispatch.
     */
    public interface ConnectionListener {
        public void onConnection();

        public void connectionLost();
        
        public void checkWatchVersion(String version);
    }

    /**
     * Replacing the listener re-arms the one-time version check, so each new listener gets the
     * version from the next incoming message.
     */
    public void setConnectionListener(ConnectionListener listener) {
        firstConnectionActivity = true;
        connectionListener = listener;
    }

    public boolean isConnection() {
        return connection;
    }

    /**
     * Wraps the current preference as a JSON request; Gson writes the byte array as a JSON array
     * of numbers. Nothing is sent or reported when there is no map or no connection under mKey.
     */
    public void requestRefresh() {
        PreferenceUtil util = PreferenceUtil.getInstance(getApplicationContext());
        RequestToWatch request = new RequestToWatch();

        request.msgId = "request_refresh";
        request.data = util.getCurrentPreference().getBytes();

        Gson gson = new Gson();

        if (mConnectionsMap != null) {
            if (mConnectionsMap.get(mKey) != null) {
                try {
                    mConnectionsMap.get(mKey).send(SOCIAL_WATCH_CHANNEL_ID,
                            gson.toJson(request).getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Same envelope as requestRefresh with a different msgId; a version in the next incoming
     * message reaches checkWatchVersion only if a listener was set just before.
     */
    public void reqeustCheckVersion() {
        PreferenceUtil util = PreferenceUtil.getInstance(getApplicationContext());
        RequestToWatch request = new RequestToWatch();

        request.msgId = "request_check_version";
        request.data = util.getCurrentPreference().getBytes();

        Gson gson = new Gson();

        if (mConnectionsMap != null) {
            if (mConnectionsMap.get(mKey) != null) {
                try {
                    mConnectionsMap.get(mKey).send(SOCIAL_WATCH_CHANNEL_ID,
                            gson.toJson(request).getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when a target connection exists and the send did not throw; false covers
     * no map, no target and an IOException alike.
     */
    public boolean sendPreference() {
        if (mConnectionsMap != null) {
            if (mConnectionsMap.get(mKey) != null) {
                PreferenceUtil util = PreferenceUtil.getInstance(getApplicationContext());
                try {
                    mConnectionsMap.get(mKey).send(SOCIAL_WATCH_CHANNEL_ID,
                            util.getCurrentPreference().getBytes());
                    return true;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * The fetch completes later: the listener looks up the target connection only when the data
     * arrives, so whichever connection holds mKey at that moment gets the reply.
     */
    public void sendSocialData(String snsType) {
        final SocialManager socialManager = SocialManager
                .getInstance(getApplicationContext());

        SocialManager.OnCompleteListener completeListener = new SocialManager.OnCompleteListener() {
            @Override
            public void OnComplete(ArrayList<SocialData> datas) {
                if (mConnectionsMap != null) {
                    if (mConnectionsMap.get(mKey) != null) {
                        try {
                            // versionCode is appended to an empty string to make it text; if the
                            // package lookup fails it stays empty and the reply is still sent.
                            String versionCode = "";

                            try {
                                versionCode += getPackageManager()
                                        .getPackageInfo(getPackageName(), 0).versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            SendSocialData socialData = new SendSocialData();

                            socialData.msgId = "request_social_data";
                            socialData.networkOnline = socialManager.isOnline();
                            socialData.preference = PreferenceUtil
                                    .getInstance(getApplicationContext())
                                    .getCurrentPreference();
                            socialData.mobileVersion = versionCode;

                            socialData.data = datas;

                            Gson gson = new Gson();
                            mConnectionsMap.get(mKey).send(
                                    SOCIAL_WATCH_CHANNEL_ID,
                                    gson.toJson(socialData).getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        };

        // Only these five names select a per-network fetch; null or any other value, for example a
        // misspelled name, fetches without a type.
        if ("PINTEREST".equals(snsType)
                || "INSTAGRAM".equals(snsType)
                || "FLICKR".equals(snsType)
                || "TUMBLR".equals(snsType)
                || "FACEBOOK".equals(snsType)) {
            socialManager.getSocialData(snsType, completeListener);
        } else {
            socialManager.getSocialData(completeListener);
        }
    }

    /**
     * Unlike sendSocialData, any non-null type goes to the typed fetch, and the reply leaves
     * mobileVersion null, which default Gson omits from the JSON.
     */
    public void sendSocialDataNext(String snsType) {
        final SocialManager socialManager = SocialManager
                .getInstance(getApplicationContext());

        SocialManager.OnCompleteListener completeListener = new SocialManager.OnCompleteListener() {
            @Override
            public void OnComplete(ArrayList<SocialData> datas) {
                if (mConnectionsMap != null) {
                    if (mConnectionsMap.get(mKey) != null) {

                        try {
                            SendSocialData socialData = new SendSocialData();

                            socialData.msgId = "request_social_data_next";
                            socialData.networkOnline = socialManager.isOnline();
                            socialData.preference = PreferenceUtil
                                    .getInstance(getApplicationContext())
                                    .getCurrentPreference();
                            socialData.data = datas;

                            Gson gson = new Gson();

                            mConnectionsMap.get(mKey).send(
                                    SOCIAL_WATCH_CHANNEL_ID,
                                    gson.toJson(socialData).getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        };

        if (snsType != null)
            socialManager.getSocialDataNext(snsType, completeListener);
        else
            socialManager.getSocialDataNext(completeListener);

    }

    /**
     * Envelope for phone-initiated requests; Gson serializes fields by name, so renaming them
     * changes the JSON the watch receives.
     */
    class RequestToWatch {
        String msgId;
        byte[] data;
    }

    /**
     * Reply body for social data requests; field names become JSON keys, and data holds whatever
     * list the social manager returned.
     */
    class SendSocialData {
        String msgId;
        boolean networkOnline;
        ArrayList<SocialData> data;
        String preference;
        String mobileVersion;
    }
}
