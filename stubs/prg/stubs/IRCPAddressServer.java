/*
 * Stand-in for the IRCP address-resolution server (outside this project): a small working replacement
 * on UDP port [port] (default 51966) of this machine's loopback address. It remembers each module that
 * sends it a packet (module ID from the header, address and port from where the packet came), answers a
 * table request (major -1, minor 0) with the table (major -1, minor 2), and sends the new table to every
 * module it knows whenever a module joins or moves. Its packets carry module ID 127 as sender.
 * Run: java -cp target/classes:target/test-classes prg.stubs.IRCPAddressServer [port]
 */
package prg.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Map;
import java.util.TreeMap;

import prg.innards.network.ircp.IRCPConstants;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.util.log.Log;

public class IRCPAddressServer implements Runnable, IRCPConstants.ADDRESS_RESOLUTION {
	protected DatagramChannel channel;
	protected Map<Byte, String> places = new TreeMap<Byte, String>(); // module ID -> "robot R at address:port"
	protected Map<Byte, IRCPUDPSender> senders = new TreeMap<Byte, IRCPUDPSender>(); // module ID -> sender that reaches it

	public IRCPAddressServer(int port) throws IOException {
		channel = DatagramChannel.open();
		channel.bind(new InetSocketAddress(IRCPUDPManager.getLoopbackAddress(), port));
		Log.println("IRCP address-resolution server on " + channel.getLocalAddress(), "ircp");
	}

	/** receives packets until the channel fails */
	public void run() {
		ByteBuffer bb = ByteBuffer.allocate(3000);
		while (true) {
			try {
				bb.clear();
				InetSocketAddress from = (InetSocketAddress) channel.receive(bb);
				bb.flip();
				if (bb.limit() < 8 || bb.get(0) != IRCPConstants.HEADER || IRCPUDPUtils.checkSum(bb) != 0)
					continue;
				byte robot = bb.get(1), module = bb.get(4);
				boolean request = false;
				for (int p = 8, length; p + 4 <= bb.limit(); p += length) {
					request |= bb.get(p) == MAJOR_TYPE && bb.get(p + 1) == REQUEST;
					if ((length = bb.getChar(p + 2)) < 4)
						break;
				}
				String place = "robot " + robot + " at " + from.getAddress().getHostAddress() + ":" + from.getPort();
				if (!place.equals(places.get(module))) {
					String old = places.put(module, place);
					senders.put(module, new IRCPUDPSender(robot, from.getAddress().getHostAddress(), from.getPort(), channel, module, 3000, SERVER_MODULE_ID));
					for (IRCPUDPSender s : senders.values())
						sendTable(s);
					Log.println("module " + module + " of " + place + (old == null ? " joined" : " moved") + ", table sent to " + senders.size() + " module(s)", "ircp");
				} else if (request) {
					sendTable(senders.get(module));
				}
			} catch (IOException e) {
				Log.println("address-resolution server stops: " + e, "ircp");
				return;
			}
		}
	}

	/** one table entry a module: type 0, module ID, u16 port, IPv4 address */
	protected void sendTable(IRCPUDPSender to) throws IOException {
		to.startSubPacket(MAJOR_TYPE, TABLE);
		for (Map.Entry<Byte, IRCPUDPSender> e : senders.entrySet()) {
			to.write((byte) 0);
			to.write(e.getKey().byteValue());
			to.write((char) e.getValue().getSender().getPort());
			to.write(InetAddress.getByName(e.getValue().getSender().getRemoteIP()).getAddress(), 0, 4);
		}
		to.finishSubPacket();
		to.finishPacketAndSend();
	}

	public static void main(String[] args) throws IOException {
		new IRCPAddressServer(args.length > 0 ? Integer.parseInt(args[0]) : 51966).run();
	}
}
