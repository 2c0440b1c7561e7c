/*
 * Keeps the newest color frame and float data image from camera data records, skipping records
 * with too many dropped lines. The constructor registers this object with the input dispatcher
 * under the packet handler's name, so records arrive through handleDataRecord. evaluate and
 * getColorImage each hand out a stored image once and then clear it, so calling either again
 * before another record is accepted returns null.
 */
package prg.research.providers;

import prg.innards.image.iColorImageProvider;
import prg.innards.image.iImageProvider;
import prg.innards.input.InputDispatcher;
import prg.innards.input.datarecord.iDataRecord;
import prg.innards.input.iDataRecordHandler;
import prg.innards.util.FloatBufferImage;
import prg.innards.util.FrameBuffer;
import prg.research.packethandlers.CameraPacketHandler;

public class CameraImageProvider implements iImageProvider,
                                            iColorImageProvider,
                                            iDataRecordHandler
{       
    protected int maxDroppedLinesAllowed;
    
    public CameraImageProvider(CameraPacketHandler cameraPacketHandler)
    {
        // Defaults to tolerating one dropped line per record.
        this(cameraPacketHandler, 1);
    }
    
    public CameraImageProvider(CameraPacketHandler cameraPacketHandler, int maxDroppedLinesAllowed)
    {
        this.maxDroppedLinesAllowed = maxDroppedLinesAllowed;
        
        // register with the input dispatcher for this camera's records
        InputDispatcher.getInputDispatcher().addDataRecordHandler(this, cameraPacketHandler.getName());
    }

    
    //================================
    // Image provider methods
    //================================
    
    protected FrameBuffer latestColorImage = null;
    protected FloatBufferImage latestDataImage = null;

    public boolean handleDataRecord(iDataRecord dr)
    {
        // check to see if it's a camera record with too many dropped lines; if so, don't use it
        int droppedLineCount = ((Integer) dr.getData(CameraPacketHandler.DataFields.DROPPED_LINE_COUNT)).intValue();
        // The test is strictly greater: with a limit of 1, a record with one dropped line is kept
        // and one with two is rejected, and a rejected record leaves the previous images in place.
        if (droppedLineCount > maxDroppedLinesAllowed)
        {
            return false;
        }
        
        // otherwise, grab the image, and we're all set here
        latestColorImage = (FrameBuffer) dr.getData(CameraPacketHandler.DataFields.CAMERA_IMAGE_BUFFER);
        latestDataImage = (FloatBufferImage) dr.getData(CameraPacketHandler.DataFields.CAMERA_DATA_BUFFER);
        
        return true;
    }
    
    public FloatBufferImage evaluate() 
    {
        FloatBufferImage dataImage = latestDataImage;
        // Clearing the field means each data image is consumed at most once.
        latestDataImage = null;
        return dataImage;
    }
    
    public FrameBuffer getColorImage()
    {
        FrameBuffer colorImage = latestColorImage;
        latestColorImage = null;
        return colorImage;     
    }

	/**
	 * Unlike getColorImage, this leaves the frame stored.
	 */
	public FrameBuffer getlatestColorImage() {
		return latestColorImage;
	}
}
