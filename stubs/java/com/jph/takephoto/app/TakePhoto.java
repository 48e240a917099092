// Replacement for the TakePhoto library (not served): only the members the app calls. Picks from the
// gallery (ACTION_PICK) or captures with the camera (ACTION_IMAGE_CAPTURE), compresses per CompressConfig
// and hands back the local file's path. Crop options are accepted and ignored (no crop is done): the picked
// or captured image itself is written to the given output file.
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

public interface TakePhoto {
	void onPickFromGallery();

	void onPickFromCapture(Uri outPutUri);

	void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

	void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options);

	void onEnableCompress(CompressConfig config, boolean showCompressDialog);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	interface TakeResultListener {
		void takeSuccess(TResult result);

		void takeFail(TResult result, String msg);

		void takeCancel();
	}
}
