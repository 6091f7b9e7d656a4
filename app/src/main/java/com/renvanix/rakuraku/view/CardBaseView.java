/*
 * Abstract base for the cards. It maps each CardType to and from a short string name, plays a
 * one-time entrance animation chosen by animType, and turns a tap into a short slide whose end
 * calls the subclass's clicked(). anim(top) shows and animates the card only when its top is not
 * below the given value, then clears isAnimation so later calls leave it alone until resetAnim
 * hides it and re-arms it. Subclasses call setListener to enable the tap path and inherit the
 * protected Handler, UtilUrl and Intent fields.
 */
package com.renvanix.rakuraku.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvanix.rakuraku.R;
import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.anim.ModAnimListener;
import com.renvanix.rakuraku.anim.ModScaleAnim;
import com.renvanix.rakuraku.anim.ModTranslateAnim;
import com.renvanix.rakuraku.http.HttpGetTask;
import com.renvanix.rakuraku.util.UtilUrl;

import java.util.HashMap;

public abstract class CardBaseView extends RelativeLayout {
	/**
	 * Each constant starts with a number from 0 to 16 that matches its declaration order, and each
	 * isXxx helper tests for one constant.
	 */
	public enum CardType	{
		UNKNOWN(0),
		FCST(1),
		LIVECAM(2),
		QUAKE(3),
		RADAR(4),
		SATELLITE(5),
		TSUNAMI(6),
		WXCHART(7),
		TYPHOON(8),
		FCST_WEEKLY(9),
		FCST_10M(10),
		OBS(11),
		GOLF(12),
		WAVE_WIND(13),
		MARINE(14),
		MOUNTAIN(15),
		INFO(16);

		private int value = 0;

		private CardType(int new_value){
			setValue(new_value);
		}

		public int getValue(){
			return value;
		}

		public void setValue(int new_value){
			value = new_value;
		}

		public boolean isUnknown(){
			return (this == UNKNOWN);
		}

		public boolean isFcst(){
			return (this == FCST);
		}

		public boolean isLivecam(){
			return (this == LIVECAM);
		}

		public boolean isQuake(){
			return (this == QUAKE);
		}

		public boolean isRadar(){
			return (this == RADAR);
		}

		public boolean isSatellite(){
			return (this == SATELLITE);
		}

		public boolean isTsunami(){
			return (this == TSUNAMI);
		}

		public boolean isWxChart(){
			return (this == WXCHART);
		}

		public boolean isTyphoon(){
			return (this == TYPHOON);
		}

		public boolean isFcstWeek(){
			return (this == FCST_WEEKLY);
		}

		public boolean isFcst10m(){
			return (this == FCST_10M);
		}

		public boolean isObs(){
			return (this == OBS);
		}

		public boolean isGolf(){
			return (this == GOLF);
		}

		public boolean isWaveWind(){
			return (this == WAVE_WIND);
		}

		public boolean isMarine(){
			return (this == MARINE);
		}

		public boolean isMountain(){
			return (this == MOUNTAIN);
		}

		public boolean isInfo(){
			return (this == INFO);
		}
	}
	/**
	 * Gives a name for every type except UNKNOWN, which has no entry.
	 */
	private static final HashMap<CardType, String> cardTypeName = new HashMap<CardType, String>(){
		private static final long serialVersionUID = 1L;
		{
			put(CardType.FCST, "fcst");
			put(CardType.LIVECAM, "livecam");
			put(CardType.QUAKE, "quake");
			put(CardType.RADAR, "radar");
			put(CardType.SATELLITE, "satellite");
			put(CardType.TSUNAMI, "tsunami");
			put(CardType.WXCHART, "wxchart");
			put(CardType.TYPHOON, "typhoon");
			put(CardType.FCST_WEEKLY, "weekly");
			put(CardType.FCST_10M, "10min");
			put(CardType.OBS, "obs");
			put(CardType.GOLF, "golf");
			put(CardType.WAVE_WIND, "wavewind");
			put(CardType.MARINE, "marine");
			put(CardType.MOUNTAIN, "mountain");
			put(CardType.INFO, "info");
		}
	};

	/**
	 * Reverse lookup from name to type; INFO is stored under "web", while getCardTypeName(INFO)
	 * returns "info", so that pair does not round-trip.
	 */
	public static final HashMap<String, CardType> Name2CardType = new HashMap<String, CardType>(){
		private static final long serialVersionUID = 1L;
		{
			put("fcst", CardType.FCST);
			put("livecam", CardType.LIVECAM);
			put("quake", CardType.QUAKE);
			put("radar", CardType.RADAR);
			put("satellite", CardType.SATELLITE);
			put("tsunami", CardType.TSUNAMI);
			put("wxchart", CardType.WXCHART);
			put("typhoon", CardType.TYPHOON);
			put("weekly", CardType.FCST_WEEKLY);
			put("10min", CardType.FCST_10M);
			put("obs", CardType.OBS);
			put("golf", CardType.GOLF);
			put("wavewind", CardType.WAVE_WIND);
			put("marine", CardType.MARINE);
			put("mountain", CardType.MOUNTAIN);
			put("web", CardType.INFO);
		}
	};

	public interface CardViewListener {
		void onDragStarted(View view);
		void onDropped(View view);
	}

	protected CardViewListener cardViewListener = null;

	protected Context context = null;
	protected Intent intent = null;
	protected HttpGetTask httpGetTask = null;

	protected Handler handler =	new Handler();
	protected FrameLayout card_root = null;
	protected TextView drop_area;
	protected UtilUrl utilUrl =	new UtilUrl();


	/**
	 * True until the entrance animation has run once; resetAnim sets it back to true.
	 */
	private boolean	isAnimation =	true;
	/**
	 * Selects a case in anim: the default 2 picks anim3, and values outside 0 to 4 just show the
	 * card with no animation.
	 */
	private int	animType =	2;
	/**
	 * Slide distance for the tap animation; it stays 5 px unless the constructor can read the dp2
	 * dimension.
	 */
	private float	clickDeltaY =	5.0f;

	protected CardType cardType;
	protected static final int PIVOT_TYPE = 1;

	public CardBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickDeltaY(context);
	}

	public CardBaseView(Context context) {
		super(context);
		this.setClickDeltaY(context);
	}

	public void setCardViewListener(CardViewListener listener) {
		cardViewListener = listener;
	}

	private void setClickDeltaY(Context context){
		if(context == null)	return;

		try{
			Resources res =	context.getResources();
			if(res ==	null)	return;
			// Any failure while reading the dimension keeps the 5.0 default.
			this.clickDeltaY =	res.getDimension(R.dimen.dp2);
		}catch(Exception e){
			return;
		}
	}

	public void setCardType(CardType newCardType){
		cardType =	newCardType;
	}

	public void setAnimType(int newType){
		animType =	newType;
	}

	protected void anim1(){
		AnimationSet animationSet =	new AnimationSet(true);
		// Half of the current width is used as a translation offset, so it is 0 if this runs
		// before layout.
		int	rootWidth =	this.getWidth()/2;
		animationSet.addAnimation(new ModTranslateAnim(0.0f, 0.0f, (float)rootWidth, 0.0f, 0, 500));
		animationSet.addAnimation(new ModAlphaAnim(0.5f, 1.0f, 0, 500));
		// PIVOT_TYPE, 1, is Animation.RELATIVE_TO_SELF, so the tilt pivots on the bottom-right
		// corner.
		animationSet.addAnimation(new RotateAnimation(-10.0f, 0.0f, PIVOT_TYPE, 1.0f, PIVOT_TYPE, 1.0f){
			{	this.setDuration(500);}
		});

		this.startAnimation(animationSet);
	}

	protected void anim2(){
		AnimationSet animationSet =	new AnimationSet(true);
		int	rootWidth =	this.getWidth()/2;
		// Same as anim1 except rootWidth is also passed as the first value, and everything runs in
		// 300 ms instead of 500.
		animationSet.addAnimation(new ModTranslateAnim((float)rootWidth, 0.0f, (float)rootWidth, 0.0f, 0, 300));
		animationSet.addAnimation(new ModAlphaAnim(0.5f, 1.0f, 0, 300));
		animationSet.addAnimation(new RotateAnimation(-10.0f, 0.0f, PIVOT_TYPE, 1.0f, PIVOT_TYPE, 1.0f){
			{	this.setDuration(300);}
		});

		this.startAnimation(animationSet);
	}

	protected void anim3(){
		AnimationSet animationSet =	new AnimationSet(true);
		// Fades in while growing from 90% to full size over 300 ms, and does not depend on the
		// width.
		animationSet.addAnimation(new ModAlphaAnim(0.0f, 1.0f, 0, 300));
		animationSet.addAnimation(new ModScaleAnim(0.9f, 1.0f, 0, 300));

		this.startAnimation(animationSet);
	}

	protected void anim4(){
		int	rootWidth =	this.getWidth()/2;
		AnimationSet animationSet =	new AnimationSet(true);
		animationSet.addAnimation(new ModTranslateAnim(0.0f, 0.0f, (float)rootWidth, 0.0f, 0, 300));
		this.startAnimation(animationSet);
	}

	protected void anim5(){
		int	rootWidth =	this.getWidth()/2;
		AnimationSet animationSet =	new AnimationSet(true);
		animationSet.addAnimation(new ModTranslateAnim(0.0f, 0.0f, (float)rootWidth, 0.0f, 0, 300));
		animationSet.addAnimation(new ModScaleAnim(1.1f, 1.0f, 0, 300));

		this.startAnimation(animationSet);
	}

	public void anim(int top){
		// A card whose top is below the given value returns unchanged and can still animate on a
		// later call; for example, with top 800 a card at 1000 returns here and one at 600
		// animates.
		if(this.getTop() > top)	return;
		if(isAnimation ==	false)	return;
		this.setVisibility(View.VISIBLE);

			switch(animType){
			case 0:	anim1();	break;
			case 1:	anim2();	break;
			case 2:	anim3();	break;
			case 3:	anim4();	break;
			case 4:	anim5();	break;
			default:
				break;
			}

			// Cleared even when animType matched no case, so each card animates at most once per
			// resetAnim.
			this.isAnimation =	false;
	}

	protected void setListener(){
		// The click is not handled directly: clickedAnim plays first, and clicked() runs only
		// after it ends.
		this.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickedAnim();
			}
		});
	}

	private void callbackClick(){
		clicked();
	}

	public static String getCardTypeName(CardType type){
		// Returns null for UNKNOWN and for null.
		if(!cardTypeName.containsKey(type))	return null;
		return cardTypeName.get(type);
	}

	private void clickedAnim(){
		// Slides by clickDeltaY over 200 ms, and the listener's onAnimationEnd is what leads to
		// clicked().
		Animation anim =	new ModTranslateAnim(0.0f, 0.0f, clickDeltaY, 0.0f, 0, 200, new ModAnimListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				callbackClick();
			}
		});

		this.startAnimation(anim);
	}

	public void resetAnim(){
		// Hides the card and re-arms it, so the next qualifying anim call shows and animates it
		// again.
		this.setVisibility(View.INVISIBLE);

		this.isAnimation =	true;
	}

	public void resetIntent(){
		intent = null;
	}

	/**
	 * Subclass action that runs once the tap slide animation finishes.
	 */
	protected abstract void clicked();
}
