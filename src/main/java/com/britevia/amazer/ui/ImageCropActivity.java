/*
 * Lets the user crop an image file passed in by path and hands the saved crop back to the caller.
 * onCreate reads boolean extras to choose the crop ratio, loads a downsampled bitmap into the crop
 * view through decodeSampledBitmap, and wires up the rotate, crop and cancel buttons. A crop goes
 * through saveCroppedBitmap, which writes a JPEG and sets the result. Both cropping and cancelling
 * end in releaseAndFinish, which recycles the view's bitmap. The cancel, crop and missing-path
 * exits put an "image-path" extra in the result, and it is empty unless a file was written.
 */
package com.britevia.amazer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.CropImageFreeSizeView;
import com.britevia.amazer.common.CropImageFreeSizeView.CropRatio;
import com.britevia.amazer.common.CropImageFreeSizeView.CropRotation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageCropActivity extends Activity {

	private String imagePath = "";
	private boolean isFreeSize = false;
	private boolean isProfileCover = false;
	private CropImageFreeSizeView cropView;

	/**
	 * Decodes the file at a power-of-two sample size so that its longer side lands near the larger
	 * of the screen width and 1024. For example, with a 1080 px screen and a 4000x3000 image,
	 * ratio is 0.27 and n is about 1.89, which rounds to 2, so inSampleSize is 4 and the bitmap
	 * decodes at 1000x750. Because n is rounded rather than rounded up, the longer side can end up
	 * above the limit. Returns null if anything throws.
	 */
	public static Bitmap decodeSampledBitmap(Context context, String imagePath) {
		File filePath = new File(imagePath);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		Bitmap bitmapImage = null;

		try {
			// With inJustDecodeBounds set, this call only fills outWidth and outHeight and
			// allocates no pixels.
			BitmapFactory.decodeFile(imagePath, options);

			int maxScreenLen = CommonUtils.getScreenWidth(context);
			if (maxScreenLen < 1024) {
				maxScreenLen = 1024;
			}

			int size = 1;
			if (options.outHeight > maxScreenLen || options.outWidth > maxScreenLen) {
				double ratio = (double) maxScreenLen / (double) Math.max(options.outHeight, options.outWidth);
				double n = Math.log(ratio) / Math.log(0.5);

				size = (int) Math.pow(2.0, (int) Math.round(n));
			}
			// A fresh Options object clears inJustDecodeBounds, so the second pass decodes real
			// pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = size;

			FileInputStream fis = new FileInputStream(filePath);
			bitmapImage = BitmapFactory.decodeStream(fis, null, options);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmapImage;
	}

	/**
	 * Recycles the bitmap held by the crop view before finishing, so nothing may draw from it
	 * afterwards. The null checks cover the early exit in onCreate, where no bitmap was ever set.
	 */
	private void releaseAndFinish() {
		if (cropView != null) {
			Bitmap b = cropView.getImageBitmap();
			if (b != null) {
				b.recycle();
			}
		}

		finish();
	}

	public void saveCroppedBitmap(Bitmap bitmap) {
		Intent intent;
		String path = "";

		if (bitmap != null) {
			boolean isSquare = false;
			boolean needConvetPng = true;
			Bitmap shareBmp = CommonUtils.scaleAndCropForShare(bitmap, isSquare, needConvetPng);

			// The name includes the current time in milliseconds so that repeated crops do not
			// overwrite each other. The file sits in the app's external files directory.
			File f = new File(getExternalFilesDir(null), "profile_" + System.currentTimeMillis() + ".jpg");
			path = f.getAbsolutePath();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(f);
				shareBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();

				shareBmp.recycle();
			} catch (Throwable e) {
				e.printStackTrace();
				intent = new Intent();
				intent.putExtra("image-path", "");
				setResult(RESULT_CANCELED, intent);
				releaseAndFinish();
				return;
			}

			intent = new Intent();
			intent.putExtra("image-path", f.getAbsolutePath());
			setResult(RESULT_OK, intent);
		} else {
			intent = new Intent();
			intent.putExtra("image-path", path);
			setResult(RESULT_CANCELED, intent);
		}

		releaseAndFinish();
	}

	@Override
	public void onBackPressed() {
		// super already finishes the activity. releaseAndFinish is still needed to recycle the
		// view's bitmap.
		super.onBackPressed();
		releaseAndFinish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		cropView = (CropImageFreeSizeView) findViewById(R.id.painting_image);

		Intent intent = getIntent();
		if (intent != null) {
			try {
				isFreeSize = intent.getBooleanExtra("IsFreeSIZE", isFreeSize);
				isProfileCover = intent.getBooleanExtra("IsProfileCover", isProfileCover);
			} catch (Exception ignore) {
			}
		}

		// Later setCropMode calls override earlier ones. The precedence is therefore IsFeed, then
		// IsWideSize, then IsProfileCover, then IsFreeSIZE, with 1:1 when none of them is set.
		if (isFreeSize) {
			cropView.setCropMode(CropRatio.RATIO_FREE);
		} else {
			cropView.setCropMode(CropRatio.RATIO_1_1);
		}

		if (isProfileCover) {
			cropView.setCropMode(CropRatio.RATIO_4_3);
		} else if (!isFreeSize) {
			cropView.setCropMode(CropRatio.RATIO_1_1);
		}

		boolean isWideSize = false;
		if (intent != null) {
			try {
				isWideSize = intent.getBooleanExtra("IsWideSize", isWideSize);
			} catch (Exception ignore) {
			}
		}
		if (isWideSize) {
			cropView.setCropMode(CropRatio.RATIO_16_9);
		}

		boolean RATIO_FREE = false;
		if (intent != null) {
			try {
				RATIO_FREE = intent.getBooleanExtra("IsFeed", RATIO_FREE);
			} catch (Exception ignore) {
			}
		}
		if (RATIO_FREE) {
			cropView.setCropMode(CropRatio.RATIO_FREE);
		}

		if (intent != null) {
			String strImgPath = intent.getStringExtra("image-path");
			if (strImgPath != null && !"".equals(strImgPath.trim())) {
				this.imagePath = strImgPath;
			}
		}
		// Without a usable path there is nothing to crop, so the activity cancels before any
		// decoding.
		if ("".equals(this.imagePath.trim())) {
			Intent outIntent = new Intent();
			outIntent.putExtra("image-path", "");
			setResult(RESULT_CANCELED, outIntent);
			releaseAndFinish();
			return;
		}

		cropView.setImageBitmap(decodeSampledBitmap(this, this.imagePath));

		findViewById(R.id.rotateRight).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cropView.rotateImage(CropRotation.ROTATE_90D);
			}
		});

		findViewById(R.id.crop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap bitmap = cropView.getCroppedBitmap();

				saveCroppedBitmap(bitmap);
			}
		});

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("image-path", "");
				setResult(RESULT_CANCELED, intent);
				releaseAndFinish();
			}
		});
	}
}
