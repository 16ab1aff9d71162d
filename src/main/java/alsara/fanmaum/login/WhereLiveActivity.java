package alsara.fanmaum.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.utils.ActivityManager;

/**
 * City picker. The chosen city goes back to the caller as RESULT_OK with the extra "wherelive".
 * The "isBirth" extra only changes the title: where the member was born instead of where they
 * live.
 */
public class WhereLiveActivity extends Activity {
	TextView mTvTitle;
	ListView mLvCity;
	String[] mArrCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_wherelive);
		setView();
	}

	/** 뷰셋팅 **/
	private void setView() {
		boolean isBirth = getIntent().getBooleanExtra("isBirth", false);

		mTvTitle = (TextView) findViewById(R.id.navi_tv01);
		if (isBirth) {
			mTvTitle.setText(R.string.wherelivexml02);
		} else {
			mTvTitle.setText(R.string.wherelivexml01);
		}

		mArrCity = getResources().getStringArray(R.array.wherelive_city);
		mLvCity = (ListView) findViewById(R.id.wherelive_list);
		mLvCity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mArrCity));
		mLvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("wherelive", mArrCity[position]);
				setResult(RESULT_OK, intent);
				ActivityManager.getInstance().deleteActivity(WhereLiveActivity.this);
			}
		});
	}

	public void onBack(View v) {
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
