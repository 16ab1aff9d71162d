/*
 * Fills a ranking list with one row per StarAllLoveList entry, reusing row views through a Holder
 * stored as each view's tag. getView styles the row that belongs to the searched nickname, loads
 * the profile picture through the shared ImageLoader or a bundled default, and shows a badge
 * background instead of a number for ranks 1 to 3. The score text comes from Utils.getMoney
 * inserted into the R.string.score template. The adapter keeps the caller's list by reference, so
 * add() changes that same list and then notifies the view.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.StarAllLoveList;
import alsara.fanmaum.utils.FadeInRoundedImageView;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class RankAllAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<StarAllLoveList> mList = null;
	private LayoutInflater layout_In = null;
	boolean isAll = false;

	/**
	 * Stores the caller's list itself, not a copy, so changes the caller makes to it show up after
	 * the next notifyDataSetChanged; isSearch is kept as isAll.
	 */
	public RankAllAdapter(Context context, ArrayList<StarAllLoveList> list, boolean isSearch) {
		this.mContext = context;
		this.mList = list;
		this.layout_In = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.isAll = isSearch;

	}

	/**
	 * Appends to the shared list and notifies, so the ListView asks getCount and getView again and
	 * the new row appears.
	 */
	public void add(StarAllLoveList data) {
		mList.add(data);
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public StarAllLoveList getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers identify rows by position or getItem rather than by
		// id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		// First use of a row inflates the layout and caches its child views in a Holder tag; a
		// recycled row just reads that Holder back, avoiding repeated findViewById calls.
		if (convertView == null) {
			holder = new Holder();

			convertView = layout_In.inflate(R.layout.list_rankall, null);

			holder.mImgColor = (ImageView) convertView.findViewById(R.id.listrankall_img01);
			holder.mImgProfile = (FadeInRoundedImageView) convertView.findViewById(R.id.listrankall_img02);

			holder.mTvRank = (TextView) convertView.findViewById(R.id.listrankall_tv01);
			holder.mTvNick = (TextView) convertView.findViewById(R.id.listrankall_tv02);
			holder.mTvPoint = (TextView) convertView.findViewById(R.id.listrankall_tv03);

			holder.mLayoutList = (RelativeLayout) convertView.findViewById(R.id.listrankall_layout01);
			holder.mLayoutHide = (RelativeLayout) convertView.findViewById(R.id.listrankall_hidelayout);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		StarAllLoveList data = mList.get(position);

		// Rows are recycled, so both branches set the background and both text sizes; otherwise a
		// reused row could keep the enlarged 18dp highlight of another user.
		if (data != null) {
			// Highlight the searched user's own row
			if (data.getStrNick().equals(data.getStrSearchNick()))
			{
				holder.mLayoutList.setBackgroundResource(R.drawable.affection_white_list);
				holder.mTvNick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				holder.mTvPoint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			}else
			{
				holder.mLayoutList.setBackgroundResource(R.drawable.affection_gray_list);
				holder.mTvNick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				holder.mTvPoint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			}

			// An icon value containing "null" means no picture: the pending load for this recycled
			// view is cancelled first so a late download cannot replace the default
			// profile_basic01 bitmap.
			if (data.getStrIcon().contains("null")) {
				ImageLoader.getInstance().cancelDisplayTask(holder.mImgProfile);

				Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.profile_basic01);

				holder.mImgProfile.setImageBitmap(bm);
			} else {
				ImageLoader.getInstance().displayImage(data.getStrIcon(),
						holder.mImgProfile);
			}

			holder.mTvRank.setText(data.getStrRank());

			
			// Visibility is reset here before the rank branches, because a recycled row may carry
			// the badge or hidden state of a previous rank.
			holder.mLayoutHide.setVisibility(View.VISIBLE);
			holder.mImgColor.setVisibility(View.GONE);
			
			holder.mTvRank.setVisibility(View.VISIBLE);
			// Top three ranks show a badge instead of the rank number
			if(data.getStrRank().equals("1"))
			{
				// For ranks 1 to 3 the number is made INVISIBLE, which keeps its space in the
				// layout, and the mLayoutHide background shows the top1, top2 or top3 badge
				// instead.
				holder.mTvRank.setText("9");
				holder.mTvRank.setVisibility(View.INVISIBLE);
				
				holder.mLayoutHide.setBackgroundResource(R.drawable.top1);
			}else if(data.getStrRank().equals("2"))
			{
				holder.mTvRank.setText("9");
				holder.mTvRank.setVisibility(View.INVISIBLE);
				
				holder.mLayoutHide.setBackgroundResource(R.drawable.top2);
			}else if(data.getStrRank().equals("3"))
			{
				holder.mTvRank.setText("9");
				holder.mTvRank.setVisibility(View.INVISIBLE);
				
				holder.mLayoutHide.setBackgroundResource(R.drawable.top3);
			}else
			{
				
				// Any other rank, e.g. "4", hides the badge layout and shows the rank number in
				// black.
				holder.mLayoutHide.setVisibility(View.GONE);
				holder.mImgColor.setVisibility(View.GONE);
				holder.mTvRank.setTextColor(Color.parseColor("#000000"));
			}
			
			
			holder.mTvNick.setText(data.getStrNick());

			String strPoint = "";
			// The formatted point replaces the {NUMBER} placeholder in the R.string.score text,
			// and the result goes into the point view.
			strPoint = Utils.getMoney(data.getStrLovePoint());

			String strReplace01 = "";
			strReplace01 = mContext.getString(R.string.score);
			strReplace01 = strReplace01.replace("{NUMBER}", strPoint);

			holder.mTvPoint.setText(strReplace01);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row; it is created once per inflated view and then
	 * reused through the view tag.
	 */
	public class Holder {

		FadeInRoundedImageView mImgProfile;
		
		ImageView mImgColor;

		TextView mTvRank;
		TextView mTvNick;
		TextView mTvPoint;

		RelativeLayout mLayoutList;
		
		RelativeLayout mLayoutHide;
	}

}
