/*
 * Adapts one page of an ImageAndText list for a GridView. The constructor copies at most
 * APP_PAGE_SIZE entries starting at the page's offset. The BaseAdapter methods serve that copy,
 * and getView inflates or reuses an item view holding an icon ImageView.
 */
package jp.selvedex.toyota.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.AppMenu.R;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

public class AppAdapter extends BaseAdapter {
    private Context                             mContext;
    private List<ImageAndText>                  mList;
    public static final int                  APP_PAGE_SIZE = 6;

    public AppAdapter(Context context, List<ImageAndText> appList,
            int pageIndex, GridView gridViewTemp) {

        mContext = context;
        mList = new ArrayList<ImageAndText>();
        // Page 2 covers indexes 12 up to but not including 18. The loop also stops at
        // appList.size(), so page 2 of a 14-entry list holds entries 12 and 13, and a page past
        // the end is empty.
        int beginIndex = pageIndex * APP_PAGE_SIZE;
        int endIndex = beginIndex + APP_PAGE_SIZE;
        for (int i = beginIndex; i < appList.size() && i < endIndex; ++i) {
            mList.add(appList.get(i));
        }

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position within this page, not within the full list.
        return position;
    }

    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ExtScreenHelper.ExtLog_Debug("AppAdapter_getView_in ");
        AppItem appItem;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // A null convertView means there is no recycled item. The AppItem holder is stored as the
        // view's tag so that reuse can skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.app_item, null);
            appItem = new AppItem();
            appItem.mAppIcon = (ImageView) convertView.findViewById(R.id.app_image);
            convertView.setTag(appItem);
        } else {
            appItem = (AppItem) convertView.getTag();
        }
        ExtScreenHelper.ExtLog_Debug("AppAdapter_getView_out ");
        return convertView;
    }

    class AppItem {

        ImageView mAppIcon;

    }
}
