package com.journeyapps.barcodescanner;

/** Stand-in for zxing-android-embedded's ScanIntentResult: the scanned text, null when none. */
public class ScanIntentResult {
    private final String contents;

    public ScanIntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
