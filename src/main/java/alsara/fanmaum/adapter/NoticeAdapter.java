/*
 * Feeds notices to an ExpandableListView. Each RightList in the parent list is a group row showing
 * its title and formatted date, and the same index in the child list gives that notice's text
 * lines. Group and child rows are recycled through separate holders stored as view tags, because
 * the two layouts differ.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.list.RightList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

/**
 * Notices for the ExpandableListView: each group is a notice's title and date, its children are
 * the notice's text. The arrow shows whether the group is open.
 */
public class NoticeAdapter extends BaseExpandableListAdapter {

	Context mContext;
	private ArrayList<RightList> mParentList = null;
	private ArrayList<ArrayList<String>> mChildList = null;
	private LayoutInflater layout_In = null;

	/**
	 * Both lists are kept by reference; group i's children are mChildList.get(i).
	 */
	public NoticeAdapter(Context context, ArrayList<RightList> parent, ArrayList<ArrayList<String>> child) {
		mContext = context;
		mParentList = parent;
		mChildList = child;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return mParentList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A notice whose body is missing has no children.
		if (groupPosition >= mChildList.size())
			return 0;
		return mChildList.get(groupPosition).size();
	}

	@Override
	public RightList getGroup(int groupPosition) {
		return mParentList.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return mChildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is unique only within one group; hasStableIds returning false means the list does
		// not rely on these ids across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;

		if (convertView == null) {
			holder = new GroupHolder();
			convertView = layout_In.inflate(R.layout.list_noticegroup, null);
			holder.mTvTitle = (TextView) convertView.findViewById(R.id.listnotice_tv01);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.listnotice_tv02);
			holder.mImgArrow = (ImageView) convertView.findViewById(R.id.listnotice_img01);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		RightList notice = mParentList.get(groupPosition);

		if (notice != null) {
			holder.mTvTitle.setText(notice.getTitle());
			holder.mTvTime.setText(Utils.chageDate(notice.getTime()));
		}
		// The arrow is set outside the null check, so it follows the expanded state even when the
		// notice entry is null.
		holder.mImgArrow.setBackgroundResource(isExpanded ? R.drawable.btn_bottomup : R.drawable.btn_bottomdown);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;

		if (convertView == null) {
			holder = new ChildHolder();
			convertView = layout_In.inflate(R.layout.list_noticechild, null);
			holder.mTvText = (TextView) convertView.findViewById(R.id.listnotice_tv03);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		// Each child row shows one string of the group's text list.
		holder.mTvText.setText(mChildList.get(groupPosition).get(childPosition));

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false makes the text rows unclickable; only groups react, by expanding or
		// collapsing.
		return false;
	}

	public class GroupHolder {
		TextView mTvTitle, mTvTime;
		ImageView mImgArrow;
	}

	public class ChildHolder {
		TextView mTvText;
	}
}
