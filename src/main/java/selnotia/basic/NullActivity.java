/*
 * Shows a blank layout without a title bar, and holds no state.
 */
package selnotia.basic;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import selnotia.imgtop.R;

public class NullActivity extends Activity{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // Both features are requested before setContentView, where window features must be set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.white_bg);
	}
}
