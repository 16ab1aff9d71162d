package alsara.fanmaum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import alsara.fanmaum.adapter.RightMenuAdapter;
import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.info.StarSetting;
import alsara.fanmaum.list.RightList;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A guest chooses the star to follow, then the main screen opens. Opened with "logout" set, it
 * first ends the session: the stored member details are cleared and every open screen closes.
 */
public class FirstStarActivity extends Activity implements OnTask {
	ListView mLvStar;
	RightMenuAdapter mAdapterStar;
	ArrayList<RightList> mArrayStar;
	AsyncTask mAsyncTask;
	List<NameValuePair> mParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("logout", false)) {
			setLogout();
		}
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_firststar);
		setView();
	}

	/**
	 * Nothing else clears the session on logout. The screens of the member close before this one
	 * registers, so only this screen is left.
	 */
	private void setLogout() {
		AlsaraSetting.setLOGIN_OK(this, false);
		AlsaraSetting.setSSKEY(this, "");
		AlsaraSetting.setEMAIL_ID(this, "");
		AlsaraSetting.setPASSWORD(this, "");
		AlsaraSetting.setNICK_NAME(this, "");
		AlsaraSetting.setPROFILE_IMG(this, "");
		AlsaraSetting.setMY_HEART(this, "");
		ActivityManager.getInstance().allEndActivity();
	}

	/** 뷰셋팅 **/
	private void setView() {
		mArrayStar = new ArrayList<RightList>();
		mAdapterStar = new RightMenuAdapter(this, mArrayStar, mClick);
		mLvStar = (ListView) findViewById(R.id.firststar_list);
		mLvStar.setAdapter(mAdapterStar);
		mLvStar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSelectStar(position);
			}
		});

		setHttpStarList();
	}

	// The button of a row carries the row position as its tag.
	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onSelectStar((Integer) v.getTag());
		}
	};

	private void setHttpStarList() {
		mParams = new ArrayList<NameValuePair>();
		Utils.setHttp(this, mAsyncTask, mParams, URLAddress.ENTRY_STAR_LIST, AsyncTaskValue.DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		}
	}

	private void getJsonData1(String result) {
		String strMyStar = StarSetting.getSTAR_SELECT_INDEX(this);
		try {
			JSONObject json = new JSONObject(result);
			JSONArray jsonArray = new JSONArray(json.getString("Data"));
			for (int i = 0; i < jsonArray.length(); i++) {
				String star_srl = jsonArray.getJSONObject(i).getString("star_srl");
				String name = jsonArray.getJSONObject(i).getString("name");
				// As in the right menu, an entry named like R.string.allstar is not a star to follow.
				if (name.equals(getString(R.string.allstar))) {
					continue;
				}
				String fan_cnt = jsonArray.getJSONObject(i).getString("fan_cnt");
				String icon = URLAddress.IMAGE_URL + jsonArray.getJSONObject(i).getString("icon_base")
						+ jsonArray.getJSONObject(i).getString("icon");
				// A null title hides the section header of every row.
				mArrayStar.add(new RightList(star_srl, name, fan_cnt, icon, "", star_srl.equals(strMyStar), null));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapterStar.notifyDataSetChanged();
	}

	/**
	 * The chosen star becomes the current star and the guest's favourite, which the right menu
	 * shows to guests.
	 */
	private void onSelectStar(int position) {
		RightList star = mArrayStar.get(position);
		StarSetting.setSTAR_SELECT_INDEX(this, star.getStarsrl());
		StarSetting.setSTAR_SELECT_NAME(this, star.getName());
		StarSetting.setSTAR_LIST_INDEX(this, star.getStarsrl());

		startActivity(new Intent(this, TabMainActivity.class));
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
