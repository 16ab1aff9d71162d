/*
 * Runs after the parent's field initializers, so this page's title and text replace its defaults.
 */
package alsara.fanmaum.setting.savehelp;

import alsara.fanmaum.R;

/**
 * Help page: buying hearts.
 */
public class HelpBuyActivity extends HelpRecommendActivity {
	{
		mIntTitle = R.string.helpbuy01;
		mIntText = R.string.helpbuy02;
	}
}
