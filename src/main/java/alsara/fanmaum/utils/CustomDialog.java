package alsara.fanmaum.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import alsara.fanmaum.R;

/**
 * The app's dialog: a title, a message and one or two buttons. With two buttons the left one is
 * the secondary (cancel) and the right one the confirming button. The listeners close the dialog
 * themselves.
 */
public class CustomDialog extends Dialog {

	private final String mStrTitle;
	private final String mStrContent;
	private final View.OnClickListener mLeftClick;
	private final View.OnClickListener mRightClick;
	private final String mStrLeft;
	private final String mStrRight;

	/** 버튼 하나 */
	public CustomDialog(Context context, String title, String content, View.OnClickListener click, String btnText) {
		this(context, title, content, null, click, null, btnText);
	}

	/** 버튼 둘: 왼쪽 (취소), 오른쪽 (확인) */
	public CustomDialog(Context context, String title, String content, View.OnClickListener leftClick,
			View.OnClickListener rightClick, String leftText, String rightText) {
		super(context);
		mStrTitle = title;
		mStrContent = content;
		mLeftClick = leftClick;
		mRightClick = rightClick;
		mStrLeft = leftText;
		mStrRight = rightText;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custom);

		/** 뷰셋팅 **/
		TextView tvTitle = (TextView) findViewById(R.id.customdialog_tv01);
		TextView tvContent = (TextView) findViewById(R.id.customdialog_tv02);
		Button btnLeft = (Button) findViewById(R.id.customdialog_btn01);
		Button btnRight = (Button) findViewById(R.id.customdialog_btn02);

		if (mStrTitle == null || mStrTitle.length() == 0)
			tvTitle.setVisibility(View.GONE);
		else
			tvTitle.setText(mStrTitle);
		tvContent.setText(mStrContent);

		if (mLeftClick == null && mStrLeft == null) {
			btnLeft.setVisibility(View.GONE);
		} else {
			btnLeft.setText(mStrLeft);
			btnLeft.setOnClickListener(mLeftClick);
		}
		btnRight.setText(mStrRight);
		btnRight.setOnClickListener(mRightClick);
	}
}
