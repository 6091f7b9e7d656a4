/*
 * Drives the typhoon card from data load to screen. deckLoad clears the shared TyphoonDataLoader
 * singleton and the StandInServer request log, starts a load, polls until the JSON request was
 * served and loading stopped, then waits for either the no-typhoon state or an image. Tests that
 * need a different answer set a standin.* system property before loading and clear it in finally,
 * so it does not carry over to later tests. The screen tests compare the bitmap in image_typhoon,
 * read by shown, with the loader's bitmaps to tell which map is displayed.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvanix.rakuraku.loader.BlockingImageLoader;
import com.renvanix.rakuraku.loader.OnDataLoaderListener;
import com.renvanix.rakuraku.loader.TyphoonDataLoader;
import com.renvanix.rakuraku.loader.data.TyphoonData;
import com.renvanix.rakuraku.loader.data.TyphoonDetailData;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.TyphoonTabButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.StandInServer;

/** The typhoon screen (ActivityTyphoon) and its detail (ActivityDetailTyphoon). */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TyphoonTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void tabsPerStormZoomAndDetail() throws Exception {
        Host.start();
        // deckLoad asserts only its first wait, so this check confirms the wide map arrived too.
        TyphoonDataLoader loader = deckLoad();
        assertTrue(loader.getLatestImage() != null);
        List<TyphoonData> storms = loader.getTyphoonDataList();
        // The default answer must hold at least two storms, otherwise get(1) throws
        // IndexOutOfBoundsException.
        TyphoonData first = storms.get(0), second = storms.get(1);

        Activity a = Host.launch(ActivityTyphoon.class, new IntentCardDeck().createTyphoon(app));
        // The map is set after the screen starts, so the test polls shown rather than checking at
        // once.
        Host.idleUntil(() -> shown(a) != null, 10000);
        ViewGroup tabs = a.findViewById(R.id.frame_tab);
        // With several storms there is one tab per storm; singleStormHasNoTabs covers the
        // one-storm case.
        assertEquals("a tab a storm", storms.size(), tabs.getChildCount());
        assertTrue(Host.texts(a).containsAll(List.of(first.getNumber() + "号", second.getNumber() + "号",
                "台風" + first.getNumber() + "号（" + first.getName() + "）", first.getComment_body())));
        // The wide map is the loader's latest image, and the screen must open on it before any
        // zoom.
        assertEquals("the wide map first", loader.getLatestImage(), shown(a));
        Host.idle(500);
        Host.screenshot(a, "typhoon");

        // Close (zoom) and wide again
        a.findViewById(R.id.button_zoomin).performClick();
        // The non-null check is needed because a cache miss returning null would otherwise match
        // an empty image view.
        Host.idleUntil(() -> shown(a) == loader.getBitmapCache(first.getImg_zoom()) && shown(a) != null, 10000);
        assertEquals(loader.getBitmapCache(first.getImg_zoom()), shown(a));
        // While the close map is shown, the zoom-in button must be disabled.
        assertFalse(a.findViewById(R.id.button_zoomin).isEnabled());
        Host.idle(500);
        Host.screenshot(a, "typhoon-zoom");
        a.findViewById(R.id.button_zoomout).performClick();
        Host.idle(300);
        assertEquals(loader.getLatestImage(), shown(a));

        // The second storm's tab: its name, comment and wide map
        TyphoonTabButton tab = (TyphoonTabButton) tabs.getChildAt(1);
        // Tab index 1 must belong to the second storm, so tabs follow the order of
        // getTyphoonDataList.
        assertEquals(second.getNumber(), tab.getTyphoonNumber());
        tab.performClick();
        // Switching storms must show that storm's wide map from the loader's cache, not the latest
        // image.
        Host.idleUntil(() -> shown(a) != null && shown(a) == loader.getBitmapCache(second.getImg()), 10000);
        assertTrue(Host.texts(a).containsAll(List.of("台風" + second.getNumber() + "号（" + second.getName() + "）", second.getComment_body())));
        // The tab of the shown storm is disabled, so it cannot be clicked again.
        assertFalse("the shown tab is selected", tab.isEnabled());
        Host.idle(500);
        Host.screenshot(a, "typhoon-tab2");

        // "詳細": the shown storm's positions, now and forecast
        a.findViewById(R.id.button_more_detail).performClick();
        Activity detail = Host.launchNext();
        assertEquals(ActivityDetailTyphoon.class, detail.getClass());
        // The detail screen must get the shown storm's number, not the first storm's; -1 would
        // mean the extra is missing.
        assertEquals(second.getNumber(), detail.getIntent().getIntExtra("typhoon_number", -1));
        Host.idle(500);
        List<String> texts = Host.texts(detail);
        assertTrue(texts.contains("台風" + second.getNumber() + "号情報（" + second.getName() + "）"));
        // subList(0, 1) checks only the first position entry, and it throws if the detail list is
        // empty.
        for (TyphoonDetailData d : second.getDetailInfoList().subList(0, 1)) assertTrue(texts.toString(), texts.contains(d.getLocation()));
        Host.screenshot(detail, "typhoon-detail");
    }

    @Test
    public void noTyphoonAnswerLeavesTheCardClosed() throws Exception {
        Host.start();
        // Set before deckLoad, so the load gets the empty list from its first request.
        System.setProperty("standin.typhoon", "none");
        try {
            TyphoonDataLoader loader = deckLoad();
            // [] is a valid answer meaning no typhoon: no image, so the deck does not open the card
            assertTrue(loader.parseIsValid());
            assertTrue(loader.isNoTyphoon());
            assertNull(loader.getImageUrl());
            assertNull(loader.getLatestImage());
        } finally {
            System.clearProperty("standin.typhoon");
        }
    }

    @Test
    public void singleStormHasNoTabs() throws Exception {
        Host.start();
        // This value selects storm number 13 alone, which the caption check below relies on.
        System.setProperty("standin.typhoon", "13");
        try {
            TyphoonDataLoader loader = deckLoad();
            TyphoonData only = loader.getTyphoonDataList().get(0);
            assertEquals(1, loader.getTyphoonDataList().size());
            Activity a = Host.launch(ActivityTyphoon.class, new IntentCardDeck().createTyphoon(app));
            Host.idleUntil(() -> shown(a) != null, 10000);
            assertEquals(0, ((ViewGroup) a.findViewById(R.id.frame_tab)).getChildCount());
            // With one storm the tab frame has no children and the line under it is hidden.
            assertEquals(View.GONE, a.findViewById(R.id.tab_line).getVisibility());
            assertTrue(Host.texts(a).contains("台風13号（" + only.getName() + "）"));
            Host.idle(500);
            Host.screenshot(a, "typhoon-single");
        } finally {
            System.clearProperty("standin.typhoon");
        }
    }

    @Test
    public void failedMapsEndTheirWaitAndClosingDropsPostedAnswers() throws Exception {
        Host.start();
        // the close maps answer 503: the spinner goes once the loader gives up
        System.setProperty("standin.fail", "/img/typhoon/\\d+/zoom/.*");
        try {
            deckLoad();
            Activity a = Host.launch(ActivityTyphoon.class, new IntentCardDeck().createTyphoon(app));
            Host.idleUntil(() -> shown(a) != null, 10000);
            a.findViewById(R.id.button_zoomin).performClick();
            // The spinner must reach GONE even though the close map fails, or the wait times out
            // and assertTrue fails.
            assertTrue(Host.idleUntil(() -> a.findViewById(R.id.loading_progress).getVisibility() == View.GONE, 10000));
            // the screen closing while the loaded data's answers are still posted to its listener
            TyphoonDataLoader.getInstance().start(app, new OnDataLoaderListener() {
                // All four callbacks are empty; the listener only has to be passed to start so
                // answers are posted to it while the screen closes.
                @Override public void onLoadJsonStarted() { }
                @Override public void onLoadJsonFinished(CardBaseView.CardType type, boolean result) { }
                @Override public void onLoadImageFinished(CardBaseView.CardType type, boolean result) { }
                @Override public void onLoadImageStarted() { }
            });
            // The back control is clicked through its inner button_bg view, and the short idle
            // lets the close run while answers may still be pending; the test passes if nothing
            // throws.
            a.findViewById(R.id.button_back).findViewById(R.id.button_bg).performClick();
            Host.idle(100);
        } finally {
            System.clearProperty("standin.fail");
        }

        // an answer that is no picture ends as an error, as a failed one does
        BlockingImageLoader.ResultCode[] result = {null};
        // The JSON endpoint goes to the image loader on purpose: its body is not a picture, so the
        // listener must get ERROR.
        BlockingImageLoader.add("http://forecast.example/s/typhoon/cgi/typhoon_json_rkrk.fcgi", false,
                new BlockingImageLoader.BlockingImageLoaderListener() {
                    @Override public void onStart(String url) { }
                    // The result is stored in a one-element array because an anonymous class can
                    // only capture effectively final locals.
                    @Override public void onFinish(BlockingImageLoader.ResultCode rc, String url, Bitmap bm) { result[0] = rc; }
                });
        assertTrue(Host.idleUntil(() -> result[0] != null, 10000));
        assertEquals(BlockingImageLoader.ResultCode.ERROR, result[0]);
    }

    /** Loads the typhoon card's data as the deck loads it, and waits for the answer and the image. */
    private TyphoonDataLoader deckLoad() {
        TyphoonDataLoader loader = TyphoonDataLoader.getInstance();
        loader.clear();
        // Clearing the request log means the wait below sees only this load's request.
        StandInServer.clear();
        loader.start(app, null);
        // Both the served request and isLoading being false are needed, so an answer left from
        // earlier cannot end the wait; this 10000 ms limit is asserted.
        assertTrue(Host.idleUntil(() -> StandInServer.requests().stream()
                .anyMatch(r -> r.path().equals("/s/typhoon/cgi/typhoon_json_rkrk.fcgi")) && !loader.isLoading(), 10000));
        // Either outcome ends this wait, which is not asserted; callers check the image or the
        // no-typhoon state themselves.
        Host.idleUntil(() -> loader.isNoTyphoon() || loader.getLatestImage() != null, 10000);
        return loader;
    }

    /**
     * Returns null when the view holds no drawable or one that is not a BitmapDrawable, which
     * callers treat as not loaded yet.
     */
    private static Bitmap shown(Activity a) {
        ImageView v = a.findViewById(R.id.image_typhoon);
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }
}
