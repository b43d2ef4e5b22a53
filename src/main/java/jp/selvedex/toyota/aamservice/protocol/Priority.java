/*
 * Immutable record pairing a package name with its parking flag, which certification sets true
 * only when the digest check passes.
 */
package jp.selvedex.toyota.aamservice.protocol;

class Priority {
	private boolean bSendParking;
	private String strPkgName;
	
	public  Priority(boolean sendParking, String packageName) {
		bSendParking = sendParking;
		strPkgName = packageName;
	}
	
	public String getStrPkgName() {
		return strPkgName;
	}
	public boolean isbSendParking() {
		return bSendParking;
	}
}
