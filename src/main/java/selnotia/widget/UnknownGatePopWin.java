/*
 * Shows a dialog titled as an unknown portal, with the cs_unkown layout and an upgrade button
 * handled by an UpgradeClickListener that receives this window. Each showDialog call inflates and
 * shows a new dialog.
 */
package selnotia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import selnotia.imgtop.R;
import selnotia.imageparser.PortalInfo;
import selnotia.db.LocalDb;

public class UnknownGatePopWin {

	public static String TAG="CSUnkownPopWin-TAG";
	
	Context context=null;
	PortalInfo gate=null;
	
	LocalDb dialogHelper=null;
	
	public UnknownGatePopWin(Context ctx,PortalInfo inf){
		context=ctx;
		gate=inf;
	}
	
	public void showDialog(){
		View contentView = LayoutInflater.from(context).inflate(R.layout.cs_unkown, null);
		
		MyAlertDialog dialog=MyAlertDialog.create(context)
				.setTitle("未知的传送门")
				.setCustomView(contentView)
				.setButtonWithText("升级应用", 1, new UpgradeClickListener(this));
		dialog.show();
	}
}
