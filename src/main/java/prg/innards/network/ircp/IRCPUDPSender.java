/*
 * Sends the packets built by IRCPSender over UDP through a UDPNIOSender that holds the destination
 * address, port and channel. After each send the shared write buffer is cleared and repositioned
 * past the header space, so the next packet's sub-packets can be written straight away.
 */
package prg.innards.network.ircp;

import java.nio.channels.DatagramChannel;

import prg.innards.network.UDPNIOSender;

public class IRCPUDPSender extends IRCPSender {
	protected UDPNIOSender sender;
	protected boolean force_use_oldschool_sockets;

	/**
	 * Builds a sender with copyMe's robot ID, remote address, port, recipient, buffer capacity,
	 * own ID and socket mode, passing its channel on to the new UDPNIOSender; the write buffer
	 * itself is freshly allocated.
	 */
	public IRCPUDPSender(IRCPUDPSender copyMe) {
		this(copyMe.robotID,copyMe.getSender().getRemoteIP(),copyMe.getSender().getPort(),copyMe.getSender().getChannel(),copyMe.recipientID,copyMe.byteBuffer.capacity(),copyMe.MY_ID,copyMe.sender.forceUseOldschoolSockets());
	}

	public IRCPUDPSender(int robotID, String recipientAddress, int recipientPort, byte recipientID, byte my_id) {
    this(robotID,recipientAddress,recipientPort,recipientID,my_id,false);
	}

	public IRCPUDPSender(int robotID, String recipientAddress, int recipientPort, byte recipientID, byte my_id,boolean force_use_oldschool_sockets) {
		// The robot ID is narrowed to a byte, so only its low 8 bits reach the header; this
		// constructor fixes the buffer size at 3000 bytes.
		super((byte)robotID,recipientID,my_id,3000); //probs shouldn't be hard-coded...
		this.force_use_oldschool_sockets = force_use_oldschool_sockets;
		sender = new UDPNIOSender(recipientPort,recipientAddress,force_use_oldschool_sockets);
	}

	public IRCPUDPSender(int robotID, String recipientAddress, int recipientPort, int localPort, byte recipientID, int maxLength, byte my_id) {
		this(robotID,recipientAddress,recipientPort,localPort,recipientID,maxLength,my_id,false);
	}

	public IRCPUDPSender(int robotID, String recipientAddress, int recipientPort, int localPort, byte recipientID, int maxLength, byte my_id,boolean force_use_oldschool_sockets) {
		super((byte)robotID,recipientID,my_id,maxLength);
		this.force_use_oldschool_sockets = force_use_oldschool_sockets;
		sender = new UDPNIOSender(recipientPort,localPort,recipientAddress,force_use_oldschool_sockets);
	}

	public IRCPUDPSender(int robotID, String recipientAddress, int recipientPort, DatagramChannel channel, byte recipientID, int maxLength, byte my_id) {
    this(robotID,recipientAddress,recipientPort,channel,recipientID,maxLength,my_id,false);
	}

	public IRCPUDPSender(int robotID, String recipientAddress, int recipientPort, DatagramChannel channel, byte recipientID, int maxLength, byte my_id,boolean force_use_oldschool_sockets) {
		super((byte)robotID,recipientID,my_id,maxLength);
		this.force_use_oldschool_sockets = force_use_oldschool_sockets;
		sender = new UDPNIOSender(channel,recipientPort,recipientAddress,force_use_oldschool_sockets);
	}

	protected boolean forceUseOldschoolSockets() {return force_use_oldschool_sockets;}

	/**
	 * Resetting the position to HEADER_LENGTH rather than 0 reserves room for the header that
	 * finishAndWriteHeader fills in later; otherwise the next sub-packet would be written where
	 * the header goes and then overwritten by it.
	 */
	protected void send() {
		sender.send(byteBuffer);
		byteBuffer.clear();
		byteBuffer.position(HEADER_LENGTH);
	}

	public DatagramChannel getChannel() {return sender.getChannel();}

	public UDPNIOSender getSender() {return sender;}

	public String toString() {
		return "<"+IRCPUDPSender.class.getSimpleName()+" "+sender.toString()+">";
	}
}
