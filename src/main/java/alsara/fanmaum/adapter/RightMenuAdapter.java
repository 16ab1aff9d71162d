/*
 * Shows the right-side menu list of RightList entries, each with name, fan text, profile picture
 * and one image button, grouped under section headers. getView reuses row views through a tagged
 * Holder, picks the row background from isDel, and shows a header only where the title differs
 * from the row above. Rows whose star value is "!@#" show the alternate layout instead of the
 * normal one. The button of every row carries its position as tag and the listener given to the
 * constructor.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.RightList;
import alsara.fanmaum.utils.FadeInRoundedImageView;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class RightMenuAdapter extends BaseAdapter {

	private ArrayList<RightList> mList = null;
	private LayoutInflater layout_In = null;

	View.OnClickListener mClick;

	public RightMenuAdapter(Context context, ArrayList<RightList> list,
			View.OnClickListener click) {
		this.mList = list;
		this.layout_In = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mClick = click;
	}

	public void add(RightList data) {
		mList.add(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public RightList getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();

			convertView = layout_In.inflate(R.layout.list_rightmenu, null);

			holder.mTvName = (TextView) convertView
					.findViewById(R.id.listright_tv01);
			holder.mTvFan = (TextView) convertView
					.findViewById(R.id.listright_tv02);

			holder.mTopLayout = (RelativeLayout) convertView
					.findViewById(R.id.listright_toplayout);
			
			holder.mHideLayout = (RelativeLayout) convertView
					.findViewById(R.id.listright_layout02);
			holder.mLayout = (RelativeLayout) convertView
					.findViewById(R.id.listright_layout01);

			holder.mImgBtn01 = (ImageButton) convertView
					.findViewById(R.id.listright_img04);

			holder.mTvTop = (TextView) convertView
					.findViewById(R.id.listright_toptv);

			holder.mImgProfile = (FadeInRoundedImageView) convertView
					.findViewById(R.id.listright_img01);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		RightList data = mList.get(position);

		if (data != null) {
			holder.mTvName.setText(data.getName());
			holder.mTvFan.setText(data.getFan());
			
			// isDel chooses between r_top_list_on_1 and the plain r_top_list background; both
			// branches set it, so recycled rows never keep the wrong one.
			if(data.isDel()) 
				holder.mLayout.setBackgroundResource(R.drawable.r_top_list_on_1);
			else
				holder.mLayout.setBackgroundResource(R.drawable.r_top_list);
			
			// A row with a title shows its header by default; a row with a null title hides it,
			// and the check below leaves that hidden state alone.
			if (data.getTitle() != null) {
				holder.mTopLayout.setVisibility(View.VISIBLE);

				holder.mTvTop.setText(data.getTitle());

			}else
				holder.mTopLayout.setVisibility(View.GONE);
			
			// Show the section header only where the title changes
			if((position-1) >= 0)
			{
			if(mList.get(position).getTitle() != null)
				{
					if(mList.get(position).getTitle().equals(mList.get(position-1).getTitle()) )
					{
						holder.mTopLayout.setVisibility(View.GONE);
					}else
					{
						holder.mTopLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			// "!@#" marks a placeholder row
			if(data.getStarsrl().equals("!@#"))
			{
				holder.mHideLayout.setVisibility(View.VISIBLE);
				holder.mLayout.setVisibility(View.GONE);
			}else
			{
				holder.mHideLayout.setVisibility(View.GONE);
				holder.mLayout.setVisibility(View.VISIBLE);
			}
			
			// The picture is requested for every row, including placeholder rows, using whatever
			// path the entry holds.
			ImageLoader.getInstance().displayImage(data.getPath(),
					holder.mImgProfile);

			// The button carries its row position for the shared listener; making it non-focusable
			// keeps it from taking focus inside the list row, so taps on the row itself still
			// reach the list's item click handling.
			holder.mImgBtn01.setTag(position);
			holder.mImgBtn01.setOnClickListener(mClick);
			holder.mImgBtn01.setFocusable(false);
			holder.mImgBtn01.setFocusableInTouchMode(false);
		}

		return convertView;
	}

	public class Holder {

		FadeInRoundedImageView mImgProfile;

		ImageButton mImgBtn01;

		TextView mTvName;
		TextView mTvFan;

		RelativeLayout mTopLayout;
		RelativeLayout mLayout;
		RelativeLayout mHideLayout;

		TextView mTvTop;

	}

}
