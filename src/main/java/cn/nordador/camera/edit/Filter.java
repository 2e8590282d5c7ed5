/*
 * Turns a filter position into settings on one shared InstaCamData and passes that object, with a
 * bitmap, to InstaCamRS.applyFilter. The constructor stores the image bytes in the shared data,
 * and every later call changes and returns that same instance, so anyone holding it sees the
 * latest settings.
 */
package cn.nordador.camera.edit;

import android.content.Context;
import android.graphics.Bitmap;

import cn.nordador.camera.render.InstaCamData;
import cn.nordador.camera.render.InstaCamRS;

public class Filter {
 private InstaCamData mSharedData;
 
 
 /**
  * Indexed by position in DealFilters; index 0 is all zeros, the neutral setting.
  */
 private float[] fBrightness = new float[]{ 0f, -0.1f, 0.1f, -0.1f, 0.1f, 0.1f, 0.1f, 0.5f, 0.1f, -0.3f};
 private float[] fContrast = new float[]{ 0f, 0.3f, -0.1f, 0.1f, 0.2f, 0.0f, 0.1f, 0.1f, 0.2f, -0.1f};
 private float[] fSaturation = new float[]{ 0f, 0.0f, 0.1f, 0.4f, 0.3f, 0.1f, 0.1f, 0.3f, 0.4f, 0.0f};
 private float[] fCornerRadius = new float[]{ 0f, 0.7f, 0.1f, 0.4f, 0.0f, 0.0f, 0.0f, 0.0f, 0.7f, 0.0f};
 
 public Filter(Context context,InstaCamData mSharedData,byte[] data)
 {
 this.mSharedData=mSharedData;
 this.mSharedData.mImageData = data;
 }
 
 

  public InstaCamData DealFilters(int position){
    // Positions 8 and 9 reuse filter 6 with their own values, and any other position indexes the
    // arrays directly. For example, 3 gives filter 3, brightness -0.1, contrast 0.1, saturation
    // 0.4 and corner radius 0.4. A position outside 0 to 9 throws ArrayIndexOutOfBoundsException.
    if(position==8){
		mSharedData.mFilter = 6;
		mSharedData.mBrightness = -0.5f;
		mSharedData.mContrast = 0.3f;
		mSharedData.mSaturation = -0.5f;
		mSharedData.mCornerRadius = 0.6f;
	}else if(position==9){
		mSharedData.mFilter = 6;
		mSharedData.mBrightness = -0.3f;
		mSharedData.mContrast = 0.1f;
		mSharedData.mSaturation = 0.1f;
		mSharedData.mCornerRadius = 0.1f;
	}else{
		mSharedData.mFilter = position;
		mSharedData.mBrightness = fBrightness[position];
		mSharedData.mContrast = fContrast[position];
		mSharedData.mSaturation = fSaturation[position];
		mSharedData.mCornerRadius = fCornerRadius[position];
	}
	return mSharedData;
  }
  public void firstApply(InstaCamRS mInstaCamRS,Bitmap bitmap,int position){
	  mInstaCamRS.applyFilter(bitmap,DealFilters(position));
  }
  
  public void apply(InstaCamRS mInstaCamRS,Bitmap bitmap,int position){
	  mInstaCamRS.applyFilter(bitmap,DealFilters(position));
  }
  
	/**
	 * Copies the shared image bytes into the given object and applies all-zero settings, leaving
	 * the shared settings untouched.
	 */
	public void revert(InstaCamRS mInstaCamRS,Bitmap bitmap,InstaCamData filterData){
		filterData.mImageData = mSharedData.mImageData;
		filterData.mFilter = 0;
		filterData.mBrightness = 0f;
		filterData.mContrast = 0f;
		filterData.mSaturation = 0f;
		filterData.mCornerRadius = 0f;
		mInstaCamRS.applyFilter(bitmap,filterData);
  }
 
}
