package jp.selvedex.toyota.aamkit;

/**
 * What an app gives the service for its certification: the key category, its package and its
 * signature of the two.
 */
public class ToyotaExtCertifiedInfo {
	private final String mKeyCategory;
	private final String mPackageName;
	private final String mPermissionSign;

	public ToyotaExtCertifiedInfo(String keyCategory, String packageName, String permissionSign) {
		mKeyCategory = keyCategory;
		mPackageName = packageName;
		mPermissionSign = permissionSign;
	}

	public String getKeyCategory() {
		return mKeyCategory;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getPermissionSign() {
		return mPermissionSign;
	}
}
