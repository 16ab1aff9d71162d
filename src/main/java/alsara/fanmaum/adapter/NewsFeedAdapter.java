/*
 * Feeds a list or grid view with news-feed rows, each showing a title, text, nickname, like and
 * reply counts, a formatted date, an optional remote image with a GIF badge, and a like icon
 * chosen by the item's button flag. Rows are recycled through a Holder stored as the row view's
 * tag, so getView inflates only when no view is passed in and otherwise just rebinds. All
 * clickable parts share the one listener given to the constructor, and each carries the row
 * position as a tag so that listener can tell which item was hit. add appends and refreshes the
 * view, while updateList and removeList change the data without calling notifyDataSetChanged, so
 * callers must refresh afterwards.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import alsara.fanmaum.R;
import alsara.fanmaum.StaggeredGridView.STGVImageView;
import alsara.fanmaum.list.NewsFeedList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

public class NewsFeedAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * The constructor keeps the caller's list object, so add and updateList change the caller's
     * list as well, until removeList swaps in a new one.
     */
    private ArrayList<NewsFeedList> mList = null;
    private LayoutInflater layout_In = null;
    /**
     * Overwritten on every getView call, so it describes only the row currently being bound.
     */
    private Holder holder;

    private View.OnClickListener mOnClickListener = null;

    public NewsFeedAdapter(Context context, ArrayList<NewsFeedList> list,  View.OnClickListener OnClickListener)
    {
        mList = list;
        mContext = context;
        layout_In = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOnClickListener = OnClickListener;
    }

    public void add(NewsFeedList data)
    {
        mList.add(data);
        notifyDataSetChanged();
    }

    public void removeList(){
        // Replaces the list instead of clearing it, so the list passed to the constructor is no
        // longer touched and later add or updateList calls go to the new empty list.
        mList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public NewsFeedList getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row; item identity is carried by the position tags set in getView
        // instead.
        return 0;
    }

    /**
     * Cached child views of one inflated row, kept as the row view's tag so recycled rows skip
     * findViewById.
     */
    public class Holder {
        STGVImageView mImgView;
        TextView mTvTitle, mTvText, mTvNick, mTvDate, mTvLikeCnt, mTvReplyCnt;
        LinearLayout mLayout;
        ImageView mImgLike, mImgGif;
        RelativeLayout mLayoutLeft, mLayoutRight, mLayoutBackground;
        ProgressBar mProgress;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null ) {
            holder = new Holder();
            convertView = layout_In.inflate(R.layout.list_newsfeed, null);
            holder.mLayoutBackground = (RelativeLayout) convertView.findViewById(R.id.listnewsfeed_layout01);
            holder.mImgView = (STGVImageView) convertView.findViewById(R.id.listnewsfeed_img01);
            holder.mLayoutLeft = (RelativeLayout) convertView.findViewById(R.id.listnewsfeed_leftlayout);
            holder.mLayoutRight = (RelativeLayout) convertView.findViewById(R.id.listnewsfeed_rightlayout);
            holder.mImgLike = (ImageView) convertView.findViewById(R.id.listnewsfeed_img02);
            holder.mProgress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.listnewsfeed_tv01);
            holder.mTvText = (TextView) convertView.findViewById(R.id.listnewsfeed_tv02);
            holder.mTvNick = (TextView) convertView.findViewById(R.id.listnewsfeed_tv03);
            holder.mTvDate = (TextView) convertView.findViewById(R.id.listnewsfeed_tv04);
            holder.mTvLikeCnt = (TextView) convertView.findViewById(R.id.listnewsfeed_tv05);
            holder.mTvReplyCnt = (TextView) convertView.findViewById(R.id.listnewsfeed_tv06);
            holder.mImgGif = (ImageView) convertView.findViewById(R.id.listnewsfeed_gif);
            convertView.setTag(holder);
        }
        else holder = (Holder) convertView.getTag();
        
        final NewsFeedList newsfeed = mList.get(position);
        // A null item leaves a recycled view showing the previous item's content and tags.
        if (newsfeed != null) {
            holder.mTvTitle.setText(newsfeed.getStrTitle());
            holder.mTvText.setText(newsfeed.getStrText());
            holder.mTvNick.setText(newsfeed.getStrNick());
            holder.mTvLikeCnt.setText(newsfeed.getStrLikeCnt());
            holder.mTvReplyCnt.setText(newsfeed.getStrReplyCnt());
            // A width string containing "null" means no size is known, so the image view keeps its
            // earlier mWidth and mHeight; otherwise both width and height must be integer strings
            // or parseInt throws NumberFormatException.
            if(!(newsfeed.getStrWidth().contains("null"))){
                holder.mImgView.mWidth = Integer.parseInt(newsfeed.getStrWidth());
                holder.mImgView.mHeight = Integer.parseInt(newsfeed.getStrHeight());
            }

            if(!(newsfeed.getStrIcon().contains("null"))) {
                // Checks the text after the last '.' of the icon string, e.g. "img/pic.gif" gives
                // "gif" and shows the badge; with no '.' lastIndexOf returns -1 and the whole
                // string is checked.
                if(newsfeed.getStrIcon().substring(newsfeed.getStrIcon().lastIndexOf(".")+1,newsfeed.getStrIcon().length()).contains("gif")){
                    holder.mImgGif.setVisibility(View.VISIBLE);
                }
                else{
                    holder.mImgGif.setVisibility(View.GONE);
                }
                // Shown again here because a recycled row may have hidden them in the no-image
                // branch below.
                holder.mProgress.setVisibility(View.VISIBLE);
                holder.mImgView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(newsfeed.getStrIcon(), holder.mImgView);
            }
            else{
                holder.mImgView.setVisibility(View.GONE);
                holder.mProgress.setVisibility(View.GONE);
                holder.mImgGif.setVisibility(View.GONE);
            }
            holder.mTvDate.setText(Utils.chageCommentDate(mContext,newsfeed.getStrTime()));
            //좋아요 여부
            if (newsfeed.getStrBtn().equals("y")) {
                // Only the exact string "y" shows the filled icon; any other value, including "Y",
                // shows the empty one.
                holder.mImgLike.setBackgroundResource(R.drawable.newsfeed_like_on);
            } else {
                holder.mImgLike.setBackgroundResource(R.drawable.newsfeed_like_off);
            }
            // Three keyed tags (position, like icon, like-count text) let the shared click
            // listener reach that row's like views directly.
            holder.mLayoutLeft.setTag(R.string.newsfeedpopupxml01, position);
            holder.mLayoutLeft.setTag(R.string.newsfeedpopupxml02,holder.mImgLike);
            holder.mLayoutLeft.setTag(R.string.newsfeedpopupxml03,holder.mTvLikeCnt);
            holder.mImgView.setTag(position);
            holder.mLayoutRight.setTag(position);
            holder.mLayoutBackground.setTag(position);
            // All four targets use the same listener and carry the same position, so the listener
            // has to tell them apart by the clicked view itself.
            holder.mLayoutRight.setOnClickListener(mOnClickListener);
            holder.mLayoutLeft.setOnClickListener(mOnClickListener);
            holder.mLayoutBackground.setOnClickListener(mOnClickListener);
            holder.mImgView.setOnClickListener(mOnClickListener);
        }
        return convertView;
    }

    public void updateList(ArrayList<NewsFeedList> newlist){
        // Refills the current list object in place and sends no refresh; passing the adapter's own
        // list here would clear it first and leave it empty.
        mList.clear();
        mList.addAll(newlist);
    }
}
