/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, an outside side-menu
 * library that no registry serves), written from this app's calls. A FrameLayout that holds the
 * content, the menu behind it (left) and the secondary menu (right); the menus lie over the content
 * and showMenu/showSecondaryMenu/showContent/toggle change which one is visible. No swipes or
 * animation: the configuration setters only keep their values (the behind offset also sets the
 * part of the content a menu leaves visible).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Menus on both sides: the behind view on the left, the secondary menu on the right. */
	public static final int LEFT_RIGHT = 2;
	/** Swipes on the content open no menu. */
	public static final int TOUCHMODE_NONE = 2;

	/** App-wide flag "a side menu is (being) shown"; the app sets and clears it itself. */
	public static boolean isShow;

	private final FrameLayout mLayoutContent;
	private final FrameLayout mLayoutMenu;
	private final FrameLayout mLayoutSecondary;

	private int mIntMode;
	private int mIntTouchModeAbove;
	private int mIntShadowWidthRes;
	private int mIntShadowDrawable;
	private int mIntSecondaryShadowDrawable;
	private int mIntBehindOffset;
	private float mFloatFadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		mLayoutContent = new FrameLayout(context);
		mLayoutMenu = newMenuLayout(context);
		mLayoutSecondary = newMenuLayout(context);
		addView(mLayoutContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mLayoutMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mLayoutSecondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	private static FrameLayout newMenuLayout(Context context) {
		FrameLayout layout = new FrameLayout(context);
		// 메뉴가 덮은 콘텐츠로 터치가 넘어가지 않게
		layout.setClickable(true);
		layout.setBackgroundColor(Color.WHITE);
		layout.setVisibility(View.GONE);
		return layout;
	}

	/** The activity's content view. */
	public void setContent(View view) {
		mLayoutContent.removeAllViews();
		mLayoutContent.addView(view);
	}

	/** The view behind the content (left menu). */
	public void setMenu(View view) {
		mLayoutMenu.removeAllViews();
		mLayoutMenu.addView(view);
	}

	/** The right-hand menu, from a layout. */
	public void setSecondaryMenu(int layoutResId) {
		mLayoutSecondary.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mLayoutSecondary, true);
	}

	public void showMenu() {
		mLayoutSecondary.setVisibility(View.GONE);
		mLayoutMenu.setVisibility(View.VISIBLE);
	}

	public void showSecondaryMenu() {
		mLayoutMenu.setVisibility(View.GONE);
		mLayoutSecondary.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		mLayoutMenu.setVisibility(View.GONE);
		mLayoutSecondary.setVisibility(View.GONE);
	}

	/** Closes whichever menu is open, else opens the left one. */
	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	/** True while either menu is shown. */
	public boolean isMenuShowing() {
		return mLayoutMenu.getVisibility() == View.VISIBLE || isSecondaryMenuShowing();
	}

	public boolean isSecondaryMenuShowing() {
		return mLayoutSecondary.getVisibility() == View.VISIBLE;
	}

	public void setMode(int mode) {
		mIntMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mIntTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mIntShadowWidthRes = resId;
	}

	public void setShadowDrawable(int resId) {
		mIntShadowDrawable = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		mIntSecondaryShadowDrawable = resId;
	}

	public void setFadeDegree(float degree) {
		mFloatFadeDegree = degree;
	}

	/** Width of the content strip that stays visible beside an open menu. */
	public void setBehindOffsetRes(int resId) {
		mIntBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mLayoutMenu.getLayoutParams()).rightMargin = mIntBehindOffset;
		((LayoutParams) mLayoutSecondary.getLayoutParams()).leftMargin = mIntBehindOffset;
		mLayoutMenu.requestLayout();
		mLayoutSecondary.requestLayout();
	}
}
