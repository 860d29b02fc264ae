/*
 * An ImageView that sets its scale type to CENTER whichever constructor builds it, so the image is
 * drawn at its own size in the middle without scaling.
 */
package com.welritor.rhealth.library.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IntroImageView extends ImageView {
	public IntroImageView(Context context) {
		super(context);
		init(context);
	}

	public IntroImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public IntroImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * 更改缩放类型
	 */
	private void init(Context context) {
		setScaleType(ScaleType.CENTER);
	}

}
