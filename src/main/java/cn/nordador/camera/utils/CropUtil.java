package cn.nordador.camera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;

public class CropUtil {
	private static final String TAG = "CropUtil";
	/**
	 * Decodes srcPath downsampled by an integer factor, crops a centred region and writes it to
	 * dstPath as a JPEG at the given quality. Returns the cropped bitmap, or the full
	 * decoded image when the source is not larger than the request on both sides.
	 */
	public static Bitmap cropBitmap(String srcPath, String dstPath,
			int requireWidth, int requireHeight, int quality) {
		Bitmap bit = null;
		Bitmap cropImage = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		//读取图片长宽
		opt.inJustDecodeBounds = true;// 只读边,不读内容
		// Bounds-only decode fills outWidth/outHeight without allocating pixels; on an unreadable
		// file both stay -1 and the first branch is skipped.
		BitmapFactory.decodeFile(srcPath, opt);
		int rawWidth = opt.outWidth;
		int rawHeight = opt.outHeight;
		if (rawWidth > requireWidth && rawHeight > requireHeight) {
			//true横图,false竖图
			boolean isLandscape = rawWidth>rawHeight;
			Log.d("CropUtilimage rawSize", "==========="+rawWidth + "*" + rawHeight);
			// Integer division picks the smaller shrink factor, e.g. 4000x3000 into 1000x1000 gives
			// min(4,3)=3, so the decode is about 1333x1000 and still covers the request.
			int rate = rawWidth / requireWidth < rawHeight / requireHeight ? rawWidth / requireWidth
					: rawHeight / requireHeight;
			opt.inJustDecodeBounds = false;// 读内容
			opt.inSampleSize = rate;// 缩放
			bit = BitmapFactory.decodeFile(srcPath, opt);

			// 获得bitmap的一些参数:
			Bitmap.Config config = bit.getConfig();
			config.compareTo(Bitmap.Config.RGB_565);
			int bitWidth = opt.outWidth;
			int bitHeight = opt.outHeight;
			Rect srcRect = new Rect();
			Log.d("CropUtil原图大小", "========="+bitHeight+bitWidth);
			Log.d("CropUtil截图大小", "========="+requireHeight+requireWidth);
			if(isLandscape){
				Log.d("横","=========");	
				// For landscape sources the required width and height are swapped, so the crop box
				// is requireHeight wide and requireWidth tall.
				srcRect.left = (bitWidth - requireHeight) / 2 < 0 ? 0 : (bitWidth - requireHeight) / 2;
				srcRect.top = (bitHeight - requireWidth) / 2 < 0 ? 0: (bitHeight - requireWidth) / 2;

				srcRect.right = srcRect.left + requireHeight > bitWidth ? bitWidth
						: srcRect.left + requireHeight;
				srcRect.bottom = srcRect.top + requireWidth > bitHeight ? bitHeight
						: srcRect.top + requireWidth;}
			else{
				Log.d("CropUtil竖", "========="+((bitWidth - requireWidth) / 2 < 0));	
			srcRect.left = 0;
			srcRect.top = (bitHeight - requireHeight) / 2 < 0 ? 0 : (bitHeight - requireHeight) / 2;

			srcRect.left = (bitWidth - requireWidth) / 2 < 0 ? 0 : (bitWidth - requireWidth) / 2;
			srcRect.right = srcRect.left + requireWidth > bitWidth ? bitWidth
					: srcRect.left + requireWidth;
			srcRect.bottom = srcRect.top + requireHeight > bitHeight ? bitHeight
					: srcRect.top + requireHeight;	
			Log.d("CropUtil截图大小", "========="+srcRect.left+srcRect.top+srcRect.right+srcRect.bottom);}

			// Rect width and height must be positive here or createBitmap throws.
			cropImage = Bitmap.createBitmap(srcRect.width(),
					srcRect.height(), config);
			Canvas cvs = new Canvas(cropImage);
			Rect dr = new Rect(0, 0, srcRect.width(), srcRect.height());
			cvs.drawBitmap(bit, srcRect, dr, null);
			ImageUtil.createFile(new File(dstPath), ImageUtil.bitmap2Bytes(
					cropImage, quality));
			// Only the sampled source is recycled; the cropped bitmap is returned to the caller.
			bit.recycle();
			Log.d("CropUtilImageUtil.createFile", "=========ImageUtil.createFile");
		} else if (rawWidth >= requireWidth && rawHeight >= requireHeight) {
			Log.d(TAG, "=========什么都不是");	
			cropImage = BitmapFactory.decodeFile(srcPath);
		} else {
			cropImage = BitmapFactory.decodeFile(srcPath);
		}
		return cropImage;
	}

}
