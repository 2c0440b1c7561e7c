package prg.innards.network.ircp;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import org.junit.Test;

import prg.innards.appcore.InnardsDefaults;
import prg.stubs.IRCPAddressServer;

/** I3: with IRCP.serverAddress set, modules learn each other from the address-resolution server's table */
public class IRCPServerModeTest {
	@Test
	public void sendersComeFromTheServersTable() throws Exception {
		String lo = IRCPUDPManager.getLoopbackAddress();
		// The same port, 51966, that IRCP.serverAddress implies by default.
		Thread server = new Thread(new IRCPAddressServer(51966));
		server.setDaemon(true);
		server.start();
		InnardsDefaults.setProperty("IRCP.serverAddress", lo); // the port defaults to 51966
		IRCPUDPManager m = IRCPUDPManager.create((byte) 20, (byte) 60);
		// module 33 of robot 20 asks the server for the table, which makes it known
		DatagramChannel peer = DatagramChannel.open().bind(new InetSocketAddress(lo, 0));
		// This goes to the server's port, not to the manager, so the manager learns module 33 only
		// through the server's table.
		new IRCPUDPSender(20, lo, 51966, peer, (byte) 127, 100, (byte) 33).send((byte) -1, (byte) 0);
		IRCPUDPSender s = null;
		for (long end = System.currentTimeMillis() + 5000; (s = IRCPUDPManager.getSenderForID((byte) 33)) == null && System.currentTimeMillis() < end; Thread.sleep(20))
			m.update();
		assertNotNull(s);
		assertEquals(peer.getLocalAddress(), IRCPUDPManager.getAddressOfModule((byte) 33));
		// A module that never contacted the server stays unknown.
		assertNull(IRCPUDPManager.getSenderForID((byte) 34));
		s.send((byte) 5, (byte) 6, 4242);
		ByteBuffer bb = ByteBuffer.allocate(3000);
		assertNotNull(IRCPPeer.receive(peer, bb, 5, 6));
		// Byte 4 is the sending module, the manager's 60.
		assertEquals(60, bb.get(4));
		assertEquals(4242, bb.getInt(12));
	}
}
