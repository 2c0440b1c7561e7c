package prg.content.dragonbot.teleopstandalone;

/**
 * a buffer of audio samples, the part of it in use, their sample rate and how many packets filled it
 */
public class AudioData {
	private byte[] data;
	private int length;
	private int sampleRate;
	private int packetCount;

	public AudioData(int sampleRate, int bufferSize) {
		this.sampleRate = sampleRate;
		data = new byte[bufferSize];
	}

	public byte[] getData() {return data;}
	public int getLength() {return length;}
	public void setLength(int length) {this.length = length;}
	public int getSampleRate() {return sampleRate;}
	public int getPacketCount() {return packetCount;}
	public void incrementPacketCount() {packetCount++;}
}
