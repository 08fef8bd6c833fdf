/*
 * Handles the server reply to the channel-creation POST sent by
 * CreateChannelFragment.submitChannel. If the JSON "ret" is true, it clears the form and restores
 * the default logo; if false, it shows the server's "msg"; a transport failure shows the failure
 * message.
 */
package com.eltevio.dgc.fragment.channel;

import android.widget.Toast;

import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.util.DebugLog;

import selnotia.imgtop.R;

import org.json.JSONException;
import org.json.JSONObject;

class CreateChannelCallback extends RequestCallback<String> {
  final CreateChannelFragment fragment;

  CreateChannelCallback(CreateChannelFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onFailure(HttpException error, String msg) {
    // A network or HTTP failure leaves the form as it is, so the user can submit again.
    Toast.makeText(fragment.getHostContext(), "频道创建失败，原因：" + msg, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onSuccess(ResponseInfo<String> responseInfo) {
    DebugLog.log("频道创建是否成功？？？"+responseInfo.result);
    JSONObject json;
    try {
      // Invalid JSON, or a missing "ret" or "msg" key, throws JSONException, which is only
      // printed, so the user sees no toast.
      json = new JSONObject(responseInfo.result);
      if (json == null || !json.getBoolean("ret")) {
        Toast.makeText(fragment.getHostContext(), json != null ? json.getString("msg") : "创建失败", Toast.LENGTH_SHORT).show();
        return;
      } else {
        // With the image id cleared, the next submit is refused until a new logo is uploaded.
        fragment.uploadedImageId = null;
        fragment.nameEdit.setText("");
        fragment.addressText.setText("");
        fragment.descEdit.setText("");
        fragment.logoImage.setImageDrawable(fragment.getResources().getDrawable(R.drawable.section_channel_logo));
        Toast.makeText(fragment.getHostContext(), "创建成功", Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
