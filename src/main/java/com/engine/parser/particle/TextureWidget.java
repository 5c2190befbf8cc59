/*
 * Scene object that binds a shared SceneTexture, looked up by texture name, standard flag and
 * repeat flag, to its engine node. prepare obtains a new SceneTexture when any of these change and
 * stamps it for the current frame while the node is visible and not fully transparent.
 * drawIfVisible then runs refresh, which loads, uploads and counts the texture on that stamped
 * frame, before the base draw.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.scene.SceneNode;
import com.cmcm.gl.render.RenderState;
import com.engine.parser.core.ThemeEngine;

import java.util.Map;

import theme_engine.script.CommandParser.CommandValue;

public class TextureWidget extends SceneObject {
    protected ThemeEngine context;
    protected SceneTexture sceneTexture;
    /**
     * Passed to SceneTexture as its fromPackage flag, so by default textures load by name from the
     * theme package.
     */
    protected boolean standard = true;
    protected String textureName = "";
    /**
     * Passed to SceneTexture as its filtered flag.
     */
    protected boolean repeat = false;

    public static final String TEXTURE = "texture";
    public static final String TEXTURE_TYPE = "textureType";
    public static final String STANDARD = "standard";
    public static final String REPEAT = "repeat";

    public TextureWidget(ThemeEngine context) {
        super(context);
        this.context = context;
    }

    public TextureWidget(ThemeEngine context, SceneNode node) {
        super(context, node);
        this.context = context;
    }

    /**
     * Applies the base scene parameters first, then the texture name and texture type when
     * present.
     */
    public static TextureWidget applyAttributes(Map params, TextureWidget widget) {
        SceneObject.applyParams(params, widget);
        if (params.containsKey(TEXTURE)) {
            widget.setTexture((String) params.get(TEXTURE));
        }
        if (params.containsKey(TEXTURE_TYPE)) {
            widget.setTextureType((String) params.get(TEXTURE_TYPE));
        }
        return widget;
    }

    public void disableStandard() {
        standard = false;
    }

    /**
     * Makes the next refresh on a stamped frame reload the bitmap and upload it again.
     */
    public void markDirty() {
        if (sceneTexture != null) {
            sceneTexture.invalidate();
        }
    }

    @Override
    public CommandValue handleCommand(String command, CommandValue... values) {

        // Texture commands return null; everything else is deferred to SceneObject.
        if (TEXTURE.equals(command)) {
            setTexture(values[0].stringValue);
        } else if (TEXTURE_TYPE.equals(command)) {
            setTextureType(values[0].stringValue);
        } else {
            return super.handleCommand(command, values);
        }
        return null;
    }

    @Override
    public void prepare(RenderState state) {
        super.prepare(state);
        if (textureName != null && textureName.length() > 0) {
            // Obtains again whenever the name or a flag has changed, for example after
            // setTextureType with "repeat", and puts the new GLTexture on the node.
            if (sceneTexture == null || !sceneTexture.matches(context, textureName, standard, repeat)) {
                sceneTexture = SceneTexture.obtain(context, textureName, standard, repeat);
                engineObject.texture(sceneTexture.getTexture());
            }
            if (sceneTexture != null && engineObject.visible() && engineObject.alpha() > 0) {
                sceneTexture.recordFrame();
            }
        }
    }

    public void setTexture(String textureName) {
        this.textureName = textureName;
    }

    public void setTextureType(String type) {
        // Any type other than exactly "repeat" turns repeat off, and a null type throws
        // NullPointerException.
        if (type.equals(REPEAT)) {
            setRepeat(true);
        } else {
            setRepeat(false);
        }
    }

    public void refresh() {
        // Uses the same visibility and alpha test as prepare, so only a stamped, visible texture
        // gets loaded and counted.
        if (textureName != null && textureName.length() > 0 && sceneTexture != null && engineObject.visible() && engineObject.alpha() > 0) {
            sceneTexture.prepare();
            sceneTexture.updateSize();
        }
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    @Override
    public void drawIfVisible() {
        // Refreshing first means the texture is uploaded before the node draws with it.
        refresh();
        super.drawIfVisible();
    }

    /**
     * Empty override: it does not call the base destroy, and the SceneTexture stays in the shared
     * store for other widgets and for GC.
     */
    @Override
    public void destroy() {

    }

    public void enableStandard() {
        standard = true;
    }

}
