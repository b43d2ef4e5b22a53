/*
 * Holds the language-specific text for one app: an ISO language code, app name, store name and
 * description. Each field has a plain getter and setter with no checks, so any of them may be null
 * until set.
 */
package jp.selvedex.toyota.recommend;

public class AppStringInfo {
	private String ISOLaungageCode;
	private String AppName;
	private String StoreName;
	private String mDescription;

	public String getISOLaungageCode() {
		return ISOLaungageCode;
	}

	public void setISOLaungageCode(String iSOLaungageCode) {
		ISOLaungageCode = iSOLaungageCode;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getStoreName() {
		return StoreName;
	}

	public void setStoreName(String storeName) {
		StoreName = storeName;
	}

	public String getmDescription() {
		return mDescription;
	}

	public void setmDescription(String mDescription) {
		this.mDescription = mDescription;
	}
}
