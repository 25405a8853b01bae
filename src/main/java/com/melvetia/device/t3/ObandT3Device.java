/*
 * Builds outgoing byte frames for the T3 device with the same layout as the O2 builder. An 8-byte
 * header starting with 0xAB carries the body length, a CRC-16 of the body and the request id. It
 * is followed by a body made of the mode, a zero byte, the command code, a two-byte payload length
 * and the payload. Static fields hold the message and mode codes.
 */
package com.melvetia.device.t3;

import com.melvetia.device.ObandDevice;
import com.melvetia.device.IntByteConverter;
import com.melvetia.utils.Crc16;
import com.melvetia.utils.ByteUtils;

public final class ObandT3Device extends ObandDevice  implements Comparable<ObandDevice>{

    public static int requestCode = 0x01;
    public static int responseCode = 0x02;
    public static int notifyCode = 0x03;
    public static int errorCode = 0x04;

    public static int modeRead = 0x01;
    public static int modeWrite = 0x02;


    /**
     * The body is 5 bytes plus the payload and the frame adds 8 more; a 10-byte payload gives a
     * 15-byte body and a 23-byte frame.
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

        // The checksum is computed over the finished body only, which is why the header is filled
        // after contentData is built.
        byte [] CRC = ByteUtils.toBytes(Crc16.calculate(contentData));
        syncCode [4] = CRC[0];
        syncCode [5] = CRC[1];
        temp = IntByteConverter.intToBytes(requestId,2);
        syncCode [6] = temp[0];
        syncCode [7] = temp[1];
        /**
         * build all
         */
        byte[] Frame= new byte[syncCode.length+contentData.length];
        // Frames longer than 512 bytes come back as null, so a payload above 499 bytes yields no
        // frame.
        if(Frame.length> 512){
            Frame = null;
        }else{
            System.arraycopy(syncCode, 0, Frame, 0, syncCode.length);
            System.arraycopy(contentData, 0, Frame, syncCode.length, contentData.length);
        }

        return Frame;
    }

}
