/*
 * Opens a phone camera, sets it to produce NV21 preview frames at a requested size and frame rate,
 * and starts the preview in the constructor. The object registers itself as the preview callback,
 * so each frame arrives in onPreviewFrame, which passes a throttled subset to the registered
 * listeners. A size or frame rate the device does not list is only reported, while a missing NV21
 * format throws. getView supplies a surface for the preview to draw on, and yuvToRGBA turns a
 * delivered NV21 frame into RGBA bytes.
 */
package zaltefen.platform.android.hardware;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import zaltefen.platform.android.AndroidLaunchActivity;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import prg.innards.util.log.Log;

/**
 * Camera based on the Android phone camera via the SDK
 *
 */
public class AndroidCamera implements Camera.PreviewCallback {
	
	public enum PhysicalCameraIdentifier { FRONT, BACK };
	
    /** Interface for whatever needs to receive data from a camera */
    public interface CameraDataListener { public void acceptFrame(byte[] data, int width, int height); }
	
	protected Camera camera;
	
	/**
	 * The requested preview size. It is passed to listeners with every frame even when the device
	 * did not list it as supported.
	 */
	protected int width, height;
	
	protected ArrayList<CameraDataListener> cameraDataListeners;
	
	SurfaceView surfaceView;
	
	public AndroidCamera(final PhysicalCameraIdentifier whichToOpen) {
		// Defaults to 320x240 preview at 15 frames per second.
		this(whichToOpen, 320, 240, 15);
	}

    public AndroidCamera(PhysicalCameraIdentifier whichToOpen, int width, int height, int fps) {
    	
    	Log.println("ADDING CAMERA");
        if (whichToOpen == PhysicalCameraIdentifier.FRONT) camera = openFFC();
        else camera = Camera.open();
        
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        
        boolean foundWidth = false;
        
        String sizesString = "";
        
        for(Camera.Size s : sizes) {
        	String sizeP = "(" + s.width + ", " + s.height + ")";
        	Log.println("Supported Camera Size:" + sizeP);
        	sizesString += " " + sizeP;
        	if(s.width == width && s.height == height) foundWidth = true;
        }
        
        // An unsupported size only prints a stack trace; setPreviewSize is still called with the
        // requested values.
        if( !foundWidth) {
        	(new IllegalArgumentException("Error, Preview Size:(" + width + ", " +height + 
        			") not supported, choose from:" + sizesString + " (not throwing this exception because it seems to work anyway?)")).printStackTrace();
        }
        
        // finally attempt to set the preview size
	    parameters.setPreviewSize(width, height);
	    this.width = width; this.height = height;

	    // set the expected frame rate
        List<Integer> supportedFrameRates = parameters.getSupportedPreviewFrameRates();
        
        Log.println("FPS:");
        for(Integer i : supportedFrameRates) Log.println(i); 
        // As with the size, an unlisted frame rate is reported but still set below.
        if( ! supportedFrameRates.contains(new Integer(fps))) {
        	String fpses = "";
        	for(Integer f : supportedFrameRates) {
        		 fpses += " " + f;
        	}
        	(new IllegalArgumentException("Error, FPS " + fps + " not supported. Try: " + fpses)).printStackTrace();
        }
        
        parameters.setPreviewFrameRate(fps);
        
        List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();
        Log.println("FPS range:");
        for(int[] i : fpsRanges) Log.println(i[0] + " " + i[1]);
	    
	    List<Integer> previewFormats = parameters.getSupportedPreviewFormats();
	    // The NV21 layout is what yuvToRGBA and the listeners expect, so a device without it fails
	    // here with an Error before any preview starts.
	    if( ! previewFormats.contains(ImageFormat.NV21)) {
	    	throw new Error("Error, YCbCr_420_SP not supported!");
	    }
	    
	    parameters.setPreviewFormat(ImageFormat.NV21);
	    
	    // Parameters are applied before startPreview so the preview begins with the chosen size
	    // and format.
	    camera.setParameters(parameters);
	    camera.startPreview();

	    camera.setParameters(parameters);
	    
	    camera.setPreviewCallback(this);
    }

    /** Opens the front-facing camera, or returns null if none could be opened */
    private Camera openFFC() {
        // Walks camera ids in order and stops at the first front-facing one that opens; a front
        // camera that throws on open is logged and the search continues, and null is returned if
        // none opens.
        Camera cam = null;
        int numberOfCameras = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

	    // Find the total number of cameras available
	    numberOfCameras = Camera.getNumberOfCameras();

	    // Find the ID of the front camera.
	    for (int i = 0; i < numberOfCameras && cam == null; i++) {
	      Camera.getCameraInfo(i, cameraInfo);
	      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	        try {
              cam = Camera.open(i);
	        } catch (RuntimeException e) {
	          android.util.Log.e("AndroidCamera", "Camera failed to open: " + e.getLocalizedMessage());
	        }
          }
	    }
        return cam;
    }

    public void close() {
    	camera.release();
    }

    public void start() {
    	camera.startPreview();
    }

    public void stop() {
    	camera.stopPreview();
    	// Resetting to -1 makes the first frame after a restart start a fresh interval instead of
    	// measuring from before the stop.
    	last_timestamp = -1;
    }
    
    /**
     * -1 means no frame has been seen since construction or the last stop.
     */
    long last_timestamp = -1;
    
    @Override
	public void onPreviewFrame(byte[] bytes, Camera camera) {
    	
    	// The first frame only sets the stamp and is dropped, since no time has elapsed yet.
    	if(last_timestamp == -1) {
    		last_timestamp = System.currentTimeMillis();
    	}
    	// Frames are forwarded only when more than 1000/11, about 90.9 ms, have passed. At 15 fps
    	// frames come about 66.7 ms apart, so frames at 0, 66.7 and 133.3 ms give a delivery at
    	// 133.3 ms, then 266.7 ms, which is every other frame, about 7.5 per second.
    	if(System.currentTimeMillis() - last_timestamp > 1000./11.0) {
    		
    		if(cameraDataListeners != null) {
    			for(CameraDataListener cameraListener : cameraDataListeners) {
    				cameraListener.acceptFrame(bytes, width, height);
    			}
    		}
        	
    		last_timestamp = System.currentTimeMillis();
    	}
    	
	}

	/** Adds a callback to receive NV21 data from the camera */
    public void addCameraDataListener(CameraDataListener cameraDataListener) {
    	// The list is created lazily on the first add. Duplicates are kept, so a listener added
    	// twice gets each frame twice.
    	if(cameraDataListeners == null) cameraDataListeners = new ArrayList<CameraDataListener>();
        cameraDataListeners.add(cameraDataListener);
    }
    
    /** Removes the given CameraDataListener */
    public boolean removeCameraDataListener(CameraDataListener cameraDataListener) {	
    	return cameraDataListeners != null && cameraDataListeners.remove(cameraDataListener);
    }

    /** Gets a view that displays the camera data */
    public SurfaceView getView() {
    	return getView(320, 240);
    }

    /** Gets a view that displays the camera data of the specified dimensions */
    public SurfaceView getView(int width, int height) {
        // The view is built only once; later calls return it unchanged and ignore the width and
        // height passed.
        if (surfaceView == null) {
			surfaceView = new SurfaceView(AndroidLaunchActivity.getActivity());
			surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
			surfaceView.getHolder().addCallback( new SurfaceHolder.Callback() {
					@Override
					public void surfaceCreated(SurfaceHolder holder) {
						// The camera is attached to the surface once it exists; a failure becomes
						// an Error.
						try { camera.setPreviewDisplay(holder); }
						catch (IOException ex) {
							ex.printStackTrace();
							throw new Error("Failed to connect camera to display");
						}						
					}
					@Override
					public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { } // don't care
					@Override
					public void surfaceDestroyed(SurfaceHolder holder) { } // don't care
				} );
			surfaceView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
        return surfaceView;
    }

	
	/**
	 * Converts camera data in YUV NV21 color format into RGBA bytes
	 * (alpha always 0xff), written into out.
	 */
	public static void yuvToRGBA(ByteBuffer out, ByteBuffer dataIn, final int width, final int height) {
		
	
		 // NV21 holds width*height luma bytes followed by interleaved V,U pairs at half
		 // resolution. All reads are absolute from dataIn's position, so dataIn does not move,
		 // while out advances 4*width*height bytes.
		 final int numPixels = width * height;

		 // cR and cB keep the chroma read at the last even column for use at the next odd column.
		 int cR = 0,cB = 0, r,g,b;
	     int y;
		 final int dStart = dataIn.position();
		 
		 int colorPixel;
		 
		 for ( int h = 0; h < height; h++) {
			 for ( int w = 0; w < width; w++ ) {
				 y = (0xff & dataIn.get(dStart + (h * width + w)));
				 
				 // odd columns reuse the chroma of the preceding even column
				 if (! ((w % 2) == 0) ) {
					 // These are BT.601 limited-range coefficients with the offsets folded in:
					 // 1.164*16 + 1.596*128 gives about 222.92.
					 r = (int)(1.1643828125 * y + 1.59602734375 * cR - 222.921);
					 g = (int)(1.1643828125 * y - 0.39176171875 * cB - 0.81296875 * cR + 135.576);
					 b = (int)(1.1643828125 * y + 2.017234375 * cB - 276.836);
				 } else {
					 // For a width of 320, the pixel at h=3, w=4 reads V at 76800 + 1*320 + 4 =
					 // 77124 and U at the next byte.
					 colorPixel = numPixels + (h / 2) * width + w;
					 cR = (0xff & dataIn.get(dStart + colorPixel));
					 cB = (0xff & dataIn.get(dStart + colorPixel + 1));
          
					 r = (int)(1.1643828125 * y + 1.59602734375 * cR - 222.921);
					 g = (int)(1.1643828125 * y - 0.39176171875 * cB - 0.81296875 * cR + 135.576);
					 b = (int)(1.1643828125 * y + 2.017234375 * cB - 276.836);
				 }
   
					// Each value is clamped before the byte cast. For example, y=255 and cR=255
					// give r of about 478, which is stored as 255.
					out.put( (byte) Math.max(0, Math.min(r, 255)));
					out.put( (byte) Math.max(0, Math.min(g, 255)));
					out.put( (byte) Math.max(0, Math.min(b, 255)));
					 out.put( (byte) 0xff);
	     }
	     }
	}

}
