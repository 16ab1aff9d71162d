/*
 * Pages through SupportList entries two at a time. Each page inflates viewpager_hotissue with an
 * image, a title, a days-remaining label and a read-only progress bar for each of its entries.
 * Page p shows entries 2p and 2p+1, and the second half is hidden when 2p is the last entry. Both
 * halves' layouts carry their entry index as a tag for the shared click listener. Today's time
 * string is read once in the constructor and used for every days label. Views are created fresh
 * for each page and removed in destroyItem.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.SupportList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

public class HotIssuePagerAdapter extends PagerAdapter {
	Context mContext;
	ArrayList<SupportList> mArrayList;

	/**
	 * These are the views of the page built most recently. Each instantiateItem call overwrites
	 * them, so they only serve the page being filled.
	 */
	ImageView mImg01;
	ImageView mImg02;
	LinearLayout mLayout01;
	LinearLayout mLayout02;
	TextView mTvTitle01;
	TextView mTvTitle02;
	TextView mTvPerCent01;
	TextView mTvPerCent02;
	TextView mTvDday01;
	TextView mTvDday02;

	SeekBar mSeekBar01;
	SeekBar mSeekBar02;

	/**
	 * Read once through Utils.getTime in the constructor, so the day counts stay fixed for the
	 * adapter's lifetime.
	 */
	String mStrToday;

	private LayoutInflater mInflater;
	private View.OnClickListener mOnClickListener = null;

	public HotIssuePagerAdapter(Context con, ArrayList<SupportList> array,
			View.OnClickListener click) {
		mInflater = LayoutInflater.from(con);
		this.mContext = con;
		this.mOnClickListener = click;
		this.mArrayList = array;

		this.mStrToday = Utils.getTime();
	}

	// two items per page
	@Override
	public int getCount() {
		// The page count rounds up. For 5 entries, 5 / 2 = 2 plus 5 % 2 = 1 gives 3 pages, and the
		// last page holds one entry; an empty list gives 0 pages.
		int a = mArrayList.size() / 2;
		int b = mArrayList.size() % 2;
		return a + b;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View v = mInflater.inflate(R.layout.viewpager_hotissue, null);
		mImg01 = (ImageView) v.findViewById(R.id.viewpagerhotissue_img01);
		mImg02 = (ImageView) v.findViewById(R.id.viewpagerhotissue_img02);
		mTvTitle01 = (TextView) v
				.findViewById(R.id.viewpagerhotissue_tvtitle01);
		mTvTitle02 = (TextView) v
				.findViewById(R.id.viewpagerhotissue_tvtitle02);
		mTvPerCent01 = (TextView) v.findViewById(R.id.viewpagerhotissue_tvper01);
		mTvPerCent02 = (TextView) v.findViewById(R.id.viewpagerhotissue_tvper02);
		mTvDday01 = (TextView) v.findViewById(R.id.viewpagerhotissue_tvdday01);
		mTvDday02 = (TextView) v.findViewById(R.id.viewpagerhotissue_tvdday02);
		mLayout01 = (LinearLayout) v
				.findViewById(R.id.viewpagerhotissue_layout01);
		mLayout02 = (LinearLayout) v
				.findViewById(R.id.viewpagerhotissue_layout02);

		mSeekBar01 = (SeekBar) v.findViewById(R.id.viewpagerhotissue_seekbar01);
		mSeekBar02 = (SeekBar) v.findViewById(R.id.viewpagerhotissue_seekbar02);

		ImageLoader.getInstance().displayImage(
				mArrayList.get(position * 2).getStrIcon(), mImg01);
		mLayout01.setTag(position * 2);
		mLayout01.setOnClickListener(mOnClickListener);
		mTvTitle01.setText(mArrayList.get(position * 2).getStrTitle());

		int dday = Utils.GetDifferenceOfDate(mArrayList.get(position * 2)
				.getStrEndTime(), mStrToday);

		// A positive count fills {DAY} in the listsupportxml03 string, and zero shows "D - Day". A
		// negative count drops its minus sign, so -3 becomes "D + 3".
		if (dday > 0)
			mTvDday01.setText(mContext.getString(R.string.listsupportxml03)
					.replace("{DAY}", String.valueOf(dday)));

		else if (dday == 0)
			mTvDday01.setText("D - Day");
		else if (dday < 0)
			mTvDday01.setText("D + " + String.valueOf(dday).substring(1));

		double result = Utils.getPercent(mArrayList.get(
				position * 2).getStrHeartNow(), mArrayList.get(
				position * 2).getStrHeartGoal());

		// The cast truncates, so 73.9 shows as 73 on both the bar and the text.
		int percent = (int) result;

		mSeekBar01.setProgress(percent);
		// the seek bar only displays progress
		mSeekBar01.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mTvPerCent01.setText(String.valueOf(percent));

		// With 5 entries, page 2 starts at index 4, and 4 + 1 == 5 hides the second half because
		// there is no entry at index 5.
		if (position * 2 + 1 == mArrayList.size()) {
			mLayout02.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(
					mArrayList.get(position * 2 + 1).getStrIcon(), mImg02);
			mLayout02.setTag(position * 2 + 1);
			mLayout02.setOnClickListener(mOnClickListener);
			mTvTitle02.setText(mArrayList.get(position * 2 + 1).getStrTitle());

			dday = Utils.GetDifferenceOfDate(mArrayList.get(position * 2 + 1)
					.getStrEndTime(), mStrToday);

			if (dday > 0)
				mTvDday02.setText(mContext.getString(R.string.listsupportxml03)
						.replace("{DAY}", String.valueOf(dday)));
			else if (dday == 0)
				mTvDday02.setText("D - Day");
			else if (dday < 0)
				mTvDday02.setText("D + " + String.valueOf(dday).substring(1));

			int percent1 = (int) Utils.getPercent(mArrayList.get(
					position * 2 + 1).getStrHeartNow(), mArrayList.get(
					position * 2 + 1).getStrHeartGoal());

			mSeekBar02.setProgress(percent1);
			mSeekBar02.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			mTvPerCent02.setText(String.valueOf(percent1));
		}

		// The page has to be added to the container here. The view itself is returned as the key
		// that isViewFromObject compares against.
		container.addView(v);

		return v;
	}

	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public void restoreState(Parcelable p, ClassLoader c) {
	}

	/**
	 * Returning null saves no pager state, so restoreState has nothing to apply.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
