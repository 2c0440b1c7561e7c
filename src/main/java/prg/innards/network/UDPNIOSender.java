/*
 * Sends datagrams to one fixed remote address and port. It either opens and binds its own
 * DatagramChannel with broadcast enabled, or uses a channel that is passed in and may be shared.
 * Senders that open their own channel also point outgoing multicast at the interface of the remote
 * address when that address belongs to this machine. send() uses the NIO channel, or the channel's
 * DatagramSocket when forceOldschool is set. It logs failures instead of throwing them.
 */
package prg.innards.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import prg.innards.util.log.Log;

/**
 * sends UDP packets to one remote address and port, on its own DatagramChannel or on one it shares
 */
public class UDPNIOSender {
	protected DatagramChannel channel;
	protected InetSocketAddress remote;
	protected boolean forceOldschool;

	public UDPNIOSender(int remotePort, String remoteAddress, boolean forceOldschool) {
		// A null local address binds the channel to an ephemeral port on any local address.
		this(openChannel(null), remotePort, remoteAddress, forceOldschool);
		multicastThroughTargetInterface();
	}

	public UDPNIOSender(int remotePort, int localPort, String remoteAddress, boolean forceOldschool) {
		this(openChannel(new InetSocketAddress(localPort)), remotePort, remoteAddress, forceOldschool);
		multicastThroughTargetInterface();
	}

	/**
	 * A shared channel is used as it is: no options are set here and the multicast interface is
	 * left alone.
	 */
	public UDPNIOSender(DatagramChannel channel, int remotePort, String remoteAddress, boolean forceOldschool) {
		this.channel = channel;
		this.remote = new InetSocketAddress(remoteAddress, remotePort);
		this.forceOldschool = forceOldschool;
	}

	protected static DatagramChannel openChannel(InetSocketAddress local) {
		DatagramChannel dc = null;
		try {
			dc = DatagramChannel.open();
			// Broadcast is enabled so a broadcast address can be a target; without it the send
			// fails.
			dc.setOption(StandardSocketOptions.SO_BROADCAST, true);
			dc.bind(local);
			return dc;
		} catch (IOException e) {
			// The socket is closed before rethrowing, so a failed constructor leaves no port held.
			if (dc != null)
				dc.socket().close();
			throw new RuntimeException("cannot open a UDP channel on " + local, e);
		}
	}

	/**
	 * on a channel opened here whose target is one of this machine's own addresses (loopback mode),
	 * multicast leaves through that address's interface instead of the default route's
	 */
	protected void multicastThroughTargetInterface() {
		try {
			// NetworkInterface.getByInetAddress returns null for an address that is not local, and
			// an unresolved remote has a null address; in both cases the default interface stays.
			NetworkInterface ni = remote.getAddress() == null ? null : NetworkInterface.getByInetAddress(remote.getAddress());
			if (ni != null)
				channel.setOption(StandardSocketOptions.IP_MULTICAST_IF, ni);
		} catch (IOException e) {
			Log.println("cannot send multicast through the interface of " + remote + ": " + e, "ircp");
		}
	}

	/** sends the bytes from the buffer's position to its limit */
	public void send(ByteBuffer bb) {
		try {
			// Both paths consume the buffer from its position to its limit; the old-school path
			// copies those bytes into a new array first.
			if (forceOldschool) {
				byte[] data = new byte[bb.remaining()];
				bb.get(data);
				channel.socket().send(new DatagramPacket(data, data.length, remote));
			} else {
				channel.send(bb, remote);
			}
		} catch (IOException e) {
			// A failed send is only logged, so callers cannot tell that the packet was lost.
			Log.println("failed to send to " + remote + ": " + e, "ircp");
		}
	}

	public String getRemoteIP() {
		// Falls back to the host string when the remote name did not resolve.
		return remote.getAddress() != null ? remote.getAddress().getHostAddress() : remote.getHostString();
	}

	public int getPort() {return remote.getPort();}

	public DatagramChannel getChannel() {return channel;}

	public boolean forceUseOldschoolSockets() {return forceOldschool;}

	public String toString() {
		return "<" + UDPNIOSender.class.getSimpleName() + " to " + getRemoteIP() + ":" + getPort() + ">";
	}
}
