// Stands in for the older version's in-house app-wall SDK count listener.
package com.prisario.appwall.data.listener;

public interface AppWallListener {
    void updateAdNum();
}
