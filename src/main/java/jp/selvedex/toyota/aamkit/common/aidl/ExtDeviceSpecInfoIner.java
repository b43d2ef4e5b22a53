/*
 * Carries six int fields that describe an external device across Binder as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel move them in one fixed order: ID, pointer count,
 * location, remote controller, connected mode, CAN bus controller. The two methods must stay
 * matched, because a field added, removed or moved in only one of them shifts every value after
 * it. Fields not set default to 0.
 */
package jp.selvedex.toyota.aamkit.common.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * external device spec info
 *
 */
public class ExtDeviceSpecInfoIner implements Parcelable {
	/**
	 * ID
	 */
	public int ExtDeviceID = 0;

	public int getExtDeviceID() {
		return ExtDeviceID;
	}

	public void setExtDeviceID(int extDeviceID) {
		this.ExtDeviceID = extDeviceID;
	}

	public int PointerNum;

	public int getPointerNum() {
		return PointerNum;
	}

	public void setPointerNum(int pointerNum) {
		PointerNum = pointerNum;
	}

	// Location Information
	public int LocationDevice;

	public int getLocationDevice() {
		return LocationDevice;
	}

	public void setLocationDevice(int locationDevice) {
		LocationDevice = locationDevice;
	}

	/**
	 * Steering Remote Control
	 */
	public int RemoteController;

	public int getRemoteController() {
		return RemoteController;
	}

	public void setRemoteController(int remoteController) {
		RemoteController = remoteController;
	}

	/**
	 * connect mode
	 */
	private int ConnectedMode = 0;

	public int getConnectedMode() {
		return ConnectedMode;
	}

	public void setConnectedMode(int connectedMode) {
		ConnectedMode = connectedMode;
	}

	/**
	 * CanBus Controller
	 */
	private int CanBusController = 0;

	public int getCanBusController() {
		return CanBusController;
	}

	public void setCanBusController(int canBusController) {
		CanBusController = canBusController;
	}


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// The order written here must be the order createFromParcel reads back.
    	dest.writeInt(ExtDeviceID);
    	dest.writeInt(PointerNum);
    	dest.writeInt(LocationDevice);
    	dest.writeInt(RemoteController);
    	dest.writeInt(ConnectedMode);
    	dest.writeInt(CanBusController);
    }

    public static final Creator<ExtDeviceSpecInfoIner> CREATOR = new Creator<ExtDeviceSpecInfoIner>() {
        @Override
        public ExtDeviceSpecInfoIner createFromParcel(Parcel source) {
        	ExtDeviceSpecInfoIner status = new ExtDeviceSpecInfoIner();
        	// ConnectedMode and CanBusController are private, but the creator is nested in this
        	// class, so it can set them directly.
        	status.ExtDeviceID = source.readInt();
        	status.PointerNum = source.readInt();
        	status.LocationDevice = source.readInt();
        	status.RemoteController = source.readInt();
        	status.ConnectedMode = source.readInt();
        	status.CanBusController = source.readInt();

            return status;
        }

        @Override
        public ExtDeviceSpecInfoIner[] newArray(int size) {
            // Returns an array of the requested size whose elements are all null.
            return new ExtDeviceSpecInfoIner[size];
        }
    };
}
