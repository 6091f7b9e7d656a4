/*
 * Builds a clip outline for a view: a rounded rectangle, a rectangle rounded only at the bottom or
 * only at the top, or a circle. A view calls hardwareAcceleratorOff once and rebuilds the outline
 * with one create method whenever its size changes. In onDraw it passes getPath to
 * Canvas.clipPath. Every create call resets and refills the same Path, so only the latest outline
 * is kept.
 */
package com.renvanix.rakuraku.layout;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

/**
 * onSizeChanged で createRoundedCornerMask をコールして、
 * onDraw で clipPath をコールすれば角丸なレンダリングになる。
 *
 */
public class ClipPathMask {


	/**
	 * The same Path object is handed out by getPath and refilled by each create call, so a caller
	 * holding it sees later rebuilds.
	 */
	private Path pathMask = new Path();

	/**
	 * ハードウェアアクセラレータをオフにする。
	 */
	public void hardwareAcceleratorOff(View view) {
		// Layer types exist only from API 11 on. A software layer lets Canvas.clipPath honour an
		// arbitrary path when the view draws.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * 角丸マスクを作成する。
	 */
	public void createRoundedCornerMask(int w, int h) {
    	if (pathMask == null) {
    		return;
    	}

		pathMask.reset();

		// 四隅に円を作成
		pathMask.addCircle(20, 20, 20, Path.Direction.CW);
		// Each corner gets a circle of fixed radius 20 pixels, tangent to both edges. For w=100,
		// h=60 the centres are (20,20), (80,20), (20,40) and (80,40).
		pathMask.addCircle(w - 20, 20, 20, Path.Direction.CW);
		pathMask.addCircle(20, h - 20, 20, Path.Direction.CW);
		pathMask.addCircle(w - 20, h - 20, 20, Path.Direction.CW);

		// 四角形で円の間の隙間を埋める
		pathMask.addRoundRect(new RectF(20, 0, w - 20, h), 0, 0, Path.Direction.CW);
		// Continuing w=100, h=60: the rectangles are (20,0)-(80,60) and (0,20)-(100,40). All
		// subpaths are clockwise and the default winding fill unions them, so corners outside the
		// circles stay uncovered.
		pathMask.addRoundRect(new RectF(0, 20, w, h - 20), 0, 0, Path.Direction.CW);
	}

	/**
	 * 下部角丸マスクを作成する。
	 */
	public void createRoundedCornerBottomMask(int w, int h) {
    	if (pathMask == null) {
    		return;
    	}

		pathMask.reset();

		// A full-width strip 20 pixels high fills the top corners, so only the bottom two come out
		// rounded.
		pathMask.addRoundRect(new RectF(0, 0, w, 20), 0, 0, Path.Direction.CW);
		
		pathMask.addCircle(20, h - 20, 20, Path.Direction.CW);
		pathMask.addCircle(w - 20, h - 20, 20, Path.Direction.CW);

		// 四角形で円の間の隙間を埋める
		pathMask.addRoundRect(new RectF(20, 0, w - 20, h), 0, 0, Path.Direction.CW);
		pathMask.addRoundRect(new RectF(0, 20, w, h - 20), 0, 0, Path.Direction.CW);
	}

	/**
	 * 上部角丸マスクを作成する。
	 */
	public void createRoundedCornerTopMask(int w, int h) {
    	if (pathMask == null) {
    		return;
    	}

		pathMask.reset();

		// A full-width strip 20 pixels high along the bottom edge fills the bottom corners,
		// leaving only the top two rounded.
		pathMask.addRoundRect(new RectF(0, h - 20, w, h), 0, 0, Path.Direction.CW);
		
		pathMask.addCircle(20, 20, 20, Path.Direction.CW);
		pathMask.addCircle(w - 20, 20, 20, Path.Direction.CW);

		// 四角形で円の間の隙間を埋める
		pathMask.addRoundRect(new RectF(20, 0, w - 20, h), 0, 0, Path.Direction.CW);
		pathMask.addRoundRect(new RectF(0, 20, w, h - 20), 0, 0, Path.Direction.CW);
	}

	/**
	 * 円形マスクを作成する。
	 */
	public void createCircleMask(int w, int h) {
    	if (pathMask == null) {
    		return;
    	}

		pathMask.reset();

		// Only the width is used. The centre is (w/2, w/2) and the radius is w/2, so w=80 gives a
		// circle at (40,40) with radius 40. Integer division drops the half pixel of an odd width.
		pathMask.addCircle(w / 2, w / 2, w / 2, Path.Direction.CW);
	}

    /**
     * 角丸マスクのPathを取得する。
     * @return Path
     */
	public Path getPath() {
		return pathMask;
	}

}
