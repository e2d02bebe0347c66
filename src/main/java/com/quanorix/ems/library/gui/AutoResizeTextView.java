/*
 * Fits text to the view's width by shrinking the font in one-pixel steps during layout, stopping
 * near 8 px. Each text change first restores the size read in the constructor and then requests
 * layout, so the shrink runs again for the new text.
 */
package com.quanorix.ems.library.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down to a minimum, until the text fits its width.
 */
public class AutoResizeTextView extends TextView
{
	private static final float MIN_TEXT_SIZE = 8;
	
	private float myTextSize;
	private OnTextResizeListener myResizeListener;
	
	public AutoResizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		myTextSize = getTextSize();
	}
	
	public void setOnResizeListener(OnTextResizeListener listener)
	{
		myResizeListener = listener;
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after)
	{
		// New text starts again from the size the view was given.
		if (myTextSize > 0)
			setTextSize(TypedValue.COMPLEX_UNIT_PX, myTextSize);
		requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		float oldSize = getTextSize();
		float size = oldSize;
		
		while (width > 0 && size > MIN_TEXT_SIZE && getPaint().measureText(getText().toString()) > width)
		{
			size -= 1;
			// Sizing the paint directly lets measureText see each trial size without a relayout
			// per step. For example, text measuring 130 px at size 20 in a 100 px width steps down
			// until it fits or the size reaches the floor.
			getPaint().setTextSize(size);
		}
		
		if (size != oldSize)
		{
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			if (myResizeListener != null)
				myResizeListener.onTextResized(this, oldSize, size);
		}
	}
}
