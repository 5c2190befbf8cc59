/*
 * Wraps a water ripple rectangle as a texture widget that script commands and touch events can
 * disturb. In fixed mode it has a given size. In frame mode it registers as its parent's frame
 * callback. onFrame then redirects drawing into an offscreen frame buffer, saving the projection
 * and view matrices and the stencil state. onBeforeDraw restores that state, pops the buffer and
 * points the ripple's texture at what was rendered. onFrame must run before onBeforeDraw in the
 * same frame, because onBeforeDraw only undoes state that onFrame saved.
 */
package com.engine.parser.particle;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.c3dengine.widget.RippleWaterRectangle;
import com.cmcm.gl.engine.fbo.FrameBuffer;
import com.cmcm.gl.engine.fbo.FrameBufferStack;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.texture.GLTexture;
import com.engine.parser.core.ThemeEngine;

import java.util.Map;

import theme_engine.script.CommandParser.CommandValue;

public class RippleWidget extends TextureWidget implements FrameCallback {

    private FrameBuffer fbo;
    private boolean stencilWasEnabled;
    private RippleWaterRectangle ripple;
    private GLTexture texture;

    public static final String ON_TOUCH = "onTouch";
    public static final String DAMPING = "damping";
    public static final String DISPLACEMENT = "displacement";
    public static final String TICK = "tick";
    public static final String TRIGGER_WATER = "triggerWater";

    public static final int MODE_FRAME = 1;
    public static final int MODE_FIXED = 0;

    /**
     * Each constructor overwrites this, so the initial value never survives construction.
     */
    private int mode = MODE_FRAME;
    /**
     * Hold the projection slice of MatrixStack.matrices and the view matrix that onFrame saves,
     * for onBeforeDraw to copy back.
     */
    private float[] savedProjection = new float[16];
    private float[] savedModelView = new float[16];

    /**
     * Fixed mode: the size comes from the caller, no GLTexture is created here, and setParent
     * registers no frame callback.
     */
    public RippleWidget(ThemeEngine engine, float width, float height) {
        super(engine, new RippleWaterRectangle());
        mode = MODE_FIXED;
        ripple = (RippleWaterRectangle) getEngineObject();
        ripple.setSize(width, height);
    }

    /**
     * Frame mode: the ripple is given a fresh GLTexture, and onBeforeDraw later sets its id to the
     * frame buffer's target.
     */
    public RippleWidget(ThemeEngine context) {
        super(context, new RippleWaterRectangle());
        mode = MODE_FRAME;
        ripple = (RippleWaterRectangle) getEngineObject();
        texture = new GLTexture(0);
        ripple.texture(texture);

    }

    /**
     * Applies the base texture attributes, then damping, displacement and tick, each parsed with
     * Float.valueOf; a non-numeric string throws NumberFormatException.
     */
    public static RippleWidget applyAttributes(Map params, RippleWidget widget) {
        TextureWidget.applyAttributes(params, widget);
        if (params.containsKey(DAMPING)) {
            widget.setDamping(Float.valueOf((String) params.get(DAMPING)));
        }
        if (params.containsKey(DISPLACEMENT)) {
            widget.setDisplacement(Float.valueOf((String) params.get(DISPLACEMENT)));
        }
        if (params.containsKey(TICK)) {
            widget.setTick(Float.valueOf((String) params.get(TICK)));
        }

        return widget;
    }

    /**
     * Nulling the field makes onBeforeDraw do nothing and lets the next onFrame create a new
     * buffer.
     */
    private void releaseFbo() {
        if (fbo != null) {
            fbo.release();
            fbo = null;
        }
    }

    @Override
    public CommandValue handleCommand(String command, CommandValue... values) {

        // triggerWater takes x and y from the first two values, truncated to int, so 10.8 becomes
        // 10; fewer than two values throws ArrayIndexOutOfBoundsException.
        if (TRIGGER_WATER.equals(command)) {
            touch((int) values[0].floatValue, (int) values[1].floatValue);
        } else {
            return super.handleCommand(command, values);
        }
        return null;
    }

    @Override
    public void onBeforeDraw() {
        // Does nothing until onFrame has created the buffer; the copies reverse the ones made in
        // onFrame, and the pop matches its push.
        if (fbo != null) {
            System.arraycopy(savedProjection, 0, MatrixStack.matrices, MatrixStack.offset, 16);
            System.arraycopy(savedModelView, 0, MatrixStack.viewMatrix, 0, 16);
            FrameBufferStack.pop();
            if (stencilWasEnabled)
                GLES20.glEnable(GLES20.GL_STENCIL_TEST);
            // The ripple's texture now samples the buffer content drawn since onFrame.
            texture.setId(fbo.getTarget().getId());
        }
    }

    public void setDamping(float damping) {
        ripple.setDamping(damping);
    }

    @Override
    public void setParent(ChildContainer parent) {
        super.setParent(parent);
        // Only frame mode registers with the parent, so only frame mode gets onFrame calls through
        // this path.
        if (mode == MODE_FRAME) {
            parent.setFrameCallback(this);
        }
    }

    @Override
    public void initScript(String className) {
        super.initScript(className);
        // Each call adds a new forwarder to the engine dispatcher, so calling it twice would send
        // every touch to the water twice.
        WaterTouchForwarder forwarder = new WaterTouchForwarder(this);
        engine.getEventDispatcher().addListener(forwarder);
    }


    // Redirects drawing into the frame buffer; onBeforeDraw restores the state and takes its texture.
    @Override
    public void onFrame() {
        // The ripple is resized to the screen on every frame, but the buffer is created only while
        // fbo is null, so its size stays at the screen size seen on the first call.
        ripple.setSize(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        if (fbo == null) {
            fbo = new FrameBuffer();
            fbo.create((int) ripple.width(), (int) ripple.height());
        }
        fbo.begin();
        fbo.clear();

        FrameBufferStack.push(fbo.getTarget());
        // Stencil testing is switched off while drawing into the buffer, and its earlier state is
        // kept so that onBeforeDraw can restore it.
        stencilWasEnabled = GLES20.glIsEnabled(GLES20.GL_STENCIL_TEST);
        if (stencilWasEnabled)
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);

        // Saves the projection slice and then loads identity, and saves the view matrix and then
        // loads the default view, so drawing into the buffer starts from these matrices instead of
        // the current ones.
        System.arraycopy(MatrixStack.matrices, MatrixStack.offset, savedProjection, 0, 16);
        Matrix.setIdentityM(MatrixStack.matrices, MatrixStack.offset);

        System.arraycopy(MatrixStack.viewMatrix, 0, savedModelView, 0, 16);

        System.arraycopy(MatrixStack.defaultViewMatrix, 0, MatrixStack.viewMatrix, 0, 16);
    }

    public void setDisplacement(float displacement) {
        ripple.setDisplacement(displacement);
    }

    public void touch(float x, float y) {
        ripple.touch(x, y);
    }

    public void setTick(float tick) {
        ripple.setTick(tick);
    }

    @Override
    public void destroy() {
        // Frees the frame buffer before the base teardown; TextureWidget.destroy itself does
        // nothing.
        releaseFbo();
        super.destroy();
    }
}
