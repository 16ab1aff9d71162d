/*
 * Shows a help menu screen that registers itself with the app-wide ActivityManager when created,
 * shows or hides its ad area from the saved ad setting, and opens one help screen per button
 * handler; the on-screen back handler and the hardware back key both remove it from
 * ActivityManager again.
 */
package alsara.fanmaum.setting.savehelp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import alsara.fanmaum.R;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.utils.ActivityManager;

public class SaveHelpActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This registration is undone by deleteActivity in onBack and onKeyDown.
		ActivityManager.getInstance().addActivity(this);

		setContentView(R.layout.activity_savehelp);
		
		setView();
	}

	private void setView() {
		
		// 광고 보기 안보기
	    RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.savehelp_layoutad);

	    // With ads off the container is GONE rather than INVISIBLE, so it takes no layout space.
	    if(AlsaraSetting.getAD_ON(this) == true){
	      mLayout.setVisibility(View.VISIBLE);
	    } else {
	      mLayout.setVisibility(View.GONE);
	    }
	}
	
	public void onRecommend(View v){
		startActivity(new Intent(this, HelpRecommendActivity.class));
		}
	
	public void onDaily(View v){
		startActivity(new Intent(this, HelpDailyActivity.class));
		}
	
	public void onWrite(View v){
		startActivity(new Intent(this, HelpWriteActivity.class));
		}
	
	public void onAD(View v){
		startActivity(new Intent(this, HelpAdActivity.class));
		}
	
	public void onBuy(View v){
		startActivity(new Intent(this, HelpBuyActivity.class));
		}
	
	// 이전
	public void onBack(View v){
		ActivityManager.getInstance().deleteActivity(this);
		}  

	// 뒤로 가기 했을 때
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key deregisters; every key, back included, still goes on to the default
		// handling through super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
