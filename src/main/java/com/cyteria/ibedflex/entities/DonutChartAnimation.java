/*
 * Animation that grows a DonutChart's progress arc from 0 to a target sweep. On each frame it
 * scales the target by the interpolated time, hands the result to the chart and asks the chart to
 * lay out again.
 */
package com.cyteria.ibedflex.entities;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animación del arco de progreso de un DonutChart
 *
 */
public class DonutChartAnimation extends Animation {
    private DonutChart chart;
    private float endArcAngle;

    public DonutChartAnimation(DonutChart chart, float endArcAngle) {
        this.endArcAngle = endArcAngle;
        this.chart = chart;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // A target of 300 at time 0.5 gives 150 degrees.
        float angle = endArcAngle * interpolatedTime;
        chart.setEndArcAngleProgress(angle);
        chart.requestLayout();
    }
}
