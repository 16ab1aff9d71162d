/*
 * Builds one page-indicator image for a tab's pager. Its left margin depends on its position and
 * the tab, and its drawable is chosen from three, keyed by the tab index.
 */
package alsara.fanmaum.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import alsara.fanmaum.R;

public class CountAdapter {

    public View getView(Context mCon, int position, int mTabMenu) {

        ImageView CountImage = new ImageView(mCon);

        android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The first dot gets no left margin. Later dots are spaced by Utils.getDP of 21 on tab 0
        // and of 5 on any other tab.
        if(position == 0){
            param.leftMargin = 0;
        }else {
            if (mTabMenu == 0) {
                param.leftMargin = Utils.getDP(mCon, 21);
            } else {
                param.leftMargin = Utils.getDP(mCon, 5);
            }
        }

        CountImage.setLayoutParams(param);

        // A tab index other than 0, 1 or 2 leaves the image with no background.
        if(mTabMenu == 0) {
            CountImage.setBackgroundResource(R.drawable.page_on);
        }else if(mTabMenu == 1){
            CountImage.setBackgroundResource(R.drawable.curation_page_on);
        }else if(mTabMenu == 2){
            CountImage.setBackgroundResource(R.drawable.news_page_on);
        }

        return CountImage;
    }
}
