/*
 * Holds an ordered list of blocks and feeds it to the editor grid. Each method that changes the
 * list through the adapter edits it and then calls notifyDataSetChanged, so the grid redraws. Item
 * ids are the blocks' own ids and hasStableIds is true, so the grid can follow a row across moves.
 * getView inflates a layout for the block's type only when it is given no recycled row. It then
 * resets the tag, background and alpha and hands the row to the block's bindRow, so each block
 * type draws its own preview.
 */
package com.melvevex.quickview.campaign.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.block.CampaignBlock;
import com.melvevex.quickview.campaign.block.CampaignBlockItemViewType;
import com.melvevex.quickview.campaign.block.CampaignButtonBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocks of the campaign being edited, each shown as a preview row of its type on its
 * background colour. Each row carries its block as its tag.
 */
public class CampaignEditorAdapter extends BaseAdapter {

    private final Context context;
    private final boolean isTablet;
    private ArrayList<CampaignBlock> blocks;

    public CampaignEditorAdapter(Context context, List<CampaignBlock> blocks, boolean isTablet) {
        this.context = context;
        // The constructor copies the caller's list, so later changes to that list do not reach the
        // adapter; setBlocks, by contrast, keeps the list it is given.
        this.blocks = new ArrayList<CampaignBlock>(blocks);
        this.isTablet = isTablet;
    }

    @Override
    public int getCount() {
        return blocks.size();
    }

    @Override
    public Object getItem(int position) {
        return blocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the block itself, so a block keeps the same item id wherever it is
        // moved, as hasStableIds promises.
        return blocks.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public CampaignBlock getBlock(int position) {
        return blocks.get(position);
    }

    public ArrayList<CampaignBlock> getBlocks() {
        // Returns the live list. Changes made through it are seen by the adapter but are not
        // announced to the grid until something calls notifyDataSetChanged.
        return blocks;
    }

    public void setBlocks(ArrayList<CampaignBlock> blocks) {
        this.blocks = blocks;
        notifyDataSetChanged();
    }

    /**
     * The first block of the type, or null.
     */
    public CampaignBlock findBlockOfType(CampaignBlockItemViewType type) {
        for (CampaignBlock block : blocks) {
            if (block.getItemViewType() == type) {
                return block;
            }
        }
        return null;
    }

    public CampaignBlock findBlockById(int id) {
        for (CampaignBlock block : blocks) {
            if (block.getId() == id) {
                return block;
            }
        }
        return null;
    }

    public void addBlock(CampaignBlock block) {
        // Appended blocks are marked modified here; insertBlock leaves the flag as it is.
        block.setModified(true);
        blocks.add(block);
        notifyDataSetChanged();
    }

    public void insertBlock(CampaignBlock block, int position) {
        // The position is clamped to 0..size. For example, with 3 blocks, position 7 appends at
        // index 3 and -2 inserts at index 0.
        blocks.add(Math.max(0, Math.min(position, blocks.size())), block);
        notifyDataSetChanged();
    }

    public void moveBlock(int from, int to) {
        // A no-op move or an out-of-range source returns before anything changes; the target is
        // not checked here but is clamped below.
        if (from == to || from < 0 || from >= blocks.size()) {
            return;
        }
        CampaignBlock block = blocks.remove(from);
        // The clamp uses the size after the removal. With 4 blocks, moving from 1 to 3 leaves 3
        // blocks, so min(3, 3) puts the block at the end; a target of 10 also lands at the end.
        blocks.add(Math.max(0, Math.min(to, blocks.size())), block);
        notifyDataSetChanged();
    }

    /**
     * Removes the block and returns it, or null when no block has the id.
     */
    public CampaignBlock removeBlockById(int id) {
        CampaignBlock block = findBlockById(id);
        if (block != null) {
            // Removes the found object rather than an index, so the position of the block does not
            // matter.
            blocks.remove(block);
            notifyDataSetChanged();
        }
        return block;
    }

    public int getEditorLayoutId(CampaignBlockItemViewType type) {
        // Types with no case here, the image type among them, get the text editor layout.
        switch (type) {
            case ITEM_VIEW_TYPE_TITLE:
                return R.layout.editor_title_block;
            case ITEM_VIEW_TYPE_LINK:
                return R.layout.editor_link_block;
            case ITEM_VIEW_TYPE_BUTTON:
                return R.layout.editor_button_block;
            default:
                return R.layout.editor_text_block;
        }
    }

    /**
     * The colours the document uses, each once, for the picker's document colours.
     */
    public ArrayList<Integer> getUsedColors() {
        // Uses each block's committed colours, so colours changed in the picker but not yet saved
        // are not listed. Colours keep the order they are first met: a black-on-white block
        // followed by a white-on-black block gives [black, white].
        ArrayList<Integer> colors = new ArrayList<Integer>();
        for (CampaignBlock block : blocks) {
            addColor(colors, block.getFontColor());
            addColor(colors, block.getBackgroundColor());
            if (block instanceof CampaignButtonBlock) {
                addColor(colors, ((CampaignButtonBlock) block).getButtonBackgroundColor());
            }
        }
        return colors;
    }

    private static void addColor(List<Integer> colors, int color) {
        // contains compares boxed colours by value, so the same int from two blocks is added once.
        if (!colors.contains(color)) {
            colors.add(color);
        }
    }

    public CharSequence getUndoMessage(CampaignBlock block) {
        return context.getString(R.string.block_removed);
    }

    @Override
    public int getViewTypeCount() {
        // The grid needs every value from getItemViewType, here an ordinal, to be below this
        // count.
        return CampaignBlockItemViewType.VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return blocks.get(position).getItemViewType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CampaignBlock block = blocks.get(position);
        View row = convertView;
        // The grid recycles a row only into a position of the same view type, so a reused row
        // already has the right layout.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(previewLayoutId(block.getItemViewType()), parent, false);
        }
        // The tag lets code that only has the row view get back to its block.
        row.setTag(block);
        row.setBackgroundColor(block.getBackgroundColor());
        // Resets the alpha that showDuplicateHover or showDeleteHover may have left on a recycled
        // row.
        row.setAlpha(1f);
        block.bindRow(row, this);
        return row;
    }

    private static int previewLayoutId(CampaignBlockItemViewType type) {
        switch (type) {
            case ITEM_VIEW_TYPE_TITLE:
                return R.layout.li_block_title;
            case ITEM_VIEW_TYPE_LINK:
                return R.layout.li_block_link;
            case ITEM_VIEW_TYPE_BUTTON:
                return R.layout.li_block_button;
            case ITEM_VIEW_TYPE_IMAGE:
                return R.layout.li_block_image;
            default:
                return R.layout.li_block_text;
        }
    }
}
