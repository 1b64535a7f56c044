/*
 * A header bar that inflates its own layout of back button, title and right button, fills the
 * title and button text from XML attributes, and forwards click listeners to the two buttons.
 */
package com.ralmerel.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerel.android.R;

public class HeaderView extends LinearLayout {

    ImageButton backButton;
    TextView headerText;
    Button rightButton;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout's views are attached to this view, so the lookups below can find them.
        inflate(context, R.layout.view_header, this);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.HeaderView,
                0, 0);

        // These locals shadow the fields; a missing attribute leaves null, which setText shows as
        // empty text.
        CharSequence headerText = null;
        String buttonText = null;

        try {
            headerText = a.getText(R.styleable.HeaderView_headerText);
            buttonText =  a.getString(R.styleable.HeaderView_buttonText);
        } finally {
            a.recycle();
        }

        // Must run before the setters below, which dereference the fields looked up here.
        initComponents();

        setHeaderText(headerText);
        setButtonText(buttonText);
    }

    private void initComponents() {
        headerText = findViewById(R.id.text_header);
        backButton = findViewById(R.id.button_back);
        rightButton = findViewById(R.id.button_right);
    }

    public CharSequence getHeaderText() {
        return headerText.getText();
    }

    public void setHeaderText(CharSequence value) {
        this.headerText.setText(value);
    }

    public CharSequence getButtonText() {
        return rightButton.getText();
    }

    public void setButtonText(CharSequence value) {
        this.rightButton.setText(value);
    }

    /**
     * Listeners go straight to the inner buttons; passing null clears them.
     */
    public void setOnBackClickListener(View.OnClickListener onClickListener) {
        backButton.setOnClickListener(onClickListener);
    }

    public void setOnRightClickListener(View.OnClickListener onClickListener) {
        rightButton.setOnClickListener(onClickListener);
    }
}
