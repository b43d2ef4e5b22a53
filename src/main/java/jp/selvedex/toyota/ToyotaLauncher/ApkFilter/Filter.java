package jp.selvedex.toyota.ToyotaLauncher.ApkFilter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * getPackageInfos returns wrapped installed packages; getPackages may return null, as
 * AplContentFilter's does.
 */
public interface Filter {

    /**
     * get PackageInfoWrap list
     */
    List<PackageInfoWrap> getPackageInfos(Context context);

    /**
     * get ResolveInfo list
     *
     * @return ResolveInfo list
     */
    List<ResolveInfo> getPackages(Context context);

    /**
     * This is a PackageInfo class decorator
    */
   public class PackageInfoWrap {
        /**
         * Whether an Application For Deletion
         * */
        public boolean deleteFlag;
        /**
         * Whether an application exists
         * */
        public boolean existd;
        /**
         * PackageInfo
         * */
        public PackageInfo packageInfo;

        /**
         * existd is true when the package label matched a configured name. deleteFlag is not set
         * here and starts false.
         */
        public PackageInfoWrap(PackageInfo info, boolean Existd) {
            this.packageInfo = info;
            this.existd = Existd;
        }
    }
}
