/*
 * Wraps one content view in a rounded ShadowCardView and draws a blurred ShadowBlurView behind it
 * on any chosen set of the four sides. addView moves every other child into the card and turns
 * padding and margins into card content padding. onMeasure sizes the card, grows the layout by the
 * spread on each shadowed side, and stores both children's rectangles in cardBounds and
 * shadowBounds, which onLayout then applies unchanged.
 */
package com.soltanor.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltanor.app.R;

public class ShadowLayout extends FrameLayout {

    // CardView, в который помещается содержимое
    public ShadowCardView cardView;

    // Кэш границ для cardView
    public Rect cardBounds = new Rect();

    // Кэш границ для ShadowView
    public Rect shadowBounds = new Rect();

    // Вид тени
    public ShadowBlurView shadowView;

    // Цвет, размер тени и радиус скругления
    public int shadowColor;
    /**
     * Also becomes ShadowBlurView's blur radius and the inset of its drawn rect; onMeasure adds it
     * once per shadowed side.
     */
    public float shadowSpread;
    /**
     * Used for the card corners and the shadow rect; together with the spread, it sets how far a
     * side without shadow is pushed past the edge.
     */
    public float cornerRadius;

    // Установки сторон тени
    public boolean leftShadow;
    public boolean topShadow;
    public boolean rightShadow;
    public boolean bottomShadow;

    // Вставки в CardView для тех случаев, когда имеется асимметричная тень
    public int leftShadowInset;
    public int rightShadowInset;
    public int topShadowInset;
    public int bottomShadowInset;

    // Желаемые отступы CardView, переданные через setPadding или вычисленные в addView
    public int contentPaddingLeft;
    public int contentPaddingTop;
    public int contentPaddingRight;
    public int contentPaddingBottom;

    public ShadowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        // The superclass constructor can hand an XML background to the overridden setBackground,
        // which may create and color the card; cardView has no initializer, so this check keeps
        // that card.
        if (cardView == null) {
            cardView = new ShadowCardView(getContext());
        }

        if (shadowView == null) {
            shadowView = new ShadowBlurView(getContext());
        }

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowLayout);
        if (a != null) {
            try {
                // All four sides default to showing a shadow.
                bottomShadow = a.getBoolean(R.styleable.ShadowLayout_sl_bottomShadow, true);
                topShadow = a.getBoolean(R.styleable.ShadowLayout_sl_topShadow, true);
                leftShadow = a.getBoolean(R.styleable.ShadowLayout_sl_leftShadow, true);
                rightShadow = a.getBoolean(R.styleable.ShadowLayout_sl_rightShadow, true);
                shadowColor = a.getColor(R.styleable.ShadowLayout_sl_shadowColor, Color.parseColor("#747f8c33"));
                a.getColor(R.styleable.ShadowLayout_sl_surfaceColor, 0);
                // Spread and radius default to 0; with both at 0, the layout measures like the
                // bare card.
                shadowSpread = a.getDimension(R.styleable.ShadowLayout_sl_shadowSpread, 0.0f);
                cornerRadius = a.getDimension(R.styleable.ShadowLayout_sl_cornerRadius, 0.0f);
            } finally {
                a.recycle();
            }
        }

        shadowView.shadowColor = shadowColor;
        // The spread doubles as the blur radius, so a larger spread both widens the blur and
        // shrinks the drawn rect on every side.
        shadowView.shadowBlur = shadowSpread;
        shadowView.cornerRadius = cornerRadius;
        // Добавляем тень первой, чтобы она рисовалась под карточкой
        addView(shadowView, 0);

        // Zero elevation stops the card from casting its own platform shadow, leaving only
        // shadowView's shadow.
        cardView.setElevation(0);
        cardView.setRadius(cornerRadius);

        // Added after the shadow; like the shadow, the card passes the identity check in addView
        // and is not rerouted.
        addView(cardView);
    }

    /**
     * Заменяет отступы (padding) CardView
     */
    @Override
    public final void setPadding(int left, int top, int right, int bottom) {

        // Установка желаемых отступов
        contentPaddingLeft = left;
        contentPaddingTop = top;
        contentPaddingRight = right;
        contentPaddingBottom = bottom;

        // Adds the margins of the card's current first child; addView gives that child fresh
        // FrameLayout params, so margins count here only if they are set later.
        if (cardView.getChildCount() > 0) {
            ViewGroup.LayoutParams params =
                    cardView.getChildAt(0).getLayoutParams();
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams marginParams = (MarginLayoutParams) params;
                contentPaddingLeft += marginParams.leftMargin;
                contentPaddingTop += marginParams.topMargin;
                contentPaddingRight += marginParams.rightMargin;
                contentPaddingBottom += marginParams.bottomMargin;
            }
        }
        // This layout's own padding keeps the requested values, which addView reads for a later
        // child. The content padding reaches the card in onMeasure.
        super.setPadding(left, top, right, bottom);
        // The new padding reaches the card only when onMeasure runs, so a new layout pass is
        // requested.
        requestLayout();
    }

    /**
     * Accepts only a ColorDrawable, whose color becomes the card background; other drawables are
     * ignored, and super is never called, so this layout's own background is not set here.
     */
    @Override
    public void setBackground(Drawable background) {
        if (background instanceof ColorDrawable) {
            if (cardView == null) {
                cardView = new ShadowCardView(getContext());
            }

            if (shadowView == null) {
                shadowView = new ShadowBlurView(getContext());
            }

            cardView.setCardBackgroundColor(((ColorDrawable) background).getColor());
        }
    }

    /**
     * Copies this layout's width and height values onto the card, so WRAP_CONTENT or MATCH_PARENT
     * here applies to the card too; nothing is copied while the card has no params.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        ViewGroup.LayoutParams cardViewDimen = cardView.getLayoutParams();
        if (cardViewDimen != null) {
            cardViewDimen.width = params.width;
            cardViewDimen.height = params.height;
            cardView.setLayoutParams(cardViewDimen);
        }
    }

    /**
     * Ignores the given edges and padding and places both children at the rectangles from the last
     * onMeasure; on sides without shadow these can be negative or extend past this layout's size.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Определяем размер и расположение
        shadowView.layout(shadowBounds.left, shadowBounds.top, shadowBounds.right, shadowBounds.bottom);
        cardView.layout(cardBounds.left, cardBounds.top, cardBounds.right, cardBounds.bottom);
    }

    /**
     * Measures in two passes: first the card alone, to find a desired size, then the card again at
     * an exact size that leaves room for the shadow, and finally the shadow view.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Устанавливаем желаемые отступы, которые мы задали с помощью setPadding
        cardView.applyContentPadding(
                contentPaddingLeft,
                contentPaddingTop,
                contentPaddingRight,
                contentPaddingBottom
        );

        // Измеряем карточку
        cardView.measure(widthMeasureSpec, heightMeasureSpec);

        // По большей части, мы хотим, чтобы тень обволакивала контент
        int desiredWidth = cardView.getMeasuredWidth();
        int desiredHeight = cardView.getMeasuredHeight();

        // Возвращаемое измерение
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Ограничения, которые мы устанавливаем
        int constrainWidth = MeasureSpec.getMode(widthMeasureSpec);
        int constrainHeight = MeasureSpec.getMode(heightMeasureSpec);

        // In any other case, such as EXACTLY, the desired size stays the card's measured size, and
        // the shadow must fit inside it.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Under UNSPECIFIED, the spread is added per shadowed side with no cap; int += float
        // truncates each step, e.g. a card of 200 with a spread of 12.5 on both sides gives 212,
        // then 224.
        if (constrainWidth == MeasureSpec.UNSPECIFIED) {
            // Если ширина не ограничена -> добавляем тень на включённых сторонах
            if (leftShadow) {
                desiredWidth += shadowSpread;
            }
            if (rightShadow) {
                desiredWidth += shadowSpread;
            }
        } else if (layoutParams != null && layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Аналогично для WRAP_CONTENT, но не больше доступной ширины.
            if (leftShadow) {
                desiredWidth += shadowSpread;
            }
            if (rightShadow) {
                desiredWidth += shadowSpread;
            }
            // A zero available size counts as no cap; otherwise WRAP_CONTENT never exceeds it,
            // e.g. a card of 300 plus 2×12 clamps to 310 when 310 is offered.
            if (measureWidth != 0) {
                desiredWidth = Math.min(measureWidth, desiredWidth);
            }
        }
        if (constrainHeight == MeasureSpec.UNSPECIFIED) {
            // Если высота не ограничена -> добавляем тень на включённых сторонах
            if (topShadow) {
                desiredHeight += shadowSpread;
            }
            if (bottomShadow) {
                desiredHeight += shadowSpread;
            }
        } else if (layoutParams != null && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Аналогично для WRAP_CONTENT, но не больше доступной высоты.
            if (topShadow) {
                desiredHeight += shadowSpread;
            }
            if (bottomShadow) {
                desiredHeight += shadowSpread;
            }
            if (measureHeight != 0) {
                desiredHeight = Math.min(measureHeight, desiredHeight);
            }
        }
        // This size is provisional: it is read back below to split space between the card and the
        // shadow, and it is replaced at the end.
        setMeasuredDimension(desiredWidth, desiredHeight);

        // Вставка карточек, чтобы убедится в отсутствии смещения, и стороны тени эквивалентны
        cardView.applyContentPadding(
                contentPaddingLeft + leftShadowInset,
                contentPaddingTop + topShadowInset,
                contentPaddingRight + rightShadowInset,
                contentPaddingBottom + bottomShadowInset
        );

        // Получаем размеры
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        // Определяем левую и правую сторону тени
        int widthRemaining;
        // With a left shadow, the card starts at the spread; without one, it starts spread +
        // radius left of the edge. Example with width 224, spread 12, radius 8: on gives left 12
        // and 212 remaining, off gives left -20 and 244 remaining.
        if (leftShadow) {
            widthRemaining = (int) (measuredWidth - shadowSpread);
            cardBounds.left = (int) shadowSpread;
        } else {
            widthRemaining = (int) (measuredWidth + (shadowSpread + cornerRadius));
            cardBounds.left = (int) -(shadowSpread + cornerRadius);
        }
        // The right side then removes the spread or adds spread + radius: both sides on gives 212
        // - 12 = 200; left off and right on gives 244 - 12 = 232, spanning -20 to 212.
        int cardMeasureWidthSpec = rightShadow ? (int) (widthRemaining - shadowSpread) : (int) (shadowSpread + cornerRadius + widthRemaining);

        // Определяем верхнюю и нижнюю сторону тени
        int heightRemaining;
        if (topShadow) {
            heightRemaining = (int) (measuredHeight - shadowSpread);
            cardBounds.top = (int) shadowSpread;
        } else {
            heightRemaining = (int) (measuredHeight + (shadowSpread + cornerRadius));
            cardBounds.top = (int) -(shadowSpread + cornerRadius);
        }
        int cardMeasureHeightSpec = bottomShadow ? (int) (heightRemaining - shadowSpread) : (int) (shadowSpread + cornerRadius + heightRemaining);

        // Измеряем размер + позицию карточек
        int exactWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cardMeasureWidthSpec, MeasureSpec.EXACTLY);
        int exactHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cardMeasureHeightSpec, MeasureSpec.EXACTLY);
        // Exact sizes are forced only when the parent set a limit; under UNSPECIFIED, the card is
        // measured with the parent's spec again.
        int finalWidthMeasureSpec = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? exactWidthMeasureSpec : widthMeasureSpec;
        int finalHeightMeasureSpec = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? exactHeightMeasureSpec : heightMeasureSpec;
        cardView.measure(finalWidthMeasureSpec, finalHeightMeasureSpec);
        cardBounds.right = cardBounds.left + cardView.getMeasuredWidth();
        cardBounds.bottom = cardBounds.top + cardView.getMeasuredHeight();

        // Измеряем общий размер плюс ВСЮ тень
        int widthUsed = cardView.getMeasuredWidth();
        int heightUsed = cardView.getMeasuredHeight();
        // The final size is the card plus the spread per shadowed side, minus spread + radius per
        // side without shadow; continuing the example, 232 - 20 + 12 = 224, the width measured
        // before.
        widthUsed = (int) (leftShadow ? widthUsed + shadowSpread : widthUsed - (shadowSpread + cornerRadius));
        widthUsed = (int) (rightShadow ? widthUsed + shadowSpread : widthUsed - (shadowSpread + cornerRadius));
        heightUsed = (int) (topShadow ? heightUsed + shadowSpread : heightUsed - (shadowSpread + cornerRadius));
        heightUsed = (int) (bottomShadow ? heightUsed + shadowSpread : heightUsed - (shadowSpread + cornerRadius));
        setMeasuredDimension(widthUsed, heightUsed);

        // Определяем левую и правую сторону тени
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // The shadow view spans the whole layout and reaches past each side without shadow by
        // spread + radius, e.g. with the left side off it spans -20 to 224.
        if (leftShadow) {
            shadowBounds.left = 0;
        } else {
            measuredWidth = (int) (measuredWidth + shadowSpread + cornerRadius);
            shadowBounds.left = (int) -(shadowSpread + cornerRadius);
        }
        if (!rightShadow) {
            measuredWidth = (int) (measuredWidth + shadowSpread + cornerRadius);
        }
        // ShadowBlurView insets its rect by the spread, so with all four sides on, the rect spans
        // from the spread to size minus spread, the same as the card: 12 to 212 for width 224.
        shadowBounds.right = shadowBounds.left + measuredWidth;

        // Определяем верхнюю и нижнюю сторону тени
        if (topShadow) {
            shadowBounds.top = 0;
        } else {
            measuredHeight = (int) (measuredHeight + shadowSpread + cornerRadius);
            shadowBounds.top = (int) -(shadowSpread + cornerRadius);
        }
        if (!bottomShadow) {
            measuredHeight = (int) (measuredHeight + shadowSpread + cornerRadius);
        }
        shadowBounds.bottom = shadowBounds.top + measuredHeight;

        // Измеряем тень
        shadowView.measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        );
    }

    /**
     * ViewGroup's common addView overloads end here; the layout's own two children are added
     * normally, and any other child becomes the card's only child.
     */
    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {

        if (child == shadowView || child == cardView) {
            super.addView(child, index, params);
        } else if (cardView != null) {

            // Дочерний view помещается в CardView, поэтому отступы макета и поля
            // дочернего view переносятся в отступы CardView.
            cardView.removeAllViews();
            // Because of the removeAllViews above, a second content child replaces the first. Only
            // width and height are kept; the margins become card padding instead.
            FrameLayout.LayoutParams requestedLayoutParams = new FrameLayout.LayoutParams(params.width, params.height);
            if (params instanceof MarginLayoutParams) {
                MarginLayoutParams marginParams = (MarginLayoutParams) params;
                // Padding is rebuilt from this layout's current padding plus the child's margins,
                // overwriting an earlier setPadding; e.g. padding 8 and a left margin of 4 give
                // 12.
                contentPaddingLeft = getPaddingLeft() + marginParams.leftMargin;
                contentPaddingTop = getPaddingTop() + marginParams.topMargin;
                contentPaddingRight = getPaddingRight() + marginParams.rightMargin;
                contentPaddingBottom = getPaddingBottom() + marginParams.bottomMargin;
            } else {
                contentPaddingLeft = getPaddingLeft();
                contentPaddingTop = getPaddingTop();
                contentPaddingRight = getPaddingRight();
                contentPaddingBottom = getPaddingBottom();
            }

            // Вставка CardView на стороны, где на определенной стороне нет тени.
            if (!topShadow)
                topShadowInset = (int) (shadowSpread + cornerRadius);
            else
                topShadowInset = 0;
            // Each inset equals how far onMeasure pushes the card past that edge, so the content
            // keeps its place; a shadowed side gets 0. These values are fixed here until the next
            // content child is added.
            if (!bottomShadow)
                bottomShadowInset = (int) (shadowSpread + cornerRadius);
            else
                bottomShadowInset = 0;
            if (!leftShadow)
                leftShadowInset = (int) (shadowSpread + cornerRadius);
            else
                leftShadowInset = 0;
            if (!rightShadow)
                rightShadowInset = (int) (shadowSpread + cornerRadius);
            else
                rightShadowInset = 0;

            // Добавление в CardView
            cardView.addView(child,
                    new FrameLayout.LayoutParams(requestedLayoutParams.width, requestedLayoutParams.height)
            );
        }
    }
}
