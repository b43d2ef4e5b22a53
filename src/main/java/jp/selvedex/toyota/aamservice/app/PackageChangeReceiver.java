/*
 * Sends an AppsChanged broadcast whenever a received intent shows that the number of apps returned
 * by AplContentFilter differs from the count stored at the previous call. A null list is treated
 * as a count of zero.
 */
package jp.selvedex.toyota.aamservice.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import jp.selvedex.toyota.ToyotaLauncher.ApkFilter.AplContentFilter;
import jp.selvedex.toyota.ToyotaLauncher.ApkFilter.Filter;

public class PackageChangeReceiver extends BroadcastReceiver 
{
    /**
     * Number of filtered applications seen on the last change
     */
    private static int mAppsCount = -1;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The filter is queried on every broadcast, and only the size of the list is compared, so
        // an app swap that keeps the same count sends nothing.
        Filter pckFilter = new AplContentFilter();
        List<Filter.PackageInfoWrap> listOfApps = pckFilter.getPackageInfos( context );
        
        if( listOfApps == null )
        {
            // mAppsCount starts at -1, so the first call always broadcasts. For example, if the
            // previous count was 3, a new list of 3 does nothing, while a list of 4 broadcasts and
            // stores 4. The counter is static, so it is shared by every receiver instance in the
            // process.
            if( mAppsCount == 0 )
            {
                // nothing to do !
                return;
            }

            // reset counter !
            Intent it = new Intent();
            it.setAction( "com.pset.extscreenevent.app.AppsChanged" );
            context.sendBroadcast( it );
            mAppsCount = 0;
        }
        else if( mAppsCount != listOfApps.size() )
        {
            // send message to service to get this !
            Intent it = new Intent();
            it.setAction( "com.pset.extscreenevent.app.AppsChanged" );
            context.sendBroadcast( it );
            // update counter !
            mAppsCount = listOfApps.size();
        }
    }
}
