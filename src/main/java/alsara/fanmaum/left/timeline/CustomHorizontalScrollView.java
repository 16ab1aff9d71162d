package alsara.fanmaum.left.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its OnEdgeTouchListener when a scroll reaches the left or the
 * right edge (LEFT / RIGHT) and when it leaves the edge again (NONE). Each change is reported once.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public enum DIRECTION {
		/** 왼쪽 끝 */
		LEFT,
		/** 오른쪽 끝 */
		RIGHT,
		/** 끝이 아님 */
		NONE
	}

	public interface OnEdgeTouchListener {
		void onEdgeTouch(DIRECTION direction);
	}

	private OnEdgeTouchListener mListener;
	private DIRECTION mDirection;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnEdgeTouchListener(OnEdgeTouchListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		if (child == null)
			return;

		int maxScroll = child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight());
		DIRECTION direction;
		if (l <= 0)
			direction = DIRECTION.LEFT;
		else if (l >= maxScroll)
			direction = DIRECTION.RIGHT;
		else
			direction = DIRECTION.NONE;

		if (direction != mDirection) {
			mDirection = direction;
			if (mListener != null)
				mListener.onEdgeTouch(direction);
		}
	}
}
