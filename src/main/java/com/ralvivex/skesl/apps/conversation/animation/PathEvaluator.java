package com.ralvivex.skesl.apps.conversation.animation;

import android.animation.TypeEvaluator;

/**
 * PathEvaluator is used to interpolate the value of animating property along the Path.
 */
public class PathEvaluator implements TypeEvaluator<PathPoint> {

    /**
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start PathPoint
     * @param endValue   The end PathPoint
     * @return A PathPoint along the line, or Bezier curve.
     */
    @Override
    public PathPoint evaluate(float fraction, PathPoint startValue, PathPoint endValue) {
        // The segment type and control points come from endValue; startValue supplies only its
        // position.
        float x, y;
        // operation 2: cubic Bezier curve
        if (endValue.mOperation == 2) {
            // B(t) = (1-t)^3 * P0 + 3t(1-t)^2 * P1 + 3t^2(1-t) * P2 + t^3 * P3, 0 <= t <= 1
            float oneMinusT = 1.0f - fraction;
            // At fraction 0.5 the four Bezier weights are 0.125, 0.375, 0.375 and 0.125.
            float oneMinusTSquare = oneMinusT * oneMinusT;
            float oneMinusTCube = oneMinusTSquare * oneMinusT;
            float tSquare = fraction * fraction;
            float tCube = tSquare * fraction;
            x = oneMinusTCube * startValue.mX + 3 * oneMinusTSquare * fraction * endValue.mControl0X
                    + 3 * oneMinusT * tSquare * endValue.mControl1X + tCube * endValue.mX;
            y = oneMinusTCube * (startValue.mY) + 3 * oneMinusTSquare * fraction * endValue.mControl0Y
                    + 3 * oneMinusT * tSquare * endValue.mControl1Y + tCube * (endValue.mY);
        } else if (endValue.mOperation == 1) {
            // operation 1: straight line
            x = startValue.mX + fraction * (endValue.mX - startValue.mX);
            // At fraction 0.25 from x=0 to x=100 the result is x=25.
            y = startValue.mY + fraction * (endValue.mY - startValue.mY);
        } else {
            // Any other operation jumps straight to the end point whatever the fraction.
            x = endValue.mX;
            y = endValue.mY;
        }
        // The result is returned as a plain move point, since it carries only a position.
        return PathPoint.moveTo(x, y);
    }
}
