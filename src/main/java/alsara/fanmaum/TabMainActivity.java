/*
 * Runs the main screen: a four-page tab pager with matching bottom buttons, left and right sliding
 * menus, a search field that drives the search page, a first-run help popup, and notification dots
 * fed by a server call. onCreate sets up the sliding menu and right menu fragment, then setView
 * wires the pager, indicator and search field; settabColor keeps button images, title and header
 * layouts in step with the selected page. PagerAdpater stores each fragment in a field as it
 * creates it and records its tag, and those tags are saved and restored so the fields can be found
 * again after recreation. setHttpNMark sends a request whose reply comes back through onTask to
 * getJsonData1, which updates stored times and flags before setNotiCheck shows or hides the dots.
 */
package alsara.fanmaum;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.UnderlinePageIndicator;

import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.NotiInfoSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.tab1.HotIssueFragment;
import alsara.fanmaum.tab2.SupportMainFragment;
import alsara.fanmaum.tab3.NewsFeedMainFragment;
import alsara.fanmaum.tab4.SearchFourFragment;
import alsara.fanmaum.tab4.SearchMainFragment;
import alsara.fanmaum.tab4.SearchOneFragment;
import alsara.fanmaum.tab4.SearchResultActivity;
import alsara.fanmaum.tab4.SearchThreeFragment;
import alsara.fanmaum.tab4.SearchTwoFragment;
import alsara.fanmaum.tab4.TagResultActivity;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.CountAdapter;
import alsara.fanmaum.utils.CustomDialog;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TabMainActivity extends BaseActivity implements OnTask {
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy; it is null
	 * whenever no instance exists.
	 */
	public static TabMainActivity mTabMainContext;

	public ImageButton mImgBtnBack;
	public EditText mEtSearch;
	ViewPager mPager;
	PagerAdpater mPagerAdpater;
	UnderlinePageIndicator mIndicator;
	RelativeLayout mLayoutSearch;
	LinearLayout.LayoutParams mLayoutParms;
	public ImageView mImgNoti01, mImgNoti02;

	TextView mTvTitle;
	RelativeLayout mLayoutMain01;
	LinearLayout mLayoutMain02;
	Button[] mBtn;
	String[] mStrTitle;
	/**
	 * Parallel to mUnClickDrawable and mBtn, indexed by tab position 0 to 3; settabColor resets
	 * every button to the unselected image and then applies this array's entry to the selected
	 * one.
	 */
	int[] mClickDrawble = new int[] { R.drawable.bottom_btn01_on, R.drawable.bottom_btn02_on, R.drawable.bottom_btn03_on, R.drawable.bottom_btn04_on };
	int[] mUnClickDrawable = new int[] { R.drawable.bottom_btn01, R.drawable.bottom_btn02, R.drawable.bottom_btn03, R.drawable.bottom_btn04 };

	// Fragment
	HotIssueFragment mHotIssue;
	SupportMainFragment mSupportMain;
	NewsFeedMainFragment mNewsFeedMainFragment;
	SearchMainFragment mSearchMain;

	public static final int SETTING = 1003;
	public static final int SUGUETGUET = 10012;
	public static final int SUGUETGUETWRITE = 10018;
	public static final int LIKUCHUIDONG = 10021;
	public static final int ASKSUPPORT = 1000;

	InputMethodManager imm;
	public boolean isFocus;
	/**
	 * 0 until the search field first gets focus while the back button is hidden, then 1; Back on
	 * the search page resets it to 0, and onSearchList passes it as the "kind" extra.
	 */
	public int mIntSearch = 0;
	/**
	 * Set to true in onSearchList just before a result activity is started.
	 */
	boolean isActivity = false;
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;
	CustomDialog mCustomDialog;

	/**
	 * Tags of the four pager fragments, recorded in PagerAdpater.instantiateItem and kept through
	 * onSaveInstanceState so onRestoreInstanceState can look the fragments up again.
	 */
	String mStrFirstTag, mStrSecTag, mStrThirdTag, mStrFourTag;

	/** Help 관련 **/
	PopupWindow mWindow;
	RelativeLayout mHelpLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(getClass().getSimpleName(), "oncreate");
		// Paired with deleteActivity in onDestroy.
		ActivityManager.getInstance().addActivity(this);
		mTabMainContext = this;

		setContentView(R.layout.activity_tabmain);

		// 사이드 메뉴 이벤트
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		// With TOUCHMODE_NONE, swiping the content does not open the menus; they open through
		// onLeft and onRight.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		getSlidingMenu().setSecondaryMenu(R.layout.activity_right);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.menu_line);

		// The "right" tag is what onActivityResult uses to forward SETTING results to this menu
		// fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, RightMenuFragment.getInstance(), "right").commit();

		setView();
	}

	/** 뷰셋팅 **/
	private void setView() {

		// The help popup appears until its last page is tapped, which stores HELP_POPUP as true.
		if (!AlsaraSetting.getHELP_POPUP(this))
			setHelpPopup();

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mImgNoti01 = (ImageView) findViewById(R.id.main_imgnoti01);
		mImgNoti02 = (ImageView) findViewById(R.id.main_imgnoti02);
		// The notification images are assigned first because the reply to this request ends in
		// setNotiCheck, which uses them.
		setHttpNMark();

		mTvTitle = (TextView) findViewById(R.id.main_title);
		mLayoutMain01 = (RelativeLayout) findViewById(R.id.main_navilayout01);
		mLayoutMain02 = (LinearLayout) findViewById(R.id.main_navilayout02);
		mImgBtnBack = (ImageButton) findViewById(R.id.tabmain_back);
		mLayoutSearch = (RelativeLayout) findViewById(R.id.tabmain_searchlayout);

		mEtSearch = (EditText) findViewById(R.id.tabmain_et01);

		// 탭
		mPager = (ViewPager) findViewById(R.id.viewpager);

		// 탭 어댑터
		mPagerAdpater = new PagerAdpater(getSupportFragmentManager());

		mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);

		mPager.setAdapter(mPagerAdpater);
		// With four pages, a limit of 4 keeps every page's fragment alive, so the fragment fields
		// set in getItem keep pointing at attached fragments.
		mPager.setOffscreenPageLimit(4);
		mIndicator.setViewPager(mPager);
		// setViewPager makes the indicator the pager's own listener, so page changes arrive
		// through the indicator, which forwards them here.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				settabColor(position);
				imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Titles only for pages 1 and 2; page 0 shows the selected star's name and page 3 hides
		// the title layout.
		mStrTitle = new String[] { getString(R.string.profilexml03), getString(R.string.profilexml05) };

		mBtn = new Button[] { (Button) findViewById(R.id.main_btn01), (Button) findViewById(R.id.main_btn02), (Button) findViewById(R.id.main_btn03), (Button) findViewById(R.id.main_btn04) };

		mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				Log.e("onFocusChange", String.valueOf(hasFocus));

				// Runs on both gaining and losing focus, since hasFocus is not checked. It acts
				// only while the back button is hidden; the first time it switches the search page
				// to sub-page 0 and sets mIntSearch to 1, and it always slides the back button in.
				if (mImgBtnBack.getVisibility() == View.GONE) {

					if (mIntSearch == 0) {
						mIntSearch = 1;
						if (mSearchMain != null)
							mSearchMain.fragmentReplace(0);
					}

					onShowImageBtn();
				}
			}
		});

		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@SuppressLint("ShowToast")
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// If Utils.checkLength flags the field, a toast is shown and no search is
					// made.
					if (Utils.checkLength(mEtSearch))
						Utils.setToast(TabMainActivity.this, R.string.tabmain01);
					else {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);

						// onSearchList runs on the main thread 500 ms after the keyboard is asked
						// to hide.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								onSearchList();
							}
						}, 500);
					}
				}
				// Returning false lets the editor's default action handling go on as well.
				return false;
			}
		});
		settabColor(0);
	}

	/** 탭 클릭에 따른 컬러셋팅 함수 **/
	private void settabColor(int i) {
		for (int j = 0; j < mBtn.length; j++) {
			mBtn[j].setBackgroundResource(mUnClickDrawable[j]);
		}
		mBtn[i].setBackgroundResource(mClickDrawble[i]);
		if (i == 3) {
			mLayoutMain01.setVisibility(View.GONE);
			mLayoutMain02.setVisibility(View.VISIBLE);
		} else {
			if (i == 1) {
				mTvTitle.setText(mStrTitle[0]);
				if (AlsaraSetting.getLOGIN_OK(this)) {
					NotiInfoSetting.setSUPPORT_NOTI(this, false);
					// mSupportMain stays null until page 1's fragment has been created.
					if (mSupportMain != null)
						mSupportMain.setNotiCheck();
				}
			} else if (i == 2) {
				mTvTitle.setText(mStrTitle[1]);
				if (AlsaraSetting.getLOGIN_OK(this)) {
					NotiInfoSetting.setNEWSFEED_NOTI(this, false);
					setNotiCheck();
				}
			} else if (i == 0)
				mTvTitle.setText(StarSetting.getSTAR_SELECT_NAME(this));
			mLayoutMain01.setVisibility(View.VISIBLE);
			mLayoutMain02.setVisibility(View.GONE);
		}
	}

	/** 검색엔진 백버튼 및 글씨 입력 시 나타난다 **/
	public void onShowImageBtn() {
		mSearchMain.onCursor();
		mLayoutParms = new LinearLayout.LayoutParams(Utils.getDP(this, 320), LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutSearch.setLayoutParams(mLayoutParms);
		TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.2f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		slide.setDuration(200);
		mImgBtnBack.setVisibility(View.VISIBLE);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		mImgBtnBack.startAnimation(slide);
		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	/**
	 * 검색엔진 백버튼 : 글씨 입력 완료 , 중간에 작업 취소 시 백버튼이 사라진다.
	 * **/
	private void onHideImageBtn() {
		mSearchMain.unCursor();
		mLayoutParms = new LinearLayout.LayoutParams(Utils.getDP(this, 328), LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParms.gravity = Gravity.CENTER_HORIZONTAL;
		mLayoutSearch.setLayoutParams(mLayoutParms);
		TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.2f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		slide.setDuration(200);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		mImgBtnBack.startAnimation(slide);
		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mImgBtnBack.clearAnimation();
				mImgBtnBack.setVisibility(View.GONE);
			}
		});
	}

	/** X버튼 클릭 검색엔진 초기화 **/
	public void onX(View v) {
		mEtSearch.setText("");
	}

	/** 각 탭 클릭 시 이벤트 **/
	public void onMain(View v) {
		switch (v.getId()) {
		case R.id.main_btn01:
			mPager.setCurrentItem(0);
			break;
		case R.id.main_btn02:
			mPager.setCurrentItem(1);
			if (AlsaraSetting.getLOGIN_OK(this)) {
				NotiInfoSetting.setSUPPORT_NOTI(this, false);
				if (mSupportMain != null)
					mSupportMain.setNotiCheck();
			}
			break;
		case R.id.main_btn03:
			mPager.setCurrentItem(2);
			if (AlsaraSetting.getLOGIN_OK(this)) {
				NotiInfoSetting.setNEWSFEED_NOTI(this, false);
				setNotiCheck();
			}
			break;
		case R.id.main_btn04:
			mPager.setCurrentItem(3);
			break;
		}
	}

	/** 왼쪽 메뉴 버튼 클릭 **/
	public void onLeft(View v) {
		// Sets isShow on the shared BaseActivity's sm before opening the menu; onRight and the
		// Back handling in onKeyDown do the same.
		if (null != mBaseActivity)
			BaseActivity.mBaseActivity.sm.isShow = true;
		toggle();
	}

	/** 오른쪽 메뉴 버튼 클릭 **/
	public void onRight(View v) {
		if (null != mBaseActivity)
			BaseActivity.mBaseActivity.sm.isShow = true;
		showSecondaryMenu();
	}

	/** 액티비티 결과 값 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			// 환경설정
			if (requestCode == SETTING) {
				getSupportFragmentManager().findFragmentByTag("right").onActivityResult(requestCode, resultCode, data);
			}

			if (requestCode == SUGUETGUET || requestCode == SUGUETGUETWRITE) {
				if (mNewsFeedMainFragment != null)
					mNewsFeedMainFragment.onActivityResult(requestCode, resultCode, data);
			}

			if (requestCode == LIKUCHUIDONG) {
				getSupportFragmentManager().findFragmentByTag("left").onActivityResult(requestCode, resultCode, data);
			}

			if (requestCode == ASKSUPPORT) {
				if (mSupportMain != null)
					mSupportMain.onActivityResult(requestCode, resultCode, data);
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Help PopupWindow **/
	private void showWindow() {

		if (getResources().getDisplayMetrics().densityDpi == 640) {
			if (Build.BRAND.equalsIgnoreCase("lge"))
				mWindow = new PopupWindow(mHelpLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			else
				mWindow = new PopupWindow(mHelpLayout, ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDP(this, 615));
		} else
			mWindow = new PopupWindow(mHelpLayout, ViewGroup.LayoutParams.MATCH_PARENT, Utils.getDP(this, 615));

		// The popup is not focusable, so key events, including Back, still reach this activity.
		mWindow.setFocusable(false);
		mWindow.setTouchable(true);
		mWindow.setOutsideTouchable(true);

		// Posting waits until the decor view is attached, because setView runs during onCreate,
		// before the window can host a popup.
		getWindow().getDecorView().post(new Runnable() {

			@Override
			public void run() {
				mWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, Utils.getDP(TabMainActivity.this, 25));
			}
		});
	}

	/** 도움말 이벤트 셋팅 **/
	@SuppressLint("InflateParams")
	private void setHelpPopup() {
		// Builds the help pager with a row of page dots; the dot at the selected position gets
		// page_on and all the others get page_off.
		mHelpLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.layout_help, null);
		final LinearLayout mCountLayout = (LinearLayout) mHelpLayout.findViewById(R.id.countLayout);
		mCountLayout.removeAllViews();
		ViewPager mPager = (ViewPager) mHelpLayout.findViewById(R.id.help_viewpager);
		MyPagerAdapter myPager = new MyPagerAdapter(this);
		mPager.setAdapter(myPager);
		CountAdapter countAdapter = new CountAdapter();
		// The count 5 must match MyPagerAdapter.getCount, because onPageSelected indexes the dots
		// by page position.
		for (int i = 0; i < 5; i++) {
			mCountLayout.addView(countAdapter.getView(this, i, 0));
		}

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 뷰페이저가 넘어갔을때
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < mCountLayout.getChildCount(); i++) {
					mCountLayout.getChildAt(i).setBackgroundResource(R.drawable.page_off);
				}
				mCountLayout.getChildAt(position).setBackgroundResource(R.drawable.page_on);

			}

			// 뷰페이저가 드래그되고 있을때
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// 뷰페이저 상태가 바뀌었을때
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		for (int i = 0; i < mCountLayout.getChildCount(); i++) {
			mCountLayout.getChildAt(i).setBackgroundResource(R.drawable.page_off);
		}
		// Marks the first dot, since no page-selected event fires for the initial page.
		mCountLayout.getChildAt(0).setBackgroundResource(R.drawable.page_on);

		showWindow();
	}

	/** 도움말 어댑터 **/
	private class MyPagerAdapter extends PagerAdapter {
		private LayoutInflater mInflater;

		public MyPagerAdapter(Context con) {
			mInflater = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// instantiateItem returns the page view itself as the key, so the check is identity.
			return v == o;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = null;
			if (position == 0)
				v = mInflater.inflate(R.layout.popup_help01, null);
			else if (position == 1)
				v = mInflater.inflate(R.layout.popup_help02, null);
			else if (position == 2)
				v = mInflater.inflate(R.layout.popup_help03, null);
			else if (position == 3)
				v = mInflater.inflate(R.layout.popup_help04, null);
			else if (position == 4) {
				v = mInflater.inflate(R.layout.popup_help05, null);
				RelativeLayout relatvie = (RelativeLayout) v.findViewById(R.id.help_layout);
				relatvie.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mWindow != null && mWindow.isShowing()) {
							mWindow.dismiss();
							// Nulling the field stops onDestroy from dismissing the popup again,
							// and the stored flag keeps setView from showing it next time.
							mWindow = null;
							AlsaraSetting.setHELP_POPUP(TabMainActivity.this, true);
						}
					}
				});
			}
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** 서버로부터 알림 값 확인 **/
	private void setHttpNMark() {
		if (AlsaraSetting.getLOGIN_OK(this)) {
			mParams = new ArrayList<NameValuePair>();
			mParams.add(new BasicNameValuePair("star_srl", StarSetting.getSTAR_SELECT_INDEX(this)));
			Utils.setHttp(this, mAsyncTask, mParams, URLAddress.N_MAIN, AsyncTaskValue.DATA1, this);
		}
	}

	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM)
			getJsonData1(result);
	}

	/** JSON 데이터 확인 **/
	private void getJsonData1(String result) {
		String star = StarSetting.getSTAR_SELECT_INDEX(this);
		try {
			JSONObject jsonObject = new JSONObject(result);
			String supportTime = jsonObject.getString("supportTime");
			String supportSendTime = jsonObject.getString("supportSendTime");
			String supportHistoryTime = jsonObject.getString("supportHistoryTime");
			String timelineTime = jsonObject.getString("timelineTime");
			String newsfeedTime = jsonObject.getString("newsfeedTime");

			// 서포터
			JSONArray jsonArray = new JSONArray(supportTime);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobject = jsonArray.getJSONObject(i);
				String time = jsonobject.getString("time");
				if (!time.equals("null")) {
					if (!NotiInfoSetting.getSUPPORT(this, star).equals(time)) {
						NotiInfoSetting.setSUPPORT(this, star, time);
						NotiInfoSetting.setSUPPORT_NOTI(this, true);
					}
				} else
					NotiInfoSetting.setSUPPORT_NOTI(this, false);
			}

			// 서포터
			jsonArray = new JSONArray(supportSendTime);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobject = jsonArray.getJSONObject(i);
				String time = jsonobject.getString("time");
				if (!time.equals("null")) {
					if (!NotiInfoSetting.getSUPPORT_SENDTIME(this, star).equals(time)) {
						NotiInfoSetting.setSUPPORT_SENDTIME(this, star, time);
						NotiInfoSetting.setSUPPORT_SENDTIME_NOTI(this, true);
					}
				} else
					NotiInfoSetting.setSUPPORT_SENDTIME_NOTI(this, false);
			}

			// 서포터
			jsonArray = new JSONArray(supportHistoryTime);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobject = jsonArray.getJSONObject(i);
				String time = jsonobject.getString("time");
				if (!time.equals("null")) {
					if (!NotiInfoSetting.getSUPPORT_HISTORY(this, star).equals(time)) {
						NotiInfoSetting.setSUPPORT_HISTORY(this, star, time);
						NotiInfoSetting.setSUPPORT_HISTORY_NOTI(this, true);
					}
				} else
					NotiInfoSetting.setSUPPORT_HISTORY_NOTI(this, false);
			}

			// 타임라인 - 값은 읽기만 하고 사용하지 않음
			jsonArray = new JSONArray(timelineTime);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobject = jsonArray.getJSONObject(i);
				// A missing "time" key throws here, which skips the news feed section.
				jsonobject.getString("time");
			}

			// 뉴스피드
			jsonArray = new JSONArray(newsfeedTime);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonobject = jsonArray.getJSONObject(i);
				String time = jsonobject.getString("time");
				if (!time.equals("null")) {
					if (!NotiInfoSetting.getNEWSFEED(this, star).equals(time)) {
						NotiInfoSetting.setNEWSFEED(this, star, time);
						NotiInfoSetting.setNEWSFEED_NOTI(this, true);
					}
				} else
					NotiInfoSetting.setNEWSFEED_NOTI(this, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		setNotiCheck();
	}

	/**
	 * Dot 02 follows the news feed flag, and dot 01 is shown if any of the three support flags is
	 * set.
	 */
	public void setNotiCheck() {
		if (NotiInfoSetting.getNEWSFEED_NOTI(this))
			mImgNoti02.setVisibility(View.VISIBLE);
		else
			mImgNoti02.setVisibility(View.GONE);

		if (NotiInfoSetting.getSUPPORT_NOTI(this) || NotiInfoSetting.getSUPPORT_SENDTIME_NOTI(this) || NotiInfoSetting.getSUPPORT_HISTORY_NOTI(this))
			mImgNoti01.setVisibility(View.VISIBLE);
		else
			mImgNoti01.setVisibility(View.GONE);
	}

	/** 백버튼 이벤트 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With search open on page 3, Back resets the search, and otherwise it asks before leaving;
		// both consume the key. Back with a side menu open, and other keys, go on to super.onKeyDown.
		boolean re = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 사이드 메뉴
			if (this.sm.isMenuShowing()) {
				// With a side menu open, only isShow is set and the key goes on to
				// super.onKeyDown.
				if (null != mBaseActivity)
					BaseActivity.mBaseActivity.sm.isShow = true;
			} else {
				// 검색엔진
				if (mPager.getCurrentItem() == 3) {
					// A visible back button means search is expanded. Resetting mIntSearch to 0
					// makes the next focus switch to sub-page 0 again; mBtnNumber is set to -1 and
					// the search page's background is reset.
					if (mImgBtnBack.getVisibility() == View.VISIBLE) {
						// 사용자 배경이 눌려진 초기화
						mIntSearch = 0;
						mSearchMain.mBtnNumber = -1;
						mEtSearch.setText("");
						mEtSearch.clearFocus();
						onHideImageBtn();
						mSearchMain.setBackground();
						return re;
					}
					exit();
				} else
					exit();
				return re;
			}
		}
		re = super.onKeyDown(keyCode, event);
		return re;
	}

	/** 백 버튼으로 앱 종료 **/
	private void exit() {
		String title = getString(R.string.exit01);
		String content = getString(R.string.exit02);
		String lBtnText = getString(R.string.cancel);
		String rBtnText = getString(R.string.confirmation);
		mCustomDialog = new CustomDialog(this, title, content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomDialog.dismiss();
				finish();
			}
		}, lBtnText, rBtnText);
		mCustomDialog.setCancelable(false);
		mCustomDialog.show();
	}

	/** 검색엔진에서 검색 이벤트 **/
	private void onSearchList() {
		// The result screen depends on the tag of the fragment now in frame_searchmain: "tab40"
		// and "tab41" open SearchResultActivity, and "tab42" and "tab43" open TagResultActivity.
		// Each of them first gets the trimmed keyword through onAddKeyWord.
		Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.frame_searchmain);
		// 스타검색
		Intent intent = null;
		if (currentFrag.getTag() != null) {
			if (currentFrag.getTag().equals("tab40")) {
				SearchOneFragment one;
				one = (SearchOneFragment) currentFrag;
				one.onAddKeyWord(mEtSearch.getText().toString().trim());
				intent = new Intent(this, SearchResultActivity.class);
				intent.putExtra("keyword", mEtSearch.getText().toString().trim());
				intent.putExtra("kind", mIntSearch);
			} else if (currentFrag.getTag().equals("tab41")) {
				SearchTwoFragment two;
				two = (SearchTwoFragment) currentFrag;
				two.onAddKeyWord(mEtSearch.getText().toString().trim());
				intent = new Intent(this, SearchResultActivity.class);
				intent.putExtra("keyword", mEtSearch.getText().toString().trim());
				intent.putExtra("kind", mIntSearch);
			}
			// 태그검색
			else if (currentFrag.getTag().equals("tab42")) {
				SearchThreeFragment three;
				three = (SearchThreeFragment) currentFrag;
				three.onAddKeyWord(mEtSearch.getText().toString().trim());
				intent = new Intent(this, TagResultActivity.class);
				intent.putExtra("keyword", mEtSearch.getText().toString().trim());
				intent.putExtra("kind", mIntSearch);
			} else if (currentFrag.getTag().equals("tab43")) {
				SearchFourFragment four;
				four = (SearchFourFragment) currentFrag;
				four.onAddKeyWord(mEtSearch.getText().toString().trim());
				intent = new Intent(this, TagResultActivity.class);
				intent.putExtra("keyword", mEtSearch.getText().toString().trim());
				intent.putExtra("kind", mIntSearch);
			}
		}
		isActivity = true;
		startActivity(intent);
	}

	/** 메인 탭 어댑터 **/
	public class PagerAdpater extends FragmentPagerAdapter {

		public PagerAdpater(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = mHotIssue = HotIssueFragment.getInstance();
				break;
			case 1:
				fragment = mSupportMain = SupportMainFragment.getInstance();
				break;
			case 2:
				fragment = mNewsFeedMainFragment = NewsFeedMainFragment.getInstance();
				break;
			case 3:
				fragment = mSearchMain = SearchMainFragment.getInstance();
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns either the existing fragment or the one getItem just built; its tag is the
			// one the adapter generated.
			Fragment createdFragment = (Fragment) super.instantiateItem(container, position);

			switch (position) {
			case 0:
				mStrFirstTag = createdFragment.getTag();
				break;
			case 1:
				mStrSecTag = createdFragment.getTag();
				break;
			case 2:
				mStrThirdTag = createdFragment.getTag();
				break;
			case 3:
				mStrFourTag = createdFragment.getTag();
				break;

			}

			return createdFragment;
		}

		@Override
		public int getCount() {
			// Four pages, matching mBtn and the two drawable arrays.
			return 4;
		}
	}

	/** 리플레쉬에 의해 실행 **/
	public void onReFresh() {
		mTvTitle.setText(StarSetting.getSTAR_SELECT_NAME(this));
		mPager.setCurrentItem(1);
		settabColor(mPager.getCurrentItem());
		mHotIssue.onReFresh();
		mSupportMain.onReFresh();
		mNewsFeedMainFragment.onReFresh();
		setHttpNMark();
	}

	/** 리플레쉬, 재부팅 이전의 데이터를 저장 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the adapter-generated tags so the fragments can be found after the activity is
		// recreated.
		outState.putString("first", mStrFirstTag);
		outState.putString("sec", mStrSecTag);
		outState.putString("third", mStrThirdTag);
		outState.putString("four", mStrFourTag);
	}

	/** 리플레쉬, 재부팅 이후의 데이터를 복원 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mStrFirstTag = savedInstanceState.getString("first");
		mStrSecTag = savedInstanceState.getString("sec");
		mStrThirdTag = savedInstanceState.getString("third");
		mStrFourTag = savedInstanceState.getString("four");

		// Only fields still null are looked up, so references already set by getItem are kept.
		if (mHotIssue == null) {
			mHotIssue = (HotIssueFragment) getSupportFragmentManager().findFragmentByTag(mStrFirstTag);
		}
		if (mSupportMain == null) {
			mSupportMain = (SupportMainFragment) getSupportFragmentManager().findFragmentByTag(mStrSecTag);
		}
		if (mNewsFeedMainFragment == null) {
			mNewsFeedMainFragment = (NewsFeedMainFragment) getSupportFragmentManager().findFragmentByTag(mStrThirdTag);
		}
		if (mSearchMain == null) {
			mSearchMain = (SearchMainFragment) getSupportFragmentManager().findFragmentByTag(mStrFourTag);
		}
	}

	/** 검색엔진 X 버튼 클릭 **/
	public void onReBack(View v) {
		mEtSearch.setText("");
		mEtSearch.clearFocus();
		onHideImageBtn();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a popup that is still showing keeps its window from outliving the activity;
		// the static handle is cleared and the activity is removed from ActivityManager afterward.
		if (mWindow != null && mWindow.isShowing())
			mWindow.dismiss();
		super.onDestroy();
		mTabMainContext = null;
		ActivityManager.getInstance().deleteActivity(this);
	}
}
