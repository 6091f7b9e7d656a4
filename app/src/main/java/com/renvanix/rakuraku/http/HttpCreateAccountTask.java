/*
 * Builds an account-creation POST from the app version, OS version, account list and device
 * details, and sends it to the URL held in resources.
 */
package com.renvanix.rakuraku.http;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.util.UtilDevice;
import com.renvanix.rakuraku.util.UtilProf;

public class HttpCreateAccountTask extends HttpPostTask
{
	public HttpCreateAccountTask(Context context,  OnHttpTaskListener listener)
	{
		super(context, listener);
	}

	/**
	 * アカウントの自動作成リクエストを実行する
	 */
	public void startCreateAccount(Context context)
	{
		// Without the phone state permission the method returns before execute, so the listener
		// gets no callback at all.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
			return;

		UtilProf utilPref = new UtilProf(context);
		UtilDevice utilDevice = new UtilDevice(context);
		// setPostValue skips null or empty values, so fields that cannot be read are left out of
		// the form.
		setPostValue("carrier", "GOOG");
		setPostValue("app_ver", utilPref.getVersionNumber("", context));
		setPostValue("os_ver", Build.VERSION.RELEASE);
		setPostValue("gmail", utilPref.getAccountlist(context));
		setPostValue("device", utilDevice.getDeviceId());
		setPostValue("network", utilDevice.getCarrier());

		String[] urls = {context.getString(R.string.url_auto_account)};
		execute(urls);
	}
}
