// Stand-in for the budiyev code scanner library. Its camera sees the picture file named by the
// system property codescanner.picture (PNG or JPEG), decoded with zxing.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * While the preview runs, a background thread looks at the picture every FRAME_MILLIS. The first
 * code found once a decode callback is set goes to that callback (on the background thread), and
 * the preview stops until startPreview is called again. No picture, or no code in it, gives no
 * callback.
 */
public class CodeScanner {

    private static final long FRAME_MILLIS = 100;

    private DecodeCallback decodeCallback;
    private boolean previewing;

    public CodeScanner(Context context, CodeScannerView view) {
    }

    public synchronized void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public synchronized void startPreview() {
        if (previewing) {
            return;
        }
        previewing = true;
        Thread camera = new Thread(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        }, "codescanner");
        camera.setDaemon(true);
        camera.start();
    }

    public synchronized void releaseResources() {
        previewing = false;
        notifyAll();
    }

    private void scan() {
        Result result = null;
        DecodeCallback callback = null;
        while (callback == null) {
            result = decode(System.getProperty("codescanner.picture"));
            synchronized (this) {
                if (!previewing) {
                    return;
                }
                if (result != null && decodeCallback != null) {
                    previewing = false;
                    callback = decodeCallback;
                } else {
                    try {
                        wait(FRAME_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
        callback.onDecoded(result);
    }

    /**
     * The file is opened here rather than with BitmapFactory.decodeFile, whose own closing of the
     * file fails under Robolectric on Java 17 unless java.io is opened to it.
     */
    private static Result decode(String picture) {
        if (picture == null) {
            return null;
        }
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(picture)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        }
    }
}
