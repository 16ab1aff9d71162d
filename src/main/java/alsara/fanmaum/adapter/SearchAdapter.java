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
 * Keywords searched before on one search tab. Types 1 and 2 are news-feed searches and show the
 * keyword as typed; types 3 (hashtag) and 4 (user tag) show it as a tag, "#keyword", the way the
 * result screen titles tag searches.
 */
public class SearchAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<String> mList = null;
	private LayoutInflater layout_In = null;
	int mIntType;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 */
	public SearchAdapter(Context context, ArrayList<String> list, int type) {
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mIntType = type;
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
			convertView = layout_In.inflate(R.layout.list_search, null);
			holder.mTvKeyword = (TextView) convertView.findViewById(R.id.listsearch_tv01);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		String keyword = mList.get(position);
		if (mIntType >= 3)
			holder.mTvKeyword.setText("#" + keyword);
		else
			holder.mTvKeyword.setText(keyword);

		return convertView;
	}

	public class Holder {
		TextView mTvKeyword;
	}
}
