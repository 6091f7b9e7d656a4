/*
 * Steps the weather chart screen's time scale from the observed chart through every forecast chart
 * and back. The chart data is loaded through the WxchartDataLoader singleton before the screen
 * opens. The test then builds the forecast list it expects, short range followed by medium range.
 * At each right step it compares the title, the comment, the time text and the picture with that
 * list. The picture is compared with MultipleImageLoader's bitmap at the same index. Both loaders
 * are singletons, so the screen reads the same state the test prepared.
 */
package com.renvanix.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanix.rakuraku.http.MultipleImageLoader;
import com.renvanix.rakuraku.loader.WxchartDataLoader;
import com.renvanix.rakuraku.loader.data.WxchartData;
import com.renvanix.rakuraku.loader.data.WxchartDailyData;
import com.renvanix.rakuraku.util.UtilTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The weather charts (ActivityDetailWxChart) and their time scale. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailWxChartTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void timeScaleStepsThroughObservedAndForecastCharts() throws Exception {
        Host.start();
        WxchartDataLoader loader = WxchartDataLoader.getInstance();
        // The chart card's data, loaded as the deck loads it; the deck opens the card only then
        loader.clear();
        loader.start(app, null);
        // Waits up to 10 s for a valid parse and a latest image; the screen reads them from the
        // loader, so this must come before the launch.
        assertTrue(Host.idleUntil(() -> loader.parseIsValid() && loader.getLatestImage() != null, 10000));
        WxchartData data = loader.getWxchartData();
        // A copy, so addAll does not grow the loader's own list; forecast i sits one slot right of
        // the observed chart.
        List<WxchartDailyData> forecasts = new ArrayList<>(data.getSrf_data());
        forecasts.addAll(data.getMrf_data());

        Activity a = Host.launch(ActivityDetailWxChart.class, new IntentCardDeck().createWxChart(app));
        Host.idle(700);
        UtilTime time = new UtilTime(a);
        assertEquals("実況天気図", text(a, R.id.text_title));
        assertEquals(data.getObs_body(), text(a, R.id.text_comment));
        assertEquals(time.convUnixtime2DateDayTime(data.getObs_tm()), text(a, R.id.window_text));
        assertEquals(loader.getLatestImage(), shown(a));
        // The observed chart is the first slot, so the left button starts disabled.
        assertFalse(a.findViewById(R.id.button_left).isEnabled());
        Host.screenshot(a, "wxchart-obs");

        // Right: each forecast chart in turn, short range then medium range
        for (int i = 0; i < forecasts.size(); i++) {
            a.findViewById(R.id.button_right).performClick();
            // A final copy of the loop index for the lambda.
            int no = i;
            // The wait's result is ignored; if the image never loads, the assertions below fail
            // instead.
            Host.idleUntil(() -> MultipleImageLoader.getInstance().getBitmap(no) != null && shown(a) != null, 10000);
            Host.idle(500);
            assertEquals("予想天気図", text(a, R.id.text_title));
            // Short-range slots come first: with 2 short-range and 3 medium-range forecasts, i = 0
            // and 1 show the short-range comment and i = 2 to 4 the medium-range one.
            assertEquals(i < data.getSrf_data().size() ? data.getSrf_body() : data.getMrf_body(), text(a, R.id.text_comment));
            assertEquals(time.convUnixtime2DateDayTime(forecasts.get(i).getTm()), text(a, R.id.window_text));
            assertEquals(MultipleImageLoader.getInstance().getBitmap(i), shown(a));
            if (i == 0) Host.screenshot(a, "wxchart-srf");
        }
        // After forecasts.size() right steps the scale is at its last slot, so the right button is
        // disabled.
        assertFalse("the last chart ends the scale", a.findViewById(R.id.button_right).isEnabled());
        Host.screenshot(a, "wxchart-mrf");

        // Left, back to the observed chart
        for (int i = 0; i < forecasts.size(); i++) a.findViewById(R.id.button_left).performClick();
        Host.idle(700);
        assertEquals("実況天気図", text(a, R.id.text_title));
        assertEquals(loader.getLatestImage(), shown(a));
        assertNotNull(shown(a));
    }

    private static Bitmap shown(Activity a) {
        ImageView v = a.findViewById(R.id.image_pic);
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
