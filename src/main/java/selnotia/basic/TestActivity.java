/*
 * Hosts an image upload layout and passes it the device id and every activity result. When udid is
 * null, a fixed id is used instead before configuring the layout.
 */
package selnotia.basic;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import selnotia.imgtop.R;
import selnotia.util.Logger;
import selnotia.widget.ImageUploadLayout;

public class TestActivity extends SelnotiaBaseActivity {
	
	public String  logTag = "TestActivity-TAG";

	ImageUploadLayout  uploadLayout = null;
	
	@Override
	public void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.test_upload_img);
		
		setupUploadLayout();
		
	}
	
	void  setupUploadLayout(){
		Logger.log(this.logTag, "udid:" + udid );
		
		// The fallback is assigned to the shared udid field itself, not just passed on.
		udid = ( udid==null ) ? "80006" : udid;
		
		uploadLayout = (ImageUploadLayout) findViewById(R.id.image_upload_layout);
		uploadLayout.configure(udid,ImageUploadLayout.LEVEL_UNKNOWN,this, null,null);
	}
	
    /**
     * Forwards every result, whatever its request code, so the layout must filter its own codes.
     */
    @Override
    public void  onActivityResult(int  requestCode, int resultCode, Intent  intent){
    	 uploadLayout.onActivityResult(requestCode, resultCode, intent);
    }
}
