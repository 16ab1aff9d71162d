/*
 * Lists the fans who gave hearts to a single support, with a profile picture, nick and heart count
 * per row. Pictures load through the shared ImageLoader, or fall back to a bundled default when
 * the icon text is missing. Rows are recycled through a Holder stored as the view tag, and the
 * adapter takes no click listener.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.SupportList;
import alsara.fanmaum.utils.FadeInRoundedImageView;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

/**
 * The fans who gave hearts to one support: picture, nick and hearts given.
 */
public class SupportListAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<SupportList> mList = null;
	private LayoutInflater layout_In = null;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 */
	public SupportListAdapter(Context context, ArrayList<SupportList> list) {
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
			convertView = layout_In.inflate(R.layout.list_supportlist, null);
			holder.mImgProfile = (FadeInRoundedImageView) convertView.findViewById(R.id.listsupportlist_img01);
			holder.mTvNick = (TextView) convertView.findViewById(R.id.listsupportlist_tv01);
			holder.mTvHeart = (TextView) convertView.findViewById(R.id.listsupportlist_tv02);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		SupportList support = mList.get(position);

		if (support != null) {
			// Any icon text that is null or contains "null" is treated as no picture.
			if (support.getStrIcon() == null || support.getStrIcon().contains("null")) {
				// Cancelling stops a load still pending from this recycled view's earlier row,
				// which could otherwise replace the default picture once it finishes.
				ImageLoader.getInstance().cancelDisplayTask(holder.mImgProfile);
				Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.profile_basic01);
				holder.mImgProfile.setImageBitmap(bm);
			} else {
				ImageLoader.getInstance().displayImage(support.getStrIcon(), holder.mImgProfile);
			}

			holder.mTvNick.setText(support.getStrNick());
			// The heart count is formatted by Utils.getMoney and placed into the {HEART} slot of
			// the shared listsupporting03 resource.
			holder.mTvHeart.setText(mContext.getString(R.string.listsupporting03).replace("{HEART}", Utils.getMoney(support.getStrHeart())));
		}

		return convertView;
	}

	public class Holder {
		FadeInRoundedImageView mImgProfile;
		TextView mTvNick, mTvHeart;
	}
}
