package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.SupportList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

/**
 * Support campaign rows: picture, title, collected hearts against the goal, and either the days
 * left (running campaigns) or the delivery date (delivered ones). Outside the all-support screens
 * the last row also shows the listsupport_btn button, which goes to the listener passed in.
 */
public class SupportingAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<SupportList> mList = null;
	private LayoutInflater layout_In = null;
	View.OnClickListener mClick;
	boolean isDelivery = false;
	boolean isAll = false;
	String mStrToday;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 * delivery is true on the delivered-support screens, all on the all-support screens.
	 */
	public SupportingAdapter(Context context, ArrayList<SupportList> list, boolean delivery,
			View.OnClickListener click, boolean all) {
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isDelivery = delivery;
		mClick = click;
		isAll = all;
		mStrToday = Utils.getTime();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SupportList getItem(int position) {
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
			convertView = layout_In.inflate(R.layout.list_supporting, null);

			holder.mImgMain = (ImageView) convertView.findViewById(R.id.listsupporting_img01);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.listsupporting_tv01);
			holder.mTvStarName = (TextView) convertView.findViewById(R.id.listsupporting_tv02);
			holder.mProgress = (ProgressBar) convertView.findViewById(R.id.listsupporting_progress);
			holder.mTvPercent = (TextView) convertView.findViewById(R.id.listsupporting_tv03);
			holder.mTvDay = (TextView) convertView.findViewById(R.id.listsupporting_tv04);
			holder.mTvHeart = (TextView) convertView.findViewById(R.id.listsupporting_tv05);
			holder.mBtnAll = (Button) convertView.findViewById(R.id.listsupport_btn);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SupportList support = mList.get(position);

		if (support != null) {
			ImageLoader.getInstance().displayImage(support.getStrIcon(), holder.mImgMain);

			holder.mTvTitle.setText(support.getStrTitle());

			// Only rows of the name-ordered lists carry the star name.
			if (support.getStrStarName() == null || support.getStrStarName().equals("null")) {
				holder.mTvStarName.setVisibility(View.GONE);
			} else {
				holder.mTvStarName.setText(support.getStrStarName());
				holder.mTvStarName.setVisibility(View.VISIBLE);
			}

			// The percentage is cut toward zero, so 66.9 shows 66; the bar stops at 100.
			int percent = (int) Utils.getPercent(support.getStrHeartNow(), support.getStrHeartGoal());
			holder.mProgress.setProgress(Math.min(100, Math.max(0, percent)));
			holder.mTvPercent.setText(mContext.getString(R.string.listsupporting02).replace("{PERCENT}", String.valueOf(percent)));
			holder.mTvHeart.setText(mContext.getString(R.string.listsupporting03).replace("{HEART}", Utils.getMoney(support.getStrHeartNow())));

			if (isDelivery) {
				// 전달 날짜
				holder.mTvDay.setText(mContext.getString(R.string.listsupporting04).replace("{DATE}", Utils.chageDate(support.getStrEndTime())));
			} else {
				// Positive days fill the {DAY} template and 0 shows "D - Day"; a passed end date
				// drops the minus sign, so -3 shows "D + 3".
				int dday = Utils.GetDifferenceOfDate(support.getStrEndTime(), mStrToday);
				if (dday > 0) {
					holder.mTvDay.setText(mContext.getString(R.string.listsupportxml03).replace("{DAY}", String.valueOf(dday)));
				} else if (dday == 0) {
					holder.mTvDay.setText("D - Day");
				} else {
					holder.mTvDay.setText("D + " + String.valueOf(dday).substring(1));
				}
			}

			// 전체 서포트 보기
			if (!isAll && position == mList.size() - 1) {
				holder.mBtnAll.setVisibility(View.VISIBLE);
				holder.mBtnAll.setOnClickListener(mClick);
			} else {
				holder.mBtnAll.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public class Holder {
		ImageView mImgMain;
		TextView mTvTitle, mTvStarName, mTvPercent, mTvDay, mTvHeart;
		ProgressBar mProgress;
		Button mBtnAll;
	}
}
