package com.journeyapps.barcodescanner;

/**
 * Stand-in for zxing-android-embedded's ScanOptions (the library is not served; its scanner is a
 * camera, a device): what the scan asks for, carried as the scanner intent's extras.
 */
public class ScanOptions {
    String formats;
    String prompt;
    boolean beepEnabled = true;
    boolean orientationLocked = true;

    public ScanOptions setDesiredBarcodeFormats(String... formats) {
        this.formats = String.join(",", formats);
        return this;
    }

    public ScanOptions setPrompt(String prompt) {
        this.prompt = prompt;
        return this;
    }

    public ScanOptions setBeepEnabled(boolean enabled) {
        beepEnabled = enabled;
        return this;
    }

    public ScanOptions setOrientationLocked(boolean locked) {
        orientationLocked = locked;
        return this;
    }
}
