/*
 * Wraps the Play Billing client so callers can connect, read product details, buy, restore earlier
 * purchases and consume them, with listener results posted through MainHandler's runOnUiThread.
 * startConnection has to succeed first; restore, consume, getProductDetailsList and purchase each
 * check isReady and report failure at once when not connected. purchase stores the item and
 * listener, fetches product details, then opens the billing flow, and the outcome arrives later in
 * onPurchasesUpdated, which passes it once to the stored listener and then acknowledges purchased
 * items. endConnection also drops any pending purchase listener.
 */
package com.renvanix.rakuraku.billing

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.renvanix.rakuraku.app.MainHandler
import com.renvanix.rakuraku.billing.GoogleBillingCallback.ConnectionListener
import com.renvanix.rakuraku.billing.GoogleBillingCallback.ConsumeListener
import com.renvanix.rakuraku.billing.GoogleBillingCallback.ProductDetailsListener
import com.renvanix.rakuraku.billing.GoogleBillingCallback.PurchaseListener
import com.renvanix.rakuraku.billing.GoogleBillingCallback.RestoreListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val TAG = "GoogleBillingManager"

/**
 * Google Play 課金の管理クラス
 */
class GoogleBillingManager(context: Context) : PurchasesUpdatedListener {
    /** onPurchasesUpdatedが呼び出されたThreadでのcallback呼び出しをapplicationのメインスレッドに切り替え */
    private val handler = MainHandler(context)

    /** Google Play 課金のクライアント */
    private var billingClient: BillingClient =
        BillingClient.newBuilder(context)
            .setListener(this@GoogleBillingManager)
            .enablePendingPurchases()
            .build()

    /** 課金状態の変化を受け取るリスナ。課金状態の変化を受け取るものなので端末からの情報（とレシート）だけを通知し、結果の判定は受け取り側に委ねる */
    private var purchaseListener: PurchaseListener? = null

    /** 購入しようとしている課金アイテム情報 */
    private var billingItem: GoogleBillingItem? = null

    /** 購入リストアの動作をするコルーチン */
    private var restoreJob: Job? = null

    /**
     * Google Play 課金の接続
     */
    fun startConnection(listener: ConnectionListener) {
        logger("startConnection() 開始")
        // When already connected, the listener still receives true through the handler, so callers
        // get the same asynchronous callback either way.
        if (billingClient.isReady) {
            logger("startConnection() 終了 接続済み")
            handler.runOnUiThread { listener.onFinishConnection(true) }
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    logger("startConnection() 終了 : %s", if (isOK(billingResult)) "OK" else "NG")
                    handler.runOnUiThread { listener.onFinishConnection(isOK(billingResult)) }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    /**
     * Google Play 課金の切断
     */
    fun endConnection() {
        logger("endConnection() 開始")
        if (billingClient.isReady) {
            billingClient.endConnection()
            logger("endConnection() 終了")
        }
        purchaseListener = null
    }

    /**
     * 購入の復旧
     */
    fun restore(listener: RestoreListener) {
        logger("restore() 開始")
        if (!billingClient.isReady) {
            logger("restore() 失敗")
            handler.runOnUiThread { listener.onFinishRestore(false, null) }
            return
        }
        restoreJob?.cancel()
        // queryPurchasesAsync is the suspending extension, so the coroutine waits for each query
        // in turn without blocking the main thread.
        restoreJob = GlobalScope.launch(Dispatchers.Main) {

            var result: PurchasesResult? = null

            // Types are tried in the order getTargetSku returns them and the first successful
            // non-empty result wins; if the first type returns OK with no purchases and the second
            // returns two, the listener gets those two and later types are never queried or
            // merged.
            for (productType in GoogleProductType.getTargetSku()) {
                logger("> %s", productType)
                val queryResult = billingClient.queryPurchasesAsync(productType.toString())

                if (isOK(queryResult.billingResult) && queryResult.purchasesList.isNotEmpty()) {
                    result = queryResult
                    break
                }
            }

            // Also reached when every query failed, so the listener gets the same false and null
            // for an error as for nothing to restore.
            if (result == null) {
                logger("restore() 終了 リストア対象なし")
                handler.runOnUiThread { listener.onFinishRestore(false, null) }
                return@launch
            }

            logger("restore() 終了")
            logger(result.purchasesList.toString())
            // Copied to a non-null val so the posted lambda captures a fixed value instead of the
            // mutable local.
            val restoredResult: PurchasesResult = result
            handler.runOnUiThread { listener.onFinishRestore(true, restoredResult.purchasesList) }
        }
    }

    /**
     * 購入の消費
     */
    fun consume(purchase: Purchase, listener: ConsumeListener) {
        logger("consume() 開始")
        if (!billingClient.isReady) {
            logger("consume() 失敗")
            handler.runOnUiThread { listener.onFinishConsume(false) }
            return
        }
        // Consuming is keyed by the purchase token, and a consumed product can be bought again.
        val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient.consumeAsync(consumeParams) { billingResult, outToken ->
            logger("consume() 終了 : %s", if (isOK(billingResult)) "OK" else "NG")
            handler.runOnUiThread { listener.onFinishConsume(isOK(billingResult)) }
        }
    }

    /**
     * 課金アイテムの詳細取得
     */
    fun getProductDetailsList(skuType: GoogleProductType, listener: ProductDetailsListener) {
        logger("getProductDetailsList() 開始")
        if (!billingClient.isReady) {
            logger("getSkuDetailList() 失敗")
            handler.runOnUiThread { listener.onFinishProductDetails(false, null) }
            return
        }

        // Every SKU that GoogleBillingItem lists for this type goes into one request, all tagged
        // with the same product type.
        val skuList = GoogleBillingItem.getSkuList(skuType)
        val productList = ArrayList<QueryProductDetailsParams.Product>(skuList.size)
        for (sku in skuList) {
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(sku)
                .setProductType(skuType.toString())
                .build()

            productList.add(product)
        }

        val queryProductDetailsParamsBuilder = QueryProductDetailsParams.newBuilder()
        queryProductDetailsParamsBuilder.setProductList(productList)

        billingClient.queryProductDetailsAsync(queryProductDetailsParamsBuilder.build()) { billingResult, productDetailsList ->
            logger("getSkuDetailList() 終了 : %s", if (isOK(billingResult)) "OK" else "NG")
            logger(productDetailsList.toString())
            // The list is passed on even when the result is NG, so receivers should check the
            // Boolean before using it.
            handler.runOnUiThread { listener.onFinishProductDetails(isOK(billingResult), productDetailsList) }
        }
    }

    /**
     * 課金のフロー開始
     */
    fun purchase(activity: Activity, billingItem: GoogleBillingItem, listener: PurchaseListener) {
        logger("purchase() 開始")
        // Stored before the readiness check so notifyFinishPurchase can report even that failure;
        // a listener from an earlier unfinished purchase call is replaced and never notified.
        this.billingItem = billingItem
        this.purchaseListener = listener

        if (!billingClient.isReady) {
            logger("purchase() 失敗")
            notifyFinishPurchase(false, null)
            return
        }

        val skuType = billingItem.skuType
        // This callback arrives through the handler, so the product lookup and launchBillingFlow
        // run on the main thread; the details are matched by productId against the item's sku.
        getProductDetailsList(skuType) { result: Boolean, productDetailsList: List<ProductDetails>? ->
            if (result && productDetailsList != null) {
                // 一致するItemを取り出す
                val productDetails = productDetailsList.firstOrNull { it.productId == billingItem.sku }
                if (productDetails != null) {
                    launchBillingFlow(activity, productDetails)
                } else {
                    logger("purchase() 終了 : 一致する課金アイテムがなかった")
                    notifyFinishPurchase(false, null)
                }
            } else {
                logger("purchase() 終了 : 課金アイテムが終了できなかった")
                notifyFinishPurchase(false, null)
            }
        }
    }

    private fun launchBillingFlow(activity: Activity, productDetails: ProductDetails) {
        logger("launchBillingFlow() 開始")
        if (ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // パーミッションが許可されていない場合は処理は行わない
            return
        }

        // Only the first subscription offer's token is used; any other offers or base plans of the
        // product are ignored.
        val offerDetails: MutableList<ProductDetails.SubscriptionOfferDetails>? = productDetails.subscriptionOfferDetails
        val offerToken: String = offerDetails?.get(0)?.offerToken ?: ""

        val productDetailsParamsList: List<BillingFlowParams.ProductDetailsParams> =
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerToken)
                    .build()
            )

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        // The BillingResult returned here is not checked; the outcome of the flow is reported only
        // through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * 課金状態変化リスナ
     *
     * @param billingResult 課金状態変化のサマリー
     * @param purchases 1つ以上のPurchaseを含むリスト。null時は購入者なし
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        logger("onPurchasesUpdated() 開始")
        logger(purchases.toString())

        // Success needs both an OK code and a non-empty list; OK with an empty list, a user cancel
        // or any other error all take the NG branch.
        if (isOK(billingResult) && purchases?.isNotEmpty() == true) {
            logger("onPurchasesUpdated() 終了 : OK")
            // The listener is notified before acknowledgement starts, so it receives purchases
            // that may not yet be acknowledged.
            notifyFinishPurchase(true, purchases)
            for (purchase in purchases) {
                handlePurchase(purchase)
            }

        } else {
            logger("onPurchasesUpdated() 終了 : NG")
            notifyFinishPurchase(false, null)
        }
    }

    /**
     * 取得したPurchaseを基に行う処理
     */
    private fun handlePurchase(purchase: Purchase) {
        logger("handlePurchase() 開始")
        // Pending purchases stop here and are not acknowledged by this method.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return
        }

        // 購入情報をGoogle側に通知することで購入処理の終了をマークする
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // The acknowledgement result is only logged; no listener learns whether it failed.
            billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                logger("handlePurchase() 終了 : %s", if (isOK(billingResult)) "OK" else "NG")
            }
        }
    }

    /**
     * PurchaseListener.onFinishPurchase()を発行するための準備
     *
     * @param purchaseResult 購入処理の結果
     * @param purchases 購入された情報
     */
    private fun notifyFinishPurchase(purchaseResult: Boolean, purchases: List<Purchase>?) {
        // The listener is copied to a local before being cleared so the posted lambda still holds
        // it, and clearing makes each purchase call report once; if purchase already reported a
        // readiness failure, a later onPurchasesUpdated reports nothing.
        val listener = purchaseListener ?: return

        handler.runOnUiThread { listener.onFinishPurchase(purchaseResult, billingItem, purchases) }
        purchaseListener = null
    }

    /**
     * Google Play 課金の開始処理から返ってくるレスポンスで成功か失敗を判断する
     */
    private fun isOK(billingResult: BillingResult): Boolean {
        // Only OK counts as success; every other response code, ITEM_ALREADY_OWNED included, is
        // treated as failure.
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    companion object {

        private fun logger(format: String, vararg params: Any?) {
        }

        @JvmStatic
        fun getPrice(productDetails: ProductDetails): String? {
            return productDetails.oneTimePurchaseOfferDetails?.formattedPrice
        }
    }
}
