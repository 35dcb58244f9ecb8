/*
 * A vertical layout made of a label and a text field. The label repeats the field's hint and is
 * visible only while the field holds text. The hint, input type and starting text are read once
 * from the view's XML attributes. A text watcher keeps the label's visibility in step with every
 * edit.
 */
package com.melvevex.widget.floatinglabel;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvevex.R;

/**
 * A text field whose hint moves up into a label above it once the field has text. The hint,
 * input type and text come from the android:hint, android:inputType and android:text attributes.
 */
public class FloatLabelEditText extends LinearLayout {

    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.inputType};

    private final TextView hintView;
    private final EditText editText;

    public FloatLabelEditText(Context context) {
        this(context, null);
    }

    public FloatLabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.weddingparty_floatlabel_edittext, this, true);
        hintView = (TextView) findViewById(R.id.floating_label_hint);
        editText = (EditText) findViewById(R.id.floating_label_edit_text);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // The indices follow the order of ATTRS: 0 is text, 1 is hint and 2 is inputType.
        CharSequence hint = a.getText(1);
        // Without an inputType attribute the field takes plain text.
        int inputType = a.getInt(2, InputType.TYPE_CLASS_TEXT);
        CharSequence text = a.getText(0);
        a.recycle();

        hintView.setText(hint);
        // The hint goes in both places, so the label appears to rise from inside the field when
        // typing starts.
        editText.setHint(hint);
        editText.setInputType(inputType);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showLabel();
            }
        });
        // The starting text is set after the watcher is added, and showLabel then sets the label
        // from whatever the field now holds.
        editText.setText(text);
        showLabel();
    }

    private void showLabel() {
        // INVISIBLE rather than GONE keeps the label's space, so the field does not move when the
        // label appears.
        hintView.setVisibility(TextUtils.isEmpty(editText.getText()) ? View.INVISIBLE : View.VISIBLE);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling the layout does not reach its children, so the field is enabled or disabled
        // here as well.
        editText.setEnabled(enabled);
    }
}
