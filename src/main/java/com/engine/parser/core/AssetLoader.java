package com.engine.parser.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Resolves theme resource names to files through the loader's resource map.
 */
public class AssetLoader {
    private HashMap resourceMap;

    /**
     * The map is resource name to absolute path (layer 2 of ThemeLoader).
     */
    public void setResourceMap(HashMap resourceMap) {
        this.resourceMap = resourceMap;
    }

    /**
     * Returns the mapped absolute path, or null for an unknown name.
     */
    public String resolvePath(String resId) {
        // Before setResourceMap, or after clear, every name resolves to null.
        if (resourceMap == null) {
            return null;
        }
        return (String) resourceMap.get(resId);
    }

    /**
     * Opens the mapped file; null when the name is unknown or the file is missing. The caller
     * closes the stream.
     */
    public InputStream open(String resId) {
        String path = resolvePath(resId);
        if (path == null) {
            return null;
        }
        try {
            // A mapped path whose file is gone reads as an unknown name instead of throwing.
            return new FileInputStream(new File(path));
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void clear() {
        // Drops the map only; streams already opened stay open and remain the caller's to close.
        resourceMap = null;
    }
}
