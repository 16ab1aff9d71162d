/*
 * A popup activity with no title bar. It reads the "btn" and "starname" extras, shows an add or
 * remove prompt with the action word highlighted, and shows a line naming the star. Each of the
 * two click handlers returns RESULT_OK with a boolean "rightmenu" extra added to the launching
 * intent, then closes the activity.
 */
package alsara.fanmaum.right;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import alsara.fanmaum.R;

public class RightMenuPopupActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, so this call comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rightmenupopup);

		setView();
	}
	
	private void setView() {
		String btn = getIntent().getStringExtra("btn");
		String starname = getIntent().getStringExtra("starname");
		TextView tvBtn = (TextView)findViewById(R.id.rightmenupopup_tv01);
		TextView tvStarLove = (TextView)findViewById(R.id.rightmenupopup_tv02);

		String strText = null;
		String str = null;
		// "Y" in any letter case selects the remove wording, and every other value selects the add
		// wording.
		if(btn.equalsIgnoreCase("Y")) {
			strText = getString(R.string.rightmenupopupxml05);
			str = getString(R.string.rightmenupopupxml02);
			// The placeholder is replaced by the word wrapped in a font tag, so Html.fromHtml
			// renders that word in colour.
			str = str.replace("{REMOVE}", "<font color=#e82b47>"+strText+"</font>");
			tvBtn.setText(Html.fromHtml(str));
		} else {
			strText = getString(R.string.rightmenupopupxml04);
			str = getString(R.string.rightmenupopupxml01);
			str = str.replace("{ADD}", "<font color=#e82b47>"+strText+"</font>");
			tvBtn.setText(Html.fromHtml(str));
		}
		
		str = getString(R.string.rightmenupopupxml03);
		str = str.replace("{STAR}", starname);
		tvStarLove.setText(str);
	}
	
	public void onUpClick(View view) {
		// The launching intent is reused as the result, so the caller gets its own extras back
		// plus "rightmenu"=true.
		setResult(RESULT_OK, getIntent().putExtra("rightmenu", true));
		finish();
	}
	
	public void onDownClick(View view) {
		setResult(RESULT_OK, getIntent().putExtra("rightmenu", false));
		finish();
	}
	
	
}
