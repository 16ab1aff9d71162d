package alsara.fanmaum.tab3;

import android.content.Context;
import android.util.AttributeSet;

import alsara.fanmaum.tag.Tag;
import alsara.fanmaum.tag.TagCloudLinkView;

/**
 * The hashtags of a post as the chips of TagCloudLinkView, added as text; remove takes one out
 * again. A tap on a chip reports its tag and position to the OnTagSelectListener.
 */
public class NewsFeedTagCloudView extends TagCloudLinkView {

	public NewsFeedTagCloudView(Context context) {
		super(context);
	}

	public NewsFeedTagCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void add(String tag) {
		add(new Tag(mArrayTag.size(), tag));
	}

	/** position 번째 태그와 그 칩을 뺀다 */
	public void remove(int position) {
		if (position < 0 || position >= mArrayTag.size())
			return;
		mArrayTag.remove(position);
		if (position < getChildCount())
			removeViewAt(position);
	}

	public void setOnTagSelectListener(final OnTagSelectListener listener) {
		super.setOnTagSelectListener(new TagCloudLinkView.OnTagSelectListener() {
			@Override
			public void onTagSelected(Tag tag, int position) {
				listener.onTagSelected(tag.getText(), position);
			}
		});
	}

	public interface OnTagSelectListener {
		void onTagSelected(String tag, int position);
	}
}
