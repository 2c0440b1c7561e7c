package prg.innards.network.ircp;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;

import org.junit.Test;

/** I2: a multicast channel above 127 in loopback mode, sent and received on the loopback interface */
public class IRCPMulticastTest {
	/**
	 * Volatile, because the receive thread writes it while the test thread reads it.
	 */
	volatile int received = -1;

	@Test
	public void handlerOnChannelReceivesWhatItsSenderSends() throws Exception {
		// The last argument asks for old-school sockets.
		IRCPUDPManager m = IRCPUDPManager.createWithSuggestedID((byte) 20, (byte) 60, 20, true);
		IRCPUDPManager.addPacketHandler(new IRCPUDPReceiver.MulticastPacketHandler((byte) 200, "channel 200", null, (byte) 5, (byte) 6) {
			public void safeHandle(ByteBuffer bb, int length) {
				received = bb.getInt();
			}
		});
		m.update(); // starts the receive threads
		IRCPUDPSender s = IRCPUDPManager.getSenderForID((byte) 200);
		assertTrue(s.forceUseOldschoolSockets()); // as the manager was asked to
		// The packet is resent every 50 ms until one arrives or 5 s pass, since a single datagram
		// may be lost.
		for (long end = System.currentTimeMillis() + 5000; received == -1 && System.currentTimeMillis() < end; Thread.sleep(50))
			s.send((byte) 5, (byte) 6, 4242);
		assertEquals(4242, received);
	}
}
