/*
 * Hosts the search tab: four category buttons, a child frame that shows the chosen category's
 * keyword list, and a cloud of suggested hashtags loaded over HTTP. Tapping a category sets the
 * host's mIntSearch to 1–4 and calls fragmentReplace with index 0–3. That call swaps the matching
 * Search*Fragment into frame_searchmain and highlights the button's label. The hashtag request is
 * sent from setView, and its reply comes back through onTask into getJsonData1, which fills
 * mViewTag. onCursor and unCursor let the host hide the scrolling content or show it again.
 */
package alsara.fanmaum.tab4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.tag.Tag;
import alsara.fanmaum.tag.TagCloudLinkView;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMainFragment extends Fragment implements OnTask{

    Context mContext;
    View mView;

    TabMainActivity mTabActivity;

    /**
     * Index of the category shown in the child frame. -1 means none is shown, so the first tap on
     * any of the four categories replaces the frame.
     */
    public int mBtnNumber = -1;

    List<NameValuePair> mParams;
    AsyncTask mAsyncTask;

    public TextView[] mText;
    RelativeLayout[] mLayout;

    ArrayList<Tag> mArrayListTag;
    TagCloudLinkView mViewTag;

    ScrollView mScroll;

    /**
     * Each layout id sets mIntSearch one higher than the fragment index it passes. For example,
     * layout03 gives mIntSearch 3 and fragment index 2.
     */
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.searchmain_layout01:
                    mTabActivity.mIntSearch = 1;
                    fragmentReplace(0);
                    break;
                case R.id.searchmain_layout02:
                    mTabActivity.mIntSearch = 2;
                    fragmentReplace(1);
                    break;
                case R.id.searchmain_layout03:
                    mTabActivity.mIntSearch = 3;
                    fragmentReplace(2);
                    break;
                case R.id.searchmain_layout04:
                    mTabActivity.mIntSearch = 4;
                    fragmentReplace(3);
                    break;
            }
        }
    };

    public static SearchMainFragment getInstance(){
        SearchMainFragment mMain = new SearchMainFragment();
        return mMain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mView == null)
            mView = inflater.inflate(R.layout.fragment_searchmain, null);
        return mView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setView();
    }

    private void setView() {
        mContext = getActivity();
        // mViewTag is only assigned further down in this method, so the hashtag request goes out
        // only the first time this instance is set up.
        if (mViewTag == null) setHttpGetTag();

        mScroll = (ScrollView) mView.findViewById(R.id.searchmain_scroll);

        mText = new TextView[]{(TextView) mView.findViewById(R.id.searchmain_tv01),
                (TextView) mView.findViewById(R.id.searchmain_tv02),
                (TextView) mView.findViewById(R.id.searchmain_tv03),
                (TextView) mView.findViewById(R.id.searchmain_tv04),
        };

        mLayout = new RelativeLayout[]{(RelativeLayout) mView.findViewById(R.id.searchmain_layout01),
                (RelativeLayout) mView.findViewById(R.id.searchmain_layout02),
                (RelativeLayout) mView.findViewById(R.id.searchmain_layout03),
                (RelativeLayout) mView.findViewById(R.id.searchmain_layout04),
        };

        for(int i = 0; i < mLayout.length ; i++){
            mLayout[i].setOnClickListener(mClick);
        }

        mArrayListTag = new ArrayList<Tag>();
        mViewTag = (TagCloudLinkView) mView.findViewById(R.id.searchmain_tag);
        // The tag's id, 3 or 4 as set in getJsonData1, is passed to TagResultActivity as the kind
        // extra, together with the tag text as the keyword.
        mViewTag.setOnTagSelectListener(new TagCloudLinkView.OnTagSelectListener() {
            @Override
            public void onTagSelected(Tag tag, int position) {
                int id = tag.getId();
                String keywrod = tag.getText();

                Intent intent = new Intent(mContext, TagResultActivity.class);
                intent.putExtra("keyword", keywrod);
                intent.putExtra("kind", id);
                startActivity(intent);
            }
        });
    }

    private void setHttpGetTag() {
        mParams = new ArrayList<NameValuePair>();
        // This fragment is passed as the OnTask callback, and onTask handles the reply when its
        // output equals DATA1_NUM.
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.SEARCH_TAG, AsyncTaskValue.DATA1, this);
    }

    /**
     * A repeat tap on the category already shown is ignored, so the child fragment is not rebuilt.
     * Otherwise a new instance replaces the frame content under the tag "tab4" plus the index,
     * e.g. "tab42" for the third category. The index is then recorded, the labels are recolored,
     * and the host's back button is shown if it was gone. commitAllowingStateLoss lets the swap
     * happen even after the activity has saved its state.
     */
    public void fragmentReplace(int reqNewFragmentIndex) {
        if(mBtnNumber != reqNewFragmentIndex) {
            Fragment newFragment = getFragment(reqNewFragmentIndex);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            transaction.replace(R.id.frame_searchmain, newFragment, "tab4"+String.valueOf(reqNewFragmentIndex));

            transaction.commitAllowingStateLoss();

            mBtnNumber = reqNewFragmentIndex;
            setBackground(reqNewFragmentIndex);

            if(mTabActivity.mImgBtnBack.getVisibility() == View.GONE) mTabActivity.onShowImageBtn();

        }
    }

    /**
     * Every label is first reset to gray, and then only the selected one is colored. The argument
     * must be 0–3 to index mText.
     */
    private void setBackground(int array) {
        for(int i = 0; i < mText.length ; i++){
            mText[i].setTextColor(Color.parseColor("#7f7f7f"));
        }
        mText[array].setTextColor(Color.parseColor("#e82b47"));
    }

    /**
     * Clears the highlight from all labels without choosing one. mBtnNumber is left unchanged, so
     * fragmentReplace still skips the last shown index.
     */
    public void setBackground() {
        for(int i = 0; i < mText.length ; i++){
            mText[i].setTextColor(Color.parseColor("#7f7f7f"));
        }
    }

    /**
     * Returns null for any index outside 0–3; the click handler passes only 0–3.
     */
    private Fragment getFragment(int idx) {
        Fragment newFragment = null;

        switch (idx) {
            case 0:
                newFragment = SearchOneFragment.getInstance();
                break;
            case 1:
                newFragment = SearchTwoFragment.getInstance();
                break;
            case 2:
                newFragment = SearchThreeFragment.getInstance();
                break;
            case 3:
                newFragment = SearchFourFragment.getInstance();
                break;
        }
        return newFragment;
    }

    public void onCursor() {
        mScroll.setVisibility(View.GONE);
    }

    public void unCursor() {
        // The scroll goes back to the top before the view is shown, so the content reappears from
        // its start.
        mScroll.scrollTo(0, 0);
        mScroll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The click handler and fragmentReplace read host fields through this reference, so they
        // need the fragment attached.
        mTabActivity = (TabMainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTabActivity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
    }

    @Override
    public void onTask(int output, String result) {
        // Only the DATA1_NUM reply is handled; other outputs are ignored.
        if (output == AsyncTaskValue.DATA1_NUM) {
            getJsonData1(result);
        }
    }

    /**
     * Reads the Hashtags field as text and parses it again as an array of objects that have
     * hashtag and suggest fields. Entries whose suggest is "newsfeed" become Tag id 3 and all
     * others become id 4. For example,
     * [{"hashtag":"a","suggest":"newsfeed"},{"hashtag":"b","suggest":"x"}] yields Tag(3,"a") and
     * Tag(4,"b").
     */
    private void getJsonData1(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String Hashtags = jsonObject.getString("Hashtags");

            JSONArray jsonArray = new JSONArray(Hashtags);
            for(int i = 0 ; i < jsonArray.length(); i++){
                String hashtag = jsonArray.getJSONObject(i).getString("hashtag");

                if(jsonArray.getJSONObject(i).getString("suggest").equals("newsfeed"))
                    mViewTag.add(new Tag(3, hashtag));
                else
                    mViewTag.add(new Tag(4, hashtag));
            }

        } catch (Exception e) { e.printStackTrace(); }
        // drawTags sits outside the try, so if parsing fails partway the tags added before the
        // failure are still drawn.
        mViewTag.drawTags();
    }

}
