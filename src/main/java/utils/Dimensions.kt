package utils

import android.content.Context
import kotlin.math.roundToInt

/** Rounds a dimension that Resources.getDimension already gave in pixels to whole pixels. */
fun toPixels(context: Context, dimension: Float): Int = dimension.roundToInt()
