/*
 * Shows an undo bar with a message and a button for a given time, then fades it out. showUndoBar
 * stores the message and a token and starts a hide timer. Tapping undo hides the bar and passes
 * the token to the listener. The message and token are saved with the instance state, so a bar
 * that was showing reappears after a restore.
 */
package com.melvevex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvevex.R;

/**
 * Drives an undo bar (a message and an undo button) that hides itself after a timeout. Tapping
 * undo hands the shown token back to the listener.
 */
public class UndoBarController {

    private static final String MESSAGE_KEY = "undo_message";
    private static final String TOKEN_KEY = "undo_token";

    public interface UndoListener {
        void onUndo(Parcelable token);
    }

    private final View barView;
    private final TextView messageView;
    private final UndoListener undoListener;
    private final Handler hideHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper when the timeout passes and fades the bar out rather than cutting
     * it.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideUndoBar(false);
        }
    };

    private Parcelable undoToken;
    private CharSequence undoMessage;

    public UndoBarController(View undoBar, UndoListener undoListener) {
        this.barView = undoBar;
        this.undoListener = undoListener;
        this.messageView = (TextView) barView.findViewById(R.id.undobar_message_textview);
        barView.findViewById(R.id.undobar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is read first because hideUndoBar clears undoToken, and the listener
                // would otherwise receive null.
                Parcelable token = undoToken;
                hideUndoBar(false);
                undoListener.onUndo(token);
            }
        });
        // The bar starts gone, without a fade, until showUndoBar is called.
        hideUndoBar(true);
    }

    public void showUndoBar(boolean immediate, long timeoutMs, CharSequence message, Parcelable token) {
        undoToken = token;
        undoMessage = message;
        messageView.setText(undoMessage);
        hideHandler.removeCallbacks(hideRunnable);
        // A new show restarts the countdown, so the bar stays for timeoutMs after the most recent
        // show.
        hideHandler.postDelayed(hideRunnable, timeoutMs);
        barView.setVisibility(View.VISIBLE);
        if (!immediate) {
            barView.setAlpha(0f);
            // Animated shows always fade in from fully transparent, even if the bar was already
            // visible.
            barView.animate().alpha(1f);
        } else {
            // Cancelling a running fade-out keeps its end action from hiding the bar that is now
            // being shown.
            barView.animate().cancel();
            barView.setAlpha(1f);
        }
    }

    public void hideUndoBar(boolean immediate) {
        hideHandler.removeCallbacks(hideRunnable);
        // Cleared at once, even while the fade runs, so a save taken after this point restores no
        // bar.
        undoToken = null;
        undoMessage = null;
        if (immediate) {
            barView.setVisibility(View.GONE);
        } else {
            barView.animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    barView.setVisibility(View.GONE);
                }
            });
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putCharSequence(MESSAGE_KEY, undoMessage);
        outState.putParcelable(TOKEN_KEY, undoToken);
    }

    /**
     * Shows the bar again, for a full timeout, when it was showing at save time.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        CharSequence message = savedInstanceState.getCharSequence(MESSAGE_KEY);
        if (!TextUtils.isEmpty(message)) {
            // The restored bar appears at once, with no fade, and hides after a fixed 3000 ms.
            showUndoBar(true, 3000L, message, savedInstanceState.getParcelable(TOKEN_KEY));
        }
    }
}
