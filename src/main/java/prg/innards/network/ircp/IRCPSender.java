package prg.innards.network.ircp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Builds one packet at a time in a single direct buffer. The header space is reserved first,
 * sub-packets are appended after it, and the header is filled in last, once the total length is
 * known. Writing past maxPacketLength throws BufferOverflowException from ByteBuffer.
 */
public abstract class IRCPSender implements IRCPConstants {
	protected byte recipientID; //target address
	protected ByteBuffer byteBuffer;
	protected byte robotID;
	protected byte MY_ID;
	byte curMajor,curMinor;
	int curStartIndex;

	public IRCPSender(byte robotID, byte recipientID, byte myID, int maxPacketLength) {
		this.robotID = robotID;
		this.recipientID = recipientID;
		MY_ID = myID;
		byteBuffer = ByteBuffer.allocateDirect(maxPacketLength);
		// Leave room for the header so sub-packets start right after it. Every reset of the buffer
		// must restore this position.
		byteBuffer.position(HEADER_LENGTH);//start the buffer writing just after the header
	}

	protected void finishAndWriteHeader(ByteBuffer bb) {
		this.finishAndWriteHeader(bb,recipientID,robotID,-1);
	}

	protected void finishAndWriteHeader(ByteBuffer bb, int num_chars_in_checksum) {
		this.finishAndWriteHeader(bb,recipientID,robotID,num_chars_in_checksum);
	}

	protected void finishAndWriteHeader(ByteBuffer bb, byte one_time_recipientID) {
		this.finishAndWriteHeader(bb,one_time_recipientID,robotID,-1);
	}

	/**
	 * flip() sets the limit to the end of the written data and the position to 0, so the header
	 * overwrites the reserved space at the front. After this the buffer is at position 0 with the
	 * limit at the packet end, ready for send(). recipient and robot IDs given here apply to this
	 * packet only; the fields are not changed.
	 */
	protected void finishAndWriteHeader(ByteBuffer bb, byte one_time_recipientID, byte robotID, int num_chars_in_checksum) {
		bb.flip();
		// header: sync byte, robot id, length, sender id, recipient id, checksum
		bb.put(HEADER);
		bb.put(robotID);
		// After flip() the limit is the whole packet length, header included.
		int length = bb.limit();
		bb.putChar(IRCPUDPUtils.charify(length));
		bb.put(MY_ID);
		bb.put(one_time_recipientID);
		// Zero the checksum field before summing so stale bytes don't enter the sum. The receiver
		// accepts a packet only when the checksum over all of it comes out 0.
		bb.putChar(IRCPUDPUtils.charify(0));
		bb.rewind();
		char checkSum = IRCPUDPUtils.checkSum(bb,num_chars_in_checksum);
		// The checksum sits at offset 6, after sync(1) + robot(1) + length(2) + sender(1) +
		// recipient(1). The absolute put leaves the position alone.
		bb.putChar(6,checkSum);
		bb.rewind();
	}

	/**
	 * Called with the finished packet between position 0 and the limit. The next packet is written
	 * from the buffer's position, so an implementation must leave it at HEADER_LENGTH.
	 */
	protected abstract void send();

	/**
	 * The sub-packet is appended at the current position, so any finished sub-packets already in
	 * the buffer go out in the same packet.
	 */
	public void send(byte major, byte minor, int[] vals) {
		//need to write the sub-packet length in the SubPkt header, so need to start of a SubPkt
		int startIndex = byteBuffer.position();
		byteBuffer.position(startIndex + SUBPACKET_HEADER_LENGTH); //skip past the header
		//write the arrays into the buffer
		IRCPUDPUtils.write(vals, byteBuffer);
		//put the arrays length & majOrMin into the sub-packet header
		IRCPUDPUtils.writeSubPacketHeader(byteBuffer, major, minor, byteBuffer.position() - startIndex, startIndex);
		//write the online header on the whole thingg
		finishAndWriteHeader(byteBuffer);
		//send the buffer into UDPland
		send();
	}

	/**
	 * The object is serialized before the buffer is touched, so a failure returns with the buffer
	 * unchanged and nothing sent.
	 */
	public void send(byte major, byte minor, Serializable obj) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.close();
		} catch (IOException e) {
			System.err.println("-->Could not serialize object!!!!");
			return ; //can't send it
		}

		//need to write the sub-packet length in the SubPkt header, so need to start of a SubPkt
		int startIndex = byteBuffer.position();
		byteBuffer.position(startIndex + SUBPACKET_HEADER_LENGTH); //skip past the header
		//write the object into the buffer
		byte[] byteArrr = bos.toByteArray();
		//also write the length of the object
		byteBuffer.putInt(byteArrr.length);

		IRCPUDPUtils.write(byteArrr, byteBuffer);
		//put the arrays length & majOrMin into the sub-packet header
		IRCPUDPUtils.writeSubPacketHeader(byteBuffer, major, minor, byteBuffer.position() - startIndex, startIndex);
		//write the online header on the whole thingg
		finishAndWriteHeader(byteBuffer);
		//send the buffer into UDPland
		send();
	}

	public void send(byte major, byte minor, byte[] vals) {
		//need to write the sub-packet length in the SubPkt header, so need to start of a SubPkt
		int startIndex = byteBuffer.position();
		byteBuffer.position(startIndex + SUBPACKET_HEADER_LENGTH); //skip past the header
		//write the arrays into the buffer
		IRCPUDPUtils.write(vals, byteBuffer);
		//put the arrays length & majOrMin into the sub-packet header
		IRCPUDPUtils.writeSubPacketHeader(byteBuffer, major, minor, byteBuffer.position() - startIndex, startIndex);
		//write the online header on the whole thingg
		finishAndWriteHeader(byteBuffer);
		//send the buffer into UDPland
		send();
	}

	public void send(byte major, byte minor, float[] vals) {
		//need to write the sub-packet length in the SubPkt header, so need to start of a SubPkt
		int startIndex = byteBuffer.position();
		byteBuffer.position(startIndex + SUBPACKET_HEADER_LENGTH); //skip past the header
		//write the arrays into the buffer
		IRCPUDPUtils.write(vals, byteBuffer);
		//put the arrays length & majOrMin into the sub-packet header
		IRCPUDPUtils.writeSubPacketHeader(byteBuffer, major, minor, byteBuffer.position() - startIndex, startIndex);
		//write the online header on the whole thingg
		finishAndWriteHeader(byteBuffer);
		//send the buffer into UDPland
		send();
	}

	/**
	 * The payload is 4 bytes, so the sub-packet length is SUBPACKET_HEADER_LENGTH + 4.
	 */
	public void send(byte major, byte minor, int val) {
		//need to write the sub-packet length in the SubPkt header, so need to start of a SubPkt
		int startIndex = byteBuffer.position();
		byteBuffer.position(startIndex + SUBPACKET_HEADER_LENGTH); //skip past the header
		//write the value into the buffer
		byteBuffer.putInt(val);
		//put the length & majOrMin into the sub-packet header
		IRCPUDPUtils.writeSubPacketHeader(byteBuffer, major, minor, byteBuffer.position() - startIndex, startIndex);
		//write the online header on the whole thingg
		finishAndWriteHeader(byteBuffer);
		//send the buffer into UDPland
		send();
	}

	public void send(byte major, byte minor, float val) {
		//need to write the sub-packet length in the SubPkt header, so need to start of a SubPkt
		int startIndex = byteBuffer.position();
		byteBuffer.position(startIndex + SUBPACKET_HEADER_LENGTH); //skip past the header
		//write the value into the buffer
		byteBuffer.putFloat(val);
		//put the length & majOrMin into the sub-packet header
		IRCPUDPUtils.writeSubPacketHeader(byteBuffer, major, minor, byteBuffer.position() - startIndex, startIndex);
		//write the online header on the whole thingg
		finishAndWriteHeader(byteBuffer);
		//send the buffer into UDPland
		send();
	}

	public void send(byte major, byte minor, String s) {
		//need to write the sub-packet length in the SubPkt header, so need to start of a SubPkt
		int startIndex = byteBuffer.position();
		byteBuffer.position(startIndex + SUBPACKET_HEADER_LENGTH); //skip past the header
		//write the string into the buffer
		IRCPUDPUtils.write(s,byteBuffer);
		//put the length & majOrMin into the sub-packet header
		IRCPUDPUtils.writeSubPacketHeader(byteBuffer, major, minor, byteBuffer.position() - startIndex, startIndex);
		//write the online header on the whole thingg
		finishAndWriteHeader(byteBuffer);
		//send the buffer into UDPland
		send();
	}

	/**
	 * A sub-packet with no payload: its length is SUBPACKET_HEADER_LENGTH.
	 */
	public void send(byte major, byte minor) {
		//need to write the sub-packet length in the SubPkt header, so need to start of a SubPkt
		int startIndex = byteBuffer.position();
		byteBuffer.position(startIndex + SUBPACKET_HEADER_LENGTH); //skip past the header
		//put the length & majOrMin into the sub-packet header
		IRCPUDPUtils.writeSubPacketHeader(byteBuffer, major, minor, byteBuffer.position() - startIndex, startIndex);
		//write the online header on the whole thingg
		finishAndWriteHeader(byteBuffer);
		//send the buffer into UDPland
		send();
	}

	/**
	 * For building by hand: startSubPacket, the write calls, finishSubPacket, repeated as needed,
	 * then finishPacketAndSend. Only one sub-packet can be open at a time, since there is a single
	 * curStartIndex.
	 */
	public void startSubPacket(byte major, byte minor) {
		curMajor = major;
		curMinor = minor;
		//need to write the sub-packet length in the SubPkt header, so need to start of a SubPkt
		curStartIndex = byteBuffer.position();
		byteBuffer.position(curStartIndex + SUBPACKET_HEADER_LENGTH); //skip past the header
	}

	/**
	 * Rolls back to where the current sub-packet began, so its bytes are overwritten by the next
	 * write. This also drops it if it was already finished.
	 */
	public void abortSubPacket() {
		byteBuffer.position(curStartIndex); //just write over
	}

	/**
	 * This is the live buffer. Writes through it land in the open sub-packet and move the shared
	 * position.
	 */
	public ByteBuffer getWriteBuffer() {
		return byteBuffer;
  }

	public void write(long l) {
		byteBuffer.putLong(l);
	}

	public void write(float f) {
		byteBuffer.putFloat(f);
 	}

	public void write(int i) {
		byteBuffer.putInt(i);
	}

	public void write(char c) {
		byteBuffer.putChar(c);
	}

	public void write(byte c) {
		byteBuffer.put(c);
	}

	public void write(String s) {
		IRCPUDPUtils.write(s, byteBuffer);
	}

	public void write(byte[] ba, int offset, int length) {
		IRCPUDPUtils.write(ba, offset, length, byteBuffer);
	}

	public void write(ByteBuffer bb, int offset, int length) {
		IRCPUDPUtils.write(bb, offset, length, byteBuffer);
	}

	public void write(int[] ii) {
		IRCPUDPUtils.write(ii, byteBuffer);
	}

	public void write(int[] ii, int start, int length) {
		IRCPUDPUtils.write(ii, start, length, byteBuffer);
	}

	public void write(float[] ff) {
		IRCPUDPUtils.write(ff, byteBuffer);
	}

	public void write(float[] ff, int start, int length) {
		IRCPUDPUtils.write(ff, start, length, byteBuffer);
	}

	public void write(String[] ss) {
		IRCPUDPUtils.write(ss, byteBuffer);
	}

	public void writeIndexed(String[] ss) {
		IRCPUDPUtils.writeIndexed(ss, null, byteBuffer);
	}

	public void writeIndexed(int[] ii) {
		IRCPUDPUtils.writeIndexed(ii, null, byteBuffer);
	}

	public void writeIndexed(float[] ff) {
		IRCPUDPUtils.writeIndexed(ff, null, byteBuffer);
	}

	public void writeIndexed(int[] indices, float[] ff) {
		IRCPUDPUtils.writeIndexed(ff, indices, byteBuffer);
	}

	public void writeIndexedMatchedArrays(int[] indices, float[] ff) {
		IRCPUDPUtils.writeIndexedMatchedArrays(ff, indices, byteBuffer);
	}

	public void writeIndexedMatchedArrays(int[] indices, float[] ff, int start, int length) {
		IRCPUDPUtils.writeIndexedMatchedArrays(ff, indices, start, length, byteBuffer);
	}

	public void writeIndexedMatchedArrays(int[] indices, int[] ii) {
		IRCPUDPUtils.writeIndexedMatchedArrays(ii, indices, byteBuffer);
	}

	/**
	 * Must follow startSubPacket. The length covers everything written since then, header
	 * included.
	 */
	public void finishSubPacket() {
		IRCPUDPUtils.writeSubPacketHeader(byteBuffer, curMajor, curMinor, byteBuffer.position() - curStartIndex, curStartIndex);
	}

	/**
	 * None of the finishPacket* methods writes a sub-packet header, so any open sub-packet must be
	 * finished first.
	 */
	public void finishPacketAndSend(byte destinationID) {
		finishAndWriteHeader(byteBuffer,destinationID);
		send();
	}

	public void finishPacketAndSendToRobot(byte destinationID, byte robotID) {
		finishAndWriteHeader(byteBuffer,destinationID,robotID,-1);
		send();
	}

	public void finishPacketAndSend() {
		finishAndWriteHeader(byteBuffer);
		send();
	}
}
