/*
 * Decides where the splash screen goes once the privacy policy is accepted, by talking to the
 * membership server and Google Play billing. A saved purchase JSON is sent as a receipt by
 * sendPurchaseData, which first calls createRakurakuAccount when no member mail address is stored;
 * with nothing saved, checkUserStatusEnable logs in instead, and an invalid status leads to
 * checkGooglePurchase, which restores purchases from Google Play and feeds the first one back into
 * sendPurchaseData. Failed receipt sends and failed account creations are retried through
 * counters, and mTryingResumeSubscription chooses between retry dialogs and moving on. Running
 * HTTP tasks and the billing manager live in fields so onDestroy can stop them.
 */
package com.renvanix.rakuraku;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.renvanix.rakuraku.billing.GoogleBillingCallback.ConsumeListener;
import com.renvanix.rakuraku.billing.GoogleBillingItem;
import com.renvanix.rakuraku.billing.GoogleBillingManager;
import com.renvanix.rakuraku.http.HttpCreateAccountTask;
import com.renvanix.rakuraku.http.HttpPostTask;
import com.renvanix.rakuraku.http.HttpPurchaseTask;
import com.renvanix.rakuraku.http.HttpTaskBase.HttpTaskResult;
import com.renvanix.rakuraku.http.HttpTaskBase.OnHttpTaskListener;
import com.renvanix.rakuraku.loader.BlockingHttpLoader;
import com.renvanix.rakuraku.util.UtilJson;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends ActivitySplashBase {
	@SuppressWarnings("unused")
	private static final String TAG = ActivitySplash.class.getSimpleName();
	
	/**
	 * Each running request is kept so that onDestroy can cancel it, and so checkUserStatusEnable
	 * can cancel an earlier check before starting a new one.
	 */
	@Nullable private HttpPurchaseTask mHttpPurchaseTask = null;
	@Nullable private HttpPostTask mHttpCheckUserStatusTask = null;
	@Nullable private HttpCreateAccountTask mHttpCreateAccountTask = null;
	
	/**
	 * Failure counts for the activity's lifetime, one per step; nothing shown resets them, so a
	 * step is tried once plus at most three retries.
	 */
	private int mRetryCountSendPurchase = 0;
	private int mRetryCountCreateAccount = 0;
	
	@Nullable private GoogleBillingManager mGoogleBillingManager = null;
	/**
	 * True while the user is suspended or has been sent to the Play resume page. It makes onResume
	 * re-check purchases and turns dead ends into retry dialogs instead of going on to the card
	 * deck.
	 */
	private boolean mTryingResumeSubscription = false;
	
	
	/**
	 * プライバシーポリシーに同意された
	 */
	@Override
	protected void onPrivacyAgreed() {
		super.onPrivacyAgreed();
		
		logger("onPrivacyAgreed()");
		// The charge JSON is deleted only after the server accepts it and, for one-time items,
		// after consumption succeeds. A value found here is therefore a receipt the server has not
		// yet confirmed.
		String purchaseJson = getProf().getChargeJson();
		if (purchaseJson != null) {
			sendPurchaseData(purchaseJson);
		} else {
			checkUserStatusEnable();
		}
	}
	
	/** アクティビティが画面表示可能になると呼ばれる */
	@Override
	public void onResume() {
		super.onResume();
		
		// Reached when the user comes back from the page opened by tryToResumeSubscription, so the
		// Play purchase is fetched again.
		if (mTryingResumeSubscription)
			checkGooglePurchase();
	}
	
	@Override
	protected void onDestroy() {
		// The billing connection is ended and pending requests are cancelled before
		// super.onDestroy() runs, so no callback is left pointing at this activity.
		if (mGoogleBillingManager != null) {
			mGoogleBillingManager.endConnection();
			mGoogleBillingManager = null;
		}
		
		if (mHttpPurchaseTask != null) {
			mHttpPurchaseTask.cancel(true);
			mHttpPurchaseTask = null;
		}
		
		if (mHttpCheckUserStatusTask != null) {
			mHttpCheckUserStatusTask.cancel(true);
			mHttpCheckUserStatusTask = null;
		}
		
		if (mHttpCreateAccountTask != null) {
			mHttpCreateAccountTask.cancel(true);
			mHttpCreateAccountTask = null;
		}
		
		super.onDestroy();
	}
	
	// *** purchase ***
	
	/** 楽楽アカウント作成、レシート送信、自動ログインの処理を再実行すべきか判断 */
	private void retryCreateRakurakuAccount(@NonNull String purchaseJson) {
		// Counter trace: failures one to three give 1, 2, 3 and retry; the fourth gives 4 > 3 and
		// stops with a dialog or the card deck.
		mRetryCountCreateAccount++;
		if (mRetryCountCreateAccount > 3) {
			if (mTryingResumeSubscription)
				showDialogRetryCheckGooglePurchase();
			else
				startCardDeckWithError();
			return;
		}
		
		createRakurakuAccount(purchaseJson);
	}
	
	/** 楽楽アカウント作成、レシート送信、自動ログインの処理を再実行すべきか判断 */
	private void retrySendPurchaseData(@NonNull String purchaseJson) {
		// Works like retryCreateRakurakuAccount but with its own counter, so account-creation
		// failures do not use up receipt retries.
		mRetryCountSendPurchase++;
		if (mRetryCountSendPurchase > 3) {
			if (mTryingResumeSubscription)
				showDialogRetryCheckGooglePurchase();
			else
				startCardDeckWithError();
			return;
		}
		
		sendPurchaseData(purchaseJson);
	}
	
	/** レシートを送信 */
	private void sendPurchaseData(@NonNull String purchaseJson) {
		logger("sendPurchaseData() 開始");
		
		// 楽楽会員が未登録ならアカウント作成を先に行う
		String mailAddress = getProf().getMailAddress();
		// After createRakurakuAccount succeeds it stores the returned login and calls this method
		// again with the same JSON.
		if (TextUtils.isEmpty(mailAddress)) {
			createRakurakuAccount(purchaseJson);
			return;
		}
		
		Purchase purchaseData;
		try {
			// The JSON is parsed with an empty signature. A JSONException goes to the empty catch
			// below, so no request is sent and no callback follows. Only the first product id is
			// read.
			purchaseData = new Purchase(purchaseJson, "");
			
			String orderId = purchaseData.getOrderId();
			String productId = purchaseData.getSkus().get(0);
			String purchaseTime = Long.toString(purchaseData.getPurchaseTime());
			String purchaseState = Integer.toString(purchaseData.getPurchaseState());
			String purchaseToken = purchaseData.getPurchaseToken();
			
			logger("--- purchaseData ---");
			logger("  orderId = " + orderId);
			logger("  productId = " + productId);
			logger("  purchaseTime = " + purchaseTime);
			logger("  purchaseState = " + purchaseState);
			logger("  purchaseToken = " + purchaseToken);
			
			mHttpPurchaseTask = new HttpPurchaseTask(ActivitySplash.this, new OnHttpTaskListener() {
				@Override
				public void onStarted() {}
				@Override
				public void onFinished(HttpTaskResult resultCode, @Nullable String result) {
					logger("sendPurchaseData() 終了");
					logger("  resultCode = %s / result = %s", resultCode, result);
					// An HTTP failure, a null body, an unparsable body or a non-OK status all lead
					// to retrySendPurchaseData.
					if (resultCode == HttpTaskResult.RES_OK && result != null) {
						logger("レシート送信 成功");
						JSONObject json;
						try {
							json = new JSONObject(result);
							String akey = UtilJson.getString(json, "akey");
							String status = UtilJson.getString(json, "status");
							String reason = UtilJson.getString(json, "reason");
							String valid_tm = String.valueOf(UtilJson.getLong(json, "valid_tm"));
							String chargeType = UtilJson.getString(json, "charge_type");
							
							logger("  akey = %s", akey);
							logger("  status = %s", status);
							logger("  reason = %s", reason);
							logger("  validTm = %s", valid_tm);
							logger("  chargeType = %s", chargeType);
							
							if ("OK".equals(status)) {
								// 正常
								getProf().setValidStatus(akey, status, valid_tm, chargeType);
								
								// 購入したチケットを消費(消耗型) OR 購入情報を削除(サブスク型)
								GoogleBillingItem item = GoogleBillingItem.of(productId);
								// For a product id that GoogleBillingItem does not know, this
								// returns without deleting the saved JSON and without moving to
								// the card deck.
								if (null == item)
									return;
								
								switch (item.skuType) {
								case INAPP:
									// 消耗型
									logger("チケット消費 開始");
									// The saved JSON is removed only when consumption succeeds, so
									// a failed consume is sent again at next launch. The card deck
									// opens either way.
									consumeTicket(purchaseData, success -> {
										if (success) {
											logger("チケット消費 成功　保存していた購入情報を削除");
											getProf().delChargeJson();
										} else {
											logger("チケット消費 失敗");
										}
										startCardDeck();
									});
									break;
								// Subscriptions are not consumed; only the locally saved receipt
								// is dropped.
								case SUBS:
									// サブスク型
									logger("保存していた購入情報を削除");
									getProf().delChargeJson();
									startCardDeck();
									break;
								}
								
							} else {
								// エラーの可能性
								getProf().setInvalidStatus(status, valid_tm, chargeType);
								
								// 再度アカウント作成、レシート送信、自動ログインの処理を実行
								retrySendPurchaseData(purchaseJson);
							}
						} catch (JSONException e) {
							logger("sendPurchaseData() 終了 %s", e.toString());
							
							// 再度アカウント作成、レシート送信、自動ログインの処理を実行
							retrySendPurchaseData(purchaseJson);
						}
					} else {
						logger("レシート送信 失敗");
						
						// 再度アカウント作成、レシート送信、自動ログインの処理を実行
						retrySendPurchaseData(purchaseJson);
					}
				}
			});
			mHttpPurchaseTask.sendReceipt(ActivitySplash.this, purchaseData);
			
		} catch (JSONException e) {
		}
		
		// Runs as soon as the receipt request is dispatched (or parsing fails), not when it
		// finishes. It is skipped when the account-creation branch returned early.
		BlockingHttpLoader.count(this, getIntent().getStringExtra("from"), false);
	}
	
	
	private void consumeTicket(Purchase purchase, ConsumeListener listener) {
		if (null == mGoogleBillingManager)
			mGoogleBillingManager = new GoogleBillingManager(this);
		
		// consume is called only after the connection succeeds. A failed connection still reports
		// false, so the caller's startCardDeck always runs.
		mGoogleBillingManager.startConnection(startConnSuccess -> {
			if (startConnSuccess) {
				mGoogleBillingManager.consume(purchase, listener);
			} else {
				listener.onFinishConsume(false);
			}
		});
	}
	
	/**
	 * 楽楽会員ステータスチェック
	 *   有効であればカードデッキに遷移
	 */
	@Override
	protected void checkUserStatusEnable() {
		logger("checkUserStatusEnable() 開始");
		
		// Cancelling first keeps at most one status check in flight.
		if (mHttpCheckUserStatusTask != null)
			mHttpCheckUserStatusTask.cancel(true);
		mHttpCheckUserStatusTask = new HttpPostTask(ActivitySplash.this, new OnHttpTaskListener(){
			@Override
			public void onStarted() {}
			@Override
			public void onFinished(HttpTaskResult resultCode, @Nullable String result) {
				logger("checkUserStatusEnable() 終了");
				logger("  resultCode = %s / result = %s", resultCode, result);
				
				if (resultCode == HttpTaskResult.RES_OK && result != null) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						String akey = UtilJson.getString(json, "akey");
						String status = UtilJson.getString(json, "status");
						String reason = UtilJson.getString(json, "reason");
						String valid_tm = String.valueOf(UtilJson.getLong(json, "valid_tm"));
						String chargeType = UtilJson.getString(json, "charge_type");
						// Read here but used only on the non-OK branch below, where 1 marks a
						// suspended subscription.
						int suspend = UtilJson.getInt(json, "suspend");
						
						logger("  akey = %s", akey);
						logger("  status = %s", status);
						logger("  reason = %s", reason);
						logger("  validTm = %s", valid_tm);
						logger("  chargeType = %s", chargeType);
						logger("  suspend = %d", suspend);
						
						if ("OK".equals(status)) {
							// 正常
							getProf().setValidStatus(akey, status, valid_tm, chargeType);
							getProf().sendRegId(null);
							
							// 台風を無条件で追加し、もし追加されたらアップロードを行う
							if (getManager().addTyphoonCard(ActivitySplash.this, false))
								getManager().uploadPreferenceData(ActivitySplash.this, true, false);
							
							checkCardSetting(true);
							
						} else {
							// 会員が有効ではないと返ってきたら会員ステータスを無効にして遷移
							getProf().setInvalidStatus(status, valid_tm, chargeType);
							
							// 一時停止中(suspend == 1)なら定期購入の再開を試みる
							mTryingResumeSubscription = (suspend == 1);
							checkGooglePurchase();
						}
						
					} catch (JSONException e) {
						logger("checkUserStatusEnable() 終了 %s", e.toString());
						showErrorDialog();
					} catch (NullPointerException e) {
                        logger("checkUserStatusEnable() 終了 %s", e.toString());
                        showErrorDialog();
                    }
				} else {
					logger("createRakurakuAccount() 失敗");
					// 会員状態を確認できなければダイアログ表示
					showErrorDialog();
				}
			}
		});
		// Sends the stored login, password and akey, with carrier fixed to "GOOG" plus app, OS and
		// device details, to the url_login endpoint.
		mHttpCheckUserStatusTask.setPostValue("login", getProf().getMailAddress());
		mHttpCheckUserStatusTask.setPostValue("password", getProf().getPassword());
		mHttpCheckUserStatusTask.setPostValue("akey", getProf().getAkey());
		mHttpCheckUserStatusTask.setPostValue("carrier", "GOOG");
		mHttpCheckUserStatusTask.setPostValue("app_ver", getProf().getVersionNumber("", this));
		mHttpCheckUserStatusTask.setPostValue("os_ver", android.os.Build.VERSION.RELEASE);
		mHttpCheckUserStatusTask.setPostValue("device", android.os.Build.DEVICE);
		mHttpCheckUserStatusTask.setPostValue("gmail", getProf().getAccountlist(this));
		mHttpCheckUserStatusTask.execute(new String[]{getString(R.string.url_login)});
	}
	
	/**
	 * 楽楽アカウント作成
	 */
	private void createRakurakuAccount(@NonNull String purchaseJson) {
		logger("createRakurakuAccount() 開始");
		// On an OK status the account data is saved and the chain goes on into sendPurchaseData.
		// Any other outcome goes through retryCreateRakurakuAccount.
		mHttpCreateAccountTask = new HttpCreateAccountTask(ActivitySplash.this, new OnHttpTaskListener() {
			@Override
			public void onStarted() {}
			@Override
			public void onFinished(HttpTaskResult resultCode, @Nullable String result) {
				if (resultCode == HttpTaskResult.RES_OK&& result != null) {
					logger("createRakurakuAccount() 成功");
					JSONObject json;
					try {
						json = new JSONObject(result);
						String status = UtilJson.getString(json, "status");
						
						logger("  status = %s", status);
						
						if ("OK".equals(status)) {
							// 正常
							
							String akey = UtilJson.getString(json, "akey");
							String mailAddress = UtilJson.getString(json, "login");
							String password = UtilJson.getString(json, "password");
							String validTm = String.valueOf(UtilJson.getLong(json, "valid_tm"));
							String chargeType = String.valueOf(UtilJson.getString(json, "charge_type"));
							
							logger("  akey = %s", akey);
							logger("  login = %s", mailAddress);
							// Only the password is masked in the log; every other returned value
							// is logged as is.
							logger("  password = %s", "****");
							logger("  validTm = %s", validTm);
							logger("  chargeType = %s", chargeType);
							
							// 会員情報を保存
							getProf().setAutoAccountInfo(akey, mailAddress, password, validTm, chargeType);
							
							// 初回起動判定を済みにする
							getProf().setFirstTimeState(false);
							
							// Called with null, as on the successful login path in
							// checkUserStatusEnable.
							getProf().sendRegId(null);
							
							// 楽楽アカウントが作成できた状態でレシートを送信
							sendPurchaseData(purchaseJson);
							
						} else {
							// エラーの可能性
							// 再度アカウント作成、レシート送信、自動ログインの処理を実行
							retryCreateRakurakuAccount(purchaseJson);
						}
					} catch (JSONException e) {
						logger("createRakurakuAccount() 終了 %s", e.toString());
						// 再度アカウント作成、レシート送信、自動ログインの処理を実行
						retryCreateRakurakuAccount(purchaseJson);
					}
				} else {
					logger("createRakurakuAccount() 失敗");
					// 再度アカウント作成、レシート送信、自動ログインの処理を実行
					retryCreateRakurakuAccount(purchaseJson);
				}
			}
		});
		mHttpCreateAccountTask.startCreateAccount(this);
	}
	
	// *** region 再開フォーム ***
	
	/** Google Playの定期購入再開ページを開く */
	protected void tryToResumeSubscription() {
		// The flag is set before leaving the app, so the next onResume re-checks purchases whether
		// or not the user actually resumed.
		mTryingResumeSubscription = true; // 再開正常の有無にかかわらず遷移時にtrue
		String url = getString(R.string.url_resume_subscription);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	/** GooglePlayに登録されている適用状態の購入情報を取得 */
	private void checkGooglePurchase() {
		logger("checkGooglePurchase() 開始");
		if (null == mGoogleBillingManager)
			mGoogleBillingManager = new GoogleBillingManager(this);
		
		mGoogleBillingManager.startConnection(startConnSuccess -> {
			// A failed connection shows the retry dialog only while resuming; otherwise the app
			// goes on to the card deck.
			if (!startConnSuccess) {
				logger("  startConnection() 失敗");
				if (mTryingResumeSubscription)
					showDialogRetryCheckGooglePurchase();
				else
					startCardDeck();
				return;
			}
			
			logger("  restore() 開始");
			mGoogleBillingManager.restore((restoreSuccess, purchases) -> {
				// No restorable receipt: a suspended user is offered the resume page again, anyone
				// else goes to the card deck.
				if (!restoreSuccess || purchases == null) {
					logger("  restore() レシートなし");
					if (mTryingResumeSubscription)
						showDialogRetryResumeSubscription();
					else
						startCardDeck();
					return;
				}
				
				int size = purchases.size();
				logger("  restore() 成功 size=%d", size);
				// An empty but successful restore does nothing further, so no navigation happens.
				if (size != 0) {
					// Only the first purchase is used. It is saved before sending so that an
					// interrupted send is picked up by onPrivacyAgreed next time.
					String json = purchases.get(0).getOriginalJson();
					getProf().setChargeJson(json);
					logger("purchase = %s", json);
					sendPurchaseData(json);
				}
			});
		});
	}
	
	private void showDialogRetryResumeSubscription() {
		// Not cancelable, so the user must either close the activity or open the Play resume page,
		// which sets mTryingResumeSubscription.
		new AlertDialog.Builder(this)
		   .setMessage(R.string.notice_for_suspended_user)
		   .setNegativeButton(R.string.finish, (dialog, which) -> finish())
		   .setPositiveButton(R.string.forward, (dialog, which) -> tryToResumeSubscription())
		   .setCancelable(false)
		   .create()
		   .show();
	}
	
	/** 購入情報の確認に失敗。やり直し or アプリ終了 */
	private void showDialogRetryCheckGooglePurchase() {
		// The retry button restarts from checkGooglePurchase. The retry counters stay as they are,
		// so a later send or account-creation failure shows this dialog again at once.
		new AlertDialog.Builder(this)
		   .setMessage(R.string.msg_failed_to_get_ticket_item)
		   .setNegativeButton(R.string.finish, (dialog, which) -> finish())
		   .setPositiveButton(R.string.reconfirm, (dialog, which) -> checkGooglePurchase())
		   .setCancelable(false)
		   .create()
		   .show();
	}
	
	// *** endregion ***
}
