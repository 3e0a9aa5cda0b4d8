package com.renvaria.leap.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout

/**
 * A row of [CODE_LENGTH] one-digit boxes (its EditText children, in order). A digit typed into a
 * box moves the focus to the next box; clearing a box moves it back. Text of more than one
 * character (a pasted code) keeps its first character and passes the rest on to the next boxes.
 * Every change calls [OnInputListener.onInput]; a change that leaves all boxes filled calls
 * [OnInputListener.onComplete] with the code.
 */
class VerificationCodeInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnInputListener {
        fun onInput()
        fun onComplete(code: String?)
    }

    private val boxes = ArrayList<EditText>()
    private var listener: OnInputListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val density = resources.displayMetrics.density
        for (i in 0 until CODE_LENGTH) {
            val box = EditText(context).apply {
                inputType = InputType.TYPE_CLASS_NUMBER
                gravity = Gravity.CENTER
                setTextColor(Color.BLACK)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
                setPadding(0, 0, 0, 0)
                background = GradientDrawable().apply {
                    setColor(Color.WHITE)
                    setStroke((1 * density).toInt().coerceAtLeast(1), Color.parseColor("#DDDDDD"))
                    cornerRadius = 6 * density
                }
                addTextChangedListener(BoxWatcher(i))
            }
            val lp = LayoutParams(0, (48 * density).toInt(), 1f)
            lp.setMargins((4 * density).toInt(), 0, (4 * density).toInt(), 0)
            addView(box, lp)
            boxes.add(box)
        }
    }

    fun setOnInputListener(listener: OnInputListener) {
        this.listener = listener
    }

    private inner class BoxWatcher(private val index: Int) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (s.length > 1) {
                val rest = s.subSequence(1, s.length).toString()
                // Re-enters this watcher with one character, which moves the focus on.
                s.delete(1, s.length)
                if (index + 1 < boxes.size) boxes[index + 1].setText(rest)
                return
            }
            if (s.length == 1 && index + 1 < boxes.size) {
                boxes[index + 1].requestFocus()
            } else if (s.isEmpty() && index > 0) {
                boxes[index - 1].requestFocus()
            }
            listener?.onInput()
            val code = boxes.joinToString("") { it.text.toString() }
            if (code.length == boxes.size) listener?.onComplete(code)
        }
    }

    private companion object {
        const val CODE_LENGTH = 6
    }
}
