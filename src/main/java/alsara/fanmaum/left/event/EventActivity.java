/*
 * Hosts two event tabs, swapping EventIngFragment or EventResultFragment into event_frame. It also
 * asks EVENT_TIME for result times to decide whether a new-result badge shows on the second tab.
 * setView starts that request, binds the tab views, shows tab 0 and routes tab clicks through
 * fragmentReplace. The reply reaches getJsonData1 via onTask, which updates the stored result time
 * and the badge flag in NotiInfoSetting, then shows or hides mImgNew from that flag. Opening the
 * second tab clears the flag.
 */
package alsara.fanmaum.left.event;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.NotiInfoSetting;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventActivity extends FragmentActivity implements OnTask {

    /**
     * Index of the tab on screen. It starts at -1 so the first fragmentReplace(0) is not skipped
     * as a repeat.
     */
    int mBtnNumber = -1;
    /**
     * Normal background drawables for each tab, indexed like mBtn and mText.
     */
    int[] mUnClickDrawable = {R.drawable.support_tap01, R.drawable.support_tap03};
    RelativeLayout[] mBtn = new RelativeLayout[2];
    TextView[] mText = new TextView[2];
    ImageView mImgNew;

    List<NameValuePair> mParams;
    AsyncTask mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_event);

        setView();
    }

    private void setView() {

        setHttpNoti();

        mBtn[0] = (RelativeLayout) findViewById(R.id.frag1_btn01);
        mBtn[1] = (RelativeLayout) findViewById(R.id.frag1_btn02);

        mText[0] = (TextView) findViewById(R.id.frag1_tv01);
        mText[1] = (TextView) findViewById(R.id.frag1_tv02);
        mImgNew = (ImageView) findViewById(R.id.event_imgnew);

        fragmentReplace(0);

        mBtn[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentReplace(0);
            }
        });

        mBtn[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 결과 탭을 보면 새 결과 알림 표시를 해제한다.
                NotiInfoSetting.setEVENT_RESULT_NOTI(EventActivity.this, false);
                mImgNew.setVisibility(View.GONE);
                fragmentReplace(1);
            }
        });
    }

    private void setHttpNoti() {
        mParams = new ArrayList<>();
        // Sends an empty parameter list; the reply comes back tagged DATA1.
        Utils.setHttp(this, mAsyncTask, mParams, URLAddress.EVENT_TIME, AsyncTaskValue.DATA1, this);
    }

    /**
     * Resets both tabs to grey text and their normal background, then colours only the chosen
     * tab's text red. The chosen tab's background is left as reset.
     */
    private void setBackground(int Button_Number) {
        for (int i = 0; i < mBtn.length; i++) {
            mText[i].setTextColor(Color.parseColor("#7f7f7f"));
            mBtn[i].setBackgroundResource(mUnClickDrawable[i]);
        }

        mText[Button_Number].setTextColor(Color.parseColor("#e82b47"));
    }

    public void fragmentReplace(int reqNewFragmentIndex) {
        // Tapping the tab already shown does nothing, so its fragment is not recreated.
        if (mBtnNumber != reqNewFragmentIndex) {
            Fragment newFragment = getFragment(reqNewFragmentIndex);

            // 프래그먼트 매니저 FragmentTransaction을 통한 교체 작업
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag is event plus the index, for example event1 for the second tab.
            transaction.replace(R.id.event_frame, newFragment, "event".concat(String.valueOf(reqNewFragmentIndex)));
            // commitAllowingStateLoss() avoids errors when committing after the state is saved.
            transaction.commitAllowingStateLoss();

            mBtnNumber = reqNewFragmentIndex;
            setBackground(reqNewFragmentIndex);
        }
    }

    // Fragment를 생성해서 Get해준다.
    private Fragment getFragment(int idx) {
        // Index 0 gives EventIngFragment and 1 gives EventResultFragment. Any other index returns
        // null, and this class passes only 0 or 1.
        Fragment newFragment = null;
        switch (idx) {
            case 0:
                newFragment = new EventIngFragment();
                break;
            case 1:
                newFragment = new EventResultFragment();
                break;
        }
        return newFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        // super still handles the key after the cleanup.
        return super.onKeyDown(keyCode, event);
    }

    public void onBack(View v) {
        onBack();
    }

    public void onBack() {
        ActivityManager.getInstance().deleteActivity(this);

        // 알림창이 열려 있는 상태를 닫혀있는 상태로 바꿈
        if (BaseActivity.mBaseActivity != null) {
            BaseActivity.mBaseActivity.sm.isShow = false;
        }
    }

    @Override
    public void onTask(int output, String result) {
        if (output == AsyncTaskValue.DATA1_NUM) {
            getJsonData1(result);
        }
    }

    /**
     * Reads Data.EventN and compares each entry's time with the result time stored for the current
     * user. For example, if X is stored and an entry has time Y, Y is stored and the badge flag is
     * set. An entry whose time is the string null clears the flag instead. The badge then follows
     * the stored flag even if parsing failed, so a flag set earlier still applies.
     */
    private void getJsonData1(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String Data = json.getString("Data");

            JSONObject jsonObject = new JSONObject(Data);
            String EventN = jsonObject.getString("EventN");

            JSONArray jsonArray = new JSONArray(EventN);

            String MyID = AlsaraSetting.getEMAIL_ID(this);

            for (int i = 0; i < jsonArray.length(); i++) {

                String etcTime = jsonArray.getJSONObject(i).getString("time");

                if (!etcTime.equals("null")) {
                    // 알림창에 저장된 값이 Json배열에 현재 시간값과 같지 않다면 새로운 게시물로 인식하고 이벤트 이미지에 빨간
                    // 이모티콘을 active 해준다.
                    String indexSrl = NotiInfoSetting.getEVENT_RESULT(this, MyID);

                    // 현재 값이 다르다면 SharedPreference로 현재 값을 지정해주고, 이미지를 active 해준다.
                    if (!indexSrl.equals(etcTime)) {
                        NotiInfoSetting.setEVENT_RESULT(this, MyID, etcTime);
                        NotiInfoSetting.setEVENT_RESULT_NOTI(this, true);
                    }
                } else {
                    NotiInfoSetting.setEVENT_RESULT_NOTI(this, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (NotiInfoSetting.getEVENT_RESULT_NOTI(this)) {
            mImgNew.setVisibility(View.VISIBLE);
        } else {
            mImgNew.setVisibility(View.GONE);
        }
    }

}
