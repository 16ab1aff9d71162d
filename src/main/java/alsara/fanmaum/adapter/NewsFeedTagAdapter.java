/*
 * Backs a list of editable tag rows, one per feed item, each an EditText holding the category name
 * plus a check icon. Rows whose category serial is "1" are locked: editing is off and the icon
 * shows the cancel image. Other rows stay editable with the add image, and a text watcher shows
 * the icon while the field has text and hides it when empty. The icon and the field both carry the
 * row position and the EditText under keyed tags, so the shared click and editor-action listeners
 * can find the row that acted. Input passes a character filter and a ten-character limit, and each
 * newly inflated EditText is also collected in mArrayEt.
 */
package alsara.fanmaum.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.list.NewsFeedList;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class NewsFeedTagAdapter extends BaseAdapter {
    Context mContext;
    private ArrayList<NewsFeedList> mList = null;
    private LayoutInflater layout_In = null;
    View.OnClickListener mClick;
    TextView.OnEditorActionListener mEdit;
    /**
     * Gets one EditText per newly inflated row view and is never pruned; recycled views are not
     * added again, so the order follows creation, not list position.
     */
    public ArrayList<EditText> mArrayEt;
    /**
     * Rejects an entire insertion unless every inserted character is allowed; returning "" drops
     * the inserted text, while returning null accepts it unchanged.
     */
    protected InputFilter eidtfilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            boolean mValue = false;
            // Allows Hangul jamo and syllables, ASCII letters and digits, space, and CJK
            // ideographs U+4E00 to U+9FFF; it is matched against the whole source, while the loop
            // below only checks start to end.
            String ps = "[ㄱ-ㅣ가-힣a-zA-Z0-9 \\u4E00-\\u9FFF]*+";
            if(Pattern.compile(ps).matcher(source).matches()) {
                int index = start;
                while (index < end) {
                    // A second check: a space passes the pattern but fails isLetterOrDigit, so
                    // typing "ab c" is dropped entirely, while "abc" passes both checks.
                    if (Character.isLetterOrDigit(source.charAt(index))) {
                        mValue = false;
                        index++;
                    } else {
                        mValue = true;
                        break;
                    }
                }
            }
            else
                mValue = true;
            if (mValue) {
                return "";
            } else {
                return null;
            }
        }
    };

    public NewsFeedTagAdapter(Context context, ArrayList<NewsFeedList> list, View.OnClickListener click, TextView.OnEditorActionListener edit)
    {
        mContext = context;
        mList = list;
        layout_In = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mClick = click;
        mArrayEt = new ArrayList<>();
        mEdit = edit;
    }

    public void add(NewsFeedList data)
    {
        mList.add(data);
        notifyDataSetChanged();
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
        // Returns 0 for every row; rows are identified by the position tags set in getView.
        return 0;
    }

    public class Holder {
        EditText mEtTag;
        ImageView mImgCheck;
        RelativeLayout mLayoutTag,mLayoutOrizin,mLayoutHide;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (convertView == null ) {
            holder = new Holder();
            convertView = layout_In.inflate(R.layout.list_newsfeedtag, null);
            holder.mImgCheck = (ImageView) convertView.findViewById(R.id.listtag_img01);
            holder.mEtTag = (EditText) convertView.findViewById(R.id.listtag_et01);
            // Only newly inflated fields are collected; see mArrayEt.
            mArrayEt.add(holder.mEtTag);
            holder.mLayoutTag = (RelativeLayout) convertView.findViewById(R.id.listtag_layout01);
            holder.mLayoutHide = (RelativeLayout) convertView.findViewById(R.id.listtag_layout02);
            convertView.setTag(holder);
        }
        else holder = (Holder) convertView.getTag();

        final NewsFeedList newsfeed = mList.get(position);
        if (newsfeed != null) {
            holder.mEtTag.setText(newsfeed.getStrCategoryName());
            holder.mEtTag.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Shows the check icon as soon as the field has text and hides it when the
                    // field is emptied.
                    if (s.length() != 0)
                        holder.mImgCheck.setVisibility(View.VISIBLE);
                    else
                        holder.mImgCheck.setVisibility(View.GONE);
                }
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
                public void onTextChanged(CharSequence s, int start, int before,int count) {}
            });
            // The last row gets tag_list unless the list has exactly 5 rows; e.g. with 3 rows,
            // rows 0-1 use tag_list2 and row 2 uses tag_list, while with 5 rows every row uses
            // tag_list2.
            if(position == mList.size()-1){
                if(mList.size() == 5)
                    holder.mLayoutTag.setBackgroundResource(R.drawable.tag_list2);
                else
                    holder.mLayoutTag.setBackgroundResource(R.drawable.tag_list);
            }
            else
                holder.mLayoutTag.setBackgroundResource(R.drawable.tag_list2);

            // Serial "1" locks the row with the icon forced visible; the else branch re-enables
            // editing, which matters when a recycled view was locked before.
            if (newsfeed.getStrCategorySrl().equals("1")) {
                holder.mEtTag.setEnabled(false);
                holder.mImgCheck.setVisibility(View.VISIBLE);
                holder.mImgCheck.setBackgroundResource(R.drawable.tag_cancle);
            }
            else{
                holder.mEtTag.setEnabled(true);
                holder.mImgCheck.setBackgroundResource(R.drawable.tag_add);
            }
            // Keyed tags hand the click listener the row position and that row's EditText.
            holder.mImgCheck.setTag(R.string.newsfeedtagxml01,position);
            holder.mImgCheck.setTag(R.string.newsfeedtagxml02,holder.mEtTag);

            holder.mImgCheck.setOnClickListener(mClick);

            // The extra layout appears only under the last row.
            if(position == mList.size()-1)
                holder.mLayoutHide.setVisibility(View.VISIBLE);
            else
                holder.mLayoutHide.setVisibility(View.GONE);
        }
        // Set even when the item is null, so every bound field has input rules and a position; the
        // character filter runs before LengthFilter caps the text at 10 characters.
        holder.mEtTag.setFilters(new InputFilter[]{eidtfilter, new InputFilter.LengthFilter(10)});
        holder.mEtTag.setOnEditorActionListener(mEdit);
        holder.mEtTag.setTag(R.string.newsfeedtagxml01,position);
        holder.mEtTag.setTag(R.string.newsfeedtagxml02,holder.mEtTag);
        return convertView;
    }
}
