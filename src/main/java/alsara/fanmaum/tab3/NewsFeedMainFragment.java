/*
 * Builds the news feed tab: it asks the server for the category list, turns the reply into a
 * horizontal row of tappable category items, and shows the selected category's feed in a child
 * NewsFeedFragment. setView runs from onActivityCreated, starts the category request and sets up
 * the scroll view's edge callback. The reply comes back through onTask into getJsonData1, which
 * rebuilds the row and opens the default category. Taps on the row go through mClick, which
 * recolors the row and calls onNewsFeed to swap the child fragment. onReFresh repeats the whole
 * category load.
 */
package alsara.fanmaum.tab3;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.left.timeline.CustomHorizontalScrollView;
import alsara.fanmaum.list.NewsFeedList;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

/*
 * 설명 : 뉴스피드 부모 프래그먼트
 */
public class NewsFeedMainFragment extends Fragment implements OnTask {
    // 뉴스피드 객체 생성
    public static NewsFeedMainFragment getInstance(){
        NewsFeedMainFragment mMain = new NewsFeedMainFragment();
        return mMain;
    }

    Context mContext;
    View mView;
    CustomHorizontalScrollView mHorizontal;             // 상단 게시판 리스트 HorizontalScrollView
    LinearLayout mLayoutScroll;                         // 상단 게시판 리스트 LinearLayout
    ImageView mImgLeft, mImgRight;                      // 오른쪽 ,왼쪽 버튼

    List<NameValuePair> mParams;
    AsyncTask mAsyncTask;
    Button mUpload;

    // 뉴스피드 메인 목록 리스트
    ArrayList<NewsFeedList> mArrayNewsFeed;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in mView and reused whenever the fragment's view is created
        // again, so the category row and its listeners survive.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_newsfeedmain, null);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setView();          // view 초기 설정
    }

    private void setView() {
        // mContext must be set before setHttpCategory, which passes it to Utils.setHttp.
        mContext = getActivity();

        if(mView == null) {
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_newsfeedmain, null);
        }

        // 상단게시판 리스트 가져오기 위한 http통신
        setHttpCategory();

        // getJsonData1 clears and refills this list on every reply, and onNewsFeed passes it to
        // the child fragment.
        mArrayNewsFeed = new ArrayList<>();

        mHorizontal = (CustomHorizontalScrollView) mView.findViewById(R.id.frag3_layout01);
        mLayoutScroll = (LinearLayout) mView.findViewById(R.id.newsfeed_layout);
        mImgLeft = (ImageView) mView.findViewById(R.id.newsfeed_left);
        mImgRight = (ImageView) mView.findViewById(R.id.newsfeed_right);


        // The arrow hints follow the scroll edge. At the LEFT edge only the right arrow shows, at
        // the RIGHT edge only the left arrow shows, and for any other direction value both are
        // hidden.
        mHorizontal.setOnEdgeTouchListener( new CustomHorizontalScrollView.OnEdgeTouchListener() {
            @Override
            public void onEdgeTouch(CustomHorizontalScrollView.DIRECTION direction) {
                if( direction == CustomHorizontalScrollView.DIRECTION.LEFT){
                    mImgLeft.setVisibility(View.GONE);
                    mImgRight.setVisibility(View.VISIBLE);
                }else if(direction == CustomHorizontalScrollView.DIRECTION.RIGHT){
                    mImgLeft.setVisibility(View.VISIBLE);
                    mImgRight.setVisibility(View.GONE);
                }else{
                    mImgLeft.setVisibility(View.GONE);
                    mImgRight.setVisibility(View.GONE);
                }
            }
        } );
    }

    // 뉴스피드 카테고리를 가져오기 위한 http 통신
    private void setHttpCategory() {
        // Each call sends a new, empty parameter list. The reply is tagged with
        // AsyncTaskValue.DATA1 so that onTask can route it.
        mParams = new ArrayList<>();
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.NEWSFEED_CATEGORY, AsyncTaskValue.DATA1, this);
    }

    @Override
    public void onTask(int output, String result) {
        // Only the DATA1_NUM reply is handled; any other output code is ignored.
        switch (output) {
            case AsyncTaskValue.DATA1_NUM:
                getJsonData1(result);
                break;
        }
    }

    // 상단 게시판 목록 만들기 위한 result
    private void getJsonData1(String result) {
        // The row and the category list are both emptied first, so a refresh replaces the old
        // items instead of adding to them.
        mLayoutScroll.removeAllViews();
        mArrayNewsFeed.removeAll(mArrayNewsFeed);
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                String newsfeed_category_srl = jsonArray.getJSONObject(i).getString("newsfeed_category_srl");
                String category = jsonArray.getJSONObject(i).getString("category");

                // Index 1 is skipped entirely and gets no view and no list entry. Index 0 becomes
                // the BEST image and is also kept out of mArrayNewsFeed, so the list holds only
                // the entries from index 2 onward.
                if(i!=1){
                    if (i != 0) {
                        mArrayNewsFeed.add(new NewsFeedList(category, newsfeed_category_srl));
                    }

                    // mLayoutParam places the label or BEST image. mLayoutParam2 places the
                    // separator line that follows it.
                    LinearLayout.LayoutParams mLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams mLayoutParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    mLayoutParam.gravity = Gravity.CENTER_VERTICAL;
                    mLayoutParam2.gravity = Gravity.CENTER_VERTICAL;

                    TextView mText = new TextView(mContext);
                    ImageView mImage = new ImageView(mContext);
                    ImageView bestmImage = new ImageView(mContext);

                    mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    mText.setText(category);

                    // 뉴스피드 맨앞 best 표시
                    if (i == 0) {
                        mLayoutParam.leftMargin = Utils.getDP(mContext, 20);
                        mLayoutParam2.leftMargin = Utils.getDP(mContext, 20);
                        bestmImage.setBackgroundResource(R.drawable.best_off);

                    } else if (i == jsonArray.length() - 1) {
                        // The last entry gets a right margin so the row ends with padding. No
                        // separator follows it, so mLayoutParam2 is left unset here.
                        mLayoutParam.leftMargin = Utils.getDP(mContext, 20);
                        mLayoutParam.rightMargin = Utils.getDP(mContext, 20);

                        mText.setTextColor(Color.parseColor("#7f7f7f"));        // 마지막 항목은 회색 글씨, 오른쪽 여백 추가
                    } else {
                        mLayoutParam.leftMargin = Utils.getDP(mContext, 20);
                        mLayoutParam2.leftMargin = Utils.getDP(mContext, 20);


                        //BEST 제외한 다른 뉴스피드는 회색 글씨로 표시
                        mText.setTextColor(Color.parseColor("#7f7f7f"));
                        // 세 번째 항목을 선택 상태로 표시하고 불러오기
                        if (i == 2) {
                            // Index 2 is the first text label, so it starts selected in red and
                            // its feed loads at once. If the array has exactly three entries,
                            // index 2 is also the last one, the branch above takes it instead, and
                            // nothing is preselected.
                            mText.setTextColor(Color.parseColor("#e82b47"));
                            onNewsFeed(newsfeed_category_srl);
                        }
                    }
                    mImage.setLayoutParams(mLayoutParam2);
                    mImage.setBackgroundResource(R.drawable.newsfeed_tap_line);

                    // Index 0 adds the BEST image; every other kept index adds its text label. The
                    // category serial is stored as the tag so that mClick can match a tap to its
                    // item.
                    if (i == 0) {
                        bestmImage.setLayoutParams(mLayoutParam);
                        bestmImage.setTag(newsfeed_category_srl);
                        bestmImage.setOnClickListener(mClick);
                        mLayoutScroll.addView(bestmImage);
                    } else {
                        mText.setLayoutParams(mLayoutParam);
                        mText.setTag(newsfeed_category_srl);
                        mText.setOnClickListener(mClick);
                        mLayoutScroll.addView(mText);
                    }

                    // A separator follows every item except the last, so items sit at even child
                    // positions and separators at odd ones. With five entries (0 to 4), the
                    // children are BEST, line, label 2, line, label 3, line, label 4, which puts
                    // the items at 0, 2, 4 and 6.
                    if (i != jsonArray.length() - 1) {
                        mLayoutScroll.addView(mImage);
                    }
                }
            }
        } catch (Exception e) {
            // A malformed entry ends the loop at that point, and any items already added stay in
            // the row.
            e.printStackTrace();
        }
        mHorizontal.fullScroll(View.FOCUS_LEFT);
    }

    // 클릭 리스너
    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only even child positions are items: position 0 is the BEST ImageView and the others
            // are TextViews. Each item is reset to its unselected look, then the item whose tag
            // matches the tapped view is highlighted and its feed is loaded.
            for (int i = 0; i < mLayoutScroll.getChildCount(); i++) {
                if (i % 2 == 0) {
                    String categorysrl = (String) v.getTag();
                    if (i != 0) {
                        TextView text = (TextView) mLayoutScroll.getChildAt(i);
                        text.setTextColor(Color.parseColor("#7f7f7f"));
                        String recategorysrl = (String) text.getTag();
                        if (recategorysrl.equals(categorysrl)) {
                            text.setTextColor(Color.parseColor("#e82b47"));
                            onNewsFeed(categorysrl);
                        }
                    } else {
                        ImageView text = (ImageView) mLayoutScroll.getChildAt(i);
                        String recategorysrl = (String) text.getTag();
                        text.setBackgroundResource(R.drawable.best_off);
                        if (recategorysrl.equals(categorysrl)) {
                            text.setBackgroundResource(R.drawable.best_on);
                            onNewsFeed(categorysrl);
                        }
                    }
                }
            }
        }
    };

    /**
     * Each call builds a new NewsFeedFragment with the chosen serial under "srl" and the category
     * list under "board". It then replaces whatever is in frame_newsfeed under the tag "newsfeed".
     * commitAllowingStateLoss lets the replace run even after the activity has saved its state.
     */
    private void onNewsFeed(String srl) {
        NewsFeedFragment newsFeed = new NewsFeedFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Bundle b = new Bundle();
        b.putString("srl", srl);
        b.putParcelableArrayList("board",mArrayNewsFeed);
        newsFeed.setArguments(b);
        transaction.replace(R.id.frame_newsfeed, newsFeed,"newsfeed");
        transaction.commitAllowingStateLoss();
    }

    // 결과값을 하위 뉴스피드 프래그먼트로 전달
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for these two request codes are passed to the child fragment, found by the
        // "newsfeed" tag that onNewsFeed assigns.
        if (requestCode == 10012 || requestCode == 10018) {
            Fragment frag = getFragmentManager().findFragmentByTag("newsfeed");
            frag.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 뉴스피드 카테고리 새로고침
    public void onReFresh(){
        setHttpCategory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView reuses mView, so it is detached from its old parent here. A view that still
        // has a parent cannot be added to another container.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
    }
}
