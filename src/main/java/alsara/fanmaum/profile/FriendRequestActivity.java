/*
 * Declares an Activity subclass with no members of its own.
 */
package alsara.fanmaum.profile;

import android.app.Activity;

public class FriendRequestActivity extends Activity{
}
