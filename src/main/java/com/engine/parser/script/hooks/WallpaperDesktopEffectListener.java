/*
 * Relays desktop-effect start and end to the wallpaper element's script, invoking
 * onDesktopEffectStart or onDesktopEffectEnd in its parser. bindScript registers it only when
 * onDesktopEffectStart is defined and keeps it in desktopEffectListener.
 */
package com.engine.parser.script.hooks;

import com.engine.parser.core.DesktopEffectCallback;

class WallpaperDesktopEffectListener extends DesktopEffectCallback {

    final WallpaperElement element;

    WallpaperDesktopEffectListener(WallpaperElement element) {
        super();

        this.element = element;
    }

    @Override
    public void onDesktopEffectStart() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onDesktopEffectStart");
    }

    @Override
    public void onDesktopEffectEnd() {
        this.element.engine.invokeInParser(this.element.scriptId,
                this.element.scriptName, "onDesktopEffectEnd");
    }
}
