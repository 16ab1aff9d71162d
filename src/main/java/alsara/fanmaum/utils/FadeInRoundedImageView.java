/*
 * Paints a BitmapDrawable through a BitmapShader scaled to cover the square of the largest
 * inscribed circle and draws that circle; other drawables are drawn by ImageView inside a circular
 * clip. Setting a new drawable or any resource starts a 300 ms alpha animation from transparent to
 * opaque.
 */
package alsara.fanmaum.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * A round (profile) image: the picture is drawn centre-cropped inside the largest circle that fits
 * the view, and fades in whenever a new picture is set.
 */
public class FadeInRoundedImageView extends ImageView {

	private static final int FADE_DURATION = 300;

	/**
	 * Anti-aliasing smooths the circle's edge; bitmap filtering smooths the scaled picture.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private final Path mClipPath = new Path();

	public FadeInRoundedImageView(Context context) {
		super(context);
	}

	public FadeInRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FadeInRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		Drawable old = getDrawable();
		super.setImageDrawable(drawable);
		// Setting the same drawable again, or null, does not fade.
		if (drawable != null && drawable != old)
			fadeIn();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fadeIn();
	}

	private void fadeIn() {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(FADE_DURATION);
		startAnimation(animation);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (drawable == null || width <= 0 || height <= 0)
			return;

		// Example: a 100×80 view with no padding gives radius 40 centred at (50, 40).
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		if (bitmap != null) {
			// centre crop of the bitmap onto the circle's square
			float size = radius * 2;
			// The larger ratio makes the picture cover the square, cropping the other axis.
			// Example: a 200×100 bitmap and an 80 square give 0.8, a 160×80 image shifted by (-30,
			// 0) for the centre above.
			float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
			mShaderMatrix.setScale(scale, scale);
			mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			// CLAMP only matters outside the scaled bitmap, which the cover scale keeps out of the
			// circle.
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(mShaderMatrix);
			mPaint.setShader(shader);
			canvas.drawCircle(cx, cy, radius, mPaint);
		} else {
			// other drawables (colours, shapes) are clipped to the circle
			mClipPath.reset();
			mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
			int save = canvas.save();
			canvas.clipPath(mClipPath);
			super.onDraw(canvas);
			canvas.restoreToCount(save);
		}
	}
}
