package com.zalrorel.winkchat.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.LayoutInflaterCompat

/**
 * Builds backgrounds from short texts instead of drawable files.
 *
 * Shape texts (sizes in dp):
 * - "#COLOR" a filled rectangle; "#COLOR-R" with corner radius R; "#COLOR-TL,TR,BR,BL" with one
 *   radius per corner (top left, top right, bottom right, bottom left).
 * - "#C1,#C2,ANGLE-R" a linear gradient from C1 to C2 at ANGLE degrees (a multiple of 45); the
 *   radius part is as above.
 * - "TYPE-#STROKE-WIDTH-R[-#FILL]" an outline of WIDTH in the STROKE color; TYPE is a bit set:
 *   1 outline, 2 filled with FILL (so 3 is both).
 * - "m-NAME" the mipmap (or drawable) resource of that name.
 *
 * Selector texts: "SHAPE;STATE" entries joined by "$", where STATE is 0 selected, 3 pressed,
 * 4 disabled; the view's own drawable is used in every other state.
 */
object ShapeAndSelectUtil {

    /** Attribute names (res-auto namespace) read in layouts once init has run. */
    private const val ATTR_SHAPE = "background_shape"
    private const val ATTR_SELECT = "background_select"
    private const val RES_AUTO = "http://schemas.android.com/apk/res-auto"

    private fun dp(context: Context, value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)

    private fun radii(context: Context, text: String?): FloatArray? {
        if (text.isNullOrEmpty()) return null
        val parts = text.split(",").map { dp(context, it.trim().toFloat()) }
        val corners = if (parts.size == 1) List(4) { parts[0] } else parts
        // Each corner takes an x and a y radius: TL, TR, BR, BL.
        return floatArrayOf(corners[0], corners[0], corners[1], corners[1], corners[2], corners[2], corners[3], corners[3])
    }

    private fun orientation(angle: Int): GradientDrawable.Orientation = when (((angle % 360) + 360) % 360) {
        45 -> GradientDrawable.Orientation.BL_TR
        90 -> GradientDrawable.Orientation.BOTTOM_TOP
        135 -> GradientDrawable.Orientation.BR_TL
        180 -> GradientDrawable.Orientation.RIGHT_LEFT
        225 -> GradientDrawable.Orientation.TR_BL
        270 -> GradientDrawable.Orientation.TOP_BOTTOM
        315 -> GradientDrawable.Orientation.TL_BR
        else -> GradientDrawable.Orientation.LEFT_RIGHT
    }

    @JvmStatic
    fun createShape(context: Context, background: String): Drawable {
        if (background.startsWith("m-")) {
            val name = background.substring(2)
            var id = context.resources.getIdentifier(name, "mipmap", context.packageName)
            if (id == 0) id = context.resources.getIdentifier(name, "drawable", context.packageName)
            return ContextCompat.getDrawable(context, id)!!
        }
        val drawable = GradientDrawable()
        val parts = background.split("-")
        if (background.startsWith("#")) {
            val colors = parts[0].split(",")
            if (colors.size >= 3) {
                drawable.orientation = orientation(colors.last().trim().toInt())
                drawable.colors = colors.dropLast(1).map { Color.parseColor(it.trim()) }.toIntArray()
            } else {
                drawable.setColor(Color.parseColor(parts[0].trim()))
            }
            radii(context, parts.getOrNull(1))?.let { drawable.cornerRadii = it }
        } else {
            val type = parts[0].toInt()
            if (type and 1 != 0) {
                drawable.setStroke(dp(context, parts[2].toFloat()).toInt(), Color.parseColor(parts[1]))
            }
            radii(context, parts.getOrNull(3))?.let { drawable.cornerRadii = it }
            if (type and 2 != 0) {
                drawable.setColor(Color.parseColor(parts[4]))
            }
        }
        return drawable
    }

    private fun stateOf(code: Int): Int = when (code) {
        0 -> android.R.attr.state_selected
        3 -> android.R.attr.state_pressed
        4 -> -android.R.attr.state_enabled
        else -> throw IllegalArgumentException("unknown state $code")
    }

    /**
     * A selector with the shapes of the select text for their states and normal for the rest.
     * The view is made clickable when a pressed state is given, so it can show it.
     */
    @JvmStatic
    fun createSelect(context: Context, view: View, normal: Drawable?, select: String): Drawable {
        val drawable = StateListDrawable()
        select.split("$").forEach { entry ->
            val index = entry.lastIndexOf(';')
            val code = entry.substring(index + 1).trim().toInt()
            if (code == 3) view.isClickable = true
            drawable.addState(intArrayOf(stateOf(code)), createShape(context, entry.substring(0, index)))
        }
        drawable.addState(intArrayOf(), normal)
        return drawable
    }

    /**
     * The track and the progress (and secondary progress) of a horizontal progress bar.
     */
    @JvmStatic
    fun createProgressBarSelect(context: Context, backgroundShape: String, progressShape: String,
                                secondaryProgressShape: String?): Drawable {
        val layers = mutableListOf(createShape(context, backgroundShape))
        val ids = mutableListOf(android.R.id.background)
        if (secondaryProgressShape != null) {
            layers.add(ClipDrawable(createShape(context, secondaryProgressShape), Gravity.START, ClipDrawable.HORIZONTAL))
            ids.add(android.R.id.secondaryProgress)
        }
        layers.add(ClipDrawable(createShape(context, progressShape), Gravity.START, ClipDrawable.HORIZONTAL))
        ids.add(android.R.id.progress)
        val drawable = LayerDrawable(layers.toTypedArray())
        ids.forEachIndexed { index, id -> drawable.setId(index, id) }
        return drawable
    }

    /**
     * Lets the activity's layouts give a view its background as text: app:background_shape="<shape text>"
     * and app:background_select="<selector text>" (applied on top of the shape or the view's background).
     * Must run before the activity's super.onCreate; views are still created by AppCompat.
     */
    @JvmStatic
    fun init(activity: Activity) {
        val inflater = LayoutInflater.from(activity)
        if (inflater.factory2 != null) return
        LayoutInflaterCompat.setFactory2(inflater, object : LayoutInflater.Factory2 {
            override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
                val view = (activity as? AppCompatActivity)?.delegate?.createView(parent, name, context, attrs)
                    ?: createViewByName(name, context, attrs)
                    ?: return null
                attrs.getAttributeValue(RES_AUTO, ATTR_SHAPE)?.let { view.background = createShape(context, it) }
                attrs.getAttributeValue(RES_AUTO, ATTR_SELECT)?.let {
                    view.background = createSelect(context, view, view.background, it)
                }
                return view
            }

            override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? =
                onCreateView(null, name, context, attrs)
        })
    }

    private fun createViewByName(name: String, context: Context, attrs: AttributeSet): View? {
        // Only attributed views need creating here; LayoutInflater creates the others itself.
        if (attrs.getAttributeValue(RES_AUTO, ATTR_SHAPE) == null &&
            attrs.getAttributeValue(RES_AUTO, ATTR_SELECT) == null) return null
        val inflater = LayoutInflater.from(context)
        return try {
            if (name.contains('.')) inflater.createView(name, null, attrs)
            else inflater.createView(name, if (name == "View" || name == "ViewStub") "android.view." else "android.widget.", attrs)
        } catch (e: ClassNotFoundException) {
            null
        }
    }
}
