/*
 * Builds the player screen in code, reads the intent, and then either starts playback at once or,
 * for a non-local item, first streams the item into the file behind the Uri on a background thread
 * and starts playback from the UI thread. From there control runs through the VideoView callbacks:
 * preparation hides the spinner, seeks to resumePosition and starts; completion resets the
 * position; errors go to the message line. The fields prepared, resumePosition and resumePlaying
 * are shared between those callbacks and the lifecycle methods, which pause in onPause, resume in
 * onResume and save the position for a recreated screen. The item and its storage type are also
 * kept in static fields.
 */
package com.quarelia.filex.MediaPlayer;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.quarelia.filex.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.factory.FileItemFactory;
import app.model.FileItem;

/**
 * The in-app audio and video player, started by FileIntents.openMedia. The intent carries the
 * media Uri and type as its data, the item as JSON ("currentObj"), its storage type
 * ("STORAGE_TYPE") and cloud id ("CLOUD_ID"). A local item is played from its Uri. For a remote
 * item (SMB, Dropbox, Google Drive) the Uri names a temp file: the item is copied there first and
 * then played. Playback runs on the platform MediaPlayer through a VideoView with a
 * MediaController; audio plays with an empty picture and the controls kept on screen.
 */
public class MediaPlayerActivity extends FragmentActivity {
    private static final String TAG = "MediaPlayerActivity";
    /**
     * Bundle key that onSaveInstanceState writes the position under and onCreate reads back, so a
     * rotation resumes where playback was.
     */
    private static final String KEY_POSITION = "MEDIA_PLAYER_POSITION";

    /** Storage type of the item being played ("Storage", "SMB", "DROPBOX", "GDRIVE", ...). */
    public static String sourceType = "";
    /** The item being played; null until the intent has been read. */
    public static FileItem currentItem = null;

    public VideoView videoView;
    public MediaController mediaController;
    public ProgressBar progressBar;
    public TextView messageView;

    public Uri mediaUri = null;
    public boolean isAudio = false;
    /** Playback position to return to after a pause, a rotation or a restart. */
    public int resumePosition = 0;
    /**
     * Set only by onMediaPrepared; until then the VideoView has no media to query, so onPause
     * skips it and onSaveInstanceState falls back to resumePosition.
     */
    public boolean prepared = false;
    /** Whether playback was running when the screen was paused. */
    public boolean resumePlaying = false;
    /**
     * Set only for remote items; onDestroy interrupts it so an abandoned copy stops between
     * chunks.
     */
    public Thread copyThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen keeps the saved position here; onMediaPrepared seeks to it once the
        // media is ready.
        if (savedInstanceState != null)
            resumePosition = savedInstanceState.getInt(KEY_POSITION, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        progressBar = new ProgressBar(this);
        progressBar.setIndeterminate(true);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(this);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        // 16 dp converted to pixels, e.g. 32 px at density 2.0.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        messageView.setPadding(pad, pad, pad, pad);
        root.addView(messageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        setContentView(root);

        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMediaPrepared();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Resetting to 0 makes a later pause and resume or rotation start from the
                // beginning instead of seeking to the end; show(0) keeps the controls up for a
                // replay.
                resumePosition = 0;
                mediaController.show(0);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showMessage("Unable to play this file (error " + what + ", " + extra + ")");
                // Returning true marks the error as handled, so the VideoView shows no error
                // dialog of its own and the completion listener is not called.
                return true;
            }
        });

        mediaUri = getIntent().getData();
        String type = getIntent().getType();
        // Only the MIME type decides audio versus video, e.g. "audio/mpeg" is audio; a missing
        // type counts as video.
        isAudio = type != null && type.startsWith("audio");
        String storageType = getIntent().getStringExtra("STORAGE_TYPE");
        FileItem item = null;
        try {
            String json = getIntent().getStringExtra("currentObj");
            if (json != null)
                item = FileItemFactory.fromJson(new JSONObject(json));
        } catch (Exception e) {
            Log.w(TAG, "item not readable: " + e.getLocalizedMessage());
        }
        // Both static fields are written together under the class lock, so a reader holding the
        // same lock sees a storage type and item from the same intent.
        synchronized (MediaPlayerActivity.class) {
            sourceType = storageType != null ? storageType : "";
            currentItem = item;
        }
        if (item != null)
            messageView.setText(item.getName2());

        // No Uri shows a message; a non-local item is copied first; a local item, or one whose
        // JSON could not be read, plays straight from the Uri.
        if (mediaUri == null) {
            showMessage("Nothing to play");
        } else if (item != null && !item.isLocal()) {
            copyToTempFile(item, mediaUri);
        } else {
            startPlayback();
        }
    }

    /** Copies a remote item to the temp file its Uri names, then starts playing it. */
    public void copyToTempFile(final FileItem item, final Uri target) {
        copyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    // The Uri's path is the target file; missing parent folders are created before
                    // it is opened for writing.
                    File file = new File(target.getPath());
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists())
                        parent.mkdirs();
                    in = item.openContentStream();
                    if (in == null)
                        throw new Exception("Unable to open " + item.getName2());
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // The interrupt check runs once per 64 KB chunk, so a cancel from
                        // onDestroy takes effect at the next read rather than mid-write.
                        if (Thread.currentThread().isInterrupted())
                            throw new InterruptedException("cancelled");
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    error = e;
                } finally {
                    try { if (in != null) in.close(); } catch (Exception ignored) { }
                    try { if (out != null) out.close(); } catch (Exception ignored) { }
                }
                final Exception failure = error;
                // Either outcome goes back to the UI thread because views may only be touched
                // there; the finishing/destroyed check drops the result if the screen closed
                // during the copy.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed())
                            return;
                        if (failure != null)
                            showMessage("Unable to load the file: " + failure.getLocalizedMessage());
                        else
                            startPlayback();
                    }
                });
            }
        }, "MediaPlayerCopy");
        copyThread.start();
    }

    public void startPlayback() {
        progressBar.setVisibility(View.VISIBLE);
        // Preparation is asynchronous: the spinner stays until onPrepared reaches onMediaPrepared
        // or an error reaches showMessage.
        videoView.setVideoURI(mediaUri);
        videoView.requestFocus();
    }

    public void onMediaPrepared() {
        prepared = true;
        progressBar.setVisibility(View.GONE);
        // Seeking before start makes playback begin at the saved position; 0 means the start of
        // the media.
        if (resumePosition > 0)
            videoView.seekTo(resumePosition);
        videoView.start();
        // audio has no picture: keep the controls on screen
        mediaController.show(isAudio ? 0 : 3000);
    }

    public void showMessage(String message) {
        progressBar.setVisibility(View.GONE);
        messageView.setText(message);
        Log.w(TAG, message);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (prepared) {
            // Records whether it was playing, so onResume restarts only media the user had
            // running, not media they had paused.
            resumePlaying = videoView.isPlaying();
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (prepared && resumePlaying && !videoView.isPlaying()) {
            videoView.seekTo(resumePosition);
            videoView.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before preparation the VideoView has no position, so the value restored earlier (or 0)
        // is saved again.
        outState.putInt(KEY_POSITION, prepared ? videoView.getCurrentPosition() : resumePosition);
    }

    @Override
    public void onDestroy() {
        // Stopping the copy first means its UI callback finds the screen destroyed and does
        // nothing; stopPlayback then releases the player.
        if (copyThread != null)
            copyThread.interrupt();
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Replaces the default exit animation with the app's slide-in and fade.
        overridePendingTransition(R.anim.slide_in_left, R.anim.alpha_1_0);
    }
}
