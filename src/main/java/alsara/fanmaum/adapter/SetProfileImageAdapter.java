/*
 * Shows a list of profile image slots, where an entry whose isFirst() is true shows a plus
 * drawable and every other entry shows a bitmap decoded from its file path. Rows are recycled
 * through a Holder kept in each view's tag, so getView resets every view it touches on each bind.
 * Decoded bitmaps go into an LRU cache owned by this adapter and keyed by path, so a row scrolled
 * back into view reuses its bitmap instead of decoding the file again.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import alsara.fanmaum.R;
import alsara.fanmaum.list.SetProfileImageList;
import alsara.fanmaum.utils.BitmapLruCache;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

public class SetProfileImageAdapter extends BaseAdapter {
	private ArrayList<SetProfileImageList> mList = null;
	private LayoutInflater layout_In = null;
	private Context mContext;
	/**
	 * Created per adapter instance, so cached bitmaps are not shared with other adapters.
	 */
	BitmapLruCache mLru;

	public SetProfileImageAdapter(Context context, ArrayList<SetProfileImageList> list) {
		mContext = context;
		// The adapter keeps the caller's list itself, so add() and any direct change by the caller
		// act on the same entries.
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLru = new BitmapLruCache();
	}

	public void add(SetProfileImageList data) {
		mList.add(data);
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public SetProfileImageList getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so an id refers to a different entry once the list changes.
		return position;
	}

	public View getView(final int position, View convertview, ViewGroup parent) {
		final Holder holder;
		// Inflation and view lookups happen only for a new row; a recycled row reuses the Holder
		// stored in its tag.
		if (convertview == null) {
			holder = new Holder();
			convertview = layout_In.inflate(R.layout.list_setprofileimage, null);
			holder.mLayout = (RelativeLayout) convertview.findViewById(R.id.listsetprofileiamge_layout01);
			holder.mImg01 = (ImageView) convertview.findViewById(R.id.listsetprofileiamge_image01);
			holder.mImg02 = (ImageView) convertview.findViewById(R.id.listsetprofileiamge_image02);
			holder.mImg03 = (ImageView) convertview.findViewById(R.id.listsetprofileiamge_image03);
			holder.mImg04 = (ImageView) convertview.findViewById(R.id.listsetprofileiamge_image04);
			convertview.setTag(holder);
		} else {
			holder = (Holder) convertview.getTag();
		}
		SetProfileImageList lockList = mList.get(position);
		holder.mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A null entry returns the row as it is, so a recycled view keeps whatever it last showed.
		if (lockList != null) {
			if (lockList.isFirst()) {
				holder.mImg01.setImageDrawable(null);
				holder.mImg02.setImageResource(R.drawable.o1120_plus);
				holder.mImg03.setVisibility(View.GONE);
				holder.mImg04.setVisibility(View.GONE);
			} else {
				// Clears the plus drawable that a recycled first-slot row may still hold.
				holder.mImg02.setImageDrawable(null);
				Bitmap getBit = mLru.get(lockList.getStrPath());
				if (getBit == null) {
					// On a cache miss the file is decoded at full size with no sampling options.
					Bitmap bm = BitmapFactory.decodeFile(lockList.getStrPath());
					// Only a non-null path and bitmap are cached; on failure nothing is stored, so
					// every later bind of that row decodes again and shows the toast again.
					if (lockList.getStrPath() != null && bm != null) {
						mLru.put(lockList.getStrPath(), bm);
						holder.mImg01.setImageBitmap(bm);
					} else {
						holder.mImg01.setImageDrawable(null);
						Utils.setToast(mContext, R.string.notimage);
					}
				} else {
					holder.mImg01.setImageBitmap(getBit);
				}
				// A check value of 0 shows mImg03 and mImg04; any other value hides both.
				if (lockList.getIntCheck() == 0) {
					holder.mImg03.setVisibility(View.VISIBLE);
					holder.mImg04.setVisibility(View.VISIBLE);
				} else {
					holder.mImg03.setVisibility(View.GONE);
					holder.mImg04.setVisibility(View.GONE);
				}
			}
		}
		return convertview;
	}

	public class Holder {
		RelativeLayout.LayoutParams mLayoutParams;
		RelativeLayout mLayout;
		ImageView mImg01, mImg02, mImg03, mImg04;
	}

}
