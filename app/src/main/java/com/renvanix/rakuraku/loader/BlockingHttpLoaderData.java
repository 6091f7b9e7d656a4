/*
 * Holds one queued request as it passes from the caller through a worker to the callback handler.
 * The card type, auto-location flag, URL, area and listener are fixed at construction. The worker
 * writes the result code and JSON body just before posting the finished message, and the handler
 * reads them. Count requests carry only a URL, with null type, area and listener.
 */
package com.renvanix.rakuraku.loader;

import com.renvanix.rakuraku.view.CardBaseView;

public class BlockingHttpLoaderData {

    private final CardBaseView.CardType cardType;

    private final boolean isAutoLoc;

    private final String url;

    private final String area;

    private final BlockingHttpLoader.BlockingHttpLoaderListener listener;

    /**
     * Null until the finished message is prepared. The Handler message hand-off makes the worker's
     * write visible to the handler thread.
     */
    private BlockingHttpLoader.ResultCode resultCode;

    /**
     * Null for ERROR and CANCEL results; for OK it is the non-empty UTF-8 body.
     */
    private String jsonString;

    public BlockingHttpLoaderData(CardBaseView.CardType cardType, boolean isAutoLoc, String url, String area,
      BlockingHttpLoader.BlockingHttpLoaderListener listener) {
      this.cardType = cardType;
      this.isAutoLoc = isAutoLoc;
      this.url = url;
      this.area = area;
      this.listener = listener;
  }

    public CardBaseView.CardType getCardType() {
        return cardType;
    }

    public boolean isAutoLoc() {
        return isAutoLoc;
    }

    public String getUrl() {
        return url;
    }

    public String getArea() {
        return area;
    }

    public BlockingHttpLoader.BlockingHttpLoaderListener getBlockingHttpLoaderListener() {
        return listener;
    }

    public BlockingHttpLoader.ResultCode getResult() {
        return resultCode;
    }

    public void setResultCode(BlockingHttpLoader.ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
