/*
 * Shows a weather-chart pager: one observed chart at position 0, followed by SRF and then MRF
 * forecast charts, which the user steps through with a time-scale view. The data loader fetches
 * the JSON and the latest observed image. Its listener then sets the title and comment for
 * position 0 and calls loadImages, which queues every forecast image in the shared multiple-image
 * loader and builds a per-position time array. Image callbacks from either loader advance the
 * progress bar and redraw only if they match the position currently shown. Clicks on the time
 * scale update the image, time label, title and comment together.
 */
package com.renvanix.rakuraku;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvanix.rakuraku.anim.ModAlphaAnim;
import com.renvanix.rakuraku.flick.FlickableScrollView;
import com.renvanix.rakuraku.flick.OnFlickListener;
import com.renvanix.rakuraku.http.MultipleImageLoader;
import com.renvanix.rakuraku.loader.OnDataLoaderListener;
import com.renvanix.rakuraku.loader.WxchartDataLoader;
import com.renvanix.rakuraku.loader.data.WxchartDailyData;
import com.renvanix.rakuraku.loader.data.WxchartData;
import com.renvanix.rakuraku.util.UtilText;
import com.renvanix.rakuraku.util.UtilTime;
import com.renvanix.rakuraku.view.ButtonBack;
import com.renvanix.rakuraku.view.CardBaseView;
import com.renvanix.rakuraku.view.ModProgressBar;
import com.renvanix.rakuraku.view.TimeScaleView;

import java.util.ArrayList;
import java.util.List;

public class ActivityDetailWxChart extends ActivityBase {

	private enum WxChartType {
		OBS,
		SRF,
		MRF,
	}

	/**
	 * Fade-in durations in milliseconds for the image, title and comment.
	 */
	final private int ANIM_DURATION_IMAGE   = 500;
	final private int ANIM_DURATION_TITLE   = 1000;
	final private int ANIM_DURATION_COMMENT = 500;

	private FlickableScrollView flickable_scrollview;
	private TextView text_title;
	private TextView text_comment;
	private ImageView image_pic;
	private ProgressBar loading_progress;
	private ProgressBar loading_progress2;
	private TimeScaleView timescale_view;
	private ButtonBack button_back;
	private FrameLayout middle_content;
	private ModProgressBar mod_progressbar;

	private WxchartDataLoader wxchartDataLoader = WxchartDataLoader.getInstance();
	private MultipleImageLoader mil = MultipleImageLoader.getInstance();
	/**
	 * Time strings indexed by position, where 0 is the observed time and the forecasts follow in
	 * SRF-then-MRF order, so that convUnixtime2Date(no) lines up with the time-scale positions.
	 */
	private ArrayList<String> tmArray = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_wxchart);
		setCheckTimeout(true);

		find();
		setListener();

		flickable_scrollview.startFlickDetection(new OnFlickListener() {
			@Override
			public void onFlick() {
				finishActivity();
			}
		});

		// The loader is started only after find() and setListener(), because its callbacks write
		// to the views.
		wxchartDataLoader.start(this, onDataLoaderListener);
	}

	private OnDataLoaderListener onDataLoaderListener = new OnDataLoaderListener() {
		@Override
		public void onLoadJsonStarted() {
			loading_progress2.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadJsonFinished(CardBaseView.CardType type, boolean success) {
			// On failure only the image spinner is hidden; title, comment and images are never set
			// up, so the screen stays empty.
			loading_progress2.setVisibility(View.GONE);
			if (!success) {
				loading_progress.setVisibility(View.GONE);
				return;
			}
			setWxChartTitle(0);
			setComment(0);
			loadImages();
		}

		@Override
		public void onLoadImageStarted() {
			// nop
		}

		// This callback reports the single latest observed image from the data loader, which is
		// shown at position 0.
		@Override
		public void onLoadImageFinished(CardBaseView.CardType type, boolean success) {
			incrementProgress();
			if (success)
				setImagePicByNo(0);
		}
	};

	private void loadImages() {
		mil.setOnMilListener(new MultipleImageLoader.OnMilListener() {
			@Override
			public void onFinished(int no) {
				setImagePicByNo(no);
				incrementProgress();
			}
		});

		WxchartData wxchartData = wxchartDataLoader.getWxchartData();
		List<WxchartDailyData> srf_data = wxchartData.getSrf_data();
		List<WxchartDailyData> mrf_data = wxchartData.getMrf_data();
		int srf_array_len = srf_data.size();
		int mrf_array_len = mrf_data.size();
		// Forecast positions start at 1 because position 0 is reserved for the observed chart.
		// With 2 SRF and 3 MRF entries, SRF gets 1–2, MRF gets 3–5 and listmax is 6.
		int no = 1;

		int listmax = srf_array_len + mrf_array_len + 1;
		// The observed time goes in first so that tmArray indices match positions; this method
		// appends, so each call adds another full set of entries.
		tmArray.add(wxchartData.getObs_tm());

		for (int i = 0; i < srf_array_len; ++i, ++no) {
			WxchartDailyData dailyData = srf_data.get(i);
			mil.add(no, dailyData.getImgsrc());
			tmArray.add(dailyData.getTm());
		}
		for (int i = 0; i < mrf_array_len; ++i, ++no) {
			WxchartDailyData dailyData = mrf_data.get(i);
			mil.add(no, dailyData.getImgsrc());
			tmArray.add(dailyData.getTm());
		}

		initModProgressBar(listmax);
		timescale_view.setMax(listmax);
		timescale_view.setWindowText(convUnixtime2Date(0));
	}

	private void initModProgressBar(int max) {
		if (mod_progressbar == null)
			return;
		mod_progressbar.initModProgressBar(max);
	}

	private void incrementProgress() {
		if( mod_progressbar == null )
			return;
		// Progress counts the forecast bitmaps loaded so far plus one if the observed image is
		// present, so it reaches listmax when everything has arrived.
		int progress = mil.getBitmapArraySize() + (wxchartDataLoader.getLatestImage() != null ? 1 : 0);
		mod_progressbar.setProgress(progress);
	}

	private WxChartType getWxChartType(int no) {
		WxchartData wxchartData = wxchartDataLoader.getWxchartData();
		if (wxchartData == null)
			return null;

		int srf_array_len = wxchartData.getSrf_data().size();
		int mrf_array_len = wxchartData.getMrf_data().size();
		int srf_idx_start = 1;
		// End indices are exclusive: with 2 SRF entries, SRF covers 1 and 2 and MRF starts at 3.
		// Any position beyond the MRF range yields null.
		int srf_idx_end = srf_idx_start + srf_array_len;
		int mrf_idx_start = srf_idx_end;
		int mrf_idx_end = mrf_idx_start + mrf_array_len;

		if (no == 0) {
			return WxChartType.OBS;

		} else if (srf_idx_start <= no && no < srf_idx_end) {
			return WxChartType.SRF;

		} else if (mrf_idx_start <= no && no < mrf_idx_end) {
			return WxChartType.MRF;

		} else {
			return null;
		}
	}

	private void setImagePicByNo(int no) {
		// Image loads finish asynchronously in any order, so a result for a position other than
		// the one on the time scale is ignored rather than replacing the visible chart.
		if (no != timescale_view.getCurrentPos())
			return;

		if (no == 0) {
			setImagePic(wxchartDataLoader.getLatestImage());
		} else {
			// Position no maps to forecast bitmap index no - 1, because position 0 is the observed
			// image held by the data loader.
			setImagePic(mil.getBitmap(no - 1));
		}
	}

	private String convUnixtime2Date(int no) {
		// Returns null for positions outside the collected times, for example before loadImages
		// has run.
		if (no < 0 || tmArray.size() <= no)
			return null;

		String unixtime = tmArray.get(no);
		return new UtilTime(this).convUnixtime2DateDayTime(unixtime);
	}

	private void find() {
		flickable_scrollview = (FlickableScrollView) findViewById(R.id.flickable_scrollview);
		text_title = (TextView) findViewById(R.id.text_title);
		text_comment = (TextView) findViewById(R.id.text_comment);
		image_pic = (ImageView) findViewById(R.id.image_pic);
		loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
		loading_progress2 = (ProgressBar) findViewById(R.id.loading_progress2);
		timescale_view = (TimeScaleView) findViewById(R.id.timescale_view);
		button_back = (ButtonBack) findViewById(R.id.button_back);
		middle_content = (FrameLayout) findViewById(R.id.middle_content);
		mod_progressbar = (ModProgressBar) findAndGone(R.id.mod_progressbar);
	}

	private void setImagePic(Bitmap bitmap) {
		if (image_pic == null)
			return;

		image_pic.setImageBitmap(bitmap);
		// The fade runs only while the spinner is still visible, that is, when an image first
		// replaces the placeholder; later page changes swap the bitmap without animating.
		if (loading_progress.getVisibility() == View.VISIBLE) {
			image_pic.startAnimation(
					new ModAlphaAnim(0.0f, 1.0f, 0, ANIM_DURATION_IMAGE));
		}
		// A null bitmap (not yet loaded) brings the spinner back until a later callback supplies
		// the image.
		loading_progress.setVisibility(bitmap != null ? View.GONE : View.VISIBLE);
	}

	private void setComment(int no) {
		if( text_comment == null )
			return;

		WxchartData wxchartData = wxchartDataLoader.getWxchartData();
		if (wxchartData == null)
			return;

		String message = null;
		WxChartType type = getWxChartType(no);
		switch (type) {
		case OBS:
			message = wxchartData.getObs_body();
			break;
		case SRF:
			message = wxchartData.getSrf_body();
			break;
		case MRF:
			message = wxchartData.getMrf_body();
			break;
		}

		message = UtilText.removeUnnecessaryComment(message);
		String current = text_comment.getText().toString();
		// If the text is unchanged, the method returns early so that moving between two positions
		// of the same type does not replay the fade.
		if( current != null && current.equals(message) )
			return;

		text_comment.setText(message);
		text_comment.startAnimation(
				new ModAlphaAnim(0.0f, 1.0f, 0, ANIM_DURATION_COMMENT));
	}

	private void setWxChartTitle(int no) {
		if (text_title == null)
			return;

		String title = null;
		WxChartType type = getWxChartType(no);
		switch (type) {
		case OBS:
			title = getStr(R.string.title_wxchart);
			break;
		case SRF:
		// SRF and MRF share the forecast title, so the title only changes and fades when crossing
		// between the observed chart and the forecasts.
		case MRF:
			title = getStr(R.string.title_wxchart_fcst);
			break;
		}

		String current = text_title.getText().toString();
		if( current != null && current.equals(title) )
			return;

		text_title.setText(title);
		text_title.startAnimation(
				new ModAlphaAnim(0.0f, 1.0f, 0, ANIM_DURATION_TITLE));
	}

	private TimeScaleView.OnTimeScaleClickListener onTimeScaleClickListener = new TimeScaleView.OnTimeScaleClickListener() {
		@Override
		public void onClicked(boolean direction_left, int no) {
			setImagePicByNo(no);
			// The direction flag is passed on so the time label can animate from the side the user
			// moved toward.
			timescale_view.changeWindowText(direction_left, convUnixtime2Date(no));
			setWxChartTitle(no);
			setComment(no);
		}
	};

	private void setListener() {
		timescale_view.setOnTimeScaleClickListener(onTimeScaleClickListener);

		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			adjust();
		}
	}

	private void adjust() {
		int wid = middle_content.getWidth();
		if (wid == 0)
			return;

		if( image_pic != null ) {
			// width / height ratio of the chart image
			final float base_ratio = 1.097561f;
			// The height is the width divided by the ratio, truncated to int; for example, a width
			// of 1097 gives a height of 999.
			image_pic.setLayoutParams(
					new FrameLayout.LayoutParams(wid, (int) ((float) wid / base_ratio)));
		}
	}

	@Override
	protected void finishActivity() {
		// The image loader is a shared singleton, so its bitmaps and queued entries are cleared
		// when leaving, before the next screen uses it.
		mil.clear();
		finishAnim();
	}

	@Override
	void doReload() {
		// nop
	}

}
