/*
 * Describes one recommended app: package name, link, countries, a model list, a category id and
 * per-language text entries. Comma separated strings for countries and models are passed through
 * removeSpaces, split, and kept as lists that searchCountry and hasModel scan. getAppStingInfo
 * picks the text entry for the device language, falling back to the entry tagged "default". clone
 * pushes this object's values into another instance through its setters.
 */
package jp.selvedex.toyota.recommend;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;

public class ImageAndText {
    private List<String> countryList = new ArrayList<String>();
    private String country;
    private String packageName;
    private String url;
    private String drivingResistant;
    private String launcherInvalidModel = null;
    private List<String> launcherInvalidModelList = new ArrayList<String>();
    private String updateDate;
    private ArrayList<AppStringInfo> mAppStringInfoList = new ArrayList<AppStringInfo>();
    private String mCategoryID;

    /**
     * Clears old entries first, so a null argument leaves the list empty while the raw string
     * keeps its earlier value; "0x1A,0x2B" gives the entries 0x1A and 0x2B.
     */
    public void setLauncherInvalidModel(String launcherInvalidModel) {
        launcherInvalidModelList.clear();
        if(launcherInvalidModel == null){
            return;
        }
        String cur = ApplicationInfomation.removeSpaces(launcherInvalidModel);
        String[] rm = cur.split(",");

        for (int i = 0; i < rm.length; i++) {
            String s = rm[i];
            launcherInvalidModelList.add(s);
        }
        this.launcherInvalidModel = launcherInvalidModel;
    }

    public String getLauncherInvalidModel() {
        return launcherInvalidModel;
    }

    /**
     * Reads each entry as hexadecimal after dropping its first two characters when it contains
     * "0x", so "0x1A" matches 26. An entry that is not valid hex throws NumberFormatException, and
     * an empty list returns false.
     */
    public boolean hasModel(int modle) {
        for (int i = 0; i < launcherInvalidModelList.size(); i++) {
            String s = launcherInvalidModelList.get(i);
            if(s.contains("0x")) {
                s = s.subSequence(2, s.length()).toString();
            }
            int temp = Integer.parseInt(s, 16);
            if (temp == modle) {
                return true;
            }
        }
        return false;
    }

    public void setDrivingResistant(String drivingResistant) {
        this.drivingResistant = drivingResistant;
    }

    public String getDrivingResistant() {
        return drivingResistant;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * Unlike setLauncherInvalidModel this does not clear the list, so repeated calls append
     * entries while getCountry returns only the last raw string; null is ignored.
     */
    public void setCountry(String country) {
        if(country == null){
            return;
        }
        String cur = ApplicationInfomation.removeSpaces(country);
        String[] rm = cur.split(",");

        for (int i = 0; i < rm.length; i++) {
            String s = rm[i];
            countryList.add(s);
        }
        this.country = country;
    }

    /**
     * Matches exactly and is case-sensitive; a null argument throws once the list holds an entry.
     */
    public boolean searchCountry(String country) {
        for (int i = 0; i < countryList.size(); i++) {
            String s = countryList.get(i);
            if (country.equals(s)) {
                return true;
            }
        }
        return false;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Gives the same value as getIcons, the package name plus ".png", e.g. "com.example.app.png".
     */
    public String getImageUrl() {
        return packageName + ".png";
    }
    public AppStringInfo getAppStingInfo(){
        AppStringInfo info = null;
        // Compared with the language part of the configuration locale, such as "ja" or "en".
        String locales = ToyotaLauncherApp.getAppContext( ).getResources( ).getConfiguration( ).locale
                .getLanguage( );
        if( locales == null )
        {
            locales = "default";
        }
        for( int i = 0; i < mAppStringInfoList.size( ); i++ )
        {
            info = mAppStringInfoList.get( i );
            if( info.getISOLaungageCode( ) != null )
            {
                if( info.getISOLaungageCode( ).contentEquals( locales ) )
                {
                    break;
                }
            }
            //If didn't match, set to null so the default lookup below runs
            info = null;
        }
        // Reached when no entry matched the language; if no entry is tagged "default" either, or
        // the list is empty, the result is null.
        if( info == null )
        {
            for( int i = 0; i < mAppStringInfoList.size( ); i++ )
            {
                info = mAppStringInfoList.get( i );
                if( info.getISOLaungageCode( ) != null )
                {
                    if( info.getISOLaungageCode( ).contentEquals( "default" ) )
                    {
                        break;
                    }
                }
                info = null;
            }
        }
        return info;
    }

    public String getIcons() {
        return packageName + ".png";
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        // With no URL set, builds a store details address from the package name.
        String result = url;
        if (result == null) {
            result = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        return result;
    }

    /**
     * Copies from this object into the argument. The text-entry list is passed by reference, so
     * both objects then share it. The target's country list grows rather than being replaced. The
     * URL copied is the resolved one, so the target ends up with an explicit URL.
     */
    public void clone(ImageAndText imageAndText) {
        imageAndText.setCountry(getCountry());
        imageAndText.setPackageName(getPackageName());
        imageAndText.setUrl(getUrl());
        imageAndText.setDrivingResistant(getDrivingResistant());
        imageAndText.setLauncherInvalidModel(getLauncherInvalidModel());
        imageAndText.setmAppStringInfoList(getmAppStringInfoList());
        imageAndText.setCategoryID(mCategoryID);
    }

    public void addAppStringinfo(AppStringInfo info){
        mAppStringInfoList.add(info);
    }

    public ArrayList<AppStringInfo> getmAppStringInfoList()
    {
        return mAppStringInfoList;
    }

    public void setmAppStringInfoList( ArrayList<AppStringInfo> mAppStringInfoList )
    {
        this.mAppStringInfoList = mAppStringInfoList;
    }

    public String getCategoryID()
    {
        return mCategoryID;
    }

    public void setCategoryID( String categoryID )
    {
        mCategoryID = categoryID;
    }
    /**
     * Runs the same search as the fallback step of getAppStingInfo, without trying the device
     * language first.
     */
    public AppStringInfo getDefaultAppStingInfo()
    {
        AppStringInfo info = null;
        for( int i = 0; i < mAppStringInfoList.size( ); i++ )
        {
            info = mAppStringInfoList.get( i );
            if( info.getISOLaungageCode( ) != null )
            {
                if( info.getISOLaungageCode( ).contentEquals( "default" ) )
                {
                    break;
                }
            }
            info = null;
        }
        return info;
    }
}
