/*
 * Base activity for the forum screens. It adds a helper that shows a short toast at the top of the
 * screen using the custom_toast layout, and otherwise passes onCreate and onPause straight to the
 * parent.
 */
package selnotia.lbbs;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import selnotia.basic.SelnotiaBaseActivity;

public class LbbsBaseActivity extends SelnotiaBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    // shows the text in a custom toast at the top of the screen
    public void showToast(String text){
        // The "" + text below turns a null argument into the text "null" rather than failing.
        View layout = getLayoutInflater().inflate(selnotia.imgtop.R.layout.custom_toast,
                (ViewGroup)findViewById(selnotia.imgtop.R.id.custom_toast_ll));
        ((TextView)layout.findViewById(selnotia.imgtop.R.id.custom_toast_tv)).setText("" + text);
        Toast toast = new Toast(this);
        // Zero offsets pin the toast at the top edge with no extra shift.
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

}//class LbbsBaseActivity
