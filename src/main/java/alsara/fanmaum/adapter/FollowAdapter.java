/*
 * Binds a list of FollowList entries to rows of the list_follow layout, each showing a nickname,
 * an address, a profile image and a follow button whose look depends on a status code. Rows are
 * recycled through a Holder kept in the view tag, so getView sets again every view it may have
 * changed for an earlier entry. The caller's list is held directly, and add appends to it and
 * refreshes the list. The one click listener passed in is shared by every row's follow button, and
 * each button carries its row position as its tag.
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
import alsara.fanmaum.list.FollowList;

import java.util.ArrayList;

public class FollowAdapter extends BaseAdapter {

	private ArrayList<FollowList> mList = null;
	private LayoutInflater layout_In = null;

	Context mContext;
    View.OnClickListener mClick;

    public FollowAdapter(Context con, ArrayList<FollowList> list, View.OnClickListener onclick) {
        this.mContext = con;
        this.mList = list;
        this.layout_In = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mClick = onclick;
    }

    public void add(FollowList data) {
        this.mList.add(data);
        this.notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public FollowList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;

		// A new row is inflated and its child views are looked up once; a recycled row gets the
		// same views back from the Holder stored in its tag.
		if (convertView == null) {

			holder = new Holder();
			convertView = layout_In.inflate(R.layout.list_follow, null);

            holder.mTvNick = (TextView) convertView.findViewById(R.id.listfollow_tv01);
            holder.mTvAddress = (TextView) convertView.findViewById(R.id.listfollow_tv02);
            holder.mImgProfile = (ImageView) convertView.findViewById(R.id.listfollow_img01);
            holder.mImgFollow = (ImageView) convertView.findViewById(R.id.listfollow_img02);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

        FollowList follow = mList.get(position);

		if (follow !=null) {

            holder.mTvNick.setText(follow.getStrNick());
            holder.mTvAddress.setText(follow.getStrAddress());

            // Any icon string that contains "null" gets the default drawable. Cancelling first
            // stops a load begun for an earlier entry of this recycled view from overwriting it.
            if(follow.getStrIcon().contains("null")) {
                ImageLoader.getInstance().cancelDisplayTask(holder.mImgProfile);
                holder.mImgProfile.setImageBitmap(null);
                holder.mImgProfile.setBackgroundResource(R.drawable.profile_basic02);
            }else {
                ImageLoader.getInstance().displayImage(follow.getStrIcon(), holder.mImgProfile);
            }

            // This resets visibility first, because a recycled row may have been hidden by code
            // "4". A code outside "0" to "4" leaves the button visible with whatever background it
            // had before.
            holder.mImgFollow.setVisibility(View.VISIBLE);

            if(follow.getStrBtn().equals("2") || follow.getStrBtn().equals("3")){
                holder.mImgFollow.setBackgroundResource(R.drawable.btn_friend_on);
            }
            else if(follow.getStrBtn().equals("0") || follow.getStrBtn().equals("1")){
                holder.mImgFollow.setBackgroundResource(R.drawable.btn_friend_off);
            }
            else if(follow.getStrBtn().equals("4")){
                holder.mImgFollow.setVisibility(View.GONE);
            }

            // Tagging the button with its position lets the shared listener tell the rows apart.
            holder.mImgFollow.setTag(position);
            holder.mImgFollow.setOnClickListener(mClick);
		}

		return convertView;
	}

    public class Holder {
        TextView mTvNick;
        TextView mTvAddress;
        ImageView mImgProfile;
        ImageView mImgFollow;
    }
}
