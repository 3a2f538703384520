package com.journeyapps.barcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Stand-in for zxing-android-embedded's ScanContract (not served; the scanner is a camera, a
 * device): it asks for the scanner by the library's action, "com.google.zxing.client.android.SCAN",
 * and reads its answer, the text in the extra "SCAN_RESULT".
 */
public class ScanContract extends ActivityResultContract<ScanOptions, ScanIntentResult> {
    @Override
    public Intent createIntent(Context context, ScanOptions options) {
        return new Intent("com.google.zxing.client.android.SCAN")
                .putExtra("SCAN_FORMATS", options.formats)
                .putExtra("PROMPT_MESSAGE", options.prompt)
                .putExtra("BEEP_ENABLED", options.beepEnabled)
                .putExtra("SCAN_ORIENTATION_LOCKED", options.orientationLocked);
    }

    @Override
    public ScanIntentResult parseResult(int resultCode, Intent intent) {
        return new ScanIntentResult(resultCode == Activity.RESULT_OK && intent != null
                ? intent.getStringExtra("SCAN_RESULT") : null);
    }
}
