/*
 * Caps the text at three lines and ends any overflow with an ellipsis. Because these are set after
 * super, they override maxLines and ellipsize given in XML.
 */
package com.example.hotstreet.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 收起显示的文本：最多三行，超出部分省略
 */
public class CollapsibleTextView extends TextView {

	private static final int COLLAPSED_LINES = 3;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(COLLAPSED_LINES);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
