/*
 * Positions are computed lazily and kept in mArrayRecord, indexed by adapter position and always
 * covering positions 0 to size-1 without gaps. layoutChildren only measures new items until the
 * shortest column reaches the bottom of the screen. Touch drags and flings change mIntScrollY
 * through scrollContentBy, which runs layoutChildren again and checks for load-more. Data changes,
 * margin changes and width changes cut mArrayRecord back from some position, and mArrColBottom is
 * rebuilt to match, so that those items are measured again on the next layout.
 */
package alsara.fanmaum.StaggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EdgeEffect;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Vertically scrolling grid whose cells keep their own heights: each adapter item goes into the
 * column that currently ends highest. An optional header view spans all columns above the cells.
 * Only the cells on screen are attached; cells scrolled away are kept for reuse as convertView.
 */
public class StaggeredGridView extends ViewGroup {

	/**
	 * Called from checkLoadmore inside a scroll step, on the thread that handles touch and layout.
	 */
	public interface OnLoadmoreListener {
		public void onLoadmore();
	}

	/**
	 * Where one adapter item sits: its column, its top (relative to the end of the header) and its
	 * height.
	 */
	static class Record {
		/**
		 * Index from 0 to mIntColCount - 1.
		 */
		int column;
		/**
		 * Includes the item margin above the cell, so the first cell of a column starts at
		 * mIntItemMargin.
		 */
		int top;
		int height;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * The adapter view type set by obtainView; addScrap files the view under it, and
		 * IGNORE_ITEM_VIEW_TYPE views are never recycled.
		 */
		int viewType = Adapter.IGNORE_ITEM_VIEW_TYPE;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/**
	 * Nothing shown changes it; mArrColBottom is always sized by it.
	 */
	int mIntColCount = 2;
	int mIntItemMargin = 0;
	int mIntColWidth;
	/**
	 * -1 makes the next onLayout compute mIntColWidth and measure every cell again.
	 */
	int mIntLastAvailableWidth = -1;

	ListAdapter mAdapter;
	/**
	 * The count last announced; onDataChanged compares against it to re-arm load-more.
	 */
	int mIntItemCount;
	DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	View mViewHeader;
	int mIntHeaderHeight;

	/**
	 * Entry i belongs to adapter position i.
	 */
	ArrayList<Record> mArrayRecord = new ArrayList<Record>();
	/**
	 * Bottom of the lowest record in each column, measured from the end of the header; 0 means the
	 * column is empty.
	 */
	int[] mArrColBottom;
	/**
	 * Adapter position to the child currently added to this ViewGroup.
	 */
	SparseArray<View> mArrayAttached = new SparseArray<View>();
	/**
	 * View type to detached views waiting to be handed back as convertView.
	 */
	SparseArray<ArrayList<View>> mArrayScrap = new SparseArray<ArrayList<View>>();

	/** 스크롤 위치 (content offset) **/
	int mIntScrollY;

	OnLoadmoreListener mOnLoadmoreListener;
	boolean isLoadmoreArmed = true;

	int mIntTouchSlop, mIntMinFling, mIntMaxFling;
	float mFloatLastY;
	int mIntActivePointerId = -1;
	boolean isDragging;
	VelocityTracker mVelocityTracker;
	Scroller mScroller;
	/**
	 * The fling starts at Y 0, so each frame scrolls by the change from this value.
	 */
	int mIntFlingLastY;
	EdgeEffect mEdgeTop, mEdgeBottom;

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ViewConfiguration vc = ViewConfiguration.get(context);
		mIntTouchSlop = vc.getScaledTouchSlop();
		mIntMinFling = vc.getScaledMinimumFlingVelocity();
		mIntMaxFling = vc.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(context);
		mEdgeTop = new EdgeEffect(context);
		mEdgeBottom = new EdgeEffect(context);
		mArrColBottom = new int[mIntColCount];
		// Without this a ViewGroup may skip draw, and the edge glows would never paint.
		setWillNotDraw(false);
	}

	/** 셀 사이 간격 (px) **/
	public void setItemMargin(int margin) {
		if (margin != mIntItemMargin) {
			mIntItemMargin = margin;
			// Every column position depends on the margin, so all records are dropped.
			resetLayout();
		}
	}

	/**
	 * The old observer is removed so the old adapter's changes no longer trigger onDataChanged
	 * here.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);

		// Attached views pass through scrap and then the scrap is cleared, so no view from the old
		// adapter reaches the new one as convertView.
		removeAttachedViews();
		mArrayScrap.clear();
		mArrayRecord.clear();
		mArrColBottom = new int[mIntColCount];
		mIntScrollY = 0;
		isLoadmoreArmed = true;

		mAdapter = adapter;
		mIntItemCount = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
			mIntItemCount = adapter.getCount();
		}
		requestLayout();
		invalidate();
	}

	/**
	 * A view shown above the cells across all columns. It scrolls with them.
	 */
	public void setHeaderView(View header) {
		if (mViewHeader != null)
			removeViewInLayout(mViewHeader);
		mViewHeader = header;
		// Stays 0 until the next onLayout measures the header.
		mIntHeaderHeight = 0;
		if (header != null) {
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			if (lp == null)
				lp = generateDefaultLayoutParams();
			// Adding in layout skips the layout request this would make; requestLayout below asks
			// for one pass.
			addViewInLayout(header, -1, lp, true);
		}
		requestLayout();
	}

	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		mOnLoadmoreListener = listener;
	}

	/**
	 * True when the content is scrolled to its very top.
	 */
	public boolean isScrolledToTop() {
		return mIntScrollY <= 0;
	}

	/**
	 * Example: header 100, scroll 350; item 0 ends at 100 + 0 + 200 = 300, which is not past 350,
	 * so it is kept; item 1 ends at 400 > 350, so keep = 1 and items from 1 on are measured again.
	 */
	private void onDataChanged() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count != mIntItemCount)
			isLoadmoreArmed = true;
		mIntItemCount = count;

		// Items wholly above the screen keep their places; from the first one that reaches the
		// screen on, every item is bound and measured again.
		int keep = 0;
		while (keep < mArrayRecord.size()) {
			Record rec = mArrayRecord.get(keep);
			if (mIntHeaderHeight + rec.top + rec.height > mIntScrollY)
				break;
			keep++;
		}
		// The new list may be shorter than the kept records.
		truncateRecords(Math.min(keep, count));
		// Every cell goes to scrap, so visible cells are bound again through getView.
		removeAttachedViews();
		requestLayout();
		invalidate();
	}

	private void resetLayout() {
		mIntLastAvailableWidth = -1;
		mArrayRecord.clear();
		mArrColBottom = new int[mIntColCount];
		removeAttachedViews();
		requestLayout();
		invalidate();
	}

	/**
	 * Column bottoms are rebuilt from the remaining records. Example: records col 0 ends 210, col
	 * 1 ends 310, col 0 ends 430; truncating to 2 leaves bottoms [210, 310].
	 */
	private void truncateRecords(int size) {
		while (mArrayRecord.size() > size)
			mArrayRecord.remove(mArrayRecord.size() - 1);

		mArrColBottom = new int[mIntColCount];
		for (int i = 0; i < mArrayRecord.size(); i++) {
			Record rec = mArrayRecord.get(i);
			mArrColBottom[rec.column] = Math.max(mArrColBottom[rec.column], rec.top + rec.height);
		}
	}

	private void removeAttachedViews() {
		for (int i = 0; i < mArrayAttached.size(); i++) {
			View child = mArrayAttached.valueAt(i);
			removeViewInLayout(child);
			addScrap(child);
		}
		mArrayAttached.clear();
	}

	/**
	 * The grid does not size itself to its content: under AT_MOST or EXACTLY it takes the given
	 * size, and under UNSPECIFIED it takes its minimum size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int available = (r - l) - getPaddingLeft() - getPaddingRight();
		if (available != mIntLastAvailableWidth) {
			// A new width gives new column widths, so every cell is measured again.
			mIntLastAvailableWidth = available;
			// Example: available 720, margin 10, two columns gives (720 - 10) / 2 = 355; with 721
			// the extra pixel stays unused at the right.
			mIntColWidth = Math.max(0, (available - mIntItemMargin * (mIntColCount - 1)) / mIntColCount);
			mArrayRecord.clear();
			mArrColBottom = new int[mIntColCount];
			removeAttachedViews();
		}

		// The header is measured on every layout at the full inner width.
		if (mViewHeader != null) {
			measureChildView(mViewHeader, Math.max(0, available));
			mIntHeaderHeight = mViewHeader.getMeasuredHeight();
		} else {
			mIntHeaderHeight = 0;
		}

		// A cell that asked for a new layout may have changed its height; it and the cells after
		// it are placed again.
		int firstChanged = -1;
		// SparseArray keys come in ascending order, so the first height change found is the lowest
		// position.
		for (int i = 0; i < mArrayAttached.size(); i++) {
			int position = mArrayAttached.keyAt(i);
			View child = mArrayAttached.valueAt(i);
			if (child.isLayoutRequested() && position < mArrayRecord.size()) {
				measureChildView(child, mIntColWidth);
				if (firstChanged < 0 && child.getMeasuredHeight() != mArrayRecord.get(position).height)
					firstChanged = position;
			}
		}
		// The attached views stay; layoutChildren finds them through mArrayAttached and measures
		// them again instead of binding new ones.
		if (firstChanged >= 0)
			truncateRecords(firstChanged);

		layoutChildren();
	}

	/**
	 * Width is exact. A fixed height in the LayoutParams is kept; MATCH_PARENT and WRAP_CONTENT
	 * both become UNSPECIFIED, so the cell picks its own height.
	 */
	private void measureChildView(View child, int width) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int heightSpec;
		if (lp != null && lp.height >= 0)
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		else
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	private int getViewportHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int getItemCount() {
		if (mAdapter == null)
			return 0;
		// The list behind the adapter may have shrunk before the change was announced.
		return Math.min(mIntItemCount, mAdapter.getCount());
	}

	/**
	 * Only then is the real end of the content known.
	 */
	private boolean isRecordComplete() {
		return mArrayRecord.size() >= getItemCount();
	}

	/**
	 * Adds one margin below the lowest cell, matching the margin above each cell. Example: bottoms
	 * [400, 520], header 100, margin 10 gives 630.
	 */
	private int getContentHeight() {
		int bottom = 0;
		for (int col : mArrColBottom)
			bottom = Math.max(bottom, col);
		return mIntHeaderHeight + bottom + (mArrayRecord.isEmpty() ? 0 : mIntItemMargin);
	}

	/**
	 * Ties go to the lower index, so equal columns fill from the left.
	 */
	private int getShortestColumn() {
		int column = 0;
		for (int i = 1; i < mIntColCount; i++) {
			if (mArrColBottom[i] < mArrColBottom[column])
				column = i;
		}
		return column;
	}

	/**
	 * Places the items for the current scroll position: measures new items until every column
	 * reaches below the screen, keeps the scroll inside the content, recycles the cells that left
	 * the screen and attaches the ones that came in.
	 */
	private void layoutChildren() {
		// Before the first layout there is no width, so column positions cannot be computed.
		if (getWidth() == 0)
			return;

		int viewport = getViewportHeight();
		int count = getItemCount();

		// 1. 화면 아래까지 셀 위치 계산
		while (mArrayRecord.size() < count
				&& mIntHeaderHeight + mArrColBottom[getShortestColumn()] < mIntScrollY + viewport) {
			// Records are contiguous, so the next item to measure is always at size().
			int position = mArrayRecord.size();
			// After truncateRecords a cell may still be attached for this position; it is measured
			// again rather than bound anew.
			View child = mArrayAttached.get(position);
			if (child == null)
				child = obtainView(position);
			measureChildView(child, mIntColWidth);

			Record rec = new Record();
			rec.column = getShortestColumn();
			// Example: margin 10, bottoms [0, 0]; item 0 goes to column 0 with top 10 and height
			// 200, giving [210, 0]; item 1 goes to column 1 with top 10.
			rec.top = mArrColBottom[rec.column] + mIntItemMargin;
			rec.height = child.getMeasuredHeight();
			mArrayRecord.add(rec);
			mArrColBottom[rec.column] = rec.top + rec.height;

			// A new cell that is off screen goes straight to scrap without ever being added as a
			// child.
			if (mArrayAttached.get(position) == null) {
				if (isOnScreen(rec, viewport))
					attachView(position, child);
				else
					addScrap(child);
			}
		}

		// 2. 스크롤 범위 제한
		if (isRecordComplete())
			mIntScrollY = Math.min(mIntScrollY, Math.max(0, getContentHeight() - viewport));
		// While records are incomplete the end is unknown, so only the lower bound applies; more
		// items get measured on the next pass.
		mIntScrollY = Math.max(0, mIntScrollY);

		// 3. 화면 밖 셀 재활용
		for (int i = mArrayAttached.size() - 1; i >= 0; i--) {
			int position = mArrayAttached.keyAt(i);
			// position >= count covers items removed from the adapter.
			if (position >= mArrayRecord.size() || position >= count || !isOnScreen(mArrayRecord.get(position), viewport)) {
				View child = mArrayAttached.valueAt(i);
				mArrayAttached.removeAt(i);
				removeViewInLayout(child);
				addScrap(child);
			}
		}

		// 4. 화면 안 셀 배치
		int top = getPaddingTop() + mIntHeaderHeight - mIntScrollY;
		for (int position = 0; position < mArrayRecord.size() && position < count; position++) {
			Record rec = mArrayRecord.get(position);
			if (!isOnScreen(rec, viewport))
				continue;
			View child = mArrayAttached.get(position);
			// An item recorded earlier that scrolls back into view is bound again from scrap.
			if (child == null) {
				child = obtainView(position);
				measureChildView(child, mIntColWidth);
				attachView(position, child);
			}
			// Example: column 1, width 355, margin 10 gives paddingLeft + 365.
			int left = getPaddingLeft() + rec.column * (mIntColWidth + mIntItemMargin);
			int childTop = top + rec.top;
			child.layout(left, childTop, left + mIntColWidth, childTop + child.getMeasuredHeight());
		}

		if (mViewHeader != null) {
			// The header scrolls with the cells; its top goes above the padding once scrolled.
			int headerTop = getPaddingTop() - mIntScrollY;
			mViewHeader.layout(getPaddingLeft(), headerTop, getPaddingLeft() + mViewHeader.getMeasuredWidth(),
					headerTop + mIntHeaderHeight);
		}
	}

	/**
	 * Compares in content coordinates. Example: viewport 800, scroll 300, header 100, record top
	 * 150 and height 100 covers 250 to 350, which overlaps 300 to 1100, so it is on screen.
	 */
	private boolean isOnScreen(Record rec, int viewport) {
		int top = mIntHeaderHeight + rec.top;
		return top < mIntScrollY + viewport && top + rec.height > mIntScrollY;
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = null;
		ArrayList<View> scrap = mArrayScrap.get(type);
		// Views of IGNORE_ITEM_VIEW_TYPE are never stored, so none is looked up for them.
		if (type != Adapter.IGNORE_ITEM_VIEW_TYPE && scrap != null && !scrap.isEmpty())
			convertView = scrap.remove(scrap.size() - 1);

		View child = mAdapter.getView(position, convertView, this);

		ViewGroup.LayoutParams lp = child.getLayoutParams();
		LayoutParams sglp;
		if (lp == null)
			sglp = generateDefaultLayoutParams();
		else if (lp instanceof LayoutParams)
			sglp = (LayoutParams) lp;
		else
			sglp = new LayoutParams(lp);
		// Lets addScrap find the right pool when the cell leaves the screen.
		sglp.viewType = type;
		child.setLayoutParams(sglp);
		return child;
	}

	private void attachView(int position, View child) {
		mArrayAttached.put(position, child);
		// Adding in layout avoids a new layout request while onLayout is running.
		addViewInLayout(child, -1, child.getLayoutParams(), true);
	}

	private void addScrap(View child) {
		// Every view put here came from obtainView, which set these LayoutParams.
		int type = ((LayoutParams) child.getLayoutParams()).viewType;
		if (type == Adapter.IGNORE_ITEM_VIEW_TYPE)
			return;
		ArrayList<View> scrap = mArrayScrap.get(type);
		if (scrap == null) {
			scrap = new ArrayList<View>();
			mArrayScrap.put(type, scrap);
		}
		scrap.add(child);
	}

	/**
	 * Scrolls the content by dy pixels (positive = towards the end) and returns how far it really
	 * moved.
	 */
	private int scrollContentBy(int dy) {
		// Only the lower bound is applied here; layoutChildren clamps the upper bound once the end
		// is known. Example: scroll 20, dy -50 gives 0 and returns -20.
		int old = mIntScrollY;
		mIntScrollY = Math.max(0, mIntScrollY + dy);
		layoutChildren();
		invalidate();
		checkLoadmore();
		return mIntScrollY - old;
	}

	/**
	 * Fires the load-more listener once when scrolling comes within half a screen of the end, and
	 * again only after the item count changed or the end was left.
	 */
	private void checkLoadmore() {
		// While the end is unknown, or with no items, nothing fires and the next near-end check
		// may fire.
		if (!isRecordComplete() || getItemCount() == 0) {
			isLoadmoreArmed = true;
			return;
		}
		int viewport = getViewportHeight();
		// Example: content 2000, viewport 800, scroll 900 leaves 300, which is at most 400, so the
		// end is near.
		boolean isNearEnd = getContentHeight() - (mIntScrollY + viewport) <= viewport / 2;
		if (!isNearEnd) {
			isLoadmoreArmed = true;
		} else if (isLoadmoreArmed) {
			isLoadmoreArmed = false;
			if (mOnLoadmoreListener != null)
				mOnLoadmoreListener.onLoadmore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once this returns true the children stop getting the gesture and onTouchEvent receives
		// the rest.
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mFloatLastY = ev.getY();
			mIntActivePointerId = ev.getPointerId(0);
			// A touch during a fling stops it and takes over the scrolling at once.
			isDragging = !mScroller.isFinished();
			stopFling();
			break;
		case MotionEvent.ACTION_MOVE:
			int index = ev.findPointerIndex(mIntActivePointerId);
			if (index < 0)
				break;
			float y = ev.getY(index);
			// Small moves under the touch slop stay with the child views as taps.
			if (Math.abs(y - mFloatLastY) > mIntTouchSlop) {
				mFloatLastY = y;
				startDrag();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isDragging = false;
			recycleVelocityTracker();
			break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null)
			mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopFling();
			mFloatLastY = ev.getY();
			mIntActivePointerId = ev.getPointerId(0);
			// Returning true on the first touch makes the later events of the gesture come here.
			return true;
		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(mIntActivePointerId);
			if (index < 0)
				break;
			float y = ev.getY(index);
			if (!isDragging && Math.abs(y - mFloatLastY) > mIntTouchSlop) {
				mFloatLastY = y;
				startDrag();
			}
			if (isDragging) {
				// A finger moving up makes dy positive, which scrolls toward the end. Subtracting
				// only the integer dy keeps the fraction: last 100.7, y 95.2 gives dy 5 and last
				// 95.7.
				int dy = (int) (mFloatLastY - y);
				mFloatLastY -= dy;
				int moved = scrollContentBy(dy);
				// Example at the top: dy -30, moved 0, so the top glow is pulled by 30 / height.
				if (moved != dy && getHeight() > 0) {
					if (dy < 0)
						mEdgeTop.onPull((float) (moved - dy) / getHeight());
					else
						mEdgeBottom.onPull((float) (dy - moved) / getHeight());
					ViewCompat.postInvalidateOnAnimation(this);
				}
			}
			break;
		}
		// The newest finger takes over the scrolling.
		case MotionEvent.ACTION_POINTER_DOWN: {
			int index = ev.getActionIndex();
			mIntActivePointerId = ev.getPointerId(index);
			mFloatLastY = ev.getY(index);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				// 1000 gives pixels per second, capped at the maximum fling speed.
				mVelocityTracker.computeCurrentVelocity(1000, mIntMaxFling);
				float velocity = mVelocityTracker.getYVelocity(mIntActivePointerId);
				if (Math.abs(velocity) > mIntMinFling)
					fling((int) -velocity);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	private void startDrag() {
		isDragging = true;
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	private void endDrag() {
		isDragging = false;
		mEdgeTop.onRelease();
		mEdgeBottom.onRelease();
		recycleVelocityTracker();
		ViewCompat.postInvalidateOnAnimation(this);
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		int index = ev.getActionIndex();
		if (ev.getPointerId(index) == mIntActivePointerId) {
			// The active finger lifted, so one of the first two pointers that did not lift takes
			// over.
			int newIndex = index == 0 ? 1 : 0;
			mFloatLastY = ev.getY(newIndex);
			mIntActivePointerId = ev.getPointerId(newIndex);
		}
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void fling(int velocity) {
		mIntFlingLastY = 0;
		// No limits are set here; scrollContentBy enforces both edges.
		mScroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		ViewCompat.postOnAnimation(this, mFlingRunnable);
	}

	private void stopFling() {
		removeCallbacks(mFlingRunnable);
		mScroller.abortAnimation();
	}

	Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			// Returns false once the fling has ended or been aborted, so the run stops reposting.
			if (!mScroller.computeScrollOffset())
				return;
			int y = mScroller.getCurrY();
			int dy = y - mIntFlingLastY;
			mIntFlingLastY = y;
			int moved = scrollContentBy(dy);
			if (moved != dy) {
				// The fling ran into an edge: the glow takes its remaining speed.
				int velocity = 0;
				if (Build.VERSION.SDK_INT >= 14)
					velocity = (int) ScrollerCompatIcs.getCurrVelocity(mScroller);
				if (dy < 0)
					mEdgeTop.onAbsorb(velocity);
				else
					mEdgeBottom.onAbsorb(velocity);
				mScroller.abortAnimation();
				ViewCompat.postInvalidateOnAnimation(StaggeredGridView.this);
			} else {
				// The fling continues on the next animation frame.
				ViewCompat.postOnAnimation(StaggeredGridView.this, this);
			}
		}
	};

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		boolean needsInvalidate = false;
		int width = getWidth();
		int height = getHeight();
		if (!mEdgeTop.isFinished()) {
			mEdgeTop.setSize(width, height);
			needsInvalidate |= mEdgeTop.draw(canvas);
		}
		if (!mEdgeBottom.isFinished()) {
			int restore = canvas.save();
			// The edge effect draws along the top, so the canvas is flipped to show it along the
			// bottom.
			canvas.translate(-width, height);
			canvas.rotate(180, width, 0);
			mEdgeBottom.setSize(width, height);
			needsInvalidate |= mEdgeBottom.draw(canvas);
			canvas.restoreToCount(restore);
		}
		if (needsInvalidate)
			ViewCompat.postInvalidateOnAnimation(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the fling runnable from reposting after the view has left its window.
		stopFling();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// WRAP_CONTENT height is negative, so measureChildView lets the cell choose its height.
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		return new LayoutParams(lp);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
		// A header added with plain LayoutParams fails this check and is converted through
		// generateLayoutParams, so its viewType is IGNORE_ITEM_VIEW_TYPE.
		return lp instanceof LayoutParams;
	}
}
