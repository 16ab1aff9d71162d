/*
 * Lists the supports a member gave hearts to, one row per entry with title, formatted date and
 * heart count. Rows are recycled through a Holder kept as the view tag, and the adapter only reads
 * the list it was given. It takes no click listener, so any reaction to a row comes from the list
 * view's own item click.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.list.SupportEntryMaumList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

/**
 * The supports a member gave hearts to: support title, date and the hearts given.
 */
public class SupportEntryMaumAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<SupportEntryMaumList> mList = null;
	private LayoutInflater layout_In = null;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 */
	public SupportEntryMaumAdapter(Context context, ArrayList<SupportEntryMaumList> list) {
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SupportEntryMaumList getItem(int position) {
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
			convertView = layout_In.inflate(R.layout.list_supportentrymaum, null);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.listentrymaum_tv01);
			holder.mTvDate = (TextView) convertView.findViewById(R.id.listentrymaum_tv02);
			holder.mTvMaum = (TextView) convertView.findViewById(R.id.listentrymaum_tv03);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SupportEntryMaumList entry = mList.get(position);

		if (entry != null) {
			holder.mTvTitle.setText(entry.getStrTitle());
			// The raw time string is turned into display text by Utils.chageDate.
			holder.mTvDate.setText(Utils.chageDate(entry.getStrTime()));
			// The listsupporting03 resource holds a {HEART} placeholder, replaced by the heart
			// count as formatted by Utils.getMoney; SupportListAdapter builds its heart text the
			// same way.
			holder.mTvMaum.setText(mContext.getString(R.string.listsupporting03).replace("{HEART}", Utils.getMoney(entry.getStrMaum())));
		}

		return convertView;
	}

	public class Holder {
		TextView mTvTitle, mTvDate, mTvMaum;
	}
}
