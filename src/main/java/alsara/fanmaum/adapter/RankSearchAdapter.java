/*
 * Shows earlier ranking searches as plain text rows. Each row shows one string from the caller's
 * list, and a recycled row reuses its Holder from the view tag. getItem returns the same string,
 * so an item-click handler can read the nick without touching the views.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alsara.fanmaum.R;

import java.util.ArrayList;

/**
 * Nicknames searched before in the ranking, newest first as the caller loaded them.
 */
public class RankSearchAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<String> mList = null;
	private LayoutInflater layout_In = null;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 */
	public RankSearchAdapter(Context context, ArrayList<String> list) {
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public String getItem(int position) {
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
			convertView = layout_In.inflate(R.layout.list_ranksearch, null);
			holder.mTvNick = (TextView) convertView.findViewById(R.id.listranksearch_tv01);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// No null check is made here, so a null entry reaches setText as is.
		holder.mTvNick.setText(mList.get(position));

		return convertView;
	}

	public class Holder {
		TextView mTvNick;
	}
}
