/*
 * Starts playback once the MediaPlayer is prepared. It marks the owning AudioPlayMiniLayout2 as
 * playing, resets its elapsed time, starts the playing animation on its play view and launches the
 * owner's timer thread.
 */
package selnotia.widget;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

import selnotia.imgtop.R;

class Mini2PreparedListener implements MediaPlayer.OnPreparedListener {
	final AudioPlayMiniLayout2 owner;

	Mini2PreparedListener(AudioPlayMiniLayout2 layout) {
		this.owner = layout;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		owner.playing = true;
		owner.elapsed = 0L;
		owner.playView.setBackgroundResource(R.anim.dgc_pindao_audio_playing);
		((AnimationDrawable) owner.playView.getBackground()).start();
		player.start();
		owner.new TimerThread().start();
	}
}
