package com.engine.parser.theme.shape;

import com.cmcm.gl.engine.c3dengine.scene.TextLabel;
import com.cmcm.gl.engine.texture.Texture;

/**
 * Text node of the Text widget: a label with script-facing setters and a percent counter that
 * steps the shown number toward a target.
 */
public class TextShape extends TextLabel {

	private float resultPercent = 0;
	private int shownPercent = 0;

	public TextShape() {
		super();
	}

	/**
	 * Redraws the label texture, which TextLabel keeps on its quad, the first child.
	 */
	private void refresh() {
		((Texture) getChildAt(0).texture()).update();
	}

	public void setMultiLine(boolean multiLine) {
		textPainter.setMultiLine(multiLine);
		refresh();
	}

	public void setSize(float size) {
		setTextSize(size);
	}

	public void setColor(int argb) {
		setTextColor(argb);
	}

	/**
	 * Width in pixels at which multi-line text wraps.
	 */
	public void setMaxWidth(int px) {
		textPainter.setWidth(px);
		refresh();
	}

	/**
	 * Takes TextLabel.HALIGN_* values.
	 */
	public void setHorizonAlign(int align) {
		setHorizontalAlign(align);
	}

	public void setResultPercent(float percent) {
		resultPercent = percent;
	}

	/**
	 * Starts the shown number at n.
	 */
	public void startPercent(int n) {
		// Jumps straight to n without stepping, and the target is not changed.
		shownPercent = n;
		setText(shownPercent + "%");
	}

	/**
	 * Called each frame: moves the shown number one step toward the target.
	 */
	public void updateResultPercent() {
		// The target is truncated toward zero, so 42.9 shows as 42 and -0.5 as 0.
		int target = (int) resultPercent;
		if (shownPercent < target) {
			// One step per call, so going from 0 to 80 takes 80 frames.
			shownPercent++;
		} else if (shownPercent > target) {
			shownPercent--;
		}
		setText(shownPercent + "%");
	}

	public void resetCleanResult() {
		resultPercent = 0;
		shownPercent = 0;
		// The label stays empty until the next update, which shows "0%".
		setText("");
	}
}
