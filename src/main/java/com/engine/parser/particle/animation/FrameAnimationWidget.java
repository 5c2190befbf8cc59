package com.engine.parser.particle.animation;

import com.cmcm.gl.engine.c3dengine.scene.FrameAnimation;
import com.engine.parser.core.ElementFactory;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.particle.TextureWidget;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

/**
 * Widget of the &lt;FrameImage&gt; tag: each frame applies the next matrix of a frames file on top
 * of the widget's own transform.
 */
public class FrameAnimationWidget extends TextureWidget {

	/**
	 * Theme resource holding the frames: numbers separated by spaces, commas or line breaks, 16
	 * per frame (a column-major matrix); an incomplete last frame is dropped.
	 */
	public static final String FRAME_FILE = "frameFile";

	private final FrameAnimation animation;

	public FrameAnimationWidget(ThemeEngine engine, float width, float height) {
		super(engine, new FrameAnimation((int) width, (int) height));
		animation = (FrameAnimation) engineObject;
	}

	/**
	 * Reads the frames and the play mode; the texture attributes are applied by the caller.
	 */
	public static FrameAnimationWidget parse(ThemeEngine engine, Map attrs, FrameAnimationWidget w) {
		if (attrs.containsKey(FRAME_FILE)) {
			// A null stream gives no frames, so the node is left as it was.
			ArrayList frames = readFrames(engine.openStream((String) attrs.get(FRAME_FILE)));
			// An empty or too-short file keeps the node's existing frames.
			if (!frames.isEmpty()) {
				w.animation.setFrames(frames);
			}
		}
		// A missing attribute arrives as null and so gives clamp.
		w.animation.setPlayMode(parsePlayMode((String) attrs.get(ElementFactory.ANIMATION_MODE)));
		return w;
	}

	/**
	 * "clamp", "loop" or "pingpong" (any case) or the number 0, 1 or 2; anything
	 * else, null included, is clamp.
	 */
	public static int parsePlayMode(String mode) {
		if (mode == null) {
			return FrameAnimation.MODE_CLAMP;
		}
		// Example: " Loop " matches loop.
		String m = mode.trim().toLowerCase();
		if (m.equals("loop") || m.equals("1")) {
			return FrameAnimation.MODE_LOOP;
		}
		if (m.equals("pingpong") || m.equals("2")) {
			return FrameAnimation.MODE_PING_PONG;
		}
		return FrameAnimation.MODE_CLAMP;
	}

	private static ArrayList readFrames(InputStream in) {
		ArrayList frames = new ArrayList();
		if (in == null) {
			return frames;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			// Example: 40 numbers make 2 frames; the last 8 are dropped.
			float[] frame = new float[16];
			int n = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				// A leading separator yields an empty first token, which the check below skips.
				for (String s : line.trim().split("[\\s,]+")) {
					if (s.length() == 0) {
						continue;
					}
					// A frame may run across line breaks; the count n carries over between lines.
					frame[n++] = Float.parseFloat(s);
					if (n == 16) {
						frames.add(frame);
						// The list keeps a reference to each array, so every frame needs a new
						// one.
						frame = new float[16];
						n = 0;
					}
				}
			}
		} catch (IOException e) {
			// Keeps the frames read so far.
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
		return frames;
	}
}
