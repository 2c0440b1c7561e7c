package prg.innards.network.ircp;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import org.junit.Test;

/** I4: getSenderForID(module, otherRobot) reaches a module of another robot */
public class IRCPCrossRobotTest {
	@Test
	public void pingAcrossRobotsThenSend() throws Exception {
		String lo = IRCPUDPManager.getLoopbackAddress();
		// module 33 of robot 21: its ping socket (the specific bind wins 47806 from the manager's) and its main socket
		DatagramChannel ar = DatagramChannel.open().setOption(StandardSocketOptions.SO_REUSEADDR, true).bind(new InetSocketAddress(lo, 47806));
		DatagramChannel main = DatagramChannel.open().bind(new InetSocketAddress(lo, 0));
		IRCPUDPManager m = IRCPUDPManager.create((byte) 20, (byte) 60);
		m.update();
		// No sender exists for the other robot's module before a ping answer arrives.
		assertNull(IRCPUDPManager.getSenderForID((byte) 33, (byte) 21));
		ByteBuffer bb = ByteBuffer.allocate(3000);
		InetSocketAddress asker = IRCPPeer.receive(ar, bb, -1, 0);
		assertNotNull(asker);
		// Byte 1 is the destination robot, byte 4 the sending module and byte 5 the destination
		// module. The first int, at byte 12, is the asking robot's ID.
		assertArrayEquals(new int[] {21, 60, 33, 20}, new int[] {bb.get(1), bb.get(4), bb.get(5), bb.getInt(12)});
		// answer as IRCPUDPManager's PingHandler does: our robot ID, to the asker's robot and module
		IRCPUDPSender reply = new IRCPUDPSender(20, asker.getAddress().getHostAddress(), asker.getPort(), main, (byte) 60, 100, (byte) 33);
		reply.startSubPacket((byte) -1, (byte) 1);
		reply.write(21);
		reply.finishSubPacket();
		// The answer goes to the asker: module 60 of robot 20.
		reply.finishPacketAndSendToRobot((byte) 60, (byte) 20);
		IRCPUDPSender s = null;
		for (long end = System.currentTimeMillis() + 5000; (s = IRCPUDPManager.getSenderForID((byte) 33, (byte) 21)) == null && System.currentTimeMillis() < end; Thread.sleep(20))
			m.update();
		assertNotNull(s);
		s.send((byte) 5, (byte) 6, 4242);
		assertNotNull(IRCPPeer.receive(main, bb, 5, 6));
		// The send arrives on the main socket, the one the answer came from, not on the ping
		// socket.
		assertArrayEquals(new int[] {21, 60, 33, 4242}, new int[] {bb.get(1), bb.get(4), bb.get(5), bb.getInt(12)});
	}
}
