/*
 * Application subclass that records itself in a static reference so other code can reach it
 * through getInstance. onCreate installs the security provider and, on Android 8 and above, syncs
 * notification channel groups and channels with the NotificationCategoryGroup and
 * NotificationCategory enums: defined ones are created, any others already registered are deleted.
 * loadInfoCardData fetches an info-status JSON, keeps it in ccd, and hands it once to the
 * registered listener; with no listener yet it stays in ccd until a later call delivers it.
 */
package com.renvanix.rakuraku;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.renvanix.rakuraku.carddeck.CommonCardData;
import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.notification.NotificationCategory;
import com.renvanix.rakuraku.notification.NotificationCategoryGroup;
import com.renvanix.rakuraku.notification.NotificationChannelManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applicationクラスのサブクラス（シングルトン）
 */
public class RakurakuApplication extends Application {
	private static final String TAG = "RakurakuApplication";

	private CommonCardData ccd;
	private boolean loading = false;
	/**
	 * Holds null until onCreate runs, so getInstance returns null before then.
	 */
	private static AtomicReference<RakurakuApplication> INSTANCE = new AtomicReference<>();
	private OnFinishInfoLoadListner onFinishInfoLoadListner = null;

	/**
	 * お知らせステータス読み込みリスナー
	 */
	public interface OnFinishInfoLoadListner {
		void onFinishLoad(CommonCardData cardData);
	}

	/**
	 * Applicationの初回起動時処理をする
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE.set(this);
		installProviderIfNeeded();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannelManager nm = NotificationChannelManager.from(this);

			// 通知カテゴリグループの登録
			{
				Log.i(TAG, "NotificationChannelGroupを登録します...");

				// Starts with every existing group id; ids the enum defines are removed, leaving
				// only stale ones to delete, e.g. existing {a, b} with a defined deletes b.
				List<String> groupIds = new ArrayList<>();
				// 登録済みのグループID以外の場合は不要な通知カテゴリグループ ⇒ 削除
				Collections.addAll(groupIds, nm.getNotificationChannelGroupIds());

				for (NotificationCategoryGroup group : NotificationCategoryGroup.values()) {
					// A group whose channel group is null stays in the list, so an existing group
					// with that id gets deleted.
					if (group.getChannelGroup() != null) {
						nm.createNotificationGroup(group.getChannelGroup());

						// 登録済みのグループを除外
						groupIds.remove(group.getId());
					}
				}

				if (!groupIds.isEmpty()) {
					for (String id : groupIds) {
						Log.i(TAG, String.format("通知カテゴリグループ削除: %s", id));

						nm.deleteNotificationChannelGroup(id);
					}

					groupIds.clear();
				}
			}

			// 通知カテゴリの登録
			{
				Log.i(TAG, "NotificationChannelを登録します...");

				List<String> channelIds = new ArrayList<>();
				// 登録済みのカテゴリID以外の場合は不要な通知カテゴリ ⇒ 削除
				Collections.addAll(channelIds, nm.getNotificationChannelIds());

				for (NotificationCategory category : NotificationCategory.values()) {
					// The id is removed whether or not the category is enabled, so an existing
					// channel of a disabled category is kept, just not recreated.
					channelIds.remove(category.getId());

					if (category.isEnabled()) {
						nm.createNotificationChannel(category.getChannel());
					}
				}

				if (!channelIds.isEmpty()) {
					for (String id : channelIds) {
						Log.i(TAG, String.format("通知カテゴリ削除: %s", id));

						nm.deleteNotificationChannel(id);
					}

					channelIds.clear();
				}
			}
		}
	}

	public void setOnFinishInfoLoadListner(OnFinishInfoLoadListner listner) {
		this.onFinishInfoLoadListner = listner;
	}

	public CommonCardData getCcd() {
		return ccd;
	}

	private boolean finishLoad() {
		// Needs both a listener and data; ccd is cleared after delivery so a second call does not
		// deliver the same data again.
		if (onFinishInfoLoadListner != null && ccd != null) {
			onFinishInfoLoadListner.onFinishLoad(ccd);
			ccd = null;
			return true;
		}
		return false;
	}

	public void loadInfoCardData() {
		// すでにダウンロード済みのものがあれば
		if (finishLoad()) return;
		// ロード中ならなにもせず抜ける
		if (loading) return;

		// apiから情報を取得して、カードに設定
		String api_info_status = getResources().getString(R.string.url_info_status);
		// Seconds since the epoch as the tm parameter change the request URL each second.
		String tm = String.valueOf(System.currentTimeMillis() / 1000);
		String url = Uri.parse(api_info_status).buildUpon()
				.appendQueryParameter("tm", tm)
				.toString();
		final HttpGetTask http = new HttpGetTask(this, new HttpTaskBase.OnHttpTaskListener() {

			@Override
			public void onStarted() { }

			@Override
			public void onFinished(HttpTaskBase.HttpTaskResult result, String response) {
				// Cleared first for every result, failures included, so a later call can request
				// again.
				loading = false;
				try {
					if (result == HttpTaskBase.HttpTaskResult.RES_OK) {
						if(response != null) {
							JSONObject resobj = new JSONObject(response);

							boolean display = resobj.getBoolean("display");
							// With display false no ccd is stored and the listener is not called.
							if (!display) return;

							String data_txt = resobj.getString("txt");
							String data_url = resobj.getString("url");

							ccd = new CommonCardData(display, data_txt, data_url);
							// If no listener is set yet, ccd stays stored for the next
							// loadInfoCardData call.
							finishLoad();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Set before execute so repeat calls during the request return early.
		loading = true;
		http.execute(url);
	}

	public static RakurakuApplication getInstance() {
		return INSTANCE.get();
	}

	private void installProviderIfNeeded() {
		try {
			// On failure a toast asks the user to update Google Play services and startup
			// continues.
			ProviderInstaller.installIfNeeded(this);
		} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
			Toast.makeText(this, R.string.please_update_google_play_services, Toast.LENGTH_LONG).show();
		}
	}
}
