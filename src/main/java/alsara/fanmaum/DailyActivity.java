/*
 * Shows a 25-day attendance calendar. When launched with a positive "count" extra, it takes that
 * count and the title and text extras directly. Otherwise it sends the parameters from
 * Utils.getSSKEY to the attendance-check address, and onTask parses the count from the JSON reply.
 * Both paths end in setUI, which paints the cells and opens a confirmation dialog only when a
 * title was supplied.
 */
package alsara.fanmaum;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import alsara.fanmaum.http.AsyncTask;
import alsara.fanmaum.http.OnTask;
import alsara.fanmaum.utils.AsyncTaskValue;
import alsara.fanmaum.utils.CustomDialog;
import alsara.fanmaum.utils.URLAddress;
import alsara.fanmaum.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class DailyActivity extends Activity implements OnTask {
	/**
	 * Holds cells img1 to img25 in order, so index i is day i + 1; setUI indexes this array
	 * directly.
	 */
	ImageView[] mImage;
	List<NameValuePair> mParams;
	AsyncTask mAsyncTask;
	CustomDialog mDialog;
	String mStrTitle, mStrText, mStrCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_daily);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setView();

	}

	private void setView() {
		mImage = new ImageView[] {
				(ImageView) findViewById(R.id.img1),
				(ImageView) findViewById(R.id.img2),
				(ImageView) findViewById(R.id.img3),
				(ImageView) findViewById(R.id.img4),
				(ImageView) findViewById(R.id.img5),
				(ImageView) findViewById(R.id.img6),
				(ImageView) findViewById(R.id.img7),
				(ImageView) findViewById(R.id.img8),
				(ImageView) findViewById(R.id.img9),
				(ImageView) findViewById(R.id.img10),
				(ImageView) findViewById(R.id.img11),
				(ImageView) findViewById(R.id.img12),
				(ImageView) findViewById(R.id.img13),
				(ImageView) findViewById(R.id.img14),
				(ImageView) findViewById(R.id.img15),
				(ImageView) findViewById(R.id.img16),
				(ImageView) findViewById(R.id.img17),
				(ImageView) findViewById(R.id.img18),
				(ImageView) findViewById(R.id.img19),
				(ImageView) findViewById(R.id.img20),
				(ImageView) findViewById(R.id.img21),
				(ImageView) findViewById(R.id.img22),
				(ImageView) findViewById(R.id.img23),
				(ImageView) findViewById(R.id.img24),
				(ImageView) findViewById(R.id.img25) 
				};
		// A missing extra reads as 0, so a plain launch takes the server path.
		int count = getIntent().getIntExtra("count", 0);
		if (count == 0) {
			setHttpDailyCheck();
		} else {
			mStrCount = String.valueOf(count);
			mStrTitle = getIntent().getStringExtra("title");
			mStrText = getIntent().getStringExtra("text");
			setUI();
		}
	}

	private void setHttpDailyCheck() {
		mParams = new ArrayList<NameValuePair>();
		mParams = Utils.getSSKEY(this, mParams);
		Utils.setHttp(this, mAsyncTask, mParams,
				URLAddress.MEMBER_ATTEND_CHECK, AsyncTaskValue.DATA1, this);
	}

	@Override
	public void onTask(int output, String result) {
		// Only the DATA1 reply requested by setHttpDailyCheck is handled; any other output code is
		// ignored.
		if (output == AsyncTaskValue.DATA1_NUM) {
			getJsonData1(result);
		}
	}

	private void getJsonData1(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A reply without the count (such as a failure) leaves the calendar unmarked.
			mStrCount = jsonObject.getString("count");// 출석일수
			// The value is discarded, but getString throws when the key is missing, so a reply
			// without a time also skips setUI.
			jsonObject.getString("time");// 출석시간
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		setUI();
	}

	private void setUI() {
		// The count is 1-based, so intCount is today's index. For example, count 10 marks index 9
		// red and indexes 0 to 8 gray. The count must be at most 25 to fit mImage; a count of 0 (no
		// attendance yet) marks no day.
		int intCount = Integer.parseInt(mStrCount) - 1;
		// Paints every day before today gray. Indexes 4, 9, 14, 19 and 24 (days 5, 10, 15, 20 and
		// 25) get milestone images instead of the plain check.
		for (int i=0; i<intCount; i++) {
			if (i == 4) {
				mImage[i].setBackgroundResource(R.drawable.daily_25_gary);
			} else if (i == 9) {
				mImage[i].setBackgroundResource(R.drawable.daily_50_gary);
			} else if (i == 14) {
				mImage[i].setBackgroundResource(R.drawable.daily_100_gary);
			} else if (i == 19) {
				mImage[i].setBackgroundResource(R.drawable.daily_200_gary);
			} else if (i == 24) {
				mImage[i].setBackgroundResource(R.drawable.daily_400_gary);
			} else {
				mImage[i].setBackgroundResource(R.drawable.daily_check_gray);
			}
		}
		// Today's cell gets the red form of the image that its index selects. The intCount >= 0
		// guard keeps index -1 out of the array.
		if (intCount == 4) {
			mImage[intCount].setBackgroundResource(R.drawable.daily_25_red);
		} else if (intCount == 9) {
			mImage[intCount].setBackgroundResource(R.drawable.daily_50_red);
		} else if (intCount == 14) {
			mImage[intCount].setBackgroundResource(R.drawable.daily_100_red);
		} else if (intCount == 19) {
			mImage[intCount].setBackgroundResource(R.drawable.daily_200_red);
		} else if (intCount == 24) {
			mImage[intCount].setBackgroundResource(R.drawable.daily_400_red);
		} else if (intCount >= 0) {
			mImage[intCount].setBackgroundResource(R.drawable.daily_check_red);
		}
		// The dialog opens only when the title extra does not contain the text "null". On the
		// server path mStrTitle stays null, so no dialog opens.
		if (mStrTitle != null) {
			if (!mStrTitle.contains("null")) {
				showDailyDialog();
			}
		}
	}

	/**
	 * The single button only dismisses the dialog; the calendar stays open until onClose.
	 */
	private void showDailyDialog() {
		String btn = getString(R.string.confirmation);
		mDialog = new CustomDialog(this, mStrTitle, mStrText,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				}, btn);
		mDialog.show();
	}

	/**
	 * The View parameter matches the signature Android requires for handlers named in a layout's
	 * onClick attribute.
	 */
	public void onClose(View v) {
		finish();
	}
}
