/*
 * Reads a Scroller's current velocity, a call available from API level 14.
 */
package alsara.fanmaum.StaggeredGridView;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs
{

	@TargetApi(14)
	public static float getCurrVelocity(final Scroller scroller)
	{
		return scroller.getCurrVelocity();
	}
}
