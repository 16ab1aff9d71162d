package alsara.fanmaum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import alsara.fanmaum.list.HistoryList;
import alsara.fanmaum.utils.FadeInRoundedImageView;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

/**
 * History rows. The like area (history_layout04) carries the row index, its like icon and its
 * count view under the keys R.string.newsfeedpopupxml01..03; the reply area (history_layout05)
 * and the picture carry the row index as the plain tag. Outside the all-history screen the last
 * row also shows the history_btn button that opens it.
 */
public class HistoryAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<HistoryList> mList = null;
	private LayoutInflater layout_In = null;
	View.OnClickListener mClick;
	boolean isAll = false;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 * isAll is true on the all-history screen, which needs no button leading to itself.
	 */
	public HistoryAdapter(Context context, ArrayList<HistoryList> list, View.OnClickListener click, boolean all) {
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClick = click;
		isAll = all;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public HistoryList getItem(int position) {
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
			convertView = layout_In.inflate(R.layout.list_history, null);

			holder.mImgProfile = (FadeInRoundedImageView) convertView.findViewById(R.id.listhistory_img01);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.listhistory_tv01);
			holder.mTvStarName = (TextView) convertView.findViewById(R.id.listhistory_tv02);
			holder.mTvDate = (TextView) convertView.findViewById(R.id.listhistory_tv03);
			holder.mTvText = (TextView) convertView.findViewById(R.id.listhistory_tv04);
			holder.mImgPicture = (ImageView) convertView.findViewById(R.id.listhistory_img02);
			holder.mLayoutLike = (LinearLayout) convertView.findViewById(R.id.history_layout04);
			holder.mImgLike = (ImageView) convertView.findViewById(R.id.listhistory_img03);
			holder.mTvLikeCnt = (TextView) convertView.findViewById(R.id.listhistory_tv05);
			holder.mLayoutReply = (LinearLayout) convertView.findViewById(R.id.history_layout05);
			holder.mTvReplyCnt = (TextView) convertView.findViewById(R.id.listhistory_tv06);
			holder.mBtnAll = (Button) convertView.findViewById(R.id.history_btn);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		HistoryList history = mList.get(position);

		if (history != null) {
			if (history.getStrProfile() == null || history.getStrProfile().contains("null")) {
				ImageLoader.getInstance().cancelDisplayTask(holder.mImgProfile);
				Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.profile_basic02);
				holder.mImgProfile.setImageBitmap(bm);
			} else {
				ImageLoader.getInstance().displayImage(history.getStrProfile(), holder.mImgProfile);
			}

			holder.mTvTitle.setText(history.getStrTitle());

			// Only rows of the name-ordered list carry the star name.
			if (history.getStrStarName() == null || history.getStrStarName().equals("null")) {
				holder.mTvStarName.setVisibility(View.GONE);
			} else {
				holder.mTvStarName.setText(history.getStrStarName());
				holder.mTvStarName.setVisibility(View.VISIBLE);
			}

			holder.mTvDate.setText(Utils.chageDate(history.getStrSendTime()));

			String text = history.getStrText();
			if (text == null || text.equals("") || text.equals("null")) {
				holder.mTvText.setVisibility(View.GONE);
			} else {
				holder.mTvText.setText(text);
				holder.mTvText.setVisibility(View.VISIBLE);
			}

			// 첫번째 사진
			String[] images = history.getArrayImg();
			if (images != null && images.length > 0) {
				holder.mImgPicture.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(images[0], holder.mImgPicture);
			} else {
				holder.mImgPicture.setVisibility(View.GONE);
			}

			// 좋아요 여부
			if ("y".equals(history.getStrBtn())) {
				holder.mImgLike.setBackgroundResource(R.drawable.history_like_on);
			} else {
				holder.mImgLike.setBackgroundResource(R.drawable.history_like);
			}
			holder.mTvLikeCnt.setText(history.getStrLikeCnt());
			holder.mTvReplyCnt.setText(history.getStrReplyCnt());

			// The listener updates the like icon and count of this row itself when the answer
			// arrives, so both views travel with the position.
			holder.mLayoutLike.setTag(R.string.newsfeedpopupxml01, position);
			holder.mLayoutLike.setTag(R.string.newsfeedpopupxml02, holder.mImgLike);
			holder.mLayoutLike.setTag(R.string.newsfeedpopupxml03, holder.mTvLikeCnt);
			holder.mLayoutReply.setTag(position);
			holder.mImgPicture.setTag(position);

			holder.mLayoutLike.setOnClickListener(mClick);
			holder.mLayoutReply.setOnClickListener(mClick);
			holder.mImgPicture.setOnClickListener(mClick);

			// 전체 히스토리 보기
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
		FadeInRoundedImageView mImgProfile;
		TextView mTvTitle, mTvStarName, mTvDate, mTvText, mTvLikeCnt, mTvReplyCnt;
		ImageView mImgPicture, mImgLike;
		LinearLayout mLayoutLike, mLayoutReply;
		Button mBtnAll;
	}
}
