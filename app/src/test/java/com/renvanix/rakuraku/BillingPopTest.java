/*
 * Drives the billing popup under Robolectric, with the billing library present but nothing to
 * answer its queries, and checks what the screens show, which pages open and what reaches
 * StandInServer. setUp clears StandInServer's record before each test, so request assertions count
 * only that test's traffic. The first test follows the paywall into the popup and back out, and
 * the second opens the popup as settings does. The third skips Play by handing a Purchase straight
 * to the popup's private handler, then follows the receipt and account requests to their failure
 * toasts. The first and third end with UtilProf still reporting no valid account.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.renvanix.rakuraku.util.UtilProf;
import com.renvanix.rakuraku.webview.ModWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import standin.StandInServer;

/** Buying a plan with the real billing library and no Play Store; the user stays unpaid. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillingPopTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // Without this clear, requests from an earlier test would break checks such as
        // requests().isEmpty() and the exact count of 4 below.
        StandInServer.clear();
    }

    @Test
    public void paywallRegisterShowsPlansPlayCannotSellThenPagesAndCancel() throws Exception {
        Intent paywall = new Intent(app, ActivityFirstTimeDialog.class);   // as the deck starts it
        paywall.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Activity dialog = Host.launch(ActivityFirstTimeDialog.class, paywall);
        // Tapping buy finishes the dialog and starts ActivityBillingPop, which launchNext then
        // creates from the next started intent.
        dialog.findViewById(R.id.buy_ticket).performClick();
        assertTrue(dialog.isFinishing());
        Activity pop = Host.launchNext();
        assertEquals(ActivityBillingPop.class, pop.getClass());

        String noItems = app.getString(R.string.msg_failed_to_get_ticket_item);
        // The toast for a failed item query is the sign that the product query has ended, so the
        // test waits on it for up to 5000 ms rather than sleeping a fixed time.
        assertTrue(Host.idleUntil(() -> noItems.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The plan and link labels come from the layout, so they are present even though no
        // products came back.
        assertTrue(Host.texts(pop).containsAll(List.of("90日間", "365日間", "月額", "利用規約", "お問い合わせ", "キャンセル")));
        Host.screenshot(pop, "billing-pop");

        // Billing has gone: a tap on a plan buys nothing and sends nothing
        pop.findViewById(R.id.ticket_day90).performClick();
        pop.findViewById(R.id.subs_month).performClick();
        Host.idle(500);
        // Neither plan tap reaches the server, and the account state below is unchanged.
        assertTrue(StandInServer.requests().isEmpty());
        assertFalse(new UtilProf(app).isValidAccount());

        // The terms and the contact page load into the same embedded ModWebView, and each URL is
        // read from the shadow WebView's last load.
        ModWebView web = pop.findViewById(R.id.mod_webview);
        pop.findViewById(R.id.pay_agreement).performClick();
        Uri terms = Uri.parse(shadowOf(web.getWebview()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        // clearQuery strips the parameters, so the base URL can be compared with the string
        // resource while app_ver and network are checked on their own.
        assertEquals(app.getString(R.string.url_pay_agreement), terms.buildUpon().clearQuery().toString());
        assertEquals("1.0", terms.getQueryParameter("app_ver"));
        assertEquals("ADUN", terms.getQueryParameter("network"));
        Host.idle(500);
        Host.screenshot(pop, "billing-pop-terms");
        web.findViewById(R.id.button_close).performClick();
        // Close hides the web view as GONE, waited on for up to 3000 ms.
        assertTrue(Host.idleUntil(() -> web.getVisibility() == View.GONE, 3000));

        pop.findViewById(R.id.pay_contact).performClick();
        Uri contact = Uri.parse(shadowOf(web.getWebview()).getLastLoadedUrl());
        assertEquals(app.getString(R.string.url_pay_contact), contact.buildUpon().clearQuery().toString());
        assertEquals("fcm", contact.getQueryParameter("prot"));
        assertEquals("", contact.getQueryParameter("regid"));   // no push token without Play services
        assertEquals("ADUN", contact.getQueryParameter("network"));
        Host.idle(500);
        Host.screenshot(pop, "billing-pop-contact");

        // On the paywall path, cancel finishes the popup and brings ActivityFirstTimeDialog back
        // with its register button.
        pop.findViewById(R.id.cancel).performClick();
        assertTrue(pop.isFinishing());
        Activity back = Host.launchNext();
        assertEquals(ActivityFirstTimeDialog.class, back.getClass());
        assertTrue(Host.texts(back).contains("登録して今すぐ使う"));
    }

    @Test
    public void cancelFromSettingsOnlyCloses() {
        Intent intent = new Intent(app, ActivityBillingPop.class);   // as ActivitySetting starts it
        intent.putExtra("from", "billsetting");
        Activity pop = Host.launch(ActivityBillingPop.class, intent);
        pop.findViewById(R.id.cancel).performClick();
        assertTrue(pop.isFinishing());
        // On the settings path, cancel starts no activity at all, unlike the paywall path above.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void playedPurchaseSendsTheReceiptWhichIsRefusedAndTheUserStaysUnpaid() throws Exception {
        // The app asks for the phone state at start; the receipt and account tasks need it
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The same UtilProf is read after each run for the kept purchase JSON and the account
        // state.
        UtilProf prof = new UtilProf(app);
        // A Purchase parsed from this JSON with an empty signature; its orderId, productId,
        // purchaseTime, purchaseState and purchaseToken reappear one by one as POST parameters
        // below.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.0001\",\"packageName\":\"com.renvanix.rakuraku\","
                + "\"productId\":\"ticket_90day\",\"purchaseTime\":1797400000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-90\",\"acknowledged\":false}", "");

        // With an akey (as login or account creation stores it) the receipt goes out: 1 try and 3 retries
        prof.setAkey("akey-1");
        ActivityBillingPop pop = openAndPlay(purchase, "billsetting");
        // Four refused tries take time, so the wait for the popup to finish allows up to 10000 ms.
        assertTrue(Host.idleUntil(pop::isFinishing, 10000));
        List<StandInServer.Request> sent = paths("/rkrk/api_send_billinginfo.fcgi");
        assertEquals(4, sent.size());
        // Only the first send is examined, and its carrier GOOG is not a field of the purchase
        // JSON.
        StandInServer.Request receipt = sent.get(0);
        assertEquals("POST", receipt.method());
        assertEquals("akey-1", receipt.params().get("akey"));
        assertEquals("GPA.0001", receipt.params().get("orderId"));
        assertEquals("ticket_90day", receipt.params().get("productId"));
        assertEquals("1797400000000", receipt.params().get("purchaseTime"));
        assertEquals("0", receipt.params().get("purchaseState"));
        assertEquals("token-90", receipt.params().get("purchaseToken"));
        assertEquals("GOOG", receipt.params().get("carrier"));
        // The failure toast carries -1 when the receipt is refused and -2 when account creation is
        // refused, which tells the two cases apart.
        assertEquals(app.getString(R.string.msg_failed_send_data, -1), ShadowToast.getTextOfLatestToast());
        assertEquals(purchase.getOriginalJson(), prof.getChargeJson());   // kept for the recovery at start
        assertFalse(prof.isValidAccount());

        // Without an akey an account is asked for first: refused 4 times, and no receipt goes out
        prof.setAkey("");
        // This clear resets the record, so the counts of 4 and of zero below cover only the second
        // run.
        StandInServer.clear();
        // billft is the from value the first-time dialog passes (see CardDeckTest), which sends
        // the flow through account creation first.
        pop = openAndPlay(purchase, "billft");
        assertTrue(Host.idleUntil(pop::isFinishing, 10000));
        assertEquals(4, paths("/rkrk/api_auto_account.fcgi").size());
        assertTrue(paths("/rkrk/api_send_billinginfo.fcgi").isEmpty());
        assertEquals(app.getString(R.string.msg_failed_send_data, -2), ShadowToast.getTextOfLatestToast());
        assertFalse(prof.isValidAccount());
    }

    /** Opens the popup and hands it the purchase as its purchase listener does when Play answers one. */
    private ActivityBillingPop openAndPlay(Purchase purchase, String from) throws Exception {
        Intent intent = new Intent(app, ActivityBillingPop.class);
        intent.putExtra("from", from);
        ActivityBillingPop pop = Host.launch(ActivityBillingPop.class, intent);
        // A 300 ms idle lets the popup finish starting before the purchase arrives.
        Host.idle(300);
        // The name must match the declared private method, spelling included, or getDeclaredMethod
        // throws NoSuchMethodException.
        Method received = ActivityBillingPop.class.getDeclaredMethod("recievedPurchase", Purchase.class);
        received.setAccessible(true);
        received.invoke(pop, purchase);
        return pop;
    }

    /**
     * Keeps StandInServer's recorded order while filtering on an exact path, so get(0) is the
     * first matching request sent.
     */
    private static List<StandInServer.Request> paths(String path) {
        return StandInServer.requests().stream().filter(r -> r.path().equals(path)).collect(Collectors.toList());
    }
}
