/*
 * Wraps a StaggeredGridView for pull-to-refresh. createRefreshableView builds the grid from the
 * same attributes, addHeaderLayout places the loading header above it, and isReadyForPull lets a
 * pull start only when the grid reports it is scrolled to the top. The adapter and load-more
 * listener calls go straight to the grid.
 */
package alsara.fanmaum.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import alsara.fanmaum.StaggeredGridView.StaggeredGridView;
import alsara.fanmaum.pulltorefresh.library.internal.LoadingLayout;

/**
 * Pull-to-refresh StaggeredGridView. The loading header sits above the grid and pushes it down
 * while shown.
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

	public PullToRefreshStaggeredGridView(Context context) {
		super(context);
	}

	public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
		return new StaggeredGridView(context, attrs);
	}

	@Override
	protected void addHeaderLayout(LoadingLayout header) {
		// Index 0 puts the header before the grid among this layout's children. It takes the full
		// width, and its height comes from its own measure (the visible height).
		addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected boolean isReadyForPull() {
		return getRefreshableView().isScrolledToTop();
	}

	public void setOnLoadmoreListener(StaggeredGridView.OnLoadmoreListener listener) {
		getRefreshableView().setOnLoadmoreListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}
}
