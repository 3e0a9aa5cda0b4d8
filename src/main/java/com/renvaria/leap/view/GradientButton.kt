package com.renvaria.leap.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.renvaria.leap.R

/**
 * A button on a left-to-right gradient: from the theme colour to [buttonEndColor], and to
 * [buttonPressEndColor] while pressed. Setting either colour redraws the background.
 */
class GradientButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    private val startColor: Int = ContextCompat.getColor(context, R.color.theme)

    var buttonEndColor: Int = startColor
        set(value) {
            field = value
            applyBackground()
        }

    var buttonPressEndColor: Int = startColor
        set(value) {
            field = value
            applyBackground()
        }

    init {
        // White text on the gradient unless the layout chose a colour.
        if (attrs?.getAttributeValue(ANDROID_NS, "textColor") == null) {
            setTextColor(Color.WHITE)
        }
        applyBackground()
    }

    private fun gradient(endColor: Int) =
        GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor)).apply {
            cornerRadius = 20f * resources.displayMetrics.density
        }

    private fun applyBackground() {
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), gradient(buttonPressEndColor))
            addState(intArrayOf(), gradient(buttonEndColor))
        }
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }
}
