/*
 * Rewrites the recording popup's elapsed-seconds label from layout.startTime, then updates
 * popWindow; a missing popupView or label means nothing happens.
 */
package selnotia.widget;

import android.text.Html;
import android.widget.TextView;

import selnotia.imgtop.R;

class RecordTimeRunnable implements Runnable {

	final AudioRecordLayout layout;
	
	RecordTimeRunnable(final AudioRecordLayout layout){
		this.layout=layout;
	}
	@Override
	public void run() {
		if(layout.popupView!=null){
			TextView nowTime=(TextView) layout.popupView.findViewById(R.id.now_time);
			if(nowTime!=null){
				// Seconds round up: 1.2 s after startTime shows 2, and exactly 0 ms shows 0.
				nowTime.setText(Html.fromHtml("已录"+"<font color=#7bc5f4>"+(long)Math.ceil((System.currentTimeMillis()-layout.startTime)/1000.0)+"</font>"+"秒..."));
				layout.popWindow.update();
			}
		}
	}

}
