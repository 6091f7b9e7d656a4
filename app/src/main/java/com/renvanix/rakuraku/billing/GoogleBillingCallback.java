package com.renvanix.rakuraku.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Androidアプリ内課金コールバック
 **/
public class GoogleBillingCallback {

	/**
	 * 接続リスナー
	 **/
	public interface ConnectionListener {
		/**
		 * 接続完了
		 * @param isSuccess    true:成功、false:失敗
		 */
		void onFinishConnection(boolean isSuccess);
	}

	/**
	 * SKU情報取得リスナー
	 **/
	public interface ProductDetailsListener {
		/**
		 * SKU情報取得完了
		 * @param isSuccess    true:成功、false:失敗
		 * @param result       取得した SKU 情報
		 */
		void onFinishProductDetails(boolean isSuccess, List<ProductDetails> result);
	}

	/**
	 * 購入リスナー
	 **/
	public interface PurchaseListener {
		/**
		 * 購入完了
		 * @param isSuccess    true:成功、false:失敗
		 * @param item         課金項目
		 * @param result       購入結果
		 */
		void onFinishPurchase(boolean isSuccess, GoogleBillingItem item, List<Purchase> result);
	}

	/**
	 * リストアリスナー
	 **/
	public interface RestoreListener {
		/**
		 * リストア完了
		 * @param isSuccess    true:成功、false:失敗
		 * @param result       リストア結果
		 */
		void onFinishRestore(boolean isSuccess, List<Purchase> result);
	}

	/**
	 * 消費リスナー
	 **/
	public interface ConsumeListener {
		/**
		 * 消費完了
		 * @param isSuccess    true:成功、false:失敗
		 */
		void onFinishConsume(boolean isSuccess);
	}

}
