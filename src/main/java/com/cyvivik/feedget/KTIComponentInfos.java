package com.cyvivik.feedget;

/**
 * Information every feedget component gives about itself.
 */
public interface KTIComponentInfos {

    /**
     * @return the name and version of the component
     */
    String componentVersion();

    /**
     * Set the debug mode (logs) of the component to ON/OFF.
     * @param state true (activated); false (deactivated)
     */
    void setDebugMode(boolean state);
}
