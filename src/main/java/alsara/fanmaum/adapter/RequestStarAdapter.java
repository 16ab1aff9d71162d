/*
 * Lists stars requested for addition, showing each one's picture, name, vote progress and a vote
 * button whose label depends on the user's vote state. Vote counts arrive as strings and are
 * turned into a bar percentage and into formatted numbers by Utils. The button layout is re-tagged
 * with the current position on each bind, so the shared listener can look up the star in the same
 * list.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.RequestStarList;
import alsara.fanmaum.utils.FadeInRoundedImageView;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

/**
 * Stars waiting to be added: picture, name and votes against the goal. The vote button
 * (listrequest_hidelayout) carries the row index as the tag and uses the listener passed in.
 */
public class RequestStarAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<RequestStarList> mList = null;
	private LayoutInflater layout_In = null;
	View.OnClickListener mClick;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 */
	public RequestStarAdapter(Context context, ArrayList<RequestStarList> list, View.OnClickListener click) {
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClick = click;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public RequestStarList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = layout_In.inflate(R.layout.list_requeststar, null);
			holder.mImgIcon = (FadeInRoundedImageView) convertView.findViewById(R.id.listrequest_img01);
			holder.mTvName = (TextView) convertView.findViewById(R.id.listrequest_tv01);
			holder.mProgress = (ProgressBar) convertView.findViewById(R.id.listrequest_progress);
			holder.mTvVote = (TextView) convertView.findViewById(R.id.listrequest_tv02);
			holder.mLayoutVote = (RelativeLayout) convertView.findViewById(R.id.listrequest_hidelayout);
			holder.mTvBtn = (TextView) convertView.findViewById(R.id.listrequest_tv03);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		RequestStarList star = mList.get(position);

		if (star != null) {
			ImageLoader.getInstance().displayImage(star.getStrIcon(), holder.mImgIcon);
			holder.mTvName.setText(star.getStrName());

			// The percentage is truncated to int and then clamped to 0..100 for the bar: a result
			// of 130.4 shows as 100, and a negative one as 0.
			int percent = (int) Utils.getPercent(star.getStrVoteNow(), star.getStrVoteGoal());
			holder.mProgress.setProgress(Math.min(100, Math.max(0, percent)));
			// The string resource holds {NOW} and {GOAL} placeholders; each is replaced with the
			// count formatted by Utils.getPoint.
			holder.mTvVote.setText(mContext.getString(R.string.listrequest01)
					.replace("{NOW}", Utils.getPoint(star.getStrVoteNow()))
					.replace("{GOAL}", Utils.getPoint(star.getStrVoteGoal())));

			// "n" means the user has not voted yet; a star at its goal takes no more votes.
			if (!"n".equals(star.getStrBtn())) {
				holder.mTvBtn.setText(R.string.listrequest03);
			} else if (star.getStrVoteNow().equals(star.getStrVoteGoal())) {
				holder.mTvBtn.setText(R.string.listrequest04);
			} else {
				// The {POINT} placeholder takes the star's point value, used here as the cost
				// shown on the vote button.
				holder.mTvBtn.setText(mContext.getString(R.string.listrequest02).replace("{POINT}", String.valueOf(star.getStrPoint())));
			}

			// The tag is reset on each bind because recycled rows still carry the position of the
			// row they showed before.
			holder.mLayoutVote.setTag(position);
			holder.mLayoutVote.setOnClickListener(mClick);
		}

		return convertView;
	}

	public class Holder {
		FadeInRoundedImageView mImgIcon;
		TextView mTvName, mTvVote, mTvBtn;
		ProgressBar mProgress;
		RelativeLayout mLayoutVote;
	}
}
