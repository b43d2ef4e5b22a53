/*
 * Builds the list of installed apps to show. Each installed package is kept if it holds a
 * permission or declares a boolean metadata flag set to true, and the calling app's own package is
 * dropped. Each kept package is then wrapped and marked existing when its application label
 * matches one of the names saved by PreferencesUtil. getPackages is not used by this filter and
 * returns null.
 */
package jp.selvedex.toyota.ToyotaLauncher.ApkFilter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.ToyotaLauncher.common.PreferencesUtil;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

/**
 * Returns a list of applications after filtering
 * Filter rules are, according to the permission of the application, metadata
 */
public class AplContentFilter implements Filter {

    /**
     * A package passes if it holds the permission below, or if its manifest metadata maps this key
     * to boolean true.
     */
    private static final String metadataName = "pioneer_supported_aam_T";
    private static final String PermissionName = "pioneer.permission.AAM_T";

    @Override
    public List<PackageInfoWrap> getPackageInfos(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // GET_PERMISSIONS fills requested-permission data for each package.
        List<PackageInfo> list = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        String[] packageNames = PreferencesUtil.getPackageNames(context);

        list = filterPackageByPermission(packageManager, list, PermissionName, packageName, metadataName);
        List<PackageInfoWrap> packageInfoWraps = mergePackInfo(list, packageNames, context);
        return packageInfoWraps;
    }

    @Override
    public List<ResolveInfo> getPackages(Context context) {
        // Callers must handle null, because this filter serves only getPackageInfos.
        return null;
    }

    /**
     * perform filtering
     * */
    private List<PackageInfo> filterPackageByPermission(
            PackageManager pm, List<PackageInfo> packageInfoList, String permission, String ApkOwnPackageName, String metadataValue) {
        List<PackageInfo> filterList = new ArrayList<PackageInfo>();

        for (PackageInfo packageInf : packageInfoList) {
            if (packageInf == null)
                continue;
            // The check runs per package name; the own-package test then excludes the launcher
            // itself even if it qualifies.
            if (isAppGrant(pm, permission, packageInf.packageName, metadataValue)) {
                if (!(ApkOwnPackageName.contentEquals(packageInf.packageName))) {
                    filterList.add(packageInf);
                }
            }
        }
        return filterList;
    }

    /**
     * Performs the filtering process
     * */
    private boolean isAppGrant(PackageManager pm, String permission, String packageName, String metadataValue) {
        boolean result = false;
        // Permission is checked first; metadata is read only when it is not granted.
        int rv = pm.checkPermission(permission, packageName);
        if (rv == PackageManager.PERMISSION_GRANTED) {
            result = true;
        } else {
            boolean metadataTrue = false;
            ApplicationInfo app = null;
            try {
                // An uninstalled or unknown package leaves app null, which yields false.
                app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (app != null) {
                if (app.metaData != null) {
                    // getBoolean returns false when the key is missing or not a boolean, so only
                    // an explicit true qualifies.
                    metadataTrue = app.metaData.getBoolean(metadataValue);
                }
            }
            if (metadataTrue == true) {
                result = true;
            }
        }
        return result;
    }

    private List<PackageInfoWrap> mergePackInfo(List<PackageInfo> pkinfoList, String[] names, Context context) {
        List<PackageInfoWrap> list = new ArrayList<>();
        // With no candidates the result is an empty list, never null.
        if (pkinfoList == null || pkinfoList.size() == 0) {
            return list;
        }
        // Without saved names every package is kept but marked as not existing.
        if (names == null || names.length == 0) {
            for (PackageInfo packageInfo : pkinfoList) {
                list.add(new PackageInfoWrap(packageInfo, false));
            }
            return list;
        }
        int size = pkinfoList.size();
        for (int i = 0; i < size; i++) {
            CharSequence text = context.getPackageManager().getApplicationLabel(pkinfoList.get(i).applicationInfo);
            ExtScreenHelper.ExtLog_Debug("dbg, context.getPackageManager().getApplicationLabel:" + text);
            int index = 0;
            for (; index < names.length; index++) {
                if (text.equals(names[index])) {
                    ExtScreenHelper.ExtLog_Debug("dbg, equals text :" + text);
                    list.add(new PackageInfoWrap(pkinfoList.get(i), true));
                    break;
                }
            }
            // index reaches names.length only when no break happened; for example with names
            // {"Maps","Radio"}, a "Radio" label breaks at 1 and is marked true, while "Music" ends
            // at 2 and is marked false.
            if (index == names.length) {
                ExtScreenHelper.ExtLog_Debug("dbg, index == values.length :" + text);
                list.add(new PackageInfoWrap(pkinfoList.get(i), false));
            }
        }
        return list;
    }

}
