package cn.sharesdk.framework;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform). No platform service is
 * reachable here: an action runs on its own thread and answers the listener set at that time.
 * A share completes when it names an existing image file and has text; a follow completes when
 * it names a user id. Anything else is an error.
 */
public class Platform {

	private static final int ACTION_FOLLOWING_USER = 6;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private boolean ssoDisabled = false;
	private volatile PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only stored in this stub. In ShareSDK, SSOSetting(true) makes authorization go through the
	 * web page instead of the platform's own app.
	 */
	public void SSOSetting(boolean disable) {
		ssoDisabled = disable;
	}

	public void followFriend(final String account) {
		new Thread() {
			@Override
			public void run() {
				if (account == null || account.length() == 0) {
					answer(ACTION_FOLLOWING_USER, null, "no user id");
					return;
				}
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("platform", name);
				result.put("uid", account);
				answer(ACTION_FOLLOWING_USER, result, null);
			}
		}.start();
	}

	public void share(final ShareParams sp) {
		new Thread() {
			@Override
			public void run() {
				String imagePath = (String) sp.params.get("imagePath");
				String text = (String) sp.params.get("text");
				if (imagePath == null || !new File(imagePath).isFile()) {
					answer(ACTION_SHARE, null, "no image file: " + imagePath);
					return;
				}
				if (text == null || text.length() == 0) {
					answer(ACTION_SHARE, null, "no text");
					return;
				}
				HashMap<String, Object> result = new HashMap<String, Object>(sp.params);
				result.put("platform", name);
				answer(ACTION_SHARE, result, null);
			}
		}.start();
	}

	private void answer(int action, HashMap<String, Object> result, String error) {
		PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		if (error == null) {
			l.onComplete(this, action, result);
		} else {
			l.onError(this, action, new Throwable(error));
		}
	}

	/** 分享内容 */
	public static class ShareParams {

		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setComment(String comment) {
			params.put("comment", comment);
		}
	}
}
