/*
 * Starts playback once the MediaPlayer is prepared. It marks the owning AudioPlayText as playing,
 * resets its elapsed time, starts the voice animation and launches the owner's timer thread.
 */
package selnotia.widget;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import selnotia.imgtop.R;

class TextPreparedListener implements MediaPlayer.OnPreparedListener {
	final AudioPlayText owner;

	TextPreparedListener(AudioPlayText text) {
		this.owner = text;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		owner.playing = true;
		owner.elapsed = 0L;
		owner.playView.setBackgroundResource(R.anim.voice_text_playing);
		((AnimationDrawable) owner.playView.getBackground()).start();
		player.start();
		owner.new TimerThread().start();
	}
}
