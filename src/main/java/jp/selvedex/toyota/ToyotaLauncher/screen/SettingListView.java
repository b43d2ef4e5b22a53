/*
 * ListView that measures itself tall enough to show all its rows rather than a scrolling window.
 */
package jp.selvedex.toyota.ToyotaLauncher.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SettingListView extends ListView {

    public SettingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingListView(Context context) {
        super(context);
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size that fits MeasureSpec's size bits, because the
     * top two bits hold the mode; with AT_MOST the list reports the full height of its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 不限制高度，使列表完全展开
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                                            MeasureSpec.AT_MOST));
    }
}
