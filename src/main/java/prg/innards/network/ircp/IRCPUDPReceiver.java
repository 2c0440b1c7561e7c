/*
 * Receives UDP datagrams and checks each packet's header against this receiver's robot ID and
 * module ID (or the broadcast value 255), plus its checksum when enabled. It then walks the
 * packet's sub-packets, passing each to the first registered handler that claims its major/minor
 * pair. Handlers are tried newest first; the catch-all skip handler from setup sits at the end and
 * steps over anything unclaimed. Each handler must move the position past what it consumed, or the
 * rest of the packet is dropped. Arrival times per sender can be recorded, stamped with the time
 * of the latest update call.
 */
package prg.innards.network.ircp;

import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Vector;

import prg.innards.Key;
import prg.innards.input.InputDevice;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.network.UDPNIOListener;
import prg.innards.util.log.Log;

public class IRCPUDPReceiver extends UDPNIOListener implements IRCPConstants, Runnable {
	/**
	 * Searched from index 0 by processBuffer; addHandler inserts at the front, so later handlers
	 * take precedence over earlier ones and over the catch-all skip handler.
	 */
	protected Vector handlers = new Vector();
	protected byte robotID;
	protected static int DEFAULT_MAX_PACKET_LENGTH = 3000;
	protected boolean doChecksum = true;
	protected final boolean debugHeader = false;
	protected final boolean printErrorForWrongRobotID = false;
	protected final boolean printErrorForWrongTargetID = false;
	protected final boolean PRINT_UNUSED_PACKETS_TO_ME = false;
	protected final boolean acceptDataToModule255 = true;
	protected final boolean PRINT_INVALID_HEADER_BYTE_ERROR = false;
	protected byte MY_ID;
	/**
	 * Set at the start of each update call; verifyHeader stamps PacketInfo records with this value
	 * rather than a per-packet arrival time.
	 */
	protected long updateTime;

	/**
	 * Handler tied to a multicast channel ID that reports larger buffers (6000 bytes, 300 of them)
	 * than the receiver defaults of 3000 and 10; pause and unpause look up the receiver for that
	 * channel through IRCPUDPManager and only log when none is found.
	 */
	public static class MulticastPacketHandler extends SafePacketHandler {
		protected byte multicastChannelID;

		public MulticastPacketHandler(byte multicastChannelID, String name, Key k, byte major, byte minor) {
			super(name,k,major,minor);
			this.multicastChannelID = multicastChannelID;
		}

		public byte getMulticastChannelID() {return multicastChannelID;};

		public int getMaxPacketLength() {return 6000;} //way bigger than normal

		public int getNumBuffers() {return 300;}

		public void pauseReceiveThread() {
			IRCPUDPReceiver receiver = IRCPUDPManager.getMulticastReceiver(multicastChannelID);
			if (receiver == null)
				Log.println("Error cannot \"pauseReceiveThread\" this handler is probably in unicast mode","ircp");
			if (receiver != null)
				receiver.pauseReceiveThread();
		}

		public void unpauseReceiveThread() {
			IRCPUDPReceiver receiver = IRCPUDPManager.getMulticastReceiver(multicastChannelID);
			if (receiver == null)
				Log.println("Error cannot \"pauseReceiveThread\" this handler is probably in unicast mode","ircp");
			if (receiver != null)
				receiver.unpauseReceiveThread();
		}
	}

	/**
	 * the handler may consume more than one message,
	 * so need to handle the SubPkt as indicated my
	 * the subPkt header.
	 */

	public static class PacketHandler extends InputDevice { //has to be all up in here
		protected byte major, minor;
		protected boolean isDirty;

		public PacketHandler(String name, Key k, byte major, byte minor) {
			super(name,k);
			Log.println("new PacketHandler '"+name+"' ["+k+"] with MAJ:"+major+" and MIN:"+minor,"ircp");
			this.major = major;
			this.minor = minor;
			isDirty = false;
		}

		/**
		 * Uses absolute gets so the position stays on the sub-packet start; a match needs the
		 * major byte at the position and the minor byte MINOR_OFFSET further on.
		 */
		public boolean handles(ByteBuffer bb) {
			int position = bb.position();
			if (bb.get(position) == major && bb.get(position + MINOR_OFFSET) == minor)
				return true;
			return false;
		}
		public void handle(ByteBuffer bb) {
			eat(bb);
		}

		/**
		 * Skips exactly one sub-packet using the length from its header. A length of zero or less,
		 * or one running past the limit, sends the position to the limit so the rest of the packet
		 * is dropped; e.g. length 40 with 30 bytes left ends the packet.
		 */
		protected void eat(ByteBuffer bb) {
			int length = IRCPUDPUtils.subPacketLength(bb);
			if (length <= 0 || length > bb.limit() - bb.position())
				bb.position(bb.limit());
			else
				bb.position(bb.position() + length);
		}

		protected WritableDataRecord internalGetInput(WritableDataRecord dr) {
			return null;
		}

		/**
		 * Reads an absolute offset in the packet header, so it only gives the sender while bb
		 * still holds the whole packet from offset 0.
		 */
		protected byte getSender(ByteBuffer bb) {
			return bb.get(MODULE_ID_SOURCE_OFFSET);
		}

		public byte getMajor() {return major;}
		public byte getMinor() {return minor;}
	}

	public IRCPUDPReceiver(int robotID, DatagramChannel useChannel, byte my_id) {
		super(useChannel,DEFAULT_MAX_PACKET_LENGTH,10);
		setup(robotID,true,my_id);
	}

	public IRCPUDPReceiver(int robotID, int port, byte my_id) {
		super(port,DEFAULT_MAX_PACKET_LENGTH,10);
		setup(robotID,true,my_id);
	}

	public IRCPUDPReceiver(int robotID, int port, boolean setReuse, byte my_id) {
		super(port,DEFAULT_MAX_PACKET_LENGTH,10,setReuse);
		setup(robotID,true,my_id);
	}

	public IRCPUDPReceiver(int robotID, int port, int maxLength, int numBuffers, boolean useChecksum, byte my_id) {
		super(port,maxLength,numBuffers);
		setup(robotID,useChecksum,my_id);
	}

	public IRCPUDPReceiver(int robotID, int port, int maxLength, int numBuffers, boolean useChecksum, boolean overwriteBuffers, byte my_id) {
		super(port,maxLength,numBuffers,true,overwriteBuffers);
		setup(robotID,useChecksum,my_id);
	}

	public IRCPUDPReceiver(int robotID, DatagramChannel channelToUse, int maxLength, int numBuffers, boolean useChecksum, boolean overwriteBuffers, byte my_id) {
		super(channelToUse,maxLength,numBuffers,true,overwriteBuffers);
		setup(robotID,useChecksum,my_id);
	}

	public IRCPUDPReceiver(int robotID, int port, String multicastGroupAddress, String localAddress, int maxLength, int numBuffers, boolean useChecksum, boolean overwriteBuffers, byte my_id) {
		super(port,multicastGroupAddress,localAddress,maxLength,numBuffers,false,overwriteBuffers);
		setup(robotID, useChecksum,my_id);
	}

	public IRCPUDPReceiver(int robotID, MulticastSocket multicastSocket, int maxLength, int numBuffers, boolean useChecksum, boolean overwriteBuffers, byte my_id) {
		super(multicastSocket,maxLength,numBuffers,false,overwriteBuffers);
		setup(robotID, useChecksum,my_id);
	}

	/**
	 * robotID is only checked against 255 before the narrowing cast, so 128 to 255 are stored as
	 * negative bytes (200 becomes -56), which is the same byte verifyHeader compares. The skip
	 * handler added here is the first entry, so every later handler is placed ahead of it.
	 */
	protected void setup(int robotID, boolean useChecksum, byte my_id) {
		doChecksum = useChecksum;
		MY_ID = my_id;
		if (robotID > 255)
			throw new IllegalArgumentException("robotID will not fit in a byte!");
		this.robotID = (byte)robotID;
		addHandler(new PacketHandler("skip unknown packet handler for port "+channel.getSocket().getPort(),null,(byte)0,(byte)0) {
      public boolean handles(ByteBuffer bb) { //always handle!
				return true;
			}

			public void handle(ByteBuffer bb) {
				super.handle(bb); //eats past this packet
			}
		});
	}

	/**
	 * Reads the header fields with relative gets in wire order; the length is read only to advance
	 * past it. For the checksum the position goes back to 0 so the whole packet is covered, and
	 * any nonzero result rejects it. Any exception, such as a buffer shorter than the header,
	 * counts as a failed header.
	 */
	protected boolean verifyHeader(ByteBuffer bb) {
		try {
			if (bb.get() != HEADER)
				return false;
			if (bb.get() != robotID)
				return false;
			int packetLength = IRCPUDPUtils.intify(bb.getChar()); //not used
			int sender  = IRCPUDPUtils.intify(bb.get());
			byte theDestinationID = bb.get();
			if (theDestinationID != MY_ID && IRCPUDPUtils.intify(theDestinationID) != 255)
				return false;
			bb.position(0);
			if (doChecksum) {
				int checksum = IRCPUDPUtils.checkSum(bb);
				if (checksum != 0) {
					Log.println("rejecting packet due to invalid checksum="+checksum,"ircp");
					return false;
				}
			}
			bb.position(HEADER_LENGTH);
			if (packetInfos != null) {
				if (packetInfos[sender] == null) {
					packetInfos[sender] = new PacketInfo(updateTime);
				} else {
					packetInfos[sender].set(updateTime);
				}
			}

			return true;
		}catch (Exception e) {
			Log.println("Exception in veryify header:"+e.toString(),"ircp");
			return false;
		}

	}

	public void update() {updateTime = System.currentTimeMillis();super.update();}

	public static class PacketInfo {
		public long time;
		public byte major;
		public byte minor;

		public PacketInfo(long time) {
			set(time);
		}

		public void set(long time) {
			this.time = time;
		}
	}

	protected PacketInfo[] packetInfos;
	/**
	 * Enabling allocates one slot per possible sender value; disabling discards the table with all
	 * recorded times.
	 */
	public void setRecordPacketInfo(boolean record) {
		if (record && packetInfos == null) {
			packetInfos = new PacketInfo[256];
		} else if (!record && packetInfos != null) {
			packetInfos = null;
		}
	}

	/**
	 * Returns null when recording is off or nothing has yet arrived from that module.
	 */
	public PacketInfo lastPacketFromModule(int module) {
		return packetInfos == null ? null : packetInfos[module];
	}

	/**
	 * The inner loop relies on some handler accepting each sub-packet, which the skip handler
	 * does. If the position has not moved forward after handling, the packet is abandoned, which
	 * prevents an endless loop on a handler that consumes nothing.
	 */
	protected void processBuffer(ByteBuffer bb) {
		if (verifyHeader(bb)) {
			bb.position(HEADER_LENGTH); //skip the header, start reading at byte 8
			while (bb.position() < bb.limit()) {
				boolean handled = false;
				int i = 0;
				int pos = bb.position();
				while (!handled) {
					PacketHandler ph = (PacketHandler)handlers.elementAt(i++);
					if (ph.handles(bb)) {
						ph.handle(bb);
						handled = true;
					}
				}
				if (bb.position() <= pos)
					break;
			}
		}
	}

	public void addHandler(PacketHandler h) {
		handlers.add(0,h);
	}

	public void removeHandler(PacketHandler h) {
		handlers.remove(h);
	}
}
