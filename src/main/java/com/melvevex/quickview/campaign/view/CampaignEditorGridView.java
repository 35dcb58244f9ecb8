/*
 * Drag state lives in three fields that a long press sets together and an up or cancel clears
 * together. While dragBlock is non-null, touch events skip GridView's own handling, so the grid
 * does not scroll or click during a drag. On the drop, the row is put back, the block's dragging
 * flag and the fields are cleared, and only then is the callback asked. The grid itself moves the
 * block only when the callback did not take the drop.
 */
package com.melvevex.quickview.campaign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melvevex.quickview.campaign.block.CampaignBlock;
import com.melvevex.quickview.campaign.callback.OnBlockBehaviorCallback;

/**
 * The editor's grid of blocks. A tap selects a block; a long press picks it up: while it is
 * dragged the callback hears where it is, and on the drop the callback may take it (duplicate or
 * delete), otherwise it moves to the row it was dropped on.
 */
public class CampaignEditorGridView extends GridView {

    private OnBlockBehaviorCallback callback;
    private View dragView;
    private CampaignBlock dragBlock;
    /**
     * INVALID_POSITION means no drag is in progress.
     */
    private int dragPosition = INVALID_POSITION;
    /**
     * Recorded on each down outside a drag. The long press comes later in the same gesture, so the
     * drag offset is measured from where the finger first touched.
     */
    private float downY;

    public CampaignEditorGridView(Context context) {
        super(context);
        init();
    }

    public CampaignEditorGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CampaignEditorGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onBlockSelected((CampaignBlock) getItemAtPosition(position), position);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a callback no drag starts, and returning false leaves the press
                // unhandled.
                if (callback == null) {
                    return false;
                }
                dragView = view;
                dragPosition = position;
                dragBlock = (CampaignBlock) getItemAtPosition(position);
                dragBlock.setDragging(true);
                // The callback hears of the pick-up through onBlockReleased.
                callback.onBlockReleased(dragBlock, position);
                return true;
            }
        });
    }

    public void setOnBlockBehaviorCallback(OnBlockBehaviorCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragBlock == null) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
            }
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The offset is the current y minus the down y. For example, a down at 200 and a
                // move to 260 draws the row 60 px lower; the callback gets the touch point in grid
                // coordinates.
                dragView.setTranslationY(event.getY() - downY);
                callback.onViewTouched(dragView, x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drag state is copied into locals and the fields are cleared before the
                // callback runs, so the grid is already out of drag mode when the callback is
                // called.
                CampaignBlock block = dragBlock;
                int from = dragPosition;
                dragView.setTranslationY(0);
                block.clearHover(dragView);
                block.setDragging(false);
                dragBlock = null;
                dragView = null;
                dragPosition = INVALID_POSITION;
                boolean consumed = callback.onBlockDragged(block, from, x, y);
                // A cancelled gesture never moves the block; only a real up does.
                if (!consumed && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int to = pointToPosition(x, y);
                    // pointToPosition gives INVALID_POSITION for a drop outside any row, and then
                    // nothing moves. from is the position at pick-up.
                    if (to != INVALID_POSITION && to != from && getAdapter() instanceof CampaignEditorAdapter) {
                        ((CampaignEditorAdapter) getAdapter()).moveBlock(from, to);
                        block.setModified(true);
                    }
                }
                return true;
            default:
                // Other actions during a drag, such as extra pointers, are consumed and ignored.
                return true;
        }
    }
}
