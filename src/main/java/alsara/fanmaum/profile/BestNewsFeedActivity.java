package alsara.fanmaum.profile;

/**
 * The best posts of the user or of another member, chosen by the "isMy" extra: the grid and
 * behaviour of MyNewsFeedActivity, which takes the best-post lists (MY_BEST_NEWSFEED /
 * YOUR_BEST_NEWSFEED) and title for this screen.
 */
public class BestNewsFeedActivity extends MyNewsFeedActivity {
}
