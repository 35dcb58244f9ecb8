package com.melvevex.quickview.campaign.block;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melvevex.campaignhtml.CampaignHtmlBlock;
import com.melvevex.campaignhtml.CampaignHtmlButtonBlock;
import com.melvevex.campaignhtml.CampaignHtmlImageBlock;
import com.melvevex.campaignhtml.CampaignHtmlLinkBlock;
import com.melvevex.campaignhtml.CampaignHtmlTextBlock;
import com.melvevex.campaignhtml.CampaignHtmlTitleBlock;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.callback.CampaignEditorActionModeCallback;
import com.melvevex.quickview.campaign.pickers.EditedColor;
import com.melvevex.quickview.campaign.view.CampaignEditorAdapter;
import com.melvevex.util.ColorUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One block of the campaign editor around its HTML block. It keeps two sets of colours: the
 * committed ones the preview row draws, and the editor ones that change while the block is edited
 * and become committed when the edits are saved.
 */
public abstract class CampaignBlock implements Parcelable {

    /**
     * Ids start at 1 and are unique within the process. The adapter reports them as stable item
     * ids, so two blocks in one list must never share one.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final int ACTION_TEXT_COLOR = 1;
    private static final int ACTION_BACKGROUND_COLOR = 2;
    private static final int ACTION_BUTTON_COLOR = 3;
    private static final int ACTION_DELETE = 4;

    protected CampaignHtmlBlock htmlBlock;
    protected View editorView;
    protected int editorTextColor;
    protected int editorBackgroundColor;
    protected int textColor;
    protected int backgroundColor;

    private int id;
    private boolean modified;
    private boolean selected;
    private boolean dragging;
    private EditedColor editedColor = EditedColor.TEXT;

    protected CampaignBlock(CampaignHtmlBlock htmlBlock) {
        this.htmlBlock = htmlBlock;
        this.id = NEXT_ID.getAndIncrement();
        // A block with no colour in its HTML starts as black text on white. The editor colours
        // start equal to the committed ones.
        textColor = parseColor(htmlBlock.getTextColor(), Color.BLACK);
        backgroundColor = parseColor(htmlBlock.getBgColor(), Color.WHITE);
        editorTextColor = textColor;
        editorBackgroundColor = backgroundColor;
    }

    /**
     * Reads what {@link #writeToParcel} wrote; the subclass then reads its own fields and sets
     * the HTML block.
     */
    protected CampaignBlock(Parcel in) {
        // The read order must match writeToParcel field for field, since the parcel carries no
        // names.
        id = in.readInt();
        modified = in.readByte() != 0;
        textColor = in.readInt();
        backgroundColor = in.readInt();
        editorTextColor = in.readInt();
        editorBackgroundColor = in.readInt();
        // The colour is stored by ordinal, so EditedColor's constants must keep the order they had
        // when the parcel was written.
        editedColor = EditedColor.values()[in.readInt()];
        // Raises the counter past the restored id so blocks made later never reuse it. For
        // example, restoring id 7 while the counter is 3 sets it to 8. A counter already above the
        // id is left alone, and a failed compare-and-set retries.
        int next;
        do {
            next = NEXT_ID.get();
        } while (next <= id && !NEXT_ID.compareAndSet(next, id + 1));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The subclass writes its own fields after these, in the order its Parcel constructor
        // reads them.
        dest.writeInt(id);
        dest.writeByte((byte) (modified ? 1 : 0));
        dest.writeInt(textColor);
        dest.writeInt(backgroundColor);
        dest.writeInt(editorTextColor);
        dest.writeInt(editorBackgroundColor);
        dest.writeInt(editedColor.ordinal());
    }

    private static int parseColor(String color, int fallback) {
        // Only null falls back. Any other string, even an empty one, goes to ColorUtils.
        return color == null ? fallback : ColorUtils.parseColorString(color);
    }

    /**
     * The editor block for a block of the campaign's HTML.
     */
    public static CampaignBlock fromHtmlBlock(CampaignHtmlBlock block) {
        if (block instanceof CampaignHtmlTitleBlock) {
            return new CampaignTitleBlock((CampaignHtmlTitleBlock) block);
        } else if (block instanceof CampaignHtmlTextBlock) {
            return new CampaignTextBlock((CampaignHtmlTextBlock) block);
        } else if (block instanceof CampaignHtmlButtonBlock) {
            return new CampaignButtonBlock((CampaignHtmlButtonBlock) block);
        } else if (block instanceof CampaignHtmlLinkBlock) {
            return new CampaignLinkBlock((CampaignHtmlLinkBlock) block);
        } else if (block instanceof CampaignHtmlImageBlock) {
            return new CampaignImageBlock((CampaignHtmlImageBlock) block);
        }
        // A null block also ends here, since instanceof is false for null.
        throw new IllegalArgumentException("No editor block for " + block);
    }

    public abstract CampaignBlockItemViewType getItemViewType();

    public abstract CampaignBlock copy();

    /**
     * Fills the editor view with the block's values.
     */
    public abstract void bindEditor(ViewGroup containerView, View rootView);

    /**
     * The view that takes the focus while editing, or null.
     */
    protected abstract View getFocusView(View rootView);

    /**
     * Checks the editor's values and writes them to the HTML block; false when they are not valid.
     */
    public abstract boolean saveEdits(View rootView);

    /**
     * Shows the text colour in the editor.
     */
    public abstract void setTextColor(View rootView, int color);

    /**
     * Fills the preview row of the editor's grid.
     */
    protected abstract void bindPreview(View rootView, CampaignEditorAdapter adapter);

    /**
     * Fills a preview row and shows the drag image while the block is dragged.
     */
    public void bindRow(View rowView, CampaignEditorAdapter adapter) {
        // The drag image is set one way or the other on every bind. This keeps a recycled row from
        // keeping the state of the block it showed before.
        bindPreview(rowView, adapter);
        if (dragging) {
            showDragImage(rowView);
        } else {
            hideDragImage(rowView);
        }
    }

    public int getId() {
        return id;
    }

    public CampaignHtmlBlock getHtmlBlock() {
        return htmlBlock;
    }

    /**
     * Returns the same object as getHtmlBlock, so later saved edits change it too.
     */
    public CampaignHtmlBlock toHtmlBlock() {
        return htmlBlock;
    }

    /**
     * These are the committed colours, not the ones being edited.
     */
    public int getFontColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * A copy of the block as a new block, with an id of its own.
     */
    public CampaignBlock duplicate() {
        CampaignBlock copy = copy();
        // A duplicate always counts as changed, even before any edit.
        copy.modified = true;
        return copy;
    }

    public void onPause() {
        if (editorView != null) {
            hideKeyboard(editorView);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Marks the block modified once its text is edited.
     */
    protected void onEditorTextChanged(Editable editable) {
        // Any text change marks the block, including one that restores the old text.
        modified = true;
    }

    /**
     * Turns editing of the bound editor view on or off.
     */
    protected void setEditable(boolean editable) {
    }

    protected void setEditTextEditable(EditText editText, boolean editable) {
        if (editText != null) {
            // Focus is turned off along with enabled, so a read-only field cannot take focus from
            // a touch either.
            editText.setEnabled(editable);
            editText.setFocusable(editable);
            editText.setFocusableInTouchMode(editable);
        }
    }

    /**
     * Makes the bound editor editable and, when asked, focuses it and shows the keyboard.
     */
    public void activateEditor(View rootView, boolean requestFocus) {
        // Kept so onPause and the colour picker hooks can reach the bound views.
        editorView = rootView;
        setEditable(true);
        View focus = getFocusView(rootView);
        if (requestFocus && focus != null) {
            focus.requestFocus();
            InputMethodManager imm = (InputMethodManager) focus.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Saves the editor's values, when valid, and leaves editing.
     */
    public void saveEditorState(View rootView) {
        // With no root view nothing is saved and the bound editor view stays as it was.
        if (rootView == null) {
            return;
        }
        // Invalid edits are not written, but editing still ends. The modified flag then keeps its
        // earlier value.
        if (saveEdits(rootView)) {
            modified = true;
        }
        // Bound only while setEditable(false) runs, so that a subclass can reach its views, then
        // cleared. After that the pause and picker hooks do nothing.
        editorView = rootView;
        setEditable(false);
        hideKeyboard(rootView);
        editorView = null;
    }

    public EditedColor getEditedColor() {
        return editedColor;
    }

    /**
     * The editor's value of the colour being edited.
     */
    public int getCurrentColor() {
        switch (editedColor) {
            case BACKGROUND:
                return editorBackgroundColor;
            case BUTTON:
                // A block that is not a button answers with its background colour.
                return this instanceof CampaignButtonBlock ? ((CampaignButtonBlock) this).textBackgroundColor : editorBackgroundColor;
            default:
                return editorTextColor;
        }
    }

    /**
     * Applies a colour from the picker to the colour being edited.
     */
    public void applyColor(ActionMode actionMode, int color, View rootView, LinearLayout container) {
        switch (editedColor) {
            case BACKGROUND:
                editorBackgroundColor = color;
                // The container shows the new background at once; the committed colour changes
                // only when the edits are saved.
                container.setBackgroundColor(color);
                break;
            // The cast holds because BUTTON is set only by the button colour item, which only
            // button blocks get.
            case BUTTON:
                ((CampaignButtonBlock) this).setTextBackgroundColor(rootView, color);
                break;
            default:
                setTextColor(rootView, color);
                break;
        }
        // Applying a colour marks the block even when the colour is unchanged.
        modified = true;
    }

    /**
     * The action bar while the block is edited: one item per colour it has, and delete. Choosing a
     * colour opens the picker for it; finishing the action mode leaves editing, and deletes the
     * block when delete was chosen.
     */
    public ActionMode.Callback createActionModeCallback(final Activity activity, final View rootView, final boolean isTablet,
                                                        final CampaignEditorActionModeCallback callback) {
        return new ActionMode.Callback() {
            private boolean delete;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Image blocks have no text, so they get no text colour item.
                if (getItemViewType() != CampaignBlockItemViewType.ITEM_VIEW_TYPE_IMAGE) {
                    menu.add(0, ACTION_TEXT_COLOR, 0, R.string.edit_text_color).setIcon(R.drawable.ic_edit_text_color)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
                menu.add(0, ACTION_BACKGROUND_COLOR, 1, R.string.edit_background_color).setIcon(R.drawable.ic_edit_bg_color)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                if (CampaignBlock.this instanceof CampaignButtonBlock) {
                    menu.add(0, ACTION_BUTTON_COLOR, 2, R.string.edit_button_color).setIcon(R.drawable.ic_edit_btn_color)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
                menu.add(0, ACTION_DELETE, 3, R.string.delete_block).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The menu is built once and never changed afterwards.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case ACTION_TEXT_COLOR:
                        editedColor = EditedColor.TEXT;
                        break;
                    case ACTION_BACKGROUND_COLOR:
                        editedColor = EditedColor.BACKGROUND;
                        break;
                    case ACTION_BUTTON_COLOR:
                        editedColor = EditedColor.BUTTON;
                        break;
                    case ACTION_DELETE:
                        delete = true;
                        mode.finish();
                        return true;
                    default:
                        return false;
                }
                // The item's view is looked up by the menu item's id. When none is found, the
                // block's root view is passed instead.
                View actionView = activity.findViewById(item.getItemId());
                callback.onActionViewSelected(actionView != null ? actionView : rootView);
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // The value is true only when the delete item ended the action mode.
                callback.setEditingEnabled(delete);
            }
        };
    }

    /**
     * While the picker is shown the keyboard gives way to it.
     */
    public void onColorPickerShown() {
        // Nothing happens unless an editor is bound.
        if (editorView != null) {
            hideKeyboard(editorView);
        }
    }

    public void onColorPickerHidden() {
        if (editorView != null) {
            View focus = getFocusView(editorView);
            if (focus != null) {
                // Focus comes back, but the keyboard is not shown again.
                focus.requestFocus();
            }
        }
    }

    public void showDuplicateHover(View rowView) {
        // Hover alphas are 0.6 for duplicate, 0.3 for delete and 1 when clear. The adapter also
        // resets the alpha to 1 on every bind.
        rowView.setAlpha(0.6f);
    }

    public void showDeleteHover(View rowView) {
        rowView.setAlpha(0.3f);
    }

    public void clearHover(View rowView) {
        rowView.setAlpha(1f);
    }

    protected void showDragImage(View rootView) {
    }

    protected void hideDragImage(View rootView) {
    }

    private static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
