/*
 * Shows a support screen with three tabs, each a child fragment placed in frame2, and a bottom
 * panel that slides up over them with a list of star members. onActivityCreated calls setView,
 * which finds the views, wires the click handlers, starts an HTTP request for the members of the
 * selected star and opens tab 0. The request result comes back through onTask and getJsonData1,
 * which fill mArraySupportMember in place. Tapping a member calls onReSearch on whichever child
 * fragment is shown, found by the tag that fragmentReplace gave it. mBtnNumber records the tab on
 * screen so that a repeated tap does nothing.
 */
package alsara.fanmaum.tab2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.adapter.SupportMemberAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.NotiInfoSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.SupportList;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/* 
* 기능    : 후원 소식
* 설명    : 팬, 전달, 후원기록 
 */

public class SupportMainFragment extends Fragment implements OnTask{
    
    /**
     * Set in setView from getActivity(), so it is null until onActivityCreated; every settings
     * lookup here passes it.
     */
    Context mContext;
    /**
     * Set in onAttach and cleared in onDetach; setNotiCheck uses it to reach the host activity's
     * badge.
     */
    TabMainActivity  mActivity;
    
    /**
     * Index 0 to 2 means the same tab in mBtn, mText, mUnClickDrawable, getFragment and the
     * child's tag suffix.
     */
    RelativeLayout[] mBtn = new RelativeLayout[3];
    TextView[] mText = new TextView[3];
    /**
     * -1 means no tab is shown yet, so the next fragmentReplace always runs; onReFresh sets it
     * back to -1 to force tab 0 to reload.
     */
    int mBtnNumber = -1;
    
    int[] mUnClickDrawable = {R.drawable.support_tap01, R.drawable.support_tap02, R.drawable.support_tap03 };
    ImageView mImgNoti01, mImgNoti02;
    
    Button mBtnSupportUp;
    Button mBtnSupportDown;
    RelativeLayout mLayoutBottom;    
    ListView mLvMember;
    ArrayList<SupportList> mArraySupportMember;
    SupportMemberAdapter mAdapterSupportMember;
    
    View mView;
    
    AsyncTask mAsyncTask;
    Animation slide;
    List<NameValuePair> mParams;
    
    /**
     * Returns a new instance with no arguments; all setup happens later in the lifecycle.
     */
    public static SupportMainFragment getInstance(){
        SupportMainFragment mMain = new SupportMainFragment();
        return mMain;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Keeps one inflated view for the fragment's whole life so the list and the tab state
        // survive view recreation.
        if(mView == null)
            mView = inflater.inflate(R.layout.fragment_supportmain, null);
        
        return mView;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setView runs here and not in onCreateView because it reads TextViews from the activity
        // and uses getActivity().
        setView();
    }
    
    private void setView(){
     
        mContext = getActivity();
     
        // The request's result arrives through onTask and getJsonData1, which fill the list
        // created below.
        setHttpStarMember();
        if(mView == null)
            mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_supportmain, null);
        
        // The adapter holds this same list, so getJsonData1 and onMemberSearch change it in place
        // and then call notifyDataSetChanged.
        mArraySupportMember = new ArrayList<SupportList>();
        mAdapterSupportMember = new SupportMemberAdapter(mContext, mArraySupportMember);

        mImgNoti01 = (ImageView)mView.findViewById(R.id.supportmain_img01);
        mImgNoti02 = (ImageView)mView.findViewById(R.id.supportmain_img02);
        mLvMember = (ListView)mView.findViewById(R.id.supportmain_list);
        mLvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Padding rows have an empty name, so they do nothing when tapped; the header row
                // has a name and an empty member srl, so tapping it sends "" to the child's
                // onReSearch.
                if(mArraySupportMember.get(position).getStrMemberName().equals("") == false) {
                    onMemberSearch(position);
                    imageDown();
                }
            }
        });
        mLayoutBottom = (RelativeLayout)mView.findViewById(R.id.supportmain_bottom);
        mBtnSupportUp = (Button)mView.findViewById(R.id.supportmain_btn);
        mBtnSupportDown = (Button)mView.findViewById(R.id.supportmain_btn2);
        mLvMember.setAdapter(mAdapterSupportMember);
        
        mBtn[0] = (RelativeLayout)mView.findViewById(R.id.frag1_btn01);
        mBtn[1] = (RelativeLayout)mView.findViewById(R.id.frag1_btn02);
        mBtn[2] = (RelativeLayout)mView.findViewById(R.id.frag1_btn03);

        // These labels are looked up in the activity and not in mView, so they must already be in
        // the activity's hierarchy when onActivityCreated runs.
        mText[0] = (TextView)getActivity().findViewById(R.id.frag1_tv01);
        mText[1] = (TextView)getActivity().findViewById(R.id.frag1_tv02);
        mText[2] = (TextView)getActivity().findViewById(R.id.frag1_tv03);
        
        mBtnSupportDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDown();
            }
        });
        
        mBtnSupportUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUP();
            }
        });
        
        mBtn[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {      
                fragmentReplace(0);

            }
        });

        mBtn[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentReplace(1);

                // When logged in, opening tab 1 clears the send-time badge flag and tab 2 clears
                // the history flag, then setNotiCheck redraws the badges.
                if(AlsaraSetting.getLOGIN_OK(mContext)) {
                    NotiInfoSetting.setSUPPORT_SENDTIME_NOTI(mContext, false);
                    setNotiCheck();
                }


            }
        });

        mBtn[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentReplace(2);

                if(AlsaraSetting.getLOGIN_OK(mContext)) {
                    NotiInfoSetting.setSUPPORT_HISTORY_NOTI(mContext, false);
                    setNotiCheck();
                }
            }
        });
        
        // mBtnNumber is still -1 on the first pass, so this always loads tab 0.
        fragmentReplace(0);
    }
    
    private void setHttpStarMember(){
        mParams = new ArrayList<>();
        mParams.add(new BasicNameValuePair("star_srl", StarSetting.getSTAR_SELECT_INDEX(mContext)));
        // The result is tagged DATA1, and onTask matches it with DATA1_NUM.
        Utils.setHttp(getActivity(), mAsyncTask, mParams, URLAddress.STAR_MEMBER, AsyncTaskValue.DATA1, this);
    }
    

    
    /**
     * Does nothing if the index is already shown; otherwise closes the panel, swaps in a new child
     * tagged "tab1" plus the index (2 gives "tab12") and highlights the tab. Only indexes 0 to 2
     * are handled. commitAllowingStateLoss lets the commit run even after the activity's state is
     * saved, without throwing.
     */
    public void fragmentReplace(int reqNewFragmentIndex) {

        if(mBtnNumber != reqNewFragmentIndex) {
            
            if(mLayoutBottom.getVisibility() == View.VISIBLE)
                imageDown();
            
            Fragment newFragment;
            newFragment = getFragment(reqNewFragmentIndex);
            
            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            transaction.replace(R.id.frame2,newFragment, "tab1" + String.valueOf(reqNewFragmentIndex));
            transaction.commitAllowingStateLoss();
            
            mBtnNumber = reqNewFragmentIndex;
            setBackground(reqNewFragmentIndex);
        }
    }

    private void setBackground(int selected){
        // Resets all three tabs to grey text and their own background, then colours only the
        // selected label red; the backgrounds are the same whether selected or not.
        for(int i=0; i<mBtn.length; i++){
            mText[i].setTextColor(Color.parseColor("#7f7f7f"));
            mBtn[i].setBackgroundResource(mUnClickDrawable[i]);
        }
        mText[selected].setTextColor(Color.parseColor("#e82b47"));
    }
    
    /**
     * Each call builds a fresh fragment for index 0 to 2 and returns null for any other index.
     */
    private Fragment getFragment(int idx) {
        Fragment newFragment = null;
        
        switch (idx) {
            case 0:
                newFragment = SupportIngFragment.getInstance();
                break;
            case 1:
                newFragment = SupportDeliveryFragment.getInstance();
                break;
            case 2:
                newFragment = HistoryFragment.getInstance();
                break;
            default:
                break;
        }
        return newFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // detach the cached view so it can be reused on the next onCreateView
        if (mView != null) {
            ViewGroup parent = (ViewGroup)mView.getParent();
            if (parent != null)
                parent.removeView(mView);
        }
    }

    @Override
    public void onTask(int output, String result) {
        // Any other output code is ignored.
        if (output == AsyncTaskValue.DATA1_NUM)
            getJsonData1(result);
    }
    
    private void getJsonData1(String result){
        // Removing the list from itself empties it, so each response replaces the previous rows.
        mArraySupportMember.removeAll(mArraySupportMember);
        
        try{
            // The header row always comes first and is marked selected ("1"), with empty srl
            // values.
            mArraySupportMember.add(new SupportList("", "", getString(R.string.supportmain01), "1"));
            JSONArray jsonArray = new JSONArray(result);
            for(int i=0; i<jsonArray.length(); i++){
                String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
                String star_member_srl = jsonArray.getJSONObject(i).getString("star_member_srl");
                String name = jsonArray.getJSONObject(i).getString("name");
                
                mArraySupportMember.add(new SupportList(star_srl, star_member_srl, name, "0"));
            }
            
            // pad the list with empty rows up to four entries
            if(mArraySupportMember.size() < 4) {
                for(int i=mArraySupportMember.size(); i<4; i++){
                    mArraySupportMember.add(new SupportList("", "", "", "0"));
                }
            }                

        }catch(Exception e){
            // On a parse error, the rows added so far stay, padding is skipped, and the adapter is
            // still notified below.
            e.printStackTrace();
        }
        mAdapterSupportMember.notifyDataSetChanged();
    }
    
    private void imageUP(){
        
        // Slides from 1.2 times the panel's own height below it up to its normal place; the panel
        // is made visible first so the movement can be seen.
        slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.2f, Animation.RELATIVE_TO_SELF, 0.0f);
        slide.setDuration(400);
        mLayoutBottom.setVisibility(View.VISIBLE);
        // Fill-after keeps the panel at the animation's end position once it finishes.
        slide.setFillAfter(true);
        slide.setFillEnabled(true);

        mLayoutBottom.startAnimation(slide);
        
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the panel is up, the toggle shows its down image.
                mBtnSupportDown.setBackgroundResource(R.drawable.btn_bottomdown);
            }
        });
    }
    
    private void imageDown(){
        // The reverse of imageUP: slides the panel 1.2 times its height down, then hides it when
        // the animation ends.
        slide = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.2f);
        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        
        mLayoutBottom.startAnimation(slide);
        
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mBtnSupportDown.setBackgroundResource(R.drawable.btn_bottomup);
                // Setting GONE only when the animation ends keeps the panel visible while it
                // moves; fragmentReplace and onReFresh check this visibility.
                mLayoutBottom.setVisibility(View.GONE);
                mLayoutBottom.layout(0, 0, 0, 0);
            }
        });
    }
    
    /**
     * Does nothing if frame2 holds no fragment, not even the row selection; otherwise it forwards
     * the member srl and the row position to the shown tab.
     */
    private void onMemberSearch(int position){
        Fragment currentFrag = getFragmentManager().findFragmentById(R.id.frame2);
        SupportIngFragment sif;
        SupportDeliveryFragment sdf;
        HistoryFragment hf;
        
        if(currentFrag != null) {
            String member = mArraySupportMember.get(position).getStrMemberSrl();
            // The tags come from fragmentReplace: "tab10", "tab11" and "tab12" for tabs 0, 1 and
            // 2.
            if(currentFrag.getTag().equals("tab10")) {
                sif = (SupportIngFragment) currentFrag;
                sif.onReSearch(member, position);
            }
            else if(currentFrag.getTag().equals("tab11")) {
                sdf = (SupportDeliveryFragment) currentFrag;
                sdf.onReSearch(member, position);
            }
            else if(currentFrag.getTag().equals("tab12")) {
                hf = (HistoryFragment) currentFrag;
                hf.onReSearch(member, position);
            }   
            
            // Clears every row and then marks the tapped one, so exactly one row is selected.
            for(int i=0; i<mArraySupportMember.size(); i++){
                mArraySupportMember.get(i).setStrSelect("0");
            }
            mArraySupportMember.get(position).setStrSelect("1");
            mAdapterSupportMember.notifyDataSetChanged();
        }
    }

    /**
     * Each local badge follows its own flag; the activity's badge shows if any of the three
     * support flags is set. mActivity and both badge views must already be set.
     */
    public void setNotiCheck(){
        if(NotiInfoSetting.getSUPPORT_SENDTIME_NOTI(mContext)) {
            mImgNoti01.setVisibility(View.VISIBLE);
        }
        else {
            mImgNoti01.setVisibility(View.GONE);
        }

        if(NotiInfoSetting.getSUPPORT_HISTORY_NOTI(mContext)) {
            mImgNoti02.setVisibility(View.VISIBLE);
        }
        else {
            mImgNoti02.setVisibility(View.GONE);
        }

        if(NotiInfoSetting.getSUPPORT_NOTI(mContext) || NotiInfoSetting.getSUPPORT_SENDTIME_NOTI(mContext) ||
           NotiInfoSetting.getSUPPORT_HISTORY_NOTI(mContext)) {
            mActivity.mImgNoti01.setVisibility(View.VISIBLE);
        }
        else {
            mActivity.mImgNoti01.setVisibility(View.GONE);
        }

    }

    public void onReFresh(){
        // Clearing mBtnNumber makes fragmentReplace(0) rebuild tab 0 even if it is already shown.
        mBtnNumber = -1;

        if(AlsaraSetting.getLOGIN_OK(mContext))
            setNotiCheck();

        setHttpStarMember();
        fragmentReplace(0); 

        // Closes the panel if it is still visible after the tab switch.
        if(mLayoutBottom.getVisibility() == View.VISIBLE) 
            imageDown();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a TabMainActivity, otherwise this cast throws ClassCastException.
        mActivity = (TabMainActivity)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mActivity = null;
    }
}
