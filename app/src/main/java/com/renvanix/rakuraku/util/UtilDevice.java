/*
 * Builds an identifier for the running device and maps its carrier name to a four-letter code.
 * getDeviceId tries sources in order and returns the first non-empty one: below API 29 the
 * subscriber ID and then the device ID from TelephonyManager, then an MD5 hex hash of the Wi-Fi
 * MAC address, then an MD5 hex hash of ANDROID_ID, and null if none is available. The
 * TelephonyManager is fetched once in the constructor and kept alongside the context for later
 * calls.
 */
package com.renvanix.rakuraku.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UtilDevice {

    private static String TAG = "DeviceId";

    private TelephonyManager tel = null;
    private Context context;

    public UtilDevice(Context context) {
        this.context = context;
        this.tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // wifiのMACアドレスのMD5ハッシュ値を取得する
    public String getWifiAddress(){
        String macAddress = null;
        String wifiAddress;
        WifiManager wifimanager;
        WifiInfo wifiInfo;
        try {
            // The WifiManager is taken from the application context; any exception in this block,
            // including a missing MD5 provider, leaves macAddress null.
            wifimanager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if( wifimanager == null ) return null;
            wifiInfo = wifimanager.getConnectionInfo();
            if( wifiInfo == null ) return null;
            wifiAddress = wifiInfo.getMacAddress();
            // An absent MAC or this fixed address is reported as null rather than hashed.
            if (wifiAddress == null || "02:00:00:00:00:00".equals(wifiAddress)) {
                return null;
            }
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, and the 16-byte MD5 digest is passed to
            // BinaryHexConverter.bytesToHexString.
            md5.update(wifiAddress.getBytes());
            macAddress = BinaryHexConverter.bytesToHexString(md5.digest());
        }catch(Exception e){
            // 取得できなければnullを返す
        }
        return macAddress;
    }

    // キャリアの取得
    public String getCarrier(){
        String operatorName = null;
        String otherName = null;
        operatorName = tel.getNetworkOperatorName();
        otherName =tel.getSimOperatorName();
        // Both the network operator name and the SIM operator name are checked, and the groups are
        // tried in order, so a device matching an earlier group gets that code even if the other
        // name matches a later one; all matches are case-sensitive.
        if( operatorName.equals("DOCOMO") || operatorName.equals("NTT DOCOMO") ||
                operatorName.startsWith("NTT DOCOMO") || operatorName.startsWith("docomo") ||
                operatorName.equals("NTT DoCoMo") ||
                otherName.equals("DOCOMO") ||
                otherName.equals("NTT DOCOMO") ||
                otherName.startsWith("NTT DOCOMO") || otherName.startsWith("docomo") ||
                otherName.equals("NTT DoCoMo")) {
            operatorName ="ADDC";
        }else if( operatorName.equals("KDDI") || operatorName.startsWith("KDDI") ||
                otherName.equals("KDDI") || otherName.startsWith("KDDI")) {
            operatorName = "ADEZ";  // au
        }else if( operatorName.equals("SoftBank") || operatorName.startsWith("SoftBank") ||
                otherName.equals("SoftBank") || otherName.startsWith("SoftBank")) {
            operatorName = "ADSB";
        }else{
            // Names matching none of the three groups get this fallback code.
            operatorName = "ADUN";
        }

        return operatorName;
    }

    // SSAID(Android ID)のMD5ハッシュ値を取得
    private String getAndroidId() {
        final String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            return null;
        }
        final MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        md5.update(androidId.getBytes());
        return BinaryHexConverter.bytesToHexString(md5.digest());
    }

    /**
     * デバイスIDを取得します。
     * SDK Lv29 以上であれば、IMSI/IMEI は参照しません。
     *
     * @return デバイスID（取得できなければnull）
     */
    public String getDeviceId() {
        // From API 29 onward the telephony identifiers are skipped entirely and the chain starts
        // at the Wi-Fi hash.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // SIMカードから固有IDを取得（IMSI）
            final String id = tel.getSubscriberId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }

            // SIMカードから取得できなければ、モジュールから固有IDを取得（IMEI）
            final String imei = tel.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        }

        // MACアドレスのハッシュ値を取得
        final String wifiMac = getWifiAddress();
        if (!TextUtils.isEmpty(wifiMac)) {
            return wifiMac;
        }

        // 上記以外であれば、ANDROID_IDを取得
        final String androidId = getAndroidId();
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        return null;
    }
}
