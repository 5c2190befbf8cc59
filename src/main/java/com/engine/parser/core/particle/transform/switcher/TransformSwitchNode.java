package com.engine.parser.core.particle.transform.switcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.cmcm.gl.engine.bitmap.TextureUploader;
import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.c3dengine.scene.Quad;
import com.cmcm.gl.engine.c3dengine.scene.SceneObject;
import com.cmcm.gl.engine.texture.GLTexture;
import com.engine.parser.animation.effect.Animation;
import com.engine.parser.particle.TransformSwitcher;

/**
 * Shows the registry's images one at a time on a screen-sized quad and runs an effect on each
 * over a display period; at the end of a period it asks the owner for the next effect and moves
 * to the next image.
 */
public class TransformSwitchNode extends SceneObject {

	/**
	 * Milliseconds one image is shown while its effect runs from t = 0 to 1.
	 */
	public static final long DISPLAY_PERIOD = 5000;

	private TransformSwitcher owner;
	private final Quad quad;
	private GLTexture[] textures = new GLTexture[0];
	private int sourceIndex = 0;
	/**
	 * Registry index of the last effect picked here when the script has no onPreSwitch.
	 */
	private int transformIndex = 0;
	private Animation initialAnimation;
	private Animation nextAnimation;
	private Animation current;
	private long startTime;

	public TransformSwitchNode() {
		// The screen size is read once here; later screen changes do not resize the quad.
		quad = new Quad(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
		addChild(quad);
	}

	public void setOwner(TransformSwitcher owner) {
		this.owner = owner;
	}

	/**
	 * Loads every source image as a texture and shows the first; runs on the first frame.
	 */
	public void prepare() {
		TransformRegistry registry = TransformRegistry.getInstance();
		textures = new GLTexture[registry.getSourceCount()];
		for (int i = 0; i < textures.length; i++) {
			// Every source gets a texture even when decoding fails, so texture indexes match
			// registry indexes. A file that can't be decoded leaves its texture empty.
			textures[i] = new GLTexture(0, true);
			Bitmap bitmap = BitmapFactory.decodeFile(registry.getSource(i));
			if (bitmap != null) {
				TextureUploader.upload(textures[i], bitmap, false, false);
				// Recycled right after the upload call, so nothing later may read this bitmap.
				bitmap.recycle();
			}
		}
		sourceIndex = 0;
		showSource();
	}

	/**
	 * Runs both from the owner's onBeforeDraw and as this node's per-frame hook, so the effect's
	 * time comes from the clock rather than from the number of calls.
	 */
	@Override
	public void onDrawStart() {
		if (current == null) {
			return;
		}
		// Example: 2500 ms after start, t = 2500 / 5000 = 0.5. A late frame can push t past 1.
		float t = (SystemClock.uptimeMillis() - startTime) / (float) DISPLAY_PERIOD;
		if (t < 1f) {
			current.applyFrame(quad, t);
			return;
		}
		// Pins the effect at its end state before switching, even when the frame came late and t
		// overshot.
		current.applyFrame(quad, 1f);
		if (owner != null && owner.preSwitchHandler != null) {
			// The script's onPreSwitch picks the effect through "preSwitch"(i).
			owner.preSwitchHandler.execute();
			owner.applyTransforms();
		} else {
			// With the 11 registry effects, index 10 wraps to 0, the static effect.
			transformIndex = (transformIndex + 1) % TransformRegistry.transforms.length;
			// getTransform gives a fresh instance, so no state carries over from the previous
			// period.
			switchAnimation(TransformRegistry.getTransform(transformIndex));
			applySwitch();
		}
	}

	public void setInitialAnimation(Animation ani) {
		initialAnimation = ani;
	}

	public void switchAnimation(Animation ani) {
		nextAnimation = ani;
	}

	public void applyInitial() {
		if (initialAnimation != null) {
			start(initialAnimation);
			// Cleared so the initial effect runs only once.
			initialAnimation = null;
		}
	}

	/**
	 * Moves to the next image and starts the queued effect, or the current one again when none
	 * was queued.
	 */
	public void applySwitch() {
		// With no textures the image index stays at 0, but the effect still restarts.
		if (textures.length > 0) {
			sourceIndex = (sourceIndex + 1) % textures.length;
			showSource();
		}
		// Reusing current calls initialize again on the same instance.
		Animation ani = nextAnimation != null ? nextAnimation : current;
		nextAnimation = null;
		if (ani != null) {
			start(ani);
		}
	}

	private void start(Animation ani) {
		current = ani;
		ani.initialize(quad);
		// The clock is read after initialize, so t counts from a fully set-up effect.
		startTime = SystemClock.uptimeMillis();
	}

	private void showSource() {
		// Guards the empty case, where index 0 is already out of range.
		if (sourceIndex < textures.length) {
			quad.texture(textures[sourceIndex]);
		}
	}
}
