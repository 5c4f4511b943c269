/*
 * Holds one asset image, resized by the static BillingPopup.scale at load time, with an x/y offset
 * that callers set and read for hit testing. Both loaders strip a leading slash so that paths
 * resolve from the asset root. loadFromDefaultContext reads the static context, which must be
 * assigned first.
 */
package cn.telvebex.gamebilling.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class Sprite {

	public static Context context=null;

	private Bitmap bitmap;

	private int offsetX, offsetY;

	/**
	 * The size is truncated: 100 px at scale 0.7 becomes 70. If either side truncates to 0, as
	 * with a scale of 0, the source bitmap is kept unscaled.
	 */
	private Sprite(Bitmap source) {
		int oriWidth = source.getWidth();
		int oriHeight = source.getHeight();
		int newWidth = (int) (oriWidth * BillingPopup.scale);
		int newHeight = (int) (oriHeight * BillingPopup.scale);
		if (newHeight > 0 && newWidth > 0) {
			this.bitmap = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
		} else {
			this.bitmap = source;
		}
	}

	public static Sprite loadFromAssets(Context context, String filePath) throws IOException {
		InputStream inputStream;
		if (filePath.startsWith("/")) {
			filePath = filePath.substring(1, filePath.length());
		}
		AssetManager assetManager = context.getAssets();
		inputStream = assetManager.open(filePath);
		return decode(inputStream);
	}

	/**
	 * The stream is closed before the result is checked; an undecodable image gives null rather
	 * than an exception.
	 */
	private static Sprite decode(InputStream inputStream) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		inputStream.close();
		if (bitmap != null) {
			return new Sprite(bitmap);
		} else {
			return null;
		}
	}

	public static Sprite loadFromDefaultContext(String filePath) throws IOException {
		InputStream inputStream;
		if (filePath.startsWith("/")) {
			filePath = filePath.substring(1, filePath.length());
		}
		AssetManager assetManager = context.getAssets();
		inputStream = assetManager.open(filePath);
		return decode(inputStream);
	}

	/**
	 * Afterwards getWidth and getHeight cannot be used, since the bitmap reference is gone.
	 */
	public final void recycle() {
		if (this.bitmap != null && !this.bitmap.isRecycled()) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		this.bitmap = null;
	}

	public final void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public final Bitmap getBitmap() {
		return this.bitmap;
	}

	public final void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public final int getWidth() {
		return this.bitmap.getWidth();
	}

	public final int getHeight() {
		return this.bitmap.getHeight();
	}

	public final int getOffsetX() {
		return this.offsetX;
	}

	public final int getOffsetY() {
		return this.offsetY;
	}

}
