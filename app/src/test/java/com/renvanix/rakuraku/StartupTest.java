package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.renvanix.rakuraku.model.LaunchInfo;
import com.renvanix.rakuraku.preference.CardItem;
import com.renvanix.rakuraku.preference.PreferenceDataManager;
import com.renvanix.rakuraku.util.Intents;
import com.renvanix.rakuraku.util.UtilProf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The splash, its privacy agreement and permissions, the default cards, the membership check, the card sync, the purchase recovery. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest {

    private static final String LOGIN = "/rkrk/api_login_v2.fcgi";

    private final Context app = RuntimeEnvironment.getApplication();
    private final UtilProf prof = new UtilProf(app);
    private final PreferenceDataManager manager = PreferenceDataManager.getInstance();
    private static final String HELPED = "[{\"menuType\":\"quake\",\"areaName\":\"\",\"areaCode\":\"\",\"lat\":0,\"lon\":0,\"useGPS\":0},"
            + "{\"menuType\":\"typhoon\",\"areaName\":\"\",\"areaCode\":\"\",\"lat\":0,\"lon\":0,\"useGPS\":0}]";

    /** The switch and the static help status outlive the test method: leave them as found. */
    @After
    public void reset() {
        System.clearProperty("standin.fail");
        manager.setHelpStatus("");
    }

    /** A first run asks for the privacy agreement, then explains and requests the permissions, then goes on. */
    @Test
    public void firstRunAsksPrivacyAgreementThenPermissions() throws Exception {
        ActivitySplash splash = start();
        assertTrue(Host.texts(splash).contains(app.getString(R.string.privacy_agreement_title)));
        Host.screenshot(splash, "startup-privacy");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.please_grant_permissions_to_use_app), message());
        Host.screenshot(splash, "startup-permission-explained");
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS, Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(request.requestedPermissions));
        assertFalse(prof.isPrivacyAgreed());
        assertTrue(Host.grantRequestedPermissions(splash));
        assertTrue(prof.isPrivacyAgreed());
        assertTrue(Host.idleUntil(() -> !requests(LOGIN).isEmpty(), 15000));
    }

    /** Refusing the privacy agreement ends the app, and nothing is asked or sent. */
    @Test
    public void refusingThePrivacyAgreementEnds() throws Exception {
        ActivitySplash splash = start();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertFalse(prof.isPrivacyAgreed());
    }

    /** A refusal the system may still ask about is asked again; one it won't leads to the settings dialog. */
    @Test
    public void refusedPermissionsLeadToTheAppSettings() throws Exception {
        ActivitySplash splash = agreed();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        Host.denyRequestedPermissions(splash);
        Host.idle(300);
        assertEquals(app.getString(R.string.please_grant_permissions_to_use_app), message());
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        Host.denyRequestedPermissions(splash);
        Host.idle(300);
        assertEquals(app.getString(R.string.cannot_continue_without_permission), message());
        Host.screenshot(splash, "startup-permission-refused");
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Intents.openAppSettings(app).getData(), settings.intent.getData());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        // back from the settings screen: the check starts again
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Host.idle(300);
        assertEquals(app.getString(R.string.please_grant_permissions_to_use_app), message());
        click(DialogInterface.BUTTON_POSITIVE);
        Host.denyRequestedPermissions(splash);
        Host.idle(300);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    /** A first run saves the non-GPS default set from the assets to preference.txt; a later start keeps the cards. */
    @Test
    public void firstRunSavesTheDefaultCardsAndALaterStartKeepsThem() throws Exception {
        assertFalse(app.getFileStreamPath("preference.txt").exists());
        Host.grantRequestedPermissions(agreed());
        assertTrue(app.getFileStreamPath("preference.txt").exists());
        String asset;
        try (InputStream in = app.getAssets().open("json/default_card_set_gps_disabled.json")) {
            asset = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> expected = cards(manager.generatePreferenceList(asset));
        assertEquals(15, expected.size());
        assertEquals(expected, cards(manager.getPreferenceList(app)));
        assertFalse(expected.toString().contains("GPS"));
        awaitDeck(20000);

        manager.removeCard(app, 0);
        ActivitySplash again = Host.launch(ActivitySplash.class, null);
        assertNull(Host.shownDialog());
        Host.idle(500);
        assertEquals(expected.subList(1, 15), cards(manager.getPreferenceList(app)));
        again.finish();
    }

    /** The membership check is refused, so the status is stored invalid, billing is unavailable, and the app goes on unpaid to the deck. */
    @Test
    public void refusedMembershipCheckGoesOnUnpaidToTheDeck() throws Exception {
        Host.grantRequestedPermissions(agreed());
        Intent deck = awaitDeck(20000);
        StandInServer.Request login = requests(LOGIN).get(0);
        assertEquals("POST", login.method());
        assertEquals("login.example", login.host());
        assertEquals("GOOG", login.params().get("carrier"));
        assertEquals(android.os.Build.VERSION.RELEASE, login.params().get("os_ver"));
        assertEquals(android.os.Build.DEVICE, login.params().get("device"));
        assertEquals(1, requests(LOGIN).size());
        assertEquals("NG", prof.getAuthStatus());
        assertEquals("0", prof.getValidTm());
        assertFalse(prof.isValidAccount());
        assertFalse(deck.getBooleanExtra("isValid", true));
        Activity shown = Host.launchNext();
        Host.idle(3000);
        Host.screenshot(shown, "startup-deck-unpaid");
    }

    /** A server failure shows the retry dialog; retry sends the check again. */
    @Test
    public void membershipCheckFailureOffersRetry() throws Exception {
        System.setProperty("standin.fail", LOGIN);
        ActivitySplash splash = agreed();
        Host.grantRequestedPermissions(splash);
        assertTrue(Host.idleUntil(() -> Host.shownDialog() != null, 20000));
        assertEquals(app.getString(R.string.msg_failed_to_get_user_info), message());
        assertEquals(3, requests(LOGIN).size());
        Host.screenshot(splash, "startup-login-failed");
        System.clearProperty("standin.fail");
        click(DialogInterface.BUTTON_NEGATIVE);
        awaitDeck(20000);
        assertEquals(4, requests(LOGIN).size());
        assertEquals("NG", prof.getAuthStatus());
    }

    /** The deck's reload syncs the card settings with the akey; the helper's finished set is offered and applied. */
    @Test
    public void cardSettingSyncAndHelperDialog() throws Exception {
        ActivityCardDeck2 deck = helped("AK5");
        StandInServer.Request sync = requests("/rkrk/api_card_setting.cgi").get(0);
        assertEquals("POST", sync.method());
        assertEquals("AK5", sync.params().get("akey"));
        assertEquals(cards(manager.generatePreferenceList(HELPED)), cards(manager.getPreferenceList(app)));
        assertEquals(2, manager.getPreferenceList(app).size());
        assertFalse(prof.getNotificationState());

        // the deck decides on the status of the previous download: the dialog comes with the next reload
        deck.doReload();
        assertTrue(Host.idleUntil(() -> Host.texts(deck).contains("お手伝いしてもらったカード設定を受信しました。反映しますか？"), 5000));
        Host.idle(500);
        Host.screenshot(deck, "startup-helper-dialog");
        Host.shownDialog().findViewById(R.id.frame_positive).performClick();
        Host.idle(300);
        assertEquals("2", prof.getHelpStatus());
        assertTrue(Host.idleUntil(() -> !requests("/rkrk/api_card_submit.cgi").isEmpty(), 15000));
        StandInServer.Request change = requests("/rkrk/api_help_status.cgi").get(0);
        assertEquals("change", change.params().get("help_status"));
        assertEquals("AK5", change.params().get("akey"));
    }

    /** いいえ ends the helper's pending set; the next download no longer offers it. */
    @Test
    public void helperDialogNo() throws Exception {
        ActivityCardDeck2 deck = helped("AK5N");
        deck.doReload();
        assertTrue(Host.idleUntil(() -> Host.shownDialog() != null, 5000));
        StandInServer.clear();
        Host.shownDialog().findViewById(R.id.frame_negative).performClick();
        assertTrue(Host.idleUntil(() -> !requests("/rkrk/api_help_status.cgi").isEmpty(), 15000));
        assertEquals("nochange", requests("/rkrk/api_help_status.cgi").get(0).params().get("help_status"));
        deck.doReload();
        assertTrue(Host.idleUntil(() -> "1".equals(manager.getHelpStatus()), 15000));
    }

    /** A stored receipt is sent before any membership check; the stand-in refuses it, and after the retries the app goes on unpaid. */
    @Test
    public void storedReceiptIsSentFirstAndRefused() throws Exception {
        prof.setMailAddress("user@example.com");
        prof.setChargeJson(receipt());
        Host.grantRequestedPermissions(agreed());
        awaitDeck(20000);
        List<StandInServer.Request> sent = requests("/rkrk/api_send_billinginfo.fcgi");
        assertEquals(4, sent.size());
        assertEquals("subs_monthly", sent.get(0).params().get("productId"));
        assertEquals("token-6", sent.get(0).params().get("purchaseToken"));
        assertEquals("GPA.0000-0006", sent.get(0).params().get("orderId"));
        assertTrue(requests(LOGIN).isEmpty());
        assertEquals("NG", prof.getAuthStatus());
        assertEquals(receipt(), prof.getChargeJson());
        assertFalse(prof.isValidAccount());
    }

    /** Without an account the receipt waits for an account creation, which the stand-in refuses too. */
    @Test
    public void storedReceiptWithoutAccountAsksForOneFirst() throws Exception {
        prof.setChargeJson(receipt());
        Host.grantRequestedPermissions(agreed());
        awaitDeck(20000);
        assertEquals(4, requests("/rkrk/api_auto_account.fcgi").size());
        assertEquals("GOOG", requests("/rkrk/api_auto_account.fcgi").get(0).params().get("carrier"));
        assertTrue(requests("/rkrk/api_send_billinginfo.fcgi").isEmpty());
        assertTrue(requests(LOGIN).isEmpty());
        assertNull(prof.getAkey());
    }

    // ---- helpers ----

    /** A deck whose akey has a helper's finished card set waiting; its first reload has downloaded it. */
    private ActivityCardDeck2 helped(String akey) throws Exception {
        Host.start();
        StandInServer.clear();
        manager.setHelpStatus("");
        prof.setAkey(akey);
        prof.setHelpStatus("1");
        manager.setDefaultCardSet(app, false);
        // the helper's side: a card set submitted for this akey, then the help marked done
        get(app.getString(R.string.url_card_submit) + "?akey=" + akey + "&info_optout=1&json=" + URLEncoder.encode(HELPED, StandardCharsets.UTF_8));
        get(app.getString(R.string.url_change_status) + "?akey=" + akey + "&help_status=2");
        StandInServer.clear();

        ActivityCardDeck2 deck = Host.launch(ActivityCardDeck2.class, new LaunchInfo().createIntent(app));
        Host.idle(2000);
        // what the deck runs when it comes back after its timeout
        deck.doReload();
        assertTrue(Host.idleUntil(() -> "2".equals(manager.getHelpStatus()), 15000));
        return deck;
    }

    private static String receipt() {
        return "{\"orderId\":\"GPA.0000-0006\",\"packageName\":\"com.renvanix.rakuraku\",\"productId\":\"subs_monthly\","
                + "\"purchaseTime\":1765843200000,\"purchaseState\":0,\"purchaseToken\":\"token-6\",\"acknowledged\":true}";
    }

    private static ActivitySplash start() throws Exception {
        Host.start();
        StandInServer.clear();
        // a phone without a SIM names no operator: an empty name, never null
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperatorName("");
        ActivitySplash splash = Host.launch(ActivitySplash.class, null);
        Host.idle(300);
        return splash;
    }

    /** A first start up to the system's permission request: privacy agreed, explanation passed. */
    private static ActivitySplash agreed() throws Exception {
        ActivitySplash splash = start();
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        return splash;
    }

    private static void click(int which) {
        ((AlertDialog) Host.shownDialog()).getButton(which).performClick();
        Host.idle(300);
    }

    private static String message() {
        return ((TextView) Host.shownDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits until the splash starts the deck (the system's permission screen started before it is passed over), and returns its intent. */
    private static Intent awaitDeck(long millis) {
        ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] deck = new Intent[1];
        assertTrue(Host.idleUntil(() -> {
            for (Intent next; deck[0] == null && (next = started.peekNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(ActivityCardDeck2.class.getName())) deck[0] = next;
                else started.getNextStartedActivity();
            }
            return deck[0] != null;
        }, millis));
        return deck[0];
    }

    private static List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> out = new ArrayList<>();
        for (StandInServer.Request r : StandInServer.requests()) if (r.path().equals(path)) out.add(r);
        return out;
    }

    private static List<String> cards(List<CardItem> items) {
        List<String> out = new ArrayList<>();
        for (CardItem item : items) out.add(item.getCardType() + " " + item.getAreaName() + (item.isUseGPS() ? " GPS" : ""));
        return out;
    }

    /** What a helper's device or the help reset sends: a plain request to the stand-in. */
    private static void get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}
