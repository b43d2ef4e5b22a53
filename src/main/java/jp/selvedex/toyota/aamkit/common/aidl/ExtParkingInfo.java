/*
 * Parcelable pair of ints, a floor count and a current floor, for sending across Binder. Both are
 * written and read back in the order floors then curFloor, so any new field must go at the same
 * position in both methods.
 */
package jp.selvedex.toyota.aamkit.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtParkingInfo implements Parcelable {
	public int floors = 0;
	public int curFloor = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(floors);
    	dest.writeInt(curFloor);
    }

    public static final Creator<ExtParkingInfo> CREATOR = new Creator<ExtParkingInfo>() {
        @Override
        public ExtParkingInfo createFromParcel(Parcel source) {
        	ExtParkingInfo status = new ExtParkingInfo();

            status.floors = source.readInt();
            status.curFloor = source.readInt();

            return status;
        }

        @Override
        public ExtParkingInfo[] newArray(int size) {
            return new ExtParkingInfo[size];
        }
    };
}
