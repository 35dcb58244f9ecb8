/*
 * Holds one title entry of the campaign editor, backed by a CampaignHtmlTitleBlock that stores
 * text, text colour and background colour. bindEditor fills the title field, and colour choices
 * are kept as editor values. saveEdits validates the title and, only if it is not blank, writes
 * the trimmed text and both colours into the HTML block and the committed colour fields.
 * bindPreview shows committed values only. Parcelling writes the superclass data and then three
 * strings, which the Parcel constructor reads back in the same order.
 */
package com.melvevex.quickview.campaign.block;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvevex.campaignhtml.CampaignHtmlTitleBlock;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.view.CampaignEditorAdapter;
import com.melvevex.quickview.campaign.view.EditTextValidator;
import com.melvevex.util.ColorUtils;

public final class CampaignTitleBlock extends CampaignBlock {

    public CampaignTitleBlock(CampaignHtmlTitleBlock titleBlock) {
        super(titleBlock);
    }
    

    /**
     * super(in) consumes the superclass data first, then text colour, background colour and text
     * are read left to right. This must match the write order in writeToParcel.
     */
    protected CampaignTitleBlock(Parcel in) {
        super(in);
        htmlBlock = new CampaignHtmlTitleBlock(in.readString(), in.readString(), in.readString());
    }


    @Override
    public CampaignBlockItemViewType getItemViewType() {
        return CampaignBlockItemViewType.ITEM_VIEW_TYPE_TITLE;
    }

    @Override
    public CampaignBlock copy() {
        // A fresh HTML block is built from the current values, so changes to the copy do not reach
        // this block.
        CampaignHtmlTitleBlock htmlBlock = (CampaignHtmlTitleBlock)this.htmlBlock;
        CampaignHtmlTitleBlock newHtmlBlock =
                new CampaignHtmlTitleBlock(htmlBlock.getTextColor(), htmlBlock.getBgColor(), htmlBlock.getText());
        return new CampaignTitleBlock(newHtmlBlock);
    }


    @Override
    public void bindEditor(ViewGroup parent, final View rowView) {
        //when drawing item, set the background color
        parent.setBackgroundColor(this.editorBackgroundColor);

        EditText titleBlockEditorText = (EditText)rowView.findViewById(R.id.title_block_editor_text);
        // The pending editor colour is applied rather than textColor, so a colour picked but not
        // yet saved stays visible after rebinding.
        titleBlockEditorText.setText(htmlBlock.getText());
        titleBlockEditorText.setTextColor(this.editorTextColor);
        // A new watcher is added each time the row is bound; every edit is passed to onEditorTextChanged.
        titleBlockEditorText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                CampaignTitleBlock.this.onEditorTextChanged(editable);
            }
        });
    }


    @Override
    protected void setEditable(boolean editMode) {
        super.setEditable(editMode);
        // Only the single title field is switched; editorView comes from the superclass.
        EditText editor = (EditText)editorView.findViewById(R.id.title_block_editor_text);
        setEditTextEditable(editor, editMode);
    }

    @Override
    protected View getFocusView(View row) {
        // The title field is the one that receives focus for this row.
        return row.findViewById(R.id.title_block_editor_text);
    }

    @Override
    public boolean saveEdits(View row) {
        EditText textBlockEditorText = (EditText)row.findViewById(R.id.title_block_editor_text);
        // If the title is blank, nothing is stored and false is returned. Otherwise surrounding
        // spaces are trimmed, e.g. " News " becomes "News".
        if(EditTextValidator.validateNotBlank(textBlockEditorText)) {
            htmlBlock.setText(textBlockEditorText.getText().toString().trim());
            htmlBlock.setTextColor(ColorUtils.formatHexColor(this.editorTextColor));
            htmlBlock.setBgColor(ColorUtils.formatHexColor(this.editorBackgroundColor));
            // The committed colours follow the editor colours only after a valid save; until then
            // bindPreview keeps the old ones.
            this.textColor = this.editorTextColor;
            this.backgroundColor = this.editorBackgroundColor;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setTextColor(View textView, int color) {
        // The colour is shown in the editor immediately but is only pending until saveEdits
        // commits it.
        EditText previewText = (EditText)textView.findViewById(R.id.title_block_editor_text);
        previewText.setTextColor(color);
        this.editorTextColor = color;
    }

    @Override
    protected void bindPreview(View previewView, CampaignEditorAdapter adapter) {
        TextView text = (TextView) previewView.findViewById(R.id.title_email_component_textview);
        text.setText(htmlBlock.getText());
        // The committed colour is used here, so unsaved colour edits do not reach the preview.
        text.setTextColor(this.textColor);
    }

    @Override
    public int describeContents() {
        // Nothing in the parcel is a file descriptor, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, followed by the three strings in the order the Parcel
        // constructor reads them.
        super.writeToParcel(dest, flags);
        CampaignHtmlTitleBlock htmlBlock = (CampaignHtmlTitleBlock)this.htmlBlock;
        dest.writeString(htmlBlock.getTextColor());
        dest.writeString(htmlBlock.getBgColor());
        dest.writeString(htmlBlock.getText());
    }
    
    /**
     * Android reads this static CREATOR field to recreate title blocks from a parcel.
     */
    public static final Parcelable.Creator<CampaignTitleBlock> CREATOR
            = new Parcelable.Creator<CampaignTitleBlock>() {
        @Override
        public CampaignTitleBlock createFromParcel(Parcel in) {
            return new CampaignTitleBlock(in);
        }

        @Override
        public CampaignTitleBlock[] newArray(int size) {
            return new CampaignTitleBlock[size];
        }
    };
}
