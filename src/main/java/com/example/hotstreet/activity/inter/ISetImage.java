/*
 * Callback handing a finished Bitmap to the implementer to show.
 */
package com.example.hotstreet.activity.inter;

import android.graphics.Bitmap;

public interface ISetImage {
	void setImage(Bitmap bit);
}
