/*
 * Splash activity that starts the ad SDK, sends an install report tagged with the advertising id,
 * checks runtime permissions, and then hands off to the game's main activity. Each onStart that
 * finds no run in progress calls onSplashStop. That leads to initIve, which runs the SDK, creates
 * the static handler and calls initAdid. initAdid looks up the ad id and sends the report on a
 * one-thread executor, then runs the permission check on that same thread. The reply to the report
 * comes back to MyHandler as message 1. Permission and notification-settings results return
 * through onRequestPermissionsResult and onActivityResult, which either start the game activity or
 * show a dialog.
 */
package com.lordefen.finalhunter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.morefun.unisdk.AdvertisingIdClient;
import com.morefun.unisdk.NetworkUtil;
import com.morefun.unisdk.UniSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.ive.ive_run_sdk.IveRunSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class QProxyActivity extends Activity {
    private Activity m_activity; //获取上下文对象
    private Context m_context;
    /**
     * Static, so it is shared by every instance. It is replaced in each initIve and holds the
     * activity only through a weak reference. It receives the report's reply and is cleared in
     * onDestroy.
     */
    private static MyHandler handler;
    /**
     * Runtime permissions that must be granted before launch. The array is empty, so
     * checkAppPermision requests nothing and goes straight to StartGameActivity.
     */
    private final String[] PERMISSIONS = {};
    /**
     * Runs initAdid's work; while it runs, onStart does not run the SDK and report again.
     */
    private ExecutorService m_executor;

/**
 アプリの通知許可有無を確認する
 */
    private void requestAlertWindowPermission() {
    // The notification check runs only on API 26 and above. Older devices skip straight to the
    // runtime permission check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        boolean isAllowed = NotificationManagerCompat.from(m_activity).areNotificationsEnabled();

        if (isAllowed) {
            checkAppPermision();
        } else {
            // Open app settings if app notifications is blocked
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            // The settings screen returns to onActivityResult with REQUEST_CODE. That re-runs
            // checkAppPermision whatever the user changed there.
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
            startActivityForResult(intent, REQUEST_CODE);
        }
    } else {
        checkAppPermision();
    }
}

    void initIve() {
        // The order matters: the handler must exist before initAdid passes it to the network call
        // that posts the reply.
        IveRunSdk.run(this, "광고키");
        handler = new MyHandler(this);

        initAdid();
    }

    void initAdid() {
        // A single-thread executor runs this work off the calling thread; shutdown ends its
        // thread once the work is done.
        m_executor = Executors.newSingleThreadExecutor();
        m_executor.execute(new Runnable() {
            @Override
            public void run() {
                // If the ad-id lookup or the request throws, the exception is only printed and
                // checkAppPermision still runs, so the game activity is started on that path too.
                try {
                    String googleAdId = AdvertisingIdClient.getGoogleAdId(m_context);

                    // The advertising id is appended as the av query value. The reply is posted to
                    // handler with what 1, which is the only case MyHandler.handleMessage acts on.
                    String url = "https://api.i-screen.kr/api/ads_complete_run?ai=YOUR_APP_ID&av=" + googleAdId;
                    NetworkUtil.sendHttpsAPI(handler, url, 1);
                } catch (Exception exception) {
                    exception.printStackTrace();

                }
                // This runs on the executor thread, not the main thread, so the permission check
                // and StartGameActivity are reached from the background.
                checkAppPermision();
            }
        });
        m_executor.shutdown();
    }

    //checkAppPermision need android.permission.
    private void checkAppPermision() {
        // Only permissions that are not yet granted are requested. REQUEST_PERMISSION_CODE sends
        // the user's answer to onRequestPermissionsResult.
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(PERMISSIONS[i]);
            }
        }
        if (permissionList.size() > 0) {
            String[] permission = new String[permissionList.size()];
            ActivityCompat.requestPermissions(m_activity, permissionList.toArray(permission), REQUEST_PERMISSION_CODE);
            Log.d("checkAppPermision", " requestPermissions ");
        } else {
            StartGameActivity();// 申请后已经拥有权限
        }
    }

//Call when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // The context fields are set here, not in onCreate, so they are null until the first
        // onStart. Each time the activity becomes visible again the SDK and report run again,
        // unless the last run is still going, so the game activity is not started twice.
        super.onStart();
        m_context = this;
        m_activity = this;
        if (m_executor == null || m_executor.isTerminated()) {
            onSplashStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any report reply still queued for this activity. The field is static and is only
        // set in initIve.
        handler.removeCallbacksAndMessages(null);
    }

    public int getBackgroundColor() {
        return -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("checkAppPermision", " onRequestPermissionResult ");
        // Other request codes are ignored, and so is an empty result, which the platform gives
        // when the request is interrupted. permissions and grantResults are parallel, so index i
        // names the permission of grantResults[i].
        if (REQUEST_PERMISSION_CODE == requestCode && grantResults.length > 0) {
            List<String> deniedPermisionList = new ArrayList<>();

            for (int i = 0; i < grantResults.length; i++) {
                Log.d("checkAppPermision", " grantResults " + grantResults[i]);
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedPermisionList.add(permissions[i]);
                }
            }

            if (deniedPermisionList.size() == 0) {
                StartGameActivity();
            } else {
                // With any denial the activity stays here. The dialog's OK button only shows a
                // toast, and nothing retries or launches the game.
                TipsNeedPermission(deniedPermisionList);
            }
        }
    }

    private void TipsNeedPermission(List<String> deniedPermisionList) {
        new AlertDialog.Builder(this)
                .setTitle("알림")
                .setMessage("요청 권한:" + deniedPermisionList.toString())
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(m_context, "앱 관리로 이동하여 앱 권한을 설정하세요", Toast.LENGTH_LONG).show();
                    }
                }).create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(LOGTAG, "onActivityResult code:" + requestCode);

        // Only the return from the notification settings screen (code 1) re-runs the permission
        // check.
        if (requestCode == REQUEST_CODE) {
            checkAppPermision();
        }
    }

    private void StartGameActivity() {
        // MainActivityクラス名を取るため、SDKコンテキストオブジェクトの設定値より、クラス名を取得
        String classStr = UniSDK.getInstance().getSDKParams().getString("Q_MAINACTIVITY");
        Log.d("UniSDK", "Q_MAINACTIVITY" +  classStr);

        try {
            startActivity(new Intent(this, Class.forName(classStr)));
            // Finishing after the launch removes the splash from the back stack, so Back does not
            // return here.
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showClauseDialog(SharedPreferences perferences) {
        // The clause dialog gets a web view, an agree checkbox, and submit and cancel buttons. Its
        // size is set after show so that it has a window to resize.
        View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_clause, null);

        final Dialog clauseDialog = new AlertDialog.Builder(this)
                .setView(view)
                .show();

        WindowManager.LayoutParams params = clauseDialog.getWindow().getAttributes();

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // The multiply and divide are int arithmetic, so the result is truncated before
        // Math.round. For example, 1081 px wide gives 1081*4/5 = 4324/5 = 864.
        params.width = Math.round(screenWidth * 4 / 5);
        params.height = Math.round(screenHeight * 4 / 5);
        clauseDialog.getWindow().setAttributes(params);
        clauseDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);

        mWebView = view.findViewById(R.id.webView);
        mWebView.loadUrl("http://cdn.example/download/yinsitw.txt");

        final CheckBox mCheckBox = view.findViewById(R.id.checkBox);
        final Button mButtonSubmit = view.findViewById(R.id.clause_submit);
        final Button cancelButton = view.findViewById(R.id.clause_cancel);
        // The submit button gets its click listener only once the box is first checked. The
        // listener checks the box again, so after unchecking, taps do nothing.
        mCheckBox.setChecked(false);
        // 許可が許可されている場合のみ、メインインターフェースに入ることができます
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // ボタンの状態が変化している
                if (isChecked) {
                    //選択
                    mCheckBox.setTextColor(ContextCompat.getColor(m_context, R.color.app_blue_color));
                    mButtonSubmit.setTextColor(ContextCompat.getColor(m_context, R.color.app_blue_color));
                    mButtonSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCheckBox.isChecked()) {
                                clauseDialog.dismiss();
                                SharedPreferences.Editor editor = perferences.edit();
                                // The flag is stored as the string "true", not a boolean. commit
                                // writes it synchronously before the game activity starts.
                                editor.putString("hasShowDialog", "true");
                                editor.commit();
                                StartGameActivity();
                            }
                        }
                    });
                } else {
                    // 取消
                    mCheckBox.setTextColor(ContextCompat.getColor(m_context, R.color.clause_gray));
                    mButtonSubmit.setTextColor(ContextCompat.getColor(m_context, R.color.clause_gray));
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clauseDialog.dismiss();
                // Cancelling ends the whole process rather than just this activity.
                System.exit(0);
            }
        });

        clauseDialog.show();

    }

    private void onSplashStop() {
        // Only forwards to initIve. onStart gates this call on the executor being absent or
        // terminated.
        initIve();
    }

    /**
     * The activity is held weakly so that a queued reply does not keep a destroyed activity in
     * memory. Replies that arrive after the activity has finished are logged and dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<QProxyActivity> mActivity;

        public MyHandler(QProxyActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        public QProxyActivity getRef() {
            return mActivity != null ? mActivity.get() : null;
        }

        @Override
        public void handleMessage(Message msg) {
            QProxyActivity ref = getRef();

            if (ref == null || ref.isFinishing()) {
                Log.e("UniSDK", "message activity has finished");
                return;
            }

            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                try {
                    // The reply's "result" string is parsed as JSON and only logged. A malformed
                    // body logs the parse error instead.
                    JSONObject obj = new JSONObject(bundle.getString("result"));
                    Log.e("UniSDK", "GET_TOKEN:" + obj.toString());
                } catch (JSONException e) {
                    Log.e("UniSDK", e.getMessage());
                }
            }
        }
    }

    /**
     * Code 1 tags the notification-settings return and code 2 the runtime permission request. Each
     * method that receives a result branches on these values.
     */
    private static final int REQUEST_CODE = 1;
    private static final int REQUEST_PERMISSION_CODE = 2;
    private static final String LOGTAG = "requestActivity";
    private WebView mWebView = null;

}
