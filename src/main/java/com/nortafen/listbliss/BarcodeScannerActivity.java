/*
 * Hosts a camera scanner view that is built and started on every resume and torn down on every
 * pause. A scanned code stops scanning, beeps through the BeepManager, shows a bouncing progress
 * image and asks the network manager to look the code up. The activity then waits for a
 * "BarcodeRequestCompleted" local broadcast, whose receiver turns it into a result code with
 * extras and finishes. The receiver lives from onCreate to onDestroy, so it also fires while the
 * activity is paused.
 */
package com.nortafen.listbliss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.zxing.client.android.BeepManager;
import com.nortafen.listbliss.app.ListBliss;

import scanner.sdk.picker.ScannerView;
import scanner.sdk.picker.overlay.ScanListener;
import scanner.sdk.picker.overlay.ScanOverlay;
import scannerbackend.camera.api.core.impl.CameraBackend;

import shopping.list.grocery.recipes.coupons.R;

public class BarcodeScannerActivity extends LBActivity implements ScanListener {

    private AnimationDrawable pogoDrawable;
    private Context appContext;
    private ViewGroup pogoProgressLayout;
    private ViewGroup rootLayout;

    /**
     * Null between releaseScanner and the next startScanner; a new instance is created on each
     * resume rather than reused.
     */
    private ScannerView scannerView;
    private BeepManager barcodeScanner;

    private Animation pogoAnimation;

    public static final int SCAN_REQUEST_CODE = 100;

    /**
     * These codes differ from Activity.RESULT_OK (-1); callers must compare against these fields.
     * Leaving without a scan gives Activity.RESULT_CANCELED (0).
     */
    public static int RESULT_NO_SCAN = RESULT_CANCELED;
    /**
     * Within this class, the unqualified name RESULT_OK resolves to this field (1), hiding the
     * inherited Activity.RESULT_OK.
     */
    public static int RESULT_OK = 1;
    public static int RESULT_ITEM_FOUND = 2;
    /**
     * Sent both for a failed lookup and for a successful one that carries no "item" extra.
     */
    public static int RESULT_UPC_NOT_FOUND = 3;
    public static int RESULT_RETRY = 4;

    /**
     * Hide the pogo progress bar.
     */
    private void hidePogo() {
        if (pogoDrawable != null)
            pogoDrawable.stop();
        if (pogoAnimation != null)
            pogoAnimation.cancel();
        pogoProgressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Show the pogo progress bar
     */
    private void showPogo() {
        ImageView pogoView = (ImageView)rootLayout.findViewById(R.id.scandit_pogo_anim);
        // Moves the image from 0 to 130 pixels down in 300 ms; repeat count -1 is
        // Animation.INFINITE and mode 2 is Animation.REVERSE, so it bounces up and down until
        // hidePogo cancels it.
        pogoAnimation = new TranslateAnimation(0, 0, 0, 130);

        pogoAnimation.setDuration(300);
        pogoAnimation.setRepeatCount(-1);
        pogoAnimation.setRepeatMode(2);
        pogoAnimation.setInterpolator(new LinearInterpolator());
        pogoProgressLayout.setVisibility(View.VISIBLE);
        pogoView.setAnimation(pogoAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setPageName("SCANNER_PAGE");
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();

        rootLayout = (ViewGroup) (getLayoutInflater().inflate(R.layout.activity_barcode_scanner_scandit, null));
        pogoProgressLayout = (ViewGroup) rootLayout.findViewById(R.id.scandit_pogoProgressLayout);
        pogoProgressLayout.setVisibility(View.INVISIBLE);

        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("BarcodeRequestCompleted"));

        barcodeScanner = new BeepManager(this);

        setContentView(rootLayout);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the scanner view on every pause; onResume then calls startScanner, which adds a
        // fresh one, so views never pile up in rootLayout.
        releaseScanner();
    }

    @Override
    protected void onResume() {
        startScanner();
        super.onResume();
    }

    /**
     * Stop the scanner.
     */
    public void stopScanner() {
        if (scannerView != null) {
            scannerView.stopScanning();
        }
    }

    /**
     * Creates the scanner view, adds it to the layout and starts scanning.
     */
    public void startScanner() {
        // Every (re)start also hides the progress indicator left over from a previous scan.
        // The beep manager's settings are its setters (beep on, vibrate off); there are no prefs to reload.
        hidePogo();
        // Create the scanner view.
        scannerView = new ScannerView(appContext, CameraBackend.class, "SCANDIT_APP_KEY_PLACEHOLDER");
        ScanOverlay overlayView = scannerView.getOverlayView();
        overlayView.addListener(this);

        overlayView.setTorchEnabled(false);
        // Only the overlay's own feedback is disabled; onBarcodeScanned plays the beep through
        // barcodeScanner instead.
        overlayView.setBeepEnabled(false);
        overlayView.setVibrateEnabled(false);
        overlayView.setViewfinderColor(1f,1f,1f);

        // Adjust the picker view size.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Index 0 makes the scanner the first child, drawn beneath the progress layout and the
        // layout's other children.
        rootLayout.addView(scannerView, 0, lp);

        scannerView.startScanning();
    }

    @Override
    public void onBarcodeScanned(String barcode, String symbology) {
        // Scanning stops so one code triggers one lookup; the view stays in the layout until
        // releaseScanner.
        stopScanner();
        barcodeScanner.playBeepSoundAndVibrate();
        showPogo();
        // Nothing here finishes the activity; it stays on the progress image until resultReceiver
        // gets its broadcast.
        ListBliss.getInstance().getNetworkManager().lookupBarcode(barcode);
    }

    /**
     * Stops the scanner view if it is scanning and removes
     * it from its parent layout.
     */
    public void releaseScanner() {
        if (scannerView != null) {
            // stopScanner may already have stopped it after a scan, hence the check.
            if (scannerView.isScanning()) {
                scannerView.stopScanning();
            }
            rootLayout.removeView(scannerView);
            // Nulling makes stopScanner and a repeated releaseScanner do nothing until
            // startScanner runs again.
            scannerView = null;
        }
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the values "failure" and "success", matched ignoring case, set a result code.
            String result = intent.getStringExtra("result");
            if (result.equalsIgnoreCase("failure")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("timeout", false);
                // "timeout" becomes true only when a "type" extra equals "Timeout", ignoring case.
                if (intent.hasExtra("type") && intent.getStringExtra("type").equalsIgnoreCase("Timeout")) {
                    returnIntent.putExtra("timeout", true);
                }
                returnIntent.putExtra("upc", intent.getStringExtra("barcode"));
                // For example, a failed lookup of type "Timeout" returns code 3 with "upc" set to
                // the barcode and "timeout" true.
                BarcodeScannerActivity.this.setResult(RESULT_UPC_NOT_FOUND, returnIntent);
            } else if (result.equalsIgnoreCase("success")) {
                if (intent.hasExtra("item")) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("item", intent.getStringExtra("item"));
                    BarcodeScannerActivity.this.setResult(RESULT_ITEM_FOUND, returnIntent);
                } else {

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("upc", intent.getStringExtra("barcode"));
                    returnIntent.putExtra("timeout", false);
                    BarcodeScannerActivity.this.setResult(RESULT_UPC_NOT_FOUND, returnIntent);
                }
            }

            // Any broadcast finishes the activity; with any other "result" value no code is set
            // here, so the caller gets the default Activity.RESULT_CANCELED (0), the same as
            // RESULT_NO_SCAN.
            finish();
            // Called right after finish so the slide animations apply to this exit.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    };
}
