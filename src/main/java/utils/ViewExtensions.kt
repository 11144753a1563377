package utils

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import sd.DisplayUtils
import sd.ViewUtils

fun View.show() = ViewUtils.show(this)

fun View.hide() = ViewUtils.hide(this)

/**
 * Shown, or else gone.
 */
fun View.setShow(show: Boolean) = ViewUtils.setVisible(this, show)

fun TextView.applyColor(context: Context, colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

/**
 * Density-independent pixels to pixels.
 */
val Int.dp: Int
    get() = DisplayUtils.dp(this)
