/*
 * Groups four lists of app IDs for one region. Each list starts empty and grows through its add
 * method or is replaced whole by its setter. Getters return the live list, so callers can change
 * it in place. clone pushes this item's region and list references into another item, after which
 * both items share the same lists.
 */
package jp.selvedex.toyota.recommend;

import java.util.ArrayList;

public class Localizeitem {
    private String mRegion;
    /**
     * The add methods append without checking for duplicates or null, so the same ID can appear
     * twice.
     */
    private ArrayList<String> mSubAppSubAppID = new ArrayList<String>( );
    private ArrayList<String> mCompatibleAppID = new ArrayList<String>( );
    private ArrayList<String> mRecommendedAppID = new ArrayList<String>( );
    private ArrayList<String> mNewAppAppID = new ArrayList<String>( );

    public String getmRegion( )
    {
        return mRegion;
    }

    public void setmRegion( String mRegion )
    {
        this.mRegion = mRegion;
    }

    public ArrayList<String> getmSubAppSubAppID( )
    {
        return mSubAppSubAppID;
    }

    public void setmSubAppSubAppID( ArrayList<String> mSubAppSubAppID )
    {
        this.mSubAppSubAppID = mSubAppSubAppID;
    }

    public ArrayList<String> getmCompatibleAppID( )
    {
        return mCompatibleAppID;
    }
    
    public ArrayList<String> getNewAppAppID(){
    	return mNewAppAppID;
    }

    public void addSubAppSubAppID( String appID )
    {
        mSubAppSubAppID.add( appID );
    }

    public void addCompatibleAppID( String appID )
    {
        mCompatibleAppID.add( appID );
    }

    public void addRecommendedAppID( String appID )
    {
        mRecommendedAppID.add( appID );
    }

    public void addNewAppAppID( String appID )
    {
        mNewAppAppID.add( appID );
    }

    public void setmCompatibleAppID( ArrayList<String> mCompatibleAppID )
    {
        this.mCompatibleAppID = mCompatibleAppID;
    }

    public ArrayList<String> getmRecommendedAppID( )
    {
        return mRecommendedAppID;
    }

    public void setmRecommendedAppID( ArrayList<String> mRecommendedAppID )
    {
        this.mRecommendedAppID = mRecommendedAppID;
    }

    public void setmNewAppAppID( ArrayList<String> mNewAppAppID )
    {
        this.mNewAppAppID = mNewAppAppID;
    }

    /**
     * Copies into the argument, not from it, and does not duplicate the lists, so an add on either
     * item afterwards shows in both.
     */
    public void clone( Localizeitem localizeitem )
    {
        localizeitem.setmRegion( mRegion );
        localizeitem.setmSubAppSubAppID( mSubAppSubAppID );
        localizeitem.setmCompatibleAppID( mCompatibleAppID );
        localizeitem.setmRecommendedAppID( mRecommendedAppID );
        localizeitem.setmNewAppAppID( mNewAppAppID );
    }

}
