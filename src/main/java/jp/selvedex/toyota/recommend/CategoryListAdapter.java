/*
 * Shows a list of category name strings in an Android list view, one text row per entry. getCount
 * and getItem read straight from the list handed to the constructor. getView inflates a row layout
 * only when no recycled row is offered, choosing it by the shared screen resolution level, then
 * writes the entry's text into the row.
 */
package jp.selvedex.toyota.recommend;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;

public class CategoryListAdapter extends BaseAdapter {
    private List<String> categoryList = new ArrayList<String>();

    /**
     * Keeps the caller's list itself, not a copy, so changes the caller makes appear on the next
     * redraw; a null list makes getCount throw.
     */
    public CategoryListAdapter(List<String> categoryList) {
        this.categoryList = categoryList;
    }

    @Override
    public int getCount() {
        return categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cView = convertView;

        if (cView == null) {
            // Item layout depends on the screen resolution level
            switch (ScreenInfo.SCREEN_RESOULUTION){
                case 0:
                case 1:
                    cView = LayoutInflater.from(
                            ToyotaLauncherApp.getAppContext()).inflate(R.layout.compatible_category_list_item854, null);
                    break;
                case 2:
                    cView = LayoutInflater.from(
                            ToyotaLauncherApp.getAppContext()).inflate(R.layout.compatible_category_list_item960, null);
                    break;
                case 3:
                case 4:
                    cView = LayoutInflater.from(
                            ToyotaLauncherApp.getAppContext()).inflate(R.layout.compatible_category_list_item1280, null);
                    break;
                case 5:
                case 6:
                    cView = LayoutInflater.from(
                            ToyotaLauncherApp.getAppContext()).inflate(R.layout.compatible_category_list_item1920, null);
                    break;
                default:
                    cView = LayoutInflater.from(
                            ToyotaLauncherApp.getAppContext()).inflate(R.layout.compatible_category_list_item2560, null);
                    break;
            }
        }

        // Runs for new and recycled rows alike, so every row layout must contain a TextView with
        // id item.
        TextView tv = (TextView) cView.findViewById(R.id.item);
        tv.setText(categoryList.get(position));

        return cView;
    }
}
