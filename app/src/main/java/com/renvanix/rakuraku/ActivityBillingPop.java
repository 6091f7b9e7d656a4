/*
 * Sells ticket and monthly-subscription purchases through Google Play Billing, then registers each
 * purchase with a server before sending the user to the card deck. On creation the screen builds
 * its buttons, connects to billing, and loads in-app product prices into a map that updateLabel
 * shows on the ticket labels. A click starts a purchase. recievedPurchase then stores the purchase
 * and, if no akey is saved yet, creates an account first and sends the receipt. A successful send
 * saves the validity data, consumes the ticket or skips that for a subscription, clears the stored
 * purchase JSON and opens the card deck. Each server step is retried three times after its first
 * failure, and then the screen shows a toast and closes.
 */
package com.renvanix.rakuraku;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.renvanix.rakuraku.billing.GoogleBillingCallback;
import com.renvanix.rakuraku.billing.GoogleBillingItem;
import com.renvanix.rakuraku.billing.GoogleBillingManager;
import com.renvanix.rakuraku.billing.GoogleProductType;
import com.renvanix.rakuraku.http.HttpCreateAccountTask;
import com.renvanix.rakuraku.http.HttpPurchaseTask;
import com.renvanix.rakuraku.http.HttpTaskBase;
import com.renvanix.rakuraku.loader.BlockingHttpLoader;
import com.renvanix.rakuraku.util.Strings;
import com.renvanix.rakuraku.util.UtilDevice;
import com.renvanix.rakuraku.util.UtilJson;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.view.ModTextView;
import com.renvanix.rakuraku.webview.ModWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBillingPop extends ActivityBase implements View.OnClickListener {

    private enum OpenWebViewType {
        TERMS_OF_USE,
        CONTACT
    }

    /**
     * Set to null by endConnection. After a failed connect or price query, or after destroy,
     * purchase() does nothing and the connect callback returns early.
     */
    private GoogleBillingManager mGoogleBillingManager = null;
    private HttpCreateAccountTask mHttpCreateAccountTask = null;
    private HttpPurchaseTask mHttpPurchaseTask = null;
    /**
     * Filled only from the in-app product query, keyed by known billing items. Product IDs that
     * GoogleBillingItem.of does not recognise are skipped, so it can stay empty even when the
     * query succeeds.
     */
    private Map<GoogleBillingItem, String> mItemPriceList = new HashMap<>();

    /**
     * The purchase being registered, set by recievedPurchase. sendPurchaseData reads it on every
     * attempt and retry.
     */
    private Purchase mPurchase = null;
    private UtilProf mUtilProf = null;
    private UtilDevice mUtilDevice = null;
    /**
     * Never reset, so the retry limit covers the whole life of this screen, not each purchase.
     */
    private int mRetryCountSendPurchase = 0;
    private int mRetryCountCreateAccount = 0;

    private FrameLayout mButtonTicket90Days;
    private FrameLayout mButtonTicket365Days;
    private RelativeLayout mButtonSubscriptionMonth;
    private Button mButtonPayAgreement;
    private Button mButtonPayContact;
    private Button mButtonCancel;

    private View mLoadingProgress;
    private ModWebView mWebview;
    private ScrollView mBillingItemScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // タイトルバーを出さない
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_billing);
        mUtilProf = new UtilProf(this);
        mUtilDevice = new UtilDevice(this);
        logger("akey = %s", mUtilProf.getAkey());
        initViews();
        getPurchaseList();
    }

    @Override
    protected void onDestroy() {
        // Ends billing and cancels the pending HTTP tasks before the base teardown, so no stored
        // task reference outlives the activity.
        endConnection();
        if (mHttpPurchaseTask != null) {
            mHttpPurchaseTask.cancel(true);
            mHttpPurchaseTask = null;
        }
        if (mHttpCreateAccountTask != null) {
            mHttpCreateAccountTask.cancel(true);
            mHttpCreateAccountTask = null;
        }
        super.onDestroy();
    }

    private void endConnection() {
        if (mGoogleBillingManager != null) {
            mGoogleBillingManager.endConnection();
        }
        mGoogleBillingManager = null;
    }

    private void getPurchaseList() {
        logger("getPurchaseList() 開始");
        mGoogleBillingManager = new GoogleBillingManager(this);
        // The lambda runs when the connection attempt ends. It checks for null first, because
        // onDestroy or an earlier failure may already have cleared the manager.
        mGoogleBillingManager.startConnection(connectResult -> {
            if (mGoogleBillingManager == null) {
                logger("getPurchaseList() 失敗");
                return;
            }

            if (!connectResult) {
                logger("getPurchaseList() 失敗");
                endConnection();
                updateLabel();
                return;
            }

            logger("getSkuDetailList() 開始");
            // Only in-app products are queried, so the prices map holds tickets but no
            // subscription entry.
            mGoogleBillingManager.getProductDetailsList(GoogleProductType.INAPP, (detailResult, productDetailsList) -> {
                if (!detailResult || productDetailsList == null) {
                    logger("getSkuDetailList() 失敗");
                    endConnection();
                    updateLabel();
                    return;
                }
                for (ProductDetails productDetails : productDetailsList) {
                    String sku = productDetails.getProductId();
                    GoogleBillingItem item = GoogleBillingItem.of(sku);
                    String price = GoogleBillingManager.getPrice(productDetails);

                    logger("  sku=%s / price=%s", sku, price);

                    if (item != null) {
                        mItemPriceList.put(item, price);
                    }
                }
                updateLabel();
            });
        });
    }

    /**
     * Writes "name／price" into the label that matches the item. For example, text "A" with price
     * "¥100" gives "A／¥100". Items other than the two tickets have no label here and return at the
     * -1 check.
     */
    private void setLabelTitle(GoogleBillingItem item) {
        if (item == null) {
            return;
        }

        int id = -1;
        if (item == GoogleBillingItem.TICKET_90) {
            id = (R.id.ticket_day90_name);
        } else if (item == GoogleBillingItem.TICKET_365) {
            id = (R.id.ticket_day365_name);
        }
        if (id == -1) {
            return;
        }

        ModTextView label = findViewById(id);
        String title = String.format("%s／%s", item.text, mItemPriceList.get(item));
        logger(title);
        label.setText(title);
    }

    private void updateLabel() {
        logger("updateLabel() 開始");
        // Posted to the UI thread so the view changes happen there, whichever thread ran the
        // billing callback.
        runOnUiThread(() -> {
            // An empty map means no recognised ticket came back, or the connection or the query
            // failed. The toast is shown, but the list is still revealed and the spinner hidden.
            if (mItemPriceList.size() == 0) {
                Toast.makeText(this, R.string.msg_failed_to_get_ticket_item, Toast.LENGTH_LONG).show();
            } else {
                // ラベルを変更
                for (GoogleBillingItem item : mItemPriceList.keySet()) {
                    setLabelTitle(item);
                }
            }

            mBillingItemScrollView.setVisibility(View.VISIBLE);
            mLoadingProgress.setVisibility(View.GONE);
        });
    }

    private void retryCreateRakurakuAccount() {
        logger("retryCreateRakurakuAccount() %d", mRetryCountCreateAccount);
        // The counter is pre-incremented: retries 1 to 3 call createRakurakuAccount again, and the
        // fourth call (count 4 > 3) gives up. That makes four account attempts in all.
        if (++mRetryCountCreateAccount > 3) {
            showErrorToast(-2);
            finish();
        } else {
            createRakurakuAccount();
        }
    }

    private void retrySendPurchaseData() {
        logger("retrySendPurchaseData() %d", mRetryCountSendPurchase);
        // Same limit as account creation: the first send plus three retries. The fifth failure
        // reaches count 4, shows toast code -1 and closes.
        if (++mRetryCountSendPurchase > 3) {
            showErrorToast(-1);
            finish();
        } else {
            sendPurchaseData();
        }
    }

    /**
     * The code passed in is formatted into the failure message: -1 for a receipt send failure, -2
     * for an account creation failure.
     */
    private void showErrorToast(int cancelType) {
        String message = getString(R.string.msg_failed_send_data, cancelType);
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    private void startCardDeck() {
        logger("startCardDeck() カードデッキへ");
        Intent nextIntent = new Intent(this, ActivityCardDeck2.class);
        // REORDER_TO_FRONT brings an existing card deck instance forward instead of stacking a new
        // one, and this screen then finishes.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(nextIntent);
        finish();
    }

    private void sendPurchaseData() {
        logger("sendPurchaseData() 開始");
        // 購入情報を保存していない場合は何もしない
        if (mPurchase == null) {
            return;
        }

        String orderId = mPurchase.getOrderId();
        // Only the first product ID of the purchase is sent and later mapped back to a billing
        // item.
        String productId = mPurchase.getSkus().get(0);
        String purchaseTime = Long.toString(mPurchase.getPurchaseTime());
        String purchaseState = Integer.toString(mPurchase.getPurchaseState());
        String purchaseToken = mPurchase.getPurchaseToken();

        logger("--- purchaseData ---");
        logger("  orderId = " + orderId);
        logger("  productId = " + productId);
        logger("  purchaseTime = " + purchaseTime);
        logger("  purchaseState = " + purchaseState);
        logger("  purchaseToken = " + purchaseToken);

        HttpTaskBase.OnHttpTaskListener listener = new HttpTaskBase.OnHttpTaskListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(HttpTaskBase.HttpTaskResult resultCode, final String result) {
                logger("sendPurchaseData() 終了");
                logger("  resultCode = %s / result = %s", resultCode, result);
                // A missing body or a non-OK result goes straight to a retry. An OK body hides the
                // spinner even if its status later turns out not to be OK.
                if (resultCode == HttpTaskBase.HttpTaskResult.RES_OK && result != null) {
                    mLoadingProgress.setVisibility(View.GONE);
                    logger("レシート送信 成功");
                    String akey, status, reason, chargeType;
                    long validTm;

                    try {
                        JSONObject jObj = new JSONObject(result);

                        akey = UtilJson.getString(jObj, "akey");
                        status = UtilJson.getString(jObj, "status");
                        reason = UtilJson.getString(jObj, "reason");
                        validTm = UtilJson.getLong(jObj, "valid_tm");
                        chargeType = UtilJson.getString(jObj, "charge_type");

                        logger("  akey = %s", akey);
                        logger("  status = %s", status);
                        logger("  reason = %s", reason);
                        logger("  validTm = %s", validTm);
                        logger("  chargeType = %s", chargeType);

                        // Validity is saved only for status "OK". Any other status, or unparsable
                        // JSON, falls through to retrySendPurchaseData below.
                        if ("OK".equals(status)) {
                            // validTm comes back as a long and is stored as its decimal string, so
                            // 1700000000 is stored as "1700000000".
                            mUtilProf.setValidStatus(akey, status, String.valueOf(validTm), chargeType);
                            GoogleBillingItem item = GoogleBillingItem.of(productId);
                            // When the product ID matches no known item, the status is still saved
                            // but the method returns without leaving this screen or clearing the
                            // stored purchase JSON.
                            if (item != null) {
                                switch (item.skuType) {
                                    case INAPP:
                                        logger("チケット消費 開始");
                                        // Ticket purchases must be consumed. The card deck opens
                                        // whether or not consumption succeeds, but the stored JSON
                                        // is deleted only on success.
                                        consumeTicket(mPurchase, result2 -> {
                                            if (result2) {
                                                logger("チケット消費 成功　保存していた購入情報を削除");
                                                mUtilProf.delChargeJson();
                                            } else {
                                                logger("チケット消費 失敗");
                                            }
                                            // チケット消費でカードデッキへ
                                            startCardDeck();
                                        });
                                        break;
                                    case SUBS:
                                        logger("保存していた購入情報を削除");
                                        mUtilProf.delChargeJson();
                                        // サブスクはチケット消費しないのでカードデッキへ
                                        startCardDeck();
                                        break;
                                }
                            }
                            // Returning here skips the retry below once the server has accepted
                            // the receipt.
                            return;
                        }
                    } catch (JSONException e) {
                        logger("sendPurchaseData() 終了 %s", e.toString());
                    }
                    retrySendPurchaseData();
                } else {
                    logger("レシート送信 失敗");
                    retrySendPurchaseData();
                }
            }
        };
        mHttpPurchaseTask = new HttpPurchaseTask(this, listener);
        mHttpPurchaseTask.sendReceipt(this, mPurchase);

        // Runs on every send attempt, retries included, with this screen's "from" extra.
        BlockingHttpLoader.count(this, getIntent().getStringExtra("from"), false);
    }

    /**
     * Reuses the existing manager or builds a new one, since endConnection may have cleared it. It
     * then reconnects before consuming and reports false if the connection fails.
     */
    private void consumeTicket(Purchase purchase, GoogleBillingCallback.ConsumeListener callback) {
        if (mGoogleBillingManager == null) {
            mGoogleBillingManager = new GoogleBillingManager(this);
        }

        mGoogleBillingManager.startConnection(result -> {
            if (result) {
                mGoogleBillingManager.consume(purchase, callback);
            } else {
                callback.onFinishConsume(false);
            }
        });
    }

    private void createRakurakuAccount() {
        logger("createRakurakuAccount() 開始");
        HttpTaskBase.OnHttpTaskListener listener = new HttpTaskBase.OnHttpTaskListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished(HttpTaskBase.HttpTaskResult resultCode, final String result) {
                logger("createRakurakuAccount() 終了");
                boolean retry = true;
                // The single-pass do/while serves only as a breakable block. Each exit path leaves
                // retry true unless status "OK" was parsed and handled.
                do {
                    if (result == null) {
                        break;
                    }
                    try {
                        JSONObject jObj = new JSONObject(result);

                        String status = UtilJson.getString(jObj, "status");
                        if ("OK".equals(status)) {
                            String akey = UtilJson.getString(jObj, "akey");
                            String login = UtilJson.getString(jObj, "login");
                            String password = UtilJson.getString(jObj, "password");
                            String validTm = String.valueOf(UtilJson.getLong(jObj, "valid_tm"));
                            String chargeType = String.valueOf(UtilJson.getString(jObj, "charge_type"));
                            logger("  akey = %s", akey);
                            logger("  login = %s", login);
                            logger("  validTm = %s", validTm);
                            logger("  chargeType = %s", chargeType);

                            // Account data is saved before sendPurchaseData runs, so the receipt
                            // send can use the new akey.
                            mUtilProf.setAutoAccountInfo(akey, login, password, validTm, chargeType);
                            mUtilProf.setFirstTimeState(false);
                            mUtilProf.sendRegId(null);
                            sendPurchaseData();
                            retry = false;
                        }
                    } catch (JSONException e) {
                        logger("createRakurakuAccount() 終了 %s", e.toString());
                    }
                    break;
                } while (true);
                if (retry) {
                    retryCreateRakurakuAccount();
                }
            }
        };
        mHttpCreateAccountTask = new HttpCreateAccountTask(this, listener);
        mHttpCreateAccountTask.startCreateAccount(this);
    }

    private void purchase(GoogleBillingItem item) {
        logger("purchase() %s", item.sku);
        if (mGoogleBillingManager == null) {
            return;
        }

        mGoogleBillingManager.purchase(this, item,
                (purchaseResult, resultItem, resultPurchases) -> {
                    // Needs a successful result and at least one purchase. Only the first purchase
                    // in the list is registered.
                    if (purchaseResult && resultPurchases.size() != 0) {
                        Purchase purchase = resultPurchases.get(0);
                        logger("purchase() 成功　%s", purchase.getOriginalJson());
                        recievedPurchase(purchase);
                    } else {
                        logger("purchase() 失敗");
                    }
                });
    }

    /**
     * Stores the purchase JSON in preferences before any server call, and the send success path
     * deletes it again. The spinner shown here is hidden by the send listener once the server
     * responds OK.
     */
    private void recievedPurchase(Purchase purchase) {
        logger("recievedPurchase()");
        if (purchase == null) {
            return;
        }
        mPurchase = purchase;
        mUtilProf.setChargeJson(mPurchase.getOriginalJson());
        mLoadingProgress.setVisibility(View.VISIBLE);

        String akey = mUtilProf.getAkey();
        logger("akey = %s", akey);
        // With no akey saved, an account is created first, and its success handler calls
        // sendPurchaseData itself.
        if (Strings.isEmpty(akey)) {
            // アカウントを作る
            createRakurakuAccount();
        } else {
            sendPurchaseData();
        }
    }

    private void initViews() {
        final View ticketTitle = findViewById(R.id.ticket_title);

        mButtonTicket90Days = findViewById(R.id.ticket_day90);
        mButtonTicket90Days.setOnClickListener(this);

        mButtonTicket365Days = findViewById(R.id.ticket_day365);
        mButtonTicket365Days.setOnClickListener(this);

        mButtonSubscriptionMonth = findViewById(R.id.subs_month);
        mButtonSubscriptionMonth.setOnClickListener(this);

        // A valid monthly user sees only the subscription button, and a valid ticket user sees
        // only the ticket buttons. Every other case, including a null charge type or an invalid
        // account, shows all three.
        final String chargeType = mUtilProf.getChargeType();
        final boolean validAccount = mUtilProf.isValidAccount();
        if (validAccount && chargeType != null && chargeType.equals("google-monthly")) {
            // サブスクユーザはチケットボタンを隠す
            mButtonTicket90Days.setVisibility(View.GONE);
            mButtonTicket365Days.setVisibility(View.GONE);
            ticketTitle.setVisibility(View.GONE);
        } else if (validAccount && chargeType != null && chargeType.equals("google-ticket")) {
            // チケットユーザはサブスクボタンを隠す
            mButtonSubscriptionMonth.setVisibility(View.GONE);
        } else {
            mButtonSubscriptionMonth.setVisibility(View.VISIBLE);
            mButtonTicket90Days.setVisibility(View.VISIBLE);
            mButtonTicket365Days.setVisibility(View.VISIBLE);
        }

        mButtonPayAgreement = findViewById(R.id.pay_agreement);
        mButtonPayAgreement.setOnClickListener(this);

        mButtonPayContact = findViewById(R.id.pay_contact);
        mButtonPayContact.setOnClickListener(this);

        mButtonCancel = findViewById(R.id.cancel);
        mButtonCancel.setOnClickListener(this);

        // The loading frame and web view are looked up through findAndGone. The spinner is later
        // shown or hidden by updateLabel and the purchase flow.
        mLoadingProgress = findAndGone(R.id.loading_frame);
        mWebview = (ModWebView) findAndGone(R.id.mod_webview);
        mWebview.init();

        mBillingItemScrollView = findViewById(R.id.billing_item_list);
    }

    /**
     * Adds account and device details as query parameters after any the URL already has.
     * Uri.Builder encodes each value.
     */
    private String makeUrl(final String inUrl) {
        final Uri original = Uri.parse(inUrl);
        final Uri.Builder builder = original.buildUpon();

        builder.appendQueryParameter("akey", mUtilProf.getAkey())
                .appendQueryParameter("loginid", mUtilProf.getMailAddress())
                .appendQueryParameter("valid_tm", mUtilProf.getValidTm())
                .appendQueryParameter("app_ver", mUtilProf.getVersionNumber("", this))
                .appendQueryParameter("android_ver", Build.VERSION.RELEASE)
                .appendQueryParameter("network", mUtilDevice.getCarrier())
                .appendQueryParameter("device", Build.PRODUCT);
        return builder.toString();
    }

    private void openWebView(OpenWebViewType type) {
        // すでに表示中の場合なにもしない
        if (mWebview.getVisibility() == View.VISIBLE) {
            return;
        }
        final View root = findViewById(R.id.root);
        switch (type) {
            case TERMS_OF_USE:
                String urlTerms = makeUrl(getString(R.string.url_pay_agreement));
                // The root's current height is passed so the web view can size itself to the
                // screen.
                mWebview.openWebView(getString(R.string.pay_agreement), urlTerms, root.getHeight());
                break;
            case CONTACT:
                // ログインID、GCMレジストレーションIDなどを付けて開く
                if (mUtilProf == null) {
                    mUtilProf = new UtilProf(this);
                }
                String regid = mUtilProf.getGcmRegId();
                Uri uri = Uri.parse(getString(R.string.url_pay_contact));
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter("prot", "fcm");
                // A missing registration ID is sent as the literal "undefined". The prot and regid
                // parameters come before the ones makeUrl appends.
                builder.appendQueryParameter("regid", regid != null ? regid : "undefined");

                String urlContact = makeUrl(builder.toString());
                mWebview.openWebView(getString(R.string.pay_contact), urlContact, root.getHeight());
                break;
        }
    }

    /**
     * Overridden with an empty body, so this screen adds nothing to that base-class hook.
     */
    @Override
    protected void finishActivity() {
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference against the fields set in initViews. A purchase click
        // does nothing while the billing manager is null.
        if (view == mButtonSubscriptionMonth) {
            purchase(GoogleBillingItem.MONTHLY);
        } else if (view == mButtonTicket90Days) {
            purchase(GoogleBillingItem.TICKET_90);
        } else if (view == mButtonTicket365Days) {
            purchase(GoogleBillingItem.TICKET_365);
        } else if (view == mButtonPayAgreement) {
            openWebView(OpenWebViewType.TERMS_OF_USE);
        } else if (view == mButtonPayContact) {
            openWebView(OpenWebViewType.CONTACT);
        } else if (view == mButtonCancel) {
            String from = getIntent().getStringExtra("from");
            // Only when the screen was opened with from "billft" does cancelling go to the
            // first-time dialog. Every cancel closes this screen.
            if (from.equals("billft")) {
                Intent nextAct = new Intent(this, ActivityFirstTimeDialog.class);
                startActivity(nextAct);
            }
            finish();
        }
    }

    /**
     * Overridden with an empty body, so a reload request has no effect here.
     */
    @Override
    void doReload() {
    }

}
