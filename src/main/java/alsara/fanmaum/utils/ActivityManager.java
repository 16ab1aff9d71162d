package alsara.fanmaum.utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Registry of the open screens. Screens add themselves in onCreate and close through
 * deleteActivity, which also finishes them. The second list holds the popup-style screens.
 */
public class ActivityManager {

	private static ActivityManager mInstance;

	private final ArrayList<Activity> mArrayActivity = new ArrayList<Activity>();
	private final ArrayList<Activity> mArrayActivity2 = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (mInstance == null)
			mInstance = new ActivityManager();
		return mInstance;
	}

	public void addActivity(Activity activity) {
		if (!mArrayActivity.contains(activity))
			mArrayActivity.add(activity);
	}

	public void addActivity2(Activity activity) {
		if (!mArrayActivity2.contains(activity))
			mArrayActivity2.add(activity);
	}

	/** 목록에서 빼고 화면 종료 */
	public void deleteActivity(Activity activity) {
		mArrayActivity.remove(activity);
		mArrayActivity2.remove(activity);
		activity.finish();
	}

	/** 두 번째 목록의 화면 종료; 목록에 없는 화면도 닫는다 */
	public void deleteActivity2(Activity activity) {
		mArrayActivity2.remove(activity);
		mArrayActivity.remove(activity);
		activity.finish();
	}

	/** 등록된 화면 모두 종료 */
	public void allEndActivity() {
		ArrayList<Activity> all = new ArrayList<Activity>(mArrayActivity);
		all.addAll(mArrayActivity2);
		mArrayActivity.clear();
		mArrayActivity2.clear();
		for (Activity activity : all) {
			activity.finish();
		}
	}
}
