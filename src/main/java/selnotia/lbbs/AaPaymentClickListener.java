/*
 * Click handler that only shows a short toast, using the held post-view activity as its context;
 * it touches no other activity state.
 */
package selnotia.lbbs;

import android.view.View;
import android.widget.Toast;

class AaPaymentClickListener implements View.OnClickListener {
    final LbbsPostViewActivity activity;

    AaPaymentClickListener(LbbsPostViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(activity, "AA收款", Toast.LENGTH_SHORT).show();
    }
}
