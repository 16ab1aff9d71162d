/*
 * Binds FriendList entries to list_friendlist rows that show a profile image and a nickname. The
 * adapter holds the caller's list, and add appends an entry and asks the list view to redraw.
 * getView recycles rows through a Holder stored in each view's tag.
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
import alsara.fanmaum.list.FriendList;

import java.util.ArrayList;

public class FriendListAdapter extends BaseAdapter {

    private ArrayList<FriendList> mList = null;
    private LayoutInflater layout_In = null;

    Context mContext;

    /**
     * The context is kept so getView can decode the fallback drawable from its resources.
     */
    public FriendListAdapter(Context con, ArrayList<FriendList> list) {
        this.mList = list;
        this.mContext = con;
        this.layout_In = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(FriendList data) {
        this.mList.add(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FriendList getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;

        // Child views are looked up once, when a row is inflated; a recycled row gets them back
        // from its tag.
        if (convertView == null) {

            holder = new Holder();
            convertView = layout_In.inflate(R.layout.list_friendlist, null);

            holder.mImage01 = (ImageView) convertView.findViewById(R.id.listfriend_img01);
            holder.mTvName = (TextView) convertView.findViewById(R.id.listfriend_tv01);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        FriendList friend = mList.get(position);

        if (friend != null) {

            // When the icon string contains "null", any pending load for this recycled image view
            // is cancelled. Then profile_basic01 is decoded and set as the bitmap, so a late
            // download cannot replace it.
            if(friend.getStrIcon().contains("null")){
                ImageLoader.getInstance().cancelDisplayTask(holder.mImage01);
                Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.profile_basic01);
                holder.mImage01.setImageBitmap(bm);
            }else {
                ImageLoader.getInstance().displayImage(friend.getStrIcon(), holder.mImage01);
            }

            holder.mTvName.setText(friend.getStrNick());
        }

        return convertView;
    }

    /**
     * Caches the row's two child views so a recycled row binds without calling findViewById.
     */
    public class Holder {

        TextView mTvName;
        ImageView mImage01;
    }
}
