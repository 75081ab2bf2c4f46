/*
 * Builds in code a floating bar, pinned to the bottom of an activity's content view, that plays
 * one audio file through MediaPlayer. initView creates the bar's views, setParams prepares the
 * file synchronously, show attaches the bar, and playOrPause starts or pauses playback. While
 * audio plays, a main-thread handler reruns progressUpdater every 500 ms to move the seek bar and
 * the time text. mediaPlayer is null until a file is prepared and again after releasePlayer, and
 * the methods that use it check for that first. closePlayer releases the audio and detaches the
 * bar but keeps its views, so show can attach them again.
 */
package com.xh.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * 附件音频播放器
 * A bar at the bottom of the activity that plays one local audio file (the answer or listening
 * audio) through MediaPlayer, with play/pause, a seek bar, the time and a close button.
 * Used as reset().initView(context).setParams(path).show() and then playOrPause().
 */
public class AccessoryPlayer {

    private Context context;
    private LinearLayout playerView;
    private ImageView playButton;
    private SeekBar seekBar;
    private TextView timeText;
    // Set only once its file is prepared.
    private MediaPlayer mediaPlayer;
    /**
     * Bound to the main looper, so the posted progress updates change the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The updater reposts itself only while playing, so after a pause or the end of the
            // file the loop stops after one last update.
            if (isPlaying()) {
                handler.postDelayed(this, 500);
            }
        }
    };

    /** Releases the current audio, so a new file can be set. */
    public AccessoryPlayer reset() {
        releasePlayer();
        // With no player, both position and duration read 0, so the bar shows 00:00/00:00 and a
        // play icon.
        updateProgress();
        return this;
    }

    /** Builds the player bar for the context's activity; a bar built earlier is kept. */
    public AccessoryPlayer initView(Context context) {
        if (context == null) {
            return this;
        }
        // With the same context and a bar that already exists, the views and their listeners are
        // kept, so no second bar is built.
        if (playerView != null && this.context == context) {
            return this;
        }
        // A bar built for another context is detached first, so the old activity does not keep it.
        removeView();
        this.context = context;
        // Sizes below are in dp times density; at density 2, for example, the 16 dp padding
        // becomes 32 px.
        float density = context.getResources().getDisplayMetrics().density;

        playerView = new LinearLayout(context);
        playerView.setOrientation(LinearLayout.HORIZONTAL);
        playerView.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * density);
        playerView.setPadding(padding, 0, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * density);
        background.setStroke((int) density, Color.parseColor("#1A000000"));
        playerView.setBackground(background);
        playerView.setElevation(8 * density);
        // Taps on the bar must not reach the page below.
        playerView.setClickable(true);

        int buttonSize = (int) (48 * density);
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setColorFilter(Color.parseColor("#FF4893B0"));
        // Does nothing until setParams has prepared a file, because playOrPause returns early when
        // there is no player.
        playButton.setOnClickListener(v -> playOrPause());
        playerView.addView(playButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser leaves out the setProgress calls made by updateProgress; otherwise
                // every progress tick would seek the player to where it already is.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Width 0 with weight 1 gives the seek bar whatever width the button, time and close
        // button leave.
        playerView.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        timeText = new TextView(context);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        timeText.setTextColor(Color.parseColor("#99000000"));
        timeText.setText("00:00/00:00");
        playerView.addView(timeText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setColorFilter(Color.parseColor("#99000000"));
        closeButton.setOnClickListener(v -> closePlayer());
        playerView.addView(closeButton, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        return this;
    }

    /** Sets the local audio file and prepares it; an unreadable file shows a toast. */
    public AccessoryPlayer setParams(String path) {
        // Any earlier file is released first, so an empty path or a failed prepare leaves no
        // player, and the controls then do nothing.
        releasePlayer();
        if (path == null || path.isEmpty()) {
            return this;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() is synchronous, so the calling thread waits until the file is ready.
            player.prepare();
        } catch (Exception e) {
            player.release();
            if (context != null) {
                Toast.makeText(context, "音频播放失败", Toast.LENGTH_SHORT).show();
            }
            return this;
        }
        // At the end of the file the player rewinds to 0 and the updater stops, so the bar shows
        // the start with a play icon, and the next playOrPause plays from the beginning.
        player.setOnCompletionListener(mp -> {
            mp.seekTo(0);
            handler.removeCallbacks(progressUpdater);
            updateProgress();
        });
        // The field is set only after prepare has succeeded, so a player that is not ready is
        // never stored.
        mediaPlayer = player;
        updateProgress();
        return this;
    }

    /** Shows the bar at the bottom of the activity. */
    public AccessoryPlayer show() {
        // Nothing is shown before initView has run, and a bar that is already attached is not
        // added a second time.
        if (playerView == null || playerView.getParent() != null) {
            return this;
        }
        Activity activity = findActivity(context);
        if (activity == null) {
            return this;
        }
        // The bar goes over the activity's content with bottom gravity: 72 dp tall, with a 24 dp
        // margin at the sides and the bottom.
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return this;
        }
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (72 * density), Gravity.BOTTOM);
        int margin = (int) (24 * density);
        lp.setMargins(margin, 0, margin, margin);
        content.addView(playerView, lp);
        return this;
    }

    public void playOrPause() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
        } else {
            mediaPlayer.start();
            // Posting the updater starts the 500 ms progress loop; the pause branch removes it
            // again.
            handler.post(progressUpdater);
        }
        updateProgress();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** Stops playing and goes back to the start; the bar stays. */
    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Rewinding happens whether or not the audio was playing, so a paused file also goes back
        // to 00:00.
        mediaPlayer.seekTo(0);
        handler.removeCallbacks(progressUpdater);
        updateProgress();
    }

    /** Stops, releases the audio and removes the bar. */
    public void closePlayer() {
        releasePlayer();
        removeView();
    }

    private void releasePlayer() {
        // Callbacks are removed first, so a queued progressUpdater never reads a player that has
        // been released.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            try {
                // stop() may throw IllegalStateException when the player is in a state that
                // doesn't allow it; release runs in either case.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException ignored) {
                // already stopped
            }
            mediaPlayer.release();
            // Clearing the field makes isPlaying, playOrPause, stop and updateProgress treat the
            // audio as absent.
            mediaPlayer = null;
        }
    }

    private void removeView() {
        if (playerView != null && playerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
    }

    private void updateProgress() {
        // reset or setParams can run before initView, when no views exist yet.
        if (playerView == null) {
            return;
        }
        int position = mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        // getDuration returns -1 when no duration is known, so the value is clamped to 0 before it
        // becomes the seek bar's maximum.
        int duration = mediaPlayer != null ? Math.max(0, mediaPlayer.getDuration()) : 0;
        // The maximum and the progress are both in milliseconds, which lets onProgressChanged pass
        // the progress straight to seekTo.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        timeText.setText(formatTime(position) + "/" + formatTime(duration));
        playButton.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private static String formatTime(int millis) {
        // Whole seconds are split into minutes and seconds; for example, 125400 ms gives 125 s,
        // shown as "02:05".
        int seconds = millis / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static Activity findActivity(Context context) {
        // Unwraps getBaseContext until it reaches an Activity; an application context ends at a
        // base that is not a ContextWrapper, so the result is null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
