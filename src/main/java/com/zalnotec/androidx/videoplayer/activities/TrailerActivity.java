/*
 * Plays a trailer full screen: onCreate reads a video id from the launching intent, a background
 * task asks the configured trailer service for the stream address, and a MediaPlayer prepared
 * asynchronously draws onto the TextureView's surface. The activity is its own listener for the
 * player, the texture and the seek bar, so playback state lives in shared fields such as
 * mediaPlayer, isPrepared and videoUrl. Once prepared, a one-second runnable refreshes the
 * position texts and seek bar. A controller overlay appears on a tap or the centre key and hides
 * after five seconds or on back. Completion, a failed lookup or a failed source setup finishes the
 * activity.
 */
package com.zalnotec.androidx.videoplayer.activities;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fof.android.vlcplayer.utils.UtilMethods;
import com.prime.tv.player.R;

import androidx.activity.OnBackPressedCallback;
import unnamed.BackgroundTask;
import unnamed.CloudSyncTask;

import com.google.gson.JsonParser;
import com.zalnotec.androidx.videoplayer.MyApplication;

public class TrailerActivity extends AppCompatActivity
        implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener {

    public static final String TAG = "TrailerActivity";
    /**
     * Kept as a Context for toasts, the data source and the background task's callbacks, where
     * this would mean an anonymous class.
     */
    public TrailerActivity activity;
    public TextureView surfaceView;
    public MediaPlayer mediaPlayer;
    public ProgressBar bufferingProgress;
    public FrameLayout mainLayout;
    public RelativeLayout controllerLayout;
    public TextView currentPositionText, totalDurationText, instructionText;
    public SeekBar seekBar;
    public ImageView playPauseButton;
    /**
     * Set only in onPrepared and cleared at the start of each startPlayback; onPause and onResume
     * choose pause/start or stop/re-prepare from it.
     */
    public boolean isPrepared = false;
    /**
     * videoUrl stays null until the lookup returns an address, so onResume re-prepares only once
     * it is set.
     */
    public String videoUrl, youtubeId;
    /**
     * Wraps the TextureView's SurfaceTexture; it is released and cleared when the texture is
     * destroyed.
     */
    public Surface surface;

    /**
     * Both handlers are built with the activity on the main thread and bind to its looper, so the
     * posted runnables may touch views.
     */
    public Handler hideHandler = new Handler();
    public Handler progressHandler = new Handler();

    /**
     * Reposts itself every second while mediaPlayer is non-null; onPrepared starts the chain and
     * onDestroy removes it before releasing the player. Positions are milliseconds cast to int, so
     * seek bar progress is in the same units that onProgressChanged passes to seekTo.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                long current = mediaPlayer.getCurrentPosition();
                long duration = mediaPlayer.getDuration();

                currentPositionText.setText(UtilMethods.convertMiliToTime(current));
                totalDurationText.setText(UtilMethods.convertMiliToTime(duration));

                seekBar.setMax((int) duration);
                seekBar.setProgress((int) current);

                // For example, current 12345 ms and duration 95000 ms give 12 and 47 seconds, both
                // truncated by integer division.
                int currentSec = (int) (current / 1000);
                // half of the duration, in seconds
                int midPointSec = (int) (duration / 2000);

                UtilMethods.LogMethod("seek123_current_sec", String.valueOf(currentSec));
                UtilMethods.LogMethod("seek123_mid_sec", String.valueOf(midPointSec));

                progressHandler.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Posted only by restartHideTimer; it hides the controller and never shows it.
     */
    public Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            controllerLayout.setVisibility(View.GONE);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back goes through onBackPressedCompat, so a first press only hides a visible controller
        // and a later press finishes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackPressedCompat();
            }
        });
        com.zalnotec.androidx.videoplayer.utils.UtilMethods.setupWindow(this);
        setContentView(R.layout.activity_trailer);

        com.zalnotec.androidx.videoplayer.utils.UtilMethods.setupWindow(this);

        // bindViews needs the layout set above, and loadYoutubeFromIntent uses activity and
        // bufferingProgress, so these steps must stay in this order.
        activity = this;
        bindViews();

        loadYoutubeFromIntent();


    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The updater is removed before release so a pending run does not query the released
        // player.
        if (mediaPlayer != null) {
            progressHandler.removeCallbacks(progressUpdater);
            mediaPlayer.release();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player is created during onCreate; if it were missing here, no surface would be
        // attached and nothing would be drawn.
        if (mediaPlayer != null) {
            this.surface = new Surface(surface);
            mediaPlayer.setSurface(this.surface);
        }
    }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (this.surface != null) { this.surface.release(); this.surface = null; }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }
    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;
        bufferingProgress.setVisibility(View.GONE);
        mediaPlayer.start();

        // Starts the updater, which then keeps reposting itself.
        progressHandler.post(progressUpdater);
        updatePlayPauseIcon();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion, so a playback error also finishes
        // the activity.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        UtilMethods.LogMethod("vast123_onCompletion", "onCompletion");
        finish();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Shows the spinner while the stream stalls and hides it when it resumes; returning false
        // leaves other info events unhandled.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            bufferingProgress.setVisibility(View.VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            bufferingProgress.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser skips the setProgress calls from progressUpdater, which would otherwise seek to
        // the current position every second; drags take effect only while playing.
        if (fromUser && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(progress);
            restartHideTimer();
        }
    }

    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override public void onStopTrackingTouch(SeekBar seekBar) {}

    public void onBackPressedCompat() {
        if (controllerLayout.getVisibility() == View.VISIBLE) {
            controllerLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first centre press is consumed, to reveal the controller; while it is visible
        // the key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (controllerLayout.getVisibility() == View.GONE) {
                controllerLayout.setVisibility(View.VISIBLE);
                restartHideTimer();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        UtilMethods.LogMethod("player12113_", "pause");
        if (mediaPlayer != null) {
            // Before preparation finishes the player is stopped rather than paused. onResume then
            // prepares it again, because isPrepared is still false.
            if (isPrepared) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.stop();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An unprepared player with a known address is prepared again here; onPrepared starts it
        // when preparation completes.
        if (mediaPlayer != null && isPrepared) {
            mediaPlayer.start();
        } else if (mediaPlayer != null && videoUrl != null) {
            startPlayback();
        }
    }

    /**
     * Shows the state at the moment of the call, so it must follow the start or pause it reflects.
     */
    public final void updatePlayPauseIcon() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_pause_svg);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_play_svg);
            }
        }
    }

    public final void restartHideTimer() {
        // Removing first means repeated calls push the hide to five seconds after the latest call
        // instead of stacking several hides.
        hideHandler.removeCallbacks(hideControllerTask);
        hideHandler.postDelayed(hideControllerTask, 5000);
    }



    public final void bindViews() {

        mainLayout = findViewById(R.id.fl_main);
        surfaceView = findViewById(R.id.surface_view);
        bufferingProgress = findViewById(R.id.progressBar);
        controllerLayout = findViewById(R.id.rl_controller);
        seekBar = findViewById(R.id.seeker);
        currentPositionText = findViewById(R.id.seek_current_position);
        totalDurationText = findViewById(R.id.seek_total_duration);
        instructionText = findViewById(R.id.text_instruction);
        playPauseButton = findViewById(R.id.btn_play_pause);

        // Lets onSurfaceTextureAvailable attach the player's output once the texture exists.
        surfaceView.setSurfaceTextureListener(this);

        seekBar.setOnSeekBarChangeListener(this);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }

                    // Called after the toggle so the icon matches the new state.
                    updatePlayPauseIcon();


                }


            }
        });

        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps only reveal the controller; hiding is left to the timer and the back key.
                if (controllerLayout.getVisibility() == View.GONE) {
                    controllerLayout.setVisibility(View.VISIBLE);
                    restartHideTimer();
                }



            }
        });



    }


    /**
     * reset lets the same player take a source again after a stop or an earlier preparation, and
     * isPrepared stays false until onPrepared. Failures while setting the source finish with a
     * toast; errors during asynchronous preparation reach onError instead.
     */
    public void startPlayback() {
        if (videoUrl != null && mediaPlayer != null) {
            try {
                isPrepared = false;
                mediaPlayer.reset();
                mediaPlayer.setDataSource(activity, Uri.parse(videoUrl));
                mediaPlayer.prepareAsync();
                bufferingProgress.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.str_trailer_error, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    public final void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    public final void loadYoutubeVideo(String ytId) {
        // The trailer service (the config's trailer_url) gives the video's address for the id.
        String lookup = Uri.parse(MyApplication.getRemoteConfig().getTrailer_url()).buildUpon()
                .appendQueryParameter("id", ytId).build().toString();
        // The spinner stays up through the lookup and the preparation that follows, and onPrepared
        // hides it.
        bufferingProgress.setVisibility(View.VISIBLE);
        new BackgroundTask<Void, String>() {
            @Override
            public String doInBackground(Void... voids) {
                try {
                    // Expects a JSON object with a string url field; any exception, such as a
                    // missing field or a non-object reply, becomes null.
                    return JsonParser.parseString(CloudSyncTask.get(lookup)).getAsJsonObject().get("url").getAsString();
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void onPostExecute(String url) {
                // A null address, from any failure in the lookup, closes the trailer with the
                // error toast.
                if (url == null) {
                    Toast.makeText(activity, R.string.str_trailer_error, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                videoUrl = url;
                startPlayback();
            }
        }.execute();
    }


    private void loadYoutubeFromIntent() {
        // The player exists before the lookup starts, so it is ready when the address arrives and
        // when the surface appears.
        createMediaPlayer();

        youtubeId = getIntent().getStringExtra("youtube_id");

        // Without the youtube_id extra, the activity closes straight away with a toast.
        if (youtubeId != null) {
            loadYoutubeVideo(youtubeId);
        } else {
            Toast.makeText(activity, "Invalid youtube Id.", Toast.LENGTH_LONG).show();
            finish();
        }
    }





}
