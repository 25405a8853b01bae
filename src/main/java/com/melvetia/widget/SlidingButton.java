package com.melvetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** An on/off switch drawn with the pressed (on) and unpressed (off) images. */
public class SlidingButton extends CompoundButton {

	private int onImage;
	private int offImage;

	public SlidingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** bottom, frame and mask are the track's layers; the switch shows unpressed or pressed. */
	public void setImages(int bottom, int frame, int mask, int unpressed, int pressed) {
		offImage = unpressed;
		onImage = pressed;
		setButtonDrawable(isChecked() ? onImage : offImage);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		if (onImage != 0) {
			setButtonDrawable(checked ? onImage : offImage);
		}
	}
}
