/*
 * Loads screen insets and a VR support flag for one model from a DeviceInfo XML file, and keeps
 * them in static fields and in the DeviceScreenInfo preferences. setPath chooses the server base.
 * setScreenPramaByDevice downloads the XML into a backup file, parses it, and copies it over the
 * main file only when its update date is newer than the one this instance last accepted.
 * setScreenPramaByLocFile parses a stored file, or the bundled asset of the same name when none is
 * stored. The single instance from instance() carries the last accepted update date from one call
 * to the next.
 */
package jp.selvedex.toyota.ToyotaLauncher.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.aamkit.ToyotaAdvancedAppModeKit;
import jp.selvedex.toyota.recommend.ApplicationInfomation;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ScreenInfo
{
    /**
     * Insets of the matched model, written by the parser and mirrored to preferences; if the model
     * is not found they keep their earlier values.
     */
    public static int nTop;
    public static int nBottom;
    public static int nLeft;
    public static int nRight;
    /**
     * Raw AAM_VR value of the matched model; only 1 sets mIsDeviceSupport to true.
     */
    public static int nAAM;
    public static int SCREEN_RESOULUTION;
    public static String DeviceInfo_updateDate;
    public static String updateinfo;
    public static String AppInfo_updateDate;
    private static ScreenInfo minstance=new ScreenInfo();
    private String xmlFile= "DeviceInfo.xml";
    /**
     * Downloads land in this file first, so the main file is replaced only after the new content
     * has parsed as newer.
     */
    private String xmlFile_backup=xmlFile+"_backup";
    private static boolean mIsDeviceSupport;
    /**
     * Last update date accepted by this instance; while it is null, the first date parsed is taken
     * without comparison.
     */
    private String oldUpdateDate=null;
    private void setOldUpdateDate(String olddate)
    {
    	oldUpdateDate = olddate;
    }
    private String getOldUpdateDate()
    {
    	return oldUpdateDate;
    }
    public static boolean getDeviceSupport(){
        return mIsDeviceSupport;
    }
    private static String httpPath;
    /**
     * When the debug preference "Use Test Server" is set, a fixed test base chosen by isDOP
     * replaces the given path. getXmlFile appends the file name straight to the base, so the base
     * must end with a slash.
     */
    public void setPath(String path){
    	 boolean usetestserver = ToyotaLauncherApp.getAppContext()
                 .getSharedPreferences("jp.appradio.extdevice.service.debugsetting", 0).getBoolean("Use Test Server", false);
    	if(usetestserver){
    		if(ToyotaLauncherApp.isDOP()){
    			httpPath="http://feeds.example:8078/feeds/LinkwithAutomaker/AdditionalFileServer/Android/";
    		}else{
    			httpPath="http://storage.example/appmenu-a-appsinfo-test/";
	    	}
     	}else{
    		httpPath=new String(path);
     	}
    }
	
	public String getXmlFile(){
		return  (httpPath+xmlFile);
	}

    /**
     * Element names matched by getCurrentTag, also used as preference keys for the insets;
     * UPDATE_DATE and UpdateDate hold the same text.
     */
    final String DEVICE_SCREEN_INFO = "DeviceScreenInfo";
    final String UPDATE_DATE = "UpdateDate";
    final String Model = "model";
    final String Top = "Top";
    final String Bottom = "Bottom";
    final String Left = "Left";
    final String Right = "Right";
    final String UpdateDate = "UpdateDate";
    final String AAM_VR = "AAM_VR";
    public static ScreenInfo instance()
    {
        return minstance;
    }
    /**
     * Network and parse errors from the connection and parser propagate to the caller. The main
     * file is replaced only when parsing the backup returns true, which needs a newer update date
     * and the model's AAM_VR end tag to be reached.
     */
    public void setScreenPramaByDevice(String xmlfilepath,String model,Context p_mcontext) throws IOException, XmlPullParserException{
    	URL url = new URL(xmlfilepath);
    	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();    
    	urlConnection.setRequestMethod("GET");    
    	urlConnection.setRequestProperty("Connection","close");
    	urlConnection.connect();
    	if (urlConnection.getInputStream() != null) {
    		// download into the backup file first; it replaces the main file only if it is newer
    		downLoadFileToLocation(p_mcontext,urlConnection.getInputStream(),xmlFile_backup);
    		if (null != urlConnection) {
    			urlConnection.disconnect();
    		}
    		if(setScreenPramaByLocFile(p_mcontext,xmlFile_backup,model)){
    			String pathName_backup=getDirectory(p_mcontext)+"/"+xmlFile_backup;
    			String pathName=getDirectory(p_mcontext)+"/"+xmlFile;
    			File file_Bacup = new File(pathName_backup);
    			// The old main file is deleted before copying; a copy failure is only printed.
    			File file=new File(pathName);
    			
    			if (file.exists()) {
    				file.delete();
           		}
    			try {
    				ApplicationInfomation.copyFile(file_Bacup,file);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}else{
    		// Parses the main file saved earlier instead of a download.
    		setScreenPramaByLocFile(p_mcontext,xmlFile,model);
    	}
    }
    
    
	/**
	 * Returns the matching tag constant, or "Invalued" for null and any other name, so text inside
	 * unknown elements matches no branch in the parser loop.
	 */
	private String getCurrentTag(String curTagName) {
		if (curTagName == null) {
			return "Invalued";
		}
		if (curTagName.equals(Model)) {
			return Model;
		} else if (curTagName.equals(UpdateDate)) {
			return UpdateDate;
		} else if (curTagName.equals(Top)) {
			return Top;
		} else if (curTagName.equals(Bottom)) {
			return Bottom;
		} else if (curTagName.equals(Left)) {
			return Left;
		} else if (curTagName.equals(Right)) {
			return Right;
		} else if (curTagName.equals(AAM_VR)) {
			return AAM_VR;
		}
		return "Invalued";
	}
    /**
     * Removes any old file of that name in the xml directory, then streams the download into it.
     */
    private void downLoadFileToLocation(Context p_mContext,InputStream inputstream,String pathName)  {
    	
	    	String pathName_backup=getDirectory(p_mContext)+"/"+pathName;
			File file = new File(pathName_backup);
				
			if (file.exists()) {
				file.delete();
			}
			inputstreamtofile(inputstream, pathName_backup);
			
    }

    
/**
 * Returns true only when the file's first UpdateDate is newer than the remembered date and the
 * parser reaches the AAM_VR end tag after the model named p_DeviceName was found. It returns false
 * early when the date is not newer, and false at the end of the document otherwise. The first
 * parse on an instance only remembers its date without setting bNeed, so that call returns false.
 */
public boolean setScreenPramaByLocFile(Context p_mContext,String p_xmpFile,String p_DeviceName) throws XmlPullParserException, IOException 
{
	
	boolean bModelFound = false;
    boolean bNeed  =false;
    String pathName=getDirectory(p_mContext)+"/"+p_xmpFile;
	File file = new File(pathName);
     SharedPreferences sdm = p_mContext.getSharedPreferences(DEVICE_SCREEN_INFO, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = null;
	InputStream xmlfile_Inputstream = null;            
	// A stored copy in the xml directory takes priority over the asset of the same name.
	if(file.exists()){
		xmlfile_Inputstream=new FileInputStream(file);
	}else{
		xmlfile_Inputstream =p_mContext.getAssets().open(p_xmpFile);
	}
	try {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(xmlfile_Inputstream, null);
        
        int eventType = xpp.getEventType();
        String cur_TagName = null;
    	boolean bFristTime=true;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name=null;
        	name = xpp.getName();
            // After a model match, each end tag resets the current tag, so whitespace text between
            // elements is not parsed as a number. The AAM_VR end tag ends the parse, so fields
            // after AAM_VR in a model's entry are never read.
            if(eventType == XmlPullParser.END_TAG)
            {
                if(bModelFound == true)
                {
                    if(cur_TagName.equals(AAM_VR) == true)
                    {
                        return bNeed;
                    }
                    else
                       cur_TagName = "Invalued";

                }
            }
            else if(eventType == XmlPullParser.START_TAG)
            {            
            	cur_TagName = getCurrentTag(name);
				
            }
            else if(eventType == XmlPullParser.TEXT)
            {
      
                // Only the first UpdateDate text in the document is compared. The helpers read
                // characters 0-3, 4-5 and 6-7 as year, month and day, and compare year first, then
                // month, then day.
                if(cur_TagName.equals(UpdateDate)==true &&bFristTime==true)
                { 	
                	bFristTime=false;
                	String text_Date  = xpp.getText();
                	String olddate=getOldUpdateDate();
                	if (olddate==null) {
						ScreenInfo.DeviceInfo_updateDate=text_Date;
						setOldUpdateDate(ScreenInfo.DeviceInfo_updateDate);
					}else{
						int oldyear,oldmonth,oldday;
						int newyear,newmonth,newday;
						oldyear    =        ScreenInfo.instance().getDeviceInfoYear(olddate);
						oldmonth  =       ScreenInfo.instance().getDeviceInfoMonth(olddate);
						oldday      =        ScreenInfo.instance().getDeviceInfoDay(olddate);
						
						newyear    =        ScreenInfo.instance().getDeviceInfoYear(text_Date);
						newmonth  =       ScreenInfo.instance().getDeviceInfoMonth(text_Date);
						newday      =        ScreenInfo.instance().getDeviceInfoDay(text_Date);
						boolean b = newyear>oldyear||
		                        (newyear==oldyear&&newmonth>oldmonth)||
		                        (newyear==oldyear&&newmonth==oldmonth&&newday>oldday);
		                // An older or equal date stops the parse and returns false, leaving every
		                // field as it was.
		                if(!b){
		                	return false;
		                }else{
		                	ScreenInfo.DeviceInfo_updateDate=text_Date;
		                	setOldUpdateDate(text_Date);
		                	bNeed = true;
		                }
								                
					}
				}
                // bModelFound is never cleared, so the method relies on the matched model's AAM_VR
                // end tag to stop before another model's values are read.
                if (cur_TagName.equals(Model)) {
                    String name_model = xpp.getText();
                    if (name_model.equals(p_DeviceName) == true)
                    bModelFound = true;
                } else if (bModelFound == true) {
                    if (cur_TagName.equals(Top)) {
                        // Each inset is parsed as an int, so non-numeric text throws
                        // NumberFormatException, and is saved to preferences under its tag name.
                        nTop = Integer.parseInt(xpp.getText());                    
                        ed = sdm.edit();
                        ed.putInt(Top, nTop);
                        ed.apply();
                    }
                    else if ( cur_TagName.equals(Bottom) ) {
                        nBottom = Integer.parseInt(xpp.getText());                        
                        ed = sdm.edit();
                        ed.putInt(Bottom, nBottom);
                        ed.apply();
                    }
                    else if ( cur_TagName.equals(Left) ) {
                        nLeft = Integer.parseInt(xpp.getText());
                        ed = sdm.edit();
                        ed.putInt(Left, nLeft);
                        ed.apply();
                    }
                    else if ( cur_TagName.equals(Right) ) {
                        nRight = Integer.parseInt(xpp.getText());    
                        ed = sdm.edit();
                        ed.putInt(Right, nRight);
                        ed.apply();
                    }
                    else if ( cur_TagName.equals(AAM_VR) ) {
                        // The support flag is kept only in a static field, not in preferences.
                        nAAM = Integer.parseInt(xpp.getText());    
                        if(nAAM==1){
                            mIsDeviceSupport=true;
                        }
                        else{
                            mIsDeviceSupport=false;
                        }
                    }
                }
            } 
            eventType = xpp.next();
        }
    }
	catch (FileNotFoundException e) {
        // On FileNotFoundException from inside the parse, the stored insets are reset to 0 and VR
        // XML support is switched off; the static fields are left unchanged.
        ed = sdm.edit();
        ed.putInt(Top, 0);
        ed.apply();

        ed = sdm.edit();
        ed.putInt(Bottom, 0);
        ed.apply();

        ed = sdm.edit();
        ed.putInt(Left, 0);
        ed.apply();

        ed = sdm.edit();
        ed.putInt(Right, 0);
        ed.apply();   
        ToyotaAdvancedAppModeKit.tSetGoogleVRXmlSupport(false);          
    }
    finally {
        try {
            // Closes the input in every case; an exception from close is ignored.
            xmlfile_Inputstream.close();
        } catch (IOException e) {
        }
    }

    // Reached at the end of the document when the parse did not stop early with a result.
    return false;
}
   
    /**
     * A date string needs at least 8 characters; a shorter one throws
     * StringIndexOutOfBoundsException, and non-digit characters throw NumberFormatException.
     */
    public int getDeviceInfoYear(String updatedate){
        return Integer.parseInt(updatedate.substring(0, 4));
    }
    public int getDeviceInfoMonth(String updatedate){
        return Integer.parseInt(updatedate.substring(4, 6));
    }
    public int getDeviceInfoDay(String updatedate){
        return Integer.parseInt(updatedate.substring(6, 8));
    }
    
    /**
     * Copies one byte per read, so write(buffer) always writes exactly the byte just read. Both
     * streams are closed afterwards. On any exception both are closed and the partial file is
     * deleted.
     */
    public void inputstreamtofile(InputStream ins,String file){
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[1];
            while ((bytesRead = ins.read(buffer)) != -1) {
                os.write(buffer);
            }
            if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
        } 
        catch (Exception e) {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e1) {
                }
            }
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e1) {
                }
            }
            new File(file).delete();
        }
    }
	  /**
	   * Appends "xml" directly to the app files path and creates that directory if it is missing;
	   * every downloaded and copied XML file is stored there.
	   */
	  private String getDirectory(Context p_mContext) {
          String dir = p_mContext.getFilesDir().getAbsolutePath() + "xml";

          File file = new File(dir);
          if (!file.exists())
              file.mkdir();
          return dir;
	      }
	  
	  /**
	   * Reads from the separate "screeninfo" preferences; a missing key reads as the empty string.
	   */
	  public static String getKeyValue(Context p_context, String keyname) {
		  SharedPreferences sinfo = p_context.getSharedPreferences("screeninfo", Context.MODE_PRIVATE);
		  return sinfo.getString(keyname, "");
	  }
	  
	  /**
	   * Always returns true; apply() writes to disk asynchronously, while reads in this process
	   * see the new value at once.
	   */
	  public static boolean setKeyValue(Context p_context, String keyname, String value) {
		  SharedPreferences screeninfo = p_context.getSharedPreferences("screeninfo", Context.MODE_PRIVATE);
		  SharedPreferences.Editor ed = screeninfo.edit();
		  ed.putString(keyname, value);
          ed.apply();
		  
		  return true;
	  }
}
