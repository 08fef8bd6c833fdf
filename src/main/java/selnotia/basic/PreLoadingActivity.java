/*
 * Splash screen: shows the white_bg layout with no title bar, then after 3000 ms posts a Runnable
 * on the main thread that logs and starts WhiteActivity. It does not finish itself, so it stays on
 * the back stack.
 */
package selnotia.basic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import selnotia.imgtop.R;
import selnotia.util.Logger;

public class PreLoadingActivity extends SelnotiaBaseActivity{
	String logTag = "PreLoadingActivity-TAG"; 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.white_bg);
        
        //sleep for a moment please
        new Handler().postDelayed(new Runnable() { public void run() {
        
    	Logger.debug(logTag,"into onCreate");
        
        Intent actv=new Intent(PreLoadingActivity.this,WhiteActivity.class);
        startActivity(actv);
        }}, 3000);

    }
}
