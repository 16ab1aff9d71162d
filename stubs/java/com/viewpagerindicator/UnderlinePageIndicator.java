/*
 * Stand-in for UnderlinePageIndicator (com.viewpagerindicator, from the outside ViewPagerIndicator
 * library that no registry serves as a jar), written from this app's calls. A View (inflatable from
 * XML) bound to a support-v4 ViewPager by setViewPager: it draws a line under the current page,
 * one page-count-th of its width wide, that follows the pager's scrolling, and passes the pager's
 * page changes on to the listener given by setOnPageChangeListener.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private static final int LINE_COLOR = 0xFF33B5E5;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mIntCurrentPage;
	private float mFloatPositionOffset;
	private int mIntScrollState = ViewPager.SCROLL_STATE_IDLE;

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(LINE_COLOR);
	}

	/** Follows the pages of this pager from now on. */
	public void setViewPager(ViewPager viewPager) {
		if (mViewPager == viewPager)
			return;
		if (mViewPager != null)
			mViewPager.removeOnPageChangeListener(this);
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		mIntCurrentPage = mViewPager.getCurrentItem();
		mFloatPositionOffset = 0;
		invalidate();
	}

	/** Receives the page changes of the bound pager. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return;
		int count = mViewPager.getAdapter().getCount();
		if (count == 0)
			return;
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + pageWidth * (mIntCurrentPage + mFloatPositionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mIntCurrentPage = position;
		mFloatPositionOffset = positionOffset;
		invalidate();
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// 스크롤 없이 바뀐 페이지 (스크롤 중이면 onPageScrolled 가 따라간다)
		if (mIntScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mIntCurrentPage = position;
			mFloatPositionOffset = 0;
			invalidate();
		}
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mIntScrollState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
			mIntCurrentPage = mViewPager.getCurrentItem();
			mFloatPositionOffset = 0;
			invalidate();
		}
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
