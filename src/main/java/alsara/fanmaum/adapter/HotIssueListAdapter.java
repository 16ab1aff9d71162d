/*
 * Builds the hot issue list, where each row is one NewsFeedCurationList category: its name, a More
 * button and up to three headline slots, each with a title and an image. Each entry carries three
 * parallel arrays of titles, feed serials and icons, read at indexes 0 to 2, so each array must
 * hold at least three elements. getView copies those arrays into shared fields and always fills
 * slot 0. It hides slots 1 and 2 when their title is null, and it shows a trailing image only on
 * the last row. One click listener serves both the More buttons and the slot layouts, which are
 * told apart by their tags.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.NewsFeedCurationList;

import java.util.ArrayList;

public class HotIssueListAdapter extends BaseAdapter {
	private ArrayList<NewsFeedCurationList> mList = null;
	private LayoutInflater layout_In = null;

	private View.OnClickListener mOnClickListener = null;
	private Context mContext;

	/**
	 * These are scratch copies of the current entry's arrays. Every getView call overwrites them,
	 * so they hold no state between rows.
	 */
	String[] mStrTitle;
	String[] mStrNewsFeed;
	String[] mStrIcon;

	public HotIssueListAdapter(Context con, ArrayList<NewsFeedCurationList> list, View.OnClickListener click) {
		this.mList = list;
		this.mContext = con;

		this.layout_In = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mOnClickListener = click;
	}

	public void add(NewsFeedCurationList data) {
		this.mList.add(data);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NewsFeedCurationList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		if (convertView == null) {

			holder = new Holder();
			convertView = layout_In.inflate(R.layout.list_hotissue, null);

			holder.mImg01 = (ImageView) convertView
					.findViewById(R.id.listhotissue_img01);
			holder.mImg02 = (ImageView) convertView
					.findViewById(R.id.listhotissue_img02);
			holder.mImg03 = (ImageView) convertView
					.findViewById(R.id.listhotissue_img03);
			holder.mImgHide = (ImageView) convertView
					.findViewById(R.id.listhotissue_hideimg);
			holder.mTv01 = (TextView) convertView
					.findViewById(R.id.listhotissue_tvtitle01);
			holder.mTv02 = (TextView) convertView
					.findViewById(R.id.listhotissue_tvtitle02);
			holder.mTv03 = (TextView) convertView
					.findViewById(R.id.listhotissue_tvtitle03);
			holder.mTvTitle = (TextView) convertView
					.findViewById(R.id.listhotissue_tv01);
			holder.mBtnMore = (Button) convertView
					.findViewById(R.id.listhotissue_btn01);
			holder.mLayout01 = (LinearLayout) convertView
					.findViewById(R.id.listhotissue_layout01);
			holder.mLayout02 = (LinearLayout) convertView
					.findViewById(R.id.listhotissue_layout02);
			holder.mLayout03 = (LinearLayout) convertView
					.findViewById(R.id.listhotissue_layout03);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		NewsFeedCurationList newsfeed = mList.get(position);

		if (newsfeed != null) {
			this.mStrTitle = newsfeed.getStrTitle();
			this.mStrNewsFeed = newsfeed.getStrNewsFeedSrl();
			this.mStrIcon = newsfeed.getStrIcon();

			holder.mTvTitle.setText(newsfeed.getStrCategoryName());
			// The More button is tagged with the row position as a String, while the slot layouts
			// below are tagged with feed serials. The shared listener therefore gets a different
			// kind of tag from each kind of view.
			holder.mBtnMore.setTag(String.valueOf(position));
			holder.mBtnMore.setOnClickListener(mOnClickListener);

			holder.mTv01.setText(mStrTitle[0]);

			if (mStrIcon[0] != null) {

				ImageLoader.getInstance().displayImage(mStrIcon[0],
						holder.mImg01);
			} else {

				// A missing icon sets no_image as the background. An image set earlier by
				// ImageLoader is cleared.
				ImageLoader.getInstance().cancelDisplayTask(holder.mImg01);
				holder.mImg01.setImageDrawable(null);
				holder.mImg01.setBackgroundResource(R.drawable.no_image);
			}

			// Each slot layout carries its own feed serial as its tag, so the listener can act on
			// that headline without knowing the row.
			holder.mLayout01.setTag(mStrNewsFeed[0]);
			holder.mLayout01.setOnClickListener(mOnClickListener);

			// A null title marks the slot as empty. For example, titles {"A", null, null} show
			// only slot 0 and hide the second and third layouts.
			if (mStrTitle[1] != null) {

				// a recycled row may have hidden this slot
				holder.mLayout02.setVisibility(View.VISIBLE);
				holder.mTv02.setText(mStrTitle[1]);

				if (mStrIcon[1] != null) {

					ImageLoader.getInstance().displayImage(mStrIcon[1],
							holder.mImg02);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.mImg02);
					holder.mImg02.setImageDrawable(null);
					holder.mImg02.setBackgroundResource(R.drawable.no_image);
				}

				holder.mLayout02.setTag(mStrNewsFeed[1]);
				holder.mLayout02.setOnClickListener(mOnClickListener);
			} else {

				holder.mLayout02.setVisibility(View.GONE);
			}

			if (mStrTitle[2] != null) {

				holder.mLayout03.setVisibility(View.VISIBLE);
				holder.mTv03.setText(mStrTitle[2]);

				if (mStrIcon[2] != null) {

					ImageLoader.getInstance().displayImage(mStrIcon[2],
							holder.mImg03);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.mImg03);
					holder.mImg03.setImageDrawable(null);
					holder.mImg03.setBackgroundResource(R.drawable.no_image);
				}

				holder.mLayout03.setTag(mStrNewsFeed[2]);
				holder.mLayout03.setOnClickListener(mOnClickListener);
			} else {

				holder.mLayout03.setVisibility(View.GONE);
			}

			// With five entries, only position 4 satisfies 4 + 1 == 5, so only the final row shows
			// the hide image. Every other row hides it again in case the view was recycled from
			// the end.
			if (position + 1 == mList.size()) {

				holder.mImgHide.setVisibility(View.VISIBLE);
			} else {

				holder.mImgHide.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's twelve child views so a recycled row binds without findViewById.
	 */
	public class Holder {
		ImageView mImg01;
		ImageView mImg02;
		ImageView mImg03;
		ImageView mImgHide;

		TextView mTv01;
		TextView mTv02;
		TextView mTv03;
		TextView mTvTitle;

		LinearLayout mLayout01;
		LinearLayout mLayout02;
		LinearLayout mLayout03;

		Button mBtnMore;
	}
}
