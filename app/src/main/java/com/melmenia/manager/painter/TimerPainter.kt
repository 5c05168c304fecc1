/*
 * Draws the watch face's digital time in several layouts: one row of two-digit groups, an outlined
 * ambient hour and minute, and two layouts that pair one large two-digit group with two small
 * ones, plus an am/pm label. Every time-drawing method first calls initTime, which refreshes the
 * shared hour, minute and second strings, then lays each group out as a left and a right
 * half-rectangle and draws each character at the half's left edge on its bottom baseline. The
 * layout rectangles and most sizes come from MyWatchFace.scaleFactor, mCenterX and mCenterY, read
 * once when the painter is constructed. textPaint and textAmbientPaint are mutable and shared by
 * all methods, so size and colour changes made by one call carry into the next until reset.
 */
package com.melmenia.manager.painter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.DisplayMetrics
import android.view.WindowManager
import com.melmenia.manager.MyWatchFace
import com.melmenia.manager.R
import com.melmenia.manager.util.PreferenceHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TimerPainter(private val context: Context) {

    /**
     * Both typefaces are loaded from the app assets once per painter and shared by every paint
     * below.
     */
    private val circularBold: Typeface = Typeface.createFromAsset(context.assets, "circular_bold.otf")
    private val circularBook: Typeface = Typeface.createFromAsset(context.assets, "circular_book.otf")
    /**
     * These defaults are replaced in init with values scaled by MyWatchFace.scaleFactor.
     */
    private var biggerTextSize: Float = 86f
    private var smallTextSize: Float = 40f
    private var width: Int = 420
    private var height: Int = 420
    private val textAmbientPaint: Paint
    private val textPaint: Paint
    private val amPmPaint: Paint
    private val redPaint: Paint

    /**
     * Hold the two-character fields last produced by initTime; each draw method overwrites them
     * before reading.
     */
    private var hour: String
    private var minute: String
    private var second: String
    private val smallerRectHeight: Float
    private val smallerRectWidth: Float
    private val xOffset: Float
    private val leftBottomRect: RectF
    private val leftTopRect: RectF
    private val rightRect: RectF
    private val xOffsetRight: Float
    private val rightBottomRect: RectF
    private val rightTopRect: RectF
    private val leftBigRect: RectF

    init {
        // Récupération dimension écran

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val dm = DisplayMetrics()

        display.getMetrics(dm)

        width = dm.widthPixels
        height = dm.heightPixels

        // Text sizes for the two-group layouts: 208 and 90 at scaleFactor 1.
        biggerTextSize = 208f * MyWatchFace.scaleFactor
        smallTextSize = 90f * MyWatchFace.scaleFactor

        // Ambient paint
        textAmbientPaint = Paint()
        // Outline-only paint for ambient mode; drawAmbientTime later sets its size to 140 ×
        // scaleFactor and never sets it back.
        textAmbientPaint.color = context.getColor(R.color.digital_text)
        textAmbientPaint.isAntiAlias = true
        textAmbientPaint.typeface = circularBook
        textAmbientPaint.textSize = 66f * MyWatchFace.scaleFactor
        textAmbientPaint.style = Paint.Style.STROKE
        textAmbientPaint.strokeWidth = 2f

        // TextPaint utilisé pour la digital chrono layout
        textPaint = Paint()
        textPaint.color = context.getColor(R.color.digital_text)
        textPaint.isAntiAlias = true
        textPaint.typeface = circularBook
        // Unscaled placeholder size; drawLinearTime and drawDigits set the size before each draw.
        textPaint.textSize = 40f

        amPmPaint = Paint()
        amPmPaint.color = context.getColor(R.color.digital_text)
        amPmPaint.isAntiAlias = true
        amPmPaint.typeface = circularBold
        amPmPaint.textSize = 25f * MyWatchFace.scaleFactor

        // Paint rouge
        redPaint = Paint()
        redPaint.color = Color.RED
        redPaint.typeface = circularBold
        redPaint.isAntiAlias = true
        redPaint.style = Paint.Style.STROKE
        redPaint.strokeWidth = 1f

        hour = "0"
        minute = "0"
        second = "0"

        // With scaleFactor 1 and both centres at 210, the rectangles below come out as leftBottom
        // (67,180,167,230), leftTop (67,97,167,147) and rightRect (195,97,353,230).
        smallerRectHeight = 50f * MyWatchFace.scaleFactor
        smallerRectWidth = 100f * MyWatchFace.scaleFactor
        xOffset = 67f * MyWatchFace.scaleFactor
        // Small box 50 × scaleFactor tall, centred on mCenterY and raised by 5 × scaleFactor.
        leftBottomRect = RectF(
            xOffset, MyWatchFace.mCenterY - (smallerRectHeight / 2) - 5 * MyWatchFace.scaleFactor,
            xOffset + smallerRectWidth, (MyWatchFace.mCenterY + (smallerRectHeight / 2)) - 5 * MyWatchFace.scaleFactor
        )

        // Same width as leftBottomRect, stacked above it with a 33 × scaleFactor gap.
        leftTopRect = RectF(
            xOffset, leftBottomRect.top - smallerRectHeight - 33 * MyWatchFace.scaleFactor,
            xOffset + smallerRectWidth, leftBottomRect.top - 33f * MyWatchFace.scaleFactor
        )

        // Big box from 28 × scaleFactor right of the small boxes to the mirrored xOffset margin,
        // spanning both small boxes vertically.
        rightRect = RectF(
            leftTopRect.right + 28 * MyWatchFace.scaleFactor, leftTopRect.top,
            MyWatchFace.mCenterX * 2 - xOffset, leftBottomRect.bottom
        )


        // Right smaller part


        xOffsetRight = 80f * MyWatchFace.scaleFactor
        // Mirror of the left small box on the right edge; at scaleFactor 1 and centre 210 it is
        // (235,185,340,230). Its top is not raised by 5, so it is 45 tall.
        rightBottomRect = RectF(
            MyWatchFace.mCenterX * 2 - (xOffsetRight + smallerRectWidth) - 5 * MyWatchFace.scaleFactor, MyWatchFace.mCenterY - (smallerRectHeight / 2),
            MyWatchFace.mCenterX * 2 - (xOffsetRight), (MyWatchFace.mCenterY + (smallerRectHeight / 2)) - 5 * MyWatchFace.scaleFactor
        )

        // At the same numbers this is (235,102,340,152), 33 × scaleFactor above rightBottomRect.
        rightTopRect = RectF(
            MyWatchFace.mCenterX * 2 - (smallerRectWidth + xOffsetRight) - 5 * MyWatchFace.scaleFactor, rightBottomRect.top - smallerRectHeight - 33f * MyWatchFace.scaleFactor,
            MyWatchFace.mCenterX * 2 - xOffsetRight, rightBottomRect.top - 33 * MyWatchFace.scaleFactor
        )

        // Big box filling from a 40 × scaleFactor left margin to 40 × scaleFactor short of the
        // right small boxes, e.g. (40,102,195,230).
        leftBigRect = RectF(
            40 * MyWatchFace.scaleFactor,
            rightTopRect.top,
            rightTopRect.left - (40 * MyWatchFace.scaleFactor),
            rightBottomRect.bottom
        )



    }

    /**
     * Moves the passed calendar to the current system time and splits its formatted text into the
     * hour, minute and second fields.
     */
    private fun initTime(mCalendar: Calendar) {
        mCalendar.timeInMillis = System.currentTimeMillis()
        // A stored format of 24 gives 00–23 hours. Any other value gives 01–12.
        val pattern = if (PreferenceHelper.getTimeFormat(context) == 24) "HH:mm:ss" else "hh:mm:ss"
        // The English locale keeps the digits ASCII, so each field is always two characters and
        // the split always yields three parts.
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.ENGLISH)
        val time = simpleDateFormat.format(mCalendar.time).split(":")
        hour = time[0]
        minute = time[1]
        second = time[2]
    }

    /**
     * Draws hours, minutes and, outside ambient mode, seconds in one row of equal-width zones,
     * with seconds in the second-text colour.
     */
    fun drawLinearTime(
        canvas: Canvas,
        calendar: Calendar,
        mAmbient: Boolean = false
        ) {

        canvas.save()

        var referenceTimeString = "00:00"
        if (!mAmbient) {
            referenceTimeString = "00:00:00"
        }

        initTime(calendar)


        var timeString = "$hour:$minute"
        if (!mAmbient) {
            timeString += ":$second"
        }

        val textSize = 105f * MyWatchFace.scaleFactor
        textPaint.textSize = textSize
        val bounds = Rect()
        // The reference string has the same length as timeString, so the whole string is measured.
        // Only the height is used, and only for the ambient zone bottom.
        textPaint.getTextBounds(timeString, 0, referenceTimeString.length, bounds) // Ajout de la valeur de la largeur en retour dans bounds


        var xoffset = (25f * MyWatchFace.scaleFactor)
        val margeFactor = 20f
        var textGap = margeFactor * MyWatchFace.scaleFactor // Ecart entre chaque semi digit
        // Three zones fill the face width minus two margins. At scaleFactor 1 and centre 210: (420
        // − 50) / 3 − 20 ≈ 103.3.
        var digitWidth = ((MyWatchFace.mCenterX * 2 - (xoffset) * 2) / 3) - textGap // Largeur d'un digit
        val textYOffset = 80 * MyWatchFace.scaleFactor // Offset supplémentaire sur l'axe y



        // textGap becomes the stride from one zone's left edge to the next: 20 + 103.3 + 8 ≈ 131.3
        // in the example.
        textGap += digitWidth + (8f * MyWatchFace.scaleFactor)
        var textDisplaySplit = timeString.split(":")


        if (mAmbient) {
            // With only two groups in ambient mode, starting here centres them. In the example the
            // first zone starts at 210 − 131.3 + 8 ≈ 86.7.
            xoffset = MyWatchFace.mCenterX - textGap + (8f * MyWatchFace.scaleFactor)
        }

        // Draw chaque digit
        textDisplaySplit.withIndex().forEach { (index, hourOrMinOrSec) ->

            // Digit zone
            val bottom = if (mAmbient) MyWatchFace.mCenterY + (bounds.height() / 2f)
            else MyWatchFace.mCenterY - 5 * MyWatchFace.scaleFactor

            // The zone is 85 × scaleFactor above mCenterY to the chosen bottom, and the stride is
            // added right after so the next group moves right.
            val zoneRect = RectF(xoffset, MyWatchFace.mCenterY - textYOffset - 5 * MyWatchFace.scaleFactor, xoffset + digitWidth, bottom)
            xoffset += textGap

            // Marge pour le chiffre 1
            val extraMarge = 15 * MyWatchFace.scaleFactor

            // Calcul de la position en xOffset du fait que le digit 1 à une petite barre à draw en top left
            var xOffsetForFirstDigit = 0f
            // A leading '1' is pushed right by 15 × scaleFactor inside its half.
            if (hourOrMinOrSec[0] == '1') {
                xOffsetForFirstDigit = extraMarge
            }

            // Chaque semi digit
            val leftRectF = RectF(
                zoneRect.left + xOffsetForFirstDigit, zoneRect.top,
                zoneRect.right - (zoneRect.width() / 2) - (1f * MyWatchFace.scaleFactor), zoneRect.bottom
            )
            // The two halves are separated by 2 × scaleFactor around the zone's midpoint.
            val rightRectF = RectF(
                zoneRect.left + (zoneRect.width() / 2) + (1f * MyWatchFace.scaleFactor), zoneRect.top,
                zoneRect.right, zoneRect.bottom
            )

            // Only the last group (seconds) gets the accent colour, and only outside ambient mode.
            // It is reset after drawing below.
            if (index == textDisplaySplit.size - 1 && !mAmbient) {
                textPaint.color = context.getColor(R.color.second_text)
            }
            if (mAmbient) {
                textPaint.style = Paint.Style.STROKE
                textPaint.strokeWidth = 2f
            } else {
                textPaint.style = Paint.Style.FILL
            }

            // In ambient mode the ambient paint is used at whatever size it currently holds: 66 ×
            // scaleFactor, or 140 × scaleFactor once drawAmbientTime has run.
            canvas.drawText(hourOrMinOrSec[0].toString(), leftRectF.left, leftRectF.bottom, if (mAmbient) textAmbientPaint else textPaint) // Draw left digit
            canvas.drawText(
                hourOrMinOrSec[1].toString(),
                rightRectF.left,
                rightRectF.bottom,
                if (mAmbient) textAmbientPaint else textPaint
            ) // Draw right digit
            textPaint.style = Paint.Style.FILL

            // Restores the default colour so the next call or layout does not inherit the seconds
            // colour.
            if (index == textDisplaySplit.size - 1) {
                textPaint.color = context.getColor(R.color.digital_text)
            }
        }


        canvas.restore()
    }

    /**
     * Draws "am" or "pm" from the current clock only when the stored format is not 24. timeDesign
     * 1 and 2 pick their own positions, and any other value uses the bigger minute/second
     * position.
     */
    fun drawAmPm(canvas: Canvas, timeDesign: Int) {

        val timeFormat = PreferenceHelper.getTimeFormat(context)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        val amText = if (calendar.get(Calendar.AM_PM) == Calendar.AM) "am" else "pm"

        if (timeFormat != 24) {
            when(timeDesign) {
                1 -> drawAmPmLinear(canvas, amText)
                2 -> drawAmPmWithBiggerHour(canvas, amText)
                else -> drawAmPmWithBiggerMinuteSecond(canvas, amText)
            }
        }
    }

    /**
     * Fixed position right of the single-row time, 25 × scaleFactor below centre.
     */
    private fun drawAmPmLinear(canvas: Canvas, amText: String) {
        canvas.drawText(amText, 407 * MyWatchFace.scaleFactor, MyWatchFace.mCenterY + 25 * MyWatchFace.scaleFactor, amPmPaint)
    }

    /**
     * Fixed position near the right small boxes, 60 × scaleFactor above centre.
     */
    private fun drawAmPmWithBiggerHour(canvas: Canvas, amText: String) {
        canvas.drawText(amText, 410 * MyWatchFace.scaleFactor, MyWatchFace.mCenterY - 60 * MyWatchFace.scaleFactor, amPmPaint)
    }

    private fun drawAmPmWithBiggerMinuteSecond(canvas: Canvas, amText: String) {
        canvas.drawText(
            amText,
            427 * MyWatchFace.scaleFactor, MyWatchFace.mCenterY + 20 * MyWatchFace.scaleFactor, amPmPaint
        )
    }

    /**
     * Draws only hours and minutes as two outlined groups centred on the face.
     */
    fun drawAmbientTime(
        canvas: Canvas,
        calendar: Calendar
    ) {

        canvas.save()

        // Taille texte
        val textSize = 140f * MyWatchFace.scaleFactor
        initTime(calendar)

        val timeString = "$hour:$minute"
        val bounds = Rect()
        // Set before the measurement below, so the bounds use the size the digits are drawn at.
        textAmbientPaint.textSize = textSize
        textAmbientPaint.getTextBounds(timeString, 0, timeString.length, bounds)
        var digitGap = 50f * MyWatchFace.scaleFactor // Ecart entre chaque digit
        val digitWidth = 160f * MyWatchFace.scaleFactor // Largeur digit
        // Groups are 160 × scaleFactor wide with a 50 × scaleFactor gap straddling mCenterX. At
        // scaleFactor 1 and centre 210 they span 25–185 and 235–395, with a stride of 210.
        var xOffset = MyWatchFace.mCenterX - digitWidth - digitGap/2
        digitGap += digitWidth
        val yOffset = bounds.height().toFloat()
        val timeDisplaySplit = timeString.split(":")




        timeDisplaySplit.forEach { hourOrMinOrSec ->

            // Hour digit zone
            val widthZone = digitWidth
            // The baseline sits half the measured text height below centre, less 4 × scaleFactor,
            // and the zone top is one full text height above centre.
            val heightZone = (MyWatchFace.mCenterY + (bounds.height() / 2f)) - 4 * MyWatchFace.scaleFactor
            val rectFDigit = RectF(
                xOffset, MyWatchFace.mCenterY - yOffset,
                xOffset + widthZone, heightZone
            )
            xOffset += digitGap

            // Marge pour le chiffre 1
            val extraMarge = 17f * MyWatchFace.scaleFactor

            // Calcul de la position en xOffset du fait que le digit 1 à une petite barre à draw en top left
            var xOffsetForFirstDigit = 0f
            // A leading '1' is shifted right by 17 × scaleFactor within its half.
            if (hourOrMinOrSec[0] == '1') {
                xOffsetForFirstDigit = extraMarge
            }

            // Les deux rectangle en dessous_enfant
            val rectFChildLeft = RectF(
                rectFDigit.left + xOffsetForFirstDigit,
                rectFDigit.top,
                rectFDigit.right - (rectFDigit.width() / 2) - (1f * MyWatchFace.scaleFactor),
                rectFDigit.bottom
            )
            val rectFChildRight = RectF(
                rectFDigit.left + (rectFDigit.width() / 2) + (1f * MyWatchFace.scaleFactor),
                rectFDigit.top,
                rectFDigit.right,
                rectFDigit.bottom
            )

            // Draw digit
            canvas.drawText(hourOrMinOrSec[0].toString(), rectFChildLeft.left, rectFChildLeft.bottom, textAmbientPaint) // Draw left digit
            canvas.drawText(hourOrMinOrSec[1].toString(), rectFChildRight.left, rectFChildRight.bottom, textAmbientPaint) // Draw right digit
        }

        canvas.restore()



    }

    // Design 4 ou autre
    fun drawBiggerMinuteSecond(
        canvas: Canvas,
        mCalendar: Calendar,
        timeDesign: Int
    ) {
        canvas.save()

        initTime(mCalendar)

        val minuteOrSecondLeft: String
        val minuteOrSecondRight: String
        val isSecond: Boolean

        // Design 4 puts minutes small at the bottom left and seconds big on the right. Any other
        // design swaps them, so seconds go small and minutes go big. isSecond marks which of the
        // two gets the seconds colour. Hours always go in the small top-left box.
        if (timeDesign == 4) {
            minuteOrSecondLeft = minute
            minuteOrSecondRight = second

            isSecond = false
        }
        else {
            minuteOrSecondLeft = second
            minuteOrSecondRight = minute

            isSecond = true
        }

        // Dessin small représentant les minutes ou les secondes
        drawDigits(
            canvas,
            leftBottomRect,
            minuteOrSecondLeft,
            smallTextSize,
            isSecond
        )

        // Dessin small représentant les heures
        drawDigits(canvas,
            leftTopRect,
            hour,
            textSize = smallTextSize
        )

        // Dessin bigger
        drawDigits(
            canvas,
            rightRect,
            minuteOrSecondRight,
            biggerTextSize,
            !isSecond,
            true
        )

        canvas.restore()
    }

    /**
     * Dessin les digits en passant le rectangle figuré par boundRect
     */
    private fun drawDigits(
        canvas: Canvas,
        boundRect: RectF,
        timeDigit: String,
        textSize: Float,
        isSecond: Boolean = false,
        isBigText: Boolean = false
    ) {
        // Sets the shared paint size here, so every later draw with textPaint uses this size until
        // it is changed again.
        textPaint.textSize = textSize
        // The seconds colour is applied only when requested. It is always reset to the default
        // colour after both characters are drawn.
        if (isSecond)
            textPaint.color = context.getColor(R.color.second_text)

        // Rectangle droit et gauche => Place pour l'affichage d'un digit
        val leftRect = RectF(
            boundRect.left,
            boundRect.top,
            boundRect.right - (boundRect.width() / 2) - (2 * MyWatchFace.scaleFactor),
            boundRect.bottom
        )
        // Halves are split at the box midpoint with a 4 × scaleFactor gap. timeDigit needs at
        // least two characters.
        val rightRect = RectF(
            boundRect.left + (boundRect.width() / 2) + (2 * MyWatchFace.scaleFactor),
            boundRect.top,
            boundRect.right,
            boundRect.bottom
        )

        // Offset calculDrawHourDigit mais si le digit est 1 => Décalage fonction de la barre horizontal en bas
        var xOffsetForFirstDigit = 0f
        // Leading '1' is shifted right by 40 × scaleFactor in the big box and by 15 × scaleFactor
        // in a small box.
        if (timeDigit[0] == '1') {
            xOffsetForFirstDigit = if (isBigText) 40f * MyWatchFace.scaleFactor else 15f * MyWatchFace.scaleFactor// 40 ou 15 en fonction du text big ou small
        }

        // Si premier digit est 0 on décale => Arbitraire pour corriger l'offset largeur du digit
        if (timeDigit[0] == '0') {
            // Leading '0' is pulled left by 8 (big) or 3 (small) × scaleFactor.
            xOffsetForFirstDigit = if (isBigText)
                -8f * MyWatchFace.scaleFactor // Arbitraire
            else // Sinon qu'on est en small
                -3f * MyWatchFace.scaleFactor // Arbitraire
        }

        // Si premier digit est 4; On décale pour corriger l'offset largeur du digit
        var xOffsetForFourDigit = 0f
        // When the first character is '4', only big text shifts the second character's half right
        // by 8 × scaleFactor.
        if (timeDigit[0] == '4') {
            xOffsetForFourDigit = if (isBigText) 8f * MyWatchFace.scaleFactor // si digit est 4 et en bigger
            else 0f // si on est en small
        }

        val leftDigitRectF = RectF(
            leftRect.left + xOffsetForFirstDigit,
            leftRect.top,
            leftRect.right,
            leftRect.bottom
        )
        val rightDigitRectF = RectF(
            rightRect.left + xOffsetForFourDigit,
            rightRect.top,
            rightRect.right,
            rightRect.bottom
        )

        // Baselines sit on the rectangles' bottom edge, so glyphs grow upward from it.
        canvas.drawText(timeDigit[0].toString(), leftDigitRectF.left, leftDigitRectF.bottom, textPaint) // Draw left digit
        canvas.drawText(timeDigit[1].toString(), rightDigitRectF.left, rightDigitRectF.bottom, textPaint) // Draw right digit

        // Si one seconds il y'a un changement de couleur donc on reinitialise la couleur par défault
        textPaint.color = context.getColor(R.color.digital_text)
    }

    // Dessin la heure en big
    fun drawBiggerHour(
        canvas: Canvas,
        mCalendar: Calendar
    ) {
        // Big hour on the left, minutes small at the top right, and seconds small at the bottom
        // right in the seconds colour.
        canvas.save()

        initTime(mCalendar)

        // Dessin small rectangle en bas à droite => seconds
        drawDigits(
            canvas,
            rightBottomRect,
            second,
            smallTextSize,
            true
        )

        // Dessin small rectangle en haut à droite => minutes
        drawDigits(
            canvas,
            rightTopRect,
            minute,
            smallTextSize
        )

        // Dessin bigger hour
        drawDigits(
            canvas,
            leftBigRect,
            hour,
            biggerTextSize,
            false,
            true
        )

        canvas.restore()
    }

}
