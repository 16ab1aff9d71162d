/*
 * Shows hashtag search results as rows with a red "#" prefix before the tag and an optional count
 * line. getView reuses row views through a tagged Holder. When a count is present it is formatted
 * by Utils.getPoint and placed into one of two string templates, chosen by the boolean given to
 * the constructor. add() appends to the caller's list and notifies the view.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.list.SearchTagList;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class SearchTagAdapter extends BaseAdapter {

    Context mContext;

    private ArrayList<SearchTagList> mList = null;
    private LayoutInflater layout_In = null;

    /**
     * Set from the constructor's where argument; it picks the listtagresult02 template when true
     * and listtagresult01 when false.
     */
    boolean isUser = false;

    public SearchTagAdapter(Context context, ArrayList<SearchTagList> list, boolean where) {
        this.mContext = context;
        this.mList = list;
        this.layout_In = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.isUser = where;
    }

    /**
     * Appends to the caller's list and notifies, so the new tag appears on the next layout pass.
     */
    public void add(SearchTagList data) {
        mList.add(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mList.size();
    }

    @Override
    public SearchTagList getItem(int position) {
        return this.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = null;

        if (convertView == null) {
            holder = new Holder();

            convertView = layout_In.inflate(R.layout.list_searchtag, null);

            holder.mTvKeyWord = (TextView) convertView
                    .findViewById(R.id.searchtag_tv01);

            holder.mTvCount = (TextView) convertView
                    .findViewById(R.id.searchtag_tv02);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        SearchTagList data = mList.get(position);

        if (data != null) {

            // Only the "#" is wrapped in a red font tag; the tag text is appended unchanged and
            // then parsed as HTML along with it.
            holder.mTvKeyWord.setText(Html.fromHtml("<font color=#e82b47>#</font> " + data.getStrHashTag()));

            // A null count hides the count view; otherwise it is made visible again, since a
            // recycled row may have been hidden.
            if (data.getStrCount() != null) {
                holder.mTvCount.setVisibility(View.VISIBLE);
                if (isUser) {
                    String strList01 = mContext.getString(R.string.listtagresult02);
                    // Utils.getPoint formats the count, which then replaces the {NUMBER}
                    // placeholder in the chosen template.
                    strList01 = strList01.replace("{NUMBER}", Utils.getPoint(data.getStrCount()));

                    holder.mTvCount.setText(strList01);
                } else {
                    String strList01 = mContext.getString(R.string.listtagresult01);
                    strList01 = strList01.replace("{NUMBER}", Utils.getPoint(data.getStrCount()));

                    holder.mTvCount.setText(strList01);
                }
            } else
                holder.mTvCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class Holder {

        TextView mTvKeyWord;
        TextView mTvCount;
    }

}
