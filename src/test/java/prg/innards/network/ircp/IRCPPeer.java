package prg.innards.network.ircp;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/** what a test-side IRCP module reads from its own channel */
class IRCPPeer {
	/** fills bb with the next packet whose first sub packet is of the given type; its source, or null after 5 s */
	static InetSocketAddress receive(DatagramChannel c, ByteBuffer bb, int major, int minor) throws Exception {
		// Non-blocking, so receive returns null when nothing is waiting and the 5 s deadline
		// holds.
		c.configureBlocking(false);
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
			bb.clear();
			SocketAddress from = c.receive(bb);
			if (from == null)
				Thread.sleep(10);
			else if (bb.position() > 9 && bb.get(8) == major && bb.get(9) == minor)
				return (InetSocketAddress) from;
		}
		return null;
	}
}
