package alsara.fanmaum.setting.savehelp;

import alsara.fanmaum.R;

/**
 * Help page: how watching ads earns hearts.
 */
public class HelpAdActivity extends HelpRecommendActivity {
	{
		mIntTitle = R.string.helpad01;
		mIntText = R.string.helpad02;
	}
}
