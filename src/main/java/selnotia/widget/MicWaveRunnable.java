/*
 * Sets the layout's waveView background to the mic-wave animation and starts it; the cast requires
 * that resource to inflate to an AnimationDrawable.
 */
package selnotia.widget;

import android.graphics.drawable.AnimationDrawable;

import selnotia.imgtop.R;

class MicWaveRunnable implements Runnable {

	final AudioRecordLayout layout;
	
	MicWaveRunnable(final AudioRecordLayout layout){
		this.layout=layout;
	}
	
	@Override
	public void run() {
		
		layout.waveView.setBackgroundResource(R.anim.record_mic_wave);
		((AnimationDrawable) layout.waveView.getBackground()).start();
		
	}

}
