/*
 * Builds outgoing byte frames for the O2 device as an 8-byte header followed by a body. The body
 * holds the mode byte, a zero byte, the command code, a two-byte payload length and then the
 * payload. The header begins with 0xAB and a zero byte, then carries the body length, a CRC-16 of
 * the body and the request id. Static fields hold the message and mode codes, and Response maps
 * success to 0 and failure to 1.
 */
package com.melvetia.device.o2;

import com.melvetia.device.ObandDevice;
import com.melvetia.device.IntByteConverter;
import com.melvetia.utils.Crc16;
import com.melvetia.utils.ByteUtils;

public final class ObandO2Device extends ObandDevice  implements Comparable<ObandDevice>{

    public static int requestCode = 0x01;
    public static int responseCode = 0x02;
    public static int notifyCode = 0x03;
    public static int errorCode = 0x04;


    public static int modeRead = 0x01;
    public static int modeWrite = 0x02;


    public static  enum Response{
        SUCCESS(0),
        FAIL(1);
        private int value = 0;
        Response(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Example: mode 1, command 5 and no payload give a 5-byte body and a 13-byte frame; a 3-byte
     * payload gives an 8-byte body and a 16-byte frame.
     */
    public static byte[] buildFrame(int mode ,int commandCode, int requestId, byte[] payload){
        byte[] command = new byte[2];
        /**
         *	MODE
         **/
        command[0] =(byte) mode;
        command[1] =0x00;
        byte[] content = null;
        if(payload==null){
            /**
             * CMD
             */
            byte[] commandLength=new byte[3];
            commandLength[0]=(byte)commandCode;
            /**
             * Payload Length&Payload
             **/
            byte[] temp = IntByteConverter.intToBytes(0,2);
            commandLength[1]= temp[0];
            commandLength[2]= temp[1];
            content = commandLength;
        }else{
            /**
             * CMD
             */
            byte[] commandLength=new byte[3+payload.length] ;
            commandLength[0] = (byte)commandCode;
            /**
             * Payload Length&Payload
             **/
            byte[] temp = IntByteConverter.intToBytes(payload.length,2);
            commandLength[1]= temp[0];
            commandLength[2]= temp[1];
            System.arraycopy(payload,0,commandLength,3, payload.length);
            content = commandLength;
        }

        /**
         Mode & CMD
         */
        byte[] contentData = new byte[command.length+content.length];
        System.arraycopy(command, 0, contentData, 0, command.length);
        System.arraycopy(content, 0, contentData, command.length, content.length);
        /**
         Sync code
         */
        byte[] syncCode = new byte[8];
        syncCode[0] = (byte)0xAB;
        syncCode[1] = 0x00;
        byte[] temp = IntByteConverter.intToBytes(contentData.length,2);
        syncCode [2] = temp[0];
        syncCode [3] = temp[1];

        // The CRC covers only the body, not the header, so it must run after contentData is
        // filled; only the first two bytes of the converted value are stored.
        byte [] CRC = ByteUtils.toBytes(Crc16.calculate(contentData));
        syncCode [4] = CRC[0];
        syncCode [5] = CRC[1];
        // The request id takes the last two header bytes, after the CRC.
        temp = IntByteConverter.intToBytes(requestId,2);
        syncCode [6] = temp[0];
        syncCode [7] = temp[1];
        /**
         * build all
         */
        byte[] Frame= new byte[syncCode.length+contentData.length];
        // Any frame over 512 bytes makes the method return null, so callers must check; the frame
        // is 13 bytes plus the payload, so a 499-byte payload is the largest accepted.
        if(Frame.length> 512){
            Frame = null;
        }else{
            System.arraycopy(syncCode, 0, Frame, 0, syncCode.length);
            System.arraycopy(contentData, 0, Frame, syncCode.length, contentData.length);
        }

        return Frame;
    }


}
