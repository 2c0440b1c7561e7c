package prg.interfaces.software.android.network;

import zaltefen.platform.android.hardware.AndroidCamera;

import java.nio.ByteBuffer;

import prg.innards.network.ircp.IRCPConstants;
import prg.innards.network.ircp.IRCPUDPUtils;
import prg.innards.util.FloatBufferImage;
import prg.innards.util.FrameBuffer;
import prg.research.packethandlers.CameraPacketHandler;

/***
 * a PacketHandler for camera packets sent from the Android Software
 *
 */
public class AndroidCameraPacketHandler extends CameraPacketHandler
{
    public AndroidCameraPacketHandler(byte cameraChannelID, String name, int width, int height)
    {
        super(cameraChannelID, name, width, height, IRCPConstants.ANDROID.MAJOR_TYPE, IRCPConstants.ANDROID.RAW_CAM_DATA);
    }

    /***
     * initialise the AndroidCameraDataHandler
     */
    @Override
    protected void initDataHandler()
    {
        this.dataHandler = new AndroidCameraDataHandler();
    }

    public class AndroidCameraDataHandler extends BasicCameraDataHandler
    {
        boolean color;
        int width;
        int linesInThisSubPacket;
        ByteBuffer bb;

        /**
         * create a data handler
         */
        public AndroidCameraDataHandler()
        {
            // do nothing to construct super
        }

        /***
         * accept the packet of image data...
         *
         * @param packet the packet of data
         * @param length the size of the packet
         */
        @Override
        public void acceptBuffer(ByteBuffer packet, int length)
        {
            // The superclass reads its part of the packet first, so the colour flag and width are
            // read from where it leaves the position.
            super.acceptBuffer(packet, length);

            // read in whether the data is in colour
            color = (IRCPUDPUtils.intify((char) packet.getShort()) == 1);

            // read in the length of each scan line
            width = IRCPUDPUtils.intify((char) packet.getShort());

            if (width != AndroidCameraPacketHandler.this.width)
            {
                // An Error rather than an exception, so ordinary catch blocks do not swallow a
                // width mismatch.
                throw new Error("Expected packets of width:" + AndroidCameraPacketHandler.this.width + ", got ones of width " + width
                    + ", change my constructor args!");
            }

            // this is how our data efficiency changes based on whether our incoming data is in
            // colour or greyscale
            if (color)
            {
                // The first 8 bytes are not pixel data, and colour lines take 1.5 bytes per pixel.
                // For width 320 and length 968: (960 / 320) * 2 / 3 = 2 lines, whereas greyscale
                // gives 3.
                linesInThisSubPacket = ((length - 8) / width) * 2 / 3;
            }
            else
            {
                linesInThisSubPacket = (length - 8) / width;
            }
        }

        /**
         * convert this packet's data into RGBA pixels in the FrameBuffer
         *
         * @param rgbaBuffer       the FrameBuffer to be filled with RGBA data
         * @param dataBuffer unused
         */
        @Override
        public void toRGBBuffer(FrameBuffer rgbaBuffer, FloatBufferImage dataBuffer)
        {
            int bbSize = width * linesInThisSubPacket * 4;
            // The buffer is reused between packets and only ever grows.
            if (bb == null || bb.capacity() < bbSize) bb = ByteBuffer.allocate(bbSize);
            bb.position(0);
            // gray scale data has one byte per pixel, expand it to RGBA
            if (!color)
            {
                // This reads on from where acceptBuffer left the packet, so it must follow
                // acceptBuffer on the same packet.
                for (int i = 0; i < bbSize / 4; ++i)
                {
                    byte b = packet.get();
                    bb.put(b);
                    bb.put(b);
                    bb.put(b);
                    bb.put((byte) 0xFF);
                }
            }
            else
            {
                AndroidCamera.yuvToRGBA(bb, packet, width, 2);
            }


            bb.position(0);

            // copy the RGBA pixels into the frame buffer
            for (int i = 0; i < bbSize / 4; ++i)
            {
                int color = FrameBuffer.colour(bb.get(), bb.get(), bb.get());
                bb.get(); // skip alpha

                // Pixel i lands at column i % width. For width 320, i = 650 lands at column 10,
                // two rows below startingLineNumber.
                rgbaBuffer.set(i % width, startingLineNumber + i / width, color);
            }
        }

        /**
         * Check off which lines just arrived in this packet
         *
         * @param arrivedSoFar the array that records whether a line has arrived yet
         */
        @Override
        public void checkOffLines(boolean[] arrivedSoFar)
        {

            for (int i = 0; i < linesInThisSubPacket; i++)
            {
                // arrivedSoFar must hold at least startingLineNumber + linesInThisSubPacket
                // entries.
                arrivedSoFar[startingLineNumber + i] = true;
            }
        }
    }
}
