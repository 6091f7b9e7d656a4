/*
 * Debug screen that draws a single forecast card from sample data built into the class. When the
 * window gains focus it sizes the card, restarts FcstDataLoader and parses the sample. It then
 * takes the loader's daily forecast list for the FCST type and hands it to the card view.
 */
package com.renvanix.rakuraku;

import android.os.Bundle;
import android.view.Window;

import com.renvanix.rakuraku.carddeck.CommonCardData;
import com.renvanix.rakuraku.loader.FcstDataLoader;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.CardView;

public class ActivityTelopCheck extends ActivityBase {
    private CardView card_view;

    /**
     * One object whose "mrf" array holds eleven daily forecast entries, each with holiday,
     * weather, temperature and precipitation fields.
     */
    private String jsonString = "[{\"mrf\":[{\"holiday\":0,\"WX\":100,\"WXTAG\":\"Fine\",\"MAXT\":26,\"MAXT_F\":79,\"MINT\":17,\"MINT_F\":63,\"POP\":0},{\"holiday\":0,\"WX\":110,\"WXTAG\":\"Fine becoming Cloudy\",\"MAXT\":24,\"MAXT_F\":75,\"MINT\":14,\"MINT_F\":57,\"POP\":30},{\"holiday\":1,\"WX\":203,\"WXTAG\":\"Cloudy partly Rain\",\"MAXT\":19,\"MAXT_F\":66,\"MINT\":14,\"MINT_F\":57,\"POP\":70},{\"holiday\":0,\"WX\":201,\"WXTAG\":\"Cloudy partly Fine\",\"MAXT\":20,\"MAXT_F\":68,\"MINT\":14,\"MINT_F\":57,\"POP\":30},{\"holiday\":0,\"WX\":200,\"WXTAG\":\"Cloudy\",\"MAXT\":22,\"MAXT_F\":72,\"MINT\":14,\"MINT_F\":57,\"POP\":40},{\"holiday\":0,\"WX\":201,\"WXTAG\":\"Cloudy partly Fine\",\"MAXT\":25,\"MAXT_F\":77,\"MINT\":16,\"MINT_F\":61,\"POP\":30},{\"holiday\":0,\"WX\":201,\"WXTAG\":\"Cloudy partly Fine\",\"MAXT\":27,\"MAXT_F\":81,\"MINT\":16,\"MINT_F\":61,\"POP\":30},{\"holiday\":0,\"WX\":201,\"WXTAG\":\"Cloudy partly Fine\",\"MAXT\":27,\"MAXT_F\":81,\"MINT\":16,\"MINT_F\":61,\"POP\":30},{\"holiday\":0,\"WX\":200,\"WXTAG\":\"Cloudy\",\"MAXT\":25,\"MAXT_F\":77,\"MINT\":17,\"MINT_F\":63,\"POP\":20},{\"holiday\":1,\"WX\":200,\"WXTAG\":\"Cloudy\",\"MAXT\":25,\"MAXT_F\":77,\"MINT\":17,\"MINT_F\":63,\"POP\":20},{\"holiday\":0,\"WX\":200,\"WXTAG\":\"Cloudy\",\"MAXT\":25,\"MAXT_F\":77,\"MINT\":17,\"MINT_F\":63,\"POP\":20}]}]";

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_telopcheck);

        card_view = (CardView)findViewById(R.id.card_view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The card's width is only known after layout, so the work happens here and runs again on
        // every focus gain.
        if (!hasFocus) return;

        // For example, a 1000 px card with a 16 px margin is initialised 968 px wide.
        int cardwidth = card_view.getWidth();
        int margin = (int) getDimen(R.dimen.activity_vertical_margin);
        // As the deck's adapter prepares its first card: the width less the margins, then the type
        card_view.init(cardwidth - margin * 2, 0);

        FcstDataLoader loader = FcstDataLoader.getInstance();
        // The loader is restarted before parsing so the sample is loaded into a fresh state.
        loader.restart(this);
        loader.parseJson(jsonString, true, "http://forecast.example/smart/api_wxfcst_severesnow_mul.cgi?ll=35.65/140.04,35.65/140.04,43.07/141.35");
        // In all-deck mode the loader stores the sample under the FCST card type name.
        CommonCardData data = new CommonCardData(CardBaseView.CardType.FCST, "てすと", "FCST", false);
        data.setFcstData(loader.getFcstData(CardBaseView.getCardTypeName(CardBaseView.CardType.FCST)).getFcstDataMrf());
        card_view.setVisibility(CardBaseView.CardType.FCST);
        card_view.setParams(data);
    }


    /**
     * Nothing on this screen reloads.
     */
    @Override
    void doReload() {}

    @Override
    protected void finishActivity() {
        finish();
    }
}
