package com.melvetia.device;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The band frame goes out in 20-byte chunks. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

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
