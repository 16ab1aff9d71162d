package alsara.fanmaum.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers for picked images: size limit and EXIF rotation.
 */
public class BitmapOption {

	/** Scales bitmap down so that its longer side is at most maxResolution (null stays null) */
	public static Bitmap resizeBitmapImage(Bitmap bitmap, int maxResolution) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longer = Math.max(width, height);
		if (longer <= maxResolution)
			return bitmap;
		float rate = (float) maxResolution / longer;
		int newWidth = Math.max(1, Math.round(width * rate));
		int newHeight = Math.max(1, Math.round(height * rate));
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/** ExifInterface.ORIENTATION_* → degrees to turn the image upright */
	public static int exifOrientationToDegrees(int exifOrientation) {
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
			return 90;
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
			return 180;
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
			return 270;
		return 0;
	}

	/** bitmap turned clockwise by degrees (the same bitmap for 0 or null) */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees % 360 == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Rewrites the JPEG at path upright when its EXIF orientation says it is turned, so that
	 * readers of the file that ignore EXIF see it the right way up.
	 */
	public static void changeRotate(String path) {
		int degrees;
		try {
			ExifInterface exif = new ExifInterface(path);
			degrees = exifOrientationToDegrees(
					exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (degrees == 0)
			return;

		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null)
			return;
		Bitmap upright = rotate(bitmap, degrees);
		OutputStream out = null;
		try {
			// the new file has no EXIF, so nothing turns it again
			out = new FileOutputStream(path);
			upright.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
