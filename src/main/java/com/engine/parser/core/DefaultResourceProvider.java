package com.engine.parser.core;

import android.content.Context;

/**
 * The provider of initEngine/initCustomEngine; it behaves as PackageResourceProvider.
 */
class DefaultResourceProvider extends PackageResourceProvider {

    /**
     * Adds nothing to PackageResourceProvider; the holder and context pass straight through.
     */
    DefaultResourceProvider(ThemeEngineHolder2 holder, Context context) {
        super(holder, context);
    }
}
