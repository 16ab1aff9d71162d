/*
 * Binds a detail screen's replies to list_comment rows, and reuses recycled rows through a Holder
 * kept as the row view's tag. Each bind fills the author picture, nick, optional fan-club name,
 * best badge, mention-coloured text, time and like state. It then shows delete or report,
 * depending on whether the nick equals the stored user nick. Every clickable view is re-tagged
 * with the current position on each bind, so the shared listener reads the same list the adapter
 * shows.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.list.CommentList;
import alsara.fanmaum.utils.FadeInRoundedImageView;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

/**
 * Reply rows of the detail screens. Every clickable view carries its row index as the tag and
 * uses the one listener passed in, which tells the views apart by id: listcomment_tv06 report,
 * listcomment_tv07 delete, listcomment_layout01 like, listcomment_profile the author's profile,
 * and the nick inserts a mention.
 */
public class CommentAdapter extends BaseAdapter {

	Context mContext;
	private ArrayList<CommentList> mList = null;
	private LayoutInflater layout_In = null;
	/**
	 * Shared by every row; it must cast the clicked view's tag to Integer to find the reply.
	 */
	View.OnClickListener mClick;

	/**
	 * The list is kept by reference; callers change it and then call notifyDataSetChanged.
	 */
	public CommentAdapter(Context context, ArrayList<CommentList> list, View.OnClickListener click) {
		mContext = context;
		mList = list;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClick = click;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CommentList getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its views are looked up once; later binds reuse them through the Holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = layout_In.inflate(R.layout.list_comment, null);

			holder.mImgProfile = (FadeInRoundedImageView) convertView.findViewById(R.id.listcomment_profile);
			holder.mTvBest = (TextView) convertView.findViewById(R.id.listcomment_tv08);
			holder.mTvNick = (TextView) convertView.findViewById(R.id.listcomment_tv01);
			holder.mTvFanName = (TextView) convertView.findViewById(R.id.listcomment_tv02);
			holder.mTvText = (TextView) convertView.findViewById(R.id.listcomment_tv03);
			holder.mTvTime = (TextView) convertView.findViewById(R.id.listcomment_tv04);
			holder.mLayoutLike = (LinearLayout) convertView.findViewById(R.id.listcomment_layout01);
			holder.mImgLike = (ImageView) convertView.findViewById(R.id.listcomment_img01);
			holder.mTvLikeCnt = (TextView) convertView.findViewById(R.id.listcomment_tv05);
			holder.mTvReport = (TextView) convertView.findViewById(R.id.listcomment_tv06);
			holder.mTvDel = (TextView) convertView.findViewById(R.id.listcomment_tv07);

			// Storing the Holder on the row is what lets the else branch skip findViewById when
			// the row is recycled.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CommentList comment = mList.get(position);

		if (comment != null) {
			// 프로필 이미지
			if (comment.getStrIcon() == null || comment.getStrIcon().contains("null")) {
				// Cancelling first stops a pending load, started for this recycled view's earlier
				// row, from later replacing the default picture. Any icon text containing "null"
				// anywhere counts as no picture.
				ImageLoader.getInstance().cancelDisplayTask(holder.mImgProfile);
				Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.profile_basic01);
				holder.mImgProfile.setImageBitmap(bm);
			} else {
				ImageLoader.getInstance().displayImage(comment.getStrIcon(), holder.mImgProfile);
			}

			holder.mTvNick.setText(comment.getStrNick());

			// A reply without a fan club carries the text "null".
			String fanName = comment.getStrFanName();
			if (fanName == null || fanName.equals("") || fanName.equals("null")) {
				holder.mTvFanName.setVisibility(View.GONE);
			} else {
				holder.mTvFanName.setText(fanName);
				holder.mTvFanName.setVisibility(View.VISIBLE);
			}

			// 베스트 댓글
			holder.mTvBest.setVisibility(comment.getIntBest() == 1 ? View.VISIBLE : View.GONE);

			// Mentioned nicks come from getArrNick and are coloured inside the reply text by
			// setMention.
			holder.mTvText.setText(setMention(comment.getStrText(), comment.getArrNick()));
			holder.mTvTime.setText(Utils.chageCommentDate(mContext, comment.getStrTime()));

			// 좋아요 여부
			if ("y".equals(comment.getStrBtn())) {
				holder.mImgLike.setBackgroundResource(R.drawable.newsfeed_like_on);
			} else {
				holder.mImgLike.setBackgroundResource(R.drawable.newsfeed_like_off);
			}
			holder.mTvLikeCnt.setText(comment.getStrLikeCnt());

			// The user's own reply can be deleted, anyone else's reported.
			if (comment.getStrNick() != null && comment.getStrNick().equals(AlsaraSetting.getNICK_NAME(mContext))) {
				holder.mTvDel.setVisibility(View.VISIBLE);
				holder.mTvReport.setVisibility(View.GONE);
			} else {
				holder.mTvDel.setVisibility(View.GONE);
				holder.mTvReport.setVisibility(View.VISIBLE);
			}

			// Tags are rewritten on every bind because recycled views still hold the position of
			// the row they showed before.
			holder.mImgProfile.setTag(position);
			holder.mTvNick.setTag(position);
			holder.mLayoutLike.setTag(position);
			holder.mTvReport.setTag(position);
			holder.mTvDel.setTag(position);

			holder.mImgProfile.setOnClickListener(mClick);
			holder.mTvNick.setOnClickListener(mClick);
			holder.mLayoutLike.setOnClickListener(mClick);
			holder.mTvReport.setOnClickListener(mClick);
			holder.mTvDel.setOnClickListener(mClick);
		}

		return convertView;
	}

	/**
	 * Colours every mentioned nick that appears in the reply text.
	 */
	private CharSequence setMention(String text, String[] mention) {
		// A null text yields an empty string and a null mention array yields the text unchanged,
		// so getView never gets a null to set.
		if (text == null)
			return "";
		if (mention == null)
			return text;

		SpannableString span = new SpannableString(text);
		for (String nick : mention) {
			// Blank or null nicks are skipped; without this, indexOf("") would match at every
			// index.
			if (nick == null || nick.trim().length() == 0)
				continue;
			nick = nick.trim();
			// Finds every occurrence, not just the first. For text "bob and bob" and nick "bob",
			// spans cover 0-3 and 8-11, and the next search from 11 returns -1.
			int start = text.indexOf(nick);
			while (start >= 0) {
				span.setSpan(new ForegroundColorSpan(Color.parseColor("#e82b47")), start, start + nick.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Searching from the end of the last match keeps the loop moving forward and never
				// colours overlapping matches.
				start = text.indexOf(nick, start + nick.length());
			}
		}
		return span;
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	public class Holder {
		FadeInRoundedImageView mImgProfile;
		TextView mTvBest, mTvNick, mTvFanName, mTvText, mTvTime, mTvLikeCnt, mTvReport, mTvDel;
		LinearLayout mLayoutLike;
		ImageView mImgLike;
	}
}
