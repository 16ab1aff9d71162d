package alsara.fanmaum.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import alsara.fanmaum.pulltorefresh.library.internal.LoadingLayout;

/**
 * Pull-to-refresh ListView. The loading header is the list's first header view, so list
 * positions passed to an OnItemClickListener are one higher than the adapter's indices.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	OnLastItemVisibleListener mOnLastItemVisibleListener;
	boolean isLastItemVisible;

	public PullToRefreshListView(Context context) {
		super(context);
		setView();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setView();
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	@Override
	protected void addHeaderLayout(LoadingLayout header) {
		// Added before any adapter is set, and not selectable, so it never reaches item clicks.
		getRefreshableView().addHeaderView(header, null, false);
	}

	private void setView() {
		getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fired once a scroll comes to rest with the last row on screen.
				if (scrollState == SCROLL_STATE_IDLE && isLastItemVisible && mOnLastItemVisibleListener != null)
					mOnLastItemVisibleListener.onLastItemVisible();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				isLastItemVisible = totalItemCount > getRefreshableView().getHeaderViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount;
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	protected boolean isReadyForPull() {
		ListView list = getRefreshableView();
		// No rows besides the header and footer views: nothing to scroll.
		if (list.getCount() <= list.getHeaderViewsCount() + list.getFooterViewsCount())
			return true;
		// Position 0 is the loading header, which has no height while hidden, so the list is at
		// its top when the first child shown is position 0 or 1 and it is not cut off.
		if (list.getFirstVisiblePosition() <= 1) {
			View first = list.getChildAt(0);
			if (first != null)
				return first.getTop() >= list.getPaddingTop();
		}
		return false;
	}
}
