/*
 * Binds TalkList entries to list_friendtalk rows, each with a profile image, a notice marker, a
 * nickname, the message text and a time. Rows are recycled through a Holder kept in the view tag,
 * so every view the row changes is set again on each bind. The caller's list is held directly, and
 * add appends an entry and calls notifyDataSetChanged so the list redraws.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.list.TalkList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

public class FriendTalkAdapter extends BaseAdapter {

    private ArrayList<TalkList> mList = null;
    private LayoutInflater layout_In = null;

    Context mContext;

    public FriendTalkAdapter(Context con, ArrayList<TalkList> list) {
        this.mList = list;
        this.mContext = con;
        this.layout_In = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(TalkList data) {
        this.mList.add(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public TalkList getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;

        if (convertView == null) {

            holder = new Holder();
            convertView = layout_In.inflate(R.layout.list_friendtalk, null);

            holder.mImgProfile = (ImageView) convertView.findViewById(R.id.listfriendtalk_img01);
            holder.mImgNoti = (ImageView) convertView.findViewById(R.id.listfriendtalk_noti);
            holder.mTvNick = (TextView) convertView.findViewById(R.id.listfriendtalk_tv01);
            holder.mTvText = (TextView) convertView.findViewById(R.id.listfriendtalk_tv02);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.listfriendtalk_tv03);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        TalkList talk = mList.get(position);

        if (talk != null) {

            // An icon string that contains "null" cancels any pending load on this recycled view
            // and shows the decoded profile_basic02 bitmap instead.
            if(talk.getStrIcon().contains("null")){
                ImageLoader.getInstance().cancelDisplayTask(holder.mImgProfile);
                Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.profile_basic02);
                holder.mImgProfile.setImageBitmap(bm);
            }
            else {

                ImageLoader.getInstance().displayImage(talk.getStrIcon(), holder.mImgProfile);
            }

            // Both branches set the visibility, so a recycled row never keeps the marker from its
            // previous entry. Only the exact string "1" shows the marker.
            if (talk.getIsMe().equals("1")) {

                holder.mImgNoti.setVisibility(View.VISIBLE);
            } else {

                holder.mImgNoti.setVisibility(View.GONE);
            }

            holder.mTvNick.setText(talk.getStrNick());
            holder.mTvText.setText(talk.getStrText());

            // The raw date string is formatted by Utils.getMessageTime, with false as its third
            // argument, before it reaches the time view.
            String time = Utils.getMessageTime(mContext, talk.getStrDate(), false);

            holder.mTvTime.setText(time);
        }

        return convertView;
    }

    /**
     * Holds the row's five child views so recycled rows can skip findViewById.
     */
    public class Holder {

        ImageView mImgProfile;
        ImageView mImgNoti;
        TextView mTvNick;
        TextView mTvText;
        TextView mTvTime;
    }
}
