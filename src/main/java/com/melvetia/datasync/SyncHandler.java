/*
 * Reassembles multi-frame transfers for SleepSyncManager and passes each complete payload to
 * handlePacket. An ack frame is kept as lastFrame and triggers postAckEvents. A first packet sets
 * the expected length, checksum and trailer, and later frames are appended until that length is
 * reached. The finished payload is then checksummed, acknowledged with lastFrame and the trailer,
 * and decoded. Any other frame resets the counters.
 */
package com.melvetia.datasync;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvetia.context.AppLog;
import com.melvetia.device.ByteUtils;
import com.melvetia.device.GattDevice;
import com.melvetia.fiiapp.ObandApplication;
import com.melvetia.utils.DebugLog;
import com.melvetia.utils.DigestUtil;
import com.melvetia.utils.HexUtils;

final class SyncHandler extends Handler
{
  final SleepSyncManager manager;

  SyncHandler(SleepSyncManager manager)
  {
    this.manager = manager;
  }

  @Override
  public final void handleMessage(Message message)
  {
    byte[] frame = (byte[])message.obj;
    // Recorded before the null check, so a message without a frame still updates lastCommand.
    this.manager.lastCommand = message.what;
    if (frame != null)
    {
      if (ByteUtils.isAck(frame))
      {
        this.manager.lastFrame = frame;
        if (!ByteUtils.checkCrc(frame))
        {
          Toast.makeText(ObandApplication.getInstance(), "CRC16 ERROR", 3).show();
          SleepSyncManager.postAckEvents(this.manager, frame);
          SleepSyncManager.resetReceiveState(this.manager);
        }
        else
        {
          AppLog.info(SleepSyncManager.TAG, "check ack ok>>>>>>>>>>>>>>>>>>>>>>");
          SleepSyncManager.postAckEvents(this.manager, frame);
          SleepSyncManager.resetReceiveState(this.manager);
        }
      }
      else if (ByteUtils.isFirstPacket(frame))
      {
        AppLog.info(SleepSyncManager.TAG, "check l2 first data ok>>>>>>>>>>>>");
        // First packet layout: bytes 2-3 hold the length, 4-5 the checksum and 6-7 the trailer, so
        // fewer than 8 bytes abort the transfer.
        if (frame.length < 8)
        {
          SleepSyncManager.resetReceiveState(this.manager);
          return;
        }
        byte[] lengthBytes = new byte[2];
        System.arraycopy(frame, 2, lengthBytes, 0, 2);
        SleepSyncManager syncManager = this.manager;
        int high = (0xFF & lengthBytes[0]) << 8;
        // The short cast turns lengths from 0x8000 upward negative; the buffer is then empty and
        // no data frame is accepted.
        syncManager.dataLength = (short)(high + (0xFF & lengthBytes[1]));
        byte[] checksumBytes = new byte[2];
        System.arraycopy(frame, 4, checksumBytes, 0, 2);
        this.manager.expectedChecksum = HexUtils.toHexString(checksumBytes);
        this.manager.dataBuffer = new byte[Math.max(0, this.manager.dataLength)];
        this.manager.trailer = new byte[2];
        System.arraycopy(frame, 6, this.manager.trailer, 0, this.manager.trailer.length);
      }
      else if (this.manager.dataLength > 0 && this.manager.receivedLength <= this.manager.dataLength && this.manager.dataBuffer != null && frame.length <= this.manager.dataBuffer.length - this.manager.receivedLength)
      {
        // Accepted only while the frame fits the remaining space: with dataLength 20 and 16 bytes
        // received, a 5-byte frame resets the transfer instead.
        System.arraycopy(frame, 0, this.manager.dataBuffer, this.manager.receivedLength, frame.length);
        SleepSyncManager syncManager = this.manager;
        int received = syncManager.receivedLength;
        syncManager.receivedLength = frame.length + received;
        if (this.manager.receivedLength == this.manager.dataLength)
        {
          // Only the counters are cleared; dataBuffer is still read below.
          SleepSyncManager.resetReceiveState(this.manager);
          String checksum = DigestUtil.checksum(this.manager.dataBuffer);
          // A payload whose checksum differs is dropped and gets no ack.
          if (!TextUtils.isEmpty(checksum) && checksum.equals(this.manager.expectedChecksum))
          {
            if (this.manager.lastFrame != null)
            {
              // the ack carries the packet's trailer in its last two bytes
              System.arraycopy(this.manager.trailer, 0, this.manager.lastFrame, this.manager.lastFrame.length - 2, 2);
              // The ack goes out before the payload is decoded.
              GattDevice.getInstance(null).sendAck(this.manager.lastFrame);
              AppLog.info(SleepSyncManager.TAG, "send ack>>>>>>>>>>>>>>>>>>>");
              DebugLog.log("returnAck:" + HexUtils.toHexString(this.manager.lastFrame));
            }
            SleepSyncManager.handlePacket(this.manager, this.manager.dataBuffer);
          }
        }
      }
      else
      {
        SleepSyncManager.resetReceiveState(this.manager);
      }
    }
  }
}
