/*
 * Plays a remote video on a SurfaceView. onCreate finishes at once when the "mov_url" extra is
 * empty; otherwise it waits for the surface, and surfaceCreated builds the MediaPlayer and
 * prepares it asynchronously. onPrepared then starts playback and the progress runnable, which
 * moves the seek bar while playing. The mediaPlayer and prepared fields are shared by every
 * callback, and each call on the player checks both first. release clears them both when the
 * surface or the activity goes.
 */
package com.valdelin.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.valdelin.R;
import com.valdelin.common.StringUtils;
import com.valdelin.common.UIHelper;

/**
 * Plays the trailer at the "mov_url" extra on a SurfaceView, with play/pause and a seek bar.
 */
public class VideoPlayer extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private SurfaceView surfaceView;
	private SeekBar seekBar;
	private ImageView play_controller, pause_controller;
	private MediaPlayer mediaPlayer;
	/**
	 * Set only in onPrepared and cleared in release; until then the player may not be queried or
	 * started.
	 */
	private boolean prepared = false;
	private String url;
	private Handler handler = new Handler();
	/**
	 * Reposts itself every 500 ms only while playing, so pausing or completion ends the loop until
	 * the play button posts it again.
	 */
	private Runnable progress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && prepared) {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
				if (mediaPlayer.isPlaying()) {
					handler.postDelayed(this, 500);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_video_layout);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		play_controller = (ImageView) findViewById(R.id.play_controller);
		pause_controller = (ImageView) findViewById(R.id.pause_controller);
		play_controller.setOnClickListener(this);
		pause_controller.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		// No player exists yet, so this shows play and hides pause.
		updateControllers();
		url = getIntent().getStringExtra("mov_url");
		if (StringUtils.isEmpty(url)) {
			UIHelper.ToastMessage(this, "暂无预告片");
			finish();
			return;
		}
		// The player is made in surfaceCreated because setDisplay needs the holder.
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A bad data source takes the same toast-and-finish path as a playback error.
			onError(mediaPlayer, 0, 0);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// The duration in milliseconds becomes the bar's range, so bar values are positions that
		// getCurrentPosition and seekTo share.
		seekBar.setMax(mp.getDuration());
		mp.start();
		updateControllers();
		handler.post(progress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		updateControllers();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		UIHelper.ToastMessage(this, "视频无法播放");
		finish();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (mediaPlayer == null || !prepared) {
			return;
		}
		switch (v.getId()) {
		case R.id.play_controller:
			mediaPlayer.start();
			// The progress loop stopped when playback paused, so it is restarted here.
			handler.post(progress);
			break;
		case R.id.pause_controller:
			mediaPlayer.pause();
			break;
		default:
			break;
		}
		updateControllers();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser skips the progress runnable's own setProgress calls, which would otherwise seek
		// the player to where it already is.
		if (fromUser && mediaPlayer != null && prepared) {
			mediaPlayer.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onPause() {
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			updateControllers();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	/**
	 * Shows play while stopped and pause while playing.
	 */
	private void updateControllers() {
		boolean playing = mediaPlayer != null && prepared && mediaPlayer.isPlaying();
		play_controller.setVisibility(playing ? View.GONE : View.VISIBLE);
		pause_controller.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

	private void release() {
		handler.removeCallbacks(progress);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Release runs on surfaceDestroyed and again on onDestroy; the null check makes the second
		// call do nothing.
		prepared = false;
	}
}
