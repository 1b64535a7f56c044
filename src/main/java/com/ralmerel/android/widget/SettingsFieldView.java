/*
 * A settings row that inflates a label, an edit button and an inner container, takes its label
 * text from XML, and routes later child views to the container so that XML content lands inside
 * the row's layout.
 */
package com.ralmerel.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerel.android.R;

public class SettingsFieldView extends LinearLayout {

    TextView labelText;
    LinearLayout container;
    Button editButton;

    public SettingsFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating adds the layout's root through addView while container is still null, so the
        // root attaches to this view itself.
        inflate(context, R.layout.view_settings_field, this);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.SettingsFieldView,
                0, 0);

        CharSequence headerText;

        try {
            headerText = a.getText(R.styleable.SettingsFieldView_labelText);
        } finally {
            a.recycle();
        }

        // Once container is set, later children, such as those declared inside this view in XML,
        // go to the container.
        initComponents();

        setLabelText(headerText);
    }

    private void initComponents() {
        labelText = findViewById(R.id.text_label);
        container = findViewById(R.id.layout_container);
        editButton = findViewById(R.id.button_edit);
    }

    public CharSequence getLabelText() {
        return labelText.getText();
    }

    public void setLabelText(CharSequence value) {
        this.labelText.setText(value);
    }

    public void setOnEditClickListener(OnClickListener onClickListener) {
        editButton.setOnClickListener(onClickListener);
    }

    // Children go into the inner container once it has been inflated
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The index and params pass through unchanged, so -1 still appends to the container.
        if (container == null) {
            super.addView(child, index, params);
            return;
        }
        container.addView(child, index, params);
    }
}
