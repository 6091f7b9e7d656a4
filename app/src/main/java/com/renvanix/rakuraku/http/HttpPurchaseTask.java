/*
 * Posts a Google Play purchase to the billing info URL held in resources, together with the stored
 * account key, login and password plus device and version details. It needs the phone state
 * permission; without it, nothing is sent and the listener gets no callback.
 */
package com.renvanix.rakuraku.http;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.android.billingclient.api.Purchase;
import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.util.Purchases;
import com.renvanix.rakuraku.util.UtilDevice;
import com.renvanix.rakuraku.util.UtilProf;

/**
 * GooglePlay購入のリクエストTask
 */
public class HttpPurchaseTask extends HttpPostTask
{
	public HttpPurchaseTask(Context context, OnHttpTaskListener listener)
	{
		super(context,listener);
	}

	/**
	 * 購入情報を送信する
	 */
	public void sendReceipt(Context context, Purchase purchase)
	{
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			return;

		UtilProf utilPref = new UtilProf(context);
		UtilDevice utilDevice = new UtilDevice(context);
		// Any stored value that is null or empty is left out of the form by setPostValue.
		setPostValue("akey",utilPref.getAkey());
		setPostValue("login",utilPref.getMailAddress());
		setPostValue("password",utilPref.getPassword());

		setPostValue("carrier", "GOOG");
		setPostValue("orderId", purchase.getOrderId());
		// Only the first SKU of the purchase is sent.
		setPostValue("productId", purchase.getSkus().get(0));
		// Purchase time is sent as decimal milliseconds since the epoch.
		setPostValue("purchaseTime", Long.toString(purchase.getPurchaseTime()));
		setPostValue("purchaseState", Integer.toString(Purchases.getRawPurchaseState(purchase, 1)));
		setPostValue("developerPayload", purchase.getDeveloperPayload());
		setPostValue("purchaseToken", purchase.getPurchaseToken());

		setPostValue("gmail", utilPref.getAccountlist(context));
		setPostValue("device", utilDevice.getDeviceId());
		setPostValue("network", utilDevice.getCarrier());
		setPostValue("app_ver", utilPref.getVersionNumber("", context));
		setPostValue("os_ver", Build.VERSION.RELEASE);

		String[] urls = {context.getString(R.string.url_send_billinginfo)};
		execute(urls);
	}
}
