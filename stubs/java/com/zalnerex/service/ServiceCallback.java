// Stand-in for the device platform's service callbacks (com.zalnerex.service), not to be had here.
package com.zalnerex.service;

public class ServiceCallback {

    /**
     * Result of looking for a classroom box server.
     */
    public interface ServerClusterCheck {
        void onCheck(boolean available, String boxUrl);
    }
}
