/*
 * Fragment hosting a camera preview for barcode scanning. Camera control, decoding and the
 * viewfinder overlay are delegated to a ZXingInterface implementation loaded by class name from a
 * jar in the constructor. onStart keeps the screen on and resets surfaceReady. onResume sizes the
 * framing rectangle to the view, then either starts the camera at once if the surface still exists
 * or registers for SurfaceHolder callbacks so surfaceCreated starts it. onPause stops decoding and
 * closes the camera driver, and the remaining public methods forward straight to the scanner.
 */
package com.teltano.loochadroid.campuscloud.appui.scanning;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.loader.DecodeCallback;
import com.teltano.loochadroid.loader.ZXingInterface;
import com.teltano.loochadroid.utils.DexLoader;

public class ScanFragment extends Fragment implements SurfaceHolder.Callback {
    private ZXingInterface scanner;
    private SurfaceHolder surfaceHolder;
    /**
     * True from surfaceCreated until surfaceDestroyed; shared by the lifecycle and surface
     * callbacks so the camera is initialised once per surface.
     */
    boolean surfaceReady;

    public ScanFragment() {
        super();
        try {
            // Loaded at construction by class name from the named jar. A failure is only printed,
            // and scanner keeps its null value.
            scanner = (ZXingInterface) DexLoader.getInstance().loadClass2("loochalibrary.jar", "com.teltano.loochadroid.loader.impl.ZXingImpl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preview surface fills the layout. The viewfinder, added second, is drawn on top of
        // it.
        RelativeLayout up = new RelativeLayout(getActivity());
        SurfaceView scan = new SurfaceView(getActivity());
        surfaceHolder = scan.getHolder();

        RelativeLayout.LayoutParams paramsUp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        up.addView(scan, paramsUp);

        RelativeLayout.LayoutParams paramsMiddle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsMiddle.addRule(RelativeLayout.CENTER_IN_PARENT);

        View viewDown = scanner.newViewfinderView(getActivity());
        up.addView(viewDown, paramsMiddle);

        return up;
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        surfaceReady = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The framing rectangle is sized to the fragment's root view.
        scanner.setManualFramingRect(getView().getWidth(), getView().getHeight());

        if (surfaceReady) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // Camera preview needs push buffers on older Android versions; later versions set this
            // themselves and ignore the call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void onPause() {
        // Decoding is stopped before the camera driver is closed, so no decode step runs against a
        // closed camera.
        scanner.quitSynchronously();

        scanner.closeDriver();

        // When the surface still exists the callback stays registered, so surfaceDestroyed can
        // still clear the flag.
        if (!surfaceReady) {
            surfaceHolder.removeCallback(this);
        }

        super.onPause();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        scanner.initCamera(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("zxing-frag", "surface created");
        // A null holder is only logged; initCamera is still called with it.
        if (holder == null) {
            Log.e("zxing-frag", "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Guards against starting the camera twice when onResume has already initialised it on an
        // existing surface.
        if (!surfaceReady) {
            surfaceReady = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Forces the next onResume to wait for a new surfaceCreated before starting the camera.
        surfaceReady = false;
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        scanner.setDecodeCallback(decodeCallback);
    }

    /**
     * The delay in milliseconds is passed to the scanner unchanged.
     */
    public void restartScanningIn(int millis) {
        scanner.restartScanningIn(millis);
    }

    public void setTorch(boolean onOrOff) {
        scanner.setTorch(onOrOff);
    }

    public boolean isTorchOn() {
        return scanner.isTorchOn();
    }

}
