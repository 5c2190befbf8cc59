/*
 * Keeps a shared store of GL textures that are loaded from bitmaps and keyed by context, resource
 * name, source flag and filter flag. obtain reuses a live instance through a pool of weak
 * references; otherwise it creates one, which registers itself in a static map. On each frame,
 * widgets stamp an instance with recordFrame. prepare then loads and uploads the bitmap and
 * updateSize adjusts a running byte total, and both act only on the frame that was stamped.
 * collectGarbage deletes the least recently stamped uploaded textures when the total passes an
 * adaptive ceiling. All counters, pools and maps are static and shared by every instance.
 */
package com.engine.parser.particle;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.bitmap.TextureUploader;
import com.cmcm.gl.engine.c3dengine.util.CoordinateUtil;
import com.cmcm.gl.engine.c3dengine.view.GLView;
import com.cmcm.gl.engine.cache.TextureCache;
import com.cmcm.gl.engine.texture.GLTexture;
import com.cmcm.gl.log.GLLog;
import com.engine.parser.core.ThemeEngine;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Title: SceneTexture.java
 */
public class SceneTexture {

    private static final String TAG = SceneTexture.class.getSimpleName();

    /**
     * Scratch list reused by collectGarbage and emptied after each run.
     */
    private static ArrayList sortList = new ArrayList();
    /**
     * Every constructed instance is a key here, mapped to its GLTexture; collectGarbage and
     * releaseAll walk these keys.
     */
    private static TextureCache textureMap = new TextureCache();
    private static FrameComparator frameOrder = new FrameComparator();
    /**
     * Running sum of width*height*4 over the textures counted by updateSize, lowered by
     * collectGarbage and resetCounters.
     */
    private static int totalBytes = 0;
    /**
     * The ceiling starts at 60 MB and moves in 5 MB steps; collectGarbage frees textures until the
     * total falls to the 50 MB floor.
     */
    private static int defaultMaxBytes = 60 * 1024 * 1024;
    private static int maxBytes = defaultMaxBytes;
    private static int minBytes = 50 * 1024 * 1024;
    /**
     * Frame of the last resetCounters call; collectGarbage spares textures stamped on that frame.
     */
    private static int resetFrame;
    private static int lastGcFrame;
    /**
     * Weak references, so the pool never keeps an instance alive; obtain prunes cleared entries.
     */
    private static ArrayList instancePool = new ArrayList();
    private static ArrayList staleRefs = new ArrayList();
    private final WeakReference contextRef;
    private final String resName;
    private final boolean fromPackage;
    private final boolean filtered;
    /**
     * Package-private so that FrameComparator can read it.
     */
    int frameStamp;
    private GLTexture texture = new GLTexture(0, true);
    /**
     * Soft reference, so the decoded bitmap may survive until memory runs short, and a re-upload
     * after GC can skip decoding.
     */
    private SoftReference softBitmap;
    private int sizeBytes = 0;
    /**
     * Set by invalidate; it forces prepare to reload the bitmap from its source.
     */
    private boolean bitmapDropped = false;

    /**
     * Rounds to two decimals: 52428800 bytes gives 50.0, and 1572864 gives 1.5.
     */
    public static float toMegabytes(int bytes) {
        float result = bytes / 1024.0f / 1024.0f;
        return (float) Math.round(result * 100) / 100;
    }

    private static void log(String message) {
        GLLog.debug(TAG, "=======texture:     " + message);
    }

    /**
     * Scans the pool linearly; the first live instance that matches is returned; otherwise a new
     * one is built and pooled. Cleared entries are collected and removed afterwards, so the list
     * is not changed while it is being iterated.
     */
    public static SceneTexture obtain(ThemeEngine context, String name, boolean fromPackage, boolean filtered) {
        SceneTexture texture = null;
        staleRefs.clear();
        for(int i = 0, s = instancePool.size(); i < s; i++) {
            WeakReference entry = (WeakReference) instancePool.get(i);
            texture = (SceneTexture) entry.get();
            if(texture == null) {
                staleRefs.add(entry);
            } else if(texture.matches(context, name, fromPackage, filtered))
                break;
            // Reached for both cleared and non-matching entries, so after the loop texture is
            // non-null only when a match broke out.
            texture = null;
        }
        instancePool.removeAll(staleRefs);
        staleRefs.clear();
        if(texture == null) {
            texture = new SceneTexture(context, name, fromPackage, filtered);
            instancePool.add(new WeakReference(texture));
        }
        GLLog.info(TAG + " mSceneTexturePool size:" + instancePool.size());
        return texture;
    }

    public static void collectGarbage() {
        // Once more than 300 frames have passed since the last GC, each call lowers a raised
        // ceiling by 5 MB; because it only rises in 5 MB steps from 60 MB, it settles back at 60
        // MB exactly.
        if(GLView.getFrame() - lastGcFrame > 300 && maxBytes != defaultMaxBytes) {
            maxBytes -= 5 * 1024 * 1024;
        }
        // Runs at most once per frame. If the previous GC was less than 300 frames ago, the
        // ceiling rises 5 MB, for example from 60 to 65 MB, which spaces out repeated collections.
        if(totalBytes >= maxBytes && lastGcFrame != GLView.getFrame()) {
            if(GLView.getFrame() - lastGcFrame < 300) {
                maxBytes += 5 * 1024 * 1024;
            }
            lastGcFrame = GLView.getFrame();
            final int beginSize = totalBytes;
            int validCount = 0;
            int deleteCount = 0;
            log("=======" + TAG + "===== Start GC - currentSize:" + toMegabytes(totalBytes) + "   maxSize:" + maxBytes);
            for (final Map.Entry entry : (Set<Map.Entry>) textureMap.entrySet()) {
                SceneTexture texObj = (SceneTexture) entry.getKey();
                if(texObj.getTexture().isValid()) {
                    validCount++;
                }
                sortList.add(texObj);
            }
            // Sorting by frame stamp puts the oldest textures first, so they are deleted first.
            Collections.sort(sortList, frameOrder);
            log(TAG + "sortList size:" + sortList.size() + "  validCount:" + validCount);
            SceneTexture tex = null;
            // Example: with a 62 MB total and the two oldest textures at 8 MB and 4 MB, deleting
            // the first leaves 54 MB, which is still above 50, and deleting the second leaves
            // exactly 50, so the loop stops.
            for(int s = 0; s < sortList.size() && totalBytes > minBytes; s++) {
                tex = (SceneTexture) sortList.get(s);
                if(tex == null) {
                    continue;
                }
                GLTexture glTexture = tex.getTexture();
                // Skips textures that were never uploaded (id 0) and textures stamped on the
                // resetCounters frame.
                if(glTexture.getId() != 0 && tex.frameStamp != resetFrame) {
                    totalBytes -= tex.sizeBytes;
                    // The next updateSize compares against this zero, so after a re-upload it adds
                    // the full size back.
                    tex.sizeBytes = 0;
                    deleteCount++;
                    GLLog.verbose("remove scenetexture:" + tex.resName);
                    TextureUploader.delete(glTexture);
                }
            }
            sortList.clear();
            log("=====" + TAG + "======= End GC - currentSize:" + toMegabytes(totalBytes) + "   deleteCount:" + deleteCount + "   releaseSize:" + toMegabytes(beginSize - totalBytes));
        }
    }

    public static int count() {
        return textureMap.size();
    }

    public static float currentMegabytes() {
        return toMegabytes(totalBytes);
    }

    public static float maxMegabytes() {
        return toMegabytes(maxBytes);
    }

    public static void resetCounters() {
        // Subtracts width*height*4 for each GLTexture that textureMap.takeRemoved returns, then
        // empties that list.
        resetFrame = GLView.getFrame();
        List list = textureMap.takeRemoved();
        for(int i = 0; i < list.size(); i++) {
            GLTexture texObj = (GLTexture) list.get(i);
            GLLog.info(TAG, "==========SceneTexture remove ===========" + texObj.getId() + "  w:" + texObj.getWidth() + "  h:" + texObj.getHeight());
            totalBytes -= texObj.getWidth() * texObj.getHeight() * 4;
        }
        list.clear();
    }

    /**
     * Deletes every uploaded texture and forgets all instances and counters, as on an engine
     * release.
     */
    public static void releaseAll() {
        for (final Map.Entry entry : (Set<Map.Entry>) textureMap.entrySet()) {
            GLTexture glTexture = ((SceneTexture) entry.getKey()).getTexture();
            if(glTexture.getId() != 0) {
                TextureUploader.delete(glTexture);
            }
        }
        textureMap.clear();
        instancePool.clear();
        staleRefs.clear();
        sortList.clear();
        totalBytes = 0;
        maxBytes = defaultMaxBytes;
        lastGcFrame = 0;
    }

    public SceneTexture(ThemeEngine context, String name, boolean fromPackage, boolean filtered) {
        contextRef = new WeakReference(context);
        resName = name;
        this.fromPackage = fromPackage;
        this.filtered = filtered;
        // Each construction adds a key to the shared map; obtain is the route that reuses an
        // existing instance for the same key.
        textureMap.put(this, this.texture);
    }

    public GLTexture getTexture() {
        return texture;
    }

    public boolean matches(ThemeEngine context, String name, boolean fromPackage, boolean filtered) {
        // The context is compared by identity through the weak reference, so once the context is
        // collected the instance no longer matches a live context.
        return contextRef.get() == context && resName.equals(name) && this.fromPackage == fromPackage && this.filtered == filtered;
    }

    public void recordFrame() {
        // The stamp is read by prepare and updateSize, and by the GC ordering.
        frameStamp = GLView.getFrame();
    }

    public void prepare() {
        // Works only on a frame where recordFrame ran, and only when the texture has no GL id or
        // was invalidated and the context is still alive.
        if(frameStamp != GLView.getFrame())
            return;
        ThemeEngine context = (ThemeEngine) contextRef.get();
        if((texture.getId() == 0 || bitmapDropped) && context != null) {
            Bitmap bitmap = null;
            // After invalidate, the soft bitmap is cleared and bitmap stays null, so the resource
            // is loaded again instead of reusing a cached copy.
            if(bitmapDropped) {
                bitmapDropped = false;
                if(softBitmap != null)
                    softBitmap.clear();
            } else if(softBitmap != null) {
                bitmap = (Bitmap) softBitmap.get();
            }
            if(bitmap == null || bitmap.isRecycled()) {
                // Package resources load by name through the engine; otherwise resName must parse
                // as an integer resource id, or NumberFormatException is thrown.
                if(fromPackage) {
                    bitmap = context.loadModelBitmap(resName);
                    softBitmap = new SoftReference(bitmap);
                } else {
                    bitmap = CoordinateUtil.loadBitmap(GLView.getAppContext(), Integer.parseInt(resName));
                    softBitmap = new SoftReference(bitmap);
                }
                if(bitmap == null) {
                    throw new RuntimeException("theme engine error: NULLBITMAP - packageName:" + context.getThemeName()
                        + "   resourceName:" + resName);
                }
            } else {
                GLLog.info("prepare texture use soft bitmap :" + resName);
            }
            // The filtered flag given to obtain is passed through to the upload.
            TextureUploader.upload(texture, bitmap, false, filtered);
        }
    }

    public void invalidate() {
        bitmapDropped = true;
    }

    public void updateSize() {
        if(frameStamp != GLView.getFrame())
            return;
        // Example: a 512x256 texture is 524288 bytes; the first call adds 524288 to the total, and
        // later calls add nothing until the dimensions change.
        int newSizeBytes = texture.getWidth() * texture.getHeight() * 4;
        if(sizeBytes != newSizeBytes) {
            totalBytes += newSizeBytes - sizeBytes;
            sizeBytes = newSizeBytes;
        }
    }
}
