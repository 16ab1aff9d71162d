/*
 * Binds support campaigns to grid cells. Each cell shows an image, a title, a heart count, a day
 * counter to the campaign time and progress toward the heart goal. Cells are recycled through a
 * Holder in the view tag. Each cell's layout carries its position as a tag, so the shared click
 * listener can find the entry.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.SupportEntryMaumList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

public class EntrySupportAdapter extends BaseAdapter
{
	private ArrayList<SupportEntryMaumList> mList = null;
	private LayoutInflater layout_In = null;
	Context mContext;
	String mStrToday;
	View.OnClickListener mClick;

	public EntrySupportAdapter(
			final Context context,
			final ArrayList<SupportEntryMaumList> list,
			final View.OnClickListener click)
	{
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Today is captured once, so day counts stay relative to the day the adapter was built.
		mStrToday = Utils.getTime();
		mClick = click;
	}

	public void add(final SupportEntryMaumList data)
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
	public SupportEntryMaumList getItem(final int position)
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

			v = layout_In.inflate(R.layout.grid_support, null);
			holder.mImgMain = (ImageView) v.findViewById(R.id.gridsupport_img01);
			holder.mSeek = (SeekBar) v.findViewById(R.id.gridsupport_seekbar);
			holder.mTvPerCent = (TextView) v.findViewById(R.id.gridsupport_tv01);
			holder.mTvTitle = (TextView) v.findViewById(R.id.gridsupport_tv02);
			holder.mTvDday = (TextView) v.findViewById(R.id.gridsupport_tv03);
			holder.mTvHeart = (TextView) v.findViewById(R.id.gridsupport_tv04);

			holder.mLayout = (LinearLayout) v.findViewById(R.id.gridsupport_layout01);

			v.setTag(holder);
		}
		else
		{
			holder = (Holder) v.getTag();
		}

		SupportEntryMaumList supportentry = mList.get(position);

		if (supportentry != null)
		{
			ImageLoader.getInstance().displayImage(supportentry.getStrIcon(), holder.mImgMain);

			holder.mTvTitle.setText(supportentry.getStrTitle());
			holder.mTvHeart.setText(supportentry.getStrMaum());

			// A positive count fills the DAY template and zero shows "D - Day". A negative count
			// drops its minus sign, so -3 becomes "D + 3".
			int dday = Utils.GetDifferenceOfDate(supportentry.getStrTime(), mStrToday);

			if (dday > 0)
			{
				holder.mTvDday.setText(mContext.getString(R.string.listsupportxml03).replace("{DAY}", String.valueOf(dday)));
			}
			else if (dday == 0)
			{
				holder.mTvDday.setText("D - Day");
			}
			else if (dday < 0)
			{
				holder.mTvDday.setText("D + " + String.valueOf(dday).substring(1));
			}

			double result = Utils.getPercent(supportentry.getStrHeartNow(), supportentry.getStrHeartGoal());
			// The percentage is truncated, so 87.9 becomes 87, and the same value drives the seek
			// bar.
			int percent = (int) result;
			holder.mTvPerCent.setText(String.valueOf(percent));
			holder.mSeek.setProgress(percent);

			// The tag is reset on every bind because cells are recycled.
			holder.mLayout.setTag(position);
			holder.mLayout.setOnClickListener(mClick);
		}

		return v;
	}

	public class Holder
	{
		ImageView mImgMain;
		SeekBar mSeek;
		TextView mTvPerCent;
		TextView mTvTitle;
		TextView mTvHeart;
		TextView mTvDday;
		LinearLayout mLayout;
	}
}
