/*
 * Drives the share screen, NotifyActivity, under Robolectric against the Backend test server, and
 * checks what each SDK class recorded: for WeChat the scene, title, description, link and
 * thumbnail; for QQ the parameter bundle; for Weibo the text and image. Tests reach the screen
 * through the main screen's left menu or through the star request, support and post screens, then
 * call its button handlers directly with a null view. The SDK request lists are static, so setUp
 * empties them and the assertions index from zero, or, for QQ, from the size before the share.
 * Weibo's reply comes back as a new start of the share screen, which the tests capture and deliver
 * through onNewIntent.
 */
package alsara.fanmaum.left.notify;

import static alsara.fanmaum.Backend.next;
import static alsara.fanmaum.Backend.settle;
import static alsara.fanmaum.Backend.start;
import static alsara.fanmaum.Backend.text;
import static alsara.fanmaum.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import alsara.fanmaum.Backend;
import alsara.fanmaum.R;
import alsara.fanmaum.TabMainActivity;
import alsara.fanmaum.left.requeststar.RequestStarActivity;
import alsara.fanmaum.tab2.SupportIngDetailActivity;
import alsara.fanmaum.tab3.NewsFeedDetailActivity;
import alsara.fanmaum.tab3.NewsFeedPopupActivity;
import alsara.fanmaum.utils.URLAddress;

/** Sharing the app, a star request, a support or a post to WeChat, WeChat Moments, QQ or Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * Download link expected as the target of the app, support and post shares; the star request
	 * test expects a different page on the same site.
	 */
	static final String APP = "http://share-site.example/download/index2.php";
	/** The colour of share/left_share.png. */
	static final int LEFT_SHARE = 0xE82B47;
	/**
	 * Application context used to build the intents that start screens directly.
	 */
	Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Main screen after login; open() reads it, so each test logs in before opening the share
	 * screen.
	 */
	TabMainActivity mMain;

	@Before
	public void setUp() throws Exception {
		// The SDK lists below are static and would otherwise still hold requests from earlier
		// tests, which would break the lookups at index 0.
		Backend.fresh();
		WXAPIFactory.sentRequests.clear();
		Tencent.sharedParams.clear();
		WeiboShareSDK.sentRequests.clear();
	}

	@Test
	public void theAppIsSharedToEachServiceWithTheNickAndItsPicture() throws Exception {
		mMain = Backend.login("fan1@fanmaum.test");
		String text = "팬하나님이 팬마음에 초대했습니다. 함께 스타를 응원해요!";

		NotifyActivity share = open();
		share.onWeChat(null);
		// The send does not land in the list at once, so the test waits for the count rather than
		// reading it right away.
		waitFor(() -> WXAPIFactory.sentRequests.size() == 1);
		SendMessageToWX.Req chat = WXAPIFactory.sentRequests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
		// Joining the three fields with | checks title, description and link in one assertion with
		// a readable failure message.
		assertEquals("팬마음|" + text + "|" + APP, chat.message.title + "|" + chat.message.description + "|" + chat.message.mediaObject.webpageUrl);
		// The thumbnail is checked by colour, not by bytes, because it arrives as a re-encoded
		// JPEG.
		assertColour(LEFT_SHARE, chat.message.thumbData);
		// A WeChat send closes the screen, so every later share opens a new one through open().
		assertTrue(share.isFinishing());

		open().onMoment(null);
		waitFor(() -> WXAPIFactory.sentRequests.size() == 2);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.sentRequests.get(1).scene);
		assertEquals(text, WXAPIFactory.sentRequests.get(1).message.description);

		share = open();
		share.onQQ(null);
		// QQ reports completion through a toast; the test waits for that exact text before reading
		// the bundle the share recorded.
		waitFor(() -> "onComplete: ".equals(ShadowToast.getTextOfLatestToast()));
		Bundle qq = Tencent.sharedParams.get(0);
		// QQ gets the picture as a URL on the server named by the fanmaum.server system property,
		// not as bytes; appName is checked only here.
		assertEquals("팬마음|" + text + "|" + APP + "|" + System.getProperty("fanmaum.server") + "/share/left_share.png|팬마음",
				qq.getString("title") + "|" + qq.getString("summary") + "|" + qq.getString("targetUrl") + "|" + qq.getString("imageUrl") + "|" + qq.getString("appName"));

		share.onWeibo(null);
		waitFor(() -> WeiboShareSDK.sentRequests.size() == 1);
		SendMultiMessageToWeiboRequest weibo = WeiboShareSDK.sentRequests.get(0);
		// Weibo gets text and link in one string, separated by a single space.
		assertEquals(text + " " + APP, weibo.multiMessage.textObject.text);
		assertColour(LEFT_SHARE, weibo.multiMessage.imageObject.imageData);
		// Weibo answers by starting the screen again with its response.
		ReflectionHelpers.callInstanceMethod(share, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, answer()));
		// The confirmation toast shows the answer delivered through onNewIntent was handled.
		assertEquals("공유했습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStarRequestASupportAndAPostEachShareTheirOwnTitleTextAndPicture() throws Exception {
		mMain = Backend.login("fan1@fanmaum.test");
		// The menu has to be shown and settled before its rows can be clicked.
		mMain.showMenu();
		settle();
		mMain.findViewById(R.id.left_layout03).performClick();
		RequestStarActivity request = next(mMain, RequestStarActivity.class);
		request.onRequestShare(null);
		// A star request uses its own title, text, download page and picture under /share, unlike
		// the app share.
		assertEquals("스타 요청|팬하나님이 새 스타를 요청했습니다. 팬마음에서 함께 투표해 주세요!|http://share-site.example/download/index.php|"
				+ System.getProperty("fanmaum.server") + "/share/request_share.png", qq(next(request, NotifyActivity.class)));

		// Support 1 in the Backend data is the one whose title the wait below expects to see.
		SupportIngDetailActivity support = start(SupportIngDetailActivity.class, new Intent(mContext, SupportIngDetailActivity.class).putExtra("supportsrl", "1"));
		waitFor(() -> text(support).contains("하늘 생일 지하철 광고"));
		support.onShare(null);
		// A support shares its banner from URLAddress.IMAGE_URL rather than a picture under
		// /share.
		assertEquals("서포트 응원|팬하나님이 서포트를 응원하고 있습니다. 팬마음에서 함께 마음을 보내 주세요!|" + APP + "|" + URLAddress.IMAGE_URL + "img/banner.png",
				qq(next(support, NotifyActivity.class)));

		// The first post shares an image of its own; the second expects newsfeed_share.png under
		// /share instead.
		assertEquals("블루웨이브 콘서트 후기|어제 콘서트 정말 최고였어요!|" + APP + "|" + URLAddress.IMAGE_URL + "img/wide.png", qq(sharePost("블루웨이브 콘서트 후기")));
		assertEquals("입덕했어요|블루웨이브 입덕 기념 인사드려요.|" + APP + "|" + System.getProperty("fanmaum.server") + "/share/newsfeed_share.png",
				qq(sharePost("입덕했어요")));
	}

	@Test
	public void weiboStillAnswersAScreenThatWasMadeAgainMeanwhile() throws Exception {
		mMain = Backend.login("fan1@fanmaum.test");
		// The controller is built from the intent a menu-opened screen received, so the test holds
		// a screen it can recreate.
		ActivityController<NotifyActivity> screen = Robolectric.buildActivity(NotifyActivity.class, open().getIntent()).setup();
		screen.get().onWeibo(null);
		waitFor(() -> WeiboShareSDK.sentRequests.size() == 1);
		// The answer is captured before recreation and delivered to the new instance afterwards;
		// the toast proves the recreated screen still handles it.
		Intent answer = answer();
		// While the user was in Weibo, the system let the screen go and made it again.
		screen.recreate();
		screen.newIntent(answer);
		assertEquals("공유했습니다.", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers

	/** Opens the share screen from the left menu. */
	private NotifyActivity open() throws Exception {
		mMain.showMenu();
		settle();
		// left_layout04 is the menu row for the share screen; next() yields the NotifyActivity
		// started from the main screen.
		mMain.findViewById(R.id.left_layout04).performClick();
		return next(mMain, NotifyActivity.class);
	}

	/** The answer of the Weibo app: the share screen started again. */
	private Intent answer() {
		// One-element array so the lambda can hand back the intent it found.
		Intent[] found = new Intent[1];
		// Each poll takes the next started activity off the application's queue and keeps it only
		// if it carries the Weibo response error code extra; any other intent taken meanwhile is
		// dropped.
		waitFor(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& found[0].hasExtra(WeiboShareSDK.EXTRA_RESP_ERRCODE));
		return found[0];
	}

	/** Opens the post's detail and shares it through its menu. */
	private NotifyActivity sharePost(String title) throws Exception {
		long srl;
		// Server state is read only under its own lock; get() throws if no post has this title.
		synchronized (Backend.server().state()) {
			srl = Backend.server().state().posts.values().stream().filter(p -> p.title.equals(title)).findFirst().get().srl;
		}
		NewsFeedDetailActivity post = start(NewsFeedDetailActivity.class, new Intent(mContext, NewsFeedDetailActivity.class).putExtra("newsfeedsrl", "" + srl));
		waitFor(() -> text(post).contains(title));
		post.onNewsPopup(null);
		// The post's menu starts the popup for a result, and the test answers it itself with kind
		// 0, after which it expects the share screen.
		Intent popup = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(NewsFeedPopupActivity.class.getName(), popup.getComponent().getClassName());
		shadowOf(post).receiveResult(popup, Activity.RESULT_OK, new Intent(popup).putExtra("kind", 0));
		return next(post, NotifyActivity.class);
	}

	/** Shares to QQ; what QQ was handed: title|summary|targetUrl|imageUrl. */
	private static String qq(NotifyActivity share) {
		// Reading from the size before the share lets repeated calls on the same static list get
		// only the bundle this call added.
		int before = Tencent.sharedParams.size();
		share.onQQ(null);
		waitFor(() -> Tencent.sharedParams.size() > before);
		Bundle p = Tencent.sharedParams.get(before);
		return p.getString("title") + "|" + p.getString("summary") + "|" + p.getString("targetUrl") + "|" + p.getString("imageUrl");
	}

	/** The picture handed over is the expected one (JPEG, so colours are near). */
	private static void assertColour(int rgb, byte[] jpeg) {
		// Samples the middle pixel and compares blue, green and red (shifts 0, 8, 16) while
		// ignoring alpha; each may differ by at most 11, so an expected byte of 0x40 passes with
		// 0x4B and fails with 0x4C.
		Bitmap bm = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		int pixel = bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
		for (int shift = 0; shift <= 16; shift += 8)
			assertTrue(Integer.toHexString(pixel), Math.abs(((pixel >> shift) & 0xFF) - ((rgb >> shift) & 0xFF)) < 12);
	}
}
