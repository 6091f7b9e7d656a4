/*
 * Wraps one private SharedPreferences file, named after the package plus PREFERENCE_NAME, that
 * holds account, auth, billing, notification and help-send state. Typed getters and setters all
 * route through a few private helpers. Values under the mail, password and auto-password keys pass
 * through Crypto with SEED on write and on read, so callers see the same text they stored;
 * checkEncrypted rewrites older plain values once and then sets the encrypted flag. Each string or
 * boolean write is logged through DebugLog, and a nonzero diff-lock counter switches those logs to
 * a short LOCK form. isValidAccount combines akey, auth status, market, mail, charge type and
 * expiry to decide whether the account counts as usable.
 */
package com.renvanix.rakuraku.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.auth.ChargeType;
import com.renvanix.rakuraku.debug.DebugLog;
import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class UtilProf {

    //暗号化キー
    public static final String SEED = "wniqt";

    //preferenceキー
    //認証状態
    public static final String PREF_KEY_AUTH = "key_auth";
    //認証キー
    public static final String PREF_KEY_AKEY = "key_akey";
    //プッシュ通知のレジストレーションID
    public static final String PREF_KEY_FCM_REGID = "key_fcm_reg_id";
    //注文ID
    public static final String PREF_KEY_ORDER_ID = "key_order_id";
    //メールアドレス
    public static final String PREF_KEY_MAIL = "key_mail_address";
    //パスワード
    public static final String PREF_KEY_PASSWORD = "key_password";
    //アカウント有効期限
    public static final String PREF_KEY_VALIDDATE = "key_valid_date";
    //初回起動
    public static final String PREF_KEY_FIRST_TIME = "key_first_time";
    //台風追加
    public static final String PREF_KEY_ADD_TYPHOON = "key_add_typhoon";
    //通知設定の状態
    public static final String PREF_KEY_NOTIFICATION_STATE = "key_notification_state";
    //通知許諾ダイアログ表示状態（auのみ）
    public static final String PREF_KEY_SHOW_NOTIFICATION_AGREEMENT = "key_show_notification_agreement";
    //自動生成アカウントのパスワード
    public static final String PREF_KEY_AUTO_PASSWORD = "key_auto_password";
    //暗号化済
    public static final String PREF_KEY_ENCRYPTED = "key_encrypted";

    //課金体系に関するキー
    //課金SDKのチャージjsonキー
    public static final String PREF_KEY_CHARGE_JSON = "key_charge_json";
    //課金種別
    public static final String PREF_KEY_CHARGE_TYPE = "key_charge_type";
    //定期購入アイテムの課金状態
    public static final String PREF_KEY_PURCHASE_STATE = "key_purchase_state";
    //リクエストした商品ID
    public static final String PREF_KEY_PRODUCT_ID = "key_product_id";
    //リクエストした購入トークン
    public static final String PREF_KEY_PURCHASE_TOKEN = "key_purchase_token";
    //購入時刻
    public static final String PREF_KEY_PURCHASE_TIME = "key_purchase_time";

    //help送信関連
    //help送信結果
    public static final String PREF_KEY_HELP_STATUS = "key_help_status";
    //helpの送信状態
    public static final String PREF_KEY_HELP_STATUS_SEND_STATUS = "key_help_send_status";

    //ログイン種別
    public static final String RREF_KEY_LOGIN_TYPE = "key_login_type";

    // au IDに紐づく3Rd-CPアプリ購入情報の連携済であればtrue
    public static final String PREF_KEY_AU_3RDCP_LINKED = "key_3rdcp_registered";

    //プライバシーポリシー同意済
    public static final String PREF_KEY_PRIVACY_AGREE = "key_privacy_agree";

    //設定保存済
    public static final String PREF_KEY_CONFIG_SAVED = "key_config_saved";

    //preference名
    public static final String PREFERENCE_NAME = "_preferences";
    //default値
    private static final boolean defEncrypted = false;
    /**
     * Empty-string default shared by the reg ID, order ID, product ID, purchase token, time and
     * state getters.
     */
    private static final String defGcmRegid = "";

    /**
     * Both fields stay null when the constructor gets a null context; the private helpers then
     * return their fallback values instead of touching storage.
     */
    private Context context = null;
    private SharedPreferences pref = null;

    //最新状態（差分込み）ログ出力用
    private int isDiffLock = 0;
    /**
     * Prefix that nowLog puts on each log line; it starts as INITIAL and is changed only by
     * setStatus, which both setters call with DIFF.
     */
    private Status status = Status.INITIAL;
    private enum Status {
        INITIAL,
        DIFF,
        UPDATE,
    }

    /**
     * Zero means unlocked; any other value means writes are logged only as "LOCK:" plus their
     * label.
     */
    public synchronized int isDiffLock() {
        return isDiffLock;
    }

    /**
     * Adds value instead of assigning it, so callers pair +1 and -1 around a batch of writes. For
     * example, two nested +1 calls give 2, and writes stay in LOCK logging until two -1 calls
     * bring the counter back to 0. It is synchronized with isDiffLock so the counter reads
     * consistently across threads.
     */
    public synchronized void setDiffLock(int value) {
        isDiffLock += value;
        LOG(String.format("DiffLock:%s[%d]", (isDiffLock == 0 ? "UNLOCK" : "LOCK"), isDiffLock));
    }

    /**
     * The preferences file is the package name with "_preferences" appended, opened in
     * MODE_PRIVATE.
     */
    public UtilProf(Context context) {
        this.context = context;

        if(this.context != null) {
            this.pref = this.context.getSharedPreferences(context.getPackageName() + PREFERENCE_NAME, Context.MODE_PRIVATE);
        }
    }

    private synchronized Status getStatus() {
        return status;
    }

    public boolean isPrivacyAgreed() {
        return this.pref.getBoolean(PREF_KEY_PRIVACY_AGREE, false);
    }

    public void setPrivacyAgreed(boolean value) {
        setBoolean(PREF_KEY_PRIVACY_AGREE, value, "PrivacyAgreed");
    }

    /**
     * Off the market that MarketUtil.isAuMarket detects, the result is always false. On that
     * market, TextUtils.equals also gives false when no charge type is stored (null).
     */
    public boolean isSmartPass() {
        if(!MarketUtil.isAuMarket(this.context)){
            return false;
        }
        return TextUtils.equals("smartpass", getChargeType());
    }

    /**
     * Checks run in order and the first failing one yields false: an empty akey, then an auth
     * status other than "OK". On the isAuMarket market the result is isSmartPass alone. Elsewhere
     * a mail address is required; GOOGLE_MONTHLY is valid whatever the expiry; any other charge
     * type compares the expiry in seconds, times 1000, with the current time. A missing or
     * non-numeric expiry makes Long.valueOf throw, and the catch turns that into false.
     */
    public boolean isValidAccount() {
        try {
            String akey = getAkey();

            if ((akey == null) || (akey.equals(""))) {
                //akeyが未設定

            } else if ((getAuthStatus() == null) || (!getAuthStatus().equals("OK"))) {
                //認証されていない

            } else if (MarketUtil.isAuMarket(this.context)) {
                return isSmartPass();

            } else {
                if ((getMailAddress() == null) || (getMailAddress().equals(""))) {
                    //メールアドレスが未設定

                } else if (ChargeType.of(getChargeType()) == ChargeType.GOOGLE_MONTHLY) {
                    //月額課金は常に有効
                    return true;

                } else {
                    //有効期限チェック
                    long validtime = Long.valueOf(getValidTm()) * 1000;

                    // The remaining time must be strictly positive, so an expiry equal to now
                    // already counts as expired. For example, a stored "1000" becomes 1,000,000
                    // ms, which lies long past, so the result is false.
                    if (0 < (validtime - System.currentTimeMillis())) {
                        return true;
                    }
                }
            }
        }catch(Exception e){}

        return false;
    }

    /**
     * Applies the same seconds-to-milliseconds expiry test as above to the given value, without
     * reading any stored state.
     */
    public boolean isValidAccount(long validTm) {
        validTm = validTm * 1000;

        try {
            // 有効期限チェック
            if (0 < (validTm - System.currentTimeMillis())) {
                return true;
            }
        }catch(Exception e){}

        return false;
    }

    /**
     * Each setter commits separately, so the four keys are written one after another rather than
     * as one atomic change.
     */
    public void setValidStatus(String akey, String authStatus, String validTm, String chargeType) {
        setAkey(akey);
        setAuthStatus(authStatus);
        setValidTm(validTm);
        setChargeType(chargeType);
    }

    /**
     * Leaves the stored akey in place, so a later isValidAccount result depends on the new auth
     * status and expiry.
     */
    public void setInvalidStatus(String authStatus, String validTm, String chargeType) {
        setAuthStatus(authStatus);
        setValidTm(validTm);
        setChargeType(chargeType);
    }

    /**
     * The same pass is stored both as the password and as the auto password. Auth status is left
     * unchanged.
     */
    public void setAutoAccountInfo(String akey, String user, String pass, String validTm, String chargeType) {
        setAkey(akey);

        setMailAddress(user);
        setPassword(pass);

        setAutoPassword(pass);

        setValidTm(validTm);
        setChargeType(chargeType);
    }

    /**
     * Returns null when the key was never written, but "" when there is no preferences file
     * because the context was null (see getString).
     */
    public String getAkey() {
        return getString(PREF_KEY_AKEY, null);
    }

    public boolean setAkey(String akey) {
        return setString(PREF_KEY_AKEY, akey, "Akey");
    }

    public String getAuthStatus() {
        return getString(PREF_KEY_AUTH, null);
    }

    public void setAuthStatus(String auth) {
        setString(PREF_KEY_AUTH, auth, "Auth");
    }

    public String getValidTm() {
        return getString(PREF_KEY_VALIDDATE, null);
    }

    public boolean setValidTm(String time) {
        return setString(PREF_KEY_VALIDDATE, time, "ValidTm");
    }

    public String getChargeType() {
        return getString(PREF_KEY_CHARGE_TYPE, null);
    }

    public boolean setChargeType(String chargeTipe) {
        return setString(PREF_KEY_CHARGE_TYPE, chargeTipe, "Charge");
    }

    public String getMailAddress() {
        return getString(PREF_KEY_MAIL, null);
    }

    public boolean setMailAddress(String mail) {
        return setString(PREF_KEY_MAIL, mail, "MailAddress");
    }

    public String getPassword() {
        return getString(PREF_KEY_PASSWORD, null);
    }

    public boolean setPassword(String pass) {
        return setString(PREF_KEY_PASSWORD, pass, "Password");
    }

    public String getAutoPassword() {
        return getString(PREF_KEY_AUTO_PASSWORD, null);
    }

    public boolean setAutoPassword(String pass) {
        return setString(PREF_KEY_AUTO_PASSWORD, pass, "AutoPassword");
    }

    // プッシュ通知用のレジストレーションID
    public String getGcmRegId() {
        // Falls back to "" rather than null when no ID has been stored.
        return getString(PREF_KEY_FCM_REGID, defGcmRegid);
    }

    public boolean setGcmRegId(String pass) {
        return setString(PREF_KEY_FCM_REGID, pass, "GcmRegId");
    }

    //課金SDKから取得したレスポンスJSONの取得
    public String getChargeJson() {
        return getString(PREF_KEY_CHARGE_JSON, null);
    }

    //課金SDKから取得したレスポンスJSONの保存
    public boolean setChargeJson(String pass) {
        return setString(PREF_KEY_CHARGE_JSON, pass, "ChargeJson");
    }

    //課金SDKから受け取ったJSONの削除
    public boolean delChargeJson() {
        return delString(PREF_KEY_CHARGE_JSON, "ChargeJson");
    }

    //注文IDの取得
    public String getOrderid() {
        return getString(PREF_KEY_ORDER_ID, defGcmRegid);
    }

    //注文IDの保存
    public boolean setOrderid(String gpr) {
        return setString(PREF_KEY_ORDER_ID, gpr, "Orderid");
    }

    //サブスクリプションに対応する商品IDの保存
    public String getProductId() {
        return getString(PREF_KEY_PRODUCT_ID, defGcmRegid);
    }

    public boolean setProductId(String id) {
        return setString(PREF_KEY_PRODUCT_ID, id, "ProductId");
    }

    //購入トークンの保存
    public String getPurchaseToken() {
        return getString(PREF_KEY_PURCHASE_TOKEN, defGcmRegid);
    }

    public boolean setPurchaseToken(String token) {
        return setString(PREF_KEY_PURCHASE_TOKEN, token, "PurchaseToken");
    }

    //購入時刻の保存
    public String getPurchaseTime() {
        return getString(PREF_KEY_PURCHASE_TIME, defGcmRegid);
    }

    public boolean setPurchaseTime(String purchaseTime) {
        return setString(PREF_KEY_PURCHASE_TIME, purchaseTime, "PurchaseTime");
    }

    //購入状態の保存
    public String getPurchaseState() {
        return getString(PREF_KEY_PURCHASE_STATE, defGcmRegid);
    }

    public boolean setPurchaseState(String state) {
        return setString(PREF_KEY_PURCHASE_STATE, state, "PurchaseState");
    }

    public boolean getFirstTimeState() {
        // Defaults to true, so the first-launch state holds until something stores false.
        return getBoolean(PREF_KEY_FIRST_TIME, true);
    }

    public boolean setFirstTimeState(boolean state) {
        return setBoolean(PREF_KEY_FIRST_TIME, state, "FirstTimeState");
    }

    //台風追加済みか
    public boolean getAddTyphoon() {
        return getBoolean(PREF_KEY_ADD_TYPHOON, false);
    }

    public boolean setAddTyphoon(boolean bool) {
        return setBoolean(PREF_KEY_ADD_TYPHOON, bool, "AddTyphoon");
    }

    //お知らせ設定
    public boolean getNotificationState() {
        // Notifications count as on until a value is stored.
        return getBoolean(PREF_KEY_NOTIFICATION_STATE, true);
    }

    public boolean setNotificationState(boolean bool) {
        return setBoolean(PREF_KEY_NOTIFICATION_STATE, bool, "NotificationState");
    }

    /**
     * 通知許諾ダイアログを表示するかどうかを返します。
     * au版以外では常にfalseを返します。
     */
    public boolean isShowNotificationAgreement(Context context) {
        // Uses the passed context for the market check. The stored flag is read only on that
        // market, with false as its default.
        if (MarketUtil.isAuMarket(context)) {
            return getBoolean(PREF_KEY_SHOW_NOTIFICATION_AGREEMENT, false);
        }
        return false;
    }

    /**
     * 通知許諾ダイアログを表示するかどうかを保存します。
     * @param request true：ダイアログを表示する
     *                false: ダイアログを表示しない
     */
    public void requestShowNotificationAgreement(boolean request) {
        setBoolean(PREF_KEY_SHOW_NOTIFICATION_AGREEMENT, request, "ShowNotificationAgreement");
    }

    //help送信結果
    public String getHelpStatus() {
        return getString(PREF_KEY_HELP_STATUS, "0");
    }

    public boolean setHelpStatus(String status) {
        return setString(PREF_KEY_HELP_STATUS, status, "HelpStatus");
    }

    //help送信状態
    public String getHelpSendStatus() {
        return getString(PREF_KEY_HELP_STATUS_SEND_STATUS, "");
    }

    public boolean setHelpSendStatus(String status) {
        // The label "HelpFailed" appears only in the DebugLog line; the value itself goes under
        // PREF_KEY_HELP_STATUS_SEND_STATUS.
        return setString(PREF_KEY_HELP_STATUS_SEND_STATUS, status, "HelpFailed");
    }

    public boolean getAu3rdCpLinkedFlag() {
        return getBoolean(PREF_KEY_AU_3RDCP_LINKED, false);
    }

    public void setAu3rdCpLinkedFlag(boolean isLinked) {
        setBoolean(PREF_KEY_AU_3RDCP_LINKED, isLinked, "setAu3rdCpLinkedFlag");
    }

    //メールアドレスに@を含まない場合は自動生成アカウントとみなす
    public boolean isAutoAccount() {
        String mail = getMailAddress();

        if ((mail != null) && (!mail.equals(""))) {
            if( mail.indexOf("@") == -1 ) {
                return true;
            }
        }

        return false;
    }

    //暗号化済みかを取得
    public boolean getEncrypted() {
        return getBoolean(PREF_KEY_ENCRYPTED, defEncrypted);
    }

    //暗号化済みかを設定
    public boolean setEncrypted(boolean bool) {
        return setBoolean(PREF_KEY_ENCRYPTED, bool, "Encrypted");
    }

    //未暗号化の値があれば暗号化して保存し直す
    public void checkEncrypted() {
        // Returns right away without a preferences file, so the encrypted flag is never set in
        // that case.
        if (pref == null) return;

        //暗号化済みなら何もしない
        if (getEncrypted()) {
            return;
        }

        //メール暗号化
        String str = pref.getString(PREF_KEY_MAIL, null);
        if (!isEmpty(str)) {
            setMailAddress(str);
        }

        //パスワード暗号化
        str = pref.getString(PREF_KEY_PASSWORD, null);
        if (!isEmpty(str)) {
            setPassword(str);
        }

        // The flag is written only after both rewrites, so if the process stops before this line,
        // the next call repeats the migration.
        setEncrypted(true);
    }

    private boolean isEmpty(String str) {
        if ((str == null) || (str.length() == 0))
            return true;
        else
            return false;
    }

    //値の暗号化
    private String encrypt(String str) {
        // Null and empty strings are returned unchanged. If Crypto.encrypt throws, the catch keeps
        // the input, so that value is stored as given.
        if ((str != null) && (!str.equals(""))) {
            try {
                str = Crypto.encrypt(SEED, str);
            } catch (Exception e) {
            }
        }
        return str;
    }

    //値の復号化
    private String decrypt(String str) {
        // Any exception from Crypto.decrypt leaves the input as it was, and that input is what the
        // caller gets back.
        try {
            str = Crypto.decrypt(SEED, str);
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Without a preferences file this returns "" and not defValue, so null checks in callers see
     * an empty string instead. Only the three secret keys are decrypted.
     */
    private String getString(String key, String defValue) {
        if (pref == null)       return "";

        String ret = pref.getString(key, defValue);

        if ((key.equals(PREF_KEY_MAIL)) || (key.equals(PREF_KEY_PASSWORD)) || (key.equals(PREF_KEY_AUTO_PASSWORD))) {
            ret = decrypt(ret);

        }

        return ret;
    }

    /**
     * Logs first, showing "***" in place of either password, then encrypts the secret keys, then
     * commits. The result is commit's success flag, which the public setters pass on; a failed
     * commit has therefore already been logged.
     */
    private boolean setString(String key, String value, String data) {
        if (pref == null)       return false;

        if (isDiffLock() == 0) {
            //パスワードはログに出さない
            String logValue = (key.equals(PREF_KEY_PASSWORD) || key.equals(PREF_KEY_AUTO_PASSWORD)) ? "***" : value;
            setStatus(Status.DIFF, String.format("%s[%s]", data, logValue));

        } else {
            LOG("LOCK:" + data);
        }

        if ((key.equals(PREF_KEY_MAIL)) || (key.equals(PREF_KEY_PASSWORD)) || (key.equals(PREF_KEY_AUTO_PASSWORD))) {
            value = encrypt(value);

        }

        // commit writes synchronously and reports whether the write succeeded, which is what gives
        // the boolean these setters return.
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);

        return edit.commit();
    }

    /**
     * Removes the key without any log line, unlike setString and setBoolean.
     */
    private boolean delString(String key, String data) {
        if (pref == null)       return false;

        SharedPreferences.Editor edit = pref.edit();
        edit.remove(key);

        return edit.commit();
    }

    private boolean getBoolean(String key, boolean defValue) {
        // Returns defValue when there is no preferences file, unlike getString, which returns "".
        if (pref == null)       return defValue;

        return pref.getBoolean(key, defValue);
    }

    /**
     * Logs the same way as setString, printing "true" or "false", and then commits synchronously.
     */
    private boolean setBoolean(String key, boolean value, String data) {
        if (pref == null) return false;

        if (isDiffLock() == 0) {
            setStatus(Status.DIFF, String.format("%s[%s]", data, (value ? "true" : "false")));

        } else {
            LOG("LOCK:" + data);
        }

        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);

        return edit.commit();
    }

    //状態を設定してログを出力
    private synchronized void setStatus(Status status, String data) {
        this.status = status;

        nowLog(data);
    }

    //最新状態ログの出力
    private void nowLog(String data) {
        // Checks the lock again, because the counter may have changed after the caller's own
        // check.
        if (isDiffLock() != 0) {
            LOG("LOCK:" + data);
            return;
        }

        Status status = getStatus();
        if      (status == Status.INITIAL)      LOG("INITIAL:" + data);
        else if (status == Status.DIFF)         LOG("DIFF:" + data);
        else if (status == Status.UPDATE)       LOG("UPDATE:" + data);
    }

    private void LOG(String data) {
        DebugLog.d(data);
    }

    //リソースの文字列取得
    private String getStr( int strid ) {
        // Both getStr overloads return null when the object was built without a context.
        if( this.context == null ) return null;
        return this.context.getResources().getString(strid);
    }

    //リソースの文字列取得
    private String getStr(int strid, Object... data ) {
        if( this.context == null ) return null;
        return this.context.getResources().getString(strid, data );
    }

    /**
     * Treats val as Unix seconds and formats it in Asia/Tokyo with the expiration_date resource,
     * passing year, month, day and hour. For example, "0" is 1970-01-01 09:00 in Tokyo, giving
     * 1970, 1, 1, 9. Null or empty input, or input that does not parse, gives the default_string
     * resource instead.
     */
    public String convValidTm2String(String val) {
        //秒単位のUNIX時刻を日時文字列に変換
        String ret = getStr(R.string.default_string);

        if((val == null)||(val.equals(""))) return ret;

        try{
            long date = TimeUnit.SECONDS.toMillis(Long.valueOf(val));
            Date now = new Date(date);

            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
            cal.setTime(now);

            int year = cal.get(Calendar.YEAR);          //年
            // Calendar.MONTH counts from 0, so 1 is added to get 1 for January.
            int month = cal.get(Calendar.MONTH) + 1;    //月
            int day = cal.get(Calendar.DAY_OF_MONTH);   //日
            int hour = cal.get(Calendar.HOUR_OF_DAY);   //時

            ret = getStr(R.string.expiration_date, year, month, day, hour);
        }catch(Exception e){
            ret = getStr(R.string.default_string);
        }

        return ret;
    }

    /**
     * Uses the passed context, not the stored one. If the package lookup fails, the result is
     * prefix plus "0".
     */
    public String getVersionNumber(String prefix, Context context) {
        PackageManager pm = context.getPackageManager();
        String ver = null;

        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            ver = prefix + info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            ver = prefix + "0";
        }

        return ver;
    }

    // 端末にあるアカウント情報をカンマ区切りで取得
    public String getAccountlist(Context context){
        // Joins the names with a comma and no spaces; for example, ["a", "b"] gives "a,b", and no
        // accounts gives "".
        String[] accounts = getAccounts(context);

        String accountss = "";
        for (int i = 0; i < accounts.length; i++) {
            if (i > 0) {
                accountss = accountss + ',' + accounts[i];
            } else {
                accountss = accounts[i];
            }
        }
        return accountss;
    }

    /**
     * Keeps only accounts of type "com.google" and returns their names, in the order
     * AccountManager lists them.
     */
    public String[] getAccounts(Context context) {
        // 端末にあるアカウントの取得
        Account[] accounts = AccountManager.get(context).getAccounts();

        List<String> arrayList = new ArrayList<>();

        // Googleアカウントのみ抽出
        for (Account account : accounts) {
            String accountTypeName = account.name;
            if(account.type.equals("com.google")) {
                arrayList.add(accountTypeName);
            }
        }

        String[] list=new String[arrayList.size()];
        arrayList.toArray(list);

        return list;
    }


    /** デバイストークンをサーバに転送
     *  regid がnullの場合は保存済みのレジストレーションIDを送信する
     */
    public void sendRegId(String regid) {
        // The akey and reg ID are joined into the query as they are, so a null akey appears as the
        // text "null". The listener ignores both callbacks, so the request's outcome is never
        // checked.
        String url = context.getString(R.string.url_send_regid);
        if (regid == null){
            regid = getGcmRegId();
        }
        url += "?akey=" + getAkey() + "&regid=" + regid + "&prot=fcm";

        new HttpGetTask(context, new HttpTaskBase.OnHttpTaskListener() {
            @Override
            public void onStarted() {
            }
            @Override
            public void onFinished(HttpTaskBase.HttpTaskResult httpTaskResult, String responseString) {
            }
        }).execute(url);
    }

    public void logout() {
        // Writes "" instead of removing the keys; an empty akey makes isValidAccount fail at its
        // first check. Auth status, charge type and auto password stay as stored.
        setAkey("");                      // akeyを初期化して登録してないことにする
        setValidTm("");                   // 有効期限を初期化して登録してないことにする
        setMailAddress("");               // メールアドレスを初期化して登録してないことにする
        setPassword("");                  // パスワードを初期化して登録してないことにする
    }
}
