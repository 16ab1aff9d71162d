package alsara.fanmaum.reply;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reply input with mentions. addBubbleText registers a nick; wherever that nick stands as a word
 * of the text it is drawn as a bubble, and it stays a mention only while it is still there.
 * getTagText gives the mentioned nicks, clearPatterns forgets them.
 */
public class BubbleEditText extends EditText {

	private final ArrayList<String> mArrayPattern = new ArrayList<String>();
	/** 본문 속 말풍선 (닉네임과 위치), 앞에서부터 */
	private final ArrayList<Hyperlink> mArrayLink = new ArrayList<Hyperlink>();

	public BubbleEditText(Context context) {
		super(context);
		init();
	}

	public BubbleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BubbleEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setBubbles(s);
			}
		});
	}

	/** Registers nick as a mention; the caller puts the nick into the text */
	public void addBubbleText(String nick) {
		if (nick != null && nick.length() > 0 && !mArrayPattern.contains(nick))
			mArrayPattern.add(nick);
		setBubbles(getText());
	}

	/** Forgets every registered mention */
	public void clearPatterns() {
		mArrayPattern.clear();
		setBubbles(getText());
	}

	/** The registered nicks still in the text, in the order they appear, each once */
	public String[] getTagText() {
		ArrayList<String> tags = new ArrayList<String>();
		for (Hyperlink link : mArrayLink) {
			String nick = link.textSpan.toString();
			if (!tags.contains(nick))
				tags.add(nick);
		}
		return tags.toArray(new String[tags.size()]);
	}

	/** 등록된 닉네임이 단어로 있는 곳마다 말풍선을 다시 붙인다 */
	private void setBubbles(Editable text) {
		if (text == null)
			return;
		for (BubbleSpan span : text.getSpans(0, text.length(), BubbleSpan.class)) {
			text.removeSpan(span);
		}
		mArrayLink.clear();

		for (String nick : mArrayPattern) {
			Matcher matcher = Pattern.compile("(?<!\\S)" + Pattern.quote(nick) + "(?!\\S)").matcher(text);
			while (matcher.find()) {
				Hyperlink link = new Hyperlink();
				link.textSpan = nick;
				link.start = matcher.start();
				link.end = matcher.end();
				mArrayLink.add(link);
				text.setSpan(new BubbleSpan(getResources().getDisplayMetrics().density), link.start, link.end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		Collections.sort(mArrayLink, new Comparator<Hyperlink>() {
			@Override
			public int compare(Hyperlink a, Hyperlink b) {
				return a.start - b.start;
			}
		});
	}

	/** A mention drawn as white text on a rounded red bubble */
	private static class BubbleSpan extends ReplacementSpan {
		private static final int BUBBLE_COLOR = Color.parseColor("#e82b47");
		private final float mPadding;
		private final float mRadius;

		BubbleSpan(float density) {
			mPadding = 4 * density;
			mRadius = 8 * density;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			if (fm != null)
				paint.getFontMetricsInt(fm);
			return Math.round(paint.measureText(text, start, end) + mPadding * 2);
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
				Paint paint) {
			float width = paint.measureText(text, start, end);
			int color = paint.getColor();
			paint.setColor(BUBBLE_COLOR);
			canvas.drawRoundRect(new RectF(x, top, x + width + mPadding * 2, bottom), mRadius, mRadius, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(text, start, end, x + mPadding, y, paint);
			paint.setColor(color);
		}
	}
}
