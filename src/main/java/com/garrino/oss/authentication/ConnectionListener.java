/*
 * Callback for changes in the connection state reported by Auth.
 */
package com.garrino.oss.authentication;

public interface ConnectionListener
{
    void onConnectionChanged(boolean isConnected);
}
