/*
 * Drives a trail mesh with a point at distance radius from the origin, rotated by two angles.
 * Script commands set the speeds, radius and a phase offset, and each step command advances both
 * angles by one step. Before each draw the point (0, 0, radius) is rotated about X and then Z, and
 * the result is handed to the trail mesh, which moves its head there.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.math.Vector3;
import com.engine.parser.core.ThemeEngine;
import theme_engine.script.CommandParser;

import java.util.Map;

/**
 * Moves a trail along a circle by rotating a point at distance radius around the X and Z axes.
 */
public class CircleMotionWidget extends TextureWidget {

	public static final String RADIUS = "radius";

	public static final String ANGLE_OFFSET = "angleOffset";

	public static final String SPEED_X = "speedX";

	public static final String SPEED_Z = "speedZ";

	public static final String STEP = "step";

	private double angleX;

	private double angleZ;

	private double degreesToRadians = Math.PI / 180;

	/**
	 * Used as radians per step; these defaults stay at 10 until setSpeedX or setSpeedZ convert a
	 * degree value.
	 */
	public double stepX = 10f;

	public double stepZ = 10f;

	private Vector3 motion = new Vector3();

	private float radius;

	public CircleMotionWidget(ThemeEngine engine, float radius, String src) {
		super(engine, new TrailMesh());
		setTexture(src);
		this.radius = radius;
	}

	public static CircleMotionWidget parseAttributes(Map p, CircleMotionWidget w) {
		if (w == null || p == null) {
			return w;
		}
		SceneObject.applyParams(p, w);
		return w;
	}

	/**
	 * Every command, whether handled here or not, is also passed to the superclass.
	 */
	public CommandParser.CommandValue handleCommand(String cmdName, CommandParser.CommandValue... params) {
		if (RADIUS.equals(cmdName)) {
			setRadius(params[0].floatValue);
		} else if (STEP.equals(cmdName)) {
			step();
		} else if (ANGLE_OFFSET.equals(cmdName)) {
			setAngleOffset(params[0].floatValue);
		} else if (SPEED_X.equals(cmdName)) {
			setSpeedX(params[0].floatValue);
		} else if (SPEED_Z.equals(cmdName)) {
			setSpeedZ(params[0].floatValue);
		}
		return super.handleCommand(cmdName, params);
	}

	@Override
	public void onBeforeDraw() {
		// Angles are not advanced here; the trail only moves when a step command or setAngleOffset
		// changes them.
		motion.x = 0;
		motion.y = 0;
		motion.z = radius;
		motion.rotateX((float) angleX);
		motion.rotateZ((float) angleZ);

		((TrailMesh) getEngineObject()).updateTrail(motion, angleX, angleZ);
	}

	public void setSpeedX(float x) {
		// Speeds arrive in degrees per step, so 90 becomes about 1.5708 radians.
		stepX = degreesToRadians * x;
	}

	public void setSpeedZ(float z) {
		stepZ = degreesToRadians * z;
	}

	public void setAngleOffset(float offset) {
		// Puts each angle offset steps along; offset 3 with stepX at pi/2 sets angleX to about
		// 4.712.
		angleX = (float) (offset * stepX);
		angleZ = (float) (offset * stepZ);
	}

	public void step() {
		angleX += stepX;
		angleZ += stepZ;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
}
