package com.talbetix.tv.util

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.talbetix.tv.R

object BitmapUtils {
    /** The drawable [res] (the app's logo unless given) drawn at [size] x [size], or null when it cannot be loaded. */
    fun load(context: Context, size: Int, res: Int = R.drawable.logo): Bitmap? =
        ContextCompat.getDrawable(context, res)?.toBitmap(size, size)
}
