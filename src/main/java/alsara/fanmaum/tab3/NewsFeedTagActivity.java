/*
 * Lets the user edit up to five tags for a news feed post and returns them to the caller in the
 * "isList" extra. setView fills the five fields from the incoming list and gives each field a
 * character filter and a ten-character limit. onUpload checks for duplicates and for at least one
 * filled field, then returns with "isEnd" true. The back key and onBack(View) return the edited
 * list with "isEnd" false. Both paths go through onBack(boolean), which refills mArrayString and
 * reuses the launching intent as the result.
 */
package alsara.fanmaum.tab3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import alsara.fanmaum.R;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.DialogUtil;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

/*
 * 설명 : 뉴스피드 작성시 태그 화면
 */
public class NewsFeedTagActivity extends Activity {

    Intent mIntentTag;

    EditText[] mEdit;
    /**
     * Holds the tags received in "isList"; onBack(boolean) refills this same list before returning
     * it.
     */
    ArrayList<String> mArrayString;
    InputMethodManager imm;
    RelativeLayout mImgBtn01;
    DialogUtil dialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_newsfeedtag);
        setView();
    }

    private void setView() {
        mIntentTag = getIntent();
        mIntentTag.getBooleanExtra("insert", false);
        imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        mImgBtn01 = (RelativeLayout)  findViewById(R.id.newsfeedtag_imgbtn01);
        mArrayString = mIntentTag.getStringArrayListExtra("isList");

        mEdit = new EditText[]{(EditText) findViewById(R.id.listtag_et01),(EditText)  findViewById(R.id.listtag_et02),
                (EditText) findViewById(R.id.listtag_et03),(EditText) findViewById(R.id.listtag_et04),(EditText)  findViewById(R.id.listtag_et05)};

        // The incoming list must have at most five entries, one per field. The cursor is placed at
        // the end of each restored tag.
        for (int i = 0; i < mArrayString.size(); i++) {
            mEdit[i].setText(mArrayString.get(i));
            mEdit[i].setSelection(mArrayString.get(i).length());
        }

        // 태그 입력 필터 설정
        for(int i=0; i<mEdit.length; i++){
            mEdit[i].setFilters(new InputFilter[]{eidtfilter, new InputFilter.LengthFilter(10)} );
        }

        imm.hideSoftInputFromWindow(mEdit[0].getWindowToken(), 0);

    }

    /**
     * Method Name	: getTotalHeightofListView
     * Description	: ListView 높이
     * Param				: listView	: 높이를 구할 ListView
     * Return			: totalHeight  : listView 높이
     */
    private int getTotalHeightofListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        int totalHeight = 0;
        listView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The height is the measured list height times the item count, plus one divider per item.
        // For example, 50 px with 4 items and 2 px dividers gives 50*4 + 4*2 = 208.
        totalHeight = listView.getMeasuredHeight() * mAdapter.getCount() + ((mAdapter.getCount()) * (listView.getDividerHeight()));
        return totalHeight;
    }

    public void onBack(View v){
        // 키보드 자판 내리기
        InputMethodManager imm = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdit[0].getWindowToken(), 0);

        // The 500 ms delay gives the keyboard time to close before the result is returned and the
        // activity is removed.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                // 백 액션
                onBack(false);
            }
        }, 500);
    }

    private void onBack(boolean isEnd) {
        // Only trimmed, non-empty fields are kept, in field order, so blank fields in the middle
        // close up. For example, fields "a", "", "b" return ["a", "b"].
        mArrayString.removeAll(mArrayString);
        for(int i =0; i<mEdit.length; i++){
            if(mEdit[i].getText().toString().trim().length() != 0){
                mArrayString.add(mEdit[i].getText().toString().trim());
            }
        }
        mIntentTag.putExtra("isEnd", isEnd);
        mIntentTag.putExtra("isList", mArrayString);
        setResult(RESULT_OK, mIntentTag);
        ActivityManager.getInstance().deleteActivity(this);

        // The progress dialog opened by onUpload is closed only on the upload path, where isEnd is
        // true.
        if(isEnd && dialogUtil!=null){
            dialogUtil.dismissProgress();
            dialogUtil = null;
        }

    }

    public void onUpload(View v){
        // The button stays disabled until a check fails or the activity ends. The progress dialog
        // is shown only if one is not already open.
        mImgBtn01.setEnabled(false);
        mImgBtn01.setClickable(false);
        if(dialogUtil == null){
            dialogUtil = new DialogUtil();
            dialogUtil.showProgress(this);
        }

        if(!getCheckSameUser()){
            boolean isPut = false;
            for(int i=0; i<mEdit.length; i++){
                // This check uses the untrimmed text, while onBack(boolean) trims each tag before
                // keeping it.
                if(mEdit[i].getText().toString().length() != 0){
                    isPut = true;
                    break;
                }
            }

            if(isPut){
                onBack(true);
            }else{
                mImgBtn01.setEnabled(true);
                mImgBtn01.setClickable(true);

                if(dialogUtil!=null){
                    dialogUtil.dismissProgress();
                    dialogUtil = null;
                }

                Utils.setToast(this, R.string.newsfeedtagxml02);
            }
        }else{
            mImgBtn01.setEnabled(true);
            mImgBtn01.setClickable(true);

            if(dialogUtil!=null){
                dialogUtil.dismissProgress();
                dialogUtil = null;
            }

            Utils.setToast(this, R.string.account08);
        }
    }

    /**
     * Each field for which Utils.checkLength returns false is compared with every other field, and
     * any exact text match makes the result true. For example, "a", "b", "a" matches at fields 0
     * and 2. The break leaves only the inner loop, but the flag stays true.
     */
    private boolean getCheckSameUser() {
        boolean isCheck = false;
        for (int i = 0; i < mEdit.length; i++) {
            for (int j = 0; j < mEdit.length; j++) {
                if (!Utils.checkLength(mEdit[i])) {
                    if(i!=j){
                        if (mEdit[i].getText().toString().equals(mEdit[j].getText().toString())) {
                            isCheck = true;
                            break;
                        }
                    }
                }
            }
        }
        return isCheck;
    }


    // 이모지 방지
    protected InputFilter eidtfilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Returning "" rejects the whole insertion, and returning null accepts it unchanged.
            // The pattern allows Hangul, Latin letters, digits, spaces and CJK ideographs. The
            // loop then also rejects any character that is not a letter or digit, so typing "a b"
            // is refused because of the space.
            Pattern ps = Pattern.compile("[ㄱ-ㅣ가-힣a-zA-Z0-9 \\u4e00-\\u9fff]*+");

            if (!ps.matcher(source).matches()) {
                return "";
            }

            for (int i = start; i < end; i++) {
                if (!Character.isLetterOrDigit(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the edited tags with isEnd false before the default key handling
        // runs.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBack(false);
        }
        return super.onKeyDown(keyCode, event);
    }
}
