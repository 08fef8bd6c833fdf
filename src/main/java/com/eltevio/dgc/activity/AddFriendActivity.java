/*
 * Screen for adding a friend by numeric ID, with its layout built in code. The button posts the
 * current user's uid and the entered fid to the add-friend service. The button is disabled while
 * the request is in flight and re-enabled by the callback on success, on a parse error and on
 * failure. A response with "ret" true closes the screen after the server's message is shown.
 */
package com.eltevio.dgc.activity;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.activity.basic.BaseFragmentActivity;
import com.eltevio.dgc.util.http.ApacheHttpRequest;
import com.eltevio.dgc.util.prefs.AppPrefs;
import com.eltevio.dgc.widget.custom.OCTitleLayout;
import com.ixmerel.tools.exception.HttpException;
import com.ixmerel.tools.http.RequestParams;
import com.ixmerel.tools.http.ResponseInfo;
import com.ixmerel.tools.http.callback.RequestCallback;
import com.ixmerel.tools.http.client.HttpRequest;

import org.json.JSONObject;

import selnotia.imgtop.R;

/**
 * 添加朋友：输入对方的 ID，加为朋友（sns_add_friend）。由聊天界面的添加按钮打开。
 */
public class AddFriendActivity extends BaseFragmentActivity {

    EditText idEdit;
    Button addButton;

    @Override
    protected void initLayout() {
        // 16 dp converted to pixels, used as the margin on every side of the field and the button.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        OCTitleLayout title = new OCTitleLayout(this, null);
        title.setTitleText("添加朋友");
        root.addView(title);
        idEdit = new EditText(this);
        idEdit.setHint("朋友的ID");
        idEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The field and the button share this params object, so both get full width and equal
        // margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(pad, pad, pad, pad);
        root.addView(idEdit, params);
        addButton = new Button(this);
        addButton.setText("添加");
        root.addView(addButton, params);
        setContentView(root);
    }

    @Override
    protected void initViews() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend(idEdit.getText().toString().trim());
            }
        });
    }

    @Override
    protected void initData() {
    }

    void addFriend(String friendId) {
        // The caller trims the text, so an ID made only of spaces counts as empty and nothing is
        // sent.
        if (friendId.length() == 0) {
            showToast(this, "请输入朋友的ID");
            return;
        }
        // Blocks repeated taps until a callback answers.
        addButton.setEnabled(false);
        RequestParams params = new RequestParams();
        params.addParams("uid", AppPrefs.getInstance().getUdid(), "fid", friendId);
        new ApacheHttpRequest().send(HttpRequest.HttpMethod.POST, ImageUrls.getUrl(this, R.string.sns_add_friend),
                params, new AddFriendCallback());
    }

    class AddFriendCallback extends RequestCallback<String> {
        @Override
        public void onSuccess(ResponseInfo<String> response) {
            try {
                JSONObject json = new JSONObject(response.result);
                // The server's message is shown whether ret is true or false.
                showToast(AddFriendActivity.this, json.optString("msg"));
                if (json.optBoolean("ret")) {
                    finish();
                }
            } catch (Exception e) {
                showToast(AddFriendActivity.this, "服务器返回数据有误,无法解析");
            }
            // Also runs after finish() and after a parse error, so the button never stays
            // disabled.
            addButton.setEnabled(true);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            showToast(AddFriendActivity.this, msg);
            addButton.setEnabled(true);
        }
    }
}
