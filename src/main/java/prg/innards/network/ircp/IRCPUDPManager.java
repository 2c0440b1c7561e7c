/*
 * Discovers where other modules sit on the network and keeps a per-module table of UDP senders for
 * reaching them, all held in static state behind one singleton. The constructor, reached through
 * create or createWithSuggestedID, picks interfaces and broadcast addresses and builds the
 * address-resolution broadcast senders and an optional server sender. It then builds the
 * address-resolution receivers and a main receiver that reads the first sender's channel, and
 * registers ping and table handlers on them. Incoming pings fill mainSenders for this robot and
 * crossRobotSenders for other robots, which getSenderForID reads while rate-limiting discovery
 * pings and giving non-main threads their own sender copies. update must be called repeatedly to
 * pump every receiver and to re-announce this module every 5 seconds. Settings such as ARP mode,
 * buffer count and socket style only take effect if set before the constructor runs.
 */
package prg.innards.network.ircp;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.iUpdateable;
import prg.innards.math.BaseMath;
import prg.innards.network.UDPNIOListener;
import prg.innards.util.log.Log;

/**
 * A manager which directly wraps an IRCPUDPReceiver for network comms and
 * automatically creates an IRCPUDPSender for replies via a
 * "discover-the-network" algorithm.
 * 
 * Note that this class also hosts a "multicast receiver/sender pool"
 */
public class IRCPUDPManager implements prg.innards.appcore.iUpdateable, prg.innards.network.ircp.IRCPConstants, prg.innards.network.ircp.IRCPConstants.ADDRESS_RESOLUTION {
        /**
         * Address-resolution receiver on IRCP_MAIN_PORT, created only when serverless ARP is
         * enabled; it carries both ping request and ping reply handlers.
         */
        protected static IRCPUDPReceiver arReceiver;
        /**
         * Second address-resolution receiver on a port above IRCP_MAIN_PORT, created only when
         * HACK_A_BUNCH_OF_PORTS_SINCE_COMP_CANT_SHARE is true; it stays null otherwise, which
         * update checks before pumping it.
         */
        protected static IRCPUDPReceiver arReceiverAux;
        /**
         * Broadcast senders, one per interface per port, stored at index interface + port offset *
         * number of interfaces. Element 0 owns the channel that every other broadcast sender, the
         * main receiver and the discovered-module senders reuse. The array is also the lock held
         * while broadcasting in update and getSenderForID.
         */
        protected static IRCPUDPSender[] arSenders;
        /**
         * Receives on the channel of arSenders[0], or on arServerSender's channel in server-only
         * mode, so replies addressed to the port this process sends from arrive here.
         */
        protected static IRCPUDPReceiver mainReceiver;
        /**
         * Sender aimed at IRCP_server_address with SERVER_MODULE_ID as destination, created only
         * when server extensions are enabled; update synchronizes on it.
         */
        protected static IRCPUDPSender arServerSender;
        /**
         * The constructor overwrites this with the local port of the channel that mainReceiver
         * reads.
         */
        public static int receivePort = -1;// without IRCP we never know the receivePort ahead of time, so assume (-1) that others will discover our port at the same time they discover our address
        
        /**
         * Written by PingHandler, setAddressOfModule and the multicast branch of getSenderForID; a
         * replaced entry is always followed by removal of that module's per-thread copies in
         * otherThreadSenders.
         */
        protected static HashMap<Byte, IRCPUDPSender> mainSenders = new HashMap<Byte, IRCPUDPSender>(); // <module ID (byte), IRCPUDPSender> a world map of where modules are
        
        protected static HashMap<Byte, SenderSwitchWrapper> senderSwitch = new HashMap<Byte, SenderSwitchWrapper>();       // <module ID (byte), times IP of sender changed> a world map of where modules are
        
        /**
         * Inner maps are created lazily by PingHandler the first time a cross-robot ping from that
         * robot arrives; getSenderForID only reads them.
         */
        protected static HashMap<Byte, HashMap<Byte, IRCPUDPSender>> crossRobotSenders = new HashMap<Byte, HashMap<Byte, IRCPUDPSender>>(); // <robot ID (byte), map<module InterfaceBoard ID (byte), IRCPUDPSender>> a world map of where modules are
        
        /**
         * Per-module, per-thread copies of mainSenders entries for threads other than mainThread.
         * Every access is synchronized on this map, and a module's whole inner map is dropped
         * whenever its mainSenders entry is replaced, so each thread copies the new sender on its
         * next request.
         */
        protected static HashMap<Byte, HashMap<Thread, IRCPUDPSender>> otherThreadSenders = new HashMap<Byte, HashMap<Thread, IRCPUDPSender>>(); 
        
        /**
         * Raw map from Byte channel ID to IRCPUDPReceiver, holding one receiver per multicast
         * channel; filled by addPacketHandler and pumped by update.
         */
        protected static HashMap multicastReceivers = new HashMap();

        protected static byte robotID; // the robotID we got from external constructor so our own module ID can be automatically discovered

        protected static final boolean VERBOSE = false;

        /**
         * This process's module ID, set once by the constructor and passed as the source ID to
         * every sender and to the unicast receivers.
         */
        protected static byte MY_ID;

        /**
         * Used only for same-robot pings, when getSenderForID is called with no robot target.
         */
        protected static HashMap lastVerificationAttempt = new HashMap(); // <module ID (Byte), time of last ping (Long)>
        /**
         * Same throttling record for cross-robot pings, keyed first by target robot ID; inner maps
         * are created on first use.
         */
        protected static HashMap<Byte, HashMap<Byte, Long>> lastVerificationAttemptsByRobotID = new HashMap<Byte, HashMap<Byte, Long>>();

        /**
         * Takes the module ID from the IRCP.LocalModuleID property, or 127 when it is unset; for
         * example a property value of 5 gives module 5. The byte cast keeps only the low 8 bits of
         * larger values. The singleton check happens in the delegated constructor.
         */
        public IRCPUDPManager(byte theRobotID) {
                this(theRobotID, (byte) InnardsDefaults.getIntProperty("IRCP.LocalModuleID", 127));
        }
        
        protected static IRCPUDPManager theManager; // the singleton instance

        /**
         * @return the IRCPUDPManager singleton instance, or null if none has been created yet
         */
        public static IRCPUDPManager getInstance() {
                return theManager;
        }

        /**
         * Same as the two-argument variant with old-style sockets turned off.
         */
        public static IRCPUDPManager create(byte theRobotID) {
                return create(theRobotID, false);
        }
        
        /**
         * The socket flag is written before the singleton check, so it changes even when the call
         * is then rejected. A second call prints a stack trace and returns null instead of
         * throwing.
         */
        public static IRCPUDPManager create(byte theRobotID, boolean force_use_oldschool_sockets) {
                IRCPUDPManager.force_use_oldschool_sockets = force_use_oldschool_sockets;
                if (theManager == null) {
                        new IRCPUDPManager(theRobotID);
                } else {
                        new Exception("IRCPUDPManager initialized twice.  2nd init ignored.").printStackTrace();
                        return null;
                }
                return theManager;
        }
        
        /**
         * NUM_MAIN_BUFFERS is read only when the constructor builds mainReceiver, so it must be
         * set before the first successful creation.
         */
        public static IRCPUDPManager createWithSuggestedID(byte theRobotID, byte suggestedID, int numMainReceiveBuffers) {
                IRCPUDPManager.force_use_oldschool_sockets = false;
                NUM_MAIN_BUFFERS = numMainReceiveBuffers;
                return createWithSuggestedID(theRobotID, suggestedID);
        }
        
        /**
         * Same as the variant above but with a caller-chosen socket style, which is passed through
         * again to the three-argument overload.
         */
        public static IRCPUDPManager createWithSuggestedID(byte theRobotID, byte suggestedID, int numMainReceiveBuffers, boolean force_use_oldschool_sockets) {
                IRCPUDPManager.force_use_oldschool_sockets = force_use_oldschool_sockets;
                NUM_MAIN_BUFFERS = numMainReceiveBuffers;
                return createWithSuggestedID(theRobotID, suggestedID, force_use_oldschool_sockets);
        }

        /**
         * Properties win over arguments: IRCP.RobotID and IRCP.LocalModuleID replace the suggested
         * robot and module IDs whenever they are set.
         */
        public static IRCPUDPManager createWithSuggestedID(byte theRobotID, byte suggestedID) {
        	force_use_oldschool_sockets = false;
        	return create(IRCPUDPManager.robotIDFromDefaults(theRobotID),IRCPUDPManager.moduleIDFromDefaults(suggestedID));
        }
        
        public static IRCPUDPManager createWithSuggestedID(byte theRobotID, byte suggestedID, boolean force_use_oldschool_sockets) {
                IRCPUDPManager.force_use_oldschool_sockets = force_use_oldschool_sockets;
                return create(IRCPUDPManager.robotIDFromDefaults(theRobotID),IRCPUDPManager.moduleIDFromDefaults(suggestedID));
        }

        /**
         * Must run before the manager exists, and at least one mode must be on. Turning broadcast
         * off makes the constructor skip the broadcast senders and address-resolution receivers
         * and build mainReceiver on the server sender's channel. The server address is stored only
         * when doServer is true. An IRCP.serverAddress property read later in the constructor
         * still replaces these settings.
         */
        public static void setARP_mode(boolean doServer, boolean doBroadcast, InetSocketAddress server_address){
                if((!doBroadcast) && (!doServer)){
                        throw new IllegalArgumentException("At least one ARP mode must be enabled");
                }
                if(theManager != null){
                        throw new RuntimeException("Cannot set ARP mode after constructing the IRCPUDPManager");
                }
                
                IRCPUDPManager.ENABLE_IRCP_SERVER_EXTENSIONS = doServer;
                IRCPUDPManager.DISABLE_SERVERLESS_ARP = !doBroadcast; 
                if(ENABLE_IRCP_SERVER_EXTENSIONS){
                        IRCPUDPManager.IRCP_server_address = server_address;
                }
        }
        
        /**
         * Uses myID exactly as given, with no property lookup; the createWithSuggestedID variants
         * route through here after applying properties.
         */
        public static IRCPUDPManager create(byte theRobotID, byte myID) {
                if (theManager == null) {
                        new IRCPUDPManager(theRobotID, myID);
                } else {
                        new Exception("IRCPUDPManager initialized twice.  2nd init ignored.").printStackTrace();
                        return null;
                }
                return theManager;
        }
        
        /**
         * Returns the first IPv4 address of the named interface as a dotted string, or null when
         * the interface is unknown, cannot be looked up or has no IPv4 address. addPacketHandler
         * treats null as "skip this interface" when binding multicast receivers.
         */
        public static String localAddressForInterface(String interfaceName){
                NetworkInterface ni = null;
                try {
                        ni = NetworkInterface.getByName(interfaceName);
                } catch (SocketException e1) {
                        prg.innards.util.log.Log.println("Error getting NetworkInterface for " + interfaceName , "ircp");
                        e1.printStackTrace();
                        prg.innards.util.log.Log.println("Maybe you are offnet, and should run with \"-IRCP.loopback 1\"" , "ircp");
                }
                if(ni == null){
                        prg.innards.util.log.Log.println("No NetworkInterface for " + interfaceName , "ircp");
                        prg.innards.util.log.Log.println("Maybe you are offnet, and should run with \"-IRCP.loopback 1\"" , "ircp");
                        return null;
                }
                
                // A loopback interface is answered with getLoopbackAddress instead of its own
                // address list; if isLoopback fails, the stack trace is printed and the address
                // scan still runs.
                try {
                        if(ni.isLoopback()){
                                return getLoopbackAddress();
                        }
                } catch (SocketException e) {
                        e.printStackTrace();
                }
                // IPv6 addresses are passed over; only an Inet4Address is returned.
                Enumeration addresses = ni.getInetAddresses();
                while(addresses.hasMoreElements()){
                        InetAddress addr = (InetAddress) addresses.nextElement();
                        if (addr instanceof Inet4Address) {
                                return addr.getHostAddress();
                        }
                }
                return null;
        }
        
        /**
         * Handlers called by PingHandler with a null buffer each time a same-robot module's sender
         * is created or its address changes, so each must accept a null argument.
         */
        private static Vector<prg.innards.network.ircp.IRCPUDPReceiver.PacketHandler> firstHandlers = new Vector<prg.innards.network.ircp.IRCPUDPReceiver.PacketHandler>();
        /**
         * Handlers are only appended, never removed, and each one is called on every later first
         * contact.
         */
        public static void addFirstContactHandler(prg.innards.network.ircp.IRCPUDPReceiver.PacketHandler ph){
                firstHandlers.add(ph);
        }
        
        /**
         * Resolves the local host name through InetAddress.getLocalHost and returns that address
         * string, which is not necessarily a loopback address; returns null if resolution fails.
         */
        public static String getLoopbackAddress(){
                String loopback = null;

                try {
                        loopback = InetAddress.getLocalHost().getHostAddress();
                } catch (UnknownHostException e) {
                        prg.innards.util.log.Log.println("Cannot determine Loopback Address?" , "ircp");
                        e.printStackTrace();
                }
                return loopback;
        }

        /**
         * A property value of -1 means unset, so -1 itself can never be chosen this way. Example:
         * IRCP.RobotID 3 with suggestion 7 returns 3; IRCP.RobotID 300 returns 44 after the byte
         * cast.
         */
        public static byte robotIDFromDefaults(byte suggestedID){
        	int defaultsID = InnardsDefaults.getIntProperty("IRCP.RobotID", -1);
        	if(defaultsID == -1){
        		Log.println("IRCP.RobotID has nothing so we will be " + suggestedID ,"ircp");
        		return suggestedID;
        	}else{
        		Log.println("IRCP.RobotID has " + defaultsID + " so we will be that instead of argument suggested " + suggestedID ,"ircp");
        		return (byte) defaultsID;
        	}
        }
        
        /**
         * Same rule as robotIDFromDefaults, applied to IRCP.LocalModuleID: -1 or absent keeps the
         * suggestion, anything else is cast to a byte and used.
         */
        public static byte moduleIDFromDefaults(byte suggestedID){
        	int defaultsID = InnardsDefaults.getIntProperty("IRCP.LocalModuleID", -1);
        	if(defaultsID == -1){
        		Log.println("IRCP.LocalModuleID has nothing so we will be " + suggestedID ,"ircp");
        		return suggestedID;
        	}else{
        		Log.println("IRCP.LocalModuleID has " + defaultsID + " so we will be that instead of argument suggested " + suggestedID ,"ircp");
        		return (byte) defaultsID;
        	}
        }

        /**
         * Builds every socket in a fixed order: server settings from properties, default
         * interface, broadcast senders, server sender, receive port, address-resolution receivers,
         * main receiver, handlers, then a first table request and the constants check. Later steps
         * read fields earlier steps set, for example mainReceiver needs arSenders[0] or
         * arServerSender to exist.
         */
        public IRCPUDPManager(byte theRobotID, final byte my_id) {
                class UpdateableChecker implements iUpdateable{
                        IRCPUDPManager manager;
                        UpdateableChecker(IRCPUDPManager man){
                                manager = man;
                        }
                        public void update() {
                                if(!Launcher.getLauncher().isRegisteredUpdateable(manager)){
                                        Log.println("WARNING: You have created an IRCPUDPManager but haven't registered it to be updateable, is this your intention?","",true);
                                }
                                Launcher.getLauncher().deregisterCurrentUpdateable();
                        }
                }
                // Unlike create, a direct second construction throws instead of returning null.
                if(theManager != null){ // we did one already
                        throw new IllegalArgumentException("you made two IRCPUDPManagers!");
                }
                // The singleton is published before any socket is made, so if a later step throws,
                // theManager stays set and create will then refuse with the "initialized twice"
                // message.
                theManager = this;
                MY_ID = my_id;
                // The constructing thread becomes the main thread; getSenderForID gives every
                // other thread its own sender copies.
                mainThread = Thread.currentThread();
                prg.innards.util.log.Log.println("IRCP: My Module ID is " + my_id + ", My Robot ID is " + theRobotID, "ircp");
                robotID = theRobotID;
                
                // check if server address is set
                String server_addr = InnardsDefaults.getProperty(IRCP_SERVER_ADDRESS, null);
                // The property has the form host or host:port; for example "server:6000" gives
                // host server and port 6000, and "server" alone gives port 51966. Setting it
                // switches to server-only mode regardless of setARP_mode.
                if (server_addr != null) {
                	String[] s = server_addr.split(":");
                	int port;
                	if (s.length > 1) {
                		port = Integer.parseInt(s[1]);
                	}else {
                		port = 51966; // default server port
                	}
                	IRCP_server_address = new InetSocketAddress(s[0], port);
                        ENABLE_IRCP_SERVER_EXTENSIONS = true;
                        DISABLE_SERVERLESS_ARP = true;
                }

                // find the default interface if we have none explicitly chosen
                IRCPUDPManager.defaultInterface = null;
                // The default interface is searched only when IRCP.useInterfaces is unset. The
                // first preferred name that exists, is up and has an IPv4 address with an IPv4
                // broadcast address is chosen.
                if( InnardsDefaults.getProperty(IRCPUDPManager.IRCP_BROADCAST_TO_INTERFACES, null) == null){
                	for(String pref_iface_name:IRCPUDPManager.preferredDefaultInterfaces){
                		NetworkInterface iface = null;
                		try {
                			iface = NetworkInterface.getByName(pref_iface_name);
                			// Missing or down interfaces are skipped without a log entry.
                			if(iface == null || !iface.isUp()){
                				continue;
                			}
                			Iterator it = iface.getInterfaceAddresses().iterator();
                			while(it.hasNext()){
                				InterfaceAddress address = (InterfaceAddress) it.next();
                				if(address == null){
                					continue;
                				}
                				// iterate over addresses
                				if(address.getAddress() instanceof Inet4Address && address.getBroadcast() != null && address.getBroadcast() instanceof Inet4Address){
                					IRCPUDPManager.defaultInterface = iface.getName();
                					Log.println("No network interface specified, using default network interface: " + IRCPUDPManager.defaultInterface ,"ircp");
                					break;
                				}
                			}
                			// Leaves the outer loop once an interface is chosen, so earlier names
                			// in preferredDefaultInterfaces take priority.
                			if(IRCPUDPManager.defaultInterface != null){
                				break;
                			}
                		} catch (SocketException e) {
                			// A lookup failure only prints the trace; the search goes on with the
                			// next preferred name.
                			e.printStackTrace();
                		}
                	}
                	// Without a usable interface the constructor throws, unless IRCP.loopback is
                	// 1, in which case defaultInterface stays null and only loopback paths use it.
                	if(IRCPUDPManager.defaultInterface == null && InnardsDefaults.getIntProperty(IRCP_LOOPBACK, 0) != 1){
                		throw new RuntimeException("No network interface specified with " + IRCP_BROADCAST_TO_INTERFACES + " and none of the preferred default interfaces are valid... maybe add \"-IRCP.loopback 1\"  to Java program arguments if not on network");
                	}
                }
                if(!IRCPUDPManager.DISABLE_SERVERLESS_ARP){
                	if(InnardsDefaults.getIntProperty(IRCP_LOOPBACK, 0) != 1) {
                		// init senders
                		String[] interfaces = InnardsDefaults.getProperty(IRCPUDPManager.IRCP_BROADCAST_TO_INTERFACES, IRCPUDPManager.defaultInterface).split(":");
                		Log.println("Making Address Resolution Senders for " + interfaces.length + " interface(s):","ircp");
                		for(String anInterface:interfaces){
                			Log.println("\t" + anInterface ,"ircp");
                		}

                		String broadcastOverride = InnardsDefaults.getProperty("IRCP.overrideBroadcast", null);
                		String[] broadcast_addresses = null;
                		if(broadcastOverride != null){
                			broadcast_addresses = broadcastOverride.split(":");
                			if(broadcast_addresses.length != interfaces.length){
                				throw new RuntimeException("Number of overriding broadcast addresses not the same as number of interfaces, note that you can specify \"auto\" for autodetecting a certain broadcast address");
                			}
                			Log.println("Broadcast address detection overridden !" ,"ircp");
                			Log.println("Using the following broadcast addresses" , "ircp");

                			for(int i=0; i<interfaces.length; i++){
                				boolean auto = false;
                				if(broadcast_addresses[i].equalsIgnoreCase("auto")){
                					auto = true;
                					broadcast_addresses[i] = getBCastAddr(interfaces[i]);
                				}
                				Log.println( "\t" + interfaces[i]+":\t" + (auto? "auto: " :"") + broadcast_addresses[i] , "ircp");
                			}
                		} else {
                			broadcast_addresses = new String[interfaces.length];
                			for(int i=0; i<interfaces.length; i++){
                				broadcast_addresses[i] = getBCastAddr(interfaces[i]);
                				Log.println( "\t" + interfaces[i] + ":\t" + broadcast_addresses[i] , "ircp");
                			}
                		}

                		// Eight consecutive ports starting at IRCP_MAIN_PORT when
                		// HACK_A_BUNCH_OF_PORTS_SINCE_COMP_CANT_SHARE is true, otherwise only
                		// IRCP_MAIN_PORT.
                		int numPorts = HACK_A_BUNCH_OF_PORTS_SINCE_COMP_CANT_SHARE?8:1;
                		arSenders = new IRCPUDPSender[interfaces.length * numPorts];

                		// Port offset j is the outer loop, so with 2 interfaces and 8 ports, index
                		// 5 holds interface 1 sending to IRCP_MAIN_PORT + 2.
                		for(int j=0; j<numPorts; j++){
                			for(int i=0; i<interfaces.length; i++){
                				final String broadcast;
                				if(i >= broadcast_addresses.length || broadcast_addresses[i].equalsIgnoreCase("auto")){
                					broadcast = getBCastAddr(interfaces[i]);
                				}else{
                					broadcast = broadcast_addresses[i];
                				}
                				// Only the very first sender opens its own channel; every other
                				// sender reuses that channel and its buffer capacity, so all
                				// broadcasts leave from one local port.
                				if(i == 0 && j==0){
                					arSenders[i+j*interfaces.length] = new IRCPUDPSender(robotID, broadcast, IRCP_MAIN_PORT + j, (byte)0, MY_ID, IRCPUDPManager.force_use_oldschool_sockets);
                				}else{
                					arSenders[i+j*interfaces.length] = new IRCPUDPSender(robotID, broadcast, IRCP_MAIN_PORT + j, arSenders[0].getChannel(), (byte)0, arSenders[0].byteBuffer.capacity(), MY_ID, IRCPUDPManager.force_use_oldschool_sockets);
                				}
                			}
                		}                  
                	} else {
                		// In loopback mode there is a single broadcast sender, aimed at the local
                		// host address on IRCP_MAIN_PORT.
                		arSenders = new IRCPUDPSender[1];
                		arSenders[0] = new IRCPUDPSender(robotID, getLoopbackAddress(), IRCP_MAIN_PORT, (byte)0, MY_ID, IRCPUDPManager.force_use_oldschool_sockets);
                	}
                }

                // Setting IRCP.useNioEvenIfReuseFails to 1 tells UDPNIOListener to use NIO even
                // when address reuse fails.
                if(InnardsDefaults.getIntProperty(IRCP_USE_NIO_EVEN_IF_REUSE_FAILS, 0) == 1){
                        Log.println("Based on InnardsDefaults property " + IRCP_USE_NIO_EVEN_IF_REUSE_FAILS + " being set, we are overriding check of NIO re-usable addresses and just using NIO for re-usable addresses", "ircp");
                        UDPNIOListener.setUseNIORegardlessOfReuseError(true);
                }
                
                // The server sender opens its own channel; in server-only mode that channel
                // becomes the main receiver's and the receive port.
                if(IRCPUDPManager.ENABLE_IRCP_SERVER_EXTENSIONS){
                        // make server sender
                        arServerSender = new IRCPUDPSender(robotID, IRCPUDPManager.IRCP_server_address.getHostName(), IRCPUDPManager.IRCP_server_address.getPort(), SERVER_MODULE_ID, MY_ID, IRCPUDPManager.force_use_oldschool_sockets);
                }
                
                // multicast senders/receivers are created as required in getSenderForID() and addPacketHandler()
                
                if(!IRCPUDPManager.DISABLE_SERVERLESS_ARP){
                	// The advertised receive port is the local port of whichever channel
                	// mainReceiver will read, so peers that reply to our source port reach it.
                	receivePort = ((InetSocketAddress) arSenders[0].getSender().getChannel().socket().getLocalSocketAddress()).getPort();
                }else{
                	receivePort = ((InetSocketAddress) arServerSender.getSender().getChannel().socket().getLocalSocketAddress()).getPort();
                }       
                Log.println("receiver port:" + receivePort, "ircp");

                // handles ping requests (subtype 0) and ping replies (subtype 1)
                class PingHandler extends prg.innards.network.ircp.IRCPUDPReceiver.PacketHandler {
                        IRCPUDPReceiver myReceiver;
                        byte mySubType;
                        public PingHandler(String name, IRCPUDPReceiver myReceiver, byte mySubTypeRequestOrReply) {
                                super(name, null, MAJOR_TYPE, mySubTypeRequestOrReply);
                                this.myReceiver = myReceiver;
                                this.mySubType = mySubTypeRequestOrReply;
                        }

                        public void handle(ByteBuffer bb) {
                                // Cross-robot detection: if the subpacket length equals
                                // SUBPACKET_HEADER_LENGTH there is no payload and the ping is
                                // local; any payload marks it cross-robot.
                                boolean crossRobot = (IRCPUDPUtils.subPacketLength(bb) - SUBPACKET_HEADER_LENGTH) > 0;
                                // The source module ID is read at an absolute offset, so the
                                // buffer position is left unchanged.
                                byte id = bb.get(MODULE_ID_SOURCE_OFFSET);
                                
                                IRCPUDPSender send;
                                if(!crossRobot){
                                        send = mainSenders.get(id);
                                        InetSocketAddress remote = (InetSocketAddress) myReceiver.whereDidThisBufferComeFrom();
                                        String hostname = remote.getAddress() != null ? remote.getAddress().getHostAddress() : remote.getHostName();
                                        // A same-robot sender is rebuilt when it is missing or
                                        // when the stored port or IP differs from where this ping
                                        // came from. The new sender reuses arSenders[0]'s channel,
                                        // the module's per-thread copies are dropped, and every
                                        // first-contact handler is called.
                                        if(send == null || send.getSender().getPort() != remote.getPort() || !send.getSender().getRemoteIP().equals(remote.getAddress().getHostAddress())){
                                                Log.println("making a sender for " +  id + " at ip " + hostname + " remote port " + remote.getPort(), "ircp");
                                                send = new IRCPUDPSender(robotID, hostname, remote.getPort(),
                                                                IRCPUDPManager.arSenders[0].getChannel(), id, MAX_PACKET_LENGTH, MY_ID, IRCPUDPManager.force_use_oldschool_sockets);
                                                mainSenders.put(id, send);
                                                addIpSwitchCount(id,hostname+":"+remote.getPort());
                                                synchronized(otherThreadSenders){ otherThreadSenders.remove(id); }
                                                // notify the first contact handlers
                                                for(IRCPUDPReceiver.PacketHandler ph:firstHandlers){
                                                        ph.handle(null);
                                                }
                                        }
                                }else{
                                        // The remote robot ID is read as an int from the payload
                                        // but used as a byte key, so only its low 8 bits select
                                        // the map.
                                        int remoteRobotID = bb.getInt(bb.position() + SUBPACKET_PAYLOAD_OFFSET);
                                        HashMap<Byte,IRCPUDPSender> sendersForRobot = crossRobotSenders.get((byte)remoteRobotID);
                                        if(sendersForRobot == null){
                                                sendersForRobot = new HashMap<Byte, IRCPUDPSender>();
                                                crossRobotSenders.put((byte)remoteRobotID, sendersForRobot);
                                        }
                                        send = sendersForRobot.get(id);
                                        InetSocketAddress remote = (InetSocketAddress) myReceiver.whereDidThisBufferComeFrom();
                                        String hostname = remote.getAddress() != null ? remote.getAddress().getHostAddress() : remote.getHostName();
                                        // Cross-robot senders are rebuilt on the same missing,
                                        // port or IP conditions, but no per-thread copies are
                                        // dropped and no first-contact handlers run.
                                        if(send == null || send.getSender().getPort() != remote.getPort() || !send.getSender().getRemoteIP().equals(hostname) ){
                                                Log.println("making a sender for REMOTE ROBOT (" + remoteRobotID + ") " +  id + " at ip " + hostname + " remote port " + remote.getPort(), "ircp");
                                                send = new IRCPUDPSender(remoteRobotID, hostname, remote.getPort(),
                                                                IRCPUDPManager.arSenders[0].getChannel(), id, MAX_PACKET_LENGTH, MY_ID, force_use_oldschool_sockets);
                                                sendersForRobot.put(id, send);
                                        }
                                }

                                // Replies only update the tables above. A request is answered on
                                // the sender just looked up or built, so the reply goes straight
                                // to the requester's address and port.
                                if (mySubType == REQUEST) {
                                        if(crossRobot){
                                                System.out.println("Got cross robot request!");
                                                // Same payload value as remoteRobotID; the reply
                                                // carries this robot's ID as an int so the requester
                                                // files the answer under our robot.
                                                byte theirID = (byte)bb.getInt(bb.position() + SUBPACKET_PAYLOAD_OFFSET);
                                                send.startSubPacket(MAJOR_TYPE,
                                                                REPLY);
                                                send.write((int)IRCPUDPManager.robotID);
                                                send.finishSubPacket();
                                                send.finishPacketAndSendToRobot(id,theirID);
                                        }else{
                                                send.startSubPacket(MAJOR_TYPE,
                                                                REPLY);
                                                send.finishSubPacket();
                                                send.finishPacketAndSend();
                                        }
                                }
                                eat(bb);
                        }
                }
                // Address-resolution receivers exist only in broadcast mode; with
                // HACK_A_BUNCH_OF_PORTS_SINCE_COMP_CANT_SHARE set, an auxiliary receiver is also
                // bound on the first free port above IRCP_MAIN_PORT.
                if(!IRCPUDPManager.DISABLE_SERVERLESS_ARP){
                        if(HACK_A_BUNCH_OF_PORTS_SINCE_COMP_CANT_SHARE){
                                arReceiver = new IRCPUDPReceiver(robotID, IRCP_MAIN_PORT, true, MY_ID);
                                int add = 1;
                                arReceiverAux = new IRCPUDPReceiver(robotID, IRCP_MAIN_PORT + add, false, MY_ID);
                                // Tries successive offsets from IRCP_MAIN_PORT + 1; offsets 1 to 8
                                // can end the loop, and reaching offset 9 throws an Error.
                                while(!arReceiverAux.socketCreatedSuccessfully()){
                                        Log.println( "Failed to make receiver on port " + (IRCP_MAIN_PORT + add) + " trying next", "ircp");
                                        ++add;
                                        arReceiverAux = new IRCPUDPReceiver(robotID, IRCP_MAIN_PORT + add, false, MY_ID);
                                        if(add > 8){
                                                throw new Error("Failed to make arReceiver");
                                        }
                                }
                        }else{
                                arReceiver = new IRCPUDPReceiver(robotID, IRCP_MAIN_PORT, true, MY_ID);
                        }
                        // Ping requests are broadcast to IRCP_MAIN_PORT, so request handlers go on
                        // the address-resolution receivers only.
                        arReceiver.addHandler(new PingHandler("ping request handler(AR)", arReceiver, REQUEST));
                        if(HACK_A_BUNCH_OF_PORTS_SINCE_COMP_CANT_SHARE){
                                arReceiverAux.addHandler(new PingHandler("ping request handler(AR)", arReceiverAux, REQUEST));
                        }
                }

                if(!IRCPUDPManager.DISABLE_SERVERLESS_ARP){
                        // Reading the channel that the broadcast senders use means unicast replies
                        // and ordinary traffic sent to our source port land here; the final true
                        // and MY_ID match the address-resolution receivers.
                        mainReceiver = new IRCPUDPReceiver(robotID, arSenders[0].getChannel(), IRCPUDPManager.MAX_PACKET_LENGTH, IRCPUDPManager.NUM_MAIN_BUFFERS, IRCPUDPManager.USE_CHECKSUM, true, MY_ID); // threadsafe auto-reply etc.
                }else{
                        mainReceiver = new IRCPUDPReceiver(robotID, arServerSender.getChannel(), IRCPUDPManager.MAX_PACKET_LENGTH, IRCPUDPManager.NUM_MAIN_BUFFERS, IRCPUDPManager.USE_CHECKSUM, true, MY_ID); // threadsafe auto-reply etc.
                }
                if(!IRCPUDPManager.DISABLE_SERVERLESS_ARP){
                        // Reply handlers go on the main receiver and on the address-resolution
                        // receivers, so replies are recorded whichever port they reach;
                        // mainReceiver gets no request handler.
                        mainReceiver.addHandler(new PingHandler("ping response handler(Main)", mainReceiver, REPLY));
                        arReceiver.addHandler(new PingHandler("ping response handler(AR)", arReceiver, REPLY));
                        if(HACK_A_BUNCH_OF_PORTS_SINCE_COMP_CANT_SHARE){
                                arReceiverAux.addHandler(new PingHandler("ping response handler(AR)", arReceiverAux, REPLY));
                        }
                }
                
                if(IRCPUDPManager.ENABLE_IRCP_SERVER_EXTENSIONS){
                        // Reads the server's table of module addresses and applies each entry
                        // through updateAddressOfModule.
                        class TableHandler  extends IRCPUDPReceiver.PacketHandler {
                                IRCPUDPReceiver myReceiver;
                                byte mySubType;
                                public TableHandler(String name, IRCPUDPReceiver myReceiver) {
                                        // the table packet type is sent as the subtype (2), with major type -1
                                        super(name, null, MAJOR_TYPE, TABLE);
                                        this.myReceiver = myReceiver;

                                }

                                public void handle(ByteBuffer bb) {
                                        int sub_start = bb.position();
                                        // The subpacket length is read as a signed short. Entries
                                        // run from SUBPACKET_PAYLOAD_OFFSET to the subpacket end,
                                        // 8 bytes each; with payload offset P and length P + 16,
                                        // entries start at P and P + 8 and the loop stops at P +
                                        // 16.
                                        int sub_length = bb.getShort(sub_start + SUBPACKET_LENGTH_OFFSET);
                                        InetSocketAddress remote = (InetSocketAddress) myReceiver.whereDidThisBufferComeFrom();

                                        int entry_start = sub_start + SUBPACKET_PAYLOAD_OFFSET;
                                        try {
                                                while(entry_start < sub_start+sub_length){
                                                        // IRCP_TABLE_ENTRY:
                                                        // $u08 type
                                                        // $u08 ID
                                                        // $u16 port
                                                        // $u32 ip

                                                        byte type = bb.get(entry_start +0);
                                                        // Any entry type other than 0 throws. The catch
                                                        // below logs it, so entries already applied stay
                                                        // applied and received_table stays false.
                                                        if(type != 0){
                                                                throw new Exception("Table packet contains unsupported type " + BaseMath.intify(type));
                                                        }
                                                        byte moduleID = bb.get(entry_start + 1);
                                                        // Module IDs whose intify value exceeds 127 are
                                                        // refused.
                                                        if(BaseMath.intify(moduleID) > 127){
                                                                throw new Exception("Table packet contains module ID:" + BaseMath.intify(moduleID) + ">127.");
                                                        }
                                                        // The port is read as a 16-bit value and converted
                                                        // with BaseMath.intify before use.
                                                        int port = BaseMath.intify(bb.getShort(entry_start + 2));                                               
                                                        byte[] ip = new byte[4];
                                                        // Moving the position is needed for the relative
                                                        // bulk read of the four IP bytes; the finally block
                                                        // below restores the position to the subpacket end
                                                        // even after an exception, so the receiver can go on
                                                        // to the next subpacket.
                                                        bb.position(entry_start+4);
                                                        bb.get(ip);
                                                        InetSocketAddress addr = new InetSocketAddress(InetAddress.getByAddress(ip), port); 
                                                        // Only entries whose address or port differs from
                                                        // the current sender cause a new sender.
                                                        updateAddressOfModule(moduleID, addr);

                                                        entry_start += 8;
                                                }
                                                // Set only when every entry parsed; from then on
                                                // update sends the server replies instead of table
                                                // requests.
                                                received_table = true;
                                        } catch (Exception e) {
                                                System.err.println(e.toString());
                                                e.printStackTrace();
                                        } finally {
                                                bb.position(sub_start+sub_length);
                                        }

                                }
                        }

                        // The handler is registered before the first table request is sent, so the
                        // server's answer cannot arrive unhandled; sending now avoids waiting for
                        // the first 5-second cycle in update.
                        mainReceiver.addHandler(new TableHandler("table handler (Main)", mainReceiver));
                        arServerSender.startSubPacket(MAJOR_TYPE, REQUEST);
                        arServerSender.finishSubPacket();
                        arServerSender.finishPacketAndSend();
                }
                // check for conflict
                checkForModuleIDConflict();
        }

        /**
         * An unmodifiable view of the live map, so later discoveries show up in it and callers
         * cannot change it.
         */
        public static Map<Byte, IRCPUDPSender> getAllSenders() {
                return Collections.unmodifiableMap(mainSenders);
        }

        public static byte getModuleId(){
                return MY_ID;
        }
        /**
         * Finds the IPv4 broadcast address of the named interface,
         * falling back to 255.255.255.255 if none can be found.
         */
        private String getBCastAddr(String iface){
                String bCast = null;
                try {
                        NetworkInterface interf = NetworkInterface.getByName(iface);
                        if(interf!=null){
                                // use the broadcast address rather than the interface's own address
                                Iterator it = interf.getInterfaceAddresses().iterator();
                                while(it.hasNext()){
                                        InterfaceAddress address = (InterfaceAddress) it.next();
                                        if(address == null){
                                                continue;
                                        }
                                        // iterate over addresses
                                        InetAddress broadcast = address.getBroadcast();
                                        if (broadcast != null && broadcast instanceof Inet4Address) {
                                                bCast = broadcast.getHostAddress();
                                        }
                                }
                        }else{
                                Log.println("Either there is no network interface by the name of \"" + iface + "\" or it is inactive","ircp");
                        }

                } catch (SocketException e1) {
                        bCast = null;
                }               
                if (bCast == null) {
                        bCast = "255.255.255.255";
                        Log.println("Automatic broadcast address detection for interface \"" + iface + "\"failed, using address " + bCast,"ircp");
                }
                return bCast;
        }
        /**
         * Starting at 0 makes the first update call announce this module right away, since the
         * current time minus 0 exceeds 5000.
         */
        long lastTime = 0;

        /**
         * @see prg.innards.appcore.iUpdateable#update()
         */
        public void update() {

                if(mainReceiver != null) mainReceiver.update();
                if(arReceiver != null) arReceiver.update();
                if(arReceiverAux != null) arReceiverAux.update();
                for (Iterator multicastReceiverIterator = multicastReceivers.values().iterator(); multicastReceiverIterator.hasNext();) {
                        IRCPUDPReceiver mcReceiver = (IRCPUDPReceiver) multicastReceiverIterator.next();
                        mcReceiver.update();
                }
                // try to discover anything new in network every once in a while
                long curTime = System.currentTimeMillis();
                if ((curTime - lastTime) > 5000) { // every 5 seconds
                        lastTime = curTime;

                        if(!IRCPUDPManager.DISABLE_SERVERLESS_ARP){
                                synchronized (arSenders) {
                                        for(IRCPUDPSender s: arSenders){
                                                // Announcements are sent as REPLY pings, so
                                                // receiving PingHandlers record this module's
                                                // address without sending anything back.
                                                s.startSubPacket(MAJOR_TYPE, REPLY);
                                                s.finishSubPacket();
                                                s.finishPacketAndSend((byte) -1);
                                        }
                                }
                        }
                        if(IRCPUDPManager.ENABLE_IRCP_SERVER_EXTENSIONS){
                                synchronized(arServerSender){
                                        // Until a table has been parsed the server keeps getting
                                        // table requests; afterwards it gets REPLY pings carrying
                                        // only this module's presence.
                                        if(received_table){
                                                arServerSender.startSubPacket(MAJOR_TYPE, REPLY);
                                                arServerSender.finishSubPacket();
                                                arServerSender.finishPacketAndSend();
                                        }else{
                                                arServerSender.startSubPacket(MAJOR_TYPE, REQUEST);
                                                arServerSender.finishSubPacket();
                                                arServerSender.finishPacketAndSend();
                                        }
                                }
                        }
                }
        }
        public static byte getRobotID(){
                return robotID;
        }
        
        /**
         * Returns true only when the module had no sender or its address or port changed, in which
         * case the sender is rebuilt; a null address throws.
         */
        public static boolean updateAddressOfModule(byte moduleID, InetSocketAddress addr){
                if(addr == null){
                        throw new IllegalArgumentException("addr null");
                }
                InetSocketAddress old_addr = getAddressOfModule(moduleID);
                if(old_addr == null || !old_addr.equals(addr)){
                        setAddressOfModule(moduleID,addr);
                        return true;
                }
                return false;
        }
        
        /**
         * Always builds a fresh sender on the shared channel (arSenders[0]'s, or the server
         * sender's in server-only mode) and replaces the table entry. Per-thread copies are
         * dropped so other threads pick up the new address. It needs a constructed manager for
         * that channel.
         */
        public static void setAddressOfModule(byte moduleID, InetSocketAddress addr){
                DatagramChannel dgc;
                if(!IRCPUDPManager.DISABLE_SERVERLESS_ARP){
                        dgc = IRCPUDPManager.arSenders[0].getChannel();
                }else{
                        dgc = IRCPUDPManager.arServerSender.getChannel();
                }                       
                String hostname = addr.getAddress() != null ? addr.getAddress().getHostAddress() : addr.getHostName();
                prg.innards.network.ircp.IRCPUDPSender sender = new prg.innards.network.ircp.IRCPUDPSender(robotID, hostname, addr.getPort(), dgc, moduleID, MAX_PACKET_LENGTH, MY_ID, IRCPUDPManager.force_use_oldschool_sockets);
                mainSenders.put(moduleID, sender);
                addIpSwitchCount(moduleID,hostname+":"+addr.getPort());
                synchronized(otherThreadSenders){ otherThreadSenders.remove(moduleID); }
        }
        
        /**
         * Rebuilt from the sender's stored IP string and port, so the result is a new object each
         * call; null when the module has no sender.
         */
        public static InetSocketAddress getAddressOfModule(byte moduleID){
                IRCPUDPSender send = mainSenders.get(moduleID);
                if(send == null){
                        return null;
                }
                String ipaddr = send.getSender().getRemoteIP();
                int port = send.getSender().getPort();
                return new InetSocketAddress(ipaddr,port);
        }

        /**
         * isSwitching counts changes of IP and reports true once more than 5 have happened.
         * Starting at a, the sequence b, a, b, a, b returns false each time, and the next change
         * back to a returns true.
         */
        public static class SenderSwitchWrapper{// tracks how often the address of a sender changes
                private String last_ip;
                private int switch_count;
                private HashSet<String> previous_ips;
                public SenderSwitchWrapper(String ip){
                        last_ip = ip;
                        switch_count = 0;
                        previous_ips = new HashSet<String>();
                }
                public boolean isSwitching(String new_ip){
                        
                        // A repeat of the current IP neither counts nor is recorded.
                        if(new_ip.equals(last_ip)){
                                return false;
                        }
                        else{
                                // The set gets each IP switched to, but never the IP given to the
                                // constructor.
                                previous_ips.add(new_ip);
                                last_ip = new_ip;
                                switch_count++;
                                if(switch_count > 5){
                                        return true;
                                }
                                else{
                                        return false;
                                }
                        }
                }
                /**
                 * Returns the live set, not a copy.
                 */
                public HashSet<String> getPreviousIPs(){
                        return previous_ips;
                }
        }

        public static void addIpSwitchCount(byte id, String ip_address){
        }

        /**
         * gets a sender for an id, will automatically send pings to the right location if the module is undiscovered
         */
        public static IRCPUDPSender getSenderForID(byte id){
                return IRCPUDPManager.getSenderForID(id,(byte)-1/*dontCare*/);
        }

        /**
         * Returns the known sender or null; when nothing is known yet it only broadcasts a ping,
         * and the answer is filed later when update runs PingHandler. Steps run in order: table
         * lookup, per-thread copy, multicast shortcut, then ping throttling.
         */
        public static IRCPUDPSender getSenderForID(byte id, byte robotIDTarget){
                if(robotIDTarget == IRCPUDPManager.robotID) robotIDTarget = -1; // our own robot: a plain ping, filed in mainSenders

                // get sender
                IRCPUDPSender send = null;
                if(robotIDTarget != -1 && robotIDTarget != IRCPUDPManager.robotID){
                        HashMap<Byte,IRCPUDPSender> mapForRobot = crossRobotSenders.get(robotIDTarget);
                        if(mapForRobot != null){
                                send = mapForRobot.get(id);
                        }
                }else{
                        send = IRCPUDPManager.mainSenders.get(id);
                }

                // make a copy that is specific to our thread if it is needed
                Thread askingThread = Thread.currentThread();
                // Non-main threads get their own copy built with IRCPUDPSender's copy constructor
                // and cached per thread; cross-robot lookups from such a thread throw. A null
                // result is returned to other threads as is, and they may still send pings.
                if(askingThread != mainThread && send != null){
                        if(robotIDTarget != -1){
                                throw new RuntimeException("Error, cross-robot-multithreaded IRCP not implemented");
                        }

                        synchronized(otherThreadSenders){ // other threads may ask at once, and the main thread removes
                                HashMap<Thread,IRCPUDPSender> mapForID = otherThreadSenders.get(id);
                                if(mapForID == null){
                                        mapForID = new HashMap<Thread, IRCPUDPSender>();
                                        otherThreadSenders.put(id, mapForID);
                                }

                                IRCPUDPSender threadSend = mapForID.get(askingThread);
                                if(threadSend == null){
                                        prg.innards.util.log.Log.println("IRCPUDPManager is making a copy of IRCPUDPSender " + send + " for the use of a non-main thread","ircp");
                                        threadSend = new IRCPUDPSender(send);
                                        mapForID.put(askingThread, threadSend);
                                }
                                send = threadSend;
                        }
                }

                // see if it's for multicast
                if(BaseMath.intify(id) > 127){
                        if(send != null){ // if sender is already there
                                return send;
                        }

                        String multicastGroupAddress = IRCP_MULTICAST_GROUP_PREFIX + BaseMath.intify(id);
                        int port = IRCP_MAIN_PORT + BaseMath.intify(id);
                        prg.innards.util.log.Log.println("making a multicast sender for "
                                        + id + " to broadcast address " + multicastGroupAddress + " on port " + port, "ircp");

                        // The multicast sender reuses arSenders[0]'s channel, so this path needs
                        // broadcast mode to be on.
                        send = new IRCPUDPSender(robotID, multicastGroupAddress, port, IRCPUDPManager.arSenders[0].getChannel(), id, MAX_PACKET_LENGTH, MY_ID, IRCPUDPManager.force_use_oldschool_sockets);
                        // keep an existing sender if it points at one of our own receivers
                        if(IRCPUDPManager.mainSenders.get(id) != null){
                                IRCPUDPSender other = IRCPUDPManager.mainSenders.get(id);
                                boolean isself = false;
                                String senderIPTest = other.getSender().getRemoteIP();
                                String[] otherIPs = new String[] {
                                                arReceiver.address.getAddress().getHostAddress(),
                                                arReceiverAux.address.getAddress().getHostAddress(),
                                                mainReceiver.address.getAddress().getHostAddress()
                                };
                                // If the existing entry's IP matches any local receiver address,
                                // the map keeps it, but the caller still gets the new multicast
                                // sender.
                                for(String myOtherIPs : otherIPs){
                                        if(senderIPTest.equals(myOtherIPs)){
                                                isself = true;
                                        }
                                }
                                if(!isself){
                                        IRCPUDPManager.mainSenders.put(id,send);
                                }
                        }else{
                                IRCPUDPManager.mainSenders.put(id,send);
                        }
                        addIpSwitchCount(id,multicastGroupAddress);
                        return send;
                }

                // get last attempt time
                final int MILLIS_BETWEEN_PINGS_IF_HAVE_SENDER = 10000, MILLIS_BETWEEN_PINGS_IF_NO_SENDER = 1000;

                boolean shouldSendPing = false;
                long curTime = System.currentTimeMillis();
                Long lastPinged;
                if(robotIDTarget == -1){
                        lastPinged = (Long)lastVerificationAttempt.get(new Byte(id));
                }else{
                        HashMap<Byte,Long> lastVerificationByRID = lastVerificationAttemptsByRobotID.get(robotIDTarget);
                        if(lastVerificationByRID == null){
                                lastVerificationByRID = new HashMap<Byte, Long>();
                                lastVerificationAttemptsByRobotID.put(robotIDTarget, lastVerificationByRID);
                        }
                        lastPinged = lastVerificationByRID.get(id);
                }
                // A module never pinged counts as last pinged at 0, so its first lookup pings at
                // once.
                long lastPingedTime = (lastPinged != null)?lastPinged.longValue():0;

                // send ping?
                if(send == null){
                        // Example without a sender: last ping at 1000 ms and a call at 1800 ms
                        // gives 800, so no ping; a call at 2100 ms gives 1100, which exceeds 1000,
                        // so a ping is sent.
                        if((curTime - lastPingedTime) > MILLIS_BETWEEN_PINGS_IF_NO_SENDER){
                                shouldSendPing = true;
                        }
                }else{
                        if((curTime - lastPingedTime) > MILLIS_BETWEEN_PINGS_IF_HAVE_SENDER){
                                shouldSendPing = true;
                        }
                }

                // The attempt time is stored before sending, so a failed send still waits out the
                // interval. In server-only mode the time is stored but nothing is sent from here.
                if(shouldSendPing){
                        if(robotIDTarget == -1){
                                lastVerificationAttempt.put(new Byte(id), new Long(curTime));
                        }else{
                                HashMap<Byte,Long> lastVerificationByRID = lastVerificationAttemptsByRobotID.get(robotIDTarget);
                                if(lastVerificationByRID == null){
                                        lastVerificationByRID = new HashMap<Byte, Long>();
                                        lastVerificationAttemptsByRobotID.put(robotIDTarget, lastVerificationByRID);
                                }
                                lastVerificationByRID.put(id, curTime);
                        }
                        if(!IRCPUDPManager.DISABLE_SERVERLESS_ARP){
                                if(IRCPUDPManager.arSenders == null){
                                        prg.innards.util.log.Log.println("AR Sender is NULL. You probably didn't new up an IRCPUDPManager...", "ircp");
                                }
                                synchronized (IRCPUDPManager.arSenders) {
                                        for (IRCPUDPSender s : IRCPUDPManager.arSenders) {
                                                // Every broadcast sender sends a REQUEST addressed
                                                // to the module; a cross-robot request also carries
                                                // our robot ID as an int so the answering
                                                // PingHandler can route its reply back to this
                                                // robot.
                                                if(robotIDTarget == -1){
                                                        s.startSubPacket(MAJOR_TYPE, REQUEST);
                                                        s.finishSubPacket();
                                                        s.finishPacketAndSend(id);
                                                }else{
                                                        s.startSubPacket(MAJOR_TYPE, REQUEST);
                                                        s.write((int)robotID);
                                                        s.finishSubPacket();
                                                        s.finishPacketAndSendToRobot(id, robotIDTarget);
                                                }
                                        }
                                }
                        }
                }
                // Still null right after the first ping; callers must ask again after a later
                // update has handled the reply.
                return send;
        }

        /**
         * gets the multicast receiver for this channel (broadcast receiver
         * replacement)
         */
        public static IRCPUDPReceiver getMulticastReceiver(byte multicastChannelID) {
                // Null until addPacketHandler has created a receiver for that channel.
                return (IRCPUDPReceiver) multicastReceivers.get(new Byte(multicastChannelID));
        }

        /**
         * Multicast handlers go to their channel's receiver; all others go to the main receiver.
         */
        public static void addPacketHandler(prg.innards.network.ircp.IRCPUDPReceiver.PacketHandler ph) {
                addPacketHandler(ph,false);
        }

        /**
         * adds a packet handler to the automatically determined receiver (either
         * server or network-automatic-generated)
         *
         * @param ph
         *          the packet handler you want to use
         * @param forceUnicast
         *          force it to a unicast receiver
         */
        public static void addPacketHandler(prg.innards.network.ircp.IRCPUDPReceiver.PacketHandler ph, boolean forceUnicast) {
                // forceUnicast sends even a multicast handler to the main receiver.
                if ((ph instanceof IRCPUDPReceiver.MulticastPacketHandler) && (!forceUnicast)) {
                        IRCPUDPReceiver.MulticastPacketHandler mcph = (IRCPUDPReceiver.MulticastPacketHandler) ph;
                        Byte channelID = new Byte(mcph.getMulticastChannelID());
                        IRCPUDPReceiver mcReceiver;

                        // create multicast receiver if necessary
                        if(!multicastReceivers.containsKey(channelID)){
                                // Uses the same port and group formula as the multicast branch of
                                // getSenderForID, so a channel's sender and receiver meet on one
                                // group and port.
                                int port = IRCP_MAIN_PORT + BaseMath.intify(channelID.byteValue());
                                String multicastGroupAddress = IRCP_MULTICAST_GROUP_PREFIX + BaseMath.intify(channelID.byteValue());

                                IRCPUDPReceiver newReceiver = null;
                                if(InnardsDefaults.getIntProperty(IRCPUDPManager.IRCP_LOOPBACK, 0) != 1){
                                        String[] interfaces = InnardsDefaults.getProperty(IRCPUDPManager.IRCP_BROADCAST_TO_INTERFACES, defaultInterface).split(":");
                                        // Each channel gets one receiver: the first interface with
                                        // an IPv4 address creates it, and later interfaces make it
                                        // join the group too once its socket was created. If
                                        // creation failed, the next interface creates a new
                                        // receiver that replaces the map entry.
                                        for(String in: interfaces){ // multicast on all interfaces
                                                System.out.println("interface: " + in);
                                                String localBindAddress = localAddressForInterface(in);

                                                if(localBindAddress != null){
                                                        if(newReceiver != null && newReceiver.socketCreatedSuccessfully()){ // the channel's one receiver joins the group on this interface too
                                                                newReceiver.joinGroup(multicastGroupAddress, localBindAddress);
                                                                continue;
                                                        }
                                                        // The receiver's ID argument is the channel ID, not
                                                        // MY_ID, and its packet length and buffer count come
                                                        // from this first handler only.
                                                        newReceiver = new IRCPUDPReceiver(robotID, port, multicastGroupAddress, localBindAddress, mcph.getMaxPacketLength(), mcph.getNumBuffers(), IRCPUDPManager.USE_CHECKSUM, true, channelID.byteValue());
                                                        multicastReceivers.put(channelID, newReceiver);
                                                }
                                        }                        
                                }else{
                                        // bind to the loopback address
                                        String localBindAddress = getLoopbackAddress();

                                        // In loopback mode the single receiver binds to the local
                                        // host address from getLoopbackAddress.
                                        newReceiver = new IRCPUDPReceiver(robotID, port, multicastGroupAddress, localBindAddress, mcph.getMaxPacketLength(), mcph.getNumBuffers(), IRCPUDPManager.USE_CHECKSUM, true, channelID.byteValue());

                                        multicastReceivers.put(channelID, newReceiver);
                                }
                        }

                        mcReceiver = (IRCPUDPReceiver) multicastReceivers.get(channelID);

                        // The entry is missing only when no listed interface produced a bind
                        // address.
                        if(mcReceiver == null){
                                String interfaces = InnardsDefaults.getProperty(IRCPUDPManager.IRCP_BROADCAST_TO_INTERFACES, defaultInterface);
                                throw new RuntimeException("Can't make multicast packet receiver for any of the following network interfaces: " + interfaces + ". Maybe they are inactive, you can specify other interfaces to use with " + IRCPUDPManager.IRCP_BROADCAST_TO_INTERFACES + " lo0:en1:etc");
                        }

                        // Several handlers may share one channel receiver; later handlers' length
                        // and buffer settings are not applied.
                        mcReceiver.addHandler(ph);
                } else {
                        // Needs a constructed manager, since mainReceiver is created only by the
                        // constructor.
                        if (mainReceiver == null) throw new RuntimeException(
                                        "Main receiver is null, you probably did not initialize the IRCPUPDmanager.....BAM");
                        mainReceiver.addHandler(ph);

                }

        }

        /**
         * Switches the main receiver out of thread-safe update mode; needs a constructed manager
         * first.
         */
        public static void goUnthreadsafe(){
                // switch the main receiver to non-threadsafe mode
                mainReceiver.setUseThreadsafeUpdate(false);
        }

        /**
         * Passed to the main receiver and every multicast receiver when they are built.
         */
        protected static boolean USE_CHECKSUM = true;
        /**
         * Set by the constructor's interface search; it is the fallback whenever
         * IRCP.useInterfaces is unset, here and in addPacketHandler.
         */
        protected static String defaultInterface = null;
        /**
         * Searched in this order; the first one that is up and has an IPv4 broadcast address is
         * chosen.
         */
        protected static String[] preferredDefaultInterfaces = new String[]{
                "en0",
                "en1",
                "en2",
                "eth0",
                "eth1"
        };
        /**
         * Passed to every sender this class builds; the create and createWithSuggestedID variants
         * set it.
         */
        protected static boolean force_use_oldschool_sockets = false;

        /**
         * With both flags at their defaults only broadcast discovery runs; setARP_mode or the
         * IRCP.serverAddress property change them before the sockets are built.
         */
        protected static boolean ENABLE_IRCP_SERVER_EXTENSIONS = false;
        protected static boolean DISABLE_SERVERLESS_ARP = false;

        /**
         * Used only when server extensions are enabled; set by setARP_mode or by parsing
         * IRCP.serverAddress.
         */
        protected static InetSocketAddress IRCP_server_address = null;

        /**
         * Set by TableHandler after a fully parsed table; decides whether update sends the server
         * a REPLY or a REQUEST.
         */
        protected static boolean received_table = false;

        /**
         * Property names read through InnardsDefaults; IRCP.loopback set to 1 switches sending and
         * multicast binding to the local host address.
         */
        protected static String IRCP_LOOPBACK = "IRCP.loopback";
        protected static String IRCP_USE_NIO_EVEN_IF_REUSE_FAILS = "IRCP.useNioEvenIfReuseFails";
        protected static String IRCP_BROADCAST_TO_INTERFACES = "IRCP.useInterfaces";
        protected static String IRCP_SERVER_ADDRESS = "IRCP.serverAddress";

        /**
         * Buffer length for senders on the shared channel and for the main receiver.
         */
        protected static int MAX_PACKET_LENGTH = 20000;
        /**
         * Number of receive buffers given to the main receiver; changed only by the
         * createWithSuggestedID variants that take a buffer count.
         */
        protected static int NUM_MAIN_BUFFERS = 20;

        /**
         * The thread that ran the constructor; getSenderForID compares each caller against it.
         */
        protected static Thread mainThread;
        /**
         * When true the constructor builds senders for eight consecutive ports and the auxiliary
         * address-resolution receiver.
         */
        protected static boolean HACK_A_BUNCH_OF_PORTS_SINCE_COMP_CANT_SHARE = false;


        /**
         * Runs only the constants check, with no sockets opened.
         */
        public static void main(String[] args){
                checkForModuleIDConflict();
        }


        /**
         * Uses reflection on IRCPConstants and throws on the first duplicate found, naming both
         * fields or classes. Module IDs, robot IDs and nested classes' major types are checked in
         * three separate passes, so a value may repeat across passes without conflict.
         */
        public static void checkForModuleIDConflict(){
                Log.println("Checking for IRCPConstants conflicts","ircp");
                // check for constants collision
                HashMap<Byte, String> module_to_name = new HashMap<Byte, String>();
                final Field[] fields = IRCPConstants.class.getDeclaredFields();
                final Class[] subclasses = IRCPConstants.class.getDeclaredClasses();

                for(Field field:fields){
                        // check for byte value constant collisions
                        if(field.getName().endsWith("_MODULE_ID")){
                                byte val = 0;
                                try {
                                        // A field that cannot be read as a byte is logged and
                                        // recorded with value 0.
                                        val = field.getByte(null);
                                } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                }
                                Byte key = new Byte(val);
                                if(module_to_name.get(key) != null){
                                        throw new RuntimeException("Module ID conflict in IRCPConstants between \"" + module_to_name.get(key) + "\" and \"" + field.getName() + "\"");
                                }
                                module_to_name.put(key,field.getName());
                        }
                }

                module_to_name.clear();
                for(Field field:fields){
                        // check for robot ID collisions
                        if(field.getName().endsWith("_ID") && !field.getName().endsWith("_MODULE_ID")){
                                byte val = 0;
                                try {
                                        val = field.getByte(null);
                                } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                }
                                Byte key = new Byte(val);
                                if(module_to_name.get(key) != null){
                                        throw new RuntimeException("Robot ID conflict in IRCPConstants between \"" + module_to_name.get(key) + "\" and \"" + field.getName() + "\"");
                                }
                                module_to_name.put(key,field.getName());
                        }
                }               

                module_to_name.clear();
                // Each nested class of IRCPConstants may declare fields ending in MAJOR_TYPE; a
                // repeated value throws, and the message names the classes rather than the fields.
                for(Class subclass:subclasses){
                        for(Field subfield : subclass.getDeclaredFields()){
                                if(subfield.getName().endsWith("MAJOR_TYPE")){
                                        byte val = 0;
                                        try {
                                                val = subfield.getByte(null);
                                        } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                        } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                        }
                                        Byte key = new Byte(val);
                                        if(module_to_name.get(key) != null){
                                                throw new RuntimeException("Robot message MAJOR_TYPE conflict in IRCPConstants between \"" + module_to_name.get(key) + "\" and \"" + subclass.getName() + "\"");
                                        }
                                        module_to_name.put(key,subclass.getName());
                                }       		        
                        }
                }
        }

}
