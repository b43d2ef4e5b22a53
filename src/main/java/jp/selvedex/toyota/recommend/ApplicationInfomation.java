/*
 * Keeps a catalog of store apps, regions, localized recommendation and compatibility lists and
 * category names, all parsed from an XML feed. The catalog answers filter and sort queries for the
 * current country and category. startXmlDownLoad fetches the feed through asyncImageLoader.
 * processXmlFile parses it into the *Tmp staging lists and accepts it only when its major version
 * matches and its commit date is newer than the saved one. cloneList then copies the staging lists
 * into the live lists that every query reads. Most queries resolve the current country ISO code to
 * a region, then to that region's Localizeitem, and give up or fall back when any link is missing.
 * access() returns one shared instance, so the lists, region, category and mode are global state.
 */
package jp.selvedex.toyota.recommend;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;
import jp.selvedex.toyota.ToyotaLauncher.common.FunctionSupport;
import jp.selvedex.toyota.ToyotaLauncher.common.ScreenInfo;
import jp.selvedex.toyota.ToyotaLauncher.screen.MainActivity;
import jp.selvedex.toyota.aamkit.common.ExtScreenHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApplicationInfomation {
	/**
	 * Used both to fetch the feed as a stream and to load or delete cached icon files.
	 */
	public AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	private List<ImageAndText> regionApplicationList = new ArrayList<ImageAndText>();
	private List<ImageAndText> recommendedAppList = new ArrayList<ImageAndText>();
	private List<ImageAndText> applicationList = new ArrayList<ImageAndText>();
	private List<String> categoryList = new ArrayList<String>();
	private List<Region> regionList = new ArrayList<Region>();
	/**
	 * Staging copies: processXmlFile clears and refills every *Tmp list, and only cloneList moves
	 * their contents into the live lists, so a parse that fails or is rejected leaves the live
	 * data untouched.
	 */
	private List<Region> regionListTmp = new ArrayList<Region>();
	// 所有商店应用列表（来自xml文件）
	private List<ImageAndText> allAppList = new ArrayList<ImageAndText>();
	private List<ImageAndText> allAppListTmp = new ArrayList<ImageAndText>();
	// SUB APP 列表
	private List<SubApp> subAppList = new ArrayList<SubApp>();
	private List<SubApp> subAppListTmp = new ArrayList<SubApp>();
	/**
	 * Per-region lists of sub-app, compatible, recommended and new app IDs, looked up by
	 * getLocalizeFromLocalizeItems.
	 */
	private List<Localizeitem> mLocalizeitemList=new ArrayList<Localizeitem>();
	private List<Localizeitem> mLocalizeitemListTmp=new ArrayList<Localizeitem>();
	/**
	 * Category IDs with their per-language names, read by getCategoryByCategoryId.
	 */
	private List<CategoryItem> mCategoryitemList=new ArrayList<CategoryItem>();
	private List<CategoryItem> mCategoryitemListTmp=new ArrayList<CategoryItem>();
	/**
	 * processXmlFile accepts a feed only when the text of its Version before the first dot equals
	 * this value.
	 */
	private String mMajorVersion = VERSION_13;
	
	/**
	 * Holds a country ISO code despite the name. The literal string "null" is treated like a
	 * missing value by getCountryRegion, so until setRegion is called every region-based lookup
	 * fails. getRegionAppList also accepts "ALL" to match every app.
	 */
	private String currentRegion = "null";
	/**
	 * Compared against localized category names (not IDs) in getApplicationList when in category
	 * mode.
	 */
	private String currentCategory = "ALL";

	public static final String COMPATIBLE_SERVER_URL_DOP="http://feeds.example/additional/Android/";
	public static final String COMPATIBLE_SERVER_URL_DOP_TEST="http://feeds.example:8078/additional/Android/";

	public static final String COMPATIBLE_SERVER_URL_APPRADIO="http://appsinfo.example/appmenu/";
	public static final String COMPATIBLE_SERVER_URL_APPRADIO_TEST="http://appsinfo-test.example/appmenu/";
	
	/**
	 * Static, so it is shared by the feed URL and the icon URLs. It is set only through setPath.
	 */
	private static String httpPath;
	public static final int m_MaxAppNum = 120;
	private static ApplicationInfomation one;
	public static final int  COMPATIBLE_MODE_SUB = 1;
	public static final int  COMPATIBLE_MODE_RECOMMENDED= 2;
	public static final int  COMPATIBLE_MODE_CATEGORY= 3;
	/**
	 * Notified from the download callback only when a newer feed was accepted.
	 */
	private XmlDownloadListener listener = null;
	/**
	 * Set to true after every download callback, whether or not the feed was accepted.
	 */
	private boolean xmlDownloadState = false;
	/**
	 * Index into applicationList. It stays -1 until set, so getCurrentApplication needs a valid
	 * index into the list built by the last getApplicationList call.
	 */
	private int currentApplicationPosition = -1;
	/**
	 * Set only when processXmlFile accepts a feed, and cleared at the start of every parse.
	 */
	private boolean mIsCanCloneList = false;
	/**
	 * Chooses the filter in getApplicationList and the ordering in resortApplist.
	 * COMPATIBLE_MODE_SUB has no branch in either, so in that mode apps are filtered only by
	 * country and device model.
	 */
	private int m_iCompatibleMode = COMPATIBLE_MODE_RECOMMENDED;
	private boolean m_bCompatibleSubMode = false;
	/**
	 * One entry of the parser's stack of open element names.
	 */
	private class tagRecord {
		private String mTagName;
		public tagRecord(String tagName) {
			mTagName = tagName;
		}
	}
	/**
	 * Stack of open XML elements during processXmlFile: the last entry is the innermost open tag,
	 * and entries below it are its ancestors.
	 */
	private ArrayList<tagRecord> tagRecordList = new ArrayList<tagRecord>();
	private static final String VERSION_13="1";
	
	public void setCurrentApplicationPosition(int i) {
		this.currentApplicationPosition = i;
	}
	
	public ImageAndText getCurrentApplication() {
		// Throws IndexOutOfBoundsException from ArrayList when the position is -1 or past the end
		// of the list.
		return applicationList.get(currentApplicationPosition);
	}
	// 路径名
	public void setPath(String path) {
		// A debug preference can override the given path. When its "Use Test Server" flag is set,
		// the argument is ignored and a test URL is picked by the isDOP flag.
		Context context = ToyotaLauncherApp.getAppContext();
		SharedPreferences preferences = context.getSharedPreferences(
				"jp.appradio.extdevice.service.debugsetting",
				Context.MODE_PRIVATE);
		boolean useTestServer = preferences.getBoolean(
				"Use Test Server", false);
		if (useTestServer) {
			if (ToyotaLauncherApp.isDOP()) {
				httpPath = COMPATIBLE_SERVER_URL_DOP_TEST;
			} else {
				httpPath = COMPATIBLE_SERVER_URL_APPRADIO_TEST;
			}
		} else {
			httpPath = new String(path);
		}
	}

	public String getPath() {
		return httpPath;
	}

	// 获取不同国家商店XML文件
	public String getXmlFile() {
		// The feed URL is the server path followed by the file name from Recommend, with no
		// separator added, so the path must end in "/".
		return getPath() + Recommend.getXmlName();
	}

	// 获取国家或地区
	public void setRegion(String region) {
		this.currentRegion = region;
	}

	public String getRegion() {
		return currentRegion;
	}

	// 设置的分类
	public void setCategory(String category) {
		currentCategory = category;
	}

	public String getCategory() {
		return currentCategory;
	}


	private ApplicationInfomation() {
	}

	public  static ApplicationInfomation access() {
		// Lazily created on the first call with no locking. Every caller gets the same object and
		// shares all its state.
		if (one == null) {
			one = new ApplicationInfomation();
		}
		return one;
	}
	public void setSubStatus(boolean status) {
		m_bCompatibleSubMode = status;
	}
	public boolean getSubStatus() {
		return m_bCompatibleSubMode;
	}
	public void setCompatibleMode(int mode) {
		m_iCompatibleMode= mode;
	}
	public boolean isCompatibleMode(int mode) {
		// A plain equality test against the single current mode, so exactly one mode is active at
		// a time.
		if(m_iCompatibleMode==mode) {
			return true;
		}
		return false;
	}
	// 获得当前国家或地区的所有应用列表
	public void getRegionAppList() {
		// Rebuilds the list in place from the live catalog. An app is kept when the region is
		// "ALL" or the app's country data matches it, and when isInvalidModelApp returns true,
		// meaning no catalog entry for that package lists this device model.
		regionApplicationList.clear();
		// Device model ID compared against each app's model list through hasModel.
		int deviceID = FunctionSupport.pGetDeviceModelID();
		for (int i = 0; i < allAppList.size(); i++) {
			ImageAndText imageAndText = allAppList.get(i);
			String curRegion = getRegion();
			if (curRegion.equals("ALL")
					|| imageAndText.searchCountry(curRegion)) {
				if(isInvalidModelApp(imageAndText.getPackageName(),deviceID)) {
					regionApplicationList.add(imageAndText);
				}
			}
		}
	}
	/**
	 *@param: comutry ISO code.
	 *@return Region such as :ASIA,EU...
	 * */
	public String getCountryRegion(String countryISO) {
		// Linear search over every region and each of its countries. The first ISO match wins and
		// its region name is returned. For example, if a region R lists a country with code X,
		// passing X returns R. Null, "null" or an unlisted code gives null.
		if (countryISO == null || countryISO.contentEquals("null")) {
			return null;
		}

		for (int i = 0; i < regionList.size(); i++) {
			Region region = regionList.get(i);
			// 在国家列表里找
			List<Country> countryList = region.getCountryList();
			for (int j = 0; j < countryList.size(); j++) {
				Country country = countryList.get(j);
				String countryISOCode = country.getISOcountryCode();
				if (countryISOCode != null
						&& countryISOCode.contentEquals(countryISO)) {
					return region.getRegion();
				}
			}
		}
		
		return null;
	}
	/**
	 *@param: Region such as :ASIA,EU...
	 *@return the Localizeitem of that region, or null.
	 * */
	public Localizeitem getLocalizeFromLocalizeItems(String region) {
		// Returns the first Localizeitem whose region text equals the argument exactly, or null
		// when none matches.
		if (region == null || region.contentEquals("null")) {
			return null;
		}

		Localizeitem tmpLocalizeItem = null; 
		for (int i = 0; i < mLocalizeitemList.size(); i++) {
			Localizeitem localizeItem = mLocalizeitemList.get(i);
			String regionTmp = localizeItem.getmRegion();
			if (regionTmp != null && regionTmp.contentEquals(region)) {
				tmpLocalizeItem = localizeItem;
				break;
			}
		}
		
		return tmpLocalizeItem;
	}
	
	public void getRecommendedAppList() {
		// Cleared first, so any failed link in the country → region → Localizeitem chain leaves it
		// empty. The result is only stored in the field, not returned.
		recommendedAppList.clear();
		
		String country_region = getCountryRegion(currentRegion);
		if(country_region==null) {
			return;
		}
		
		Localizeitem localizeItem = getLocalizeFromLocalizeItems(country_region);
		if(localizeItem==null) {
			return;
		}
		List<String> recommendAppList = localizeItem.getmRecommendedAppID();
		if (recommendAppList == null) {
			return;
		}
		// Output order follows the recommended ID list, not the catalog. Each ID takes the first
		// catalog app with that package, and IDs without a matching app are skipped.
		for (int i = 0; i < recommendAppList.size(); i++) {
			String packageName = recommendAppList.get(i);
			if (packageName == null) {
				continue;
			}
			for (int j = 0; j < allAppList.size(); j++) {
				ImageAndText imageAndText = allAppList.get(j);
				if (imageAndText != null
						&& imageAndText.getPackageName().contentEquals(
								packageName)) {
					recommendedAppList.add(imageAndText);
					break;
				}
			}
		}
	}

	/**
	 * Returns the category name for an ID. It finds the first CategoryItem with that ID, takes the
	 * name whose language code equals the device locale's language, and otherwise uses the entry
	 * tagged "default". It returns null when the ID is unknown or neither name exists.
	 */
	public String getCategoryByCategoryId(String categoryID) {
		if(categoryID==null) {
			return null;
		}
		
		String categoryString=null;
		// Only the language part of the locale is compared, so regional variants of one language
		// share a category name.
		String language = ToyotaLauncherApp.getAppContext().getResources().getConfiguration().locale.getLanguage();
		if(language==null) {
			language = "default";
		}
		
		for (int i = 0; i < mCategoryitemList.size(); i++) {
			CategoryItem categoryItem = mCategoryitemList.get(i);
			if(categoryItem==null) {
				continue;
			}
			String tmpCategoryID = categoryItem.getmCategoryID();
			
			if(tmpCategoryID!=null  && tmpCategoryID.contentEquals(categoryID)) {
				ArrayList<CategoryStringInfo> categoryStringInfoList = categoryItem.getmCategoryStringInfoList();
				//find category by country
				for (int j = 0; j < categoryStringInfoList.size(); j++) {
					CategoryStringInfo categoryStringInfo = categoryStringInfoList.get(j);
					if(categoryStringInfo==null) {
						continue;
					}
					
					String categoryLanguageCode = categoryStringInfo.getISOLaungageCode();
					if(categoryLanguageCode!=null && categoryLanguageCode.contentEquals(language)) {
						categoryString = categoryStringInfo.getCategoryName();
						break;
					}
				}	

				// Fallback pass, run only when no entry matched the device language.
				if(categoryString==null) {
					//find default category
					for (int j = 0; j < categoryStringInfoList.size(); j++) {
						CategoryStringInfo categoryStringInfo = categoryStringInfoList.get(j);
						if(categoryStringInfo==null) {
							continue;
						}
						
						String categoryLanguageCode = categoryStringInfo.getISOLaungageCode();
						if(categoryLanguageCode!=null && categoryLanguageCode.contentEquals("default")) {
							categoryString = categoryStringInfo.getCategoryName();
							break;
						}
					}					
				}
				// Stops at the first CategoryItem with this ID, even if no name was found for it.
				break;
			}
		}
	
		return categoryString;
	}
	
	// 获得当前国家或地区应用所有已有的应用分类
	public List<String> getCategoryList() {
		// Recomputes the region app list first, so the result always reflects the current region
		// and device model.
		getRegionAppList();
		categoryList.clear();
		// Collects distinct category names in first-seen order. Only apps that are compatible in
		// the current region and whose category ID resolves to a name are counted. For example,
		// apps whose IDs resolve to "Music", "News", "Music" give ["Music", "News"].
		for (int i = 0; i < regionApplicationList.size(); i++) {
			ImageAndText imageAndText = regionApplicationList.get(i);
			if(imageAndText==null) {
				continue;
			}
			
			String packageName = imageAndText.getPackageName();
			//only compatible apps count for categories
			if(packageName==null || !searchLocalizeitemCompatible(packageName)) {
				continue;
			}
			
			String categoryName = getCategoryByCategoryId(imageAndText.getCategoryID());
			if(categoryName==null) {
				continue;
			}
			
			// Linear duplicate check against the names already collected.
			boolean isInList = false;
			for (int j = 0; j < categoryList.size(); j++) {
				if (categoryList.get(j).equals(categoryName)) {
					isInList = true;
					break;
				}
			}
			
			if (!isInList) {
				categoryList.add(categoryName);
			}
		}
		
		return categoryList;
	}
	/**
	 * True only when the app's package is in the recommended IDs of the current region's
	 * Localizeitem. It returns false when any link of the lookup chain is missing.
	 */
	public boolean findRecommendApp(ImageAndText mImageAndText) {
		if(mImageAndText==null || mImageAndText.getPackageName()==null) {
			return false;
		}
		
		String country_region = getCountryRegion(currentRegion);
		if(country_region==null) {
			return false;
		}
		
		Localizeitem localizeItem = getLocalizeFromLocalizeItems(country_region);
		if(localizeItem==null) {
			return false;
		}
		
		List<String> recommendAppList = localizeItem.getmRecommendedAppID();
		if (recommendAppList == null) {
			return false;
		}
		
		for (int i = 0; i < recommendAppList.size(); i++) {
			String packageName = recommendAppList.get(i);
			if (packageName == null) {
				continue;
			}
			
			if(!mImageAndText.getPackageName().contentEquals(packageName)) {
				continue;
			}
			
			return true;
		}

		return false;
	}
	/**
	 * Same lookup as findRecommendApp, but checked against the compatible ID list.
	 */
	public boolean findCompatibleApp(ImageAndText mImageAndText) {
		if(mImageAndText==null || mImageAndText.getPackageName()==null) {
			return false;
		}
		
		String country_region = getCountryRegion(currentRegion);
		if(country_region==null) {
			return false;
		}
		
		Localizeitem localizeItem = getLocalizeFromLocalizeItems(country_region);
		if(localizeItem==null) {
			return false;
		}
		
		List<String> compatibleAppList = localizeItem.getmCompatibleAppID();
		if (compatibleAppList == null) {
			return false;
		}
		
		for (int i = 0; i < compatibleAppList.size(); i++) {
			String packageName = compatibleAppList.get(i);
			if (packageName == null) {
				continue;
			}
			
			if(!mImageAndText.getPackageName().contentEquals(packageName)) {
				continue;
			}
			
			return true;
		}
		
		return false;
	}

	/**
	 * Reorders the given list in place and returns the same object. Each matched name is removed
	 * and appended, so unmatched names keep their order at the front, then come sub-app names in
	 * sub-app ID order, then compatible apps in compatible ID order. If the lookup chain or the
	 * sub-app list is missing, the list is returned unchanged.
	 */
	public ArrayList<CharSequence> sortListByLocalitemSubAppAndCompatible(ArrayList<CharSequence> appNameList) {
		String country_region = getCountryRegion(currentRegion);
		if(country_region==null) {
			return appNameList;
		}
		
		Localizeitem localizeItem = getLocalizeFromLocalizeItems(country_region);
		if(localizeItem==null) {
			return appNameList;
		}
		List<String> mSubAppSubAppList = localizeItem.getmSubAppSubAppID();
		if (mSubAppSubAppList == null) {
			return appNameList;
		}
		
		// Trace with [A, B, C] and sub-app IDs [C, A]: C is moved to the end, giving [A, B, C],
		// then A is moved, giving [B, C, A]. Only the first occurrence of a name is moved.
		for (int i = 0; i < mSubAppSubAppList.size(); i++) {
			String appName = mSubAppSubAppList.get(i);
			
			for (int j = 0; j < appNameList.size(); j++) {
				CharSequence appName2 = appNameList.get(j);
				if (appName2==null) {
					continue;
				}
				
				if(!appName2.toString().contentEquals(appName)) {
					continue;
				}
				
				appNameList.remove(j);
				appNameList.add(appName2);
				break;
			}
		}

		List<String> compatibleAppIDList = localizeItem.getmCompatibleAppID();
		if (compatibleAppIDList == null) {
			return appNameList;
		}
		
		// This pass matches by package name, mapping each label back to its package through
		// MainActivity. An entry that matches both lists ends up in the compatible section,
		// because this pass runs last.
		for (int i = 0; i < compatibleAppIDList.size(); i++) {
			String packageName = compatibleAppIDList.get(i);
			
			for (int j = 0; j < appNameList.size(); j++) {
				CharSequence appName2 = appNameList.get(j);
				String packageName2 =  MainActivity.getPackageNameByLableName(appName2.toString());
				if(appName2==null || packageName2==null) {
					continue;
				}
				if(!packageName2.contentEquals(packageName)) {
					continue;
				}
				
				appNameList.remove(j);
				appNameList.add(appName2);
				break;
			}
		}	

		return appNameList;
	}
	/**
	 * Reorders in place by moving each listed package to the end in list order. getApplicationList
	 * keeps only recommended apps in recommended mode, and only compatible apps in category mode.
	 * So the result follows the recommended or compatible ID order of the current region.
	 */
	public void resortApplist(List<ImageAndText> _applicationList) {
		String country_region = getCountryRegion(currentRegion);
		if(country_region==null) {
			return;
		}
		
		Localizeitem localizeItem = getLocalizeFromLocalizeItems(country_region);
		if(localizeItem==null) {
			return;
		}
		if(isCompatibleMode(COMPATIBLE_MODE_RECOMMENDED)) {
			List<String> packagenameList = localizeItem.getmRecommendedAppID();
			for (int i = 0; i < packagenameList.size(); i++) {			
				String packageName = packagenameList.get(i);

				for (int j = 0; j < _applicationList.size(); j++) {
					ImageAndText imageAndText = _applicationList.get(j);
					if (imageAndText != null
							&& imageAndText.getPackageName().contentEquals(
									packageName)) {
						_applicationList.remove(j);
						_applicationList.add(imageAndText);
					
						break;
					}
				}
			}
		} else if(isCompatibleMode(COMPATIBLE_MODE_CATEGORY)) {
			List<String> compatibleAppList = localizeItem.getmCompatibleAppID();
			for (int i = 0; i < compatibleAppList.size(); i++) {			
				String packageName = compatibleAppList.get(i);

				for (int j = 0; j < _applicationList.size(); j++) {
					ImageAndText imageAndText = _applicationList.get(j);
					if (imageAndText != null
							&& imageAndText.getPackageName().contentEquals(
									packageName)) {
						_applicationList.remove(j);
						_applicationList.add(imageAndText);
					
						break;
					}
				}
			}
		}
	}
	public List<ImageAndText> getApplicationList() {
		// Rebuilt on every call. getCurrentApplication indexes this same list, so positions stay
		// valid only until the next call.
		applicationList.clear();
		final int iMax_ApplicationList_Count = 120;
		int anim_ver = 0;
		int deviceID= FunctionSupport.pGetDeviceModelID();
		String curRegion = getRegion();
		// Filters run in this order: country match, then the mode filter, then the device model,
		// then the cap. Unlike getRegionAppList, there is no "ALL" shortcut here.
		for (int i = 0; i < allAppList.size(); i++) {
			ImageAndText imageAndText = allAppList.get(i);
			if (!imageAndText.searchCountry(curRegion)) {
				continue;
			}
			
			if (isCompatibleMode(COMPATIBLE_MODE_RECOMMENDED)) {
				if(!findRecommendApp(imageAndText)) {
					continue;
				}
			} else if (isCompatibleMode(COMPATIBLE_MODE_CATEGORY)) {
				String categoryName = getCategoryByCategoryId(imageAndText.getCategoryID());
				// In category mode an app is kept only if its localized category name equals
				// currentCategory and it is also in the region's compatible list.
				if(categoryName!=null && currentCategory.equals(categoryName)) {
					if(!findCompatibleApp(imageAndText)) {
						continue;
					}
				}else {
					continue;
				}
			}
			if(!isInvalidModelApp(imageAndText.getPackageName(),deviceID)) {
				continue;
			}
			// The cap is checked before counting, so at most 120 apps are added, and the loop
			// stops at the 121st app that passes all filters.
			if(anim_ver >= iMax_ApplicationList_Count) {
				break;
			}
			anim_ver++;
			applicationList.add(imageAndText);
		}
		resortApplist(applicationList);
		return applicationList;
	}

	
	/**
	 * Drops any country missing a name, ISO code or region. The rest are grouped by region name
	 * into regionListTmp, and a Region is created the first time a name is seen. For example,
	 * countries (X, R1), (Y, R1), (Z, R2) give two regions, with R1 holding two countries.
	 */
	private void addCountry(Country country) {
		if (country == null || country.getCountryName() == null
				|| country.getISOcountryCode() == null
				|| country.getRegion() == null) {
			return;
		}

		for (int i = 0; i < regionListTmp.size(); i++) {
			Region region = regionListTmp.get(i);
			if (region.getRegion().equals(country.getRegion())) {
				region.addCountry(country);
				return;
			}
		}
		Region region = new Region();
		region.setRgeion(country.getRegion());
		region.addCountry(country);
		regionListTmp.add(region);
	}

	public List<Country> getCountryList() {
       // Returns a new list of fresh Country objects filled by clone, flattened across all regions
       // in region order.
       List<Country> countryListTmp = new ArrayList<Country>();		
		for (int i = 0; i < regionList.size(); i++) {
			Region region = regionList.get(i);
			// 添加国家
			List<Country> countryList = region.getCountryList();
            for (int j = 0; j < countryList.size(); j++) {
            	Country country = countryList.get(j);
            	Country tmp = new Country();
            	tmp.clone(country);
            	countryListTmp.add(tmp);
            }
		}
        return countryListTmp;
	}

	public boolean isCanCloneList() {
		return mIsCanCloneList;
	}
	/**
	 * Pushes an element name when its start tag is seen.
	 */
	private void addTagRecord(String tagName) {
		tagRecord tmp = new tagRecord(tagName);
		tagRecordList.add(tmp);
	}

	private void removeTagRecord(String tagName) {
		// Removes the first entry with that name counting from the bottom. That entry is the top
		// of the stack only when no open ancestor has the same name.
		for (int i = 0; i < tagRecordList.size(); i++) {
			tagRecord tmp = tagRecordList.get(i);
			if (tmp.mTagName.contentEquals(tagName)) {
				tagRecordList.remove(i);
				break;
			}
		}
	}

	/**
	 * The innermost open element, which holds the TEXT currently being parsed.
	 */
	private tagRecord getCurrentTagRecord() {
		if (tagRecordList == null || tagRecordList.isEmpty()) {
			return null;
		}

		return tagRecordList.get(tagRecordList.size() - 1);
	}
	// return the parent of the current tag (or the first one if there is none)
	private tagRecord getPreTagRecord() {
		if (tagRecordList == null || tagRecordList.isEmpty()) {
			return null;
		}

		// With one entry the only entry is returned, so near the root the "parent" is the root
		// itself.
		int index = Math.min(tagRecordList.size(), 2);

		return tagRecordList.get(tagRecordList.size() - index);
	}
	// return the X-th ancestor of the current tag (or the first one if there are fewer)
	private tagRecord getPreXTagRecord(int x) {
		if (tagRecordList == null || tagRecordList.isEmpty()) {
			return null;
		}

		// Example: with the stack [Database, Apps, App, Strings, String] and x=2, index = min(5,
		// 3) = 3, so get(2) returns App.
		int index = Math.min(tagRecordList.size(), x + 1);

		return tagRecordList.get(tagRecordList.size() - index);
	}

	public boolean processXmlFile(Context context, InputStream xmlStream) {
		// Locks the same monitor as cloneList, so staging lists are never copied while they are
		// being refilled.
		synchronized (this) {
			if (xmlStream == null) {
				return false;
			}
			// All staging state is reset so each parse starts from an empty catalog. A rejected
			// feed therefore leaves staging holding partial or old data that is never cloned.
			allAppListTmp.clear();
			regionListTmp.clear();
			mLocalizeitemListTmp.clear();
			mCategoryitemListTmp.clear();
			subAppListTmp.clear();
			tagRecordList.clear();
			mIsCanCloneList = false;
			// The parse fills these as elements open and close. Each object is created at its
			// start tag, filled from TEXT events and appended to its staging list at its end tag.
			String commitdate = null;
			String version = null;
			SubApp subApp = null;
			Localizeitem mLocalizeitem =null;
			CategoryItem mCategoryitem=null;
			AppStringInfo appStringInfo = null;
			CategoryStringInfo categoryStringInfo = null;
			Country country = null;
			ImageAndText imageAndText = null;
			try {
				XmlPullParserFactory mXmlPullParserFactory = XmlPullParserFactory
						.newInstance();
				XmlPullParser mXmlPullParser = mXmlPullParserFactory
						.newPullParser();
				mXmlPullParser.setInput(xmlStream, null);
				int eventType = mXmlPullParser.getEventType(); // 获取事件的类型
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String tagName = mXmlPullParser.getName();
					switch (eventType) {
					// After the push, tagRecord_0 is the new element's parent and tagRecord_1 to
					// tagRecord_3 are its grandparent and higher ancestors. Because of the
					// fallback in the helpers, at shallow depth these may all be the root.
					case XmlPullParser.START_TAG:
						if (tagName == null) {
							break;
						}
						addTagRecord(tagName);
						tagRecord tagRecord_0 = getPreTagRecord();
						tagRecord tagRecord_1 = getPreXTagRecord(2);
						tagRecord tagRecord_2 = getPreXTagRecord(3);
						tagRecord tagRecord_3 = getPreXTagRecord(4);
						if (tagRecord_0 == null || tagRecord_0.mTagName == null
								|| tagRecord_1 == null
								|| tagRecord_1.mTagName == null
								|| tagRecord_2 == null
								|| tagRecord_2.mTagName == null
								|| tagRecord_3 == null
								|| tagRecord_3.mTagName == null) {
							break;
						}
						// A new object is started only when the child opens directly under its
						// container, for example Country inside Countries or App inside Apps.
						if (tagRecord_0.mTagName.contentEquals("Countries")
								&& "Country"
										.contentEquals(tagName)) {
							country = new Country();
						} else if (tagRecord_0.mTagName.contentEquals("Apps")
								&& "App".contentEquals(tagName)) {
							imageAndText = new ImageAndText();
						} else if (tagRecord_0.mTagName.contentEquals("SubApps") && "SubApp".contentEquals(tagName)) {
							subApp = new SubApp();
						} else if (tagRecord_0.mTagName.contentEquals("LocalizeItems") && "LocalizeItem".contentEquals(tagName)) {
							mLocalizeitem = new Localizeitem();
						} else if (tagRecord_0.mTagName.contentEquals("Categories") && "CategoryItem".contentEquals(tagName)) {
							mCategoryitem = new CategoryItem();
						} else if (tagRecord_1.mTagName.contentEquals("App")
								&& tagRecord_2.mTagName.contentEquals("Apps")) {
							if (tagRecord_0.mTagName.contentEquals("Strings")
									&& tagName.contentEquals("String")) {
								appStringInfo = new AppStringInfo();
							}
						} else if (tagRecord_1.mTagName.contentEquals("CategoryItem")
								&& tagRecord_2.mTagName.contentEquals("Categories") && tagRecord_0.mTagName.contentEquals("Strings")
								&& tagName.contentEquals("String")) {
							categoryStringInfo = new CategoryStringInfo();
						}
						break;
					// 如果有子节点建议使用如下方式解析
					case XmlPullParser.END_TAG:
						if (tagName == null) {
							break;
						}
						// The closing element is still on the stack here, so tagRecord_0 is again
						// its parent. It is popped only at the end of this case.
						tagRecord_0 = getPreTagRecord();
						tagRecord_1 = getPreXTagRecord(2);
						tagRecord_2 = getPreXTagRecord(3);
						tagRecord_3 = getPreXTagRecord(4);
						if (tagRecord_0 == null || tagRecord_0.mTagName == null
								|| tagRecord_1 == null
								|| tagRecord_1.mTagName == null
								|| tagRecord_2 == null
								|| tagRecord_2.mTagName == null
								|| tagRecord_3 == null
								|| tagRecord_3.mTagName == null) {
							break;
						}
						// A finished object goes into its staging list and its reference is
						// cleared, so later TEXT events cannot write into it.
						if ("Country".contentEquals(tagName)) {
							if (tagRecord_0.mTagName.contentEquals("Countries")) {
								addCountry(country);
								country = null;
							}
						} else if ("App"
								.contentEquals(tagName)) {
							if (tagRecord_0.mTagName.contentEquals("Apps")) {
								allAppListTmp.add(imageAndText);
								imageAndText = null;
							}
						} else if ("SubApp".contentEquals(tagName)) {
							if (tagRecord_0.mTagName.contentEquals("SubApps")) {
								subAppListTmp.add(subApp);
								subApp = null;
							}
						} else if ("LocalizeItem".contentEquals(tagName)) {
							if (tagRecord_0.mTagName.contentEquals("LocalizeItems")) {
								mLocalizeitemListTmp.add(mLocalizeitem);
								mLocalizeitem = null;
							}
						} else if ("CategoryItem".contentEquals(tagName)) {
							if (tagRecord_0.mTagName.contentEquals("Categories")) {
								mCategoryitemListTmp.add(mCategoryitem);
								mCategoryitem = null;
							}
						} else if (tagRecord_1.mTagName
								.contentEquals("App")
								&& tagRecord_2.mTagName.contentEquals("Apps")) {
							// The finished String is attached to the App currently being built,
							// which must still be open at this point.
							if (tagRecord_0.mTagName.contentEquals("Strings")
									&& "String".contentEquals(tagName)) {
								imageAndText.addAppStringinfo(appStringInfo);
							}
						} else if (tagRecord_1.mTagName.contentEquals("CategoryItem") 
								       && tagRecord_2.mTagName.contentEquals("Categories") 
								       && tagRecord_0.mTagName.contentEquals("Strings") 
								       && tagName.contentEquals("String")) {
							mCategoryitem.addCategoryStringInfo(categoryStringInfo);
						}
						// Popped for every end tag that got past the null check above, including
						// elements that were not handled here.
						removeTagRecord(tagName);
						break;
					case XmlPullParser.TEXT: // 处理 text 值
						// Text is routed by the element that directly holds it (tagRecord_4) and
						// by that element's ancestors. The ancestors pick which object is filled,
						// and the element name picks the field. Whitespace between elements also
						// arrives here, but its enclosing chain seldom matches any branch.
						String text = mXmlPullParser.getText();
						tagRecord tagRecord_4 = getCurrentTagRecord();
						tagRecord_0 = getPreTagRecord();
						tagRecord_1 = getPreXTagRecord(2);
						tagRecord_2 = getPreXTagRecord(3);
						tagRecord_3 = getPreXTagRecord(4);

						if (tagRecord_4 == null || tagRecord_4.mTagName == null
								|| tagRecord_0 == null
								|| tagRecord_0.mTagName == null
								|| tagRecord_1 == null
								|| tagRecord_1.mTagName == null
								|| tagRecord_2 == null
								|| tagRecord_2.mTagName == null
								|| tagRecord_3 == null
								|| tagRecord_3.mTagName == null) {
							break;
						}
						// Country fields, from elements nested as Countries > Country > field.
						if (tagRecord_0.mTagName.contentEquals("Country")
								&& tagRecord_1.mTagName.contentEquals("Countries")) {
							if ("CountryName".contentEquals(tagRecord_4.mTagName)) {
								country.setCountryName(text);
							} else if ("ISOcountryCode".equals(tagRecord_4.mTagName)) {
								country.setISOcountryCode(text);
							} else if ("Region".contentEquals(tagRecord_4.mTagName)) {
								country.setRegion(text);
							}
						} else if (tagRecord_0.mTagName.contentEquals("Database")
								&& "Commitdate".contentEquals(tagRecord_4.mTagName)) {
							commitdate = text;
						} else if (tagRecord_0.mTagName.contentEquals("Database")
								&& "Version".contentEquals(tagRecord_4.mTagName)) {
							version = text;
						} else if (tagRecord_0.mTagName.contentEquals("App")
								&& tagRecord_1.mTagName.contentEquals("Apps")) {
							if ("PackageName".contentEquals(tagRecord_4.mTagName)) {
								imageAndText.setPackageName(text);
							} else if ("Country".contentEquals(tagRecord_4.mTagName)) {
								imageAndText.setCountry(text);
							} else if ("InvalidModel".contentEquals(tagRecord_4.mTagName)) {
								imageAndText.setLauncherInvalidModel(text);
							} else if ("DrivingResistant".contentEquals(tagRecord_4.mTagName)) {
								imageAndText.setDrivingResistant(text);
							} else if ("StoreURL".contentEquals(tagRecord_4.mTagName)) {
								imageAndText.setUrl(text);
							} else if ("CategoryID".contentEquals(tagRecord_4.mTagName)) {
								imageAndText.setCategoryID(text);
							} else if ("UpdateDate".contentEquals(tagRecord_4.mTagName)) {
								imageAndText.setUpdateDate(text);
							}
						} else if(tagRecord_2.mTagName.contentEquals("App")
								&& tagRecord_3.mTagName.contentEquals("Apps")) {
							if (tagRecord_1.mTagName.contentEquals("Strings")
									&& tagRecord_0.mTagName.contentEquals("String")) {
								if ("ISOLaungageCode".contentEquals(tagRecord_4.mTagName)) {
									appStringInfo.setISOLaungageCode(text);
								} else if ("DisplayAppName".contentEquals(tagRecord_4.mTagName)) {
									appStringInfo.setAppName(text);
								} else if ("StoreName".contentEquals(tagRecord_4.mTagName)) {
									appStringInfo.setStoreName(text);
								} else if ("Description".contentEquals(tagRecord_4.mTagName)) {
									appStringInfo.setmDescription(text);
								}
							}
						} else if (tagRecord_0.mTagName.contentEquals("SubApp") && tagRecord_1.mTagName.contentEquals("SubApps")) {
							if ("AppName".contentEquals(tagRecord_4.mTagName)) {
								subApp.setAppName(text);
							} else if ("LauncherInvalidModel".contentEquals(tagRecord_4.mTagName)) {
								subApp.setLauncherInvalidModel(text);
							} else if ("AppNameJP".contentEquals(tagRecord_4.mTagName)) {
								subApp.setAppNameJP(text);
							}
						}else if (tagRecord_0.mTagName.contentEquals("LocalizeItem") && tagRecord_1.mTagName.contentEquals("LocalizeItems")) {
							if ("LocalizeRegion".contentEquals(tagRecord_4.mTagName)) {
								mLocalizeitem.setmRegion(text);
							}
						} else if (tagRecord_1.mTagName.contentEquals("LocalizeItem") && tagRecord_2.mTagName.contentEquals("LocalizeItems")) {
							if (tagRecord_0.mTagName.contentEquals("LocalizeSubApp")) {
								if ("SubAppID".contentEquals(tagRecord_4.mTagName)) {
									mLocalizeitem.addSubAppSubAppID(text);
								}
							} else  if (tagRecord_0.mTagName.contentEquals("LocalizeCompatible")) {
								if ("AppID".contentEquals(tagRecord_4.mTagName)) {
									mLocalizeitem.addCompatibleAppID(text);
								}
							} else  if (tagRecord_0.mTagName.contentEquals("LocalizeRecommended")) {
								if ("AppID".contentEquals(tagRecord_4.mTagName)) {
									mLocalizeitem.addRecommendedAppID(text);
								}
							} else  if (tagRecord_0.mTagName.contentEquals("LocalizeNewApp")) {
								if ("AppID".contentEquals(tagRecord_4.mTagName)) {
									mLocalizeitem.addNewAppAppID(text);
								}
							}
						}  else if (tagRecord_0.mTagName.contentEquals("CategoryItem") 
								              && tagRecord_1.mTagName.contentEquals("Categories")) {
							if ("CategoryID".contentEquals(tagRecord_4.mTagName)) {
								mCategoryitem.setmCategoryID(text);
							}
						} else if (tagRecord_2.mTagName.contentEquals("CategoryItem") 
						              && tagRecord_3.mTagName.contentEquals("Categories")
						              && tagRecord_1.mTagName.contentEquals("Strings")
						              && tagRecord_0.mTagName.contentEquals("String")) {
							if ("ISOLaungageCode".contentEquals(tagRecord_4.mTagName)) {
								categoryStringInfo.setISOLaungageCode(text);
							} else if ("CategoryName".contentEquals(tagRecord_4.mTagName)) {
								categoryStringInfo.setCategoryName(text);
							}
						}
						break;
					default:
						break;
					}
					// Advance only after the event is handled, so getName and getText always refer
					// to the current event.
					eventType = mXmlPullParser.next(); // 获取下一个事件类型
				}

				// Takes the part of Version before the first dot. For example, "2.7" gives "2",
				// which must equal mMajorVersion. A version with no dot never matches.
				boolean versionMatched = false;
				if(version != null) {
					int index = version.indexOf(".");
					if(index!=-1) {
						String major = version.substring(0,index);
						versionMatched = major != null && major.contentEquals(mMajorVersion);
					}
				}
				
				if(versionMatched) {
					// With no update date recorded on ScreenInfo, the feed is accepted without
					// comparing dates.
					if(ScreenInfo.AppInfo_updateDate == null) {
						mIsCanCloneList = true;
						Recommend.setCommitdate(context, commitdate);
						return true;
					}
				    // Dates are read at fixed positions: characters 0–3 give the year, 5–6 the
				    // month and 8–9 the day. A missing, short or non-numeric date throws, and the
				    // catch below turns that into false.
				    String savedCommitdate  = Recommend.getCommitdate(context);
				    int  year_saved = Integer.parseInt(savedCommitdate.substring(0, 4));
					int  month_saved = Integer.parseInt(savedCommitdate.substring(5, 7));
					int  day_saved = Integer.parseInt(savedCommitdate.substring(8, 10));
					
					int  year_new = Integer.parseInt(commitdate.substring(0, 4));
					int  month_new = Integer.parseInt(commitdate.substring(5, 7));
					int  day_new = Integer.parseInt(commitdate.substring(8, 10));
					
					 boolean updated = false;
					 // Accepts only a strictly newer date. For example, with the same year and a
					 // new month of 4 against a saved month of 3, the feed is accepted. An equal
					 // date is rejected.
					 if(year_new > year_saved
							 ||(year_new==year_saved&&month_new>month_saved)
							 || (year_new==year_saved&&month_new==month_saved&&day_new>day_saved)){
						 updated = true;
					 }
					
					if(updated) {
						mIsCanCloneList = true;
						Recommend.setCommitdate(context, commitdate);
						return true;
					}
				}
								
			} catch (Exception e) {
				// Any parser, I/O or date error rejects the feed, and the live lists stay
				// unchanged.
				ExtScreenHelper.ExtLog_Debug("processXmlFile return false exception:"
						+ e);
				return false;
			}
		}
		// Reached when the version does not match or the commit date is not newer.
		ExtScreenHelper.ExtLog_Debug("processXmlFile end false.");
		return false;
	}
	//  no nead consider leap year
	public  int compareDate(String dateNew, String dateSaved) {
		// Returns 1 when dateNew is later, 0 when the dates are equal, and -1 when dateNew is
		// earlier. It also returns 0 for null input or any length other than 10, so malformed
		// dates count as unchanged.
		if(dateSaved==null || dateNew==null) {
			return 0;
		}
		
		if(dateSaved.length()!=10 || dateNew.length()!=10) {
			return 0;
		}
		
		int  year_saved = Integer.parseInt(dateSaved.substring(0, 4));
		int  month_saved = Integer.parseInt(dateSaved.substring(5, 7));
		int  day_saved = Integer.parseInt(dateSaved.substring(8, 10));
		
		int  year_new = Integer.parseInt(dateNew.substring(0, 4));
		int  month_new = Integer.parseInt(dateNew.substring(5, 7));
		int  day_new = Integer.parseInt(dateNew.substring(8, 10));

		// Compares year, then month, then day. For example, with the same year and month and days
		// 12 (new) and 9 (saved), it returns 1.
		if(year_saved<year_new) {
			return 1;
		}else if(year_saved==year_new&&month_saved<month_new) { 
			return 1;
		}else if(year_saved==year_new&&month_saved==month_new&&day_saved<day_new) {
			return 1;
		}else if((year_saved==year_new&&month_saved==month_new&&day_saved==day_new)) {
			return 0;
		}

		return -1;
	}
	public void updateAppIcon() {
		// Compares staging against live data, so it is only meaningful after processXmlFile and
		// before cloneList replaces the live lists.
		for(int i=0;i<allAppListTmp.size();i++) {
			ImageAndText tmp = allAppListTmp.get(i);
			if(tmp.getPackageName()==null) {
				continue;
			}
			
			for(int j=0;j<allAppList.size();j++) {
				ImageAndText tmpLocol = allAppList.get(j);
				if(tmpLocol.getPackageName() == null ) {
					continue;
				}
				
				if(!tmpLocol.getPackageName().contentEquals(tmp.getPackageName())) {
					continue;
				}
				
				int compareDate = compareDate(tmp.getUpdateDate(), tmpLocol.getUpdateDate());
				// When the staged entry has a later UpdateDate, the local icon file named after
				// the live entry's image URL is deleted.
				if(compareDate>0) {
					String fileName = Recommend.convertUrlToFileName(tmpLocol.getImageUrl());
					asyncImageLoader.deleteLocolImageFile(fileName);
				}
				break;
			}
		}
	}
	public void cloneList() {
		synchronized (this) {
			// addAll copies references only, so the live and staging lists share the same element
			// objects until the next parse clears staging.
			regionList.clear();
			regionList.addAll(regionListTmp);
			allAppList.clear();
			allAppList.addAll(allAppListTmp);
			subAppList.clear();
			subAppList.addAll(subAppListTmp);
			mLocalizeitemList.clear();
			mLocalizeitemList.addAll(mLocalizeitemListTmp);
			mCategoryitemList.clear();
			mCategoryitemList.addAll(mCategoryitemListTmp);
		}
	}
	public boolean is_install(Context context, String packana,int notSure ) {
		PackageInfo pinfo = null;
		try {
			// Flags 0 requests basic package info. An unknown package raises
			// NameNotFoundException, which leaves pinfo null and returns false.
			pinfo = context.getPackageManager().getPackageInfo(packana, 0);
		} catch (PackageManager.NameNotFoundException e) {
			
		} 
		return pinfo!=null;
	}
	static String removeSpaces(String s) {  
        StringBuilder sb = new StringBuilder();  
        // Removes only the ASCII space character. For example, "A B C" becomes "ABC", while tabs
        // and other whitespace are kept.
        for(int j = 0; j < s.length(); j++) {  
            char c = s.charAt(j);  
            if(c != ' ')  
                sb.append(c);  
        }  
        return sb.toString();  
    } 
	public int  getAppsCount(Context context) {
		// Counts the apps in the current region list that are not installed on the device.
		getRegionAppList();
		int count = 0;
		for(int i=0;i<regionApplicationList.size();i++) {
			ImageAndText tmp = regionApplicationList.get(i);
			if(!is_install(context,tmp.getPackageName(),0)) {
				count++;
			}
		}
		
		return count;
	}
	// no nead to check strings
	public boolean searchLocalizeitemSubAppAndCompatible(String subAppName,String compatibleAppName) {
		// Without a known region, the answer falls back to whether the name is a sub-app in the
		// catalog.
		String country_region = getCountryRegion(currentRegion);
		if(country_region==null) {
			ExtScreenHelper.ExtLog_Debug("searchLocalizeitemSubAppAndCompatible appName:"+subAppName+"coutnryRegion is null");
			if(isSubApp(subAppName)) {
				return true;
			}else {
				return false;
			}
		}
		
		Localizeitem localizeItem = getLocalizeFromLocalizeItems(country_region);
		// A missing Localizeitem or a missing list is treated as permissive and returns true. A
		// name that simply is not listed returns false.
		if(localizeItem==null) {
			ExtScreenHelper.ExtLog_Debug("searchLocalizeitemSubAppAndCompatible appName:"+subAppName+"localItem is null");
			return true;
		}
		ArrayList<String> mSubAppSubAppList = localizeItem.getmSubAppSubAppID();
		if (mSubAppSubAppList == null) {
			ExtScreenHelper.ExtLog_Debug("searchLocalizeitemSubAppAndCompatible appName:"+subAppName+"subAppList is null");
			return true;
		}
		
		for (int i = 0; i < mSubAppSubAppList.size(); i++) {
			String appNameTmp = mSubAppSubAppList.get(i);
			
			if (subAppName!=null&&appNameTmp.contentEquals(subAppName)) {
				ExtScreenHelper.ExtLog_Debug("searchLocalizeitemSubAppAndCompatible appName:"+subAppName+" is in SubApp.");
				return true;
			}
		}
		
		// A null compatibleAppName means only the sub-app list is consulted, so a name missing
		// there is rejected.
		if(compatibleAppName==null) { // for subapp conatins some id's not find
			ExtScreenHelper.ExtLog_Debug("searchLocalizeitemSubAppAndCompatible SubApp Not Find In SubAppList.");
			return false;
		}
		
		ArrayList<String> mCompatibleList = localizeItem.getmCompatibleAppID();
		if (mCompatibleList == null) {
			ExtScreenHelper.ExtLog_Debug("searchLocalizeitemSubAppAndCompatible appName:"+subAppName+"compatibleList is null");
			return true;
		}
		for (int i = 0; i < mCompatibleList.size(); i++) {
			String compatibleTmp = mCompatibleList.get(i);
			if (compatibleTmp.contentEquals(compatibleAppName)) {
				ExtScreenHelper.ExtLog_Debug("searchLocalizeitemSubAppAndCompatible appName:"+subAppName+" is Find in CompatibleList.");
				return true;
			}
		}	
		
		return false;
	}
	/**
	 * The strict form of the compatible check: every missing link, including a null package name,
	 * returns false.
	 */
	public boolean searchLocalizeitemCompatible(String packageName) {
		String country_region = getCountryRegion(currentRegion);
		if(country_region==null) {
			return false;
		}
		
		if(packageName==null) {
			return false;
		}
		
		Localizeitem localizeItem = getLocalizeFromLocalizeItems(country_region);
		if(localizeItem==null) {
			return false;
		}
		ArrayList<String> mCompatibleList = localizeItem.getmCompatibleAppID();
		if (mCompatibleList == null) {
			return false;
		}
		for (int i = 0; i < mCompatibleList.size(); i++) {
			String compatibleTmp = mCompatibleList.get(i);
			if (compatibleTmp.contentEquals(packageName)) {
				return true;
			}
		}	
		
		return false;
	}
	public boolean isInvalidModelApp(String packageName,int deviceID) {
		// Returns true unless a catalog entry with this package lists deviceID in its models. A
		// package not in the catalog therefore also returns true.
		boolean state = searchfindAllApp(packageName, deviceID);
        ExtScreenHelper.ExtLog_Debug("isInvalidModelApp packageName:"+packageName+",state:"+state);
		return state;
	}
	public boolean isNeedShow(String appName,String packageName,int deviceID) {
		// The three checks are combined with AND and short-circuit: the sub-app model check, the
		// catalog model check for the package, then the region's sub-app and compatible lists.
		boolean state = searchSubApp(appName, deviceID);
		
		ExtScreenHelper.ExtLog_Debug("isNeedShow search step 1 appName:"+appName+",packageName:"+packageName+","+"state:"+state);
		
		if(state) {
			state = searchfindAllApp(packageName,deviceID);
			
			ExtScreenHelper.ExtLog_Debug("isNeedShow search step 2 appName:"+appName+",packageName:"+packageName+","+"state:"+state);
		}
		
		if(state) {
			state = searchLocalizeitemSubAppAndCompatible(appName,packageName);
			ExtScreenHelper.ExtLog_Debug("isNeedShow search step 3 appName:"+appName+",packageName:"+packageName+","+"state:"+state);
		}
		
		ExtScreenHelper.ExtLog_Debug("isNeedShow appName:"+appName+",state:"+state);
		
		return state;
	}
	private boolean isSubApp(String appName) {
		if(appName==null) {
			return false;
		}
		// Exact, case-sensitive match on the sub-app's name.
		for(int i=0;i<subAppList.size();i++) {
			SubApp subApp = subAppList.get(i);
			if(subApp==null || subApp.getAppName()==null) {
				continue;
			}
			if(subApp.getAppName().equals(appName)) {
				return true;
			}
		}
		return false;
	}
    private boolean searchSubApp(String appName,int deviceID) {
		// Every sub-app with that name is checked, and any one of them listing the device model
		// hides the app. A name with no entry counts as shown.
		for(int i=0;i<subAppList.size();i++) {
			SubApp subApp = subAppList.get(i);
			if(subApp.getAppName()==null) {
				continue;
			}
			if(!subApp.getAppName().equals(appName)) {
				continue;
			}
			if(subApp.hasModel(deviceID)) {
				return false;
			}
		}
		
		return true;
	}
    private boolean searchfindAllApp(String packageName,int deviceID) {
		// Every entry with the package is checked, not just the first, so duplicate entries can
		// still hide the app.
		for (int i = 0; i < allAppList.size(); i++) {
			ImageAndText imageAndText = allAppList.get(i);
			if(imageAndText.getPackageName() == null) {
				continue;
			}
			if(!imageAndText.getPackageName().equals(packageName)) {
				continue;
			}
			if(imageAndText.hasModel(deviceID)) {
				return false;
			}
		}
		return true;
	}
	// if not find file name, return null;
	private String findUrlByAppName(String appName) {
		// Matches against the name from each app's getAppStingInfo, and the first match wins.
		for(int i=0;i<allAppList.size();i++) {
			ImageAndText imageAndText = allAppList.get(i);
			AppStringInfo appStringInfo = imageAndText.getAppStingInfo();
			if(appStringInfo!=null) { 
 		        if(appStringInfo.getAppName().equals(appName)) {
		    	     return imageAndText.getImageUrl();
			     }
			}
		}
		
		return null;
	}
	private String findUrlByAppPGName(String appPGName) {
		// The first catalog entry with that package wins. Null entries and entries without a
		// package are skipped.
		for(int i=0;i<allAppList.size();i++) {
			ImageAndText imageAndText = allAppList.get(i);
			if(imageAndText!=null&&imageAndText.getPackageName()!=null) {
 		        if(imageAndText.getPackageName().equals(appPGName)) {
		    	     return imageAndText.getImageUrl();
			     }
			}
		}
		
		return null;
	}
	public String findFileNameByAppName(String appName) {
		String url = findUrlByAppName(appName);
		if(url == null) {
			return null;
		}
		// The local file name is derived from the image URL by Recommend.
		return Recommend.convertUrlToFileName(url);
	}
	public String findFileNameByAppPGName(String appPGName) {
		String url = findUrlByAppPGName(appPGName);
		if(url == null) {
			return null;
		}
		return Recommend.convertUrlToFileName(url);
	}
	public Drawable getIconByAppPGName(Context context, String packageName, AsyncImageLoader.ImageCallback callback) {
		String url = findUrlByAppPGName(packageName);
		if (url == null) {
			return null;
		}
		// Icon URLs in the catalog are relative to the current server path.
		String tmpUrl = getPath()+url;
		// Returns whatever loadDrawable returns immediately, and the callback receives any later
		// result. Null is returned early when the package is not in the catalog.
		return asyncImageLoader.loadDrawable(false, 0, context, tmpUrl, callback);
	}
	/**
	 * Gives a position in one combined sequence: sub-app IDs take 0..n-1, and compatible IDs
	 * follow, offset by n. For example, with 3 sub-app IDs a compatible match at index 2 returns
	 * 5. It returns -1 when not found or when a lookup link is missing, and subAppName must not be
	 * null.
	 */
	public int getAppNum(String subAppName, String compatibleAppName) {
		String country_region = getCountryRegion(currentRegion);
		if(country_region==null) {
			return -1;
		}
		
		Localizeitem localizeItem = getLocalizeFromLocalizeItems(country_region);
		if(localizeItem==null) {
			return -1;
		}
		List<String> mSubAppSubAppList = localizeItem.getmSubAppSubAppID();
		if (mSubAppSubAppList == null) {
			return -1;
		}
		
		for (int i = 0; i < mSubAppSubAppList.size(); i++) {
			String appName = mSubAppSubAppList.get(i);
			if (appName!=null&&subAppName.contentEquals(appName)) {
				return  i;
			}
		}
		
		if(compatibleAppName==null) {
			return -1;
		}
		
		int startNum = mSubAppSubAppList.size() ;
		
		List<String> compatibleAppList = localizeItem.getmCompatibleAppID();
		if (compatibleAppList == null) {
			return -1;
		}
		
		for (int i = 0; i < compatibleAppList.size(); i++) {
			String appName = compatibleAppList.get(i);
			if (appName!=null&&compatibleAppName.contentEquals(appName)) {
				return  i+startNum;
			}
		}	
		
		return -1;
	}
	public interface XmlDownloadListener {
		void onDownloadFinish();
	}

	public void setXmlDownloadState(boolean state) {
		xmlDownloadState = state;
	}
	
	public boolean getXmlDownloadState() {
		return xmlDownloadState;
	}
	
	public void setXmlDownloadListener(XmlDownloadListener l) {
		listener = l;
	}
	
	public XmlDownloadListener getXmlDownloadListener() {
		return listener;
	}
	
	// if dest is not exits, create it.
	public static void copyFile(File src, File dst) throws IOException {
		BufferedInputStream is = null;
		BufferedOutputStream ds = null;
		try {
			is = new BufferedInputStream(new FileInputStream(src));
			ds = new BufferedOutputStream(new FileOutputStream(dst));
			int t;
			// Copies in 5 KB chunks until read returns -1.
			int readRegionSize = 5 * 1024;
			byte bt[] = new byte[readRegionSize];
			while ((t = is.read(bt)) != -1) {
				ds.write(bt, 0, t);
			}
			ds.flush();
		} finally {
			// Both streams are closed in finally, so file handles are released even when the copy
			// throws.
			if (is != null)
				is.close();
			if (ds != null)
				ds.close();
		}
	}
	/**
	 * Checked at the start of startXmlDownLoad.
	 */
	private boolean mIsXmlDownLoaded=false;
	public void startXmlDownLoad() {
		if(mIsXmlDownLoaded) {
			// don't download again.
			return;
		}
		final Context tmpContext =ToyotaLauncherApp.getAppContext();
		if(tmpContext==null) {
			return;
		}
		
		// setPath may still replace this base URL with a test server when the debug preference is
		// set.
		if(ToyotaLauncherApp.isDOP()) {
			setPath(COMPATIBLE_SERVER_URL_DOP);
		} else {
			setPath(COMPATIBLE_SERVER_URL_APPRADIO);
		}
		String httpUrl = getXmlFile();
		
		asyncImageLoader.loadInputStream(tmpContext, httpUrl, new AsyncImageLoader.FileCallback() {
			public void fileLoaded(InputStream xmlStream,String url) {
				boolean hasUpdate = false;
				// Runs in the loader's callback. The parse result decides everything that follows.
				hasUpdate = processXmlFile(tmpContext,xmlStream);
				setXmlDownloadState(true);
				if (hasUpdate) {
					// access() returns this same instance, so this copies the newly accepted
					// staging lists into the live lists.
					if (ApplicationInfomation.access().isCanCloneList()) {
						ApplicationInfomation.access().cloneList();
					}
					XmlDownloadListener listener = getXmlDownloadListener();
					final String httpTemplayateUrl = Recommend.getLauncherDirectory(tmpContext) 
							              + "/" + Recommend.getXmlBackupName();
					final String httpUrl = Recommend.getLauncherDirectory(tmpContext) + "/" 
							                   + Recommend.getXmlName();
					String hasNetXmlFile = Recommend.getHasNetXmlFile();
					File aSrcFile = new File(httpTemplayateUrl);
					File aDstFile = new File(httpUrl);
					// The saved feed file is replaced by the backup-named file in the launcher
					// directory: the old destination is deleted first, then the backup is copied
					// over it.
					if(aDstFile.exists()) {
						aDstFile.delete();
					}
					try {
						copyFile(aSrcFile, aDstFile);
					} catch (IOException e) {
						//need re download it at next time.
						Recommend.setCommitdate(tmpContext, null);
						e.printStackTrace();
					}
					// Flag and listener updates run whether or not the copy succeeded.
					Recommend.setKeyFlag(tmpContext, hasNetXmlFile, true);
					if (listener != null) {
						listener.onDownloadFinish();
					}
				}
			}
		});
	}

	public String get3rdAppDefaultName(String packageName) {
		// Returns the app name from the default string info of the first entry with an equal
		// package, or null when no entry matches.
		for(int i=0;i<allAppList.size();i++) {
			ImageAndText imageAndText = allAppList.get(i);
			if(imageAndText.getPackageName().contentEquals(packageName)){
				return imageAndText.getDefaultAppStingInfo().getAppName();
			}
		}
		
		return null;
	}

}
