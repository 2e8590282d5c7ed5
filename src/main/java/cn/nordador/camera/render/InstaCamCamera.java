/*
 * Wraps the legacy android.hardware.Camera API. It picks a camera by facing, opens it, gives a
 * back camera its largest picture size, attaches a SurfaceTexture preview, and writes a rotation
 * matrix and preview aspect ratios into the shared InstaCamData. setSharedData should come before
 * opening, since updateRotation and getOrientation do nothing without it. setPreviewTexture,
 * startPreview and stopPreview need an open camera. A capture runs autofocus first; the focus
 * callback sets the flash mode and takes the picture, and each camera event is passed on to an
 * Observer.
 */
package cn.nordador.camera.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.opengl.Matrix;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class InstaCamCamera {
	private static final String TAG = "InstaCamCamera";
	private Context context;
	private Camera mCamera;
	private int mCameraId;
	/**
	 * Reused by every getCameraInfo call, so during and after a scan it holds the last camera
	 * examined until the info is reloaded for the chosen id.
	 */
	private final CameraInfo mCameraInfo = new CameraInfo();
	private SurfaceTexture mSurfaceTexture;
	private InstaCamData mSharedData;
	private String flashMode;

	public InstaCamCamera(Context context) {
		this.context=context;
	}
	
	public void setFlashMode(String mode){
		this.flashMode=mode;
	}
	public String getFlashMode(){
		return flashMode;
	}
	

	/**
	 * Adds the device orientation to the sensor orientation for a back camera and subtracts it for
	 * a front camera. For example, back sensor 90 with device 270 gives 0, and front sensor 270
	 * with device 90 gives 180. It returns 0 while no shared data is set.
	 */
	public int getOrientation() {
		int orientation = 0;
		if (mCameraInfo != null && mSharedData != null) {
			if (mCameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
				orientation = (mCameraInfo.orientation - mSharedData.mOrientationDevice + 360) % 360;
			} else {
				orientation = (mCameraInfo.orientation + mSharedData.mOrientationDevice) % 360;
			}
		}
		return orientation;
	}

	public boolean isCameraFront() {
		return mCameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT;
	}

	public Camera getCamera() {
		return mCamera;
	}

	/**
	 * Drops the texture reference before releasing, so a later reopen through onResume does not
	 * start a preview until a texture is set and startPreview is called.
	 */
	public void onPause() {
		mSurfaceTexture = null;
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	public void onResume() {
		switchOPenCamera();
	}

	public void release() {
		mCamera.release();
	}

	/**
	 * Reloads the info for mCameraId, releases any open camera, opens the chosen one, sets the
	 * picture size for a back camera, and starts the preview only when a texture is held. A
	 * negative id skips all of this, and updateRotation runs in either case.
	 */
	private void switchOPenCamera() {
		Log.d(TAG, "切换摄像头==mCameraId==" + mCameraId);
		if (mCameraId >= 0) {
			Camera.getCameraInfo(mCameraId, mCameraInfo);
			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
			mCamera = Camera.open(mCameraId);
			Parameters p = mCamera.getParameters();
			if (isCameraFront()) {
				Log.d(TAG, "如果是前置摄像头，不设置照片尺寸");
			} else {
				setPictureSize(p);
			}
			try {
				if (mSurfaceTexture != null) {
					mCamera.setPreviewTexture(mSurfaceTexture);
					Log.d(TAG, "getOrientation=======" + getOrientation());
					if (getOrientation() == 270) {
						mCamera.setDisplayOrientation(180);
					}
					mCamera.startPreview();
				}
			} catch (Exception e) {
				Log.d(TAG, "启动预览失败" + e);
			}

		}
		Log.d(TAG, "====updateRotation===2=");
		updateRotation();
	}

	public void setCameraFront(boolean front) {
		Log.d(TAG, "切换===="+front);
		// Takes the first camera in id order with the requested facing. If none matches, mCameraId
		// stays -1 and the currently open camera is left as it is.
		int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT
				: Camera.CameraInfo.CAMERA_FACING_BACK;
		mCameraId = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, mCameraInfo);
			if (mCameraInfo.facing == facing) {
				mCameraId = i;
				break;
			}
		}
		switchOPenCamera();

	}

	/***
	 * 
	 * 第一次启动预览
	 */
	public void firstOpen() {
		Log.d(TAG, "firstOpen=====getOrientation=======" + getOrientation());
		int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		mCameraId = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, mCameraInfo);
			if (mCameraInfo.facing == facing) {
				mCameraId = i;
				break;
			}
		}

		// Unlike switchOPenCamera, this releases the current camera before the id check, so a
		// device without a back camera ends with no open camera.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if (mCameraId >= 0) {
			Camera.getCameraInfo(mCameraId, mCameraInfo);
			mCamera = Camera.open(mCameraId);
			Parameters p = mCamera.getParameters();
			if (isCameraFront()) {
				Log.d(TAG, "如果是前置摄像头，不设置照片尺寸");
			} else {
				setPictureSize(p);
			}
			try {
				if (mSurfaceTexture != null) {
					mCamera.setPreviewTexture(mSurfaceTexture);
					Log.d(TAG, "getOrientation=======" + getOrientation());
					if (getOrientation() == 270) {
						mCamera.setDisplayOrientation(180);
					}
					mCamera.startPreview();
					Log.d(TAG, "第一次启动预览=======" + getOrientation());

				}
			} catch (Exception e) {
				Log.d(TAG, "启动预览失败" + e);
			}

		}
		updateRotation();
	}

	public void setPreviewTexture(SurfaceTexture surfaceTexture)
			throws IOException {
		mSurfaceTexture = surfaceTexture;
		mCamera.setPreviewTexture(surfaceTexture);
	}

	public void setSharedData(InstaCamData sharedData) {
		mSharedData = sharedData;
	}

	public void startPreview() {
		mCamera.startPreview();
	}

	public void stopPreview() {
		mCamera.stopPreview();
	}

	public void takePicture(Observer observer) {
		if (mCamera != null) {
			mCamera.autoFocus(new CameraObserver(observer));
		}
	}

	/**
	 * Receives the autofocus, shutter and JPEG callbacks for one capture and forwards each to the
	 * Observer; the picture is taken whether or not focus succeeded.
	 */
	private final class CameraObserver implements AutoFocusCallback,
			PictureCallback, ShutterCallback {
		private Observer mObserver;

		private CameraObserver(Observer observer) {
			mObserver = observer;
		}

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			mObserver.onAutoFocus(success);
			Camera.Parameters params = camera.getParameters();
			
			if(!isCameraFront()){
				params.setFlashMode(getNextFlashMode());
				camera.setParameters(params);
			}
			camera.takePicture(this, null, this);

		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			mObserver.onPictureTaken(data);
		}

		@Override
		public void onShutter() {
			mObserver.onShutter();
		}
	}

	public List<Camera.Size> getSupportList() {
		List<Size> list = null;
		if (mCamera != null) {
			Parameters p = mCamera.getParameters();
			list = p.getSupportedPreviewSizes();
		}
		return list;
	}

	/**
	 * Picks the size with the most pixels and keeps the first one on ties; for example, 4000x3000
	 * (12,000,000) wins over 4160x2340 (9,734,400). The size is applied at once.
	 */
	private void setPictureSize(Camera.Parameters parameters) {
		List<Size> list = parameters.getSupportedPictureSizes();
		int heigth = 0;
		int width = 0;
		int big = 0;
		if (list != null) {
			// 取像素数最大的照片尺寸
			for (int i = 0; i < list.size(); i++) {
				Size pSize = list.get(i);
				int widthAndHeigth = pSize.width * pSize.height;
				if (widthAndHeigth > big) {
					big = widthAndHeigth;
					width = pSize.width;
					heigth = pSize.height;
				}
			}
			parameters.setPictureSize(width, heigth);
			mCamera.setParameters(parameters);
			Log.i(TAG, "图片的大小：" + width + " height:" + heigth);
		}
	}

	/**
	 * Rotates mOrientationM about the Z axis by the sensor orientation and chooses a preview size.
	 * It then reads back the active preview size to set the aspect ratios; a RuntimeException
	 * while choosing leaves the ratios unchanged.
	 */
	public void updateRotation() {
		if (mCamera != null && mSharedData != null) {
			int orientation = mCameraInfo.orientation;

			Matrix.setRotateM(mSharedData.mOrientationM, 0, orientation, 0, 0,
					1);
			Size size = null;
			if (mCamera != null) {
				//当前屏幕
				DisplayMetrics dm = context.getResources().getDisplayMetrics();
				// Despite the variable name, this is heightPixels, which is the long side on a
				// portrait display.
				int mScreenWidth=dm.heightPixels;
				Log.d(TAG, "==屏幕宽度=="+mScreenWidth);
		      //当前摄像头
				Parameters p = mCamera.getParameters();		       
		        //设备支持的尺寸
		        List<Size> list = p.getSupportedPreviewSizes();
		        for(int i=0;i<list.size();i++){
		            Log.d(TAG, "==list=="+list.get(i).width+":"+list.get(i).height);
		        }
		        try{
				// Below 1920 a back camera takes the first listed preview size and a front camera
				// keeps its default; at 1920 or more a front camera gets 640x480.
				if (mScreenWidth < 1920) {
					if (isCameraFront()) {
						Log.d(TAG, "前置预览尺寸默认吧");
					} else {
						p.setPreviewSize(list.get(0).width,  list.get(0).height);
						if(null==mCamera.getParameters()){
							mCamera.setParameters(p);
							Log.d(TAG, "设置后置预览尺寸"+list.get(0).width+":"+list.get(0).height);
						}else{
							Log.d(TAG, "已经设置后置预览尺寸");
						}
					}
				}else{
					if (isCameraFront()) {
						p.setPreviewSize(640,480);
						Log.d(TAG, "设置前置预览尺寸640 480");
					} else {
						// Compares the first and last widths to find the end of the list that
						// holds the largest size. If that size is wider than 1440, the next size
						// inward is used; for example, 1920x1080 first and 176x144 last gives
						// list[1].
						if(list.get(0).width>list.get(list.size()-1).width){							
							int width=list.get(0).width;			
							int height=list.get(0).height;
							if(width>1440){
								width=list.get(1).width;
								height=list.get(1).height;
							}
							p.setPreviewSize(width,height);
							Log.d(TAG, "===============1==="+width+"x"+height);
							Log.d(TAG, "设置后置预览尺寸=="+width+"*"+height);
						}else{
							Log.d(TAG, "===============2");
							int width=list.get(list.size()-1).width;			
							int height=list.get(list.size()-1).height;
							if(width>1440){
								width=list.get(list.size()-2).width;
								height=list.get(list.size()-2).height;
							}
							p.setPreviewSize(width, height);
							Log.d(TAG, "设置后置预览尺寸=="+width+"*"+height);
						}
					}
					if(null==mCamera.getParameters()){
						mCamera.setParameters(p);
					}						
				}
				size = mCamera.getParameters().getPreviewSize();
		        }catch (RuntimeException e) {
					e.printStackTrace();
					Log.d(TAG, "e==="+e);
				}
			}
			if (size != null) {
				// True for any multiple of 90, so the width and height are swapped.
				if (orientation % 90 == 0) {
					int tmp = size.width;
					size.width = size.height;
					size.height = tmp;
				}
				// Divides the shorter side by each side, so the shorter side gets 1 and the longer
				// side less than 1; for example, 720x1280 gives 1.0 and 0.5625.
				mSharedData.mAspectRatioPreview[0] = (float) Math.min(
						size.width, size.height) / size.width;
				mSharedData.mAspectRatioPreview[1] = (float) Math.min(
						size.width, size.height) / size.height;
			}
		}
	}

	public interface Observer {
		void onAutoFocus(boolean success);

		void onPictureTaken(byte[] data);

		void onShutter();
	}
	
	
	
	/**
	 * Cycles auto to on, on to off and off to auto, so the mode applied at capture is the step
	 * after the stored one. Any other stored value gives an empty string, and a flash mode must
	 * already be set because it is dereferenced.
	 */
	public String getNextFlashMode() {
		String flashmode = "";
		if (getFlashMode().equals(Camera.Parameters.FLASH_MODE_AUTO)) {
			flashmode = Camera.Parameters.FLASH_MODE_ON;
		} else if (getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON)) {
			flashmode = Camera.Parameters.FLASH_MODE_OFF;
		} else if (getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
			flashmode = Camera.Parameters.FLASH_MODE_AUTO;
		}
		return flashmode;
	}

}
