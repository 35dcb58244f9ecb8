/*
 * Lets the user swipe a list row sideways to remove it, then offers undo in a popup at the bottom
 * of the list. onTouch follows one gesture from down to up and calls dismiss once the row has
 * travelled past a third of the list's width. dismiss asks the callback to remove the row and
 * queues the Undoable it returns in pending. showPopup shows that queue's state and restarts a
 * timeout. The undo button, the timeout and discardUndo all take entries back out of pending, and
 * the undo mode decides how many entries one tap restores.
 */
package com.melvevex.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvevex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe a row of a list sideways to dismiss it. The owner removes the row and returns an Undoable;
 * a popup then offers to undo. Pending removals are committed (discarded from undo) when the popup
 * times out, when another row is swiped in single mode, or on {@link #discardUndo()}.
 */
public class SwipeDismissList implements View.OnTouchListener {

    /**
     * showPopup restarts this countdown, so pending dismissals are committed five seconds after
     * the latest swipe or partial undo, not after the first one.
     */
    private static final long UNDO_TIMEOUT_MS = 5000L;

    public enum UndoMode {
        /** Only the last dismissal can be undone. */
        SINGLE_UNDO,
        /** Each dismissal can be undone, the last one first. */
        MULTI_UNDO,
        /** All pending dismissals are undone together. */
        COLLAPSED_UNDO
    }

    public interface OnDismissCallback {
        /**
         * Removes the row at this adapter position. A null return means the removal cannot be
         * undone, so nothing is queued and no popup is shown for it.
         */
        Undoable onDismiss(AbsListView listView, int position);
    }

    public static abstract class Undoable {
        public abstract void undo();

        /** The text shown in the undo popup; null shows the generic text. */
        public String getTitle() {
            return null;
        }

        /** Called when the dismissal can no longer be undone. */
        public void discard() {
        }
    }

    private final AbsListView listView;
    private final OnDismissCallback callback;
    private final UndoMode mode;
    /**
     * Dismissals that can still be undone, oldest first. Undo takes entries from the end, and an
     * entry leaves only by undo or by discardUndo.
     */
    private final List<Undoable> pending = new ArrayList<Undoable>();
    private final PopupWindow undoPopup;
    private final TextView undoText;
    private final Button undoButton;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread that also owns the popup and
     * the list.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            discardUndo();
        }
    };
    private final int slop;
    private String undoMultipleString;

    private float downX;
    private int downPosition = AbsListView.INVALID_POSITION;
    private View downView;
    private boolean swiping;

    public SwipeDismissList(AbsListView listView, OnDismissCallback callback, UndoMode mode) {
        this.listView = listView;
        this.callback = callback;
        this.mode = mode;
        // Horizontal travel, in pixels, that a touch must exceed before it counts as a swipe
        // rather than a tap or a vertical scroll.
        this.slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
        // Replaces any touch listener already set on the list. onTouch returns false for taps and
        // vertical drags, so the list still handles them itself.
        listView.setOnTouchListener(this);

        View popupView = LayoutInflater.from(listView.getContext()).inflate(R.layout.undo_popup, null);
        undoText = (TextView) popupView.findViewById(R.id.text);
        undoButton = (Button) popupView.findViewById(R.id.undo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoLast();
            }
        });
        undoPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The popup text for several pending dismissals; "%d" is replaced by their count.
     */
    public void setUndoMultipleString(String undoMultipleString) {
        this.undoMultipleString = undoMultipleString;
    }

    /**
     * Commits every pending dismissal and hides the popup.
     */
    public void discardUndo() {
        handler.removeCallbacks(timeout);
        // Walking a copy means a discard() that reaches back into this object cannot change the
        // list while it is being iterated, and pending is already empty by the time any callback
        // runs.
        List<Undoable> committed = new ArrayList<Undoable>(pending);
        pending.clear();
        for (Undoable undoable : committed) {
            undoable.discard();
        }
        undoPopup.dismiss();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                downView = downPosition == AbsListView.INVALID_POSITION ? null
                        : listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                swiping = false;
                // Returning false leaves the down to the list, which it needs for taps and
                // scrolling to work.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) {
                    return false;
                }
                float dx = event.getRawX() - downX;
                if (Math.abs(dx) > slop) {
                    // Once the finger passes the slop, the flag stays set for the rest of the
                    // gesture, even if the finger comes back inside the slop.
                    swiping = true;
                }
                if (swiping) {
                    downView.setTranslationX(dx);
                    // Consuming the move keeps the list from scrolling while the row follows the
                    // finger.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView == null || !swiping) {
                    reset();
                    return false;
                }
                float distance = event.getRawX() - downX;
                // The row snaps back whether or not it is dismissed. The callback alone decides
                // how the removal looks.
                downView.setTranslationX(0);
                // Only a lift dismisses, never a cancel, and only past a third of the width: on a
                // list 900 pixels wide the finger must travel more than 300 pixels in either
                // direction.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(distance) > listView.getWidth() / 3f) {
                    dismiss(downPosition);
                }
                reset();
                return true;
            default:
                return false;
        }
    }

    private void reset() {
        downView = null;
        downPosition = AbsListView.INVALID_POSITION;
        swiping = false;
    }

    private void dismiss(int position) {
        if (mode == UndoMode.SINGLE_UNDO) {
            // Single mode commits the previous dismissal before making a new one, so pending never
            // holds more than one entry.
            discardUndo();
        }
        Undoable undoable = callback.onDismiss(listView, position);
        if (undoable == null) {
            return;
        }
        pending.add(undoable);
        showPopup();
    }

    private void undoLast() {
        handler.removeCallbacks(timeout);
        if (mode == UndoMode.COLLAPSED_UNDO) {
            // Collapsed mode restores every pending dismissal, newest first, in the reverse of the
            // order they were made.
            for (int i = pending.size() - 1; i >= 0; i--) {
                pending.get(i).undo();
            }
            pending.clear();
        } else if (!pending.isEmpty()) {
            // Other modes restore only the newest dismissal. An empty queue, as after a timeout
            // that raced the tap, does nothing.
            pending.remove(pending.size() - 1).undo();
        }
        if (pending.isEmpty()) {
            undoPopup.dismiss();
        } else {
            // Dismissals are still pending, so the popup text is refreshed and the undo window
            // starts over.
            showPopup();
        }
    }

    private void showPopup() {
        // Only collapsed mode with several entries and a format string shows a count: with 3
        // pending, a string such as "%d removed" reads "3 removed". Otherwise the newest entry's
        // own title is shown.
        if (pending.size() > 1 && mode == UndoMode.COLLAPSED_UNDO && undoMultipleString != null) {
            undoText.setText(String.format(undoMultipleString, pending.size()));
        } else {
            String title = pending.get(pending.size() - 1).getTitle();
            undoText.setText(title != null ? title : listView.getContext().getString(R.string.undo));
        }
        undoButton.setText(pending.size() > 1 && mode == UndoMode.COLLAPSED_UNDO ? R.string.undoall : R.string.undo);
        // A popup can be shown only over a window that is attached, so before the list has a
        // window token the text is updated but nothing appears.
        if (!undoPopup.isShowing() && listView.getWindowToken() != null) {
            undoPopup.showAtLocation(listView, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, UNDO_TIMEOUT_MS);
    }
}
