/*
 * Launches the system camera to save a photo at a file path built from a timestamp name. The name
 * is kept on the activity so the camera result, returned with request code 1, can be matched to
 * that path.
 */
package selnotia.lbbs;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

class CameraClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    CameraClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		// The name is stored before the camera starts so the same path can be rebuilt later. Two
		// taps within one millisecond would reuse the same name.
		activity.cameraFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("orientation", 0);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				LbbsPostViewActivity.cameraDirPath + "/"
						+ activity.cameraFileName)));
		activity.startActivityForResult(intent, 1);
	}
}
