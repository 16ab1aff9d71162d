package alsara.fanmaum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.list.NewsFeedList;

import java.util.ArrayList;

/**
 * Board (category) chooser of the write screens. The board whose text is "1" is the one chosen
 * and shows in red; the screen picks a board through the list's item click.
 */
public class NewsFeedBoardAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<NewsFeedList> mList = null;
	private LayoutInflater layout_In = null;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 */
	public NewsFeedBoardAdapter(Context context, ArrayList<NewsFeedList> list) {
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public NewsFeedList getItem(int position) {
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
			convertView = layout_In.inflate(R.layout.list_newsfeedboard, null);
			holder.mTvName = (TextView) convertView.findViewById(R.id.listboard_tv01);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		NewsFeedList board = mList.get(position);

		if (board != null) {
			holder.mTvName.setText(board.getStrCategoryName());
			// Boards passed in from another screen carry no text until the chooser is opened.
			if ("1".equals(board.getStrText()))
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
