/*
 * A VideoView that loads a path on construction and reports prepare, error, completion, start and
 * tap events to one VideoPlayerListener. Taps are told apart from drags by a small touch state
 * machine. A press records its position, moving farther than the system touch slop marks a drag,
 * and lifting the finger reports a click only when no drag was seen.
 */
package com.soltebex.sdk.perf.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.VideoView;

public class TouchVideoView extends VideoView {

    private VideoPlayerListener listener;

    public interface VideoPlayerListener {
        public void videoError();
        public void videoPlay();
        public void videoCompleted();
        public void videoClicked();
        public void videoPrepared();
    }
    private enum TouchState {
        FINGER_RELEASED,
        FINGER_TOUCHED,
        FINGER_DRAGGING
    }
    private float touchDownX;
    private float touchDownY;
    private TouchState touchState = TouchState.FINGER_RELEASED;
    /**
     * Distance in pixels that a finger may travel before a press becomes a drag, scaled for the
     * screen density.
     */
    private int touchSlop;

    public TouchVideoView(Context context, String path, VideoPlayerListener listener) {
        super(context);
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        setupTouchListener();
        // The completion, error and prepare listeners are set right after the path, and each
        // forwards to the listener only when it is non-null.
        setVideoPath(path);
        setupCompletionListener();
        setupErrorListener();
        setupPreparedListener();

        this.setFocusable(false);
        this.clearFocus();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        if (touchState == TouchState.FINGER_RELEASED) touchState = TouchState.FINGER_TOUCHED;
                        // Consuming the press makes this view the target of the rest of the
                        // gesture, so the move and up events reach this listener.
                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float currentMoveX = event.getX();
                        float currentMoveY = event.getY();
                        float moveDistanceX = Math.abs(touchDownX - currentMoveX);
                        float moveDistanceY = Math.abs(touchDownY - currentMoveY);

                        // touch will be regarded as dragging when moving distance is larger than touch slop
                        if (Math.max(moveDistanceX, moveDistanceY) > touchSlop) {
                            if (touchState == TouchState.FINGER_TOUCHED || touchState == TouchState.FINGER_DRAGGING) {
                                touchState = TouchState.FINGER_DRAGGING;
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Either way the state returns to released, ready for the next press.
                        if (touchState != TouchState.FINGER_DRAGGING) {
                            touchState = TouchState.FINGER_RELEASED;
                            if (listener != null) {
                                listener.videoClicked();
                            }
                        } else {
                            touchState = TouchState.FINGER_RELEASED;
                        }
                        break;
                    }
                }
                // Moves and releases are not consumed, so the view's own touch handling still runs
                // for them.
                return false;
            }
        });
    }

    private void setupPreparedListener() {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if(listener != null)
                    listener.videoPrepared();
            }
        });
    }

    private void setupErrorListener() {
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(listener != null)
                    listener.videoError();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
    }

    private void setupCompletionListener() {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(listener != null)
                    listener.videoCompleted();
            }
        });
    }

    @Override
    public void start() {
        // videoPlay follows each call to start, including starts from a media controller.
        super.start();
        if(listener != null)
            listener.videoPlay();
    }
}
