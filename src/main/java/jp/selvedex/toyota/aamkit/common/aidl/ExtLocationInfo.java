/*
 * A location record passed across the binder: latitude and longitude as doubles, and an accuracy
 * code as an int. writeToParcel and createFromParcel must keep the same order, two doubles then an
 * int, or the values land in the wrong fields.
 */
package jp.selvedex.toyota.aamkit.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable location of the head unit: degrees and the TOYOTA_EXT_DEVICE_LOCATION_ACCURACY_* value.
 */
public class ExtLocationInfo implements Parcelable {
	public double latitude = 0;
	public double longitude = 0;
	/**
	 * Stays -1 until a parcel or a copy sets it.
	 */
	public int accuracy = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeDouble(latitude);
    	dest.writeDouble(longitude);
    	dest.writeInt(accuracy);
    }

    public static final Creator<ExtLocationInfo> CREATOR = new Creator<ExtLocationInfo>() {
        @Override
        public ExtLocationInfo createFromParcel(Parcel source) {
        	ExtLocationInfo info = new ExtLocationInfo();
        	info.latitude = source.readDouble();
        	info.longitude = source.readDouble();
        	info.accuracy = source.readInt();
            return info;
        }

        @Override
        public ExtLocationInfo[] newArray(int size) {
            return new ExtLocationInfo[size];
        }
    };
}
