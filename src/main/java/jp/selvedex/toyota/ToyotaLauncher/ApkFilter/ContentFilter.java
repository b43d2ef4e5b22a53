package jp.selvedex.toyota.ToyotaLauncher.ApkFilter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.ToyotaLauncher.common.PreferencesUtil;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
 *
 * Returns an array of application After screen
 * leaving only the configured applications
 * Filter rules to filter according to the application label
 */
public class ContentFilter implements Filter {

    /**
     *
     * get PackageInfo list
     *
     * */
    @Override
    public List<PackageInfoWrap> getPackageInfos(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Flags are 0 because this filter uses no permission or meta-data checks, only labels.
        List<PackageInfo> listInfo = packageManager.getInstalledPackages(0);
        //get filter-config list
        String[] names = PreferencesUtil.getPackageNames(context);
        return projectPackInfo(context, listInfo, names);
    }

    /**
     * * get ResolveInfo list
     * @return ResolveInfo list
     */
    @Override
    public List<ResolveInfo> getPackages(Context context) {
        // Returns every launchable activity, one ResolveInfo per activity, with no filtering by
        // configured names.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Query activities which match the argument intent
        return context.getPackageManager().queryIntentActivities(intent,
                0);
    }

    /**
     * @param packInfoList original PackageInfo list
     * @param filterNames   filter configuration apps
     *
     * @return PackageInfoWrap list
     */
    private List<PackageInfoWrap> projectPackInfo(Context context, List<PackageInfo> packInfoList, String[] filterNames) {
        ExtScreenHelper.ExtLog_Debug("dbg, ContentFilter.projectPackInfo");
        // This returns null, not an empty list, when there are no configured names or no packages,
        // so callers must check for null.
        if (null == filterNames || filterNames.length == 0 || packInfoList == null || packInfoList.size() == 0) {
            return null;
        }
        List<PackageInfoWrap> filterList = new ArrayList<>();

        int size = packInfoList.size();
        int index = 0;
        // Only packages whose label equals a configured name are kept, each with existd true. The
        // break adds a package at most once, even if a name is listed twice.
        for (; index < size; index++) {
            PackageInfo packageInfo = packInfoList.get(index);
            CharSequence sequence = context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
            ExtScreenHelper.ExtLog_Debug("dbg, applicationlabel:" + sequence);

            int i = 0;
            // traverse filter configuration application list
            for (; i < filterNames.length; i++) {
                if (sequence.equals(filterNames[i])) {
                    ExtScreenHelper.ExtLog_Debug("dbg, equals true text:" + sequence);
                    filterList.add(new PackageInfoWrap(packageInfo, true));
                    break;
                }
            }
        }
        return filterList;
    }
}
