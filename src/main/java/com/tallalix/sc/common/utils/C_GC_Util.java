package com.tallalix.sc.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Frees the images that views hold, and turns a drawable into a bitmap.
 */
public class C_GC_Util {

	public static void releaseViewMemory(View view) {
		if (view == null) {
			return;
		}
		view.setBackground(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
	}

	public static void releaseImageViewMemory(ImageView imageView) {
		releaseImageViewMemory(imageView, false);
	}

	/**
	 * Clears the view's image and background; with recycle, a bitmap image is recycled too.
	 */
	public static void releaseImageViewMemory(ImageView imageView, boolean recycle) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		releaseViewMemory(imageView);
		if (recycle && drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
				Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
