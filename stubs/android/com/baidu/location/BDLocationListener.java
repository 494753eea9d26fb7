/* Stand-in for Baidu location's BDLocationListener, which no registry serves: receives the results
   of LocationClient.start(). */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
