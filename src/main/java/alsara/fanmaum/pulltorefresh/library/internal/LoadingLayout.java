/*
 * Builds the pull-to-refresh header from a layout resource and shows one of three states: pull,
 * release or refreshing. Each state sets the progress spinner's visibility and the main label. The
 * height the layout measures to is mIntVisibleHeight, changed through setVisibleHeight, while
 * getContentSize reports the content's full height, so a caller can grow the visible height with
 * the pull and compare it to the content size. The label setters store the new text and show it at
 * once only when it belongs to the current state.
 */
package alsara.fanmaum.pulltorefresh.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.pulltorefresh.ILoadingLayout;

/**
 * Header shown above the refreshable view while it is pulled. Its content keeps its own height and
 * sits at the bottom; the layout itself is only as tall as the pull distance, so the content slides
 * in from the top as the finger moves down.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

	View mLayoutContent;
	ProgressBar mProgress;
	TextView mTvLabel, mTvSubLabel;

	CharSequence mStrPullLabel, mStrReleaseLabel, mStrRefreshingLabel;

	int mIntVisibleHeight = 0;

	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;
	int mIntState = STATE_PULL;

	public LoadingLayout(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.pulltorefresh_header, this);
		// The header layout's root becomes child 0; onMeasure and getContentSize both measure this
		// view.
		mLayoutContent = getChildAt(0);
		mProgress = (ProgressBar) findViewById(R.id.pulltorefresh_progress);
		mTvLabel = (TextView) findViewById(R.id.pulltorefresh_text);
		mTvSubLabel = (TextView) findViewById(R.id.pulltorefresh_subtext);

		mStrPullLabel = context.getString(R.string.pulltorefresh_pull);
		mStrReleaseLabel = context.getString(R.string.pulltorefresh_release);
		mStrRefreshingLabel = context.getString(R.string.pulltorefresh_refreshing);
		// Starts in the pull state showing the pull label.
		reset();
	}

	/**
	 * Height of the content, the pull distance that starts a refresh.
	 */
	public int getContentSize() {
		// A fixed positive height in the layout params is used as is. WRAP_CONTENT and
		// MATCH_PARENT are negative, so they fall through to an unbounded measure, e.g. a content
		// block whose natural height is 60 px gives 60.
		int height = mLayoutContent.getLayoutParams().height;
		if (height > 0)
			return height;
		mLayoutContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return mLayoutContent.getMeasuredHeight();
	}

	public int getVisibleHeight() {
		return mIntVisibleHeight;
	}

	public void setVisibleHeight(int height) {
		// Negative heights clamp to 0, e.g. -15 becomes 0. A relayout is requested only when the
		// value really changes, so repeated equal calls during a pull do nothing.
		height = Math.max(0, height);
		if (height != mIntVisibleHeight) {
			mIntVisibleHeight = height;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The content gets the full width but an unspecified height, so it keeps its natural
		// height even when the layout around it is shorter.
		measureChild(mLayoutContent, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// resolveSize lets an AT_MOST spec cap the visible height and an EXACTLY spec replace it,
		// e.g. 80 under AT_MOST 50 gives 50.
		setMeasuredDimension(width, resolveSize(mIntVisibleHeight, heightMeasureSpec));
	}

	/** 당기는 중 **/
	public void pullToRefresh() {
		mIntState = STATE_PULL;
		mProgress.setVisibility(View.GONE);
		mTvLabel.setText(mStrPullLabel);
	}

	/** 놓으면 새로고침 **/
	public void releaseToRefresh() {
		mIntState = STATE_RELEASE;
		mProgress.setVisibility(View.GONE);
		mTvLabel.setText(mStrReleaseLabel);
	}

	/** 새로고침 중 **/
	public void refreshing() {
		mIntState = STATE_REFRESHING;
		mProgress.setVisibility(View.VISIBLE);
		mTvLabel.setText(mStrRefreshingLabel);
	}

	public void reset() {
		pullToRefresh();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// Null or empty hides the sub label entirely, so it takes no room.
		if (TextUtils.isEmpty(label)) {
			mTvSubLabel.setVisibility(View.GONE);
		} else {
			mTvSubLabel.setText(label);
			mTvSubLabel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mProgress.setIndeterminateDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mStrPullLabel = pullLabel;
		// The screen changes only if the pull state is current; otherwise the new text shows when
		// that state is next entered.
		if (mIntState == STATE_PULL)
			mTvLabel.setText(pullLabel);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mStrRefreshingLabel = refreshingLabel;
		if (mIntState == STATE_REFRESHING)
			mTvLabel.setText(refreshingLabel);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mStrReleaseLabel = releaseLabel;
		if (mIntState == STATE_RELEASE)
			mTvLabel.setText(releaseLabel);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mTvLabel.setTypeface(tf);
		mTvSubLabel.setTypeface(tf);
	}
}
