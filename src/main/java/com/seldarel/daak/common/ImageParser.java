/*
 * Converts between bitmaps and Base64 text by way of PNG bytes.
 */
package com.seldarel.daak.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture into Base64 text for storage, and back.
 */
public class ImageParser {

	public String encodeBase64(Bitmap image) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect and every pixel is kept.
		image.compress(Bitmap.CompressFormat.PNG, 100, output);
		return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
	}

	public Bitmap decodeBase64(String input) {
		byte[] bytes = Base64.decode(input, Base64.DEFAULT);
		// Returns null when the decoded bytes are not an image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
