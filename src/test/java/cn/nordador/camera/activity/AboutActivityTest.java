/*
 * Robolectric tests that start AboutActivity, click its rows and check the toasts and intents that
 * follow. They cover the version label and its toast, the update check with the network up and
 * then down, the market intent and its fallback toast, and the follow action. The update check and
 * the follow action answer later on the main looper, so those tests wait through toastShows rather
 * than reading the latest toast at once.
 */
package cn.nordador.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import cn.nordador.camera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/**
	 * Polls for up to ten seconds until the latest toast has exactly this text, and fails with the
	 * last toast seen. Each pass drains the main looper so callbacks posted from background work
	 * run.
	 */
	private static void toastShows(String text) {
		long end = System.currentTimeMillis() + 10000;
		while (!text.equals(ShadowToast.getTextOfLatestToast())) {
			if (System.currentTimeMillis() > end) {
				fail("no toast " + text + ", last " + ShadowToast.getTextOfLatestToast());
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Gives worker threads a turn before the next check, so their results can reach the
			// looper.
			Thread.yield();
		}
	}

	@Test
	public void showsTheManifestVersion() {
		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("V1.0", ((TextView) a.findViewById(R.id.text_version)).getText().toString());
		a.findViewById(R.id.about_version).performClick();
		// Clicking the version row repeats the same version number in a toast.
		assertEquals("当前版本为：1.0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkForUpdateShowsTheStoreAnswerOrNoNetwork() {
		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		a.findViewById(R.id.about_checkUp).performClick();
		assertEquals("正在查询，请稍后...", ShadowToast.getTextOfLatestToast());
		// With the network still reported as connected, the check gets past the network test and
		// its communication-failure toast arrives later, so it is polled for.
		toastShows("与服务器通讯失败，请稍后再试");

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks every known network disconnected, so the next click takes the no-network branch
		// and its toast is shown at once.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		a.findViewById(R.id.about_checkUp).performClick();
		assertEquals("没有网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rateOpensTheMarket() {
		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		a.findViewById(R.id.about_grade).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=cn.nordador.camera", intent.getDataString());
		// with no store app installed
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.findViewById(R.id.about_grade).performClick();
		assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followUsFollowsTheWeiboUser() {
		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		a.findViewById(R.id.about_attention).performClick();
		// The follow result comes back asynchronously, hence the polling wait.
		toastShows("关注成功");
	}
}
