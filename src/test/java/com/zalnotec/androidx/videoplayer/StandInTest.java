package com.zalnotec.androidx.videoplayer;

import org.junit.After;
import org.junit.Before;

import standin.StandInServer;

/** Base of the tests: the stand-in server runs for each test. */
public abstract class StandInTest {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
