/*
 * Screen for choosing a point amount and handing it to BuyMaumActivity. The "where" intent extra
 * picks which hidden panel opens first, and the save button shows only when the ad setting is on.
 * The minus and plus handlers step the number in the EditText by 5, write it back and move the
 * cursor to the end. onBuy forwards the trimmed text as the "point" extra. Both back paths
 * unregister the activity from ActivityManager and clear the isShow flag on BaseActivity's menu.
 */
package alsara.fanmaum.left.offerwall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import alsara.fanmaum.BaseActivity;
import alsara.fanmaum.R;
import alsara.fanmaum.info.AlsaraSetting;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.Utils;

public class GetMaumActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager.getInstance().addActivity(this);

		setContentView(R.layout.activity_getmaum);

		setView();
	}

	LinearLayout mLayoutHideSave;
	LinearLayout mLayoutHideBuy;
	EditText mTvPoint;
	Button mBtnSave;
	Button mBtnBuy;

	private void setView() {
		// "where" defaults to 0 when the extra is absent; then neither panel is opened here and
		// both keep their layout visibility.
		int where = getIntent().getIntExtra("where", 0);

		mLayoutHideSave = (LinearLayout) findViewById(R.id.savemind_hidelayout01);
		mLayoutHideBuy = (LinearLayout) findViewById(R.id.savemind_hidelayout02);

		mTvPoint = (EditText) findViewById(R.id.savemind_point);

		mBtnSave = (Button) findViewById(R.id.savemind_btn01);
		mBtnBuy = (Button) findViewById(R.id.savemind_btn02);

		if (AlsaraSetting.getAD_ON(this)) {
			mBtnSave.setVisibility(View.VISIBLE);
		} else {
			mBtnSave.setVisibility(View.GONE);
		}

		if (where == 1) {
			mLayoutHideSave.setVisibility(View.VISIBLE);
			mBtnSave.setBackgroundResource(R.drawable.save_free_01);
		} else if (where == 2) {
			mLayoutHideBuy.setVisibility(View.VISIBLE);
			mBtnBuy.setBackgroundResource(R.drawable.save_heart_02);
		}
	}

	public void onShowSave(View v) {
	}

	public void onShowBuy(View v) {
		// Toggles the buy panel. Closing restores the buy button's background; opening resets the
		// amount to 0 and puts the cursor after it.
		if (mLayoutHideBuy.getVisibility() == View.VISIBLE) {
			mLayoutHideBuy.setVisibility(View.GONE);
			mBtnBuy.setBackgroundResource(R.drawable.save_buy_01);
		} else {
			mLayoutHideBuy.setVisibility(View.VISIBLE);
			mBtnBuy.setBackgroundResource(R.drawable.save_heart_02);
			mTvPoint.setText(String.valueOf(0));
			mTvPoint.setSelection(mTvPoint.getText().toString().trim().length());
		}
	}

	public void onQuimi(View v) {

	}

	public void onMinus(View v) {
		// If the field fails Utils.checkLength, only a toast is shown and the text is left as it
		// is.
		if (Utils.checkLength(mTvPoint)) {
			Utils.setToast(this, R.string.buymaumxml05);
		} else {
			int point = Utils.subStringInt(mTvPoint.getText().toString().trim());
			// Five is removed only when the value is above 5: 10 becomes 5, while 5 or 3 stays
			// unchanged with a toast. The text is rewritten in both cases, because the else covers
			// only the subtraction.
			if (point <= 5) {
				Utils.setToast(this, R.string.getmaum01);
			} else
				point -= 5;
			mTvPoint.setText(String.valueOf(point));
			mTvPoint.setSelection(mTvPoint.getText().toString().trim().length());
		}
	}

	public void onPlus(View v) {
		if (Utils.checkLength(mTvPoint)) {
			Utils.setToast(this, R.string.buymaumxml05);
		} else {
			// There is no upper limit here: 0 becomes 5, and 5 becomes 10.
			int point = Utils.subStringInt(mTvPoint.getText().toString().trim()) + 5;
			mTvPoint.setText(String.valueOf(point));
			mTvPoint.setSelection(mTvPoint.getText().toString().trim().length());
		}
	}

	public void onBuy(View v) {
		if (Utils.checkLength(mTvPoint)) {
			Utils.setToast(this, R.string.buymaumxml05);
		} else if (mTvPoint.getText().toString().trim().equals("0")) {
			Utils.setToast(this, R.string.getmaum02);
		} else {
			Intent intent = new Intent(this, BuyMaumActivity.class);
			intent.putExtra("point", String.valueOf(mTvPoint.getText().toString().trim()));
			startActivity(intent);
		}
	}

	public void onBack(View v) {
		ActivityManager.getInstance().deleteActivity(this);
		if (BaseActivity.mBaseActivity != null) {
			BaseActivity.mBaseActivity.sm.isShow = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same cleanup as onBack, after which the key still goes to the default handling and its
		// result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
			if (BaseActivity.mBaseActivity != null) {
				BaseActivity.mBaseActivity.sm.isShow = false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
