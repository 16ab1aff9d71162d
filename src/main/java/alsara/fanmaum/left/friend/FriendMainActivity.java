package alsara.fanmaum.left.friend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.UnderlinePageIndicator;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.utils.ActivityManager;

/**
 * 친구찾기 페이지
 */
public class FriendMainActivity extends FragmentActivity {

    /**
     * The four pages are fixed. Page i matches mTvMain[i], onClick case i and getItem case i, so
     * all of these must change together.
     */
    ViewPager mPager;
    PagerAdpater mPagerAdpater;
    UnderlinePageIndicator mIndicator;
    TextView mTvMain[];

    /**
     * These fields are set only when the adapter's getItem builds that page. They stay null until
     * then, which is why onActivityResult checks each one first.
     */
    FriendRecommendFragment mRecommend;
    FriendSearchFragment mSearch;
    FriendFollowingFragment mFollowing;
    FriendFollowerFragment mFollower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registers the activity with ActivityManager; onBack removes it again.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_freindmain);
        setView();
    }

    /**
     * 페이지를 세팅하는 메소드 페이저 어댑터를 정의하고 페이저에 달아준다.
     */
    private void setView() {
        mIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mPagerAdpater = new PagerAdpater(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdpater);
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                settabColor(position);
            }
        });

        // 탭 초기 설정 TextView의 컬러를 변경해준다.
        mTvMain = new TextView[4];
        mTvMain[0] = (TextView) findViewById(R.id.friendmain_tv01);
        mTvMain[1] = (TextView) findViewById(R.id.friendmain_tv02);
        mTvMain[2] = (TextView) findViewById(R.id.friendmain_tv03);
        mTvMain[3] = (TextView) findViewById(R.id.friendmain_tv04);
        // Page 0 is shown first, so its label starts highlighted.
        settabColor(0);
    }

    /**
     * 탭을 선택할때마다 메소드 각 TexView를 클릭했을때 각각의 TextView를 클릭한 TextView와 다른 컬러를 변경한다.
     *
     * @param index 해당 탭 인덱스
     */
    private void settabColor(int index) {
        // index must be 0..3. Every label is reset to grey first, so only the selected one keeps
        // the accent colour.
        int i;
        for (i = 0; i < mTvMain.length; i++) {
            mTvMain[i].setTextColor(Color.parseColor("#7f7f7f"));
        }
        mTvMain[index].setTextColor(Color.parseColor("#e82b47"));

    }

    /**
     * @param v 클릭한 탭 레이아웃
     *          각각의 탭을 선택했을때 해당하는 페이지를 선택하게한다.
     */
    public void onClick(View v) {
        // A view whose id is not one of the four tab layouts does nothing.
        switch (v.getId()) {
            case R.id.friendmain_layout01: // 1번 탭 선택
                mPager.setCurrentItem(0);
                break;
            case R.id.friendmain_layout02: // 2번 탭 선택
                mPager.setCurrentItem(1);
                break;
            case R.id.friendmain_layout03: // 3번 탭 선택
                mPager.setCurrentItem(2);
                break;
            case R.id.friendmain_layout04: // 4번 탭 선택
                mPager.setCurrentItem(3);
                break;
        }
    }

    /**
     * @param requestCode 각각의 리퀘스트 코드에 따라 실행될 작업 데어터 인텐트 갱신 boolean 값으로 갱신 여부를 판단하여 해당하는 프래그먼트의
     *                    갱신머소드를 호출한다
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK skip the forwarding and the super call.
        if (resultCode == RESULT_OK) {
            // The fragments start the profile screen through getActivity(), so the 10019 result
            // arrives here. It is passed on to the recommend page, and to the following or
            // follower page when that page (the one showing) started it.
            if (requestCode == 10019) {
                if (mFollowing != null && mPager.getCurrentItem() == 2) {
                    mFollowing.onActivityResult(requestCode, resultCode, data);
                }
                if (mFollower != null && mPager.getCurrentItem() == 3) {
                    mFollower.onActivityResult(requestCode, resultCode, data);
                }
                if (mRecommend != null) {
                    mRecommend.onActivityResult(requestCode, resultCode, data);
                }

            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @param v 클릭한 View
     */
    public void onBack(View v) {
        onBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cleanup runs first; the key is still passed to the default handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            onBack();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This removes the activity from ActivityManager and clears SlidingMenu.isShow, but only while
     * BaseActivity.mBaseActivity is set.
     */
    public void onBack() {
        ActivityManager.getInstance().deleteActivity(this);
        if (BaseActivity.mBaseActivity != null) {
            SlidingMenu sm = BaseActivity.mBaseActivity.sm;
            SlidingMenu.isShow = false;
        }
    }

    /**
     * 페이저에 대한 어댑터를 정의해주고 아이템을 생성해줌 각각의 페이지에 대해 각각의 페이지에 설정된 프래그먼트로 페이지에서 Fragment를
     * 호출해주고 값을 세팅해준다.
     */
    public class PagerAdpater extends FragmentPagerAdapter {

        /**
         * FragmentPagerAdapter calls getItem only for a page that has no fragment yet. The fields
         * below are assigned at that point.
         */
        public PagerAdpater(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            Fragment fragment = null;
            Log.e("getItem", String.valueOf(index));
            // An index outside 0..3 returns null; getCount keeps the pager within that range.
            switch (index) {

                case 0:
                    fragment = mRecommend = FriendRecommendFragment.getInstance();
                    break;
                case 1:
                    fragment = mSearch = FriendSearchFragment.getInstance();
                    break;
                case 2:
                    fragment = mFollowing = FriendFollowingFragment.getInstance();
                    break;
                case 3:
                    fragment = mFollower = FriendFollowerFragment.getInstance();
                    break;

            }

            return fragment;
        }

        @Override
        public int getCount() {
            // This must equal mTvMain.length.
            return 4;
        }
    }

}
