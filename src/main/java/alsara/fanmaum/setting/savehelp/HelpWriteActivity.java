package alsara.fanmaum.setting.savehelp;

import alsara.fanmaum.R;

/**
 * Help page: how writing posts earns hearts.
 */
public class HelpWriteActivity extends HelpRecommendActivity {
	{
		mIntTitle = R.string.helpwrite01;
		mIntText = R.string.helpwrite02;
	}
}
