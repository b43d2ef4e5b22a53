/*
 * Wraps a native encoder/decoder reached through an integer handle that the native create call
 * returns when each object is built. A zero handle means no native instance, either because
 * creation failed or because destroy ran, and every public method then returns null or false.
 * Encoding and decoding go through fixed 2560-byte per-instance buffers that the native side
 * fills, and only the reported length is copied into fresh arrays for the caller. The handle is
 * freed by destroy, or by finalize if destroy was never called.
 */
package jp.selvedex.toyota.aamservice.pformat;

public class PFormatEngine {
    static {
        try
        {
            // Load library libXxx.so, where Xxx is the string
            // "Xxx" in the parameter.
            System.loadLibrary("PFormat");
        }
        catch (UnsatisfiedLinkError ule)
        {
            // If the library failed to load, display
            // an error message.
            System.out.println("load library failed.");
            System.out.println(ule.toString());
        }
    }
        
    /**
     * Runs before the constructor body, so the constructor can test whether native creation
     * produced a handle; if the library failed to load, this native call throws
     * UnsatisfiedLinkError.
     */
    private int nativeInstance = create();
    private boolean mbInit = false;
    
    private byte[] mEncodeBuffer = null;
    private byte[] mDecodeBuffer = null;
    private byte[] mDecodeID = null;
    
    private PFormatEngine(){
         if (nativeInstance != 0) {
        	 initialize(nativeInstance);
        	 mEncodeBuffer = new byte[2560];
        	 mDecodeBuffer = new byte[2560];
        	 mDecodeID = new byte[1];
         }
    }
    
    public static PFormatEngine createPFormatEngine(){
        return new PFormatEngine();
    }
    
    public void destroy(){
        if(nativeInstance != 0)
        {
            destroy(nativeInstance);
            nativeInstance = 0;// Prevent double destroy() called
            mEncodeBuffer = null;
            mDecodeBuffer = null;
            mDecodeID = null;
        }
    }
    
    public byte[] encode(byte byID, byte[] byData, int iDataLen){
        if(nativeInstance != 0){
            // The native call writes into mEncodeBuffer and returns the byte count, with zero or
            // less meaning failure; a return of 10 yields a new 10-byte array copied from the
            // buffer start, so the buffer can be reused on the next call.
            int iReponseLen = encode(nativeInstance, byID, byData, iDataLen, mEncodeBuffer);
        
            if(iReponseLen <= 0){
                return null;
            }
            else{
                byte[] byResult = new byte[iReponseLen];
                System.arraycopy(mEncodeBuffer, 0, byResult, 0, iReponseLen);
                return byResult;
            }
        }
        
        return null;
    }
    
    public boolean decode(byte[] byData, int iDataLen){
        if(nativeInstance != 0){
            return decode(nativeInstance, byData, iDataLen);
        }
        
        return false;
    }
    
    public boolean getDecodedResult(PFormatData pfData){
        if(nativeInstance != 0){
            // Fills mDecodeID[0] and mDecodeBuffer and returns the payload length; pfData is
            // changed only when that length is positive.
            int iDataLen = getDecodedResult(nativeInstance, mDecodeID, mDecodeBuffer);
            if(iDataLen > 0){
                pfData.id = mDecodeID[0];
                pfData.buffer = new byte[iDataLen];
                System.arraycopy(mDecodeBuffer, 0, pfData.buffer, 0, iDataLen);
                return true;
            }
            
        }
        
        return false;
    }
    
    /**
     * id stays -1 and buffer null until a successful getDecodedResult fills them.
     */
    static public class PFormatData{
        public byte id = -1;
        public byte[] buffer = null;
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        
        if(nativeInstance != 0)
        {
            destroy(nativeInstance);
            nativeInstance = 0;
        }
    }
    
    private native int  create();
    private native void initialize(int ins);
    private native void destroy(int ins);
    private native int encode(int ins, byte byID, byte[] byData, int iDataLen, byte[] byResult);
    private native boolean decode(int ins, byte[] byData, int iDataLen);
    private native int getDecodedResult(int ins, byte[] byID, byte[] byData);
}
