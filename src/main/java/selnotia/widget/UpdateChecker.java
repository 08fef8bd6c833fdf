/*
 * Checks for a newer app version. It posts the app kind and the local version to the URL held in
 * R.string.app_version_url. On a success reply it saves the reported version, posts a
 * DynamicInfoEvent, and then either shows a download dialog or toasts that the app is up to date.
 * A failed reply or a network error only shows a toast. The context used for the toasts, the
 * strings and the download intent comes from the HTTP client.
 */
package selnotia.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.eltevio.dgc.ImageUrls;
import com.eltevio.dgc.entity.event.DynamicInfoEvent;
import com.eltevio.dgc.util.prefs.AppPrefs;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import selnotia.http.HttpAsyncClient;
import selnotia.http.ResponseHandler;
import selnotia.imgtop.R;

/**
 * 检查新版本：向服务器要本应用的最新版本号，记下它（AppPrefs 的 new_app_ver，并发出 DynamicInfoEvent），
 * 比本地版本新时提示下载，否则提示已是最新版本。
 */
public class UpdateChecker {

    final HttpAsyncClient client;
    final Context context;

    public UpdateChecker(HttpAsyncClient client) {
        this.client = client;
        this.context = client.getContext();
    }

    public void checkUpdate(final int localVersion) {
        String url = ImageUrls.getUrl(context, R.string.app_version_url);
        client.postJson(url, new ResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // A false or missing ret counts as failure; msg is shown, and it is empty when
                // absent.
                if (!response.optBoolean("ret")) {
                    Toast.makeText(context, "检查更新失败：" + response.optString("msg"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A missing app_ver reads as 0, which is still saved and is only newer than a
                // negative local version.
                int version = response.optInt("app_ver");
                // Saved and announced before the comparison, so listeners hear of the version even
                // when no update is offered.
                AppPrefs.getInstance().setNewAppVer("" + version);
                EventBus.getDefault().post(new DynamicInfoEvent());
                if (version > localVersion) {
                    showNewVersion(version, response.optString("desc"), response.optString("url"));
                } else {
                    Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                Toast.makeText(context, "检查更新失败：无法联网", Toast.LENGTH_SHORT).show();
            }
        }, "ibg_kind", context.getString(R.string.ibg_kind), "ibg_ver", localVersion);
    }

    /**
     * Only the download button has a listener; the other button just closes the dialog.
     */
    void showNewVersion(int version, String desc, final String downloadUrl) {
        MyAlertDialog.create(context)
                .setTitle("发现新版本（版本 " + version + "）")
                .setContent(desc)
                .setButtonWithText("下载", 4, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the URL from the reply to whatever app handles ACTION_VIEW; a
                        // missing url field arrives as an empty string.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    }
                })
                .setButtonWithText("以后再说", 1, null)
                .show();
    }
}
