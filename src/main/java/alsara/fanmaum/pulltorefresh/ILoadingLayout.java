/*
 * Declares the setters a loading indicator layout offers: its drawable, its typeface, and the text
 * for the last-updated, pull, release and refreshing states.
 */
package alsara.fanmaum.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
	
	void setTextTypeface(Typeface tf);
}
