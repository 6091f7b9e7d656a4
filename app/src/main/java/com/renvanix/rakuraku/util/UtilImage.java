/*
 * Builds a Matrix that maps a Bitmap onto a destination Rect for one of four alignment modes,
 * cropping the bitmap so its aspect ratio matches the rect. AlignType gives each mode an int id
 * and converts an id back to a mode.
 */
package com.renvanix.rakuraku.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class UtilImage {
    public enum AlignType {
        NONE(0),
        ASPECT_FILL(1),
        RIGHT(2),
        LEFT(3),;

        private int type;

        AlignType(int id) {
            type = id;
        }

        public int getTypeValue() {
            return type;
        }

        /**
         * Linear search over the constants; an unknown id returns null, which
         * createImageAlignMatrix treats like NONE by returning the identity matrix.
         */
        public static AlignType valueOf(int id) {
            for (AlignType type : AlignType.values()) {
                if(type.getTypeValue() == id) {
                    return type;
                }
            }
            return null;
        }
    }
    public static Matrix createImageAlignMatrix(AlignType type, Bitmap bitmap, Rect r) {
        Matrix matrix = new Matrix();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float viewRate = r.width() / (float) r.height();
        float imageRate = bitmapWidth / (float) bitmapHeight;
        // newImageWidth is the crop width that keeps the full bitmap height at the view's ratio,
        // and newImageHeight is the crop height that keeps the full width.
        float newImageWidth = bitmapHeight * viewRate;
        float newImageHeight = bitmapWidth / viewRate;
        if(type == AlignType.LEFT) {
            matrix.setRectToRect(
                    new RectF(0, 0, (newImageWidth < bitmapWidth)? newImageWidth : bitmapWidth, bitmapHeight),
                    new RectF(r), Matrix.ScaleToFit.START);
        } else if(type == AlignType.RIGHT) {
            matrix.setRectToRect(
                    (newImageWidth < bitmapWidth)? new RectF(bitmapWidth - newImageWidth, 0, bitmapWidth, bitmapHeight) : new RectF(0, 0, bitmapWidth, bitmapHeight),
                    new RectF(r), Matrix.ScaleToFit.END);
        } else if(type == AlignType.ASPECT_FILL){
            RectF srcRect;
            // Example: a 400x300 bitmap into a 200x200 rect has viewRate 1 and imageRate about
            // 1.33, so the sides are cut: newImageWidth 300, diffWidth 50, source 50..350 by
            // 0..300, scaled by 2/3.
            if(viewRate > imageRate) {
                // 上下カット
                float diffHeight = (bitmapHeight - newImageHeight) / 2.0f;
                srcRect = new RectF(0, diffHeight, bitmapWidth, bitmapHeight - diffHeight);
            } else {
                // 左右カット
                float diffWidth = (bitmapWidth - newImageWidth) / 2.0f;
                srcRect = new RectF(diffWidth, 0, bitmapWidth - diffWidth, bitmapHeight);
            }
            matrix.setRectToRect(srcRect, new RectF(r), Matrix.ScaleToFit.CENTER);
        }
        return matrix;
    }
}
