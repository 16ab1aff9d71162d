/*
 * Binds notification rows to a list view. Each row shows the sender's picture, a headline built
 * from a string template chosen by the alert type, the quoted text and a relative time. Rows are
 * recycled through a Holder kept in the view tag. Template placeholders such as {NICK} are
 * replaced by red font markup and rendered with Html.fromHtml.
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
import alsara.fanmaum.list.AlertList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

public class AlertAdapter extends BaseAdapter
{
	/**
	 * Shared by reference with the caller; add appends to it and refreshes the view.
	 */
	private ArrayList<AlertList> mList = null;
	private LayoutInflater layout_In = null;
	private Context mContext = null;
	private View.OnClickListener mOnClickListener = null;

	public AlertAdapter(
			final Context context,
			final ArrayList<AlertList> list,
			final View.OnClickListener mOnClickListener)
	{
		this.mList = list;
		mContext = context;
		layout_In = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mOnClickListener = mOnClickListener;
	}

	public void add(final AlertList data)
	{
		mList.add(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public AlertList getItem(final int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(final int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View v, final ViewGroup parent)
	{
		Holder holder = null;

		if (v == null)
		{
			holder = new Holder();

			v = layout_In.inflate(R.layout.list_alert, null);

			holder.mImgProfile = (ImageView) v.findViewById(R.id.listalert_profile);
			holder.mTvTitle = (TextView) v.findViewById(R.id.listalert_tv01);
			holder.mTvText = (TextView) v.findViewById(R.id.listalert_tv02);
			holder.mTvDate = (TextView) v.findViewById(R.id.listalert_tv03);

			v.setTag(holder);
		}
		else
		{
			holder = (Holder) v.getTag();
		}

		AlertList alert = mList.get(position);

		if (alert != null)
		{
			// An icon URL containing "null" shows the default picture. The pending load is
			// cancelled first, so a recycled view is not later filled with an older row's image.
			if (alert.getStrIcon().contains("null"))
			{
				ImageLoader.getInstance().cancelDisplayTask(holder.mImgProfile);
				holder.mImgProfile.setImageBitmap(null);
				holder.mImgProfile.setBackgroundResource(R.drawable.profile_basic01);
			}
			else
			{
				ImageLoader.getInstance().displayImage(alert.getStrIcon(), holder.mImgProfile);
			}

			String nick = alert.getStrNick();

			// The default body is the quoted title, and the mention branch replaces it.
			holder.mTvText.setText("\"" + alert.getStrTitle() + "\"");

			if (alert.getStrType().equals("mention"))
			{

				String content = alert.getStrTitle();

				// 엠션 지워지는 과정에는 엠션닉네임 앞에 !@#을 붙여주었음
				// 이것 때문에 또 지워지는 것이 있어서 여기서 한번 더
				String mentionnick = alert.getStrHeart();
				// The heart field holds a bracketed list of quoted nicks. For ["ab","cd"] the
				// outer brackets are stripped and the rest is split on commas. Each piece then
				// loses its first and last character, giving ab and cd, and "!@#ab" and "!@#cd"
				// are removed from the content.
				mentionnick = mentionnick.substring(1, mentionnick.length() - 1);
				String[] arymention = mentionnick.split(",");

				for (int i = 0; i < arymention.length; i++)
				{

					content = content.replace("!@#" + arymention[i].substring(1, arymention[i].length() - 1), "");
				}

				String mention = mContext.getString(R.string.mention);
				String text = mContext.getString(R.string.alert01).replace("{NICK}", "<font color=#e82b47>" + nick + "</font>")
						.replace("{MENTION}", "<font color=#e82b47>" + mention + "</font>");

				holder.mTvTitle.setText(Html.fromHtml(text));
				// Removes at most one leading space from the cleaned content.
				if (content.startsWith(" ")) content = content.substring(1);
				holder.mTvText.setText("\"" + content + "\"");
			}
			else if (alert.getStrType().equals("reply"))
			{
				String reply = mContext.getString(R.string.reply);
				String text = mContext.getString(R.string.alert02).replace("{NICK}", "<font color=#e82b47>" + nick + "</font>")
						.replace("{REPLY}", "<font color=#e82b47>" + reply + "</font>");

				holder.mTvTitle.setText(Html.fromHtml(text));
			}
			else if (alert.getStrType().equals("newsfeed"))
			{
				String cagegory = alert.getStrBoard();
				String text = mContext.getString(R.string.alert03).replace("{NICK}", "<font color=#e82b47>" + nick + "</font>")
						.replace("{CATEGORY}", "<font color=#e82b47>" + cagegory + "</font>");

				holder.mTvTitle.setText(Html.fromHtml(text));
			}
			else if (alert.getStrType().equals("support"))
			{
				String star = alert.getStrName();
				// For support alerts the heart count, followed by the maum string, fills {NUMBER}.
				String heart = alert.getStrHeart() + mContext.getString(R.string.maum);

				String text = mContext.getString(R.string.alert04).replace("{NICK}", "<font color=#e82b47>" + nick + "</font>")
						.replace("{STAR}", "<font color=#e82b47>" + star + "</font>")
						.replace("{NUMBER}", "<font color=#e82b47>" + heart + "</font>");

				holder.mTvTitle.setText(Html.fromHtml(text));
			}
			else if (alert.getStrType().equals("best_newsfeed"))
			{
				String best = mContext.getString(R.string.best);
				String text = mContext.getString(R.string.alert05).replace("{NICK}", "<font color=#e82b47>" + nick + "</font>")
						.replace("{BEST}", "<font color=#e82b47>" + best + "</font>");

				holder.mTvTitle.setText(Html.fromHtml(text));
			}

			// strip the separators from the timestamp before formatting it
			String date = alert.getStrTime().replace(":", "").replace("-", "").replace(" ", "");
			// The digits-only time is formatted by Utils.getMessageTime with false.
			holder.mTvDate.setText(Utils.getMessageTime(mContext, date, false));
		}

		return v;
	}

	/**
	 * View references are looked up once per inflated row and reused when the row is recycled.
	 */
	public class Holder
	{
		ImageView mImgProfile;
		TextView mTvTitle;
		TextView mTvText;
		TextView mTvDate;

	}

}
