// Stand-in for the DragonBot robot (a device): behaviour module 127 of robot 20, speaking IRCP on
// IRCPUDPManager.getLoopbackAddress() port 47806. It answers pings as IRCPUDPManager does, prints
// every teleop command and keeps it as its state, sends its status after each command and once a
// second, echoes debug ids and audio, and streams 320x240 NV21 colour camera frames while its
// camera control is on.
// With -DIRCP.serverAddress=host:port it also registers with that IRCP address-resolution server.
package prg.stubs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;

import prg.content.dragonbot.core.DragonBotCommon;
import prg.content.dragonbot.teleopstandalone.Constants;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.network.ircp.IRCPConstants;
import prg.innards.network.ircp.IRCPUDPManager;
import prg.innards.network.ircp.IRCPUDPSender;
import prg.innards.network.ircp.IRCPUDPUtils;

public class DragonBotRobot implements Runnable {
	static final byte ROBOT_ID = 20, MODULE_ID = 127, MAJOR = 49;
	static final int WIDTH = 320, HEIGHT = 240, MAX_PACKET = 20000;
	// the on/off controls in index order, and in the order the teleop's status handler reads them
	static final Constants.ONOFF_CTRL[] CTRLS = { Constants.CAMERA_CTRL.QUERY, Constants.FACEDETECT_CTRL.QUERY,
			Constants.IK_CTRL.QUERY, Constants.RAND_LOOKAT_CTRL.QUERY, Constants.LOOKAT_CTRL.QUERY,
			Constants.VISEME_CTRL.QUERY, Constants.POSE_CTRL.QUERY, Constants.AUDIO_CTRL.QUERY };
	static final Constants.ONOFF_CTRL[] STATUS_ORDER = { Constants.LOOKAT_CTRL.QUERY, Constants.RAND_LOOKAT_CTRL.QUERY,
			Constants.VISEME_CTRL.QUERY, Constants.IK_CTRL.QUERY, Constants.POSE_CTRL.QUERY,
			Constants.CAMERA_CTRL.QUERY, Constants.FACEDETECT_CTRL.QUERY, Constants.AUDIO_CTRL.QUERY };

	DatagramChannel channel;
	ByteBuffer in = ByteBuffer.allocate(65536);
	SocketAddress teleop;
	byte teleopModule;
	IRCPUDPSender toTeleop, toServer;

	// the robot's state, as the teleop last set it
	String motion = "", expression = "", blink = "", viseme = "";
	float[] lookat = new float[3], ik = new float[5], pose = new float[4];
	int[] onoff = new int[8];
	float behaviorFPS, cameraFPS; // measured: loops of run() and camera frames sent, per second
	int frameNumber;

	public DragonBotRobot() throws IOException {
		channel = DatagramChannel.open();
		channel.setOption(StandardSocketOptions.SO_REUSEADDR, true);
		channel.bind(new InetSocketAddress(IRCPUDPManager.getLoopbackAddress(), IRCPConstants.IRCP_MAIN_PORT));
		channel.configureBlocking(false);
		System.out.println("DragonBot stand-in: module " + MODULE_ID + " of robot " + ROBOT_ID + " at " + channel.getLocalAddress());
		String server = InnardsDefaults.getProperty("IRCP.serverAddress", null);
		if (server != null) {
			String[] s = server.split(":");
			toServer = new IRCPUDPSender(ROBOT_ID, s[0], s.length > 1 ? Integer.parseInt(s[1]) : 51966, channel,
					IRCPConstants.ADDRESS_RESOLUTION.SERVER_MODULE_ID, 64, MODULE_ID);
			System.out.println("DragonBot stand-in: registering with the IRCP server at " + server);
		}
	}

	public static void main(String[] args) throws IOException {
		new DragonBotRobot().run();
	}

	/** the robot's loop: handles what arrived, registers, streams the camera and reports its status */
	public void run() {
		long now, second = System.currentTimeMillis(), lastFrame = 0, lastRegistration = 0;
		int loops = 0, frames = 0;
		try {
			while (!Thread.interrupted()) {
				SocketAddress from;
				while ((from = channel.receive(in.clear())) != null)
					handle(from, in.flip());
				now = System.currentTimeMillis();
				// ask the server for its table, as IRCPUDPManager does, which makes the server learn this module
				if (toServer != null && now - lastRegistration >= 5000) {
					toServer.startSubPacket((byte) -1, (byte) 0);
					toServer.finishSubPacket();
					toServer.finishPacketAndSend();
					lastRegistration = now;
				}
				if (toTeleop != null && onoff[Constants.CAMERA_CTRL.QUERY.index()] == 1 && now - lastFrame >= 150) {
					sendFrame();
					frames++;
					lastFrame = now;
				}
				loops++;
				if (now - second >= 1000) {
					behaviorFPS = loops * 1000f / (now - second);
					cameraFPS = frames * 1000f / (now - second);
					loops = frames = 0;
					second = now;
					if (toTeleop != null)
						sendStatus();
				}
				Thread.sleep(5);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			// stopped
		}
		try {
			channel.close();
		} catch (IOException e) {
		}
	}

	void handle(SocketAddress from, ByteBuffer bb) {
		if (bb.limit() < 8 || bb.get(0) != IRCPConstants.HEADER || bb.get(1) != ROBOT_ID || (bb.get(5) != MODULE_ID && bb.get(5) != -1))
			return;
		byte sender = bb.get(4);
		for (int pos = 8, length; pos + 4 <= bb.limit(); pos += length) {
			bb.position(pos);
			length = IRCPUDPUtils.subPacketLength(bb);
			byte major = bb.get(pos), minor = bb.get(pos + 1);
			if (major == -1 && minor == 0) {
				// ping request: the reply tells the teleop where this module is, as IRCPUDPManager's PingHandler
				// answers: plain to a plain ping, carrying this robot's ID to the asker's robot to one that carries its robot ID
				replyTo(from, sender);
				toTeleop.startSubPacket((byte) -1, (byte) 1);
				if (length > 4) {
					toTeleop.write((int) ROBOT_ID);
					toTeleop.finishSubPacket();
					toTeleop.finishPacketAndSendToRobot(sender, (byte) bb.getInt(pos + 4));
				} else {
					toTeleop.finishSubPacket();
					toTeleop.finishPacketAndSend();
				}
			} else if (major == MAJOR) {
				replyTo(from, sender);
				ByteBuffer p = bb.duplicate();
				p.limit(pos + length).position(pos + 4);
				command(minor, p);
				sendStatus();
			}
		}
	}

	/** replies go to where the teleop's packets come from */
	void replyTo(SocketAddress from, byte module) {
		if (toTeleop == null || !from.equals(teleop) || module != teleopModule) {
			InetSocketAddress a = (InetSocketAddress) from;
			toTeleop = new IRCPUDPSender(ROBOT_ID, a.getAddress().getHostAddress(), a.getPort(), channel, module, MAX_PACKET, MODULE_ID);
			teleop = from;
			teleopModule = module;
		}
	}

	void command(byte minor, ByteBuffer p) {
		switch (minor) {
		case 12: expression = IRCPUDPUtils.readString(p); say("expression " + expression); break;
		case 13: motion = IRCPUDPUtils.readString(p); say("motion " + motion); break;
		case 54: blink = IRCPUDPUtils.readString(p); say("blink " + blink); break;
		case 33:
			p.getInt(); // number of visemes that follow: one
			int id = p.getInt();
			viseme = DragonBotCommon.visemeMapping.get(id);
			say("viseme " + viseme + " (id " + id + ")");
			break;
		case 48: read(p, lookat); say("look-at " + Arrays.toString(lookat)); break;
		case 53: read(p, ik); say("logical DOF (IK) x, y, z, theta, neck " + Arrays.toString(ik)); break;
		case 10: read(p, pose); say("motor pose x, y, z, theta " + Arrays.toString(pose) + ", neck " + p.getFloat()); break;
		case 4:
			int sampleSize = p.getInt(), sampleRate = p.getInt(), n = p.remaining();
			say("audio " + n + " bytes, " + sampleSize + " byte samples at " + sampleRate + " Hz");
			// what the robot's microphone hears: the samples it plays
			toTeleop.startSubPacket(MAJOR, (byte) 4);
			toTeleop.write(p, p.position(), n);
			toTeleop.finishSubPacket();
			toTeleop.finishPacketAndSend();
			break;
		case 52:
			StringBuilder s = new StringBuilder("on/off");
			for (Constants.ONOFF_CTRL c : CTRLS) {
				int v = p.getInt();
				if (v != 2) // 2 queries the control and leaves it as it is
					onoff[c.index()] = v;
				s.append(", ").append(c.type()).append(v == 2 ? " queried: " : ": ").append(onoff[c.index()]);
			}
			say(s.toString());
			break;
		case 51:
			int packet = p.getInt();
			say("debug packet " + packet);
			toTeleop.startSubPacket(MAJOR, (byte) 51);
			toTeleop.write(packet);
			toTeleop.finishSubPacket();
			toTeleop.finishPacketAndSend();
			break;
		default: say("unknown command 49/" + minor);
		}
	}

	static void read(ByteBuffer p, float[] into) {
		for (int i = 0; i < into.length; i++)
			into[i] = p.getFloat();
	}

	static void say(String s) {
		System.out.println("robot got " + s);
	}

	/** the status, in the order DragonBotComm's status handler reads it */
	void sendStatus() {
		toTeleop.startSubPacket(MAJOR, (byte) 50);
		toTeleop.write(motion);
		toTeleop.write(expression);
		toTeleop.write(blink);
		toTeleop.write(viseme);
		toTeleop.write(lookat);
		toTeleop.write(ik);
		toTeleop.write(pose);
		toTeleop.write(behaviorFPS);
		toTeleop.write(cameraFPS); // the face display FPS field: this stand-in has no face, it reports its camera's frame rate
		for (Constants.ONOFF_CTRL c : STATUS_ORDER)
			toTeleop.write(onoff[c.index()]);
		toTeleop.finishSubPacket();
		toTeleop.finishPacketAndSend();
	}

	/**
	 * one NV21 frame as the phone sends it: two lines per sub packet (frame number, first line,
	 * colour flag 1, width, then 2 lines of Y and one line of interleaved V,U), 20 sub packets a packet.
	 * The brightness (16 to 175) moves with the frame number; the top half is red, the bottom half blue.
	 */
	void sendFrame() {
		int n = frameNumber++ & 0xFFFF;
		for (int line = 0; line < HEIGHT; line += 2) {
			toTeleop.startSubPacket(MAJOR, (byte) 3);
			toTeleop.write((char) n);
			toTeleop.write((char) line);
			toTeleop.write((char) 1);
			toTeleop.write((char) WIDTH);
			for (int y = line; y < line + 2; y++)
				for (int x = 0; x < WIDTH; x++)
					toTeleop.write((byte) (16 + (x + y + 8 * n) % 160));
			for (int x = 0; x < WIDTH; x += 2) {
				toTeleop.write((byte) (line < HEIGHT / 2 ? 200 : 60)); // V
				toTeleop.write((byte) (line < HEIGHT / 2 ? 100 : 200)); // U
			}
			toTeleop.finishSubPacket();
			if (line / 2 % 20 == 19)
				toTeleop.finishPacketAndSend();
		}
	}
}
