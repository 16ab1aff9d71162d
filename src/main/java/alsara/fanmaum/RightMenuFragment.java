/*
 * Drives the right-hand star menu. It asks the server for the star list and builds one row list:
 * the user's favorite stars first, then every other star, then a closing row whose star id is
 * "!@#". The user can filter that list, pick a star or change a favorite. Every request goes
 * through Utils.setHttp with this fragment as the OnTask callback, and onTask sends each reply, by
 * its AsyncTaskValue code, to the matching parser or follow-up request. mIntPosition holds the
 * last tapped row and is shared by the click listeners, onActivityResult and setStarSelect, which
 * each read it from whichever list is visible.
 */
package alsara.fanmaum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import alsara.fanmaum.adapter.RightMenuAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.left.msg.TalkActivity;
import alsara.fanmaum.list.RightList;
import alsara.fanmaum.profile.RankAllActivity;
import alsara.fanmaum.right.RightMenuPopupActivity;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class RightMenuFragment extends Fragment implements OnTask {

    /**
     * Set to the host activity in onActivityCreated; setStarSelect and setHttpStarSelect also cast
     * it to BaseActivity to close the menu.
     */
    Context mContext;
    View mView;
    EditText mEdit;
    ListView mLvAll, mLvSearch;

    /**
     * mStarAllList holds the favorite rows, then the remaining stars, then the closing row.
     * mStarUpList holds copies of only the favorite rows, so its size is the index where the other
     * stars begin in mStarAllList. mSearchList is rebuilt on each text change.
     */
    ArrayList<RightList> mStarAllList, mStarUpList, mSearchList;
    RightMenuAdapter mAdapterAll, mAdapterSearch;

    /**
     * Index of the last tapped row, in mStarAllList or mSearchList depending on which ListView is
     * visible at the time it is read.
     */
    int mIntPosition;
    /**
     * Replaced with a new list before every request, so parameters never carry over between calls.
     */
    List<NameValuePair> mParams;
    AsyncTask mAsyncTask;

    /**
     * Set in onAttach and cleared in onDetach; code that uses it after detach meets null.
     */
    TabMainActivity mActivity;
    /**
     * Static handle to the live fragment: null until onActivityCreated and set back to null in
     * onDestroy.
     */
    public static RightMenuFragment mRightContext;

    /**
     * Keeps the first inflated view in mView and returns it on later calls, so a rebuilt view
     * hierarchy reuses the same widgets and the listeners bound to them in setView.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_right, null);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Logs the saved state at error level on every call.
        Log.e(getClass().getSimpleName(), String.valueOf(savedInstanceState));

        // The list request and setView run only when there is no saved state.
        if (savedInstanceState == null) {
            mContext = getActivity();
            mRightContext = this;

            //로그인 여부에 따라 스타 목록 요청
            if (AlsaraSetting.getLOGIN_OK(mContext) == true) {
                // The request is sent before setView creates the lists and adapters that the reply
                // handlers fill, which is why setHttpLoginStar tests mStarAllList for null before
                // clearing.
                setHttpLoginStar();
            } else {
                setHttpNotLoginStar();
            }

            setView();
        }
    }

    //오른쪽 메뉴
    public static RightMenuFragment getInstance() {
        // Returns a new fragment with no arguments on every call.
        RightMenuFragment mMain = new RightMenuFragment();
        return mMain;
    }

    //아답터..
    private void setView() {

        // Inflates only if onCreateView has not already stored a view.
        if (mView == null) {
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_right, null);
        }

        // The adapters are bound to these exact list objects, so every later reload empties and
        // refills them in place instead of replacing them; that is what lets notifyDataSetChanged
        // show the new rows.
        mStarAllList = new ArrayList<RightList>();
        mStarUpList = new ArrayList<RightList>();
        mSearchList = new ArrayList<RightList>();

        // The adapters also receive mClick and mClickSearch, whose handlers read the row index
        // from the clicked view's tag.
        mAdapterAll = new RightMenuAdapter(mContext, mStarAllList, mClick);
        mAdapterSearch = new RightMenuAdapter(mContext, mSearchList, mClickSearch);

        mEdit = (EditText) mView.findViewById(R.id.right_et);
        mLvAll = (ListView) mView.findViewById(R.id.right_list01);
        mLvSearch = (ListView) mView.findViewById(R.id.right_list02);
        mLvAll.setAdapter(mAdapterAll);
        mLvSearch.setAdapter(mAdapterSearch);

        mLvAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row is the closing row. For example, with 2 favorites and 5 other stars
                // the list has 8 rows and the closing row is at index 7, which equals size - 1.
                // Tapping it opens a chat if the user is signed in and shows Utils.showDialog
                // otherwise.
                mIntPosition = position;

                //마지막렬의 경우에는
                if (mIntPosition == (mStarAllList.size() - 1)) {
                    if (AlsaraSetting.getLOGIN_OK(mContext) == true) {
                        //관리자와 채팅
                        Intent intent = new Intent(mContext, TalkActivity.class);
                        intent.putExtra("member", "96");
                        intent.putExtra("yournick", getString(R.string.app_name));
                        intent.putExtra("yourIcon", URLAddress.IMAGE_URL + "user/1441702944102.png");
                        startActivity(intent);
                    }
                    //비로그인시
                    else {
                        Utils.showDialog(getActivity());
                    }

                } else {
                    // isDel marks the currently selected star, so tapping that star again sends
                    // nothing.
                    if (mStarAllList.get(mIntPosition).isDel() == false) {
                        String starsrl = mStarAllList.get(mIntPosition).getStarsrl();
                        String staraname = mStarAllList.get(mIntPosition).getName();
                        setHttpStarSelect(starsrl, staraname);
                    }
                }
            }
        });

        // Same rules as the full list; searchStar appends the closing row that the last-row check
        // here expects.
        mLvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mIntPosition = position;

                //마지막렬의 경우에는
                if (mIntPosition == (mSearchList.size() - 1)) {
                    if (AlsaraSetting.getLOGIN_OK(mContext) == true) {
                        //관리자와 채팅
                        Intent intent = new Intent(mContext, TalkActivity.class);
                        intent.putExtra("member", "96");
                        intent.putExtra("yournick", getString(R.string.app_name));
                        intent.putExtra("yourIcon", URLAddress.IMAGE_URL + "user/1441702944102.png");
                        startActivity(intent);
                    }
                    //비로그인시
                    else {
                        Utils.showDialog(getActivity());
                    }
                } else {
                    if (mSearchList.get(mIntPosition).isDel() == false) {
                        String starsrl = mSearchList.get(mIntPosition).getStarsrl();
                        String staraname = mSearchList.get(mIntPosition).getName();
                        setHttpStarSelect(starsrl, staraname);
                    }
                }
            }
        });

        // edittext에서 검색을 시행
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the user's changed the text,
                mLvAll.setSelection(0);
                // Both lists jump back to the top on every change, so a shorter result list never
                // opens scrolled past its end.
                mLvSearch.setSelection(0);

                // 아무것도 입력 안하면 리스트를 다 보여줌
                if (s.length() == 0) {
                    mLvAll.setVisibility(View.VISIBLE);
                    mLvSearch.setVisibility(View.GONE);
                }
                // 입력하면 검색된 리스트를 보여줌
                else {
                    mLvAll.setVisibility(View.GONE);
                    mLvSearch.setVisibility(View.VISIBLE);
                    // searchStar matches against mEdit's text rather than s; the two hold the same
                    // content at this point.
                    searchStar(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only for signed-in users. The list argument decides which list mIntPosition indexes, and the
     * popup receives that row's name and its "btn" value.
     */
    private void showRightMenuPopup(ArrayList<RightList> list) {
        if (AlsaraSetting.getLOGIN_OK(mContext) == true) {
            Intent intent = new Intent(mContext, RightMenuPopupActivity.class);
            intent.putExtra("starname", list.get(mIntPosition).getName());
            intent.putExtra("btn", list.get(mIntPosition).getSelect());
            // The request code must match the check in onActivityResult(); TabMainActivity passes
            // SETTING results on to this fragment.
            getActivity().startActivityForResult(intent, TabMainActivity.SETTING);
        } else {
            Utils.showDialog(getActivity());
        }
    }

    /**
     * Public entry that reloads the signed-in list. It empties the full and favorite lists in
     * place first, but only once setView has created them; mStarUpList exists whenever
     * mStarAllList does, because setView creates both.
     */
    public void setHttpLoginStar() {
        if (mStarAllList != null) {
            mStarAllList.removeAll(mStarAllList);
            mStarUpList.removeAll(mStarUpList);
        }

        mParams = new ArrayList<NameValuePair>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.MY_STAR_LIST, AsyncTaskValue.DATA1, this);
    }

    /**
     * The guest request sends no parameters; its reply is read by getJsonData1NotLogin.
     */
    private void setHttpNotLoginStar() {
        mParams = new ArrayList<NameValuePair>();
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.STAR_LIST, AsyncTaskValue.DATA1, this);
    }

    /**
     * For DATA1 the parser is chosen by the login state when the reply arrives, not when the
     * request was sent.
     */
    @Override
    public void onTask(int output, String result) {
        //리스트목록 열러오기
        if (output == AsyncTaskValue.DATA1_NUM) {
            //로그인시
            if (AlsaraSetting.getLOGIN_OK(mContext) == true) {
                getJsonData1Login(result);
            }
            //비로그인시
            else {
                getJsonData1NotLogin(result);
            }
        }
        //스타즐겨찾기
        else if (output == AsyncTaskValue.DATA2_NUM) {
            // Only the toast depends on "success" appearing in the reply; both outcomes reload the
            // list, and that reload re-enables the ListViews that onActivityResult disabled.
            if (result.contains("success")) {
                Utils.setToast(mContext, R.string.right01);
                //다시목록받기
                setHttpLoginStar();
            } else setHttpLoginStar(); // 실패해도 목록을 다시 받아 목록을 다시 켠다
        }
        //스타즐겨찾기 삭제
        else if (output == AsyncTaskValue.DATA3_NUM) {
            // Same handling as adding a favorite, with a different toast.
            if (result.contains("success")) {
                Utils.setToast(mContext, R.string.right02);
                //다시목록받기
                setHttpLoginStar();
            } else setHttpLoginStar(); // 실패해도 목록을 다시 받아 목록을 다시 켠다
        }
        //스타선택
        else if (output == AsyncTaskValue.DATA4_NUM) {
            // The new selection is applied locally only when the server confirms it; otherwise the
            // old selection stays shown.
            if (result.contains("success")) {
                setStarSelect();
            }
        }
        //출석 여부 체크
        else if (output == AsyncTaskValue.DATA5_NUM) {
            // The attendance request is sent only when the "btn" field equals "n".
            if (Utils.getJsonDataString(result, "btn").equals("n")) {
                setHttpDailyAttend();
            }
        }
        //출석 결과
        else if (output == AsyncTaskValue.REPLY_NUM) {

            // Any "Result" other than "fail" is shown as an attendance result.
            if (!Utils.getJsonDataString(result, "Result").equals("fail")) {
                getJsonData5(result);
            }
        }
    }

    //출석 결과 표시
    private void getJsonData5(String result) {

        // Stores the heart value, refreshes the left menu if it exists, then parses "Result",
        // which is itself a JSON string, for count, title and text. A parse failure is only
        // logged, and the screen still opens with whatever was read before it.
        String count = null, title = null, text = null;
        try {
            JSONObject json = new JSONObject(result);
            String Result = json.getString("Result");
            String Heart = json.getString("Heart");

            AlsaraSetting.setMY_HEART(mContext, Heart);

            if (LeftMenuFragment.mLeftContext != null) {
                LeftMenuFragment.mLeftContext.setHeartMind();
            }

            JSONObject json1 = new JSONObject(Result);
            count = json1.getString("count");
            title = json1.getString("title");
            text = json1.getString("text");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: a missing count stays null and an empty count is "", and both become "0", so
        // parseInt passes 0; title and text may still be null.
        if (count == null) count = "0";
        if (count.equals("")) count = "0";

        Intent intent = new Intent(mContext, DailyActivity.class);
        intent.putExtra("count", Integer.parseInt(count));
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        startActivity(intent);
    }

    /**
     * Runs after the server confirms a member's choice. It marks the chosen star in the full list,
     * saves it in StarSetting, resets the search, closes the menu and asks the activity to
     * refresh.
     */
    private void setStarSelect() {
        Utils.setToast(mContext, R.string.right03);

        //선택 표시 초기화
        for (int i = 0; i < mStarAllList.size(); i++) {
            // Clears every mark first. A favorite appears in both sections of mStarAllList, so the
            // match below can mark two rows with the same id.
            mStarAllList.get(i).setDel(false);
        }

        // mIntPosition indexes mStarAllList when the full list is visible and mSearchList
        // otherwise. Search rows are separate copies, so the mark is always applied to
        // mStarAllList by matching star ids.
        if (mLvAll.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < mStarAllList.size(); i++) {
                if (mStarAllList.get(i).getStarsrl().equals(mStarAllList.get(mIntPosition).getStarsrl()) == true) {
                    mStarAllList.get(i).setDel(true);
                }
            }

            StarSetting.setSTAR_SELECT_INDEX(mContext, mStarAllList.get(mIntPosition).getStarsrl());
            StarSetting.setSTAR_SELECT_NAME(mContext, mStarAllList.get(mIntPosition).getName());
        } else {
            for (int i = 0; i < mStarAllList.size(); i++) {
                if (mStarAllList.get(i).getStarsrl().equals(mSearchList.get(mIntPosition).getStarsrl()) == true) {
                    mStarAllList.get(i).setDel(true);
                }
            }

            StarSetting.setSTAR_SELECT_INDEX(mContext, mSearchList.get(mIntPosition).getStarsrl());
            StarSetting.setSTAR_SELECT_NAME(mContext, mSearchList.get(mIntPosition).getName());
        }

        // Returns to the full list. Setting empty text also fires onTextChanged with length 0,
        // which sets the same visibility.
        mLvAll.setVisibility(View.VISIBLE);
        mLvSearch.setVisibility(View.GONE);
        mEdit.setText("");
        mAdapterAll.notifyDataSetChanged();

        ((BaseActivity) mContext).toggle();

        //왼쪽다시목록 받기 호출
        if (mActivity != null) {
            // mActivity is null after onDetach, so the refresh is skipped then.
            mActivity.onReFresh();
        }
    }

    //비로그인시 즐겨찾기는 저장된 스타만
    private void getJsonData1NotLogin(String result) {

        // In guest mode the favorite section comes from the single star id saved in StarSetting. A
        // row is marked selected only when that id also equals the saved selection.
        mStarUpList.removeAll(mStarUpList);
        mStarAllList.removeAll(mStarAllList);
        String starTitle = getString(R.string.rightmenu01);

        String strListStar = StarSetting.getSTAR_LIST_INDEX(mContext);
        String strMyStar = StarSetting.getSTAR_SELECT_INDEX(mContext);

        //일단 즐겨찾기 리스트에
        try {

            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
                String name = jsonArray.getJSONObject(i).getString("name");

                // Rows whose name equals R.string.allstar are skipped in every section.
                if (!name.equals(getString(R.string.allstar))) {
                    String fan_cnt = jsonArray.getJSONObject(i).getString("fan_cnt");
                    String icon_base = jsonArray.getJSONObject(i).getString("icon_base");
                    String icon = jsonArray.getJSONObject(i).getString("icon");
                    String icontotal = URLAddress.IMAGE_URL + icon_base + icon;

                    if (strListStar.equals(star_srl)) {
                        if (strMyStar.equals(star_srl)) {
                            // Each favorite row is added to both lists, keeping mStarUpList's size
                            // equal to the length of the favorite section.
                            mStarAllList.add(new RightList(star_srl, name, fan_cnt, icontotal, "", true, starTitle));
                            mStarUpList.add(new RightList(star_srl, name, fan_cnt, icontotal, "", true, starTitle));
                        } else {

                            mStarAllList.add(new RightList(star_srl, name, fan_cnt, icontotal, "", false, starTitle));
                            mStarUpList.add(new RightList(star_srl, name, fan_cnt, icontotal, "", false, starTitle));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure leaves any rows added so far, and the second pass below still runs
            // on the same reply.
            e.printStackTrace();
        }

        // The second pass reads the same array again and appends every star after the favorites,
        // so the favorite star appears in both sections.
        getJsonData1NotLogin2(result);
    }

    //비로그인 계정 담당
    private void getJsonData1NotLogin2(String result) {
        String starTitle = getString(R.string.rightmenu02);

        String strMyStar = StarSetting.getSTAR_SELECT_INDEX(mContext);

        try {

            JSONArray jsonArray = new JSONArray(result);

            for (int i = 0; i < jsonArray.length(); i++) {
                String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
                String name = jsonArray.getJSONObject(i).getString("name");

                if (!name.equals(getString(R.string.allstar))) {
                    String fan_cnt = jsonArray.getJSONObject(i).getString("fan_cnt");
                    String icon_base = jsonArray.getJSONObject(i).getString("icon_base");
                    String icon = jsonArray.getJSONObject(i).getString("icon");
                    String icontotal = URLAddress.IMAGE_URL + icon_base + icon;

                    // Only the star whose id equals the saved selection is marked.
                    if (strMyStar.equals(star_srl)) {
                        mStarAllList.add(new RightList(star_srl, name, fan_cnt, icontotal, "", true, starTitle));
                    } else {
                        mStarAllList.add(new RightList(star_srl, name, fan_cnt, icontotal, "", false, starTitle));
                    }
                }
                //마지막
                if (i == (jsonArray.length() - 1)) {
                    // The closing row is added when the index reaches the last element, even if
                    // that element was skipped as the all-stars entry, and it carries that
                    // element's name. For example, a 3-element array gets the row after i = 2.
                    mStarAllList.add(new RightList("!@#", name, "", "", "", false, starTitle));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The guest path ends here: unlike the signed-in path, it sends no attendance check.
        mAdapterAll.notifyDataSetChanged();
    }

    /**
     * Parses a signed-in reply. The reply is an object whose BestStar, FavoriteStar and StarList
     * entries each hold a JSON array string. All three lists are emptied first so stale search
     * rows are not left behind.
     */
    private void getJsonData1Login(String result) {
        mSearchList.removeAll(mSearchList);
        mStarAllList.removeAll(mStarAllList);
        mStarUpList.removeAll(mStarUpList);

        String strMyStar = null, starTitle = getString(R.string.rightmenu01);

        try {
            JSONObject json = new JSONObject(result);
            // These two values are not kept, but getString throws if a key is missing, which stops
            // parsing before any row is added.
            json.getString("RecentReply");
            json.getString("RecentFollow");
            String BestStar = json.getString("BestStar");
            String FavoriteStar = json.getString("FavoriteStar");
            String StarList = json.getString("StarList");

            //선택된 스타 저장
            JSONArray jsonArray = new JSONArray(BestStar);
            // Each BestStar entry overwrites the saved selection and the activity title, so the
            // last entry wins. If the array is empty, strMyStar stays null and no row is marked,
            // since equals(null) is false.
            for (int i = 0; i < jsonArray.length(); i++) {
                strMyStar = jsonArray.getJSONObject(i).getString("my_star");
                String name = jsonArray.getJSONObject(i).getString("name");

                StarSetting.setSTAR_SELECT_INDEX(mContext, strMyStar);
                StarSetting.setSTAR_SELECT_NAME(mContext, name);

                mActivity.mTvTitle.setText(name);
            }

            //내가 즐겨찾기한 sar명단
            jsonArray = new JSONArray(FavoriteStar);

            for (int i = 0; i < jsonArray.length(); i++) {
                String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
                String name = jsonArray.getJSONObject(i).getString("name");

                if (!name.equals(getString(R.string.allstar))) {
                    String fan_cnt = jsonArray.getJSONObject(i).getString("fan_cnt");
                    String icon_base = jsonArray.getJSONObject(i).getString("icon_base");
                    String icon = jsonArray.getJSONObject(i).getString("icon");
                    String btn = jsonArray.getJSONObject(i).getString("btn");
                    String icontotal = URLAddress.IMAGE_URL + icon_base + icon;

                    // Favorites are marked when their id matches the best star, and they are
                    // copied into mStarUpList as in the guest path.
                    if (star_srl.equals(strMyStar)) {
                        mStarAllList.add(new RightList(star_srl, name, fan_cnt, icontotal, btn, true, starTitle));
                        mStarUpList.add(new RightList(star_srl, name, fan_cnt, icontotal, btn, true, starTitle));
                    } else {
                        mStarAllList.add(new RightList(star_srl, name, fan_cnt, icontotal, btn, false, starTitle));
                        mStarUpList.add(new RightList(star_srl, name, fan_cnt, icontotal, btn, false, starTitle));
                    }
                }
            }

            // The remaining stars get the second section title and are added to mStarAllList only.
            starTitle = getString(R.string.rightmenu02);
            jsonArray = new JSONArray(StarList);

            for (int i = 0; i < jsonArray.length(); i++) {
                String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
                String name = jsonArray.getJSONObject(i).getString("name");

                if (!name.equals(getString(R.string.allstar))) {
                    String fan_cnt = jsonArray.getJSONObject(i).getString("fan_cnt");
                    String icon_base = jsonArray.getJSONObject(i).getString("icon_base");
                    String icon = jsonArray.getJSONObject(i).getString("icon");
                    String btn = jsonArray.getJSONObject(i).getString("btn");
                    String icontotal = URLAddress.IMAGE_URL + icon_base + icon;

                    if (star_srl.equals(strMyStar)) {
                        mStarAllList.add(new RightList(star_srl, name, fan_cnt, icontotal, btn, true, starTitle));
                    } else {
                        mStarAllList.add(new RightList(star_srl, name, fan_cnt, icontotal, btn, false, starTitle));
                    }
                }
                //마지막
                if (i == (jsonArray.length() - 1)) {
                    // Same closing-row rule as the guest parser.
                    mStarAllList.add(new RightList("!@#", name, "", "", "", false, starTitle));
                }
            }

        } catch (Exception e) {
            // Any parse error is only logged; the rows added so far stay, and the steps below
            // still run.
            e.printStackTrace();

        }

        // After the list is shown, the attendance check is sent and the ListViews disabled in
        // onActivityResult are enabled again.
        mAdapterAll.notifyDataSetChanged();

        //출석 체크
        setHttpDailyCheck();

        mLvAll.setEnabled(true);
        mLvSearch.setEnabled(true);
    }

    /**
     * Its reply comes back as DATA5, and onTask may then send the attendance request.
     */
    private void setHttpDailyCheck() {
        //출석체크
        mParams = new ArrayList<NameValuePair>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.MEMBER_ATTEND_CHECK, AsyncTaskValue.DATA5, this);
    }

    /**
     * Its reply comes back as REPLY and is shown by getJsonData5.
     */
    private void setHttpDailyAttend() {
        //출석체크
        mParams = new ArrayList<NameValuePair>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.MEMBER_ATTEND, AsyncTaskValue.REPLY, this);
    }

    //클릭이벤트
    View.OnClickListener mClick = new View.OnClickListener() {
        // Guests get the login dialog. Signed-in users get the popup for the tagged row of the
        // full list; the tag must hold an Integer for the cast to succeed.
        @Override
        public void onClick(View v) {
            if (AlsaraSetting.getLOGIN_OK(mContext) == false)

            {
                Utils.showDialog(getActivity());
            } else {
                mIntPosition = (Integer) v.getTag();
                showRightMenuPopup(mStarAllList);
            }
        }
    };

    //클릭이벤트
    View.OnClickListener mClickSearch = new View.OnClickListener() {
        // Same as mClick, but the tag indexes mSearchList.
        @Override
        public void onClick(View v) {
            if (AlsaraSetting.getLOGIN_OK(mContext) == false)

            {
                Utils.showDialog(getActivity());
            } else {
                mIntPosition = (Integer) v.getTag();
                showRightMenuPopup(mSearchList);
            }
        }
    };

    /**
     * Scans only the non-favorite part of mStarAllList, starting at mStarUpList.size(). Example:
     * with 2 favorites and 8 rows, indexes 2 through 7 are checked, and the closing row at index 7
     * triggers the appended closing row. If there are no rows past the favorites, the search list
     * stays empty. Copies keep the selection mark and "btn" value under the R.string.rightmenu03
     * title.
     */
    private void searchStar(String word) {

        mSearchList.removeAll(mSearchList);

        String title = getString(R.string.rightmenu03);

        for (int i = mStarUpList.size(); i < mStarAllList.size(); i++) {
            // The match is a case-insensitive substring test against the current edit text. The
            // closing "!@#" row is left out here; one is added after the last entry.
            if (!mStarAllList.get(i).getStarsrl().equals("!@#") && mStarAllList.get(i).getName().toLowerCase().contains(mEdit.getText().toString().toLowerCase())) {
                String path = mStarAllList.get(i).getPath();
                String name = mStarAllList.get(i).getName();
                String fan = mStarAllList.get(i).getFan();

                String starsrl = mStarAllList.get(i).getStarsrl();
                boolean select = mStarAllList.get(i).isDel();
                String like = mStarAllList.get(i).getSelect();

                mSearchList.add(new RightList(starsrl, name, fan, path, like, select, title));
            }

            //마지막
            if (i == mStarAllList.size() - 1) {
                mSearchList.add(new RightList("!@#", "", "", "", "", false, title));
            }
        }

        mAdapterSearch.notifyDataSetChanged();
    }

    /**
     * When the result carries "rightmenu" = true, the tapped star's favorite state is toggled;
     * otherwise the rank screen opens for that star. The row is read from whichever list is
     * visible.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TabMainActivity.SETTING) {
            boolean isWhere = data.getBooleanExtra("rightmenu", false);
            if (isWhere) {

                String btn, starsrl;

                if (mLvAll.getVisibility() == View.VISIBLE) {
                    btn = mStarAllList.get(mIntPosition).getSelect();
                    starsrl = mStarAllList.get(mIntPosition).getStarsrl();
                } else {
                    btn = mSearchList.get(mIntPosition).getSelect();
                    starsrl = mSearchList.get(mIntPosition).getStarsrl();
                }

                // Both ListViews stay disabled until the reload that follows either favorite
                // reply; getJsonData1Login enables them again, so no row can be tapped while the
                // list is rebuilt.
                mLvAll.setEnabled(false);
                mLvSearch.setEnabled(false);

                // A "btn" value of "Y" in any case means the star is already a favorite, so it is
                // removed; any other value adds it.
                if (btn.equalsIgnoreCase("Y")) {
                    setHttpStarRemoveFav(starsrl);
                } else {
                    setHttpStarAddFav(starsrl);
                }
            } else {
                Intent intent = new Intent(mContext, RankAllActivity.class);
                if (mLvAll.getVisibility() == View.VISIBLE) {
                    intent.putExtra("starname", mStarAllList.get(mIntPosition).getName());
                    intent.putExtra("starsrl", mStarAllList.get(mIntPosition).getStarsrl());
                } else {
                    intent.putExtra("starname", mSearchList.get(mIntPosition).getName());
                    intent.putExtra("starsrl", mSearchList.get(mIntPosition).getStarsrl());
                }
                getActivity().startActivity(intent);
            }
        }
        // The superclass is called for every request code, including SETTING.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Its reply comes back as DATA2; the remove request below comes back as DATA3.
     */
    private void setHttpStarAddFav(String starsrl) {
        mParams = new ArrayList<NameValuePair>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        mParams.add(new BasicNameValuePair("star_srl", starsrl));
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.STAR_FAV_ADD, AsyncTaskValue.DATA2, this);
    }

    private void setHttpStarRemoveFav(String starsrl) {
        mParams = new ArrayList<NameValuePair>();
        mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
        mParams.add(new BasicNameValuePair("star_srl", starsrl));
        Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.STAR_FAV_REMOVE, AsyncTaskValue.DATA3, this);
    }


    /**
     * 스타를 바꿨을때
     *
     * @param starname, starsrl
     */

    private void setHttpStarSelect(String starsrl, String starname) {
        //비 회원
        if (AlsaraSetting.getLOGIN_OK(mContext) == false) {
            //선택 표시 초기화
            for (int i = 0; i < mStarAllList.size(); i++) {
                // For a guest the choice is applied locally, without a request: every mark is
                // cleared, each row with the given id is marked, and the id and name are saved.
                // This matches what setStarSelect does after a member's confirmation, but uses the
                // passed values instead of mIntPosition.
                mStarAllList.get(i).setDel(false);
            }

            for (int i = 0; i < mStarAllList.size(); i++) {
                if (mStarAllList.get(i).getStarsrl().equals(starsrl) == true) {
                    mStarAllList.get(i).setDel(true);
                }
            }

            StarSetting.setSTAR_SELECT_INDEX(mContext, starsrl);
            StarSetting.setSTAR_SELECT_NAME(mContext, starname);

            mLvAll.setVisibility(View.VISIBLE);
            mLvSearch.setVisibility(View.GONE);
            mEdit.setText("");
            mAdapterAll.notifyDataSetChanged();

            ((BaseActivity) mContext).toggle(); //메뉴제거
            //왼쪽다시목록 받기 호출
            mActivity.onReFresh();
        }
        //회원
        else {
            // A member's choice is sent to the server, and setStarSelect applies it once the DATA4
            // reply reports success.
            mParams = new ArrayList<NameValuePair>();
            mParams.add(new BasicNameValuePair("sskey", AlsaraSetting.getSSKEY(mContext)));
            mParams.add(new BasicNameValuePair("star_srl", starsrl));
            Utils.setHttp(mContext, mAsyncTask, mParams, URLAddress.STAR_SLECT, AsyncTaskValue.DATA4, this);
        }
    }

    /**
     * The cast requires the host to be a TabMainActivity; any other host throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //TabMainActivity로 형변환
        if (activity != null) {
            mActivity = (TabMainActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Clears the static handle so it no longer points at a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mRightContext = null;
    }
}
