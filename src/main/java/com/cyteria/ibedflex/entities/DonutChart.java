/*
 * Custom view that draws a ring-shaped gauge in three passes: a shadowed base band, a grey track
 * over the configured sweep, and a progress arc filled with a sweep gradient of the configured
 * colors. The constructor reads a radius from the DonutChart styleable, then derives the paint
 * stroke width and two bounding ovals from it. onDraw and onMeasure both depend on that radius.
 * Each band is a closed path that runs along the outer oval and back along the inner one.
 */
package com.cyteria.ibedflex.entities;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.derucci.ngmatt.derucci.R;

public class DonutChart extends View {
    /**
     * fillPaint is shared by all three passes in onDraw, so its shader is set again before each
     * pass.
     */
    private Paint fillPaint, shadowPaint;

    private Path arcPath;
    /**
     * Radius in pixels, 4 when the attribute is absent; the view's natural size is twice this, and
     * both ovals are scaled from it.
     */
    private float radius;

    /**
     * Canvas angles start at 3 o'clock and run clockwise, so a track from 120 degrees spanning 300
     * ends at 420 (60 degrees) and leaves a 60-degree gap centred at the bottom.
     */
    private float startAngle = 120;
    private float sweepAngle = 300;
    /**
     * Current progress sweep in degrees; it starts at 0 so no progress shows until a caller or
     * animation raises it.
     */
    private float initangle = 0;
    private int startColor = 0xFFBDBDBD;
    private int endColor = 0xFFBDBDBD;

    /**
     * outerRect and innerRect bound the two edges of every band; both are fixed in the constructor
     * from the radius.
     */
    RectF outerRect, innerRect, spareRect;

    public DonutChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DonutChart, 0, 0);
        try {
            // Reads index 0 of the styled array and falls back to 4 pixels when the attribute is
            // not set.
            radius = a.getDimension(0, 4);
        } finally {
            a.recycle();
        }
        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(radius / 10);
        shadowPaint = new Paint();
        shadowPaint.setColor(0xf0000000);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeWidth(6);
        MaskFilter maskFilter = new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID);
        shadowPaint.setMaskFilter(maskFilter);
        arcPath = new Path();

        RectF outerRect = new RectF();
        RectF innerRect = new RectF();
        RectF spareRect = new RectF();

        // Insets are fractions of the radius: with radius 100 the outer oval spans 8.8 to 191.2 on
        // both axes and the inner oval 12.6 to 187.4 before its downward shift.
        float radioEjeYExterior = radius * 0.088f;
        float radioEjeXExterior = radius * 0.088f;
        float radioEjeYInterior = radius * 0.126f;
        float radioEjeXInterior = radius * 0.126f;
        // The centre is at (radius, radius), so the drawing assumes the view is at least 2 ×
        // radius in each direction.
        float centroCirculoY = radius;
        float centroCirculoX = radius;

        // El arco interior se desplaza hacia abajo un 4,5 % del radio
        outerRect.set(radioEjeXExterior, radioEjeYExterior, centroCirculoX * 2 - radioEjeXExterior, centroCirculoY * 2 - radioEjeYExterior);
        // With radius 100 the inner oval spans y 17.1 to 191.9 against the outer 8.8 to 191.2, so
        // the band is thicker at the top than near the bottom.
        innerRect.set(radioEjeXInterior, radioEjeYInterior + radius * 0.045f, centroCirculoX * 2 - radioEjeXInterior, centroCirculoY * 2 - radioEjeYInterior + radius * 0.045f);

        this.outerRect = outerRect;
        this.innerRect = innerRect;
        this.spareRect = spareRect;
    }

    /**
     * The last parameter is a sweep, not an end angle. The path runs along the outer oval for that
     * sweep, then back along the inner oval with the negated sweep, so close() joins both ends
     * into one band.
     */
    private void drawArc(Canvas canvas, Paint paint, float startAngle, float endAngle) {
        arcPath.reset();
        arcPath.arcTo(outerRect, startAngle, endAngle, false);
        arcPath.arcTo(innerRect, startAngle + endAngle, -endAngle, false);
        arcPath.close();
        canvas.drawPath(arcPath, paint);
    }

    private void applyGradient(int color1, int color2){
        // Gradient positions are fractions of a full turn from 3 o'clock: color2 peaks at 0.6 ×
        // 360 = 216 degrees and color1 returns by 342 degrees. The centre is offset 5 px left of
        // the oval centre.
        Shader gradient = new SweepGradient(radius -5, radius, new int[]{color1, color2, color1}, new float[] {0f, .6f, .95f});
        fillPaint.setShader(gradient);
    }

    /**
     * Only stores the colors; they take effect on the next onDraw, when applyGradient uses them
     * for the progress arc.
     */
    public void setColors(int color1, int color2){
        this.startColor = color1;
        this.endColor = color2;
    }

    /** Same as setColors. */
    public void setGradientColors(int startColor, int endColor) {
        setColors(startColor, endColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the previous frame's gradient so the base band is drawn in the paint's plain
        // color.
        fillPaint.setShader(null);
        float desplazamiento = radius * 0.0015f;
        // The shadow offset scales with the radius: radius 200 gives 0.3 px right and up. The
        // layer stays on the paint, so the two later bands are shadowed too.
        fillPaint.setShadowLayer(20f, desplazamiento, -desplazamiento, 0xaa000000);
        // The base band starts at 118 and sweeps 302, so it reaches 2 degrees past the track at
        // each end.
        drawArc(canvas, fillPaint, 118, 302);
        // Passing the same grey twice makes the gradient a solid grey track.
        applyGradient(0xFFBDBDBD, 0xFFBDBDBD);
        drawArc(canvas, fillPaint, startAngle, sweepAngle);
        applyGradient(startColor, endColor);
        // The progress arc is drawn last so that it sits on top of the track.
        drawArc(canvas, fillPaint, startAngle, initangle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The cast applies before the multiplication, so radius 10.7 gives 20 rather than 21.
        int minw = (int) radius * 2;
        int minh = (int) radius * 2;

        int widthSize;
        int heightSize;
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthRequirement = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightRequirement = View.MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the parent's size, AT_MOST caps twice the radius at the parent's limit,
        // and UNSPECIFIED uses twice the radius.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            widthSize = widthRequirement;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            widthSize = Math.min(minw, widthRequirement);
        } else {
            widthSize = minw;
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            heightSize = heightRequirement;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            heightSize = Math.min(minh, heightRequirement);
        } else {
            heightSize = minh;
        }

        // Setting the measured values to resize the view to a certain width and height
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Only stores the sweep; the caller must trigger a redraw, as DonutChartAnimation does.
     */
    public void setEndArcAngleProgress(float endArcAngle) {
        this.initangle = endArcAngle ;
    }

    /**
     * Only this field changes: the stroke width and ovals keep the values set in the constructor,
     * while measuring and the gradient centre use the new radius.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }
}
