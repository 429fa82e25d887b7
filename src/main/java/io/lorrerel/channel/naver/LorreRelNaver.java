/*
 * Adapts the Naver OAuth login library to the LorreRel channel interface. doInit reads the client
 * id, secret and title from string resources and initializes a static OAuthLogin instance.
 * doLogin, doLocalUser, doLogout and doValidLogin check that instance first and log (and, where a
 * listener is available, report error 2003) when doInit has not set it. doLogin runs the OAuth
 * screen and maps its outcome to the listener. doLocalUser fetches the profile on a background
 * task, records the provider and social id on the LorreRel singleton, and returns the user info.
 */
package io.lorrerel.channel.naver;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

import org.json.JSONObject;

public class LorreRelNaver implements LorreRelChannelInterface {
    /**
     * Static, so it is shared across instances. It stays null until doInit runs with a non-empty
     * id and secret.
     */
    private static OAuthLogin mOAuthLoginInstance;

    public LorreRelNaver() {
        // The constructor only logs this channel's version string, read from resources.
        Log.i("version", "LorreRelNaver : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_channelnaver_version));
    }

    @Override
    public void doInit(Activity activity) {
        LorreRelLog.d("doInit");
        String naverId = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_naver_clientid);
        String naverSecret = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_naver_secretid);
        String naverTitle = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_app_title);
        // Without a client id and secret, init is skipped and the instance stays null, so later
        // calls log and fail.
        if (TextUtils.isEmpty(naverId) || TextUtils.isEmpty(naverSecret)) {
            LorreRelLog.e("If use NaverLogin that you must set 'lorrerel_naver_clientid' and 'lorrerel_naver_secretid' in build.gradle!");
            return;
        }
        mOAuthLoginInstance = OAuthLogin.getInstance();
        // The title read above is passed along with the credentials. An empty title does not block
        // init.
        mOAuthLoginInstance.init(activity, naverId, naverSecret, naverTitle);
    }

    @Override
    public void doLogin(final Activity activity, int retry, @NonNull final LorreRelChannelListener listener) {
        LorreRelLog.d("doLogin - " + retry);

        // Reports a failure to the listener when uninitialized.
        if (mOAuthLoginInstance == null) {
            LorreRelLog.e("not initialize yet. ignored");
            listener.onFailure(new LorreRelError(2003, "not initialize yet"));
            return;
        }

        mOAuthLoginInstance.startOauthLoginActivity(activity, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                if (success) {
                    // Naver 의 경우, 토큰을 사용하지는 않고 프로필 정보 요청 API 실행의 가부를 토큰의 가부로 판단한다.
                    // success 유무만 LorreRelListener 측에 전달하는 역할.
                    if (listener != null) {
                        // An empty string is passed because no token is handed back here.
                        // doLocalUser later proves the session by calling the profile API.
                        listener.onSuccess("");
                    }
                } else {
                    OAuthErrorCode errorCode = mOAuthLoginInstance.getLastErrorCode(activity);
                    String errorDesc = mOAuthLoginInstance.getLastErrorDesc(activity);
                    if (listener != null) {
                        // A user cancel maps to onCancel. Any other error becomes LorreRel error
                        // 2003 carrying Naver's code and description.
                        if (errorCode == OAuthErrorCode.CLIENT_USER_CANCEL) {
                            listener.onCancel();
                        } else {
                            listener.onFailure(new LorreRelError(2003, "errorCode : " + errorCode.getCode() + ", errorDesc : " + errorDesc));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void doLocalUser(final Activity activity, @NonNull final LorreRelListener listener) {
        LorreRelLog.d("doLocalUser");

        // A null activity or listener returns silently, unlike the other paths, so nothing is
        // reported.
        if (activity == null || listener == null) {
            LorreRelLog.w("required activity and listener");
            return;
        }

        if (mOAuthLoginInstance == null) {
            LorreRelLog.e("not initialize yet. ignored");
            listener.onFailure(new LorreRelError(2003, "not initialize yet"));
            return;
        }

        // The profile request runs on a worker thread. The listener is called from onPostExecute
        // on the main thread.
        new RequestApiTask(activity, listener).execute();
    }

    @Override
    public void doLogout(Activity activity, LorreRelListener listener) {
        LorreRelLog.d("doLogout");

        if (mOAuthLoginInstance == null) {
            LorreRelLog.e("not initialize yet. ignored");
            if (listener != null) {
                listener.onFailure(new LorreRelError(2003, "not initialize yet"));
            }
            return;
        }

        // Logout
        mOAuthLoginInstance.logout(activity);

        // The listener, when given, hears of the logout.
        if (listener != null) {
            listener.onSuccess("");

        }

    }

    @Override
    public void doUnregister(Activity activity, @NonNull LorreRelListener listener) {
        // Only logs: the listener is never called, so a caller waiting on it gets no answer.
        LorreRelLog.d("doUnregister");
    }

    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Always returns false. The login outcome arrives through the OAuthLoginHandler given in
        // doLogin, not through the activity result.
        return false;
    }

    @Override
    public boolean doValidLogin(Activity activity) {
        LorreRelLog.d("doValidLogin");
        if (mOAuthLoginInstance == null) {
            LorreRelLog.e("not initialize yet. ignored");
            return false;
        }

        // Only the OK state counts as logged in. Every other state, and an uninitialized instance,
        // gives false.
        return (mOAuthLoginInstance.getState(activity) == OAuthLoginState.OK);
    }

    private class RequestApiTask extends AsyncTask<Void, Void, String> {

        private Activity activity;
        private LorreRelListener listener;

        public RequestApiTask(Activity activity, LorreRelListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "https://openapi.naver.com/v1/nid/me";
            // The stored access token is read and sent on the worker thread. requestApi returns
            // the raw response body as a string.
            String accessToken = mOAuthLoginInstance.getAccessToken(activity);
            return mOAuthLoginInstance.requestApi(activity, accessToken, url);
        }

        @Override
        protected void onPostExecute(String content) {
            try {
                JSONObject object = new JSONObject(content);
                // Success needs both resultcode "00" and message "success". The profile sits under
                // "response" and is re-parsed from its string form, so
                // {"resultcode":"00","message":"success","response":{"id":"x"}} yields id "x".
                if (object.optString("resultcode").equals("00") && object.optString("message").equals("success")) {
                    JSONObject response = new JSONObject(object.optString("response"));
                    // Set socialProvider
                    LorreRel.getInstance().setSocialProvider(LorreRelChannelType.NAVER.name().toLowerCase());
                    // Set socialId
                    LorreRel.getInstance().setSocialId(response.optString("id"));
                    // The user info is built from id, name, an empty value, email and another
                    // empty value. Any field missing in the response becomes an empty string
                    // through optString.
                    listener.onSuccess(new LorreRelUserInfo(response.optString("id"), response.optString("name"), "", response.optString("email"), ""));
                } else {
                    // Naverでトークンの有効期限がなくなったらlogoutを実行します。
                    if(object.optString("resultcode").equals("024") || object.optString("resultcode").equals("028")){
                        if(mOAuthLoginInstance != null){
                            mOAuthLoginInstance.logout(activity);
                        }
                    }
                    // The error text joins Naver's result code and message, for example "024,
                    // Authentication failed".
                    listener.onFailure(new LorreRelError(2003, object.optString("resultcode") + ", " + object.optString("message")));
                }
            } catch (Exception e) {
                LorreRelLog.e("RequestApiTask - onPostExecute", e);
                // A body that is not valid JSON, or any other exception here, is logged and
                // reported as the generic error 2003.
                listener.onFailure(new LorreRelError(2003, "RequestApiTask exception occurs. Check the log."));
            }
        }
    }
}
