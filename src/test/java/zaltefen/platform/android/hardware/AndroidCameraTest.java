/*
 * Runs AndroidCamera against Robolectric's camera shadows. Asked for the front camera, it must
 * open the camera whose info faces front, with the requested preview size in NV21. Its listener
 * must get preview frames no more than about eleven times a second, judged by the instrumented
 * clock. Its static yuvToRGBA must turn NV21 into RGBA by the formula worked out below.
 */
package zaltefen.platform.android.hardware;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSystemClock;

// AndroidCamera is instrumented so that its clock is Robolectric's
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "zaltefen.platform.android.hardware")
public class AndroidCameraTest {

	static Camera.CameraInfo facing(int f) { Camera.CameraInfo i = new Camera.CameraInfo(); i.facing = f; return i; }

	@Test
	public void frontCameraPassesFramesAtMostElevenTimesASecond() {
		// Camera 0 faces back and camera 1 faces front, so opening id 1 shows that FRONT was
		// chosen by its facing.
		ShadowCamera.addCameraInfo(0, facing(Camera.CameraInfo.CAMERA_FACING_BACK));
		ShadowCamera.addCameraInfo(1, facing(Camera.CameraInfo.CAMERA_FACING_FRONT));
		AndroidCamera cam = new AndroidCamera(AndroidCamera.PhysicalCameraIdentifier.FRONT, 320, 240, 15);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		Camera.Parameters p = cam.camera.getParameters();
		assertEquals(320, p.getPreviewSize().width);
		assertEquals(240, p.getPreviewSize().height);
		assertEquals(ImageFormat.NV21, p.getPreviewFormat());

		List<byte[]> got = new ArrayList<byte[]>();
		cam.addCameraDataListener((data, w, h) -> { assertEquals(320 * 240, w * h); got.add(data); });
		// The frames are distinct arrays compared by identity, so got must hold the very arrays
		// that were passed on.
		byte[][] f = new byte[5][1];
		long[] waitMs = { 0, 90, 1, 90, 1 }; // frames 2 and 4 come more than 1/11 s after the last one passed on
		for(int i = 0; i < f.length; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(waitMs[i]));
			// Frames arrive at 0, 90, 91, 181 and 182 ms. Frame 4 comes 91 ms after frame 2, more
			// than the 1/11 s gap of about 90.9 ms, while frame 3 comes only 90 ms after frame 2.
			shadowOf(cam.camera).invokePreviewCallback(f[i]);
		}
		assertEquals(Arrays.asList(f[2], f[4]), got);
	}

	@Test
	public void yuvToRGBAConvertsNV21() {
		int w = 4, h = 4;
		byte[] chroma = { (byte) 200, 60, 90, (byte) 170, (byte) 128, (byte) 128, 40, (byte) 220 }; // V,U pairs
		// A leading extra byte, with the position set to 1, checks that reading starts at the
		// buffer's position.
		ByteBuffer in = ByteBuffer.allocate(1 + w * h + chroma.length), out = ByteBuffer.allocate(4 * w * h);
		in.put((byte) 0);
		// Since Y = 16 + 14i, Y - 16 = 14i gives each pixel its own luma.
		for(int i = 0; i < w * h; i++) in.put((byte) (16 + 14 * i));
		in.put(chroma).position(1);
		AndroidCamera.yuvToRGBA(out, in, w, h);
		assertEquals(out.capacity(), out.position());
		for(int i = 0; i < w * h; i++) {
			// Each V,U pair covers a 2x2 block. For example, pixel 5 (row 1, col 1) uses pair 0,
			// and pixel 10 (row 2, col 2) uses pair 3.
			int pair = (i / w / 2) * (w / 2) + (i % w) / 2;
			double y = 1.164 * (14 * i), v = (chroma[2 * pair] & 0xff) - 128, u = (chroma[2 * pair + 1] & 0xff) - 128;
			double[] rgba = { y + 1.596 * v, y - 0.813 * v - 0.391 * u, y + 2.018 * u, 255 };
			for(int c = 0; c < 4; c++)
				assertEquals("pixel " + i + " channel " + c, Math.max(0, Math.min(255, rgba[c])), out.get(4 * i + c) & 0xff, 1.0);
		}
	}
}
