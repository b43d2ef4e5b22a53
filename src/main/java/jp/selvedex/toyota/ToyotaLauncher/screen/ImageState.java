/*
 * Mutable holder for four edge coordinates and a scale, all zero until set and stored without any
 * checks.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

public class ImageState {
    private float mleft;
    private float mtop;
    private float mright;
    private float mbottom;
    private float mScale;


    public void setLeft(final float left) {
        mleft = left;
    }

    public void setTop(final float top) {
        mtop = top;
    }

    public void setRight(final float right) {
        mright = right;
    }

    public void setBottom(final float bottom) {
        mbottom = bottom;
    }

    public float getLeft() {
        return mleft;
    }

    public float getTop() {
        return mtop;
    }

    public float getRight() {
        return mright;
    }

    public float getBottom() {
        return mbottom;
    }

    public void setScale(final float scale) {
        mScale = scale;
    }

    public float getScale() {
        return mScale;
    }

}
