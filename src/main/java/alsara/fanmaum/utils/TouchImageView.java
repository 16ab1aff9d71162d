package alsara.fanmaum.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image page that zooms with two fingers (1× to 4× of the fitted size) and pans with one
 * finger while zoomed. The picture is fitted and centred whenever it or the view size changes;
 * while zoomed the parent (a ViewPager) does not take the drag.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private final PointF mPointLast = new PointF();
	private ScaleGestureDetector mScaleDetector;
	private float mScale = MIN_SCALE;
	private boolean isDragging;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
				float factor = newScale / mScale;
				mScale = newScale;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** 화면에 맞춰 가운데 정렬, 배율 초기화 */
	private void fitImage() {
		// also called from ImageView's constructor, before init
		if (mScaleDetector == null)
			return;
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (drawable == null || viewWidth == 0 || viewHeight == 0)
			return;
		int imageWidth = drawable.getIntrinsicWidth();
		int imageHeight = drawable.getIntrinsicHeight();
		if (imageWidth <= 0 || imageHeight <= 0)
			return;

		float fit = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
		mMatrix.setScale(fit, fit);
		mMatrix.postTranslate((viewWidth - imageWidth * fit) / 2f, (viewHeight - imageHeight * fit) / 2f);
		mScale = MIN_SCALE;
		setImageMatrix(mMatrix);
	}

	/** Keeps the picture centred when it is smaller than the view, and its edges on the view's edges otherwise */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null)
			return;
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		mMatrix.postTranslate(getFix(rect.left, rect.right, getWidth()), getFix(rect.top, rect.bottom, getHeight()));
	}

	private float getFix(float start, float end, float viewSize) {
		float size = end - start;
		if (size <= viewSize)
			return (viewSize - size) / 2f - start;
		if (start > 0)
			return -start;
		if (end < viewSize)
			return viewSize - end;
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mPointLast.set(event.getX(), event.getY());
			isDragging = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// after a pinch the pan starts again with the next touch
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDragging && !mScaleDetector.isInProgress() && mScale > MIN_SCALE) {
				mMatrix.postTranslate(event.getX() - mPointLast.x, event.getY() - mPointLast.y);
				fixTranslation();
				setImageMatrix(mMatrix);
			}
			mPointLast.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			break;
		}

		// zoomed: the drag pans the picture instead of turning the page
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(mScale > MIN_SCALE || event.getPointerCount() > 1);
		return true;
	}
}
