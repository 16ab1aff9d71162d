package alsara.fanmaum.adapter;

import android.content.Context;
import android.view.View;

import alsara.fanmaum.list.CommentList;

import java.util.ArrayList;

/**
 * Reply rows of a timeline photo: the rows of CommentAdapter. CommentActivity's listener answers
 * the nick (a tap mentions it), the like area (listcomment_layout01), report (listcomment_tv06)
 * and delete (listcomment_tv07).
 */
public class TimelineCommentAdapter extends CommentAdapter {

	public TimelineCommentAdapter(Context context, ArrayList<CommentList> list, View.OnClickListener click) {
		super(context, list, click);
	}
}
