/*
 * Renders ranking rows, one per entry, with the entry's name, its formatted love points and its
 * rank, total and percent, filled into string resource placeholders. The values are wrapped in
 * colored HTML spans and styled with Html.fromHtml. The user's icon and the entry's icon are
 * loaded through Universal Image Loader. A marker image is shown only on the last row. Rows are
 * recycled via a Holder stored in the view tag.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.StarAllLoveList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

public class StarAllLoveAdapter extends BaseAdapter {
	private ArrayList<StarAllLoveList> mList = null;
	private LayoutInflater layout_In = null;
	Context mContext;
	String mStrName, mStrPoint;
	boolean isMe;

	public StarAllLoveAdapter(Context c, ArrayList<StarAllLoveList> list, boolean b, String name) {
		mContext = c;
		mList = list;
		layout_In = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isMe = b;
		mStrName = name;
		// The point suffix is resolved once here instead of on every bind.
		mStrPoint = c.getString(R.string.point);
	}

	public void add(StarAllLoveList data) {
		mList.add(data);
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public StarAllLoveList getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// Every row reports the same id 0.
		return 0;
	}

	public View getView(int position, View convertview, ViewGroup parent) {
		final Holder holder;
		if (convertview == null) {
			holder = new Holder();
			convertview = layout_In.inflate(R.layout.list_staralllove, null);
			holder.mTvStar01 = (TextView) convertview.findViewById(R.id.liststaralllove_tvstarname);
			holder.mTvStar02 = (TextView) convertview.findViewById(R.id.liststaralllove_tvstarcontent);
			holder.mTvStar03 = (TextView) convertview.findViewById(R.id.liststaralllove_tvstarrank);
			holder.mImgMe = (ImageView) convertview.findViewById(R.id.liststaralllove_imgmy);
			holder.mImgStar = (ImageView) convertview.findViewById(R.id.liststaralllove_imgstar);
			holder.mImgHide = (ImageView) convertview.findViewById(R.id.liststaralllove_img01);
			convertview.setTag(holder);
		} else {
			holder = (Holder) convertview.getTag();
		}
		StarAllLoveList star = mList.get(position);
		if (star != null) {
			// The double from Utils.getPercent is truncated by the int cast, so 12.9 displays as
			// 12.
			double rank = Utils.getPercent(star.getStrRank(), star.getStrTotal());
			int percent = (int) rank;
			// Fills the {STAR} placeholder with the entry's name.
			holder.mTvStar01.setText(mContext.getString(R.string.profilexml01).replace("{STAR}", star.getStrName()));
			// {SCORE} becomes a line break followed by a colored span holding the formatted points
			// and the suffix.
			holder.mTvStar02.setText(Html.fromHtml(mContext.getString(R.string.profile01).replace("{SCORE}",
					"<br><font color=#e82b47>" + Utils.getMoney(star.getStrLovePoint()) + mStrPoint + "</font>")));
			// The three placeholders are replaced in turn, and only {TOTAL} is preceded by a line
			// break.
			holder.mTvStar03.setText(Html.fromHtml(mContext.getString(R.string.profile02)
					.replace("{TOTAL}", "<br><font color=#e82b47>" + star.getStrTotal() + "</font>")
					.replace("{MY}", "<font color=#e82b47>" + star.getStrRank() + "</font>")
					.replace("{RANK}", "<font color=#e82b47>" + String.valueOf(percent) + "</font>")));
			// An icon string containing "null" cancels any pending load on this view, so an
			// earlier request from a recycled row cannot overwrite the default background set
			// here.
			if (star.getStrMyIcon().contains("null")) {
				ImageLoader.getInstance().cancelDisplayTask(holder.mImgMe);
				holder.mImgMe.setImageBitmap(null);
				holder.mImgMe.setBackgroundResource(R.drawable.profile_basic01);
			} else {
				ImageLoader.getInstance().displayImage(star.getStrMyIcon(), holder.mImgMe);
			}
			ImageLoader.getInstance().displayImage(star.getStrIcon(), holder.mImgStar);
			// Only the final position shows mImgHide; the else branch resets it for recycled rows.
			if (position + 1 == mList.size()) {
				holder.mImgHide.setVisibility(View.VISIBLE);
			} else {
				holder.mImgHide.setVisibility(View.GONE);
			}
		}
		return convertview;
	}

	public class Holder {
		TextView mTvStar01, mTvStar02, mTvStar03;
		ImageView mImgHide, mImgStar, mImgMe;
	}

}
