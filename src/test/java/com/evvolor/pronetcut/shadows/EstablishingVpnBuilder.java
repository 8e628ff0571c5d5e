package com.evvolor.pronetcut.shadows;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Test shadow of VpnService.Builder: establish() needs the system's VPN service, so it hands out
 * a descriptor of a temp file instead and keeps the apps the interface was built for.
 */
@Implements(VpnService.Builder.class)
public class EstablishingVpnBuilder {

    /** The apps and the descriptor of the last established interface. */
    public static volatile List<String> allowedApps;
    public static volatile ParcelFileDescriptor descriptor;

    @RealObject
    private VpnService.Builder builder;
    private final List<String> apps = new ArrayList<>();

    public static void reset() {
        allowedApps = null;
        descriptor = null;
    }

    /** Android's numeric address parser is not in the JVM; the addresses are not checked here. */
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        apps.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        allowedApps = new ArrayList<>(apps);
        descriptor = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        return descriptor;
    }
}
