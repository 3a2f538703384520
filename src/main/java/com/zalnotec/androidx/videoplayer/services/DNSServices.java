package com.zalnotec.androidx.videoplayer.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The DNS-over-VPN service (1.1.1.1) the VPN page can stop; nothing in the app starts it yet. */
public class DNSServices extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
