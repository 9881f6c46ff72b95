/*
 * Shows text cut to a set number of characters, followed by a gray, clickable " ...More" tail that
 * expands it to the full text when tapped. Each public setText call stores the full text, builds
 * the cut version from it and keeps the buffer type. The private setText then passes whichever
 * version the trim flag selects to the superclass.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.veltedor.MyAppUI.R;

public class ExpandableTextView extends AppCompatTextView {
    private static final int DEFAULT_TRIM_LENGTH = 150;
    private static final String ELLIPSIS = " ...More";

    private CharSequence originalText;
    private CharSequence trimmedText;
    private TextView.BufferType bufferType;
    /**
     * Only the tail's click handler sets this to false, and nothing here sets it back to true.
     */
    private boolean trim = true;
    private int trimLength;

    public ExpandableTextView(Context context){
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);

        // The limit comes from the layout attribute and falls back to 150 when the attribute is
        // absent.
        trimLength = ta.getInt(R.styleable.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        ta.recycle();
    }

    private void setText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return trim ? trimmedText : originalText;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // originalText must be stored before getTrimmedText runs, because that method reads the
        // field rather than its argument.
        originalText = text;
        trimmedText = getTrimmedText(text);
        bufferType = type;
        setText();
    }

    private CharSequence getTrimmedText(CharSequence text) {
        if (originalText != null && originalText.length() > trimLength) {
            // With trimLength 150 and a 200-character text, characters 0 to 150 (151 of them) are
            // copied and the 8-character tail is appended, giving 159 characters.
            SpannableStringBuilder span = new SpannableStringBuilder(originalText, 0, trimLength + 1).append(ELLIPSIS);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    trim = false;
                    setText();
                }
            };
            // Both spans cover indices 151 to 159 in that example, which is exactly the appended
            // tail, so only the tail is clickable and gray.
            span.setSpan(clickableSpan, trimLength + 1, trimLength + ELLIPSIS.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan gray = new ForegroundColorSpan(Color.GRAY);
            span.setSpan(gray, trimLength + 1, trimLength + ELLIPSIS.length() + 1, 0);
            // The ClickableSpan receives taps only when LinkMovementMethod is set.
            setMovementMethod(LinkMovementMethod.getInstance());
            return span;
        } else {
            return originalText;
        }
    }
}
