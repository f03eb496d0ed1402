/*
 * Runs Google Sign-In inside a host FragmentActivity, then exchanges the resulting Google identity
 * with a remote user-center service for a platform session. The host constructs the object, calls
 * init() before login() or logout(), and must forward its onActivityResult so the sign-in result
 * reaches this class. A successful sign-in stores a JSON session token in the shared
 * UserInforApplication singleton and posts GUI_REQUEST_SERVER to myMessageHandler. That case shows
 * a progress dialog and, after one second, starts a worker thread that posts either a login
 * (userload) or a binding request, chosen by isBinding. Each worker reports its outcome as another
 * message, with a server status code left in mReturnMsg. A "201" login answer leads on to
 * registration, and success writes session data to shared preferences, the login history database
 * and the registered listeners.
 */
package com.vellavik.usercentersdk.thirdparty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.vellavik.usercentersdk.KZSdkPlatform;
import com.vellavik.usercentersdk.db.DBManager;
import com.vellavik.usercentersdk.db.UserHistory;
import com.vellavik.usercentersdk.platform.AccountLoginingDialog;
import com.vellavik.usercentersdk.platform.KZAppInfor;
import com.vellavik.usercentersdk.util.PublicToolUtil;
import com.vellavik.usercentersdk.util.ResourceManager;
import com.vellavik.usercentersdk.util.UserInforApplication;
import com.linekong.util.Base64;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * google平台登陆功能API
 */
public class GoogleLogin implements GoogleApiClient.OnConnectionFailedListener
{

    /**
     * Server status code meaning the account does not exist; it is also reused as a Message.what
     * value that starts registration, so it must stay distinct from the GUI_* message codes.
     */
    public static final int ACCOUNT_NO_EXIST = 201;
    public static final int PASSWORD_NOT_MATCH_ACCOUNT = 29;
    public static final int ACCOUNT_IS_NOT_LEGAL = -1202;
    /**
     * Message.what codes for myMessageHandler; the values 0, 1, -1, 2, 68 and -2 must stay
     * distinct from each other and from ACCOUNT_NO_EXIST, because one switch dispatches on all of
     * them.
     */
    protected static final int GUI_REQUEST_SERVER = 0;
    protected static final int GUI_STOP_START_DIALOG = 1;
    protected static final int GUI_STOP_FAILE = -1;
    protected static final int GUI_BINDING_SUCCESS = 2;
    protected static final int GUI_BINDING_FAILE = 68;
    protected static final int GUI_REGISTER_FAILE = -2;
    /**
     * Registration failure status compared against mReturnMsg in the GUI_REGISTER_FAILE case.
     */
    protected final int ACCOUNT_IS_EXITS = 14;
    protected static int SDK_NOT_INIT = 65537;
    /**
     * If loginState equals this value when a login result arrives, the success path clears the
     * login instead of completing it, and the failure path shows nothing.
     */
    protected static int LOGIN_CANCEL = 4;
    /**
     * Server status codes for binding failures; each is matched against mReturnMsg in the
     * GUI_BINDING_FAILE case to pick a prompt string.
     */
    public static int GUI_BINDING_ACCOUNT_NO_EXIST = 63;
    public static int GUI_ACCOUNT_ALREADY_BINDING = 67;
    public static int GUI_ACCOUNT_ALREADY_BINDING_2 = 69;
    public static int GUI_ACCOUNT_ALREADY_BINDING_5 = 610;
    public static int GUI_ACCOUNT_ALREADY_BINDING_6 = 611;
    public static int GUI_ACCOUNT_ALREADY_BINDING_7 = 612;
    /**
     * Built in init(); login() and logout() both depend on it, so init() must run first.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Log tag used by every log call in this class.
     */
    private String TAG = "tordevan";
    private Activity mActivity;
    private FragmentActivity fmActivity;
    /**
     * Holds whichever instance was constructed last; getInstance() returns null until a
     * constructor has run.
     */
    private static GoogleLogin _instance = null;
    /**
     * Status code handed from a worker thread to the handler; it is always written before the
     * matching message is sent, and the handler reads it when choosing a toast text.
     */
    private int mReturnMsg = 0;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private SharedPreferences mSp;
    /**
     * User type sent with the login request; "4" is restored after every successful login or
     * binding, while registration switches it to mThirdPartyType.
     */
    public String mUserType = "4";
    public String registerType = "thirdParty";
    public String mThirdPartyType = "google";
    public String mBindingTypeString = "thirdParty";
    /**
     * Chooses the server call made after sign-in: false posts the userload request, true posts the
     * binding request.
     */
    public boolean isBinding = false;
    /**
     * Optional dialog from the two-argument constructor; it is dismissed only when a binding
     * succeeds.
     */
    private Dialog mLastDialog;
    /**
     * Compared with LOGIN_CANCEL on both the success and failure paths and reset to 0 afterwards.
     */
    private int loginState = 0;
    /**
     * Request code for the sign-in activity; onActivityResult ignores every other code, so both
     * uses must stay the same.
     */
    private final static int RC_GET_TOKEN = 9002;
    /**
     * JSON built from the Google account in onActivityResult and stored as the
     * UserInforApplication token before the login request is sent.
     */
    private String Session = "";
    /**
     * Key/value pairs parsed from assets/config.xml; it stays null if reading or parsing fails.
     */
    public Map<String, String> configInfo = null;
    /**
     * Web client ID passed to requestIdToken; an ID token is only issued for a correctly
     * configured ID.
     */
    private String serverClientId = "";
    /**
     * Read from config.xml and sent as the "sign" field of the session JSON.
     */
    private String GoogleGameID;

    /**
     * Casts the activity to FragmentActivity, so passing any other kind of Activity throws
     * ClassCastException; it also replaces the static instance.
     */
    public GoogleLogin(Activity _mActivity)
    {
        mActivity = _mActivity;
        fmActivity = (FragmentActivity) mActivity;
        _instance = this;
    }

    /**
     * Same as the one-argument constructor, and also keeps a dialog to close once binding
     * succeeds.
     */
    public GoogleLogin(Activity _mActivity, Dialog dialog)
    {
        mActivity = _mActivity;
        fmActivity = (FragmentActivity) mActivity;
        _instance = this;
        mLastDialog = dialog;
    }

    /**
     * Returns the most recently constructed instance, or null if none has been built.
     */
    public static GoogleLogin getInstance()
    {
        return _instance;
    }

    /**
     * Loads config.xml and reads the client ID and game ID from it, warns if the client ID is
     * malformed, then builds sign-in options asking for an ID token and email. It creates a
     * GoogleApiClient with enableAutoManage, so the client connects and disconnects with the
     * fragment activity's lifecycle and unresolvable connection errors reach onConnectionFailed. A
     * read failure is only printed, and then both IDs keep their defaults.
     */
    public void init()
    {
        try
        {
            configInfo = PublicToolUtil.getConfigInfo(mActivity.getResources().getAssets().open(
                    "config.xml"));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Log.d(TAG, "===initGoogleLogin");
        // Without this check a missing config would throw NullPointerException; with it,
        // serverClientId stays "" and GoogleGameID stays null.
        if (configInfo != null)
        {
            serverClientId = configInfo.get("SERVER_CLIENT_ID");
            Log.d(TAG, "serverClientId===" + serverClientId);
            GoogleGameID = configInfo.get("GoogleGameID");
            Log.d(TAG, "GoogleGameID===" + GoogleGameID);
        }
        // Only a warning: the client is still built with whatever ID was read.
        validateServerClientID();
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId).requestEmail().build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(fmActivity)
                .enableAutoManage(fmActivity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        Log.d(TAG, "Google init server_cilent_id==" + serverClientId);
        Log.d(TAG, "Google init finish!!");
    }

    /**
     * Shows a long toast and logs a warning when the ID is null or, after trimming, does not end
     * with the Google client suffix. For example "x.apps.googleusercontent.com" passes, while ""
     * fails.
     */
    private void validateServerClientID()
    {
        String suffix = ".apps.googleusercontent.com";
        if (serverClientId == null || !serverClientId.trim().endsWith(suffix))
        {
            String message = "Invalid server client ID in strings.xml, must end with "
                    + suffix;
            Log.w(TAG, message);
            Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Marks the flow as a Google third-party login in this object and in UserInforApplication,
     * then launches the Google sign-in activity from the UI thread. The result comes back through
     * the host's onActivityResult with RC_GET_TOKEN.
     */
    public void login()
    {
        Log.d(TAG, "===login");
        mUserType = "4";
        registerType = "thirdParty";
        mThirdPartyType = "google";
        mBindingTypeString = "thirdParty";
        // The login and register requests read thirdPartyType from the singleton, not from this
        // field, so it is copied there before sign-in starts.
        UserInforApplication.getInstance().setmThirdPartyType(mThirdPartyType);
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                // Started on the fragment activity, so the host must route that activity's
                // onActivityResult to this class.
                fmActivity.startActivityForResult(signInIntent, RC_GET_TOKEN);
            }
        });
    }

    /**
     * Builds the session JSON that becomes the server-side token. For example, ("googlenew",
     * "123", "tok") gives {"type":"googlenew","uid":"123","token":"tok","sign":<GoogleGameID>}.
     * org.json drops a key whose value is null, so a missing GoogleGameID leaves "sign" out.
     */
    private String getJsonStr(String type,String uid,String idToken)
    {
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("type", type);
            jo.put("uid", uid);
            jo.put("token", idToken);
            jo.put("sign",GoogleGameID);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * Signs the Google account out on the UI thread and logs the result; it does not change any
     * state in UserInforApplication.
     */
    public void logout()
    {
        mActivity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // signOut throws IllegalStateException when the client is not connected yet,
                    // which is why the call is wrapped in a try block.
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    Log.d(TAG, "signOut:onResult:" + status);
                                    if(status.getStatus().isSuccess())
                                    {
                                        Log.d(TAG,"退出成功！！"+status.getStatus().isSuccess());
                                    }
                                }
                            });
                }
                catch (Exception e)
                {
                    // Any exception from signOut is only logged, and nothing is reported back to
                    // the caller.
                    Log.e(TAG, "java.lang.IllegalStateException: GoogleApiClient is not connected yet." );
                    Log.e(TAG, "===抛出调用google Logout接口崩溃");
                }
            }
        });

    }

    /**
     * Receives failures from the auto-managed client; it only logs them, so sign-in then simply
     * does not complete.
     */
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        // An unresolvable error has occurred and Google APIs (including Sign-In)
        // will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
    }

    /**
     * Creates a new modal progress dialog each time it is called and keeps it in mProgressDialog
     * for hideProgressDialog; any exception while showing it is ignored.
     */
    private void showLoading(String msg)
    {
        try
        {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog stays until a worker thread calls hideProgressDialog.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        }
        catch (Exception e)
        {
        }
    }

    private ProgressDialog mProgressDialog = null;

    /**
     * Hide the progress dialog if it is currently showing.
     */
    private void hideProgressDialog()
    {
        // Setting the field to null makes a second call a no-op, which matters because several
        // result paths call this.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
    /**
     * Handles only RC_GET_TOKEN. It needs both an account ID and an ID token; when either is
     * missing or sign-in failed, it only logs, and no listener is told.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "===handleActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (requestCode == RC_GET_TOKEN)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "onActivityResult:GET_TOKEN:success:" + result.getStatus().isSuccess());
            Log.d(TAG,"requestcode::" + requestCode);
            Log.d(TAG,"resultCode::" + resultCode);
            Log.d(TAG," result.getStatus()::" + result.getStatus());
            if (result.isSuccess())
            {
                GoogleSignInAccount acct = result.getSignInAccount();
                String idToken = acct.getIdToken();

                Log.d(TAG, "===idToken:" + (idToken != null));
                if (acct.getId() != null && acct.getIdToken() != null)
                {
                    Log.d(TAG, acct.getId());
                    // The token field carries the whole session JSON built by getJsonStr, not the
                    // raw ID token.
                    Session = getJsonStr("googlenew", acct.getId(), acct.getIdToken());
                    // The userload request reads its token parameter from the singleton, so this
                    // must be stored before the message is sent.
                    UserInforApplication.getInstance().setmToken(Session);
                    Message message = new Message();
                    message.what = GUI_REQUEST_SERVER;
                    // Hands the rest of the flow to myMessageHandler, whose GUI_REQUEST_SERVER
                    // case chooses between login and binding.
                    myMessageHandler.sendMessage(message);
                }
                else
                {
                    Log.d(TAG, "===获取失败！！！");
                }
            }
            else
            {
                Log.d(TAG, "===获取失败！！！");
            }
        }
    }


    /**
     * Created without an explicit Looper, so it is bound to the Looper of the thread that
     * constructs GoogleLogin. Every case that shows a toast or dialog therefore needs that thread
     * to be the UI thread. Worker threads send their results here as message codes, and mReturnMsg
     * carries the status code.
     */
    Handler myMessageHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case GUI_REQUEST_SERVER:
                    // The dialog stays up during the one-second delay and the request, and is
                    // hidden on every result branch of the worker.
                    showLoading(strings.Connecting);
                    if (!isBinding)
                    {
                        Handler mHandler = new Handler();
                        // The delay runs on this handler's thread, and the network call then moves
                        // to a new thread so it never blocks that thread.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 延迟请求服务端结果
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        String result = "";
                                        // A fresh client is made for each request and shut down in
                                        // finally, so no connections are shared between requests.
                                        HttpClient httpClient = new DefaultHttpClient();
                                        HttpEntity entity;
                                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                                        String url = "https://usercenter01.paycenter.example/PayCenter/user/userload";
                                        HttpPost request = new HttpPost(url);
                                        // Account and password come from the singleton as they
                                        // are, which may be empty for a pure third-party login;
                                        // the token is the session JSON from onActivityResult.
                                        list.add(new BasicNameValuePair("game", KZAppInfor.getInstance().getmGameID()));
                                        list.add(new BasicNameValuePair("account", UserInforApplication.getInstance().getmPassportName()));
                                        list.add(new BasicNameValuePair("password", UserInforApplication.getInstance().getPassword()));
                                        list.add(new BasicNameValuePair("deviceId", PublicToolUtil.getSID(mActivity)));
                                        list.add(new BasicNameValuePair("deviceType", PublicToolUtil.getDeviceType()));
                                        list.add(new BasicNameValuePair("systemVersion", PublicToolUtil.getSystemVersion()));
                                        list.add(new BasicNameValuePair("systemType", PublicToolUtil.getSystemType()));
                                        list.add(new BasicNameValuePair("otherInfo", PublicToolUtil.getOtherInfo()));
                                        list.add(new BasicNameValuePair("channel", KZAppInfor.getInstance().getmChannelID()));
                                        list.add(new BasicNameValuePair("cookie", UserInforApplication.getInstance().getmCookie()));
                                        list.add(new BasicNameValuePair("userType", mUserType));
                                        list.add(new BasicNameValuePair("thirdPartyAccount", UserInforApplication.getInstance().getmThirdPartyAccount()));
                                        list.add(new BasicNameValuePair("thirdPartyType", UserInforApplication.getInstance().getmThirdPartyType()));
                                        list.add(new BasicNameValuePair("token", UserInforApplication.getInstance().getmToken()));
                                        try {
                                            // If encoding fails, the request is still sent, only
                                            // without a body.
                                            entity = new UrlEncodedFormEntity(list, "utf-8");
                                            request.setEntity(entity);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            HttpResponse response = null;
                                            response = httpClient.execute(request);
                                            Log.i(TAG, "===response code:" + response.getStatusLine().getStatusCode());
                                            Log.i(TAG, "===response getAllHeaders:" + response.getAllHeaders());
                                            Log.i(TAG, "===response.getStatusLine():" + response.getStatusLine());
                                            // Any non-200 status reports failure code -202 without
                                            // reading the body.
                                            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                                                result = EntityUtils.toString(response.getEntity());
                                                // The body is URL-decoded before JSON parsing, so
                                                // the server's JSON may arrive percent-encoded.
                                                result = URLDecoder.decode(result, "utf-8");
                                                // An empty body or "{}" counts as failure -202.
                                                if (!TextUtils.isEmpty(result) && !result.equals("{}")) {
                                                    JSONObject mJSONObject = new JSONObject(result);
                                                    // "data" is read with getString before isSuccess is
                                                    // checked, so a body without "data" throws
                                                    // JSONException, ends in the catch below and reports
                                                    // -202, even when it is a normal failure reply.
                                                    String data = mJSONObject.getString("data");
                                                    String loginResult = mJSONObject.optString("isSuccess");
                                                    String mMessage = mJSONObject.optString("message");
                                                    String statusCode = mJSONObject.optString("statusCode");
                                                    UserInforApplication.getInstance().setmCallBackMessage(mMessage);
                                                    Log.i(TAG, "loginResult:" + loginResult + ";mMessage=" + mMessage + ";statusCode=" + statusCode);
                                                    // Success is the string "true" in isSuccess; any
                                                    // other value, including a missing one, takes the
                                                    // failure branch.
                                                    if (loginResult.equals("true")) {
                                                        hideProgressDialog();
                                                        JSONObject dataObject = new JSONObject(data);
                                                        // The server token replaces the session JSON in the
                                                        // singleton, so later requests such as binding send
                                                        // the server token.
                                                        UserInforApplication.getInstance().setmToken(dataObject.optString("token"));
                                                        UserInforApplication.getInstance().setmGuid(dataObject.optString("guid"));
                                                        UserInforApplication.getInstance().setmCookie(dataObject.optString("cookies"));
                                                        UserInforApplication.getInstance().setmAccountType(dataObject.optString("type"));
                                                        Log.e(TAG, "guid=" + dataObject.optString("guid") + ";type=" + dataObject.optString("type"));
                                                        // Builds the callback payload from a fixed type
                                                        // string and the server token; the success case
                                                        // later passes it to the login listener.
                                                        Map<String, String> datas = new HashMap<String, String>();
                                                        datas.put("type", "kongzhongpaycenter");
                                                        datas.put("token", dataObject.optString("token"));
                                                        JSONObject JSONOBJ = new JSONObject(datas);
                                                        UserInforApplication.getInstance().setmCallBackData(JSONOBJ.toString());
                                                        Message msg = new Message();
                                                        msg.what = GUI_STOP_START_DIALOG;
                                                        myMessageHandler.sendMessage(msg);
                                                    } else {
                                                        hideProgressDialog();
                                                        // Status "201" is routed to the ACCOUNT_NO_EXIST
                                                        // case, which registers the account instead of
                                                        // reporting failure.
                                                        if (statusCode.equals("201")) {
                                                            Message msg = new Message();
                                                            msg.what = ACCOUNT_NO_EXIST;
                                                            myMessageHandler.sendMessage(msg);
                                                        } else {
                                                            // A non-numeric statusCode, such as a missing one
                                                            // read as "", throws NumberFormatException, which
                                                            // the catch below turns into -202.
                                                            mReturnMsg = Integer.valueOf(statusCode);
                                                            Message msg = new Message();
                                                            msg.what = GUI_STOP_FAILE;
                                                            myMessageHandler.sendMessage(msg);
                                                        }
                                                    }
                                                } else {
                                                    // -202 is the generic code for an empty, malformed
                                                    // or unreachable response; it matches no specific
                                                    // prompt, so the generic failure text is shown.
                                                    hideProgressDialog();
                                                    mReturnMsg = -202;
                                                    Message msg = new Message();
                                                    msg.what = GUI_STOP_FAILE;
                                                    myMessageHandler.sendMessage(msg);
                                                }
                                            } else {
                                                hideProgressDialog();
                                                mReturnMsg = -202;
                                                Message msg = new Message();
                                                msg.what = GUI_STOP_FAILE;
                                                myMessageHandler.sendMessage(msg);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            hideProgressDialog();
                                            mReturnMsg = -202;
                                            Message msg = new Message();
                                            msg.what = GUI_STOP_FAILE;
                                            myMessageHandler.sendMessage(msg);
                                        } finally {
                                            // Runs on every path, so each request's connections
                                            // are released even after an exception.
                                            httpClient.getConnectionManager().shutdown();
                                        }
                                    }
                                }.start();
                            }
                        }, 1000);

                    }
                    else
                    {
                        // 当用户账号未绑定GooglePlus,需要请求服务端执行绑定GooglePlus账号这操作
                        Handler mHandler = new Handler();
                        // Binding path: sends the current token together with the account
                        // credentials, email and guid, and reports GUI_BINDING_SUCCESS or
                        // GUI_BINDING_FAILE.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 延迟请求服务端结果
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        String result = "";
                                        HttpClient httpClient = new DefaultHttpClient();
                                        HttpEntity entity;
                                        List<NameValuePair> list = new ArrayList<NameValuePair>();
                                        String url = "https://usercenter01.paycenter.example/PayCenter/user/binding";
                                        HttpPost request = new HttpPost(url);
                                        // The token here is whatever the singleton holds at this
                                        // point, either the session JSON from sign-in or a server
                                        // token from an earlier login.
                                        list.add(new BasicNameValuePair("token", UserInforApplication.getInstance().getmToken()));
                                        list.add(new BasicNameValuePair("thirdPartyType", UserInforApplication.getInstance().getmThirdPartyType()));
                                        list.add(new BasicNameValuePair("bindingType", mBindingTypeString));
                                        list.add(new BasicNameValuePair("account", UserInforApplication.getInstance().getmPassportName()));
                                        list.add(new BasicNameValuePair("password", UserInforApplication.getInstance().getPassword()));
                                        list.add(new BasicNameValuePair("rePassword", UserInforApplication.getInstance().getmConfirmPassword()));
                                        list.add(new BasicNameValuePair("email", UserInforApplication.getInstance().getmEmail()));
                                        // signGuid is the guid saved by an earlier successful
                                        // login or register reply.
                                        list.add(new BasicNameValuePair("signGuid", UserInforApplication.getInstance().getmGuid()));
                                        list.add(new BasicNameValuePair("deviceId", PublicToolUtil.getSID(mActivity)));
                                        list.add(new BasicNameValuePair("deviceType", PublicToolUtil.getDeviceType()));
                                        list.add(new BasicNameValuePair("systemVersion", PublicToolUtil.getSystemVersion()));
                                        list.add(new BasicNameValuePair("systemType", PublicToolUtil.getSystemType()));
                                        list.add(new BasicNameValuePair("channel", KZAppInfor.getInstance().getmChannelID()));
                                        list.add(new BasicNameValuePair("otherInfo", PublicToolUtil.getOtherInfo()));
                                        try {
                                            entity = new UrlEncodedFormEntity(list, "utf-8");
                                            request.setEntity(entity);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            HttpResponse response = null;
                                            response = httpClient.execute(request);
                                            Log.i(TAG, "===response code:" + response.getStatusLine().getStatusCode());
                                            Log.i(TAG, "===response getAllHeaders:" + response.getAllHeaders());
                                            Log.i(TAG, "===response.getStatusLine():" + response.getStatusLine());
                                            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                                                result = EntityUtils.toString(response.getEntity());
                                                result = URLDecoder.decode(result, "utf-8");
                                                Log.i(TAG, "kzsdk_http result:" + result);
                                                // The binding reply needs no "data" field; only
                                                // isSuccess, message and statusCode are read.
                                                if (!TextUtils.isEmpty(result) && !result.equals("{}")) {
                                                    JSONObject mJSONObject = new JSONObject(result);
                                                    String loginResult = mJSONObject.optString("isSuccess");
                                                    String mMessage = mJSONObject.optString("message");
                                                    String statusCode = mJSONObject.optString("statusCode");
                                                    UserInforApplication.getInstance().setmCallBackMessage(mMessage);
                                                    Log.i(TAG, ";loginResult===:" + loginResult + ";mMessage=" + mMessage);
                                                    if (loginResult.equals("true")) {
                                                        hideProgressDialog();
                                                        Message msg = new Message();
                                                        msg.what = GUI_BINDING_SUCCESS;
                                                        myMessageHandler.sendMessage(msg);
                                                    } else {
                                                        hideProgressDialog();
                                                        // For example, statusCode "67" sets mReturnMsg to
                                                        // 67, and the failure case then shows the
                                                        // already-bound prompt; a non-numeric code falls
                                                        // into the catch and becomes -202.
                                                        mReturnMsg = Integer.valueOf(statusCode);
                                                        Message msg = new Message();
                                                        msg.what = GUI_BINDING_FAILE;
                                                        myMessageHandler.sendMessage(msg);
                                                    }
                                                } else {
                                                    hideProgressDialog();
                                                    mReturnMsg = -202;
                                                    Message msg = new Message();
                                                    msg.what = GUI_BINDING_FAILE;
                                                    myMessageHandler.sendMessage(msg);
                                                }
                                            } else {
                                                hideProgressDialog();
                                                mReturnMsg = -202;
                                                Message msg = new Message();
                                                msg.what = GUI_BINDING_FAILE;
                                                myMessageHandler.sendMessage(msg);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            hideProgressDialog();
                                            mReturnMsg = -202;
                                            Message msg = new Message();
                                            msg.what = GUI_BINDING_FAILE;
                                            myMessageHandler.sendMessage(msg);
                                        } finally {
                                            httpClient.getConnectionManager().shutdown();
                                        }
                                    }

                                }.start();
                            }
                        }, 1000);
                    }
                    break;
                // Login completion: shows a success toast, resets the user type to "4", enables
                // the floating bar and persists the session before deciding between cancel and
                // finish.
                case GUI_STOP_START_DIALOG:
                    Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_login_success), Toast.LENGTH_SHORT).show();
                    mUserType = "4";
                    UserInforApplication.getInstance().setmUserType(mUserType);
                    UserInforApplication.getInstance().setShowFloatBar(true);
                    UserInforApplication.getInstance().setLogout(false);
                    // Saves cookie, userType and thirdPartyType to private preferences; commit
                    // writes them synchronously before the activity is finished below.
                    mSp = mActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSp.edit();
                    Log.d(TAG, "userType===" + UserInforApplication.getInstance().getmUserType());
                    Log.d(TAG, "thirdPartyType===" + UserInforApplication.getInstance().getmThirdPartyType());
                    editor.putString("cookie", UserInforApplication.getInstance().getmCookie());
                    editor.putString("userType", UserInforApplication.getInstance().getmUserType());
                    editor.putString("thirdPartyType", UserInforApplication.getInstance().getmThirdPartyType());
                    editor.commit();
                    Log.d(TAG, "loginstatesuccess:" + loginState);
                    Log.d(TAG, "loginstatesuccess:" + LOGIN_CANCEL);
                    // When a cancel was recorded, the server login is undone locally by clearing
                    // the login flag and the credentials, and loginState is reset so the next
                    // attempt is handled normally.
                    if(loginState == LOGIN_CANCEL)
                    {
                        UserInforApplication.getInstance().setLogin(false);
                        UserInforApplication.getInstance().setmPassportName("");
                        UserInforApplication.getInstance().setPassword("");
                        loginState = 0;
                    }
                    else
                    {
                        UserInforApplication.getInstance().setLogin(true);

                        // Finishes the host activity before the listener and database work below,
                        // which still use mActivity as a Context.
                        mActivity.finish();
                        Log.d(TAG, "===登陆成功");
                        // The listener receives the JSON built from the server token; a null
                        // listener is skipped.
                        if (UserInforApplication.getInstance().getmLoginListener() != null) {
                            UserInforApplication.getInstance().getmLoginListener().onSuccess(UserInforApplication.getInstance().getmCallBackData());
                        }

                        mActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
                        // Writes a login history row with the current time, status 1 and the
                        // Base64-encoded password, updating it when isExist reports a match and
                        // adding it otherwise; both branches close the database.
                        DBManager dbManager = new DBManager(mActivity);
                        UserHistory userhistory = new UserHistory();
                        userhistory.setUsername(UserInforApplication.getInstance().getmPassportName());
                        userhistory.setLastLoginTime(PublicToolUtil.getNowTime());
                        userhistory.setStatus(1);
                        userhistory.setPassword(Base64.encodeObject(UserInforApplication.getInstance().getPassword()));
                        if (dbManager.isExist(userhistory)) {
                            Log.i(TAG, "保存密码成功");
                            dbManager.updateUserHistory(userhistory);
                            dbManager.closeDB();
                        } else {
                            Log.i(TAG, "保存密码成功");
                            dbManager.add(userhistory);
                            dbManager.closeDB();
                        }
                        // The floating bar is shown only on this path, not on the cancel path.
                        KZSdkPlatform.getInstance().showFloatingBar();
                    }
                    break;
                case ACCOUNT_NO_EXIST://userload请求服务端账号不存在时开启注册操作
                    // Registration sends the third-party type as userType ("google" after
                    // login()), unlike the login request, which sends "4".
                    mUserType = mThirdPartyType;
                    UserInforApplication.getInstance().setmUserType(mUserType);
                    showLoading(strings.Connecting);
                    Handler mHandler = new Handler();
                    // Same delay-then-thread pattern as the login request, and the progress dialog
                    // is shown again for it.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 延迟请求服务端结果
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    String result = "";
                                    HttpClient httpClient = new DefaultHttpClient();
                                    HttpEntity entity;
                                    List<NameValuePair> list = new ArrayList<NameValuePair>();
                                    // The register request repeats the login parameters and adds
                                    // phone, email and registerType, all read from the singleton
                                    // and the fields of this class.
                                    String url = "https://usercenter01.paycenter.example/PayCenter/user/register";
                                    HttpPost request = new HttpPost(url);
                                    list.add(new BasicNameValuePair("game", KZAppInfor.getInstance().getmGameID()));
                                    list.add(new BasicNameValuePair("account", UserInforApplication.getInstance().getmPassportName()));
                                    list.add(new BasicNameValuePair("password", UserInforApplication.getInstance().getPassword()));
                                    list.add(new BasicNameValuePair("deviceId", PublicToolUtil.getSID(mActivity)));
                                    list.add(new BasicNameValuePair("deviceType", PublicToolUtil.getDeviceType()));
                                    list.add(new BasicNameValuePair("systemVersion", PublicToolUtil.getSystemVersion()));
                                    list.add(new BasicNameValuePair("systemType", PublicToolUtil.getSystemType()));
                                    list.add(new BasicNameValuePair("otherInfo", PublicToolUtil.getOtherInfo()));
                                    list.add(new BasicNameValuePair("channel", KZAppInfor.getInstance().getmChannelID()));
                                    list.add(new BasicNameValuePair("cookie", UserInforApplication.getInstance().getmCookie()));
                                    list.add(new BasicNameValuePair("userType", mUserType));
                                    list.add(new BasicNameValuePair("thirdPartyAccount", UserInforApplication.getInstance().getmThirdPartyAccount()));
                                    list.add(new BasicNameValuePair("thirdPartyType", UserInforApplication.getInstance().getmThirdPartyType()));
                                    list.add(new BasicNameValuePair("token", UserInforApplication.getInstance().getmToken()));
                                    list.add(new BasicNameValuePair("phone", UserInforApplication.getInstance().getmPhoneNumber()));
                                    list.add(new BasicNameValuePair("email", UserInforApplication.getInstance().getmEmail()));
                                    list.add(new BasicNameValuePair("registerType", registerType));
                                    try {

                                        entity = new UrlEncodedFormEntity(list, "utf-8");
                                        request.setEntity(entity);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        HttpResponse response = null;
                                        response = httpClient.execute(request);
                                        Log.i(TAG, "===response code:" + response.getStatusLine().getStatusCode());
                                        Log.i(TAG, "===response getAllHeaders:" + response.getAllHeaders());
                                        Log.i(TAG, "===response.getStatusLine():" + response.getStatusLine());
                                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                                            result = EntityUtils.toString(response.getEntity());
                                            result = URLDecoder.decode(result, "utf-8");
                                            if (!TextUtils.isEmpty(result) && !result.equals("{}")) {
                                                JSONObject mJSONObject = new JSONObject(result);
                                                // As in the login request, a reply without "data"
                                                // throws here and is reported as -202.
                                                String data = mJSONObject.getString("data");
                                                String loginResult = mJSONObject.optString("isSuccess");
                                                String mMessage = mJSONObject.optString("message");
                                                String statusCode = mJSONObject.optString("statusCode");
                                                UserInforApplication.getInstance().setmCallBackMessage(mMessage);
                                                Log.i(TAG, "loginResult:" + loginResult + ";mMessage=" + mMessage + ";statusCode=" + statusCode);
                                                if (loginResult.equals("true")) {
                                                    hideProgressDialog();
                                                    JSONObject dataObject = new JSONObject(data);
                                                    UserInforApplication.getInstance().setmToken(dataObject.optString("token"));
                                                    UserInforApplication.getInstance().setmGuid(dataObject.optString("guid"));
                                                    UserInforApplication.getInstance().setmCookie(dataObject.optString("cookies"));
                                                    UserInforApplication.getInstance().setmAccountType(dataObject.optString("type"));
                                                    Log.e(TAG, "guid=" + dataObject.optString("guid") + ";type=" + dataObject.optString("type"));
                                                    Map<String, String> datas = new HashMap<String, String>();
                                                    datas.put("type", "kongzhongpaycenter");
                                                    datas.put("token", dataObject.optString("token"));
                                                    JSONObject JSONOBJ = new JSONObject(datas);
                                                    UserInforApplication.getInstance().setmCallBackData(JSONOBJ.toString());
                                                    // The register listener is called from this worker
                                                    // thread, not from the handler's thread, and only
                                                    // when one is set.
                                                    if (UserInforApplication.getInstance().getmRegisterListener() != null) {
                                                        UserInforApplication.getInstance().getmRegisterListener().onSuccess(UserInforApplication.getInstance().getmCallBackData());
                                                    }
                                                    // Registration success then goes through the full
                                                    // login completion case, so the login listener is
                                                    // also called, and userType is reset to "4".
                                                    Message msg = new Message();
                                                    msg.what = GUI_STOP_START_DIALOG;
                                                    myMessageHandler.sendMessage(msg);
                                                } else {
                                                    hideProgressDialog();
                                                    // For example, statusCode "14" gives
                                                    // ACCOUNT_IS_EXITS, and "-1202" gives the
                                                    // illegal-input prompt in GUI_REGISTER_FAILE.
                                                    mReturnMsg = Integer.valueOf(statusCode);
                                                    Message msg = new Message();
                                                    msg.what = GUI_REGISTER_FAILE;
                                                    myMessageHandler.sendMessage(msg);
                                                }
                                            } else {
                                                hideProgressDialog();
                                                mReturnMsg = -202;
                                                Message msg = new Message();
                                                msg.what = GUI_REGISTER_FAILE;
                                                myMessageHandler.sendMessage(msg);
                                            }
                                        } else {
                                            hideProgressDialog();
                                            mReturnMsg = -202;
                                            Message msg = new Message();
                                            msg.what = GUI_REGISTER_FAILE;
                                            myMessageHandler.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        hideProgressDialog();
                                        mReturnMsg = -202;
                                        Message msg = new Message();
                                        msg.what = GUI_REGISTER_FAILE;
                                        myMessageHandler.sendMessage(msg);
                                    } finally {
                                        httpClient.getConnectionManager().shutdown();
                                    }
                                }
                            }.start();
                        }

                    }, 1000);

                    break;
                case GUI_STOP_FAILE://控制提示信息，如果用户取消登陆不提示，如果登陆失败提示
                    Log.i(TAG,"loginstate:" + loginState);
                    Log.i(TAG,"loginstate:" + LOGIN_CANCEL);
                    // The break inside each branch ends the case, so control never falls through
                    // into GUI_BINDING_SUCCESS.
                    if (loginState == LOGIN_CANCEL) {
                        loginState = 0;
                        break;
                    } else {
                        String infor;
                        // Status 29 gives the password mismatch text and 201 the account-missing
                        // text; any other code, including -202, gives the generic login failure
                        // text.
                        if (mReturnMsg == PASSWORD_NOT_MATCH_ACCOUNT) {
                            infor = mActivity.getResources().getString(ResourceManager.kz_sdk_account_password_not_match);
                        } else if (mReturnMsg == ACCOUNT_NO_EXIST) {
                            infor = mActivity.getResources().getString(ResourceManager.kz_sdk_account_no_exist);
                        } else {
                            infor = mActivity.getResources().getString(ResourceManager.kz_sdk_login_fail);
                        }
                        Toast.makeText(mActivity, infor, Toast.LENGTH_SHORT).show();
                        // When the flag in AccountLoginingDialog is set, a failed login also opens
                        // the blocking dialog that quits the app.
                        if (AccountLoginingDialog.mShowDialog) {
                            ShowDialog(mActivity);
                        }
                        break;
                    }
                // Binding completion: closes the optional dialog from the constructor, finishes
                // the host activity, restores user type "4", persists the same preference keys as
                // a login, then tells the binding listener "1".
                case GUI_BINDING_SUCCESS:
                    Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.kz_sdk_bind_mobile_success_hint), Toast.LENGTH_SHORT).show();
                    if (mLastDialog != null) {
                        mLastDialog.dismiss();
                    }
                    mActivity.finish();
                    mUserType = "4";
                    UserInforApplication.getInstance().setmUserType(mUserType);
                    UserInforApplication.getInstance().setShowFloatBar(true);
                    UserInforApplication.getInstance().setLogout(false);
                    mSp = mActivity.getSharedPreferences("kz_sdk_configuration", Context.MODE_PRIVATE);
                    SharedPreferences.Editor tempEditor = mSp.edit();
                    Log.d(TAG, "userType===" + UserInforApplication.getInstance().getmUserType());
                    Log.d(TAG, "thirdPartyType===" + UserInforApplication.getInstance().getmThirdPartyType());
                    tempEditor.putString("cookie", UserInforApplication.getInstance().getmCookie());
                    tempEditor.putString("userType", UserInforApplication.getInstance().getmUserType());
                    tempEditor.putString("thirdPartyType", UserInforApplication.getInstance().getmThirdPartyType());
                    tempEditor.commit();
                    if (UserInforApplication.getInstance().getmBindingListener() != null) {
                        UserInforApplication.getInstance().getmBindingListener().onSuccess("1");
                    }
                    break;
                // Maps binding status codes to prompts; for example 610 gives prompt_5, and
                // unknown codes or -202 give the general binding hint. The listener always
                // receives -1, whatever the code.
                case GUI_BINDING_FAILE:
                    String bindinginfor;
                    if (mReturnMsg == GUI_BINDING_ACCOUNT_NO_EXIST) {
                        bindinginfor = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_4);
                    } else if (mReturnMsg == GUI_ACCOUNT_ALREADY_BINDING) {
                        bindinginfor = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_3);
                    } else if (mReturnMsg == GUI_ACCOUNT_ALREADY_BINDING_2) {
                        bindinginfor = mActivity.getResources().getString(ResourceManager.kz_sdk_account_is_bind);
                    } else if (mReturnMsg == GUI_ACCOUNT_ALREADY_BINDING_5) {
                        bindinginfor = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_5);
                    } else if (mReturnMsg == GUI_ACCOUNT_ALREADY_BINDING_6) {
                        bindinginfor = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_6);
                    } else if (mReturnMsg == GUI_ACCOUNT_ALREADY_BINDING_7) {
                        bindinginfor = mActivity.getResources().getString(ResourceManager.kz_sdk_string_account_binding_prompt_7);
                    } else {
                        bindinginfor = mActivity.getResources().getString(ResourceManager.kz_sdk_bind_hint_string);
                    }
                    Toast.makeText(mActivity, bindinginfor, Toast.LENGTH_SHORT).show();
                    if (UserInforApplication.getInstance().getmBindingListener() != null) {
                        UserInforApplication.getInstance().getmBindingListener().onFailed(-1);
                    }
                    break;
                // Maps registration codes to a toast: 14 means the account exists, -1202 means
                // illegal input, and anything else means generic failure. No listener is called on
                // this path.
                case GUI_REGISTER_FAILE:
                    String inforRegister;
                    Log.d(TAG,"===GUI_REGISTER_FAILE///mReturnMsg===" + mReturnMsg);
                    if (mReturnMsg == ACCOUNT_IS_EXITS) {
                        inforRegister = mActivity.getResources().getString(ResourceManager.kz_sdk_account_is_exist);
                    } else if (mReturnMsg == ACCOUNT_IS_NOT_LEGAL) {
                        inforRegister = mActivity.getResources().getString(ResourceManager.kz_sdk_input_illegal_hint);
                    } else {
                        inforRegister = mActivity.getResources().getString(ResourceManager.kz_sdk_register_fail);
                    }
                    Toast.makeText(mActivity, inforRegister, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    /**
     * The lifecycle hooks only log; the GoogleApiClient lifecycle is handled by enableAutoManage
     * instead.
     */
    public void onStart()
    {
        Log.d(TAG, "===Platform///onStart");
    }


    public void onResume()
    {
        Log.d(TAG, "===Platform///onResume");
    }


    public void onPause()
    {
        Log.d(TAG, "===Platform///onPause");
    }


    public void onDestroy()
    {
        Log.d(TAG, "===Platform///onDestroy");
    }

    /**
     * Shows a modal notice whose only button finishes this activity and the platform's activity,
     * then ends the process with System.exit(0).
     */
    private void ShowDialog(Context mContext)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage("Current network is not stable, please quit game and log in again");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mActivity.finish();
                KZSdkPlatform.getInstance().mActivity.finish();
                System.exit(0);
            }
        });

        AlertDialog alertDialog = builder.create();
        // With cancel disabled, back and outside touches cannot close the dialog, so OK is the
        // only way out.
        alertDialog.setCancelable(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning true consumes the search key so it cannot act behind the dialog; every
                // other key, including back, is passed on, and back does nothing because the
                // dialog is not cancelable.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        alertDialog.show();
    }

    /**
     * Hard-coded English UI texts; Connecting is the message shown by the progress dialog before
     * each server request.
     */
    private static final class strings
    {
        public static String NetworkError = "Network error，please retry";
        public static String Connecting = "Connecting, please wait";
        public static String InitFailure = "InitFailure, the game will quit";
    }
}
