/*
 * Robolectric checks of three rules against ContentServer's data. Every cover shows the new badge
 * when there is no cached list or when the cached list is longer than the server's. A downloaded
 * file is kept only when its byte count matches the expected size. The recommend parser keeps the
 * entries before the first malformed one and returns an empty list for non-JSON input.
 */
package cn.nordador.camera;

import static cn.nordador.camera.MaterialCenterTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import cn.nordador.camera.activity.MaterialCenterActivity;
import cn.nordador.camera.net.BaseJsonParse;
import cn.nordador.camera.net.JsonResultObject;
import cn.nordador.camera.stubs.ContentServer;
import cn.nordador.camera.utils.SharedPrefsUtil;
import cn.nordador.camera.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules the material center rests on. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class MaterialCenterRulesTest {

	private void assertAllNew() throws Exception {
		GridView gv = Robolectric.setupActivity(MaterialCenterActivity.class).findViewById(R.id.gv_cover);
		// Waits for three tiles and for the last tile's image, since the list and the images fill
		// in from background work.
		waitFor(() -> gv.getChildCount() == 3 && MaterialCenterTest.bitmapOf(gv.getChildAt(2).findViewById(R.id.iv_cover)) != null);
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, gv.getChildAt(i).findViewById(R.id.iv_cover_status).getVisibility());
		}
	}

	@Test
	public void everyCoverIsNewWithoutCacheOrWhenTheListShrank() throws Exception {
		ContentServer.start();
		assertAllNew();
		Context context = RuntimeEnvironment.getApplication();
		// A cached list of five entries is longer than the server's three, yet every cover must
		// still count as new.
		SharedPrefsUtil.putValue(context, "design", "json", "[{},{},{},{},{}]");
		assertAllNew();
	}

	@Test
	public void downloadIsKeptOnlyWhenItsSizeMatches() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover/a.png");
		// Ten bytes against an expected 11, so the call reports failure and leaves no file behind.
		assertFalse(Util.createFile(file, new ByteArrayInputStream(new byte[10]), 11));
		assertFalse(file.exists());
		assertTrue(Util.createFile(file, new ByteArrayInputStream(new byte[10]), 10));
		assertEquals(10, file.length());
	}

	@Test
	public void recommendFeedKeepsEntriesBeforeABrokenOne() {
		JsonResultObject r = BaseJsonParse.jsonParseRecommend("{\"value\":["
				+ "{\"app_flag\":1,\"title\":\"A\",\"description\":\"d\",\"andriod_url\":\"http://a\",\"image\":\"http://a.png\"},"
				+ "{\"app_flag\":2,\"title\":\"B\"},"
				+ "{\"app_flag\":3,\"title\":\"C\",\"description\":\"d\",\"andriod_url\":\"http://c\",\"image\":\"http://c.png\"}]}");
		// The second entry lacks fields, so the complete third entry after it is dropped too.
		assertEquals(1, r.recommends.size());
		assertEquals("A", r.recommends.get(0).recommend_name);
		assertEquals("http://a", r.recommends.get(0).recommend_url);
		assertEquals(0, BaseJsonParse.jsonParseRecommend("<html>").recommends.size());
	}
}
