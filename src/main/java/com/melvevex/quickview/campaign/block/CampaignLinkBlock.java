/*
 * Holds one link entry of the campaign editor, backed by a CampaignHtmlLinkBlock that stores an
 * href, display text, text colour and background colour. bindEditor fills the text and link fields
 * from the HTML block, and colour choices are held in editor fields until saveEdits validates both
 * inputs. On success, saveEdits copies text, href and both colours into the HTML block and the
 * committed colour fields. bindPreview shows only committed values, so unsaved edits do not appear
 * there. writeToParcel writes the superclass data and then four strings, which the Parcel
 * constructor reads back in the same order.
 */
package com.melvevex.quickview.campaign.block;

import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import com.melvevex.campaignhtml.CampaignHtmlLinkBlock;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.view.CampaignEditorAdapter;
import com.melvevex.quickview.campaign.view.EditTextValidator;
import com.melvevex.util.ColorUtils;

public final class CampaignLinkBlock extends CampaignBlock {

    public CampaignLinkBlock(CampaignHtmlLinkBlock linkBlock) {
        super(linkBlock);
    }

    /**
     * Superclass state is read first, then href, text colour, background colour and text. Java
     * evaluates the readString arguments left to right, so this order must match writeToParcel
     * exactly or the fields end up swapped.
     */
    protected CampaignLinkBlock(android.os.Parcel in) {
        super(in);
        htmlBlock = new CampaignHtmlLinkBlock(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public CampaignBlockItemViewType getItemViewType() {
        return CampaignBlockItemViewType.ITEM_VIEW_TYPE_LINK;
    }

    @Override
    public CampaignBlock copy(){
        CampaignHtmlLinkBlock htmlBlock = (CampaignHtmlLinkBlock)this.htmlBlock;
        CampaignHtmlLinkBlock newHtmlBlock =
                new CampaignHtmlLinkBlock(htmlBlock.getHref(),htmlBlock.getTextColor(), htmlBlock.getBgColor(), htmlBlock.getText());
        return new CampaignLinkBlock(newHtmlBlock);
    }

    @Override
    public void bindEditor(ViewGroup parent, final View rowView) {
        //when drawing item, set the background color
        parent.setBackgroundColor(this.editorBackgroundColor);

        final EditText messageText = (EditText)rowView.findViewById(R.id.link_block_editor_text);
        // The pending editor colour is used, not the committed one, so a colour that was chosen
        // but not saved is still shown when the row is bound again.
        messageText.setTextColor(this.editorTextColor);
        messageText.setText(htmlBlock.getText());
        // A new watcher is added each time the row is bound; every edit is passed to onEditorTextChanged.
        messageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                CampaignLinkBlock.this.onEditorTextChanged(editable);
            }
        });


        final EditText messageLink = (EditText)rowView.findViewById(R.id.link_block_editor_link);
        // Only the content of the link field is filled; it keeps its own text colour and has no
        // watcher, so typing in it does not reach onEditorTextChanged.
        messageLink.setText(((CampaignHtmlLinkBlock)htmlBlock).getHref());
    }

    @Override
    protected void setEditable(boolean editMode) {
        super.setEditable(editMode);
        // editorView is inherited; both the display text and the URL field are switched together.
        EditText text = (EditText)editorView.findViewById(R.id.link_block_editor_text);
        setEditTextEditable(text, editMode);
        EditText link = (EditText)editorView.findViewById(R.id.link_block_editor_link);
        setEditTextEditable(link, editMode);
    }

    @Override
    protected View getFocusView(View row) {
        // Focus goes to the display text field rather than to the URL field.
        return row.findViewById(R.id.link_block_editor_text);
    }

    @Override
    public boolean saveEdits(View row) {
        boolean success = true;

        EditText messageLink = (EditText)row.findViewById(R.id.link_block_editor_link);
        EditText messageText = (EditText)row.findViewById(R.id.link_block_editor_text);
        // The checks stop at the first failure: link not blank, text not blank, then link as URL.
        // If any check fails, the HTML block and committed colours stay unchanged and false is
        // returned.
        if(EditTextValidator.validateNotBlank(messageLink) &&
                EditTextValidator.validateNotBlank(messageText) &&
                EditTextValidator.validateUrl(messageLink)) {
            String message = messageLink.getText().toString().trim();
            if(!URLUtil.isValidUrl(message)) {
                message = "http://" + message;
            }
            ((CampaignHtmlLinkBlock)htmlBlock).setHref(message);
            // Text is trimmed before storing, so "  Sign up  " is saved as "Sign up".
            htmlBlock.setText(messageText.getText().toString().trim());
            htmlBlock.setTextColor(ColorUtils.formatHexColor(this.editorTextColor));
            htmlBlock.setBgColor(ColorUtils.formatHexColor(this.editorBackgroundColor));
            // The committed colours change only here, after the HTML block is updated, so
            // bindPreview picks up new colours only after a successful save.
            this.textColor = this.editorTextColor;
            this.backgroundColor = this.editorBackgroundColor;
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public void setTextColor(View textView, int color) {
        // The colour is applied to the editor field at once but only recorded as pending; the HTML
        // block and textColor change in saveEdits.
        EditText previewText = (EditText)textView.findViewById(R.id.link_block_editor_text);
        previewText.setTextColor(color);
        this.editorTextColor = color;
    }

    @Override
    protected void bindPreview(View previewView, CampaignEditorAdapter adapter) {
        TextView text = (TextView)previewView.findViewById(R.id.link_email_component_textview);
        text.setText(htmlBlock.getText());
        // The preview uses the committed textColor, not editorTextColor.
        text.setTextColor(this.textColor);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Superclass data is written first so that super(in) in the Parcel constructor reads it
        // before the four strings that follow.
        super.writeToParcel(dest, flags);
        CampaignHtmlLinkBlock htmlBlock = (CampaignHtmlLinkBlock)this.htmlBlock;
        dest.writeString(htmlBlock.getHref());
        dest.writeString(htmlBlock.getTextColor());
        dest.writeString(htmlBlock.getBgColor());
        dest.writeString(htmlBlock.getText());
    }

    /**
     * Android looks up this static CREATOR field to rebuild a block from a parcel through the
     * protected constructor.
     */
    public static final Parcelable.Creator<CampaignLinkBlock> CREATOR
            = new Parcelable.Creator<CampaignLinkBlock>() {
        @Override
        public CampaignLinkBlock createFromParcel(android.os.Parcel in) {
            return new CampaignLinkBlock(in);
        }

        @Override
        public CampaignLinkBlock[] newArray(int size) {
            return new CampaignLinkBlock[size];
        }
    };
}
