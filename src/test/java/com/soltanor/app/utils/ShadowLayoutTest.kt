/*
 * Checks how ShadowLayout measures, lays out and draws under Robolectric. The layout is expected
 * to keep shadowView as its first child and move each added child into cardView. It sizes itself
 * as the child plus the shadow spread on each side that has a shadow. Layout padding and child
 * margins are expected to become the card's content padding, and only a colour background is
 * expected to reach the card. Each test measures and lays out through measured, then compares
 * sizes and view bounds with values worked from spread 16 and radius 8.
 */
package com.soltanor.app.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import com.soltanor.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ShadowLayoutTest {

    /** A layout with spread 16 and radius 8 holding a 200 x 100 child with the given margins. */
    private fun shadowLayout(leftShadow: Boolean = true, margin: Int = 0, padding: Int = 0): ShadowLayout {
        // Sizes are given in px so no density scaling changes the expected numbers, and #ff0000
        // should read back as Color.RED.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.padding, "${padding}px")
            .addAttribute(R.attr.sl_shadowSpread, "16px")
            .addAttribute(R.attr.sl_cornerRadius, "8px")
            .addAttribute(R.attr.sl_shadowColor, "#ff0000")
            .addAttribute(R.attr.sl_leftShadow, leftShadow.toString())
            .build()
        val layout = ShadowLayout(RuntimeEnvironment.getApplication(), attrs)
        val params = ViewGroup.MarginLayoutParams(200, 100)
        params.setMargins(margin, margin, margin, margin)
        // MarginLayoutParams carry the child margins that the layout is expected to fold into the
        // card's padding.
        layout.addView(View(layout.context), params)
        return layout
    }

    private fun ShadowLayout.measured(widthSpec: Int, heightSpec: Int = widthSpec): Pair<Int, Int> {
        measure(widthSpec, heightSpec)
        // A layout() call at the measured size is needed so the inner views' left, top, right and
        // bottom hold real positions.
        layout(0, 0, measuredWidth, measuredHeight)
        return measuredWidth to measuredHeight
    }

    private fun View.bounds() = Rect(left, top, right, bottom)

    private val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun childGoesInTheCardAndTheShadowSurroundsIt() {
        val layout = shadowLayout()
        assertSame(layout.shadowView, layout.getChildAt(0))
        assertSame(layout.cardView, layout.cardView.getChildAt(0).parent)
        assertEquals(Color.RED, layout.shadowView.shadowColor)
        assertEquals(8f, layout.cardView.radius)

        // With no limit, the size is the child plus 16 on each side: 200 + 32 = 232 and 100 + 32 =
        // 132.
        assertEquals(232 to 132, layout.measured(unspecified))
        assertEquals(Rect(16, 16, 216, 116), layout.cardView.bounds())
        assertEquals(Rect(0, 0, 232, 132), layout.shadowView.bounds())
        val bitmap = Bitmap.createBitmap(232, 132, Bitmap.Config.ARGB_8888)
        layout.draw(Canvas(bitmap))
        // Pixel (8, 66) lies halfway down the left shadow band, so the drawn shadow must make it
        // non-transparent.
        assertNotEquals(0, Color.alpha(bitmap.getPixel(8, 66)))
    }

    @Test
    fun measureSpecs() {
        val exact = shadowLayout()
        // Exact specs override the content size, and the card fills 300 x 150 minus 16 on each
        // side.
        assertEquals(300 to 150, exact.measured(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY)))
        assertEquals(Rect(16, 16, 284, 134), exact.cardView.bounds())

        val wrapped = shadowLayout()
        wrapped.layoutParams = ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        // AT_MOST caps the width at 220, below the natural 232, while the height keeps its natural
        // 132 under the 400 limit; the card narrows to 220 - 32 = 188.
        assertEquals(220 to 132, wrapped.measured(MeasureSpec.makeMeasureSpec(220, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST)))
        assertEquals(Rect(16, 16, 204, 116), wrapped.cardView.bounds())
    }

    @Test
    fun aSideWithoutShadowPlacesTheCardBeyondTheEdge() {
        val layout = shadowLayout(leftShadow = false)
        // Without a left shadow only the right side adds spread: 200 + 16 = 216.
        assertEquals(216 to 132, layout.measured(unspecified))
        // The card starts 24 px past the left edge, which is spread 16 plus radius 8, so its left
        // corner lies outside the layout; a content padding of 24 brings the child back to x = 0,
        // and the card is 224 wide.
        assertEquals(Rect(-24, 16, 200, 116), layout.cardView.bounds())
        assertEquals(24, layout.cardView.contentPaddingLeft)
        assertEquals(Rect(-24, 0, 216, 132), layout.shadowView.bounds())
    }

    @Test
    fun paddingAndChildMarginsBecomeTheCardsContentPadding() {
        val layout = shadowLayout(margin = 4, padding = 10)
        // Spread 16, padding 10 and margin 4 add 30 per side: 200 + 60 = 260 and 100 + 60 = 160,
        // and the content padding is 10 + 4 = 14.
        assertEquals(260 to 160, layout.measured(unspecified))
        assertEquals(14, layout.cardView.contentPaddingTop)

        // setPadding replaces the padding; the card's child keeps no margins of its own
        val padded = shadowLayout(margin = 4)
        padded.setPadding(6, 6, 6, 6)
        // The result is 200 + 2 x (16 + 6) = 244, so the margin of 4 no longer counts once
        // setPadding is called.
        assertEquals(244 to 144, padded.measured(unspecified))
        assertEquals(6, padded.cardView.contentPaddingRight)
        assertEquals(6, padded.paddingLeft)

        // A layout with no attributes, padded before any child is added, is still expected to pass
        // that padding to the card when the child arrives.
        val paddedFirst = ShadowLayout(RuntimeEnvironment.getApplication(), null)
        paddedFirst.setPadding(6, 6, 6, 6)
        paddedFirst.addView(View(paddedFirst.context), ViewGroup.MarginLayoutParams(200, 100))
        paddedFirst.measured(unspecified)
        assertEquals(6, paddedFirst.cardView.contentPaddingTop)
    }

    @Test
    fun onlyAColourBackgroundGoesToTheCard() {
        val layout = shadowLayout()
        layout.background = ColorDrawable(Color.BLUE)
        // A non-colour drawable is expected to leave the card's earlier colour in place and to
        // leave the layout with no background of its own.
        layout.background = GradientDrawable()
        assertEquals(Color.BLUE, layout.cardView.cardBackgroundColor.defaultColor)
        assertNull(layout.background)
    }
}
