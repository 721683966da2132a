/*
 * Guesses whether a connection may exist by scanning the java.net interfaces, without Android's
 * connectivity service.
 */
package com.garbenor.masteran_lovebird;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtils {

    /**
     * Whether a network interface other than loopback is up.
     */
    public static boolean isAvailable() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // A null enumeration, meaning no interfaces, counts as no network.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isUp() && !networkInterface.isLoopback()) return true;
            }
        } catch (SocketException e) {
        }
        // A SocketException also ends here, so errors read as offline.
        return false;
    }
}
