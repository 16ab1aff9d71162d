/*
 * Keeps a list of Tag objects and turns them into rounded TextView chips when drawTags is called,
 * chip i showing tag i. onMeasure and onLayout place the chips left to right with one spacing
 * between chips and between rows, starting a new row when the next chip would pass the inner
 * width. A click resolves the chip's index among the children and hands the tag at that index to
 * the listener.
 */
package alsara.fanmaum.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A cloud of Tag chips laid out in rows that wrap at the view's width. Tags are added with add and
 * shown by drawTags; a tap on a chip reports its tag and position to the OnTagSelectListener.
 */
public class TagCloudLinkView extends ViewGroup {

	/**
	 * Protected so subclasses can add or remove entries; chip indexes match these indexes only
	 * while the children are the ones drawTags built from this list.
	 */
	protected final ArrayList<Tag> mArrayTag = new ArrayList<Tag>();
	private OnTagSelectListener mListener;
	private int mIntSpacing;

	public TagCloudLinkView(Context context) {
		super(context);
		init();
	}

	public TagCloudLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TagCloudLinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 6 dp is both the horizontal gap between chips and the vertical gap between rows.
		mIntSpacing = dp(6);
	}

	public void setOnTagSelectListener(OnTagSelectListener listener) {
		mListener = listener;
	}

	/**
	 * Only records the tag; no chip appears until drawTags runs.
	 */
	public void add(Tag tag) {
		mArrayTag.add(tag);
	}

	/** 추가된 태그로 칩을 다시 만든다 */
	public void drawTags() {
		// Clearing first lets drawTags run again without duplicating chips.
		removeAllViews();
		for (int i = 0; i < mArrayTag.size(); i++) {
			TextView chip = new TextView(getContext());
			chip.setText("#" + mArrayTag.get(i).getText());
			chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			chip.setTextColor(Color.parseColor("#7f7f7f"));
			chip.setPadding(dp(10), dp(5), dp(10), dp(5));
			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setStroke(dp(1), Color.parseColor("#cccccc"));
			background.setCornerRadius(dp(14));
			chip.setBackgroundDrawable(background);
			chip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is looked up at click time, not captured in the loop, and is
					// used directly as an index into mArrayTag.
					int position = indexOfChild(v);
					if (mListener != null && position >= 0)
						mListener.onTagSelected(mArrayTag.get(position), position);
				}
			});
			addView(chip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private int dp(int dp) {
		// Example: on a display with density 2.0, dp(6) is 12 px; the cast truncates rather than
		// rounds.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width there is no limit to wrap at, so all chips are measured on one
		// row.
		boolean wraps = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			// The x > 0 test keeps a chip wider than the row on its own row instead of pushing it
			// below an empty one. Example: inner width 200, chips 120 and 100, spacing 12: the
			// second starts at 132, 232 passes 200, so it moves down.
			if (wraps && x > 0 && x + childWidth > maxWidth) {
				x = 0;
				y += rowHeight + mIntSpacing;
				rowHeight = 0;
			}
			usedWidth = Math.max(usedWidth, x + childWidth);
			x += childWidth + mIntSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int width = usedWidth + getPaddingLeft() + getPaddingRight();
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// Wraps by the same rule as onMeasure, but always and against the final width.
			if (x > 0 && x + childWidth > maxWidth) {
				x = 0;
				y += rowHeight + mIntSpacing;
				rowHeight = 0;
			}
			int left = getPaddingLeft() + x;
			int top = getPaddingTop() + y;
			child.layout(left, top, left + childWidth, top + childHeight);
			x += childWidth + mIntSpacing;
			rowHeight = Math.max(rowHeight, childHeight);
		}
	}

	public interface OnTagSelectListener {
		void onTagSelected(Tag tag, int position);
	}
}
