package alsara.fanmaum.StaggeredGridView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.TimeLineList;

import java.util.ArrayList;

/**
 * Photo cells of one timeline month. Each cell is as tall as its photo's aspect ratio, shows the
 * like and reply counts, and carries its position as the tag for the click listener passed in.
 */
public class STGVAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<TimeLineList> mList = null;
	private LayoutInflater layout_In = null;
	View.OnClickListener mClick;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 */
	public STGVAdapter(Context context, ArrayList<TimeLineList> list, View.OnClickListener click) {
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
	public TimeLineList getItem(int position) {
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
			convertView = layout_In.inflate(R.layout.grid_timeline, null);
			holder.mLayout = (LinearLayout) convertView.findViewById(R.id.gridtimeline_layout01);
			holder.mImgView = (STGVImageView) convertView.findViewById(R.id.gridtimeline_img01);
			holder.mImgLike = (ImageView) convertView.findViewById(R.id.gridtimeline_img02);
			holder.mTvLikeCnt = (TextView) convertView.findViewById(R.id.gridtimeline_tv01);
			holder.mTvReplyCnt = (TextView) convertView.findViewById(R.id.gridtimeline_tv02);
			// The cell's own tag is its position (below), so the holder goes under a key.
			convertView.setTag(R.id.gridtimeline_img01, holder);
		} else {
			holder = (Holder) convertView.getTag(R.id.gridtimeline_img01);
		}

		TimeLineList timeline = mList.get(position);

		if (timeline != null) {
			// Sizes arrive as text; without a size the view measures from the loaded picture.
			holder.mImgView.mWidth = parseSize(timeline.getStrWidth());
			holder.mImgView.mHeight = parseSize(timeline.getStrHeight());
			holder.mImgView.requestLayout();
			ImageLoader.getInstance().displayImage(timeline.getStrIcon(), holder.mImgView);

			// 좋아요 여부
			if ("y".equals(timeline.getStrMyLike())) {
				holder.mImgLike.setBackgroundResource(R.drawable.newsfeed_like_on);
			} else {
				holder.mImgLike.setBackgroundResource(R.drawable.newsfeed_like_off);
			}
			holder.mTvLikeCnt.setText(timeline.getStrLikeCnt());
			holder.mTvReplyCnt.setText(timeline.getStrReplyCnt());

			holder.mLayout.setTag(position);
			holder.mLayout.setOnClickListener(mClick);
		}

		return convertView;
	}

	private int parseSize(String size) {
		if (size == null)
			return 0;
		try {
			return Integer.parseInt(size.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public class Holder {
		LinearLayout mLayout;
		STGVImageView mImgView;
		ImageView mImgLike;
		TextView mTvLikeCnt, mTvReplyCnt;
	}
}
