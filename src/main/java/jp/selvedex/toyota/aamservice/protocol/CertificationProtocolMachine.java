/*
 * Checks a package's key string against a supplied digest and records each package that goes
 * through certification with a parking flag that is true only when the check passed. The digest is
 * MD5 applied twice to the input plus a fixed suffix, written as lowercase hex. List iteration and
 * changes happen while holding the static mPriorityListLock, and lookups use the first entry whose
 * package name matches.
 */
package jp.selvedex.toyota.aamservice.protocol;

import java.security.MessageDigest;
import java.util.ArrayList;

import jp.selvedex.toyota.ToyotaLauncher.app.ToyotaLauncherApp;

/**
 * Certifies packages by comparing a double MD5 digest and keeps
 * the per-package parking permission.
 */
public class CertificationProtocolMachine {
	private static CertificationProtocolMachine st_Instance = null;
	final String PioneerKit = "PionnerKit" ;
	private ArrayList<Priority> mPriorityList = new ArrayList<Priority>();
	/**
	 * Static, so one monitor guards the lists of all instances, including any built with the
	 * public constructor.
	 */
	static byte[] mPriorityListLock = new byte[0];
	
	public CertificationProtocolMachine() {
	}
	
	public static synchronized CertificationProtocolMachine instance(){
		if (st_Instance == null) {
			st_Instance = new CertificationProtocolMachine();
		}
		return st_Instance;
	}	
	
	private static String MD5(String data) {
		// MD5 checksum computation
		String cheksum = "";
		MessageDigest digest = null;
		try {
			digest = java.security.MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return cheksum;
		}
		// Each char is narrowed to its low 8 bits before hashing, so characters above U+00FF do
		// not hash as their UTF-8 form would.
		char[] tmpPswd = data.toCharArray();
		byte[] original = new byte[tmpPswd.length];

		for (int i = 0; i < tmpPswd.length; i++) {
			original[i] = (byte) tmpPswd[i];
		}
		byte[] digestInput = digest.digest(original);

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < digestInput.length; i++) {
			// Each byte becomes two lowercase hex digits, padding values below 16 with a leading
			// 0, so 0x0A gives "0a" and a full digest gives 32 characters.
			int len = 0xff & digestInput[i];
			if (len < 16) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(len));
		}
		cheksum = hexString.toString();
		return cheksum;
	}
	
	private static String encryptmd5(String data){
		char[] chars = data.toCharArray(); 
		int key = 0x6C; 
        
        for(int i = 0; i < chars.length; i++) { 
            chars[i] = (char)(chars[i] ^ key); 
        } 
        
        return new String(chars);		
	}

    /**
     * Certification using MD5 algorithm
     * plaintext   + id key        ->   digest
     *("com.google.android=123456") ("PionnerKit") 
     *
     * @param plaincrt 		eg: com.google.android=123456
     * @param digest 		expected md5(md5(plaincrt + "PionnerKit"))
     * @return true if the digest matches
     */    
	public boolean certificate(String plaincrt, String digest) {
		boolean rst = false; 
		// An empty plaincrt, or a null or empty digest, gives false without hashing.
		if(plaincrt.equals("") || null == digest || digest.equals("")){
			return rst;
		}
		
		String certificate = plaincrt + PioneerKit;
		// For plaincrt "com.example=1" the first MD5 hashes "com.example=1PionnerKit" and the
		// second hashes the 32 hex characters from the first; the comparison is case-sensitive, so
		// an uppercase digest never matches.
		String inlineDigest = MD5(MD5(certificate));

		if (inlineDigest.equals(digest)) {
			rst = true;
		}

		return rst;
	}
	
	/**
	 * @param plaincrt 		eg: com.google.android=123456
	 * @return  idkey_package = md5(md5(plaincrt+"PionnerKit"))
	 */
	public String generate(String plaincrt){
		if(plaincrt.equals("")){
			return null;
		}
		String certificate = plaincrt + PioneerKit;
		String idkey_package = MD5(MD5(certificate));
		
		return idkey_package;
	}
	
	/**
	 * after certification, the package is registered.
	 * If the package is the launcher itself and is already registered, return immediately
	 * 
	 * @param pkginfo package name
	 * @param idkey eg: idkey
	 * @param md5 md5(md5(pkginfo + idkey + "PionnerKit"))
	 * @return true  -->  certification OK
	 *         false -->  certification failed
	 */
	public boolean processCertifcate(String pkginfo, String idkey, String md5){
		synchronized (mPriorityListLock) {
			boolean bRst = certificate(pkginfo+idkey, md5);
			boolean bSendParking = false;
			if (true == bRst) {
				bSendParking = true;
				Priority proptg = new Priority(bSendParking, pkginfo);
				// For the app's own package, an existing entry makes it return true without adding
				// another; other packages get a new entry on every call, so repeated calls add
				// more entries.
				if(pkginfo.equals(ToyotaLauncherApp.getAppContext().getPackageName())) {
					// testLauncher takes the same monitor again, which Java allows because this
					// thread already holds it.
					boolean bTestLauncher = testLauncher();
					if (true == bTestLauncher) {
						return true;
					} else {
						mPriorityList.add(proptg);
					}
				} else {
					mPriorityList.add(proptg);
				}
			}
			else{
				// A failed check is still recorded with the flag false, so is3rdpart reports the
				// package while isAplPriority returns false.
				Priority proptg = new Priority(bSendParking, pkginfo);
				mPriorityList.add(proptg);
			}
			return bRst;	
		}
	}
	
	/**
	 * Records the package with a false parking flag and always returns false.
	 */
	public boolean processUnCertifcateApl(String pkginfo, String s_Fw_Ver, String s_Accessory_Serial){
		synchronized (mPriorityListLock) {
			boolean bRst = false;
			boolean bSendParking = false;
			Priority proptg = new Priority(bSendParking, pkginfo);
			mPriorityList.add(proptg);
			return bRst;	
		}
	}	
	
	public boolean isAplPriority(String pkgnamne){
		if(null == mPriorityList || 0 == mPriorityList.size()){
			return false;
		}
		
		synchronized (mPriorityListLock) {
			for (Priority pp : mPriorityList) {
				if((pp.getStrPkgName()).equals(pkgnamne)){
					// The first matching entry decides; a package with no entry gives false.
					return pp.isbSendParking();
				}
			}
			return false;
		}
	}
	public boolean is3rdpart(String pkgnamne){
		if(null == mPriorityList || 0 == mPriorityList.size()){
			return false;
		}
	
		synchronized (mPriorityListLock) {
			for (Priority pp : mPriorityList) {
				if((pp.getStrPkgName()).equals(pkgnamne)){
					return true;
				}
			}
			return false;
		}
	}
	
	public ArrayList<String> getPkgNameList(){
		// Builds a new list under the lock, in insertion order and with any duplicates, so callers
		// can iterate it without holding the lock.
		ArrayList<String> pkgNameList = new ArrayList<String>();
		synchronized (mPriorityListLock) {
			for (Priority pp : mPriorityList) {
				pkgNameList.add(pp.getStrPkgName());
			}
			return pkgNameList;
		}
	}
	
	public void takeOffApl(String pkgnamne){
		if(null == mPriorityList || 0 == mPriorityList.size()){
			return;
		}
		synchronized (mPriorityListLock) {
			Priority ppRemove = null;
			for (Priority pp : mPriorityList) {
				if((pp.getStrPkgName()).equals(pkgnamne)){
					// Only the first matching entry is removed; later entries for the same package
					// remain.
					ppRemove = pp;
					break;
				}
			}
			if (null != ppRemove) {
				mPriorityList.remove(ppRemove);
			}
		}
	}
	
	private boolean testLauncher() {
		if(null == mPriorityList || 0 == mPriorityList.size()){
			return false;
		}
		synchronized (mPriorityListLock) {
			for (Priority pp : mPriorityList) {
				if((pp.getStrPkgName()).equals(ToyotaLauncherApp.getAppContext().getPackageName())){
					return true;
				}
			}
			return false;
		}
	}
}
