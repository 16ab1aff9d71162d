/*
 * Binds each TimeLineList in the shared list to a list_timeline row. getView inflates a row only
 * when none is recycled, keeps its three views in a Holder set as the view's tag, and on reuse
 * only rebinds them. The shared ImageLoader loads the picture, and the month and count fill string
 * templates.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.TimeLineList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

/**
 * Months of one timeline year: the month's cover picture, the month and its photo count. The
 * screen opens a month through the list's item click.
 */
public class TimeLineAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<TimeLineList> mList = null;
	private LayoutInflater layout_In = null;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 */
	public TimeLineAdapter(Context context, ArrayList<TimeLineList> list) {
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		// A null convertView means there is no row to recycle; a recycled row already carries its
		// Holder, so findViewById runs once per inflated row.
		if (convertView == null) {
			holder = new Holder();
			convertView = layout_In.inflate(R.layout.list_timeline, null);
			holder.mImgIcon = (ImageView) convertView.findViewById(R.id.listtimeline_img01);
			holder.mTvMonth = (TextView) convertView.findViewById(R.id.listtimeline_tv01);
			holder.mTvCount = (TextView) convertView.findViewById(R.id.listtimeline_tv02);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		TimeLineList timeline = mList.get(position);

		// A null entry leaves the row as inflated or as last bound.
		if (timeline != null) {
			ImageLoader.getInstance().displayImage(timeline.getStrIcon(), holder.mImgIcon);
			holder.mTvMonth.setText(mContext.getString(R.string.timeline03).replace("{MONTH}", timeline.getStrMonth()));
			// {NUMBER} gets the count as formatted by Utils.getPoint, while {MONTH} takes the
			// month string as it is.
			holder.mTvCount.setText(mContext.getString(R.string.listtimeline01).replace("{NUMBER}", Utils.getPoint(timeline.getStrCnt())));
		}

		return convertView;
	}

	public class Holder {
		ImageView mImgIcon;
		TextView mTvMonth, mTvCount;
	}
}
