/*
 * Shows the im_shop layout in a window without a title bar that requests the
 * indeterminate-progress feature.
 */
package selnotia.basic;

import android.os.Bundle;
import android.view.Window;

import selnotia.imgtop.R;

public class ImShopActivity extends SelnotiaBaseActivity {


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	// Window features have to be requested before setContentView, or Android throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

	this.setContentView(R.layout.im_shop);
	this.initViews();
    }


    void initViews() {
    
    }

}
