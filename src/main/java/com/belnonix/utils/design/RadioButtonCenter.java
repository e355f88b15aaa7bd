/*
 * Radio button that draws its button drawable and its text as one group centred across its width,
 * and falls back to the normal drawing when the group does not fit. The first onDraw only saves
 * the button drawable and asks for a redraw. Later draws blank the platform button and paint the
 * saved drawable and the text themselves.
 */
package com.belnonix.utils.design;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

public class RadioButtonCenter extends AppCompatRadioButton {

    /**
     * Captured once on the first draw; later draws use this saved drawable, not the one the button
     * holds at that moment.
     */
    private Drawable buttonDrawable;

    public RadioButtonCenter(Context context) {
        super(context);
    }

    public RadioButtonCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonCenter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (buttonDrawable != null) {
            final int buttonHeight = buttonDrawable.getIntrinsicHeight();
            final int buttonWidth = buttonDrawable.getIntrinsicWidth();

            final int width = getWidth();

            // Width the group needs: the button, the text, both horizontal paddings and the gap
            // between the button and the text.
            final float contentWidth = buttonWidth + getPaint().measureText(getText().toString()) + getPaddingLeft() + getPaddingRight() + getCompoundDrawablePadding();

            if (contentWidth >= width) {
                // Puts back the drawable a centred draw replaced with a transparent one.
                if (CompoundButtonCompat.getButtonDrawable(this) != buttonDrawable)
                    setButtonDrawable(buttonDrawable);
                super.onDraw(canvas);
            } else {
                // Example: a width of 300 and content of 200 start the button at x 50, with the
                // text after the button plus the gap.
                final int startX = (int) (width - contentWidth) / 2;
                final int endX = buttonWidth + startX;
                int startY = 0;

                final int height = getHeight();
                // Only CENTER_VERTICAL and BOTTOM are handled; any other vertical gravity, such as
                // TOP, leaves the button at y 0.
                final int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                switch (gravity) {
                    case Gravity.CENTER_VERTICAL:
                        startY = (height - buttonHeight) / 2;
                        break;
                    case Gravity.BOTTOM:
                        startY = height - buttonHeight;
                        break;
                }
                final int endY = startY + buttonHeight;

                // The platform button is replaced with a transparent one so it is not drawn a
                // second time; the saved drawable is given the current checked and pressed state
                // before it is drawn.
                setButtonDrawable(android.R.color.transparent);
                buttonDrawable.setState(getDrawableState());
                buttonDrawable.setBounds(startX, startY, endX, endY);
                buttonDrawable.draw(canvas);


                // This baseline centres the text's ascent-to-descent box vertically in the view,
                // whatever the gravity.
                final float yOffset = height / 2 - (getPaint().descent() + getPaint().ascent()) / 2;
                canvas.drawText(getText().toString(), endX + getCompoundDrawablePadding(), yOffset, getPaint());
            }
        } else {
            // Nothing is drawn on this first pass; invalidate requests another pass, which uses
            // the saved drawable.
            buttonDrawable = CompoundButtonCompat.getButtonDrawable(this);
            invalidate();
        }
    }
}
