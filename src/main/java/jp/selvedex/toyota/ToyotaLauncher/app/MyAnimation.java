/*
 * Scale animation that leaves a view at normal size and then grows it about its center toward rate
 * times its size over a fixed 1.5 seconds, keeping the final size after it ends.
 */
package jp.selvedex.toyota.ToyotaLauncher.app;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class MyAnimation extends Animation
{
    private float rate;

    private int   halfWidth;

    private int   halfHeight;

    public void setRate(float rate)
    {
        this.rate = rate;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        setDuration(1500);
        setFillBefore(false);
        setFillAfter(true);
        this.halfWidth = width / 2;
        this.halfHeight = height / 2;

        setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)

    {
        Matrix matrix = t.getMatrix();
        // The factor is interpolatedTime times rate. With rate 2 it is 0.5 at time 0.25, so
        // nothing is applied; it is 1.5 at 0.75 and 2 at the end. A rate below 1, including the
        // unset default 0, never transforms.
        if (interpolatedTime * rate < 1)
            return;

        // scale around the view's center
        matrix.preScale(interpolatedTime * rate, interpolatedTime * rate);
        matrix.preTranslate(-halfWidth, -halfHeight);
        matrix.postTranslate(halfWidth, halfHeight);
    }

}
