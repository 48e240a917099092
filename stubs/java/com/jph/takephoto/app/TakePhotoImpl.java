// Replacement for the TakePhoto library (not served): see TakePhoto. Starts the system gallery or camera,
// then writes the image (scaled to maxPixel, JPEG quality lowered until under maxSize when compression is
// on) to the output file, or to the cache when none is given, and reports its path. Crop options are ignored;
// the compress dialog is not shown (compression runs at once on the calling thread).
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TakePhotoImpl implements TakePhoto {
	static final int PICK = 1001, CAPTURE = 1002;
	private final Activity activity;
	private final TakeResultListener listener;
	private CompressConfig compressConfig;
	private File outFile;

	public TakePhotoImpl(Activity activity, TakeResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void onPickFromGallery() {
		outFile = null;
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK);
	}

	@Override
	public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
		onPickFromGallery();
		outFile = new File(outPutUri.getPath());
	}

	@Override
	public void onPickFromCapture(Uri outPutUri) {
		outFile = new File(outPutUri.getPath());
		Uri target = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", outFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, target);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, CAPTURE);
	}

	@Override
	public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
		onPickFromCapture(outPutUri);
	}

	@Override
	public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
		compressConfig = config;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PICK && requestCode != CAPTURE) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.takeCancel();
			return;
		}
		File dest = outFile != null ? outFile : new File(activity.getCacheDir(), "takephoto/" + System.currentTimeMillis() + ".jpg");
		TResult result = new TResult(new TImage(dest.getAbsolutePath()));
		try {
			InputStream in = requestCode == PICK ? activity.getContentResolver().openInputStream(data.getData())
					: new java.io.FileInputStream(dest);
			byte[] bytes = compressConfig == null ? readAll(in) : compress(BitmapFactory.decodeStream(in));
			in.close();
			dest.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(dest);
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			listener.takeFail(result, String.valueOf(e.getMessage()));
			return;
		}
		listener.takeSuccess(result);
	}

	/** Scales the longer side down to maxPixel, then lowers the JPEG quality until the bytes fit maxSize. */
	private byte[] compress(Bitmap bitmap) {
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer > compressConfig.getMaxPixel()) {
			float f = compressConfig.getMaxPixel() / (float) longer;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * f)),
					Math.max(1, (int) (bitmap.getHeight() * f)), true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int quality = 90; ; quality -= 10) {
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			if (out.size() <= compressConfig.getMaxSize() || quality <= 10) {
				return out.toByteArray();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
