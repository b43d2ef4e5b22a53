/*
 * Turns incoming remote requests into callbacks and outgoing request objects into byte payloads,
 * through one shared instance. onReceiveRemoteRequest picks a parser by request id, reads
 * big-endian fields with DataInputStream and calls the matching AccessryProtocolCallBack method;
 * onSendRemoteRequest picks a writer by id and returns the DataOutputStream bytes, or null for an
 * unknown id or a write failure. Parsers return quietly on a null callback or empty data but throw
 * IllegalArgumentException for a callback of another type, and writers throw it when the request
 * object is not the subclass they need.
 */
package jp.selvedex.toyota.aamservice.protocol;

import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.selvedex.toyota.aamservice.event.PPEventFactory;
import jp.selvedex.toyota.aamservice.event.PPMotionEvent;

public class AccessryProtocolMachine extends SACProtocolMachine {
	private static AccessryProtocolMachine st_Instance = null;
	
	/**
	 * Creates the shared instance on first use; destroyInstance only drops the reference, so the
	 * next call here builds a new one.
	 */
	public static synchronized AccessryProtocolMachine instance(){
		if (null == st_Instance) {
			st_Instance = new AccessryProtocolMachine();
		}
		return st_Instance;
	}
	
	public static synchronized void destroyInstance(){
		st_Instance = null;
	}	
	
	private AccessryProtocolMachine(){
	}

	@Override
	public void onReceiveRemoteRequest(int id, byte[] data,
			SACProtocolCallBack callback) {
		// Only ids 0, 2 and 66 are handled; any other id is ignored without a callback.
		switch (id) {
		case 0:
			this.onRemoteAuth(data, callback);
			break;
		case 2:
			this.onRemoteTerminate(data, callback);
			break;
		case 66:
			this.onRemoteKey(data, callback);
			break;
		default:
			break;
		}
		
	}

	@Override
	public byte[] onSendRemoteRequest(RemoteRequestData rrd) {
		if (null == rrd) {
			return null;
		}
		
		byte[] rtnData = null; 
		
		// Ids 1, 3, 65 and 67 have writers; any other id leaves rtnData null.
		switch (rrd.id) {
		case 1:
			rtnData = this.onSendRequestAuth(rrd);
			break;
		case 3:
			rtnData = this.onSendRequestTerminate(rrd);
			break;
		case 65:
			rtnData = this.onSendRequestKey(rrd);
			break;
		case 67:
			rtnData = this.onSendRequestTouch(rrd);
			break;
		}
		return rtnData;
	}

	/**
	 * @param data
	 */
	protected void onRemoteAuth(byte[] data, SACProtocolCallBack callback) {
		if(null == callback || null == data || 0 == data.length){
			return;
		}
		if(!(callback instanceof AccessryProtocolCallBack)){
			throw new IllegalArgumentException("callback unmatched!");
		}
		
		AccessryProtocolCallBack cb = (AccessryProtocolCallBack)callback;
		
		//data prase
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		try {
			// Event 0 starts authentication; event 1 is followed by a result byte where any
			// nonzero value means success. Other event values call nothing, and a missing result
			// byte ends in the caught EOFException with no callback.
			byte byEvent = dis.readByte();
			
			if(0 == byEvent){//authentication begin
				cb.onRemoteAuthBegin();
			}
			else if(1 == byEvent){//authentication end
				byte byResult = dis.readByte();
				cb.onRemoteAuthEnd((byResult == 0)? false:true);
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	protected void onRemoteTerminate(byte[] data, SACProtocolCallBack callback){
		if(null == callback || null == data || 0 == data.length){
			return;
		}
		if(!(callback instanceof AccessryProtocolCallBack)){
			throw new IllegalArgumentException("callback unmatched!");
		}		
		
		AccessryProtocolCallBack cb = (AccessryProtocolCallBack)callback;
		// Only the non-empty check looks at data; its contents are not parsed.
		cb.onRemoteTerminate();
	}
	
	protected void onRemoteKey(byte[] data, SACProtocolCallBack callback){
		if(null == callback || null == data || 0 == data.length){
			return;
		}
		if(!(callback instanceof AccessryProtocolCallBack)){
			throw new IllegalArgumentException("callback unmatched!");
		}			
		
		AccessryProtocolCallBack cb = (AccessryProtocolCallBack)callback;
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		try {
			// Event 0 carries an event id byte then 3 tick bytes; event 1 carries a key status
			// byte, where only 1 means show the keyboard, then the same 3 tick bytes. The id byte
			// is sign-extended when passed as int, so 0x80 arrives as -128.
			byte byEvent = dis.readByte();
			
			if(0 == byEvent){//request source key
				byte byEventID = dis.readByte();
				byte[] byTickes = new byte[3];
				int iReturn = dis.read(byTickes, 0, 3);
				// A short tick field throws IllegalAccessError, an Error that passes the
				// IOException handler and reaches the caller.
				if(3 != iReturn){
					throw new IllegalAccessError("source data error");
				}
				int iTimeTick = byteArray2Int(byTickes);
				cb.onSourceKey(byEventID, iTimeTick);
				
			}
			else if(1 == byEvent){//keyboard toggle
				byte byKeyStatus = dis.readByte();
				byte[] byTickes = new byte[3];
				int iReturn = dis.read(byTickes, 0, 3);
				if(3 != iReturn){
					throw new IllegalAccessError("source data error");
				}
				int iTimeTick = byteArray2Int(byTickes);				
				cb.onKeyboardToggle((1 == byKeyStatus)? true:false, iTimeTick);
				
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	protected byte[] onSendRequestAuth(RemoteRequestData rrd){
		if(!(rrd instanceof RemoteRequestAuthData)){
			throw new IllegalArgumentException("param class type unmatched");
		}
		
		RemoteRequestAuthData rrad = (RemoteRequestAuthData)rrd;
		byte[] resultData = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			// Six bytes: type, info, then reserve as a 4-byte big-endian int; writeByte keeps only
			// the low 8 bits of its argument.
			dos.writeByte(rrad.type);
			dos.writeByte(rrad.info);
			dos.writeInt(rrad.reserve);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		resultData = baos.toByteArray();
		
		return resultData;
	}
	
	protected byte[] onSendRequestTerminate(RemoteRequestData rrd){
		byte[] resultData = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			// No subclass check here, so any request object yields a one-byte payload holding its
			// type.
			dos.writeByte(rrd.type);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		resultData = baos.toByteArray();
		
		return resultData;
	}
	
	protected byte[] onSendRequestKey(RemoteRequestData rrd){
		if(!(rrd instanceof RemoteRequestKeyData)){
			throw new IllegalArgumentException("param class type unmatched");
		}
		
		RemoteRequestKeyData rrkd = (RemoteRequestKeyData)rrd;
		byte[] resultData = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			// Two bytes: type then keycode.
			dos.writeByte(rrkd.type);
			dos.writeByte(rrkd.keycode);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		resultData = baos.toByteArray();
		
		return resultData;

		
	}
	
	protected byte[] onSendRequestTouch(RemoteRequestData rrd){
		if(!(rrd instanceof RemoteRequestTouchData)){
			throw new IllegalArgumentException("param class type unmatched");
		}
		
		RemoteRequestTouchData rrkd = (RemoteRequestTouchData)rrd;
		byte[] resultData = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		MotionEvent motionEvent = rrkd.event;
		if(null == motionEvent){
			return null;
		}
		// The factory receives the inherited s_sdkver; getPointerInfo fills one PPointerInfo per
		// pointer, and a false result means no payload is built.
		PPMotionEvent ppEvent = PPEventFactory.createPPMotionEvent(s_sdkver);
		
		int pointNums = motionEvent.getPointerCount();
		PPMotionEvent.PPointerInfo[] ppIndoArray = new PPMotionEvent.PPointerInfo[pointNums];
		boolean bRet = ppEvent.getPointerInfo(motionEvent, ppIndoArray);
		if(!bRet){
			return null;
		}
		
		long downTime = motionEvent.getDownTime(); 
		long EventTime = motionEvent.getEventTime();
		// Milliseconds since the gesture's first down, narrowed to int and sent as 3 bytes.
		int iActionTime = (int)(EventTime-downTime);
		try {
			byte[] buffer = int2byteArray(iActionTime, 3);
			dos.write(buffer, 0, 3);
			// Layout is 3 time bytes, 1 pointer-count byte, then 5 bytes per pointer (action byte,
			// x short, y short), so two pointers give 3 + 1 + 10 = 14 bytes.
			dos.writeByte((byte)pointNums);
			for (int i = 0; i < pointNums; i++) {
				PPMotionEvent.PPointerInfo info = ppIndoArray[i];
				
				if(null == info){
					throw new IllegalAccessError("PPointerInfo should not be null!");
				}
				
				int iEvent = 0;
				// Down maps to 1, move to 2, up, cancel and outside to -1 (written as 0xFF), and
				// any other action to 0.
				switch (info.action) {
				case MotionEvent.ACTION_DOWN:
					iEvent = 1;
					break;
				case MotionEvent.ACTION_MOVE:
					iEvent = 2;					
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_OUTSIDE:
					iEvent = -1;				
					break;
				default:
					iEvent = 0;
					break;
				}

				// Coordinates are cast to short, so values beyond -32768..32767 wrap.
				short sTouchX = (short) info.x;
				short sTouchY = (short) info.y;
				dos.writeByte((byte)iEvent);
				dos.writeShort(sTouchX);
				dos.writeShort(sTouchY);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		resultData = baos.toByteArray();
		return resultData;
	}

	/**
	 * Every parser casts to this type, so passing any other SACProtocolCallBack subclass with
	 * non-empty data throws IllegalArgumentException.
	 */
	public static abstract class AccessryProtocolCallBack extends SACProtocolCallBack{
		public abstract void onRemoteAuthBegin();
		
		/**
		 * @param result authentication result
		 */
		public abstract void onRemoteAuthEnd(boolean result);
		
		public abstract void onRemoteParkingInfo(boolean result);
		
		public abstract void onRemoteTerminate();
		
		public abstract void onSourceKey(int iKey, int iTicks);
		
		public abstract void onKeyboardToggle(boolean bShowKeyboard, int iTickes);
		
		public abstract void onRequestDislpayInfo();
	}	

}
