/*
 * A reentrant lock whose current holder thread can be interrupted by another thread.
 */
package com.garrino.oss.authentication.auth.support;

import java.util.concurrent.locks.ReentrantLock;

public class InterruptibleLock extends ReentrantLock {

    public void interruptOwner() {
        if(isLocked()) {
            Thread t = getOwner();
            // The lock may be released between the two checks, leaving no owner.
            if (t != null) {
                t.interrupt();
            }
        }
    }
}
