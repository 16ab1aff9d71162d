/*
 * Shows news feed entries as cards, each with a picture sized from its stored width and height,
 * title, text, nickname, date, like and reply counts. When built with is_search equal to 1, every
 * occurrence of the search keyword in title and text is wrapped in a red font tag and rendered
 * through Html.fromHtml. getView tags the clickable parts of each card with the row position, and
 * the like area also gets its like icon and count views, then attaches the one listener from the
 * constructor. updateList refills the current list in place, while removeList swaps in a new empty
 * list; neither one notifies the view.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.text.Html;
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

@SuppressWarnings("unused")
public class SearchResultAdapter extends BaseAdapter {

    private ArrayList<NewsFeedList> mList = null;
    private LayoutInflater layout_In = null;
    private View.OnClickListener mOnClickListener = null;

    private Context mContext;

    String mStrKeyword;
    /**
     * A value of 1 turns on keyword highlighting in getView; any other value shows title and text
     * as plain strings.
     */
    int mIntSearch;

    public SearchResultAdapter(Context context, ArrayList<NewsFeedList> list, View.OnClickListener mOnClickListener, String keyword, int is_search) {

        this.mList = list;
        this.mContext = context;
        layout_In = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mOnClickListener = mOnClickListener;

        this.mStrKeyword = keyword;
        this.mIntSearch = is_search;
    }

    public void add(NewsFeedList data) {
        mList.add(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference instead of clearing it, so the caller's list is left as it was and
     * later add or updateList calls fill only this new private list.
     */
    public void removeList() {
        this.mList = new ArrayList<NewsFeedList>();

    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public NewsFeedList getItem(int position) {
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Held as a field rather than a local, but getView assigns it again before every use, so each
     * call works only with the Holder of its own row.
     */
    private Holder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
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

            convertView.setTag(holder);

        } else {

            holder = (Holder) convertView.getTag();
        }

        NewsFeedList data = mList.get(position);

        if (data != null) {

            // In search mode, highlight the keyword in title and text
            if (mIntSearch == 1) {
                // Replacement is literal and case-sensitive: with keyword "cat", "my cat" becomes
                // "my <font color=#e82b47>cat</font>" and shows "cat" in red; other markup in the
                // title is also parsed by Html.fromHtml.
                holder.mTvTitle.setText(Html.fromHtml(data.getStrTitle().replace(mStrKeyword, "<font color=" + "#e82b47>" + mStrKeyword + "</font>")));
                holder.mTvText.setText(Html.fromHtml(data.getStrText().replace(mStrKeyword, "<font color=" + "#e82b47>" + mStrKeyword + "</font>")));
            } else {
                holder.mTvTitle.setText(data.getStrTitle());
                holder.mTvText.setText(data.getStrText());
            }


            holder.mTvNick.setText(data.getStrNick());

            holder.mTvLikeCnt.setText(data.getStrLikeCnt());
            holder.mTvReplyCnt.setText(data.getStrReplyCnt());


            // Width and height are parsed only when the width value does not contain "null"; a
            // non-numeric value makes Integer.parseInt throw NumberFormatException, and otherwise
            // a recycled image view keeps its previous size.
            if (!data.getStrWidth().contains("null")) {
                holder.mImgView.mWidth = (Integer.parseInt(data.getStrWidth()));
                holder.mImgView.mHeight = (Integer.parseInt(data.getStrHeight()));
            }

            // The progress bar and the image are shown or hidden together, depending on whether
            // there is an icon to load.
            if (!data.getStrIcon().contains("null")) {
                holder.mProgress.setVisibility(View.VISIBLE);
                holder.mImgView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(data.getStrIcon(), holder.mImgView);
            } else {

                holder.mImgView.setVisibility(View.GONE);
                holder.mProgress.setVisibility(View.GONE);
            }


            // The raw time value is turned into display text by Utils.chageCommentDate, using the
            // context.
            holder.mTvDate.setText(Utils.chageCommentDate(mContext, data.getStrTime()));


            // A button value of exactly "y" shows the liked icon; any other value shows the
            // unliked one.
            if (data.getStrBtn().equals("y"))
                holder.mImgLike.setBackgroundResource(R.drawable.newsfeed_like_on);
            else
                holder.mImgLike.setBackgroundResource(R.drawable.newsfeed_like_off);

            // Tags keyed by string resource ids give the click listener this row's position plus
            // its like icon and like count views in one lookup.
            holder.mLayoutLeft.setTag(R.string.newsfeedpopupxml01, position);
            holder.mLayoutLeft.setTag(R.string.newsfeedpopupxml02, holder.mImgLike);
            holder.mLayoutLeft.setTag(R.string.newsfeedpopupxml03, holder.mTvLikeCnt);

            // The image, the right layout and the background layout carry only the position; all
            // four clickable parts share the one constructor listener.
            holder.mImgView.setTag(position);
            holder.mLayoutRight.setTag(position);

            holder.mLayoutBackground.setTag(position);

            holder.mLayoutRight.setOnClickListener(mOnClickListener);

            holder.mLayoutLeft.setOnClickListener(mOnClickListener);
            holder.mLayoutBackground.setOnClickListener(mOnClickListener);

            holder.mImgView.setOnClickListener(mOnClickListener);

        }

        return convertView;
    }

    /**
     * Empties and refills the list currently held, in place, and does not call
     * notifyDataSetChanged, so the view shows the new rows only after the caller notifies it.
     */
    public void updateList(ArrayList<NewsFeedList> newlist) {
        mList.clear();
        mList.addAll(newlist);
    }

    /**
     * Caches the views of one inflated card so recycled cards skip repeated findViewById calls.
     */
    public class Holder {

        TextView mTvTitle;
        TextView mTvText;
        TextView mTvNick;
        TextView mTvLikeCnt;
        TextView mTvReplyCnt;
        TextView mTvDate;

        LinearLayout mLayout;
        STGVImageView mImgView;
        ImageView mImgLike;

        RelativeLayout mLayoutLeft;
        RelativeLayout mLayoutRight;

        ProgressBar mProgress;

        RelativeLayout mLayoutBackground;
    }

}
