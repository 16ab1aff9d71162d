/*
 * Binds events to list rows with a title, an image, a status label and a day counter. Types "y"
 * and "e" are dated: the end time is compared with today, captured once at construction, to pick
 * an ongoing, today or ended label. Other types show the same fixed text in both fields. Rows are
 * recycled through a Holder, so each visibility is set explicitly on every bind.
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
import alsara.fanmaum.list.EventList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

public class EventAdapter extends BaseAdapter
{
	private ArrayList<EventList> mList = null;
	private LayoutInflater layout_In = null;
	Context mContext;
	String mStrToday;

	public EventAdapter(final Context context, final ArrayList<EventList> list)
	{
		mList = list;
		mContext = context;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mStrToday = Utils.getTime();
	}

	public void add(final EventList data)
	{
		mList.add(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public EventList getItem(final int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(final int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View v, final ViewGroup parent)
	{
		Holder holder = null;

		if (v == null)
		{
			holder = new Holder();

			v = layout_In.inflate(R.layout.list_event, null);

			holder.mTvTitle = (TextView) v.findViewById(R.id.listevent_tv01);
			holder.mTvType = (TextView) v.findViewById(R.id.listevent_tv03);
			holder.mTvDday = (TextView) v.findViewById(R.id.listevent_tv04);

			holder.mImgMain = (ImageView) v.findViewById(R.id.listevent_img01);
			holder.mImgExit = (ImageView) v.findViewById(R.id.listevent_img02);
			holder.mImgLast = (ImageView) v.findViewById(R.id.listevent_img04);

			v.setTag(holder);
		}
		else
		{
			holder = (Holder) v.getTag();
		}

		EventList event = mList.get(position);

		if (event != null)
		{
			holder.mTvTitle.setText(event.getStrTitle());
			ImageLoader.getInstance().displayImage(event.getStrIcon(), holder.mImgMain);

			if (event.getStrType().equals("y") || event.getStrType().equals("e"))
			{
				// The exit image is hidden first and shown only in the ended branch.
				holder.mImgExit.setVisibility(View.GONE);

				String end = event.getStrEndtime();

				int day = Utils.GetDifferenceOfDate(end, mStrToday);

				// 양수: 진행중, 음수: 마감, 0 오늘

				if (day > 0)
				{

					holder.mTvType.setText(mContext.getString(R.string.eventxml01));
					holder.mTvDday.setText(mContext.getString(R.string.event01).replace("{DAY}", String.valueOf(day)));
				}
				else if (day == 0)
				{
					holder.mTvType.setText(mContext.getString(R.string.eventxml01));
					holder.mTvDday.setText("D-day");
				}
				else if (day < 0)
				{
					holder.mTvType.setText(mContext.getString(R.string.event02));
					// Drops the minus sign, so -5 shows "D + 5".
					holder.mTvDday.setText("D + " + String.valueOf(day).substring(1));
					holder.mImgExit.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				holder.mTvDday.setText(mContext.getString(R.string.eventxml02));
				holder.mTvType.setText(mContext.getString(R.string.eventxml02));
				holder.mImgExit.setVisibility(View.GONE);
			}

			// Only the final row shows mImgLast; other rows hide it so recycled rows do not keep
			// it.
			if (position == (mList.size() - 1))
			{
				holder.mImgLast.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.mImgLast.setVisibility(View.GONE);
			}

		}

		return v;
	}

	/**
	 * Views are looked up once per inflated row and reused when it is recycled.
	 */
	public class Holder
	{
		ImageView mImgMain;
		ImageView mImgExit;
		ImageView mImgLast;
		TextView mTvTitle;
		TextView mTvType;
		TextView mTvDday;

	}

}
