package cn.nordador.camera.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the device's camera hardware under Robolectric: a back camera (id 0, sensor at 90)
 * and a front camera (id 1, sensor at 270), autofocus that completes by itself on the main looper,
 * and takePicture that hands back a real JPEG of the current picture size (a plain generated frame:
 * a gradient, bluish for the back camera, reddish for the front one).
 */
@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
	@RealObject
	private Camera camera;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean front;

	/**
	 * Fixed at two in this stub. Android reports the cameras the device has.
	 */
	@Implementation
	protected static int getNumberOfCameras() {
		return 2;
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, CameraInfo info) {
		info.facing = cameraId == 1 ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK;
		info.orientation = cameraId == 1 ? 270 : 90;
	}

	@Implementation
	protected static Camera open(int cameraId) {
		Camera c = ShadowCamera.open(cameraId);
		CameraStandIn shadow = Shadow.extract(c);
		shadow.front = cameraId == 1;
		Camera.Parameters p = c.getParameters();
		if (shadow.front) {
			p.set("picture-size-values", "640x480");
			p.setPictureSize(640, 480);
		} else {
			p.set("picture-size-values", "1280x960,1600x1200,640x480");
			p.setPictureSize(640, 480);
			p.set("flash-mode-values", "auto,on,off");
		}
		c.setParameters(p);
		return c;
	}

	/**
	 * Always reports success in this stub. A real camera's autofocus can report failure.
	 */
	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				callback.onAutoFocus(true, camera);
			}
		});
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		final Camera.Size size = camera.getParameters().getPictureSize();
		handler.post(new Runnable() {
			public void run() {
				if (shutter != null) {
					shutter.onShutter();
				}
				if (raw != null) {
					raw.onPictureTaken(null, camera);
				}
				if (jpeg != null) {
					jpeg.onPictureTaken(frame(size.width, size.height), camera);
				}
			}
		});
	}

	private byte[] frame(int w, int h) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		int base = front ? Color.rgb(200, 60, 60) : Color.rgb(40, 90, 200);
		paint.setShader(new LinearGradient(0, 0, w, h, base, Color.WHITE, Shader.TileMode.CLAMP));
		new Canvas(bmp).drawRect(0, 0, w, h, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bmp.recycle();
		return out.toByteArray();
	}
}
