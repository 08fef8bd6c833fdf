/*
 * Upgrade button in the unknown-gate popup. It runs an update check with a new HTTP client.
 */
package selnotia.widget;

import android.view.View;

import selnotia.db.LocalDb;
import selnotia.http.HttpAsyncClient;
import selnotia.imgtop.R;

/** 未知的传送门里“升级应用”：检查新版本 */
class UpgradeClickListener implements View.OnClickListener {
    final UnknownGatePopWin popWin;

    UpgradeClickListener(UnknownGatePopWin popWin) {
        this.popWin = popWin;
    }

    @Override
    public void onClick(View v) {
        // The local version comes from the R.string.version resource, which must parse as an int
        // or parseInt throws NumberFormatException.
        new UpdateChecker(new HttpAsyncClient(new LocalDb(popWin.context)))
                .checkUpdate(Integer.parseInt(popWin.context.getString(R.string.version)));
    }
}
