package com.engine.parser.shape.path;

import android.util.Xml;

import com.cmcm.gl.engine.c3dengine.scene.SceneObject;
import com.engine.parser.core.ThemeEngine;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * A path from SVG path data (M, L, H, V, C, Q and Z, absolute and relative), flattened into a
 * polyline held in its points. Scripts reach it by name for motion along the path.
 */
public class PathShape extends SceneObject implements CommandHandler {

	public static final String GET_POINT = "getPoint";
	public static final String X_KEY = "x";
	public static final String Y_KEY = "y";
	public static final String Z_KEY = "z";

	/**
	 * Line pieces each curve is split into.
	 */
	private static final int CURVE_STEPS = 16;

	/**
	 * A command letter, or a number with optional sign, fraction and exponent. Commas and spaces
	 * between them are skipped, and "1-2" reads as 1 and -2.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"([MmLlHhVvCcSsQqTtAaZz])|([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)");

	/**
	 * x0, y0, x1, y1, ... of the polyline.
	 */
	private final float[] polyline;
	/**
	 * Length of the polyline up to each point.
	 */
	private final float[] lengths;

	/**
	 * Reads the d data of every path element of an SVG document; a null stream gives an empty
	 * path.
	 */
	public PathShape(ThemeEngine engine, InputStream svg) {
		this(parseSvg(svg));
	}

	public PathShape(ThemeEngine engine, String pathData) {
		this(parsePathData(pathData));
	}

	private PathShape(float[] polyline) {
		super(polyline.length / 2, 0);
		this.polyline = polyline;
		int count = polyline.length / 2;
		lengths = new float[count];
		// lengths holds running totals, so points (0,0), (3,4), (3,10) give 0, 5, 11.
		for (int i = 0; i < count; i++) {
			points().set(i, polyline[i * 2], polyline[i * 2 + 1], 0);
			if (i > 0) {
				float dx = polyline[i * 2] - polyline[i * 2 - 2];
				float dy = polyline[i * 2 + 1] - polyline[i * 2 - 1];
				lengths[i] = lengths[i - 1] + (float) Math.sqrt(dx * dx + dy * dy);
			}
		}
		if (count > 0) {
			calAABB();
		}
	}

	/**
	 * Reads the position keys x, y and z.
	 */
	public static PathShape applyAttributes(Map attrs, PathShape p) {
		// Values replace the position; text that is not a number throws NumberFormatException.
		if (attrs.containsKey(X_KEY)) {
			p.position().x = Float.parseFloat((String) attrs.get(X_KEY));
		}
		if (attrs.containsKey(Y_KEY)) {
			p.position().y = Float.parseFloat((String) attrs.get(Y_KEY));
		}
		if (attrs.containsKey(Z_KEY)) {
			p.position().z = Float.parseFloat((String) attrs.get(Z_KEY));
		}
		return p;
	}

	/**
	 * "getPoint"(t) gives {x, y} at fraction t (clamped to 0..1) of the path's length, offset by
	 * the path's position; other commands give null.
	 */
	@Override
	public CommandValue handleCommand(String cmd, CommandValue... params) {
		if (GET_POINT.equals(cmd)) {
			// Needs at least one argument.
			return new CommandValue(getPoint(params[0].floatValue));
		}
		return null;
	}

	public float[] getPoint(float t) {
		int count = polyline.length / 2;
		if (count == 0) {
			return new float[] {position().x, position().y};
		}
		// E.g. lengths 0, 5, 11 and t = 0.5 give target 5.5, found on the segment from point 1 to
		// point 2.
		float target = Math.max(0f, Math.min(1f, t)) * lengths[count - 1];
		int i = 1;
		// Stops at the first point whose running length reaches the target, or at the last point.
		while (i < count - 1 && lengths[i] < target) {
			i++;
		}
		float x;
		float y;
		if (count == 1) {
			x = polyline[0];
			y = polyline[1];
		} else {
			float segment = lengths[i] - lengths[i - 1];
			// A repeated point gives a zero-length segment, so its start point is used instead of
			// dividing by zero.
			float f = segment > 0 ? (target - lengths[i - 1]) / segment : 0f;
			x = polyline[i * 2 - 2] + (polyline[i * 2] - polyline[i * 2 - 2]) * f;
			y = polyline[i * 2 - 1] + (polyline[i * 2 + 1] - polyline[i * 2 - 1]) * f;
		}
		return new float[] {x + position().x, y + position().y};
	}

	private static float[] parseSvg(InputStream svg) {
		if (svg == null) {
			return new float[0];
		}
		StringBuilder data = new StringBuilder();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser detect it from the document.
			parser.setInput(svg, null);
			// Data of all path elements is joined into one string, so a relative command continues
			// from where the previous path ended.
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
					String d = parser.getAttributeValue(null, "d");
					if (d != null) {
						data.append(d).append(' ');
					}
				}
			}
		} catch (Exception e) {
			// A malformed document keeps the paths read so far.
		} finally {
			try {
				// The stream is always closed here, whether or not parsing succeeded.
				svg.close();
			} catch (java.io.IOException e) {
				// nothing to do
			}
		}
		return parsePathData(data.toString());
	}

	/**
	 * Flattens path data; commands other than M, L, H, V, C, Q and Z are skipped with their
	 * numbers.
	 */
	static float[] parsePathData(String d) {
		ArrayList tokens = new ArrayList();
		Matcher m = TOKEN.matcher(d);
		while (m.find()) {
			if (m.group(1) != null) {
				tokens.add(Character.valueOf(m.group(1).charAt(0)));
			} else {
				tokens.add(Float.valueOf(m.group(2)));
			}
		}
		PathBuilder b = new PathBuilder();
		char cmd = 0;
		int i = 0;
		while (i < tokens.size()) {
			Object tok = tokens.get(i);
			if (tok instanceof Character) {
				cmd = ((Character) tok).charValue();
				i++;
				// Numbers after Z are skipped until the next command letter.
				if (cmd == 'Z' || cmd == 'z') {
					b.close();
				}
				continue;
			}
			boolean rel = Character.isLowerCase(cmd);
			// Relative coordinates are offsets from the current point, taken before this command
			// moves it.
			float cx = rel ? b.x : 0;
			float cy = rel ? b.y : 0;
			switch (Character.toUpperCase(cmd)) {
			case 'M':
				// An incomplete pair ends the parse, keeping the points built so far.
				if (i + 1 >= tokens.size() || !(tokens.get(i + 1) instanceof Float)) {
					return b.result();
				}
				b.moveTo(cx + num(tokens, i), cy + num(tokens, i + 1));
				i += 2;
				// Further pairs after a move are lines.
				cmd = rel ? 'l' : 'L';
				break;
			case 'L':
				if (i + 1 >= tokens.size() || !(tokens.get(i + 1) instanceof Float)) {
					return b.result();
				}
				b.lineTo(cx + num(tokens, i), cy + num(tokens, i + 1));
				i += 2;
				break;
			case 'H':
				b.lineTo(cx + num(tokens, i), b.y);
				i += 1;
				break;
			case 'V':
				b.lineTo(b.x, cy + num(tokens, i));
				i += 1;
				break;
			case 'C':
				// Too few numbers for a full curve also end the parse.
				if (i + 5 >= tokens.size()) {
					return b.result();
				}
				b.cubicTo(cx + num(tokens, i), cy + num(tokens, i + 1), cx + num(tokens, i + 2),
						cy + num(tokens, i + 3), cx + num(tokens, i + 4), cy + num(tokens, i + 5));
				i += 6;
				break;
			case 'Q':
				if (i + 3 >= tokens.size()) {
					return b.result();
				}
				b.quadTo(cx + num(tokens, i), cy + num(tokens, i + 1), cx + num(tokens, i + 2),
						cy + num(tokens, i + 3));
				i += 4;
				break;
			default:
				// Numbers before any command, or of an unsupported command.
				i++;
				break;
			}
		}
		return b.result();
	}

	private static float num(ArrayList tokens, int i) {
		Object tok = tokens.get(i);
		// A command letter in a number's place reads as 0.
		return tok instanceof Float ? ((Float) tok).floatValue() : 0f;
	}

	/**
	 * Collects the flattened points and tracks the current and subpath start points.
	 */
	private static class PathBuilder {
		final ArrayList points = new ArrayList();
		float x;
		float y;
		float startX;
		float startY;

		void add(float px, float py) {
			points.add(Float.valueOf(px));
			points.add(Float.valueOf(py));
			x = px;
			y = py;
		}

		void moveTo(float px, float py) {
			add(px, py);
			startX = px;
			startY = py;
		}

		void lineTo(float px, float py) {
			add(px, py);
		}

		void close() {
			// A Z before any point adds nothing.
			if (!points.isEmpty()) {
				add(startX, startY);
			}
		}

		void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
			float x0 = x;
			float y0 = y;
			// Starts at step 1 because the curve's start is already the last point, so each curve
			// adds CURVE_STEPS points.
			for (int s = 1; s <= CURVE_STEPS; s++) {
				float t = s / (float) CURVE_STEPS;
				float u = 1 - t;
				add(u * u * u * x0 + 3 * u * u * t * x1 + 3 * u * t * t * x2 + t * t * t * x3,
						u * u * u * y0 + 3 * u * u * t * y1 + 3 * u * t * t * y2 + t * t * t * y3);
			}
		}

		void quadTo(float x1, float y1, float x2, float y2) {
			float x0 = x;
			float y0 = y;
			for (int s = 1; s <= CURVE_STEPS; s++) {
				float t = s / (float) CURVE_STEPS;
				float u = 1 - t;
				add(u * u * x0 + 2 * u * t * x1 + t * t * x2, u * u * y0 + 2 * u * t * y1 + t * t * y2);
			}
		}

		float[] result() {
			float[] r = new float[points.size()];
			for (int i = 0; i < r.length; i++) {
				r[i] = ((Float) points.get(i)).floatValue();
			}
			return r;
		}
	}
}
