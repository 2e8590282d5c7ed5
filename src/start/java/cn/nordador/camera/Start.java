/*
 * Runs the app under Robolectric. It resolves the package's launch activity, lets the main looper
 * work for about two seconds, draws the window into a PNG and prints each visible non-empty text.
 * ContentServer is stopped in finally, so it shuts down even when the launch throws.
 */
package cn.nordador.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.nordador.camera.stubs.ContentServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does: the activity the manifest marks MAIN/LAUNCHER, with the
 * camera stand-in and the content server. Saves target/start.png and prints the texts shown.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// Both folders are created before launch; mkdirs does nothing when they already exist.
		new File("/sdcard/CoverCam").mkdirs();
		new File("/sdcard/CoverCamTemp").mkdirs();
		ContentServer.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// The activity class comes from the manifest's launch intent rather than being named
			// here, and the same intent is passed to it.
			Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(main, launch).setup().get();
			// Twenty rounds of idling the main looper with 100 ms real sleeps give background work
			// time to post its results before the screenshot.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			View decor = activity.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			new File("target").mkdirs();
			FileOutputStream out = new FileOutputStream("target/start.png");
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Started " + main.getName() + "; screenshot target/start.png");
			printTexts(decor);
		} finally {
			ContentServer.stop();
		}
	}

	private static void printTexts(View v) {
		// A hidden view is skipped together with its subtree, since isShown is false when any
		// ancestor is not visible.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
