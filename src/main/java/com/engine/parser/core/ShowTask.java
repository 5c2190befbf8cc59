/*
 * Queued by ThemeEngine.onResume on the GL view; runs every lifecycle listener's onResume.
 */
package com.engine.parser.core;

class ShowTask implements Runnable {
    final ThemeEngine engine;

    ShowTask(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.eventDispatcher.notifyShown();
    }
}
