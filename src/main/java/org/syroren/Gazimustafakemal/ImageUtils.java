/*
 * Decodes a picture from a stream in two passes over the same bytes. The first pass reads only the
 * size. The second decodes at a power-of-two sample size chosen from that size, so a large picture
 * never fills memory at full resolution.
 */
package org.syroren.Gazimustafakemal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures no larger than the screen needs.
 */
public final class ImageUtils {

	/**
	 * Reads the stream once, then decodes it with the largest power-of-two sample size that keeps
	 * both sides at least as large as requested. Returns null when the data is no picture.
	 */
	public static Bitmap decodeSampledBitmapFromInputStream(InputStream is, int reqWidth, int reqHeight) throws IOException {
		// The whole stream is buffered in memory because it is decoded twice, and a stream can
		// only be read once.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		byte[] data = out.toByteArray();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in; no pixels are
		// allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		options.inSampleSize = 1;
		// For a 4000x3000 picture and a 1000x750 request, the size goes 1 to 2 (2000x1500) and
		// then 4 (1000x750). It stops there because 8 would give 500x375. On data that is not a
		// picture, outWidth is -1, the loop never runs and the second decode returns null.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
