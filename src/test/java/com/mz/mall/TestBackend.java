package com.mz.mall;

import backend.BackendServer;

/** Starts the backend stand-in once per test JVM on a free loopback port and points the app at it. */
public final class TestBackend {

    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized BackendServer start() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("mall.server", server.baseUrl());
        }
        return server;
    }
}
