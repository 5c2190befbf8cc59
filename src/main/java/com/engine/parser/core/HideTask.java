/*
 * Queued by ThemeEngine.onPause on the GL view; runs every lifecycle listener's onPause.
 */
package com.engine.parser.core;

class HideTask implements Runnable {
    final ThemeEngine engine;

    HideTask(ThemeEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.eventDispatcher.notifyHidden();
    }
}
