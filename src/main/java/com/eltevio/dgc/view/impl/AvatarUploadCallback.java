/*
 * Handles the server reply after an uploaded image id is saved as the user's avatar. On success it
 * stores the id in AppPrefs and shows a toast. Unless the context is a PersonalMainActivity, it
 * also schedules an AvatarHandler to reload the avatar after 800 ms. The login-status message is
 * scheduled after 1500 ms in every success case. Request failures and unreadable replies only show
 * a toast.
 */
package com.eltevio.dgc.view.impl;

import android.widget.Toast;

import com.google.gson.Gson;
import com.eltevio.dgc.activity.PersonalMainActivity;
import com.eltevio.dgc.entity.api.ResultApi;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.util.DebugLog;

class AvatarUploadCallback extends RequestCallback<String> {
    final AvatarUploader owner;
    /**
     * The id sent in the request, kept so it can be stored and displayed once the reply confirms
     * it.
     */
    final String imgId;

    AvatarUploadCallback(AvatarUploader owner, String imgId) {
        this.owner = owner;
        this.imgId = imgId;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        Toast.makeText(this.owner.context, "头像设置失败，原因：" + msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        ResultApi result;

        Gson gson = new Gson();
        try {
            result = gson.fromJson(response.result, ResultApi.class);
        } catch (Exception e) {
            Toast.makeText(this.owner.context, "头像设置失败，服务器返回数据无法解析", Toast.LENGTH_SHORT).show();
            return;
        }

        if (result.isRet()) {
            // The id is stored in prefs before the delayed UI messages are scheduled.
            AppPrefs.getInstance().setUserImgId(this.imgId);

            AvatarUploader.AvatarHandler handler = new AvatarUploader.AvatarHandler(this.owner.avatar, this.imgId);

            DebugLog.debug("img_id:" + imgId);
            // 不在个人主页时才刷新头像显示
            if ( !(this.owner.context instanceof PersonalMainActivity))
                handler.sendEmptyMessageDelayed(0, 800);
            Toast.makeText(this.owner.context, "头像设置成功", Toast.LENGTH_SHORT).show();

            // 发送登录状态事件
            handler.sendEmptyMessageDelayed(1, 800 + 700);
        } else {
            Toast.makeText(this.owner.context, "头像修改失败:" + result.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }
}
