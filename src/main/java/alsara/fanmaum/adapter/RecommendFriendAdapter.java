/*
 * Shows a list of FollowList entries as grouped rows with a section header, nickname, address,
 * profile picture and a follow button image. getView reuses row views via a tagged Holder and
 * shows a header only on the first row of each run of equal titles. The follow button gets its row
 * position as tag and the listener passed to the constructor, so one listener serves every row.
 * add() changes the caller's list and notifies the view.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.FollowList;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class RecommendFriendAdapter extends BaseAdapter {

	Context mContext;

	private ArrayList<FollowList> mList = null;
	private LayoutInflater layout_In = null;

	View.OnClickListener mClick;

	/**
	 * The click listener is shared by the follow buttons of all rows; it tells rows apart by the
	 * position stored in each button's tag.
	 */
	public RecommendFriendAdapter(Context context, ArrayList<FollowList> list,
			View.OnClickListener click) {
		this.mContext = context;
		this.mList = list;
		this.layout_In = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mClick = click;
	}

	public void add(FollowList data) {
		mList.add(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public FollowList getItem(int position) {
		return this.mList.get(position);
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

			convertView = layout_In.inflate(R.layout.list_follow, null);

			holder.mLayoutHide = (RelativeLayout) convertView
					.findViewById(R.id.listfollow_layouthide);
			holder.mTvHide = (TextView) convertView
					.findViewById(R.id.listfollow_tvhide);

			holder.mTvNick = (TextView) convertView
					.findViewById(R.id.listfollow_tv01);
			holder.mTvAddress = (TextView) convertView
					.findViewById(R.id.listfollow_tv02);

			holder.mImgProfile = (ImageView) convertView
					.findViewById(R.id.listfollow_img01);
			holder.mImgFollow = (ImageView) convertView
					.findViewById(R.id.listfollow_img02);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		FollowList data = mList.get(position);

		if (data != null) {

			holder.mTvHide.setText(mList.get(position).getStrTitle());
			holder.mLayoutHide.setVisibility(View.VISIBLE);

			// Show the section header only where the title changes
			if (position > 0) {
				if (mList.get(position).getStrTitle()
						.equals(mList.get(position - 1).getStrTitle()))
					holder.mLayoutHide.setVisibility(View.GONE);
				else
					holder.mLayoutHide.setVisibility(View.VISIBLE);
			}

			holder.mTvNick.setText(data.getStrNick());
			holder.mTvAddress.setText(data.getStrAddress());

			// An icon value containing "null" cancels any pending load for this recycled view,
			// clears the bitmap and shows profile_basic02 as the background instead.
			if (data.getStrIcon().contains("null")) {
				ImageLoader.getInstance().cancelDisplayTask(holder.mImgProfile);
				holder.mImgProfile.setImageBitmap(null);
				holder.mImgProfile.setBackgroundResource(R.drawable.profile_basic02);
			} else {
				ImageLoader.getInstance().displayImage(data.getStrIcon(),
						holder.mImgProfile);
			}
			
			// The button is made visible again first, since a recycled row may have been hidden;
			// codes "2" and "3" show btn_friend_on, "0" and "1" btn_friend_off, "4" hides it, and
			// any other value keeps the background the row already had.
			holder.mImgFollow.setVisibility(View.VISIBLE);
			if(data.getStrBtn().equals("2")||data.getStrBtn().equals("3"))
				holder.mImgFollow.setBackgroundResource(R.drawable.btn_friend_on);
			else if(data.getStrBtn().equals("0")||data.getStrBtn().equals("1"))
				holder.mImgFollow.setBackgroundResource(R.drawable.btn_friend_off);
			else if(data.getStrBtn().equals("4"))
			{
				holder.mImgFollow.setVisibility(View.GONE);
			}

			// The position tag lets the shared click listener find which entry was tapped, e.g.
			// through getItem.
			holder.mImgFollow.setTag(position);
			holder.mImgFollow.setOnClickListener(mClick);
		}

		return convertView;
	}

	public class Holder {

		TextView mTvNick;
		TextView mTvAddress;

		TextView mTvHide;
		
		RelativeLayout mLayoutHide;
		
		ImageView mImgProfile;

		ImageView mImgFollow;

	}

}
