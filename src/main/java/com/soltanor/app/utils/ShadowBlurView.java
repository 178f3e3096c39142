package com.soltanor.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Отрисовывает тень с полученными параметрами цвета, размытия и радиуса.
 */
public final class ShadowBlurView extends View {

    // Цвет, размытие, радиус и размеры
    public int viewWidth;
    public int viewHeight;
    public int shadowColor = -1776412; // #e4e4e4
    public float shadowBlur = 100.0f; // радиус размытия для setShadowLayer
    public float cornerRadius = 50.0f;

    // Кисть для рисования тени
    public Paint shadowPaint;

    public ShadowBlurView(Context context) {
        super(context, null, 0);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);

        // Программный слой нужен, чтобы работало размытие setShadowLayer
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Рассчитываем ширину и высоту, с учетом отступа
        viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Настраиваем кисть с тенью
        shadowPaint.setShader(null);
        shadowPaint.setColor(shadowColor);
        // The shadow is offset by one pixel right and down. setShader(null) keeps the paint a
        // plain colour.
        shadowPaint.setShadowLayer(shadowBlur, 1, 1, shadowColor);

        // Рисуем шаблон тени
        Bitmap shadow = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas shadowMask = new Canvas(shadow);
        // The rect is inset by shadowBlur on every side, leaving room for the blur. It is empty
        // unless the view is wider and taller than 2 * shadowBlur.
        RectF shadowRect = new RectF(
                shadowBlur,
                shadowBlur,
                viewWidth - shadowBlur,
                viewHeight - shadowBlur
        );
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowMask.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);

        // Рисуем шаблон на холсте
        canvas.drawBitmap(shadow, getPaddingLeft(), getPaddingTop(), shadowPaint);
    }
}
