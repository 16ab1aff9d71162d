/*
 * Reads the chosen heart count from the "point" extra and shows it formatted. onBuy asks
 * BillingService to buy the product "heart_" plus that count. The purchase callback writes
 * buymaum05 when paid, or buymaum04 otherwise, to the state text and a toast. The screen registers
 * with ActivityManager in onCreate and leaves through deleteActivity on the back key or the
 * layout's onBack.
 */
package alsara.fanmaum.left.offerwall;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import alsara.fanmaum.R;
import alsara.fanmaum.utils.ActivityManager;
import alsara.fanmaum.utils.Utils;
import billing.BillingService;

/**
 * Buys the number of hearts chosen in GetMaumActivity ("point") through the app store's billing
 * service, and shows whether the store took the payment.
 */
public class BuyMaumActivity extends Activity {
	TextView mTvPoint, mTvState;
	String mStrPoint;
	BillingService mBilling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_buymaum);
		setView();
	}

	/** 뷰셋팅 **/
	private void setView() {
		mStrPoint = getIntent().getStringExtra("point");
		mBilling = new BillingService();

		mTvPoint = (TextView) findViewById(R.id.buymaum_tvpoint);
		mTvState = (TextView) findViewById(R.id.buymaum_tvstate);
		mTvPoint.setText(getString(R.string.buymaum02).replace("{POINT}", Utils.getMoney(mStrPoint)));
	}

	public void onBuy(View v) {
		// With a point of "100" the product id becomes "heart_100".
		mBilling.purchase("heart_" + mStrPoint, new BillingService.OnPurchaseListener() {
			@Override
			public void onPurchaseFinished(String productId, boolean paid) {
				if (paid) {
					mTvState.setText(R.string.buymaum05);
					Utils.setToast(BuyMaumActivity.this, R.string.buymaum05);
				} else {
					mTvState.setText(R.string.buymaum04);
					Utils.setToast(BuyMaumActivity.this, R.string.buymaum04);
				}
			}
		});
	}

	public void onBack(View v) {
		ActivityManager.getInstance().deleteActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After ActivityManager removes the screen, the back key still falls through to
		// super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityManager.getInstance().deleteActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
