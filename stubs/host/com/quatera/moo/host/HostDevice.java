/*
 * Stand-in for the phone's touch screen and keys (host part of the start under Robolectric): taps and drags reach
 * libGDX's view as MotionEvents, the back key reaches the activity as KeyEvents, and the text dialog that
 * Gdx.input.getTextInput opens is filled and confirmed (or cancelled) as a player would. Its media player takes
 * every sound clip as an hour long (Robolectric's player schedules its next event twice each time a looping clip
 * starts over, so short looping clips pile up events); it gets each video ready at once, plays it for a second and
 * then reports completion.
 */
package com.quatera.moo.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

public final class HostDevice {
    private final Activity activity;
    private final View view;
    private final Runnable frame;
    private final Map<VideoView, Boolean> prepared = new WeakHashMap<>();
    private final Map<VideoView, Long> playing = new WeakHashMap<>();

    HostDevice(Activity activity, View view, Runnable frame) {
        this.activity = activity;
        this.view = view;
        this.frame = frame;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    public void tap(float x, float y) {
        final long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // Down and up share one position, and touch draws a frame after each, so a tap is held for
        // exactly one frame.
        touch(down, MotionEvent.ACTION_UP, x, y);
    }

    public void drag(float x1, float y1, float x2, float y2, int steps) {
        final long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= steps; i++) {
            touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        touch(down, MotionEvent.ACTION_UP, x2, y2);
    }

    private void touch(long downTime, int action, float x, float y) {
        final MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        frame.run();
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame.run();
    }

    /** Fills the open text dialog with text and presses OK; null presses cancel. */
    public void answerTextDialog(String text) {
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new IllegalStateException("no text dialog is open");
        }
        if (text == null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            findEditText(dialog.getWindow().getDecorView()).setText(text);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        frame.run();
    }

    /** Called each frame: a video started a second ago has played to its end. */
    void playVideos() {
        playVideos(activity.getWindow().getDecorView());
    }

    private void playVideos(View v) {
        if (v instanceof VideoView) {
            final VideoView view = (VideoView) v;
            final ShadowVideoView video = Shadows.shadowOf(view);
            if (!prepared.containsKey(view) && video.getVideoPath() != null && video.getOnPreparedListener() != null) {
                prepared.put(view, Boolean.TRUE);
                // The listener gets null where Android passes its MediaPlayer.
                video.getOnPreparedListener().onPrepared(null);
            }
            if (video.getCurrentVideoState() != ShadowVideoView.START) {
                playing.remove(view);
            } else if (!playing.containsKey(view)) {
                playing.put(view, SystemClock.uptimeMillis());
            } else if (SystemClock.uptimeMillis() - playing.get(view) >= 1000 && video.getOnCompletionListener() != null) {
                view.stopPlayback();
                // Also null instead of the MediaPlayer.
                video.getOnCompletionListener().onCompletion(null);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                playVideos(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                final EditText found = findEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
