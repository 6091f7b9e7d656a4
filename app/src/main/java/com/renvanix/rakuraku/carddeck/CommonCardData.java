/*
 * Holds the state of one card in the deck. The card type, key and auto-location flag are fixed at
 * construction. The rest can be changed later: display settings (title, URL, cached bitmap,
 * background and line resource ids, image alignment), status flags, loaded forecast, marine,
 * mountain and observation data, and info-link fields. Both shorter constructors delegate to the
 * seven-argument one, which sets the defaults. Every accessor is a plain field read or write with
 * no validation or copying.
 */
package com.renvanix.rakuraku.carddeck;

import android.graphics.Bitmap;

import com.renvanix.rakuraku.loader.data.Fcst10mData;
import com.renvanix.rakuraku.loader.data.FcstDataMrf;
import com.renvanix.rakuraku.loader.data.MarineDataMrf;
import com.renvanix.rakuraku.loader.data.MountainDataMrf;
import com.renvanix.rakuraku.loader.data.ObsData2;
import com.renvanix.rakuraku.util.UtilImage.AlignType;
import com.renvanix.rakuraku.view.CardBaseView.CardType;

import java.util.List;

public class CommonCardData {

	private final CardType cardType;
	private final String key;		// カードの種別を識別するためのキー
	private final boolean autoLoc;
	/**
	 * Timestamp kept as text; nothing in this class assigns it, so it stays null until setUnixtime
	 * is called.
	 */
	private String unixtime;
	private String title;
	private String url;
	private Bitmap bmp;				// 画面に描いたBitmapを保存しておく
	/**
	 * Starts at 0 in the constructor, so 0 here (and in lineResId) means no resource has been
	 * chosen yet.
	 */
	private int bgResId;
	private int lineResId;
	private boolean cardAnimDone;
	private boolean outOfRange;
	private boolean outOfRangeMarine;
	private boolean noTyphoon;
	private boolean isError;
	private AlignType imageAlign;
	private List<FcstDataMrf> fcstData;
	private List<Fcst10mData> fcst10mData;
	private List<MarineDataMrf> marineData;
	private List<MountainDataMrf> mountainData;
	private ObsData2 obsData2;
	private boolean infoDisplay;
	private String infoTitle;
	private String infoUrl;

	/**
	 * Makes a normal card: delegates with infoDisplay false and a null info title and info URL.
	 */
	public CommonCardData(CardType cardType, String title, String key, boolean autoLoc) {
		this(cardType, title, key, autoLoc, false, null, null);

	}

	/**
	 * Makes an INFO card whose title and key are null and autoLoc is false, so code reading getKey
	 * or getTitle must allow null for this card type.
	 */
	public CommonCardData(boolean infoDisplay, String infoTitle, String infoUrl) {
		this(CardType.INFO, null, null, false, infoDisplay, infoTitle, infoUrl);
	}

	/**
	 * Only some fields are set explicitly. outOfRangeMarine, noTyphoon, unixtime, url, bmp,
	 * obsData2 and all four data lists are never assigned here, so they keep the Java defaults of
	 * false or null.
	 */
	public CommonCardData(CardType cardType, String title, String key, boolean autoLoc, boolean infoDisplay, String infoTitle, String infoUrl) {
		this.cardType = cardType;
		this.title = title;
		this.key = key;
		this.autoLoc = autoLoc;

		bgResId = 0;
		lineResId = 0;
		cardAnimDone = false;
		outOfRange = false;
		isError = false;
		// NONE is the starting alignment until setImageAlign is called.
		imageAlign = AlignType.NONE;
		this.infoDisplay = infoDisplay;
		this.infoTitle = infoTitle;
		this.infoUrl = infoUrl;

	}

	public CardType getCardType() {
		return cardType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getKey() {
		return key;
	}

	public boolean isAutoLoc() {
		return autoLoc;
	}

	public String getUnixtime() {
		return unixtime;
	}

	public void setUnixtime(String unixtime) {
		this.unixtime = unixtime;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	/**
	 * Stores the reference as given and drops the old one without recycling it.
	 */
	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public int getBgResId() {
		return bgResId;
	}

	public void setBgResId(int bgResId) {
		this.bgResId = bgResId;
	}

	public int getLineResId() {
		return lineResId;
	}

	public void setLineResId(int lineResId) {
		this.lineResId = lineResId;
	}

	public List<FcstDataMrf> getFcstData() {
		return fcstData;
	}

	/**
	 * The list is kept by reference, so later changes the caller makes to it show through
	 * getFcstData.
	 */
	public void setFcstData(List<FcstDataMrf> fcstData) {
		this.fcstData = fcstData;
	}

	public List<Fcst10mData> getFcst10mData() {
		return this.fcst10mData;
	}

	public void setFcst10mData(List<Fcst10mData> fcst10mData) {
		this.fcst10mData = fcst10mData;
	}

	/**
	 * Reads the obsData2 field; the getter and setter names leave off the 2.
	 */
	public ObsData2 getObsData() {
		return obsData2;
	}

	public void setObsData(ObsData2 obsData2) {
		this.obsData2 = obsData2;
	}

	public boolean isCardAnimDone() {
		return cardAnimDone;
	}

	public void setCardAnimDone(boolean cardAnimDone) {
		this.cardAnimDone = cardAnimDone;
	}

	public boolean isOutOfRange() {
		return outOfRange;
	}

	public void setOutOfRange(boolean outOfRange) {
		this.outOfRange = outOfRange;
	}

	public boolean isOutOfRangeMarine() {
		return outOfRangeMarine;
	}

	public void setOutOfRangeMarine(boolean outOfRangeMarine) {
		this.outOfRangeMarine = outOfRangeMarine;
	}

	public boolean isNoTyphoon() {
		return noTyphoon;
	}

	public void setNoTyphoon(boolean noTyphoon) {
		this.noTyphoon = noTyphoon;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public AlignType getImageAlign() {
		return imageAlign;
	}

	public void setImageAlign(AlignType imageAlign) {
		this.imageAlign = imageAlign;
	}

	public List<MarineDataMrf> getMarineData() {
		return this.marineData;
	}

	/**
	 * The setter is named setMarineDataMrf, while the matching getter is getMarineData.
	 */
	public void setMarineDataMrf(List<MarineDataMrf> marineData) {
		this.marineData = marineData;
	}

	public List<MountainDataMrf> getMountainData() {
		return this.mountainData;
	}

	public void setMountainDataMrf(List<MountainDataMrf> mountainData) {
		this.mountainData = mountainData;
	}
	/**
	 * Returns the flag passed to the info constructor or set later; normal cards start with false.
	 */
	public boolean getInfoDisplay() {
		return this.infoDisplay;
	}

	public void setInfoDisplay(boolean infoDisplay) {
		this.infoDisplay = infoDisplay;
	}

	public String getInfoTitle() {
		return this.infoTitle;
	}

	public void setInfoTitle(String infoTitle) {
		this.infoTitle = infoTitle;
	}

	public String getInfoUrl() {
		return this.infoUrl;
	}

	public void setInfoUrl(String infoUrl) {
		this.infoUrl = infoUrl;
	}
}
