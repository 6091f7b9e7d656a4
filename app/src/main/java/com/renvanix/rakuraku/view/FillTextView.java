package com.renvanix.rakuraku.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.renvanix.rakuraku.R;

/**
 * 影付きテキストのビュー
 * @see ImageView
 */
public abstract class FillTextView extends ImageView {

	/**
	 * 描画用ペイント
	 */
	protected Paint mPaint = new Paint();

	/**
	 * 表示文字
	 */
	protected String mText = null;

	/**
	 * 文字表示位置設定
	 */
	protected int mGravity;

	/**
	 * 文字色
	 */
	protected int mTextColor = Color.WHITE;

	/**
	 * 文字影色
	 */
	protected int mShadowColor = Color.BLACK;

	/**
	 * 文字影X方向オフセット
	 */
	protected float mShadowDx = 0.0f;

	/**
	 * 文字影Y方向オフセット
	 */
	protected float mShadowDy = 0.0f;

	/**
	 * 文字影の半径
	 */
	protected float mShadowRadius = 10.0f;

	private Context context;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param attrs 属性
	 * @see ImageView#ImageView(Context, AttributeSet)
	 */
	public FillTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		// Runs in both constructors before any drawing, so the text shadow set through
		// Paint.setShadowLayer in onDraw is always drawn on a software layer.
		hardwareAcceleratorOff();

		// The numeric indexes below follow the attribute order inside the FillTextViewStyle
		// styleable: 0 gravity, 1 shadow color, 2 dx, 3 dy, 4 radius, 5 text, 6 text color.
		// Reordering the attributes changes which branch each one reaches.
		TypedArray a =  context.obtainStyledAttributes(attrs, R.styleable.FillTextViewStyle );
		final int length = a.getIndexCount();
		for (int i = 0; i < length; i++) {
			int index = a.getIndex(i);

			if (index == 5) {			// 表示文字
				setText((String)a.getText(index));
			} else if (index == 6) {	// 文字色
				setTextColor(a.getColor(index, mTextColor));
			} else if (index == 1) {	// 文字影色
				// The shadow values are assigned directly without invalidate, because the view has
				// not been drawn yet.
				mShadowColor = a.getColor(index, mShadowColor);
			} else if (index == 2) {	// 文字影X方向オフセット
				mShadowDx = a.getFloat(index, mShadowDx);
			} else if (index == 3) {	// 文字影Y方向オフセット
				mShadowDy = a.getFloat(index, mShadowDy);
			} else if (index == 4) {	// 文字影の半径
				mShadowRadius = a.getFloat(index, mShadowRadius);
			}else if (index == 0) {		// 文字表示位置
				// This calls the subclass's getGravityHorizontal/getGravityVertical from inside
				// the constructor, before subclass fields are initialized, so those methods should
				// return constants.
				setGravity(a.getInt(index, 0));
			}
		}
		a.recycle();
	}

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @see ImageView#ImageView(Context)
	 */
	public FillTextView(Context context) {
		// This path never calls setGravity, so mGravity stays 0 until a caller sets it.
		super(context);
		this.context = context;
		hardwareAcceleratorOff();
	}

	/**
	 * ハードウェア加速OFFにする
	 */
	private void hardwareAcceleratorOff() {
		// setLayerType : API11以降の為
		int nVer = android.os.Build.VERSION.SDK_INT;
		if (nVer >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	/**
	 * 描画文字設定
	 *
	 * @param text 文字
	 */
	public void setText(String text) {
		// Compares references, not contents, so an equal string in a different object still
		// triggers a redraw.
		if (mText != text) {
			invalidate();
		}
		mText = text;		
	}


	public void setText(int i) {
		String s = context.getString(i);
		if (mText != s) {
			invalidate();
		}
		mText = s;		
	}
	
	/**
	 * 文字色設定
	 *
	 * @param color 文字色
	 */
	public void setTextColor(int color) {
		if (mTextColor != color) {
			invalidate();
		}
		mTextColor = color;
	}

	/**
	 * 文字影設定
	 *
	 * @param color 影色
	 * @param dx X方向オフセット
	 * @param dy Y方向オフセット
	 * @param radius 半径
	 * @see Paint#setShadowLayer(float, float, float, int)
	 */
	public void setShadowLayer(int color, float dx, float dy, float radius) {
		mShadowColor = color;
		mShadowDx = dx;
		mShadowDy = dy;
		mShadowRadius = radius;
		// Always redraws, even when the values are unchanged.
		invalidate();
	}

	/**
	 * @see android.widget.TextView#setGravity
	 */
	public void setGravity(int param) {
		// Example: CENTER_VERTICAL alone has no horizontal bits, so the subclass's horizontal
		// gravity is OR'ed in and the vertical part is kept.
		int horizontal = param & Gravity.HORIZONTAL_GRAVITY_MASK;
		int vertical = param & Gravity.VERTICAL_GRAVITY_MASK;

		if (horizontal == 0) {  // 未指定の場合は、サブクラスの水平方向位置
			param |= getGravityHorizontal();
		}
		if (vertical == 0) {	// 未指定の場合は、サブクラスの垂直方向位置
			param |= getGravityVertical();
		}
		if (param != mGravity) {
			invalidate();
		}
		mGravity = param;
	}

	/**
	 * 水平方向位置を取得する
	 * @return gravity 位置
	 */
	protected abstract int getGravityHorizontal();

	/**
	 * 垂直方向位置を取得する
	 * @return gravity 位置
	 */
	protected abstract int getGravityVertical();


	/**
	 * 文字の描画
	 *
	 * @param canvas キャンバス
	 */
	protected abstract void drawText(Canvas canvas);

		/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);

	    canvas.drawColor(Color.TRANSPARENT);

	    // The paint is reset on every draw, so drawText implementations should draw with mPaint to
	    // pick up the current color and shadow.
	    mPaint.setStyle(Style.FILL);
	    mPaint.setColor(mTextColor);
	    mPaint.setAntiAlias(true);
	    mPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);

	    // drawText is never called for null or empty text.
	    if (mText != null && ! mText.equals("")) {
	    	drawText(canvas);
	    }
	}
}
