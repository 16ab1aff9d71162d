package alsara.fanmaum.setting.savehelp;

import alsara.fanmaum.R;

/**
 * Help page: the daily attendance reward.
 */
public class HelpDailyActivity extends HelpRecommendActivity {
	{
		mIntTitle = R.string.helpdaily01;
		mIntText = R.string.helpdaily02;
	}
}
