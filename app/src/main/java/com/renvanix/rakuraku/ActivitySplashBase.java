/*
 * Runs the splash screen's start-up sequence: a privacy agreement dialog when needed, then a
 * runtime permission request, then onPrivacyAgreed. onPrivacyAgreed sets up location mode and
 * default cards, loads info card data and fetches the Firebase instance ID token. checkCardSetting
 * posts the account key to the server and reconciles the server's card settings with the local
 * ones, sometimes through a help-result dialog. Every path ends in startCardDeck, which opens
 * ActivityCardDeck2 after a delay and finishes. finish dismisses the current dialog and cancels
 * every unfinished post task kept in mHttpPostTaskList, and subclasses supply
 * checkUserStatusEnable.
 */
package com.renvanix.rakuraku;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renvanix.android.permission.PermissionState;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.common.GpsLocation;
import com.renvanix.rakuraku.common.MonthlyResource;
import com.renvanix.rakuraku.debug.DebugLog;
import com.renvanix.rakuraku.http.HttpPostTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.util.Intents;
import com.renvanix.rakuraku.util.MarketUtil;
import com.renvanix.rakuraku.util.UtilDevice;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActivitySplashBase extends ActivityBase {
    private static final String TAG = "ActivitySplashBase";

    private FrameLayout mRootLayout;
    private ImageView mSplashLogoImage;
    private ImageView mSplashBackGroundImage;

    private String mReason  = null;
    /**
     * Holds whichever dialog is current, the privacy agreement or the error dialog, so that
     * showErrorDialog, finish and onDestroy can dismiss it; showErrorDialog replaces it.
     */
    private AlertDialog mErrorDialog;

    private UtilProf mUtilProf = null;
    private UtilDevice mUtilDevice = null;
    private PreferenceDataManager mManager = PreferenceDataManager.getInstance();

    /**
     * Every HttpPostTask this class starts is added here, so finish can cancel any that are still
     * running when the screen closes.
     */
    private final List<HttpPostTask> mHttpPostTaskList = new ArrayList<>();

    /**
     * ALL is the request code for the runtime permission request; ANY is the request code for
     * opening app settings, and onActivityResult matches it.
     */
    private static final int PERMISSION_REQUEST_ALL = 1000;
    private static final int PERMISSION_REQUEST_ANY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this runs
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mRootLayout = findViewById(R.id.root);

        mSplashLogoImage = findViewById(R.id.splash_logo);

        mSplashBackGroundImage = (ImageView) findViewById(R.id.splash_bg);
        mUtilProf = new UtilProf(this);

        // The dialog cannot be cancelled, so the user must agree, which starts the permission
        // check, or cancel, which finishes the activity.
        if(isPrivacyAgreementRequired()){
            TextView dialog_msg = new TextView(this);
            dialog_msg.setText(R.string.privacy_agreement);
            dialog_msg.setTextColor(getResourceColor(android.R.color.primary_text_dark_nodisable));
            dialog_msg.setMovementMethod(LinkMovementMethod.getInstance());

            mErrorDialog = new AlertDialog.Builder(this)
                    .setView(dialog_msg)
                    .setTitle(R.string.privacy_agreement_title)
                    .setPositiveButton(R.string.agree, (dialog, which) -> onCheckPermission())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> finish())
                    .setCancelable(false)
                    .create();
            mErrorDialog.show();
        }else{
            onCheckPermission();
        }
    }

    /**
     * Both branches use the same request code and differ only in the extra notification
     * permission.
     */
    private void onCheckPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 以上では POST_NOTIFICATIONS も申請する
            requestPermissions(PERMISSION_REQUEST_ALL
                    , Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.GET_ACCOUNTS
                    , Manifest.permission.POST_NOTIFICATIONS);
        }else {
            requestPermissions(PERMISSION_REQUEST_ALL
                    , Manifest.permission.ACCESS_COARSE_LOCATION
                    , Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.READ_PHONE_STATE
                    , Manifest.permission.GET_ACCOUNTS);
        }
    }

    @Override
    public void onRequestPermissions(@NonNull PermissionState permissionState) {
        // Before Android M, permissions are granted at install, so the check is skipped; otherwise
        // a missing grant first shows an explanation whose button hands the state to the base
        // class's request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission(permissionState)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.please_grant_permissions_to_use_app)
                    .setPositiveButton(R.string.forward, (dialog, which) -> super.onRequestPermissions(permissionState))
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            onRequestPermissionsResult(permissionState);
        }
    }

    /**
     * Below Android S it defers to PermissionState; from S on it checks each permission and
     * returns false on the first denial. A denied ACCESS_FINE_LOCATION is excused when
     * ACCESS_COARSE_LOCATION is granted, so FINE denied with everything else granted returns true.
     * An empty permission list returns true.
     */
    private boolean checkPermission(@NonNull PermissionState permissionState) {
        Log.d(TAG, "checkPermission");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return permissionState.checkPermission();
        }
        for (String permission : permissionState.getAllPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, String.format("%s:OK", permission));
            } else {
                Log.d(TAG, String.format("%s:NG", permission));
                // Android12 以上ではおおよその位置情報のみ許可された場合
                // (ACCESS_FINE_LOCATION が拒否され ACCESS_COARSE_LOCATION が許可) も許可とみなす
                if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, String.format("->ACCESS_COARSE_LOCATION:OK"));
                    } else {
                        Log.d(TAG, String.format("->ACCESS_COARSE_LOCATION:NG"));
                        return false;
                    }
                }else {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(@NonNull PermissionState permissionState) {
        // A pass leads on to onPrivacyAgreed; a failure either asks again or offers app settings
        // or exit.
        if (checkPermission(permissionState)) {
            // 必要な権限が許可された
            onPrivacyAgreed();
        } else {
            // 必要な権限が拒否された
            if (permissionState.isRationaleShown() && permissionState.isRationaleShowable()) {
                // 設定画面へ飛ばさなくても権限を求めることができるので再度権限リクエスト
                onCheckPermission();
            } else {
                // もう OS の権限リクエストは出ないので、設定画面へ誘導するかアプリを終了する
                new AlertDialog.Builder(this)
                        .setMessage(R.string.cannot_continue_without_permission)
                        .setPositiveButton(R.string.open_app_settings, (dialog, which) -> startActivityForResult(Intents.openAppSettings(this), PERMISSION_REQUEST_ANY))
                        .setNegativeButton(R.string.finish_app, (dialog, which) -> finish())
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored here.
        if (requestCode == PERMISSION_REQUEST_ANY) {
            // App 設定 Activity から戻った時点で設定が済んでいるかは取得できないので、
            // もう一度権限チェックから始まる
            onCheckPermission();
        }
    }
    /**
     * Once the account is valid, no agreement is asked for, even if the agreement flag was never
     * saved.
     */
    protected boolean isPrivacyAgreementRequired(){
        if(mUtilProf.isValidAccount()){ //初期起動済みの場合
            return false;
        }
        //プライバシー同意ダイアログを通過しているかをチェック
        return !mUtilProf.isPrivacyAgreed();
    }
    /**
     * Stores the agreement first, then sets up location mode and cards, then loads info card data
     * and asks for the token. Default cards are written only when no preference data exists yet,
     * so existing user settings are kept.
     */
    protected void onPrivacyAgreed(){
        mUtilProf.setPrivacyAgreed(true);
        mUtilDevice = new UtilDevice(this);

        boolean enableFusedLocation = servicesConnected();

        // Fused location is on only when Google Play Services reports SUCCESS.
        if (enableFusedLocation)
            GpsLocation.getInstance().setFusedLocationEnable(true);
        else
            GpsLocation.getInstance().setFusedLocationEnable(false);

        if(!getManager().isPreferenceDataGenerated(this))
            getManager().setDefaultCardSet(this, enableFusedLocation);

        // The cast fails unless the application object is a RakurakuApplication.
        RakurakuApplication application = (RakurakuApplication)this.getApplication();
        application.loadInfoCardData();

        beginGetRegistrationKey();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // The logo fade animation is restarted on every resume, so it plays again each time the
        // screen comes back.
        if(mSplashLogoImage == null)
            mSplashLogoImage = (ImageView) findViewById(R.id.splash_logo);

        if(mSplashLogoImage != null)
            mSplashLogoImage.startAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, 500));
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(mErrorDialog != null){
            mErrorDialog.dismiss();
            mErrorDialog = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The background is chosen by MonthlyResource each time the window gains focus, not only
        // once.
        if (!hasFocus) return;

        int resId = new MonthlyResource().getSplashResId();
        mSplashBackGroundImage.setImageResource(resId);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * 終了処理
     */
    @Override
    protected final void finishActivity() {
        finish();
    }

    @Override
    public void finish() {
        // Cancellation passes true, so running tasks may be interrupted; tasks already FINISHED
        // are left alone. The dialog is dismissed first so no window outlives the activity.
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
            mErrorDialog = null;
        }

        // HttpPostTask をキャンセル
        for (HttpPostTask httpTask : mHttpPostTaskList) {
            if (httpTask != null && httpTask.getStatus() != AsyncTask.Status.FINISHED) {
                httpTask.cancel(true);
            }
        }

        super.finish();
    }

    @Override
    final void doReload() {}

    /**
     * Also run again by the error dialog's reconfirm button.
     */
    abstract protected void checkUserStatusEnable();

    protected PreferenceDataManager getManager(){
        return mManager;
    }

    protected UtilProf getProf(){
        return mUtilProf;
    }

    private boolean servicesConnected() {
        // Any result code other than SUCCESS, whether missing, disabled or needing an update,
        // counts as not available.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            return false;
        }
    }

    private void beginGetRegistrationKey(){
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        // A token that is already available is used at once. Otherwise a success listener bound to
        // this activity is added; Play Services removes it when the activity stops, and a failed
        // task triggers nothing here.
        if(task.isComplete() && task.isSuccessful()){
            onGotRegistrationKey(task.getResult().getToken());
        }else{
            task.addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(final InstanceIdResult instanceIdResult) {
                    // UIスレッドで処理する
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onGotRegistrationKey(instanceIdResult.getToken());
                        }
                    });
                }
            });
        }
    }

    private void onGotRegistrationKey(@Nullable String regid){
        // A null token is ignored, and a token equal to the stored one causes no write and no
        // upload. A new token is always stored but sent to the server only when an account key
        // exists.
        if(regid == null) return;

        String currentRegId = getProf().getGcmRegId();
        if(currentRegId == null || !currentRegId.equals(regid)){
            getProf().setGcmRegId(regid);

            //ログインしているのに端末にKeyが登録されていない場合サーバに送信する
            if(getProf().getAkey() != null){
                //リクエスト送信
                getProf().sendRegId(regid);
            }
        }
    }

    /**
     * When the stored help status is "0" and isFirstAccount is true, it goes straight to the card
     * deck without a request. Any other case posts the account key and reconciles the reply in
     * onFinished.
     */
    protected void checkCardSetting(final boolean isFirstAccount) {
        logger("checkCardSetting() 開始");

        // 直前に終わったHelpがまだユーザーに反映されていなければ！
        String help_status = getProf().getHelpStatus();
        if (help_status != null) {
            if (help_status.equals("0")) {
                if (isFirstAccount) {
                    startCardDeck();
                    return;
                }
            }
        }

        logger("カード情報取得 開始");

        // ユーザー情報(preference)を取得
        String akey = getProf().getAkey();

        HttpPostTask postTask = new HttpPostTask(this, new HttpTaskBase.OnHttpTaskListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(HttpTaskBase.HttpTaskResult result, String json) {
                logger("カード情報取得 終了");
                // A null reply while local settings exist skips both branches and goes straight to
                // startCardDeck with the local cards unchanged.
                if (json == null && getManager().getPreferenceString(ActivitySplashBase.this).equals("")) {
                    logger("初回起動でクライアントにもサーバにも設定が無い");

                    getManager().setDefaultCardSet(ActivitySplashBase.this, servicesConnected());
                }
                else if (json != null) {
                    // サーバで設定されているカード情報を取得
                    JSONObject setting = null;
                    JSONArray serverArray = null;
                    int helpStatus = -1;
                    // Any parse failure leaves serverArray null. For example, a reply with
                    // "setting" but no "help_status" throws at getInt, so serverArray becomes null
                    // and helpStatus stays -1.
                    try{
                        setting = new JSONObject(json);
                        serverArray = setting.getJSONArray("setting");
                        helpStatus = setting.getInt("help_status");

                    }catch(JSONException e){
                        // エラーの場合には serverArray = null
                        serverArray = null;
                    }

                    // クライアントの設定値を取得
                    String localSetting = getManager().getPreferenceString(ActivitySplashBase.this);
                    ArrayList<CardItem> localArray = getManager().generatePreferenceList(localSetting);

                    // Status 2 returns without starting the deck, because the help dialog's three
                    // buttons each lead to startCardDeck.
                    if (helpStatus == 2) {
                        logger("お助け完了してる");
                        // お助け設定完了してます
                        // 設定値を反映させるか聞く
                        showHelpDialog();
                        return;
                    }

                    // クライアントに設定が無い場合のみカード設定値を設定する
                    if (localArray.size() == 0) {
                        logger("端末に設定がないor初回起動時に設定がなかったからデフォルトカードをセットしている場合");

                        if (serverArray != null) {
                            logger("サーバから取得した値があればそれをセット");
                            // サーバから取得した値があればそれをセット
                            getManager().savePreference(ActivitySplashBase.this, getManager().generatePreferenceList(serverArray.toString()));
                            // addTyphoonCard reports whether it changed the list, and only a
                            // change is uploaded back.
                            boolean is_changed = getManager().addTyphoonCard(ActivitySplashBase.this, false);

                            if (is_changed) {
                                getManager().uploadPreferenceData(ActivitySplashBase.this, true, false);
                            }
                        } else {
                            logger("デフォルトセット");
                            // デフォルトカードを設定
                            getManager().setDefaultCardSet(ActivitySplashBase.this, servicesConnected());
                        }
                    }
                }

                // Every path except the help dialog ends here.
                startCardDeck();
            }

        });
        postTask.setPostValue("akey", akey);

        // The au market build uses its own card-setting URL; every other build uses the default
        // one.
        String sURL = "";
        if (MarketUtil.isAuMarket(this)){
            sURL = getString(R.string.url_card_setting_au);
        }else{
            sURL = getString(R.string.url_card_setting);
        }

        postTask.execute(sURL);
        mHttpPostTaskList.add(postTask);
    }

    protected void startCardDeckWithError() {
        startCardDeck();
    }

    /**
     * The splash stays on screen for 2000 ms before the deck opens. The deck gets the account
     * validity and mReason as extras, and REORDER_TO_FRONT reuses an existing deck activity
     * instead of stacking a new one. finish then cancels any post task still running.
     */
    protected void startCardDeck() {
        logger("カードデッキへ");

        // スプラッシュ表示秒数
        int mDestroyDelay = 2000;

        handler.postDelayed(() -> {
            DebugLog.e("Splash ::: startCardDeck :::: reason = " + mReason);
            Intent saveIntent = new Intent(this, ActivityCardDeck2.class);
            saveIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            saveIntent.putExtra("isValid",getProf().isValidAccount());
            saveIntent.putExtra("reason", mReason);
            startActivity(saveIntent);
            finish();
        }, mDestroyDelay);
    }

    /**
     * Yes applies the server's help result, No keeps the device's cards, and Later opens the deck
     * without changing the help status.
     */
    protected void showHelpDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle("確認");
        dialog.setMessage("お手伝いをお願いしていたカード設定が完了しました。その設定を反映しますか？");
        dialog.setPositiveButton("はい", (dialogInterface, which) -> helpYes());
        dialog.setNegativeButton("いいえ", (dialogInterface, which) -> helpNo());
        dialog.setNeutralButton("後で", (dialogInterface, which) -> startCardDeck());
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 接続またはサーバー応答に関するエラーダイアログを表示する.<br>
     * {@code showErrorDialog(null)} と同じ。
     */
    protected void showErrorDialog() {
        showErrorDialog(null);
    }

    /**
     * 接続またはサーバー応答に関するエラーダイアログを表示する.
     *
     * @param message ユーザーに表示する文字列。{@code null} または空だったらデフォルト文言を表示する。
     */
    protected void showErrorDialog(String message) {
        // Any earlier dialog is dismissed so only one error dialog is shown; null or empty text
        // falls back to the default user-info failure message.
        if (mErrorDialog != null) mErrorDialog.dismiss();
        if(TextUtils.isEmpty(message)) message = getString(R.string.msg_failed_to_get_user_info);
        mErrorDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.finish, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton(R.string.reconfirm, (dialog, which) -> {
                    dialog.dismiss();

                    checkUserStatusEnable();
                })
                .create();
        mErrorDialog.show();
    }


    /**
     * Keeps the device's cards, adds the typhoon card and uploads if that changed the list, then
     * uploads again with a different flag. Setting help status to "1" keeps the "0" shortcut in
     * checkCardSetting from firing on later launches.
     */
    protected final void helpNo() {
        // ユーザーの端末に今のカード設定値を上書きする
        if (mManager.addTyphoonCard(ActivitySplashBase.this, false)) {
            mManager.uploadPreferenceData(ActivitySplashBase.this, true, false);
        }

        mManager.uploadPreferenceData(ActivitySplashBase.this, true, true);

        startCardDeck();
        getProf().setHelpStatus("1");
    }

    /**
     * Posts help_status "change" and, on reply, replaces the local cards with the server's
     * "setting" list, adds the typhoon card with its flag set to true, and uploads. A null reply
     * opens the deck with local cards unchanged, and a JSON error opens it through
     * startCardDeckWithError. Help status becomes "1" right after the request is sent, without
     * waiting for the reply.
     */
    protected final void helpYes() {
        // サーバーから設定値を取得する
        // クライアント内の設定は上書きされる
        HttpPostTask postTask = new HttpPostTask(this, new HttpTaskBase.OnHttpTaskListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(HttpTaskBase.HttpTaskResult result, String json) {
                try {
                    if (json != null) {
                        // サーバーで設定されているカード情報を取得
                        final JSONObject setting = new JSONObject(json);
                        JSONArray serverArray = setting.getJSONArray("setting");

                        mManager.savePreference(ActivitySplashBase.this, mManager.generatePreferenceList(serverArray.toString()));

                        mManager.addTyphoonCard(ActivitySplashBase.this, true);

                        mManager.uploadPreferenceData(ActivitySplashBase.this, true, false);
                    }
                    startCardDeck();
                } catch (JSONException e) {
                    startCardDeckWithError();
                }
            }
        });
        postTask.setPostValue("akey", getProf().getAkey());
        postTask.setPostValue("help_status", "change");
        mHttpPostTaskList.add(postTask);

        postTask.execute(getString(R.string.url_help_status));
        getProf().setHelpStatus("1");
    }
}
