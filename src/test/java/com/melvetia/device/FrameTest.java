package com.melvetia.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvetia.utils.Crc16;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The band frame: its header, the CRC the decoders accept or refuse, and the 20-byte chunks. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	@Test
	public void builtFrameHasHeaderAndPassesCrcUntilChanged() {
		byte[] frame = ObandO2Device.buildPacket(2, 5, 0x0102, new byte[] { 0, 0, 0x27, 0x10 });
		assertArrayEquals(new byte[] { (byte) 0xAB, 0, 0, 9 }, java.util.Arrays.copyOf(frame, 4));
		assertArrayEquals(new byte[] { 2, 0, 5, 0, 4, 0, 0, 0x27, 0x10 }, java.util.Arrays.copyOfRange(frame, 8, 17));
		assertEquals(0x0102, ByteUtils.toInt(new byte[] { frame[6], frame[7] }));
		assertTrue(ByteUtils.isFirstPacket(frame));
		assertFalse(ByteUtils.isAck(frame));
		assertTrue(ByteUtils.checkCrc(frame));
		frame[16] ^= 1;
		assertFalse(ByteUtils.checkCrc(frame));

		byte[] crc = ByteUtils.toBytes(Crc16.calculate(new byte[0]), 2);
		byte[] ack = { (byte) 0xAB, 0x10, 0, 0, crc[0], crc[1], 1, 2 };
		assertTrue(ByteUtils.isAck(ack));
		assertFalse(ByteUtils.isFirstPacket(ack));
		assertTrue(ByteUtils.checkCrc(ack));
		ack[5] ^= 1;
		assertFalse(ByteUtils.checkCrc(ack));
	}

	private static List<Integer> chunks(int payload) {
		CommandQueue queue = CommandQueue.getInstance();
		queue.byteRequestQueue.clear();
		queue.addByteRequest(new CommandPacket(7, ObandO2Device.buildPacket(3, 3, 7, new byte[payload]), null));
		List<Integer> sizes = new ArrayList<Integer>();
		for (CommandPacket p : queue.byteRequestQueue) {
			assertEquals(7, p.getType());
			sizes.add(p.getBytes().length);
		}
		queue.byteRequestQueue.clear();
		return sizes;
	}

	@Test
	public void queueSplitsFramesInto20ByteChunksWithoutAnEmptyOne() {
		assertEquals("[20, 20, 5]", chunks(32).toString());
		assertEquals("[20, 20]", chunks(27).toString());
		assertEquals("[13]", chunks(0).toString());
	}
}
