/*
 * Callback reporting a cropped image Uri and whether cropping succeeded.
 */
package com.obbera.oneschool.base.crop;

import android.net.Uri;

public abstract interface CropListener
{
	abstract void onCropComplete(Uri uri, boolean cropSuccess);
}
