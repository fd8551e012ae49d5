/*
 * Thread base class that prepares a Looper, asks the subclass for a Handler bound to it, then
 * processes messages. handler stays null until run() has reached createHandler.
 */
package com.garrino.oss.authentication.internal;

import android.os.Handler;
import android.os.Looper;

public abstract class LooperThread extends Thread {
    public Handler handler;

    @Override
    public void run() {
        Looper.prepare();
        handler = createHandler();

        Looper.loop();
    }

    public Handler getHandler() {
        return handler;
    }

    abstract Handler createHandler();
}
