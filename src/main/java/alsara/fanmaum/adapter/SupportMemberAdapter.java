package alsara.fanmaum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.list.SupportList;

import java.util.ArrayList;

/**
 * Member filter of the support tab: the "all" row, the star's members and blank padding rows. The
 * row whose select value is "1" is the chosen one and shows in red.
 */
public class SupportMemberAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<SupportList> mList = null;
	private LayoutInflater layout_In = null;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 */
	public SupportMemberAdapter(Context context, ArrayList<SupportList> list) {
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = layout_In.inflate(R.layout.list_supportmember, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.listsupportmember_tv01);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SupportList member = mList.get(position);

		if (member != null) {
			holder.mTvName.setText(member.getStrMemberName());
			if ("1".equals(member.getStrSelect()))
				holder.mTvName.setTextColor(Color.parseColor("#e82b47"));
			else
				holder.mTvName.setTextColor(Color.parseColor("#7f7f7f"));
		}

		return convertView;
	}

	public class Holder {
		TextView mTvName;
	}
}
