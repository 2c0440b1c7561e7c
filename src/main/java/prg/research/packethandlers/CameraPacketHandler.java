package prg.research.packethandlers;

import java.nio.ByteBuffer;

import prg.innards.Key;
import prg.innards.iKeyInterfaces;
import prg.innards.input.datarecord.WritableDataRecord;
import prg.innards.network.ircp.IRCPConstants;
import prg.innards.network.ircp.IRCPUDPReceiver;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.util.FloatBufferImage;
import prg.innards.util.FrameBuffer;

public class CameraPacketHandler extends IRCPUDPReceiver.MulticastPacketHandler
{
    // byte order of the incoming pixel data
    public enum Order { RGBA, BGRA };
    
    // Consants for experiment construction data
    public interface DataNames extends iKeyInterfaces.DataNames
    {
        Key CAMERA_PACKET_KEY =		new Key("camera packet key");
    }
    public interface DataFields extends iKeyInterfaces.DataFields
    {
        Key CAMERA_IMAGE_BUFFER     = new Key("camera image buffer");
        Key CAMERA_DATA_BUFFER		= new Key("camera data buffer");
        Key FRAME_NUMBER            = new Key("frame number");
        Key DROPPED_LINE_COUNT      = new Key("dropped line count");
    }
    
    protected Order myIncomingOrder = Order.RGBA;
  
    // buffer management variables
    
    // if we see a frame number we haven't seen before, we want to be sure that really
    // is the start of a new frame and not just an out-of-order packet
    // so we only treat it as a new frame once its line number is past this many lines
    // from the top of the image
    protected static final int newFrameLineThreshold = 10;
    protected int width;
    protected int height;
    protected boolean mirrorImage = false;
    
    // there are three buffers of each type - current, last, and next
    // we always read out last, fill in current, and put the early lines of a following frame in next
    // keeping "last" available seems to keep slight tearing from occurring
    protected FrameBuffer[] imageBuffers = new FrameBuffer[3];
    protected FloatBufferImage[] dataBuffers = new FloatBufferImage[3];
    protected boolean[][] lineReceiptFlags = new boolean[3][];
    protected int lastBuffer = 0;
    protected int currentBuffer = 1;
    protected int nextBuffer = 2;
    
    // last and current frame numbers
    protected int currentFrameNumber = Integer.MIN_VALUE;
    protected int lastFrameNumber = Integer.MIN_VALUE;
    
    // total frame count (so we can ignore the first frame, which is usually partial)
    protected int totalFrameCount = 0;
    protected boolean buffersAreOldEnough = false;
    
    // false until we see a new frame should be read out
    protected boolean newFrameSinceLastRead = false;
    
    /*
     * constructs a CameraPacketHandler with the given name and using the given
     * channel for reception of the given packet types
     *
     * @param cameraChannel the channel ID for this camera.
     * @param name the name corresponding to this stream for data requests in Experiment files
     */
    protected CameraPacketHandler(byte cameraChannel, String name, int imageWidth, int imageHeight, 
                                  byte major_type, byte minor_type )
    {
        this( cameraChannel, name, imageWidth, imageHeight, false, Order.RGBA, major_type, minor_type );
    }
    
    /*
     * constructs a CameraPacketHandler with the given name and using the given
     * channel for reception of correct types of packets
     *
     * @param cameraChannelID the channel ID for this camera
     * @param name the name corresponding to this stream for data requests in Experiment files
     * @param mirrorImage whether to mirror the pixels in X when copying them out
     */
    public CameraPacketHandler(byte cameraChannelID, String name, boolean mirrorImage)
    {
        // Defaults to a 320 by 240 image.
        this(cameraChannelID, name, 320, 240, mirrorImage);
    }
    
    /*
     * constructs a CameraPacketHandler with the given name and using the given
     * channel for reception of correct types of packets
     *
     * @param cameraChannelID the channel ID for this camera
     * @param name the name corresponding to this stream for data requests in Experiment files
     * @param imageWidth the pixel width of the image returned by this camera
     * @param imageHeight the pixel height of the image returned by this camera
     * @param mirrorImage whether to mirror the pixels in X when copying them out
     */
    public CameraPacketHandler(byte cameraChannelID, String name, int imageWidth, int imageHeight,
                               boolean mirrorImage)
    {
        this( cameraChannelID, name, imageWidth, imageHeight, mirrorImage, Order.RGBA );
    }
    
    public CameraPacketHandler(byte cameraChannelID, String name, int imageWidth, int imageHeight,
                               boolean mirrorImage, Order myIncomingOrder )
    {
        this( cameraChannelID, name, imageWidth, imageHeight, mirrorImage, myIncomingOrder, IRCPConstants.VISION.MAJOR_TYPE, IRCPConstants.VISION.LABELED_VISION_PACKET );
    }
    
    public CameraPacketHandler(byte cameraChannelID, String name, int imageWidth, int imageHeight, 
                               boolean mirrorImage, Order myIncomingOrder, 
                               byte major_type, byte minor_type )
    {
        super(cameraChannelID, name, DataNames.CAMERA_PACKET_KEY, major_type, minor_type );
        
        width = imageWidth;
        height = imageHeight;
        this.mirrorImage = mirrorImage;
        this.myIncomingOrder = myIncomingOrder;
        
        // Flags start false, so every line counts as dropped until a packet for it arrives.
        for (int buffer = 0; buffer < 3; buffer++) {
	        imageBuffers[buffer] = new FrameBuffer(width, height);
            dataBuffers[buffer] = new FloatBufferImage(width, height);
            lineReceiptFlags[buffer] = new boolean[height];
            		
            for (int line = 0; line < height; line++)  {
                lineReceiptFlags[buffer][line] = false;
            }
        }
    }
    
    
    //==========================================
    //=========  Camera Data Interface ==========
    //==========================================
    
    /**
     * init's the correct type of data handler based on the type of this class
     */
    protected void initDataHandler() 
    {
        // Subclasses override this to parse a different packet layout.
        dataHandler = new BasicCameraDataHandler();
    }
    
    /**
     * the interface that all data handlers must implement
     */
    public interface iCameraDataHandler
    {
        /**
         *  accept a buffer to parse
         */
        void acceptBuffer(ByteBuffer packet, int length);
        
        /**
         *  get the frame number from accepted buffer
         */
        int frameNumber();
        
        /**
         *  get the line number of the data in the accepted buffer
         */
        int startingLineNumber();
        
        /**
         * copy data to RGB data buffer itself 
         */
        void toRGBBuffer(FrameBuffer rgbaBuffer, FloatBufferImage dataBuffer);
        
        /**
         * mark off completed lines in the line receipt flags
         */
        void checkOffLines(boolean[] lines);
    }
    
    
    //==========================================
    //=====  Basic Camera Data Implementation
    //==========================================
    // handler that parses incoming packets; created lazily on the first packet
    protected iCameraDataHandler dataHandler;
    /**
     * provides the conversion of raw packet data to RGBA buffer data.
     */
    public class BasicCameraDataHandler implements iCameraDataHandler
    {
        protected int frameNumber;
        protected int startingLineNumber;
        protected ByteBuffer packet;
        protected int length;
        
        /**
         *  accept a buffer to parse; parses the frame and line numbers out of the buffer
         */
        public void acceptBuffer(ByteBuffer packet, int length)
        {
            this.packet = packet;
            this.length = length;
            
            // Casting to char makes the 16-bit field unsigned (0 to 65535). Frame number comes
            // first, then line number, and the pixel data follows from the position this leaves.
            frameNumber = IRCPUDPUtils.intify((char)packet.getShort());
            startingLineNumber = IRCPUDPUtils.intify((char)packet.getShort());
        }
        
        /**
         *  get the frame number from accepted buffer
         */
        public int frameNumber()
        {
            return this.frameNumber;
        }
        
        /**
         *  get the line number of the data in the accepted buffer
         */
        public int startingLineNumber()
        {
            return this.startingLineNumber;
        }
        
        /**
         * copy data to RGB data buffer itself 
         */
        public void toRGBBuffer(FrameBuffer rgbaBuffer, FloatBufferImage dataBuffer)
        {
            // toRGBBuffer must run after acceptBuffer, since it reads on from where the header
            // reads stopped.
            if (mirrorImage)
            {
                int r,g,b,a;
                // The first pixel in the packet lands in column width-1, which mirrors the line in
                // X.
                for (int w = width - 1; w >= 0; w--)
                {
                    if( myIncomingOrder == Order.RGBA ) {
                        // Masking turns the signed byte into 0..255, so a byte of -1 becomes 255.
                        r = packet.get() & 0xFF; 
                        g = packet.get() & 0xFF;
                        b = packet.get() & 0xFF;
                        a = packet.get() & 0xFF;
                    } else if( myIncomingOrder == Order.BGRA ) {
                        b = packet.get() & 0xFF;
                        g = packet.get() & 0xFF;
                        r = packet.get() & 0xFF;
                        a = packet.get() & 0xFF;
                    } else {
                    	throw new IllegalArgumentException( "Error unknow order constant:" + myIncomingOrder );
                    }
                    int color = FrameBuffer.colour(r, g, b);
                    rgbaBuffer.set(w, startingLineNumber, color);
                    // Alpha is scaled to 0..1: 255 gives 1.0 and 128 gives about 0.502.
                    float data = a / 255F;
                    dataBuffer.set( w, startingLineNumber, data );
                }
            }
            else
            {
                for (int w = 0; w < width; w++)
                {
                    int r,g,b,a;
                    if( myIncomingOrder == Order.RGBA ) {
                        r = packet.get() & 0xFF; 
                        g = packet.get() & 0xFF;
                        b = packet.get() & 0xFF;
                        a = packet.get() & 0xFF;
                    } else if( myIncomingOrder == Order.BGRA ) {
                        b = packet.get() & 0xFF;
                        g = packet.get() & 0xFF;
                        r = packet.get() & 0xFF;
                        a = packet.get() & 0xFF;
                    } else {
                    	throw new IllegalArgumentException( "Error unknow order constant:" + myIncomingOrder );
                    }
                    int color = FrameBuffer.colour(r, g, b);
                    rgbaBuffer.set(w, startingLineNumber, color);
                    float data = a / 255F;
                    dataBuffer.set( w, startingLineNumber, data );
                }
            }
        }
        
        /**
         * mark off completed lines in the line receipt flags
         */
        public void checkOffLines(boolean[] lines)
        {
            // One flag per packet, because each packet carries exactly one line.
            lines[startingLineNumber] = true;
        }
    }
       
    
    //=========================================
    //===========  IRCP PACKET HANDLING DRIVER STUFF
    //=========================================
    
    public void safeHandle(ByteBuffer bb, int length)
    {
        // Created on the first packet rather than in the constructor, so an overriding
        // initDataHandler runs after subclass fields are set.
        if( dataHandler == null ) {
            initDataHandler();
        }
        
        // have the data handler parse the packet
        dataHandler.acceptBuffer(bb, length);
        
        // sort out what we're supposed to do with it
        int frameNumber = dataHandler.frameNumber();
        int startingLineNumber = dataHandler.startingLineNumber();
        
        // ignore packets whose line number lies outside the image
        if (startingLineNumber < 0 || startingLineNumber >= height)
        {
            return;
        }
        
        // check first for if it's an older frame, in which case we complain and ignore it
        if (frameNumber == lastFrameNumber)
        {
            new Exception("CameraPacketHandler: ignoring data for the previous frame - newFrameLineThreshold may be too small!").printStackTrace();
            return;
        }
        
        // to complicate things, we can get an out-of-order packet.  In this case we don't want to start
        // a new frame just because we got an out-of-order packet
        // On the other hand, we don't want jitter to prevent us from ever swapping buffers
        // We currently deal with this by only starting a new frame if we get a frame number we haven't
        // seen before and we're more than N lines from the top of the image; earlier lines of that
        // frame go into the next buffer, which becomes current on the swap.
        
        int buffer;
        if (frameNumber != currentFrameNumber && startingLineNumber > newFrameLineThreshold)
        {
            // All three indices advance together, so they stay distinct. Starting from last=0,
            // current=1, next=2, they become 1, 2, 0: the old current is read out, the old next
            // (already holding early lines of this frame) is filled, and the old last is reused as
            // next.
            lastBuffer = (lastBuffer + 1) % 3;
            currentBuffer = (currentBuffer + 1) % 3;
            nextBuffer = (nextBuffer + 1) % 3;
            
            lastFrameNumber = currentFrameNumber;
            currentFrameNumber = frameNumber;
            totalFrameCount++;
            // The first swap only completes the first frame, which is usually partial, so reading
            // out waits until a second swap.
            if (totalFrameCount > 1) { buffersAreOldEnough = true; }
            
            newFrameSinceLastRead = true;
            
            // Only the flags of the reused buffer are cleared, not its pixels; any line not
            // received again keeps stale pixels but counts as dropped.
            for (int line = 0; line < height; line++) {
                lineReceiptFlags[nextBuffer][line] = false;
            }
            
            buffer = currentBuffer;
        }
        else if (frameNumber != currentFrameNumber) {
            buffer = nextBuffer;
        }
        else {
            buffer = currentBuffer;
        }
        
        // copy the pixel values out into the chosen image and data buffers, and mark the line received
        
        dataHandler.toRGBBuffer(imageBuffers[buffer], dataBuffers[buffer]);
        dataHandler.checkOffLines( lineReceiptFlags[buffer] );
    }

    protected WritableDataRecord internalGetInput(WritableDataRecord dr)
    {
        // return the last camera frame if we've received one
        if (newFrameSinceLastRead && buffersAreOldEnough)
        {
            int droppedLines = 0;
            int lastDroppedLine = -1;
            // Lines of the frame being read out that never arrived are counted here. The count is
            // reported but the frame is still returned.
            for (int line = 0; line < height; line++) {
                if (!lineReceiptFlags[lastBuffer][line]) {
                    droppedLines++;
                    lastDroppedLine = line;
                }
            }
            if (droppedLines > 0) {
                System.err.println("CameraPacketHandler <" + getName() + ">: dropped " + droppedLines + " lines, ending at line: " + lastDroppedLine);
            }
            
            // This handler writes to these buffer objects again after a later swap turns them into
            // the next buffer.
            dr.putData(DataFields.CAMERA_IMAGE_BUFFER, imageBuffers[lastBuffer]);
            dr.putData(DataFields.CAMERA_DATA_BUFFER, dataBuffers[lastBuffer] );
            dr.putData(DataFields.FRAME_NUMBER, new Integer(lastFrameNumber));
            dr.putData(DataFields.DROPPED_LINE_COUNT, new Integer(droppedLines));
            
            // Until another swap happens, later calls return null.
            newFrameSinceLastRead = false;
            
            return dr;
        }
        
        // otherwise return nothing
        return null;
    }
}
