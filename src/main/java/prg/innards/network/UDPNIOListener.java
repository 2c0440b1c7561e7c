/*
 * Receives UDP datagrams on a daemon thread that update() starts the first time it is called. In
 * the default threadsafe mode, each datagram lands in a scratch buffer, is copied into a ring of
 * fixed-size buffers under the ring's lock, and later update() calls hand it to processBuffer,
 * oldest first, on the caller's thread. In non-threadsafe mode the receive thread calls
 * processBuffer on the scratch buffer directly. The constructors choose the socket: an NIO channel
 * that is given or bound here, a multicast socket, or a plain DatagramSocket when address reuse
 * cannot be set through NIO. Subclasses override processBuffer and can call
 * whereDidThisBufferComeFrom() inside it.
 */
package prg.innards.network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

import prg.innards.util.log.Log;

/**
 * receives UDP packets on a daemon thread into a ring of buffers; update() hands them,
 * oldest first, to processBuffer on the caller's thread (or the receive thread does so
 * itself when the update is not threadsafe)
 */
public class UDPNIOListener implements Runnable {
	/**
	 * If set, bind() ignores a failure to set SO_REUSEADDR and binds the NIO channel without it,
	 * instead of falling back to a plain DatagramSocket.
	 */
	protected static boolean useNIORegardlessOfReuseError = false;

	/** the socket packets are received on, through NIO or a plain DatagramSocket */
	public static class ListenerChannel {
		/**
		 * Null when the listener wraps a plain or multicast socket; receive() then uses the
		 * blocking DatagramPacket path.
		 */
		protected DatagramChannel nio;
		/**
		 * Always set: for NIO it is the channel's own socket, so setAddress and close work the
		 * same way in both cases.
		 */
		protected DatagramSocket socket;

		public ListenerChannel(DatagramChannel nio) {
			this.nio = nio;
			this.socket = nio.socket();
		}

		public ListenerChannel(DatagramSocket socket) {
			this.socket = socket;
		}

		public DatagramSocket getSocket() {return socket;}

		/**
		 * Both paths leave the datagram between position 0 and the limit. A datagram larger than
		 * the buffer is cut to its capacity by the socket.
		 */
		protected SocketAddress receive(ByteBuffer bb) throws IOException {
			bb.clear();
			if (nio != null) {
				SocketAddress from = nio.receive(bb);
				bb.flip();
				return from;
			}
			// Uses the buffer's backing array, so it needs a heap buffer; every buffer here comes
			// from ByteBuffer.allocate.
			DatagramPacket p = new DatagramPacket(bb.array(), bb.capacity());
			socket.receive(p);
			// Position stays 0 after clear(), so only the limit needs setting.
			bb.limit(p.getLength());
			return p.getSocketAddress();
		}
	}

	public ListenerChannel channel;
	public InetSocketAddress address;
	/**
	 * True only once a socket is open; update() and setAddress() do nothing while it is false.
	 */
	protected boolean created = false;
	/**
	 * True means packets are queued and processed in update() on the caller's thread. False means
	 * the receive thread processes each one as it arrives.
	 */
	protected boolean threadsafe = true;
	/**
	 * Controls what happens to a new packet when all ring slots are full: true drops the oldest
	 * queued one, false drops the new one.
	 */
	protected boolean overwrite;
	protected boolean paused = false;
	protected Thread receiveThread;

	/**
	 * Each datagram is received here first and then copied into a ring slot, so a full ring never
	 * stops a receive.
	 */
	protected ByteBuffer scratch;
	protected ByteBuffer[] buffers;
	protected SocketAddress[] sources;
	/**
	 * readIndex is the oldest queued slot and count is the number queued; the next free slot is
	 * (readIndex + count) % buffers.length. Both are read and written only under the buffers lock.
	 */
	protected int readIndex = 0, count = 0;
	protected SocketAddress currentSource;

	/**
	 * Threadsafe with overwrite, on a channel the caller has already opened; its local address is
	 * read straight away.
	 */
	public UDPNIOListener(DatagramChannel channel, int maxLength, int numBuffers) {
		this(channel, maxLength, numBuffers, true, true);
	}

	public UDPNIOListener(DatagramChannel channel, int maxLength, int numBuffers, boolean threadsafe, boolean overwrite) {
		setupBuffers(maxLength, numBuffers, threadsafe, overwrite);
		this.channel = new ListenerChannel(channel);
		created = true;
		setAddress();
	}

	/**
	 * Binds to the port on any local address, without SO_REUSEADDR.
	 */
	public UDPNIOListener(int port, int maxLength, int numBuffers) {
		this(port, maxLength, numBuffers, false);
	}

	/**
	 * setReuse lets several listeners share the port; see bind() for what happens if the option
	 * cannot be set.
	 */
	public UDPNIOListener(int port, int maxLength, int numBuffers, boolean setReuse) {
		setupBuffers(maxLength, numBuffers, true, true);
		bind(port, setReuse);
	}

	public UDPNIOListener(int port, int maxLength, int numBuffers, boolean threadsafe, boolean overwrite) {
		setupBuffers(maxLength, numBuffers, threadsafe, overwrite);
		bind(port, false);
	}

	/** joins the multicast group on the interface that owns localAddress */
	public UDPNIOListener(int port, String multicastGroupAddress, String localAddress, int maxLength, int numBuffers, boolean threadsafe, boolean overwrite) {
		// Binds to the port and joins the group on the interface that owns localAddress. If that
		// fails, created stays false, so this listener never receives.
		setupBuffers(maxLength, numBuffers, threadsafe, overwrite);
		MulticastSocket ms = null;
		try {
			ms = new MulticastSocket(port);
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(localAddress));
			ms.setNetworkInterface(ni);
			ms.joinGroup(new InetSocketAddress(multicastGroupAddress, port), ni);
			channel = new ListenerChannel(ms);
			created = true;
		} catch (IOException e) {
			Log.println("cannot join multicast group " + multicastGroupAddress + " on " + localAddress + ": " + e, "ircp");
			if (ms != null)
				ms.close();
			// Keeps a channel object even when the socket failed or is null, so fields are never
			// read from a null channel.
			channel = new ListenerChannel(ms);
		}
		setAddress();
	}

	/** joins the multicast group on one more interface, the one that owns localAddress */
	public void joinGroup(String multicastGroupAddress, String localAddress) {
		// Only works when the listener was built on a MulticastSocket; the cast throws
		// ClassCastException on any other socket. A failure to join is logged and otherwise
		// ignored.
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(localAddress));
			((MulticastSocket) channel.getSocket()).joinGroup(new InetSocketAddress(multicastGroupAddress, 0), ni);
		} catch (IOException e) {
			Log.println("cannot join multicast group " + multicastGroupAddress + " on " + localAddress + ": " + e, "ircp");
		}
	}

	/**
	 * Uses a multicast socket the caller has already set up and joined.
	 */
	public UDPNIOListener(MulticastSocket multicastSocket, int maxLength, int numBuffers, boolean threadsafe, boolean overwrite) {
		setupBuffers(maxLength, numBuffers, threadsafe, overwrite);
		channel = new ListenerChannel(multicastSocket);
		created = true;
		setAddress();
	}

	public static void setUseNIORegardlessOfReuseError(boolean useNIO) {
		useNIORegardlessOfReuseError = useNIO;
	}

	/**
	 * Allocates numBuffers ring buffers plus the scratch buffer, each maxLength bytes, so
	 * maxLength is the longest datagram kept whole.
	 */
	protected void setupBuffers(int maxLength, int numBuffers, boolean threadsafe, boolean overwrite) {
		this.threadsafe = threadsafe;
		this.overwrite = overwrite;
		scratch = ByteBuffer.allocate(maxLength);
		buffers = new ByteBuffer[numBuffers];
		sources = new SocketAddress[numBuffers];
		for (int i = 0; i < numBuffers; i++)
			buffers[i] = ByteBuffer.allocate(maxLength);
	}

	/**
	 * Binds to the port on any local address. If binding throws, the error is logged, the socket
	 * is closed and created stays false.
	 */
	protected void bind(int port, boolean setReuse) {
		DatagramChannel dc = null;
		try {
			dc = DatagramChannel.open();
			if (setReuse) {
				try {
					// SO_REUSEADDR has to be set before bind, which is why the option comes first.
					dc.setOption(StandardSocketOptions.SO_REUSEADDR, true);
				} catch (IOException e) {
					if (!useNIORegardlessOfReuseError) {
						// fall back to a plain socket, which can share the port
						dc.close();
						dc = null;
						// Created unbound so reuse can be set before binding; binding in the
						// constructor would be too early.
						DatagramSocket ds = new DatagramSocket(null);
						channel = new ListenerChannel(ds);
						ds.setReuseAddress(true);
						ds.bind(new InetSocketAddress(port));
					}
				}
			}
			if (dc != null) {
				dc.bind(new InetSocketAddress(port));
				channel = new ListenerChannel(dc);
			}
			// Also reached when the reuse option failed and NIO was kept anyway; the channel is
			// then bound without reuse.
			created = true;
		} catch (IOException e) {
			Log.println("cannot bind UDP port " + port + ": " + e, "ircp");
			if (dc != null)
				channel = new ListenerChannel(dc.socket());
			if (channel != null)
				channel.getSocket().close();
		}
		setAddress();
	}

	/**
	 * When created is false, address stays null, and it then shows as null in the thread name and
	 * in log lines.
	 */
	protected void setAddress() {
		if (created)
			address = (InetSocketAddress) channel.getSocket().getLocalSocketAddress();
	}

	public boolean socketCreatedSuccessfully() {return created;}

	public void setUseThreadsafeUpdate(boolean threadsafe) {
		this.threadsafe = threadsafe;
	}

	public SocketAddress whereDidThisBufferComeFrom() {return currentSource;}

	/**
	 * The receive thread checks the flag only before each receive, so a receive already waiting
	 * still stores one more packet before the thread stops.
	 */
	public void pauseReceiveThread() {
		synchronized (this) {
			paused = true;
		}
	}

	public void unpauseReceiveThread() {
		synchronized (this) {
			paused = false;
			notifyAll();
		}
	}

	/** starts the receive thread on first use, then processes every buffer filled since the last update */
	public void update() {
		if (!created)
			return;
		if (receiveThread == null) {
			receiveThread = new Thread(this, "UDPNIOListener " + address);
			receiveThread.setDaemon(true);
			receiveThread.start();
		}
		synchronized (buffers) {
			while (count > 0) {
				ByteBuffer bb = buffers[readIndex];
				currentSource = sources[readIndex];
				// Frees the slot before processing, so count never includes the packet being
				// handled.
				readIndex = (readIndex + 1) % buffers.length;
				count--;
				// processBuffer gets the packet from 0 to its length, because the limit set when
				// it was stored is kept.
				bb.position(0);
				processBuffer(bb);
			}
		}
	}

	public void run() {
		while (true) {
			try {
				synchronized (this) {
					while (paused)
						wait();
				}
				SocketAddress from = channel.receive(scratch);
				synchronized (buffers) {
					// Here processBuffer gets the scratch buffer itself, on this thread, and the
					// next receive overwrites it, so the handler must not keep the buffer.
					if (!threadsafe) {
						currentSource = from;
						processBuffer(scratch);
						continue;
					}
					// Example with 4 slots, readIndex 1 and count 4: with overwrite, readIndex
					// becomes 2 and count 3, and the new slot is (2 + 3) % 4 = 1, the old oldest
					// slot.
					if (count == buffers.length) {
						if (!overwrite)
							continue;
						readIndex = (readIndex + 1) % buffers.length;
						count--;
					}
					int slot = (readIndex + count) % buffers.length;
					buffers[slot].clear();
					// Copies from scratch's position to its limit, which is the whole datagram;
					// scratch's position then moves, but the next receive clears it.
					buffers[slot].put(scratch);
					buffers[slot].flip();
					sources[slot] = from;
					count++;
				}
			} catch (IOException e) {
				Log.println("receive failed on " + address + ": " + e, "ircp");
				return;
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** override to read a received packet, from position 0 to its length */
	protected void processBuffer(ByteBuffer bb) {
	}
}
