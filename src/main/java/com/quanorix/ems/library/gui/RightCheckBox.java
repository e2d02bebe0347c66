package com.quanorix.ems.library.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.ems.Styleable;

/**
 * A label with a check box on the right. A tap on the row or the label toggles the box; a tap on
 * the box toggles it by itself. Each reports the new state to the listeners.
 */
public class RightCheckBox extends LinearLayout
{
	final CheckBox myCheckBox;
	final TextView myLabel;
	int myPosition = ListView.INVALID_POSITION;
	View.OnClickListener myClickListener;
	OnCheckedChangedListener myCheckedChangedListener;
	
	public RightCheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		myLabel = new TextView(context);
		myCheckBox = new CheckBox(context);
		addView(myLabel, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(myCheckBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		TypedArray a = context.obtainStyledAttributes(attrs, Styleable.checkedTextAttrs);
		if (a.hasValue(0))
			myLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0, 0));
		myCheckBox.setChecked(a.getBoolean(1, false));
		myLabel.setText(a.getText(2));
		a.recycle();
		
		// The row toggles on click; the label toggles on touch and reports on click.
		setOnClickListener(new RightCheckBoxToggleClickListener(this));
		myCheckBox.setOnClickListener(new RightCheckBoxClickListener(this));
		myLabel.setOnTouchListener(new RightCheckBoxTouchListener(this));
		myLabel.setOnClickListener(new RightCheckBoxClickListener(this));
	}
	
	public boolean isChecked()
	{
		return myCheckBox.isChecked();
	}
	
	public void setChecked(boolean checked)
	{
		myCheckBox.setChecked(checked);
	}
	
	public void setListener(OnCheckedChangedListener listener)
	{
		myCheckedChangedListener = listener;
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		myLabel.setEnabled(enabled);
		myCheckBox.setEnabled(enabled);
	}
}
