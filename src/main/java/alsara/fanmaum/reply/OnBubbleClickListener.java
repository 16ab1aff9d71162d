/*
 * A callback that receives the clicked view along with its Hyperlink item.
 */
package alsara.fanmaum.reply;

import android.view.View;

public interface OnBubbleClickListener {
    public void onBubbleClick(View view, Hyperlink item);
}
