/*
 * Represents a button block in the campaign editor and keeps two sets of colours. The committed
 * colours (textColor, buttonBackgroundColor and backgroundColor) are what the preview draws. The
 * editor colours (editorTextColor, textBackgroundColor and editorBackgroundColor) change live
 * while the user edits. bindEditor fills the text and link fields from the HTML block, and
 * setTextColor and setTextBackgroundColor change only the editor side. saveEdits validates the
 * fields; on success it writes text, link and editor colours into the HTML block and copies them
 * into the committed colours that bindPreview uses. Parceling writes the superclass state, then
 * both button colours, then five HTML strings, in the order the Parcel constructor reads them.
 */
package com.melvevex.quickview.campaign.block;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;

import com.melvevex.campaignhtml.CampaignHtmlButtonBlock;
import com.melvevex.quickview.R;
import com.melvevex.quickview.campaign.view.CampaignEditorAdapter;
import com.melvevex.quickview.campaign.view.EditTextValidator;
import com.melvevex.util.ColorUtils;

/**
 * Block where the user can add text to be displayed on a button.
 */
public final class CampaignButtonBlock extends CampaignBlock {

    /**
     * Both interface methods delegate to helper methods, which either call the Parcel constructor
     * or allocate an array of the requested length.
     */
    public static final Parcelable.Creator<CampaignButtonBlock> CREATOR = new Parcelable.Creator<CampaignButtonBlock>() {
        @Override
        public CampaignButtonBlock createFromParcel ( Parcel source ) {
            return createButtonBlockFromParcel ( source );
        }

        @Override
        public CampaignButtonBlock[] newArray ( int size ) {
            return newButtonBlockArray ( size );
        }

        public CampaignButtonBlock createButtonBlockFromParcel ( Parcel in ) {
            return new CampaignButtonBlock ( in );
        }

        public CampaignButtonBlock[] newButtonBlockArray ( int size ) {
            return new CampaignButtonBlock[size];
        }
    };

    /**
     * Committed button colour drawn by bindPreview; only the constructors and a successful
     * saveEdits change it.
     */
    private int buttonBackgroundColor;
    /**
     * Button colour while editing: it is shown behind the editor text field and copied into
     * buttonBackgroundColor by a successful saveEdits.
     */
    public int textBackgroundColor;

    public CampaignButtonBlock ( CampaignHtmlButtonBlock htmlBlock ) {
        super ( htmlBlock );
        // The HTML colour string is parsed once, and the editor colour starts equal to it, so
        // saving without changes keeps the same button colour.
        buttonBackgroundColor = ColorUtils.parseColorString ( htmlBlock.getButtonColor() );
        textBackgroundColor = buttonBackgroundColor;
    }

    protected CampaignButtonBlock ( Parcel in ) {
        super ( in );
        buttonBackgroundColor = in.readInt();
        textBackgroundColor = in.readInt();
        // Reads href, button colour, text colour, background colour and text in exactly the order
        // writeToParcel writes them; swapping any two would mix up the fields.
        htmlBlock = new CampaignHtmlButtonBlock ( in.readString(), in.readString(), in.readString(), in.readString(), in.readString() );
    }

    public int getButtonBackgroundColor () {
        return buttonBackgroundColor;
    }

    @Override
    public CampaignBlockItemViewType getItemViewType () {
        return CampaignBlockItemViewType.ITEM_VIEW_TYPE_BUTTON;
    }

    @Override
    public CampaignBlock copy () {
        // Builds a fresh HTML block from the five strings so the copy shares no HTML object;
        // colours are reparsed from the saved button colour, so unsaved editor colours are not
        // carried over.
        CampaignHtmlButtonBlock source = ( CampaignHtmlButtonBlock ) htmlBlock;
        CampaignHtmlButtonBlock htmlButtonBlock = new CampaignHtmlButtonBlock ( source.getHref(), source.getButtonColor(), source.getTextColor(),
                source.getBgColor(), source.getText() );
        return new CampaignButtonBlock ( htmlButtonBlock );
    }

    @Override
    public void bindEditor ( ViewGroup containerView, View rootView ) {
        containerView.setBackgroundColor ( editorBackgroundColor );
        EditText text = ( EditText ) rootView.findViewById ( R.id.button_block_editor_text );
        text.setBackgroundColor ( textBackgroundColor );
        text.setTextColor ( editorTextColor );
        text.setText ( htmlBlock.getText() );
        // Forwards each finished text change to onEditorTextChanged; the other two callbacks do
        // nothing.
        text.addTextChangedListener ( new TextWatcher() {
            @Override
            public void beforeTextChanged ( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged ( CharSequence s, int start, int before, int count ) {

            }

            @Override
            public void afterTextChanged ( Editable s ) {
                CampaignButtonBlock.this.onEditorTextChanged ( s );
            }
        } );

        EditText linkEditText = ( EditText ) rootView.findViewById ( R.id.button_block_editor_link );
        // The link field shows the stored href; a changed link is stored only by saveEdits.
        linkEditText.setText ( ( ( CampaignHtmlButtonBlock ) htmlBlock ).getHref() );
    }

    /**
     * Sets the editable flag of the view.
     */
    @Override
    protected void setEditable ( boolean editable ) {
        super.setEditable ( editable );
        // Toggles both the text and link fields of the stored editorView, so editorView must
        // already be set when this runs.
        setEditTextEditable ( ( EditText ) editorView.findViewById ( R.id.button_block_editor_text ), editable );
        setEditTextEditable ( ( EditText ) editorView.findViewById ( R.id.button_block_editor_link ), editable );
    }

    @Override
    protected View getFocusView ( View rootView ) {
        return rootView.findViewById ( R.id.button_block_editor_text );
    }

    @Override
    public boolean saveEdits ( View rootView ) {
        EditText linkEditText = ( EditText ) rootView.findViewById ( R.id.button_block_editor_link );
        EditText textEditText = ( EditText ) rootView.findViewById ( R.id.button_block_editor_text );
        // The link and text must be non-blank and the link must then pass the URL check; the &&
        // chain stops at the first failure, so later validators do not run.
        if ( EditTextValidator.validateNotBlank ( linkEditText ) && EditTextValidator.validateNotBlank ( textEditText )
                && EditTextValidator.validateUrl ( linkEditText ) ) {
            String text = textEditText.getText().toString().trim();
            String urlString = linkEditText.getText().toString().trim();
            if ( !URLUtil.isValidUrl ( urlString ) ) {
                urlString = "http://" + urlString;
            }
            ( ( CampaignHtmlButtonBlock ) htmlBlock ).setHref ( urlString );
            htmlBlock.setText ( text );
            // Colours are written to the HTML block as hex strings and then copied into the
            // committed fields, so the preview matches what was saved.
            htmlBlock.setTextColor ( ColorUtils.formatHexColor ( editorTextColor ) );
            ( ( CampaignHtmlButtonBlock ) htmlBlock ).setButtonColor ( ColorUtils.formatHexColor ( textBackgroundColor ) );
            htmlBlock.setBgColor ( ColorUtils.formatHexColor ( editorBackgroundColor ) );
            textColor = editorTextColor;
            buttonBackgroundColor = textBackgroundColor;
            backgroundColor = editorBackgroundColor;
            return true;
        }
        // On any failed check nothing is stored and the caller gets false.
        return false;
    }

    @Override
    public void setTextColor ( View rootView, int color ) {
        EditText et = ( EditText ) rootView.findViewById ( R.id.button_block_editor_text );
        et.setTextColor ( color );
        // Only the editor colour changes; the preview keeps textColor until saveEdits succeeds.
        editorTextColor = color;
    }

    @Override
    protected void bindPreview ( View rootView, CampaignEditorAdapter adapter ) {
        Button button = ( Button ) rootView.findViewById ( R.id.button_email_component_button );
        button.setText ( htmlBlock.getText() );
        button.setTextColor ( textColor );
        button.setBackgroundColor ( buttonBackgroundColor );
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel ( Parcel dest, int flags ) {
        // Superclass state comes first, to match the super(in) read in the Parcel constructor.
        super.writeToParcel ( dest, flags );
        dest.writeInt ( buttonBackgroundColor );
        dest.writeInt ( textBackgroundColor );
        CampaignHtmlButtonBlock htmlBlock = ( CampaignHtmlButtonBlock ) this.htmlBlock;
        dest.writeString ( htmlBlock.getHref() );
        dest.writeString ( htmlBlock.getButtonColor() );
        dest.writeString ( htmlBlock.getTextColor() );
        dest.writeString ( htmlBlock.getBgColor() );
        dest.writeString ( htmlBlock.getText() );
    }

    public void setTextBackgroundColor ( View view, int color ) {
        EditText et = ( EditText ) view.findViewById ( R.id.button_block_editor_text );
        et.setBackgroundColor ( color );
        // As with setTextColor, the preview button keeps its colour until saveEdits copies this
        // value.
        textBackgroundColor = color;
    }
}
