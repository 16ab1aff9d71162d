/*
 * Shows a small menu of news feed actions, with rows chosen by the "me" extra, and returns the
 * picked action as an integer "kind" extra on the launching intent. setView sets the texts, hides
 * some rows and gives every row one shared click listener. That listener sets the result and
 * removes the activity through ActivityManager.
 */
package alsara.fanmaum.tab3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.utils.ActivityManager;

/*
 * 설명 :  뉴스피드 Popup 화면
 */
public class NewsFeedPopupActivity extends Activity {

    /**
     * Read from the "me" extra in setView, then used again at click time to choose between two
     * result codes for the last row.
     */
    boolean isMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity2(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_newfeed);
        setView();
    }

    private void setView() {
        isMe = getIntent().getBooleanExtra("me",false);

        // The rows are pop_layout02 to pop_layout05 in order. The second row is hidden in both
        // branches below; the third row is hidden only when "me" is false.
        RelativeLayout[] mLayout = {(RelativeLayout) findViewById(R.id.pop_layout02),(RelativeLayout)  findViewById(R.id.pop_layout03)
                    ,(RelativeLayout) findViewById(R.id.pop_layout04),(RelativeLayout) findViewById(R.id.pop_layout05)};
        TextView mText01 = (TextView) findViewById(R.id.pop_tv02);
        TextView mText02 = (TextView) findViewById(R.id.pop_tv03);
        TextView mText03 = (TextView) findViewById(R.id.pop_tv04);
        TextView mText04 = (TextView) findViewById(R.id.pop_tv05);

        // "me" 값이 true 일때
        if(isMe){
            mText01.setText(getString(R.string.newsfeedpopupxml02));
            mLayout[1].setVisibility(View.GONE);
            mText03.setText(getString(R.string.newsfeedpopupxml04));
            mText04.setText(getString(R.string.newsfeedpopupxml05));
        }
        // "me" 값이 false 일때
        else{
            mText01.setText(getString(R.string.newsfeedpopupxml02));
            mLayout[1].setVisibility(View.GONE);
            mLayout[2].setVisibility(View.GONE);
            mText04.setText(getString(R.string.newsfeedpopupxml03));
        }

        for (int i = 0; i < mLayout.length; i++) {
            mLayout[i].setOnClickListener(mNewsFeedClick);
        }

    }

    View.OnClickListener mNewsFeedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first row returns kind 0 and the third row returns kind 1. The last row returns
            // kind 2 when "me" is true and 3 otherwise. For any other id no result is set, but the
            // activity is still removed.
            switch (v.getId()) {
                case R.id.pop_layout02:
                    setResult(RESULT_OK, getIntent().putExtra("kind", 0));
                    break;
                case R.id.pop_layout04:
                    setResult(RESULT_OK, getIntent().putExtra("kind", 1));
                    break;
                case R.id.pop_layout05:
                    if(isMe){
                        setResult(RESULT_OK, getIntent().putExtra("kind", 2));
                    }else {
                        setResult(RESULT_OK, getIntent().putExtra("kind", 3));
                    }
                    break;
            }
            ActivityManager.getInstance().deleteActivity2(NewsFeedPopupActivity.this);
        }
    };

}
