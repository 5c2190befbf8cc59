package com.engine.parser.core.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.engine.parser.core.ThemeEngineHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

import theme_engine.ThemeConfig;
import theme_engine.ThemeXmlParser;
import theme_engine.model.ScriptNode;

/**
 * Loads a theme folder ROOT holding ROOT/theme/theme.xml, its sub-scripts and resources. The
 * returned layers are 0 = ROOT absolute path, 1 = the parsed model, 2 = a HashMap from resource
 * name (path relative to ROOT/theme, and bare file name) to absolute path.
 */
public final class ThemeLoader {
    private static final String THEME_DIR = "theme";
    private static final String THEME_FILE = "theme.xml";

    private ThemeLoader() {
    }

    /**
     * Copies the app's assets folder "theme/" into ROOT/theme first when ROOT/theme/theme.xml is
     * absent. Returns null when no theme can be parsed.
     */
    public static SparseArray load(Context context, File dir, ThemeEngineHolder engine) {
        File themeDir = new File(dir, THEME_DIR);
        // An existing theme.xml is never overwritten, and without a Context nothing is copied.
        if (context != null && !new File(themeDir, THEME_FILE).exists()) {
            try {
                copyAssets(context.getAssets(), THEME_DIR, themeDir);
            } catch (IOException e) {
                // A failed copy is only logged; parsing still runs on whatever was copied.
                e.printStackTrace();
            }
        }
        return loadFromFile(dir, engine);
    }

    /**
     * Parses ROOT/theme/theme.xml on the engine's script runner, which also registers the
     * function sets and script functions there, and sets the model on the engine.
     */
    public static SparseArray loadFromFile(File dir, ThemeEngineHolder engine) {
        // A new config per load. The parser registers the function sets on the engine's script
        // runner.
        ThemeXmlParser parser = new ThemeXmlParser(engine.getScriptEngine(), new ThemeConfig());
        ScriptNode root = parser.parseTheme(dir.getAbsolutePath(), null);
        if (root == null) {
            return null;
        }
        // The engine holds the model before the resource map is built, even though that map is
        // only returned afterwards.
        engine.setThemeModel(root);
        HashMap resources = new HashMap();
        // Only ROOT/theme is scanned, so every key is relative to it.
        collectResources(new File(dir, THEME_DIR), "", resources);
        SparseArray layers = new SparseArray();
        layers.put(0, dir.getAbsolutePath());
        layers.put(1, root);
        layers.put(2, resources);
        return layers;
    }

    /**
     * Decodes the resource as drawn at the given density, scaled to the device density when a
     * Context is given; null when there is no such file.
     */
    public static Bitmap decodeBitmap(Context context, String type, String id, int density,
            SparseArray layers) {
        String path = readString(type, id, layers);
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Example: a 100 px bitmap drawn at 240 dpi decodes to 200 px on a 480 dpi device. Without
        // a Context no target density is set and no scaling is applied.
        opts.inDensity = density;
        if (context != null) {
            opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        }
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Absolute path of resource id, looked up as type + "/" + id and then as id; null when unknown.
     */
    public static String readString(String type, String id, SparseArray layers) {
        // layers must come from load or loadFromFile, where index 2 holds the resource map.
        HashMap resources = (HashMap) layers.get(2);
        String path = (String) resources.get(type + "/" + id);
        // The bare-name fallback may return a file of that name from another folder.
        return path != null ? path : (String) resources.get(id);
    }

    /**
     * Relative-path keys are all kept; a bare file name keeps the first file found (in sorted
     * order).
     */
    private static void collectResources(File dir, String prefix, HashMap resources) {
        File[] files = dir.listFiles();
        // A missing or unreadable folder adds nothing.
        if (files == null) {
            return;
        }
        // Sorting fixes which file keeps a duplicate bare name, whatever order listFiles returns.
        Arrays.sort(files);
        for (File file : files) {
            String relative = prefix + file.getName();
            if (file.isDirectory()) {
                collectResources(file, relative + "/", resources);
            } else {
                resources.put(relative, file.getAbsolutePath());
                // First wins: a later file with the same name keeps only its relative key.
                if (!resources.containsKey(file.getName())) {
                    resources.put(file.getName(), file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Copies the asset folder path into target recursively; AssetManager lists files with no
     * children.
     */
    private static void copyAssets(AssetManager assets, String path, File target)
            throws IOException {
        String[] names = assets.list(path);
        if (names == null) {
            return;
        }
        // Creates ROOT/theme and any missing parents.
        target.mkdirs();
        for (String name : names) {
            String child = path + "/" + name;
            String[] grandChildren = assets.list(child);
            // Only names with children count as folders; all others are copied as files.
            if (grandChildren != null && grandChildren.length > 0) {
                copyAssets(assets, child, new File(target, name));
            } else {
                copyFile(assets, child, new File(target, name));
            }
        }
    }

    private static void copyFile(AssetManager assets, String path, File target) throws IOException {
        InputStream in = assets.open(path);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The streams are closed after the copy finishes or throws.
            in.close();
            out.close();
        }
    }
}
