/*
 * Exercises GoogleBillingManager with the real billing library in a Robolectric sandbox that has
 * no Play Store. The first test issues each request after the connection answer arrives and
 * expects every listener to be answered once, in call order, with false and null data. The second
 * test calls onPurchasesUpdated directly, as the billing library would. It expects the pending
 * purchase to be answered only once and nothing to be delivered after endConnection.
 */
package com.renvanix.rakuraku.billing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.renvanix.rakuraku.AppTestRunner;
import com.renvanix.rakuraku.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The manager's rules with the real billing library and no Play Store: every listener is answered. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // the sandbox the other host tests use: Host.start sets a JVM-wide factory once
public class GoogleBillingManagerTest {

    @Test
    public void everyRequestIsAnsweredFalseWithoutPlay() throws Exception {
        Host.start();
        // A set-up activity is needed both for the manager's constructor and for purchase, which
        // also takes the activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleBillingManager manager = new GoogleBillingManager(activity);
        List<String> answers = new ArrayList<>();

        manager.startConnection(ok -> answers.add("connection " + ok));
        // The later requests are issued only after the connection answer arrives, so its entry
        // comes first in the expected list.
        Host.idleUntil(() -> !answers.isEmpty(), 5000);
        manager.restore((ok, purchases) -> answers.add("restore " + ok + " " + purchases));
        // The purchase built here only has to parse; consume must still answer false without Play.
        manager.consume(purchase("ticket_90day", 0), ok -> answers.add("consume " + ok));
        manager.getProductDetailsList(GoogleProductType.INAPP, (ok, details) -> answers.add("details " + ok + " " + details));
        manager.purchase(activity, GoogleBillingItem.TICKET_365, (ok, item, purchases) -> answers.add("purchase " + ok + " " + item + " " + purchases));
        Host.idle(300);

        assertEquals(List.of("connection false", "restore false null", "consume false", "details false null",
                "purchase false " + GoogleBillingItem.TICKET_365 + " null"), answers);
    }

    @Test
    public void aPurchaseIsAnsweredOnceAndLaterUpdatesAreDropped() throws Exception {
        Host.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleBillingManager manager = new GoogleBillingManager(activity);
        List<Boolean> answers = new ArrayList<>();

        // The later OK update must not become a second answer: the expected list holds a single
        // false.
        manager.purchase(activity, GoogleBillingItem.MONTHLY, (ok, item, purchases) -> answers.add(ok));
        // Play answers late, once as bought and once as failed: the purchase has been answered already
        manager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), new ArrayList<>(List.of(purchase("subs_monthly", 0))));
        manager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ERROR), null);
        // After endConnection no update reaches anyone either
        manager.endConnection();
        // This is the same OK update again, so only the ended connection differs from the first
        // call.
        manager.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), new ArrayList<>(List.of(purchase("subs_monthly", 0))));
        Host.idle(300);

        assertEquals(List.of(false), answers);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Builds a Purchase from JSON with the given product and state and an empty signature; the
     * constructor throws if the JSON does not parse, hence throws Exception.
     */
    private static Purchase purchase(String productId, int state) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.0002\",\"packageName\":\"com.renvanix.rakuraku\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1797400000000,\"purchaseState\":" + state + ",\"purchaseToken\":\"token\",\"acknowledged\":false}", "");
    }
}
