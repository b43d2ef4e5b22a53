/*
 * Static helpers that keep flags and values in the private "recommended" shared preferences and
 * keep files in a launcher directory beside the app's files directory. getFile returns a stream
 * for a named file in that directory. When the file is absent, getFile first copies it out of the
 * app assets, so the bundled copy seeds the local file and later local writes take precedence. The
 * preference getters differ in their defaults: some return true, some false, and the string
 * getters return "", null or "null".
 */
package jp.selvedex.toyota.recommend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;

public class Recommend {
    private static final String PREFERENCES_NAME = "recommended";
    private static final String RECOMMEND_XML = "Apps_info.xml";
    private static final String RECOMMEND_XML_BACKUP = "Apps_info_backup.xml";
    private static final String HAS_NET_XML = "has_net_xml";

    public static final String REGION_FLAG = "region_flag";
    public static final String REGION_VALUE = "region_value";
    public static final String FIRST_FLAG = "first_flag";
    private static final String NewApp = "newApp";

    public static void setAssetsXmlFlag( Context context, boolean flag )
    {
        SharedPreferences setting = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = setting.edit( );

        editor.putBoolean( "assets_flag", flag );
        editor.apply( );
    }

    /**
     * Reads true until setAssetsXmlFlag stores a value.
     */
    public static boolean getAssetsXmlFlag( Context context )
    {
        SharedPreferences setting = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        return setting.getBoolean( "assets_flag", true );
    }
    
    /**
     * getFileFlag and getLauncherKeyFlag read the same file with a default of true, while
     * getKeyFlag defaults to false. An unset key therefore reads differently depending on the
     * getter used.
     */
    public static boolean getFileFlag( Context context,String key )
    {
        SharedPreferences setting = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        return setting.getBoolean( key, true );
    }

    public static void setFileFlag( Context context, String key, boolean flag )
    {
        SharedPreferences setting = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = setting.edit( );

        editor.putBoolean( key, flag );
        editor.apply( );
    }

    public static boolean getLauncherKeyFlag(Context context, String key) {
        SharedPreferences setting = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return setting.getBoolean(key, true);
    }

    public static boolean getKeyFlag( Context context, String key )
    {
        SharedPreferences setting = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        return setting.getBoolean( key, false );
    }

    /**
     * apply writes asynchronously, so the returned true only means the edit was queued.
     */
    public static boolean setKeyFlag( Context context, String key, boolean flag )
    {
        SharedPreferences setting = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = setting.edit( );

        editor.putBoolean( key, flag );
        editor.apply( );
        return true;
    }

    public static String getKeyValue( Context context, String key )
    {
        SharedPreferences setting = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        return setting.getString( key, "" );
    }

    public static boolean setKeyValue( Context context, String key, String value )
    {
        SharedPreferences setting = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = setting.edit( );

        editor.putString( key, value );
        editor.apply( );
        return true;
    }
    /**
     * Uses the application context rather than a passed one and returns null when nothing was
     * stored.
     */
    public static String getNewAppValue(){
    	SharedPreferences setting = ToyotaLauncherApp.getAppContext().getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
    	return setting.getString(NewApp, null);
    }
    public static void setNewAppValue(String pkgName){
    	SharedPreferences setting = ToyotaLauncherApp.getAppContext().getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = setting.edit( );
        editor.putString( NewApp, pkgName );
        editor.apply( );
    }
    /**
     * The fallback is the four-letter string "null", not a null reference, so callers must compare
     * text.
     */
    public static String getCommitdate( Context context )
    {
        SharedPreferences setting = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        return setting.getString( "commitdate", "null" );
    }

    /**
     * Besides storing the date, mirrors it into ScreenInfo.AppInfo_updateDate so readers of that
     * field see the new value straight away.
     */
    public static void setCommitdate( Context context, String date )
    {
        SharedPreferences setting = context.getSharedPreferences( PREFERENCES_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = setting.edit( );
        editor.putString( "commitdate", date ).commit( );
        editor.apply( );
        editor.commit( );
        ScreenInfo.AppInfo_updateDate = date;
    }

    /**
     * Writes the stream to the launcher directory only when no file of that name exists yet;
     * otherwise the stream is returned unread.
     */
    public static InputStream saveToLocal( Context context, InputStream in, String fileName )
    {
        String fullPath = getLauncherDirectory( context ) + "/" + fileName;

        File f = new File( fullPath );
        if( !f.exists( ) )
        {
            inputstreamtofile( in, fullPath );
        }
        return in;
    }

    /**
     * Yields a sibling of the files directory, so ".../files" becomes ".../files_launcher",
     * created on first use; the fixed path is built only when getFilesDir gives null.
     */
    public static String getLauncherDirectory( Context context )
    {
        String path = null;
        File fl = context.getFilesDir( );
        if( fl != null )
        {
            path = fl.getAbsolutePath( );
        }
        if( path == null )
        {
            path = "/data/data/" + context.getPackageName( ) + "/files";
        }
        path = path + "_launcher";
        File f = new File( path );
        if( !f.exists( ) )
        {
            f.mkdir( );
        }
        return path;
    }

    /**
     * Copies in 1 MB chunks until read returns -1, then closes both streams. Any exception, a null
     * input stream included, closes whatever is open, deletes the partly written file and returns
     * false.
     */
    public static boolean inputstreamtofile( InputStream ins, String savePath )
    {
        File file = new File( savePath );
        OutputStream os = null;

        try
        {
            os = new FileOutputStream( file );
            int bytesRead = 0;
            byte[] buffer = new byte[1024 * 1024];

            bytesRead = ins.read( buffer );
            while( bytesRead != -1 )
            {
                os.write( buffer, 0, bytesRead );
                bytesRead = ins.read( buffer );
            }
            if( ins != null )
            {
                try
                {
                    ins.close( );
                }
                catch( IOException e )
                {
                }
            }
            if( os != null )
            {
                try
                {
                    os.close( );
                }
                catch( IOException e )
                {
                }
            }
        }
        catch( Exception e )
        {
            closeQuietly( os );
            closeQuietly( ins );
            file.delete( );
            return false;
        }
        return true;
    }

    private static void closeQuietly( java.io.Closeable c )
    {
        if( c != null )
        {
            try
            {
                c.close( );
            }
            catch( IOException e )
            {
            }
        }
    }

    public static InputStream getXmlFileFromLocal( Context context )
    {
        return getFile( context, getXmlName( ) );
    }

    /**
     * If the asset is missing too, getFromAssets gives null, the copy fails and deletes its file,
     * and this returns null, so callers must check.
     */
    public static InputStream getFile( Context context, String fileName )
    {
        String fullPath = getLauncherDirectory( context ) + "/" + fileName;

        InputStream in = null;

        File f = new File( fullPath );
        if( !f.exists( ) )
        {
            // the copy closes the asset's stream, so the local copy is what is read
            saveToLocal( context, getFromAssets( context, fileName ), fileName );
        }
        // Checked again because the copy above may have created the file.
        if( f.exists( ) )
        {
            try
            {
                in = new FileInputStream( f );
            }
            catch( FileNotFoundException e )
            {
            }
        }
        return in;
    }

    public static Drawable bitmapToDrawable( Bitmap bitmap )
    {
        return new BitmapDrawable( bitmap );
    }

    /**
     * Returns null instead of throwing when the asset cannot be opened.
     */
    public static InputStream getFromAssets( Context context, String fileName )
    {
        InputStream in = null;

        AssetManager am = context.getAssets( );
        try
        {
            in = am.open( fileName );
        }
        catch( IOException e )
        {
            in = null;
        }
        return in;
    }

    /**
     * Keeps the text after the last slash: "a/b/c.png" gives "c.png" and a string with no slash
     * comes back whole. "a/b/" gives "b" because split drops trailing empty strings.
     */
    public static String convertUrlToFileName( String imageUrl )
    {
        String[] tempArray = imageUrl.split( "/" );

        return tempArray[tempArray.length - 1];
    }

    /**
     * Returns the same text as the private HAS_NET_XML constant.
     */
    public static String getHasNetXmlFile( )
    {
        return "has_net_xml";
    }

    public static String getXmlBackupName( )
    {
        return RECOMMEND_XML_BACKUP;
    }

    public static String getXmlName( )
    {
        return RECOMMEND_XML;
    }
}
