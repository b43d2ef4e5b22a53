/*
 * Frames an event payload into a fixed 1024-byte package and parses such packages back. pkgData
 * writes a 2-byte header, the big-endian total size, the shared sequence counter, this device's
 * SDK level and the type, then the payload, a 2-byte tail and a checksum, leaving the rest zero;
 * unpkgData reads the same fields in order, stores type, payload and sender SDK level in this
 * object and sets isValid. The static s_count is shared by every instance: each successful pkgData
 * raises it by one and each unpkgData that passes the size check overwrites it with the received
 * count.
 */
package jp.selvedex.toyota.aamservice.protocol;

import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.crypto.IllegalBlockSizeException;

/*
 Package_Definision : Header | pkgData_size | count | SDK | DataType | Data | tail | CRC 
 bytes:               2        4              4       4       4         x       2      4
 index:               0        2              6       10      14        18     18+x   20+x

 */

public class PProtocol {
    private static final int HEADER1_LENGTH = 1;
    private static final int HEADER2_LENGTH = 1;
    
    public  static final int PKGDATA_SIZE = 1024;
    
    private static final int SIZE_LENGTH = 4;
    private static final int COUNT_LENGTH = 4;
    private static final int SDK_LENGTH = 4;
    private static final int TYPE_LENGTH = 4;
    private static final int TAIL1_LENGTH = 1;
    private static final int TAIL2_LENGTH = 1;
    private static final int CRC_LENGTH = 4;
    
    /**
     * 22 bytes of fixed fields counting the CRC, which with the 2-byte tail makes 24 bytes of
     * framing around the payload.
     */
    private static final int HEADER_LENGHT = HEADER1_LENGTH + HEADER2_LENGTH + SIZE_LENGTH + COUNT_LENGTH + SDK_LENGTH + TYPE_LENGTH + CRC_LENGTH;
    private static final int TAIL_LENGHT = TAIL1_LENGTH + TAIL2_LENGTH;
    
    public static final int TYPE_INVALID = 0;
    public static final int TYPE_MOTIONEVENT = 1;
    public static final int TYPE_KEYEVENT = 2;
    
    private static final byte[] s_header = {(byte)0x89, (byte)0x89};
    private static final byte[] s_tail = {(byte)0x98, (byte)0x98};
    public static int s_count = 0;
    private static final int s_sdkver = Build.VERSION.SDK_INT;
    public int type = TYPE_INVALID;
    public byte[] data = null;
    public int sdkver_from = 0;
    public boolean isValid = false;
    
    public byte[] pkgData() throws IllegalBlockSizeException{
        if(null == data || 0 == data.length){
            return null;
        }
        // A 10-byte payload gives 10 + 22 + 2 = 34, so at most 1000 payload bytes fit in one
        // package.
        int iTotalSize = data.length + HEADER_LENGHT + TAIL_LENGHT;
        if(iTotalSize > PKGDATA_SIZE){
            throw new IllegalBlockSizeException("Data size is more than PKGDATA_SIZE"); 
        }
        
        byte[] pkgData = new byte[PKGDATA_SIZE];
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        
        try {
            dos.write(s_header);
            
            dos.writeInt(iTotalSize);
            
            dos.writeInt(s_count);
            
            dos.writeInt(s_sdkver);
            
            dos.writeInt(type);
            
            dos.write(data);
            
            dos.write(s_tail);
            
            // The checksum covers everything written so far, header through tail, which is the
            // total size minus 4.
            byte[] temp_bytes = baos.toByteArray();
            int iCRC = caculateCRC(temp_bytes, temp_bytes.length);
            dos.writeInt(iCRC);
            
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        byte[] temp_bytes = baos.toByteArray();
        if(temp_bytes.length > pkgData.length){
            throw new IllegalBlockSizeException("Data size is more than PKGDATA_SIZE"); 
        }
        
        System.arraycopy(temp_bytes, 0, pkgData, 0, temp_bytes.length);
        
        // Raised only after a package is built, so a failed or rejected call does not use up a
        // sequence number.
        s_count+=1;
        
        return pkgData;
    }
    
    /**
     * @param data original
     * @param size original length
     * @return checksum of input data
     */
    private int caculateCRC(byte[] data, int size){
        // Sums the first size bytes as signed values into an int, wrapping on overflow; the two
        // header bytes 0x89 0x89 alone give -119 + -119 = -238. Null, empty or a too-large count
        // gives 0.
        if(null == data || 0 == data.length){
            return 0;
        }
        if(size > data.length){
            return 0;
        }

        int s = 0;
        
        for (int i=0; i<size; i++) {
            s+= data[i];
        }
        
        return s;
    }
    
    public boolean unpkgData(byte[] data){
        if(null == data || 0 == data.length){
            return false;
        }
        // Only a full 1024-byte package is accepted, the length pkgData produces.
        if(PKGDATA_SIZE != data.length){
            return false;
        }
        
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        
        try {
            boolean bHeader = checkHeaders(dis);
            if(!bHeader){
                return false;
            }
            
            int iPkgSize = dis.readInt();
            // Declared sizes from 24 to 1000 pass, so the payload read below is 0 to 976 bytes.
            if(iPkgSize > PKGDATA_SIZE-24 || iPkgSize < HEADER_LENGHT + TAIL_LENGHT){
                return false;
            }
            
            s_count = dis.readInt();
            
            // Stores the sender's SDK level in sdkver_from before the type field is read.
            boolean bValid = checkSDKVer(dis);
            if(!bValid){
                throw new IllegalArgumentException(String.format("Client data with sdk %d is unmatched with Server's sdk %d", sdkver_from, s_sdkver));
            }
            
            type = dis.readInt();
            
            int iDataSize = iPkgSize-HEADER_LENGHT-TAIL_LENGHT;
            this.data = new byte[iDataSize];
            dis.read(this.data);
            
            boolean bValidTail = checkTails(dis);
            if(!bValidTail){
                return false;
            }
            
            int iOffset = 0;
            
            int iCRC = dis.readInt();
            iOffset = iPkgSize - 4;
            // Here data is the raw package parameter, not the field, so the sum covers the first
            // size-minus-4 bytes, header through tail, as pkgData computed it.
            int iCheckSum = caculateCRC(data, iOffset);
            if(iCRC != iCheckSum){
                // On a checksum mismatch or read error the parsed fields are cleared, so no
                // payload is left marked valid.
                isValid = false;
                this.data = null;
                type = TYPE_INVALID;
                sdkver_from = 0;
                return false;
            }
            
            isValid = true;
            
        } catch (IOException e) {
            e.printStackTrace();
            isValid = false;
            this.data = null;
            type = TYPE_INVALID;
            sdkver_from = 0;
            return false;
        }
        
        return true;
    }
    
    private boolean checkSDKVer(DataInputStream dis) throws IOException{
        boolean bSuccess = true;
        int iVer = dis.readInt();
        sdkver_from = iVer;
        
        return bSuccess;
    }
    
    private boolean checkTails(DataInputStream dis) throws IOException{
        byte[] buffer = new byte[2];
        dis.read(buffer);
        
        return Arrays.equals(buffer, s_tail);
    }
    
    private boolean checkHeaders(DataInputStream dis) throws IOException{
        byte[] buffer = new byte[2];
        dis.read(buffer);
        
        return Arrays.equals(buffer, s_header);
    }
    
    /**
     * Reads bytes 2 to 5 as a big-endian int without checking the header; returns -1 for null or
     * for arrays of 24 bytes or fewer.
     */
    public int getpkgDataSize(byte[] pkgData){
        if(null == pkgData || pkgData.length <= HEADER_LENGHT + TAIL_LENGHT){
            return -1;
        }
        
        byte[] buffer = new byte[4];
        System.arraycopy(pkgData, HEADER1_LENGTH+HEADER2_LENGTH, buffer, 0, buffer.length);
        int iSize = byteArray2Int(buffer);
        
        return iSize;
    }
    
    public int getType(byte[] pkgData){
        if(null == pkgData || pkgData.length <= HEADER_LENGHT){
            return TYPE_INVALID;
        }
        
        byte[] buffer = new byte[TYPE_LENGTH];
        // The type starts at byte 14, after the 2 header bytes and the size, count and SDK ints.
        System.arraycopy(pkgData, HEADER1_LENGTH+HEADER2_LENGTH+SIZE_LENGTH+COUNT_LENGTH+SDK_LENGTH, buffer, 0, buffer.length);
        return byteArray2Int(buffer);
    }
    
    private byte[] int2byteArray(int iSrc){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(iSrc);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        
        return baos.toByteArray();
    }
    
    /**
     * Reads the first four bytes big-endian; null, empty or fewer than four bytes give -1.
     */
    private int byteArray2Int(byte[] bytes){
        if(null == bytes || 0 == bytes.length){
            return -1;
        }
        
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);
        
        int iTarget = -1;
        try {
            iTarget = dis.readInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return iTarget;
    }
}
