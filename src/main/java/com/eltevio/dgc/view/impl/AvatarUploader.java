/*
 * Serves as the UploadCallback for setting an avatar. When an image upload returns an id, it POSTs
 * that id with the udid from AppPrefs to the save-avatar endpoint and leaves the reply to
 * AvatarUploadCallback. Upload errors are shown as a toast, and progress is ignored. The nested
 * AvatarHandler carries out the delayed steps that callback schedules: message 0 reloads the
 * ImageView from the cut-image URL for the id, and message 1 posts a LoginStatusEvent on the
 * default EventBus.
 */
package com.eltevio.dgc.view.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.event.LoginStatusEvent;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.view.contract.UploadCallback;
import com.ixmerel.tools.bitmap.ImageLoader;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.client.HttpRequest;

import de.greenrobot.event.EventBus;
import selnotia.imgtop.R;

import java.lang.ref.WeakReference;

public class AvatarUploader implements UploadCallback{

    /**
     * Package-private so AvatarUploadCallback can use them for its toasts and for building the
     * handler.
     */
    Context context;
    ImageView avatar;

    public AvatarUploader(Context context, ImageView avatar) {
        this.context = context;
        this.avatar = avatar;
    }

    @Override
    public void onProgress(String progress) {

    }

    @Override
    public void onSuccess(String imgId) {
        uploadAvatar(imgId);
    }

    @Override
    public void onError(String msg) {
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }
    private void uploadAvatar(final String imgId) {
        String udid = AppPrefs.getInstance().getUdid();
        String request_url = ImageUrls.getUrl(context, R.string.user_save_tx_imgid_url);

        ApacheHttpRequest callRequest = new ApacheHttpRequest();
        RequestParams params = new RequestParams();
        params.addParams("uid", udid,
                "img_id", imgId);
        callRequest.send(HttpRequest.HttpMethod.POST, request_url, params, new AvatarUploadCallback(this, imgId));
    }



    static class AvatarHandler extends Handler {
        /**
         * A weak reference, so a pending delayed message does not keep the ImageView, and through
         * it its Context, reachable; if the view has been collected when message 0 arrives, the
         * reload is skipped.
         */
        WeakReference<ImageView> avatarRef;
        String imgId;

        public AvatarHandler(ImageView avatar, String imgId) {
            this.avatarRef = new WeakReference<ImageView>(avatar);
            this.imgId = imgId;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    final ImageView iv_face = this.avatarRef.get();
                    if (iv_face != null) {
                        // Clearing the drawable first blanks the old avatar while the new image is
                        // loaded.
                        iv_face.setImageDrawable(null);
                        final String image_url = ImageUrls.getUrl(iv_face.getContext(), R.string.comm_cut_img_url, this.imgId);
                        new ImageLoader(iv_face.getContext()).display(iv_face,image_url);
                    }
                    return;
                case 1:
                    EventBus.getDefault().post(new LoginStatusEvent());
                    return;
            }
        }

    }
}
