/*
 * Turns a parsed theme node tree into scene objects. createElementTree picks a builder by the
 * node's class. Each builder reads its attributes with fallback defaults, builds the widget, lets
 * the widget's own static parser apply the remaining attributes, registers it in the ElementGroup
 * and binds its script by name. Group nodes recurse through createElementTree for their non-Path
 * children, while Path children become PathShapes afterwards, registered with the script engine's
 * path registry and attached to their parent. Numeric attributes are strings parsed by Float or
 * Integer, so a malformed value throws NumberFormatException.
 */
package com.engine.parser.core;

import android.text.TextUtils;

import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.engine.parser.script.hooks.ElementGroup;
import com.engine.parser.particle.CameraObject;
import com.engine.parser.particle.ChildContainer;
import com.engine.parser.particle.CircleMotionWidget;
import com.engine.parser.particle.ClothSheet;
import com.engine.parser.particle.DaeModelWidget;
import com.engine.parser.particle.LineParticleNode;
import com.engine.parser.particle.OrbitObject;
import com.engine.parser.particle.ParallaxWidget;
import com.engine.parser.particle.ParticleEmitterNode;
import com.engine.parser.particle.ParticleEmitterObject;
import com.engine.parser.particle.ParticleSpeedNode;
import com.engine.parser.particle.PointParticleNode;
import com.engine.parser.particle.RippleWidget;
import com.engine.parser.particle.SceneObject;
import com.engine.parser.particle.SimpleSceneObject;
import com.engine.parser.particle.SizedWidget;
import com.engine.parser.particle.SketchCoordinateWidget;
import com.engine.parser.particle.TextWidget;
import com.engine.parser.particle.TextureWidget;
import com.engine.parser.particle.TextureWidget2;
import com.engine.parser.particle.TransformSwitcher;
import com.engine.parser.particle.WipeWaterWidget;
import com.engine.parser.particle.animation.AnimatorContainer;
import com.engine.parser.particle.animation.FrameAnimationWidget;
import com.engine.parser.settings.EmitterSettings;
import com.engine.parser.settings.GroupSettings;
import com.engine.parser.settings.ImageSettings;
import com.engine.parser.settings.RootGroupSettings;
import com.engine.parser.settings.TextureSettings;
import com.engine.parser.shape.path.PathShape;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import theme_engine.model.ScriptNode;
import theme_engine.model.theme3d.CameraPreview;
import theme_engine.model.theme3d.Flag;
import theme_engine.model.theme3d.FrameImage;
import theme_engine.model.theme3d.Group;
import theme_engine.model.theme3d.Image;
import theme_engine.model.theme3d.ImageSwitch;
import theme_engine.model.theme3d.ImageWiper;
import theme_engine.model.theme3d.LightTail;
import theme_engine.model.theme3d.Model;
import theme_engine.model.theme3d.ObjectAnimatorContainer;
import theme_engine.model.theme3d.ParallaxImage;
import theme_engine.model.theme3d.Particle2D;
import theme_engine.model.theme3d.ParticleEmitter;
import theme_engine.model.theme3d.ParticleLines;
import theme_engine.model.theme3d.ParticlePoint;
import theme_engine.model.theme3d.ParticleSpiral;
import theme_engine.model.theme3d.ParticleTail;
import theme_engine.model.theme3d.Path;
import theme_engine.model.theme3d.RootGroup;
import theme_engine.model.theme3d.Sphere;
import theme_engine.model.theme3d.Text;
import theme_engine.model.theme3d.WaterRipple;

public class ElementFactory {
	/**
	 * Attribute keys looked up in a node's attribute map; the lookups are exact and
	 * case-sensitive.
	 */
	public static final String TYPE = "type";
	public static final String WIDTH = "width";
	public static final String HEIGHT = "height";
	public static final String SEGS_W = "segsW";
	public static final String SEGS_H = "segsH";
	public static final String GRID_UNIT = "gridUnit";
	public static final String ROTATION_Z = "rotationz";
	public static final String MODEL_TYPE = "modelType";
	public static final String MODEL_FILE = "modelfile";
	public static final String ANIMATION_MODE = "animationMode";
	public static final String INIT = "init";
	public static final String ON_DRAW_START = "onDrawStart";
	public static final String ON_ICON_START_DRAG = "onIconStartDrag";
	public static final String ON_ICON_END_DRAG = "onIconEndDrag";
	public static final String ON_DESKTOP_EFFECT_START = "onDesktopEffectStart";
	public static final String ON_DESKTOP_EFFECT_END = "onDesktopEffectEnd";
	public static final String ON_DRAW = "onDraw";
	public static final String DRAW_WALLPAPER = "drawWallpaper";
	public static final String ON_UPDATE = "onUpdate";
	public static final String RADIUS = "radius";
	public static final String COLUMNS = "columns";
	public static final String ROWS = "rows";
	/**
	 * Static and shared by every engine. createElementTree stores each TextureWidget here under
	 * its script name, so a later element with the same name replaces the earlier entry, and a
	 * null name is a valid HashMap key.
	 */
	public static Map namedItems = new HashMap();
	
	// Values marked with "xxhdpi" are converted through the screen metrics.
	public static float parseDimension(String value) {
		// The marker may sit anywhere in the string and is stripped before parsing: "30xxhdpi"
		// becomes 30 passed to ScreenMetrics.fromXxhdpi, while "30" is returned as 30 unchanged. A
		// null value throws NullPointerException and a non-numeric one throws
		// NumberFormatException.
		if (value.contains("xxhdpi"))
			return ScreenMetrics.fromXxhdpi(Float.parseFloat(value
					.replace("xxhdpi", "")));
		return Float.parseFloat(value);
	}

	/**
	 * Each parse*Settings method fills a fresh settings object through that class's static parse
	 * and returns what parse returns.
	 */
	public static ImageSettings parseImageSettings(ScriptNode rawNode) {
		ImageSettings settings = new ImageSettings();
		return ImageSettings.parse(settings, rawNode);
	}

	/**
	 * Builds, without registering, a leaf element for node types that have no dedicated builder.
	 * Returns null for any other node type, and for a Model whose modelType is neither OBJ nor
	 * DAE.
	 */
	public static SceneObject createElement(ThemeEngine engine, ScriptNode rawNode) {
		SceneObject element = null;
		if (rawNode instanceof Image) {
			// Attribute values are cast to String, so a map holding another value type throws
			// ClassCastException.
			Map map = rawNode.getAttributes();
			// Width and height fall back to the full screen size. Given values are plain floats,
			// so the xxhdpi marker of parseDimension is not accepted here.
			float w = ScreenMetrics.screenWidth;
			float h = ScreenMetrics.screenHeight;
			if (map.containsKey(WIDTH)) {
				w = Float.parseFloat((String) map.get(WIDTH));
			}
			if (map.containsKey(HEIGHT)) {
				h = Float.parseFloat((String) map.get(HEIGHT));
			}
			element = new SketchCoordinateWidget(engine, w, h);
		} else if (rawNode instanceof FrameImage) {
			Map map = rawNode.getAttributes();
			float w = ScreenMetrics.screenWidth;
			float h = ScreenMetrics.screenHeight;
			if (map.containsKey(WIDTH)) {
				w = Float.parseFloat((String) map.get(WIDTH));
			}
			if (map.containsKey(HEIGHT)) {
				h = Float.parseFloat((String) map.get(HEIGHT));
			}
			FrameAnimationWidget frameWidget = new FrameAnimationWidget(engine, w, h);
			// FrameAnimationWidget.parse receives the engine and the whole map and reads the
			// remaining attributes into the widget built above.
			FrameAnimationWidget.parse(engine, map, frameWidget);
			element = frameWidget;
		} else if (rawNode instanceof Model) {
			String modelType = (String) rawNode.getAttributes().get(MODEL_TYPE);
			String modelFile = (String) rawNode.getAttributes().get(MODEL_FILE);

			// modelType must be present, since equals is called on it. The match is
			// case-sensitive, so a lowercase "obj" leaves element null.
			if (modelType.equals("OBJ")) {
				return new TextureWidget2(engine, modelFile);
			} else if (modelType.equals("DAE")) {
				String animationMode = (String) rawNode.getAttributes().get(ANIMATION_MODE);
				return new DaeModelWidget(engine, modelFile, animationMode);
			}
		} else if (rawNode instanceof Sphere) {
			// radius, columns and rows have no defaults: a missing or non-numeric value throws
			// instead of falling back.
			float radius = Float.valueOf((String) rawNode.getAttributes().get(RADIUS));
			int columns = Integer.valueOf((String) rawNode.getAttributes().get(COLUMNS));
			int rows = Integer.valueOf((String) rawNode.getAttributes().get(ROWS));
			return new SizedWidget(engine, radius, columns, rows);
		} else if (rawNode instanceof LightTail) {
			// A LightTail node reads no attributes here; the widget is always built with 0 and an
			// empty string.
			return new CircleMotionWidget(engine, 0, "");
		}
		return element;
	}

	/**
	 * Builds through createElement, applies attributes, binds the script and only then registers
	 * with the group. Unlike the other builders, the script name comes from the node's "name"
	 * attribute, not from rawNode.getName().
	 */
	public static SceneObject createElementAndRegister(ThemeEngine engine, ScriptNode rawNode,
			ElementGroup group) {
		SceneObject element = createElement(engine, rawNode);
		Map map = rawNode.getAttributes();
		// TextureWidget elements get the texture-aware attribute parser; any other element gets
		// the generic SceneObject parameters.
		if (element instanceof TextureWidget) {
			TextureWidget.applyAttributes(map, (TextureWidget) element);
		} else {
			SceneObject.applyParams(map, element);
		}
		element.initScript((String) map.get("name"));
		group.addElement(element);
		return element;
	}

	/**
	 * Children are built first through createElementTree, which registers each of them, so the
	 * container's own addElement runs after all its descendants. The group therefore sees a
	 * depth-first, children-before-parent order. The container's attributes are applied only after
	 * its children are attached.
	 */
	private static AnimatorContainer attachChildren(AnimatorContainer element,
			ThemeEngine engine, ScriptNode rawNode, ElementGroup group) {
		if (rawNode.getChildren() != null) {
			Iterator iterator = rawNode.getChildren().iterator();
			while (iterator.hasNext()) {
				ScriptNode child = (ScriptNode) iterator.next();
				// Path children are attached as shapes by createElementTree.
				if (child instanceof Path) {
					continue;
				}
				SceneObject childElement = createElementTree(engine, child, group);
				element.addChild(childElement);
			}
		}
		SceneObject.applyParams(rawNode.getAttributes(), element);
		group.addElement(element);
		element.initScript(rawNode.getName());
		return element;
	}

	/**
	 * Same steps as attachChildren, for ChildContainer-based groups; createGroupElement and
	 * createRecycleGroup both route through it.
	 */
	private static ChildContainer attachChildrenToHolder(
			ChildContainer element, ThemeEngine engine, ScriptNode rawNode,
			ElementGroup group) {
		if (rawNode.getChildren() != null) {
			Iterator iterator = rawNode.getChildren().iterator();
			while (iterator.hasNext()) {
				ScriptNode child = (ScriptNode) iterator.next();
				// Path children are attached as shapes by createElementTree.
				if (child instanceof Path) {
					continue;
				}
				SceneObject childElement = createElementTree(engine, child, group);
				element.addChild(childElement);
			}
		}
		SceneObject.applyParams(rawNode.getAttributes(), element);
		group.addElement(element);
		element.initScript(rawNode.getName());
		return element;
	}

	/**
	 * Returns null unless type is exactly SVG with a non-empty pathFile, opened as a stream
	 * through the engine, or exactly STR with a non-empty pathStr; a missing type also yields
	 * null. Shape attributes are applied only to a path that was built.
	 */
	public static PathShape createPathShape(ThemeEngine engine,
			ScriptNode rawNode) {
		PathShape path = null;
		Map map = rawNode.getAttributes();
		String type = (String) map.get(TYPE);
		if ("SVG".equals(type)) {
			String svg = (String) map.get("pathFile");
			if (!TextUtils.isEmpty(svg)) {
				path = new PathShape(engine, engine.openStream(svg));
			}
		} else if ("STR".equals(type)) {
			String pathStr = (String) map.get("pathStr");
			if (!TextUtils.isEmpty(pathStr)) {
				path = new PathShape(engine, pathStr);
			}
		}
		if (path != null)
			return PathShape.applyAttributes(map, path);
		return null;
	}

	public static GroupSettings parseGroupSettings(ScriptNode rawNode) {
		GroupSettings settings = new GroupSettings();
		return GroupSettings.parse(settings, rawNode);
	}
	
	public static ChildContainer createGroupElement(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		ChildContainer element = new ChildContainer(engine);
		return attachChildrenToHolder(element, engine, rawNode, group);
	}

	public static AnimatorContainer createGroup(ThemeEngine engine, ScriptNode rawNode,
			ElementGroup group) {
		AnimatorContainer element = new AnimatorContainer(engine);
		return attachChildren(element, engine, rawNode, group);
	}

	public static TextureSettings parseTextureSettings(ScriptNode rawNode) {
		TextureSettings settings = new TextureSettings();
		return TextureSettings.parse(settings, rawNode);
	}
	
	public static ChildContainer createRecycleGroup(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		// RootGroup nodes are built as a SimpleSceneObject but share the ChildContainer child
		// handling.
		SimpleSceneObject element = new SimpleSceneObject(engine);
		return attachChildrenToHolder(element, engine, rawNode, group);
	}

	public static RootGroupSettings parseRootGroupSettings(ScriptNode rawNode) {
		RootGroupSettings settings = new RootGroupSettings();
		return RootGroupSettings.parse(settings, rawNode);
	}

	/**
	 * Used for ParticleEmitter nodes. maximum, survivalDuration and size default to 0 when absent
	 * and are fixed at construction. ParticleSpeedNode.parse then reads the rest of the map.
	 */
	public static ParticleSpeedNode createParticleEmitter(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		Map map = rawNode.getAttributes();

		int maximum = 0;
		int survivalDuration = 0;
		float size = 0F;

		if (map.containsKey("maximum")) {
			maximum = Integer.parseInt((String) map.get("maximum"));
		}
		if (map.containsKey("survivalDuration")) {
			survivalDuration = Integer.parseInt((String) map
					.get("survivalDuration"));
		}
		if (map.containsKey("size")) {
			size = Float.parseFloat((String) map.get("size"));
		}
		ParticleSpeedNode emitter = new ParticleSpeedNode(engine, maximum, survivalDuration, size);
		ParticleSpeedNode.parse(map, emitter);
		group.addElement(emitter);
		emitter.initScript(rawNode.getName());
		return emitter;
	}

	public static EmitterSettings parseEmitterSettings(ScriptNode rawNode) {
		EmitterSettings settings = new EmitterSettings();
		return EmitterSettings.parse(settings, rawNode);
	}

	/**
	 * Used for ParticleSpiral nodes. With no attributes the emitter gets maximum 0, size 64,
	 * lifespan 180, force 1.0, createSpeed 2 and an initial count of 100, centred at x 0 and y 0.
	 * The initial-count key is spelled initcount, all lowercase.
	 */
	public static ParticleEmitterObject createParticleSpiral(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		Map map = rawNode.getAttributes();

		int maximum = 0;
		float size = 64;
		int lifespan = 180;
		float force = 1.0f;
		int createSpeed = 2;
		int initCount = 100;
		if (map.containsKey("maximum")) {
			maximum = Integer.parseInt((String) map.get("maximum"));
		}
		if (map.containsKey("size")) {
			size = Float.parseFloat((String) map.get(
					"size"));
		}
		if (map.containsKey("lifespan")) {
			lifespan = Integer.parseInt((String) map
					.get("lifespan"));
		}
		if (map.containsKey("force")) {
			force = Float.parseFloat((String) map.get("force"));
		}
		if (map.containsKey("createSpeed")) {
			createSpeed = Integer.parseInt((String) map
					.get("createSpeed"));
		}
		if (map.containsKey("initcount")) {
			initCount = Integer.parseInt((String) map.get("initcount"));
		}
		float centerX = 0F, centerY = 0F;
		float centerZ = 0F;
		if (map.containsKey("centerX")) {
			centerX = Float.parseFloat((String) map.get("centerX"));
		}
		if (map.containsKey("centerY")) {
			centerY = Float.parseFloat((String) map.get("centerY"));
		}
		if (map.containsKey("centerZ")) {
			centerZ = Float.parseFloat((String) map.get("centerZ"));
		}

		ParticleEmitterObject emitter = new ParticleEmitterObject(engine, maximum, size, lifespan, force, centerX,
				centerY, createSpeed, initCount);
		// ParticleEmitterObject.create applies the remaining attributes to the emitter already
		// built.
		ParticleEmitterObject.create(map, emitter);
		group.addElement(emitter);
		emitter.initScript(rawNode.getName());
		return emitter;
	}

	/**
	 * Used for ParticleLines nodes. The defaults give a single line: maximum 1, initcount 1, width
	 * 1, length 32, createSpeed 1 and particleAlpha 255. particleAlpha is parsed as a float, so a
	 * fractional alpha is accepted.
	 */
	public static LineParticleNode createParticleLines(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		Map map = rawNode.getAttributes();

		int maximum = 1;
		float width = 1;
		float length = 32;
		int initCount = 1;
		int createSpeed = 1;
		float particleAlpha = 255;
		if (map.containsKey("maximum")) {
			maximum = Integer.parseInt((String) map.get("maximum"));
		}
		if (map.containsKey("initcount")) {
			initCount = Integer.parseInt((String) map.get("initcount"));
		}
		if (map.containsKey(WIDTH)) {
			width = Float.parseFloat((String) map.get(WIDTH));
		}
		if (map.containsKey("length")) {
			length = Float.parseFloat((String) map
					.get("length"));
		}
		if (map.containsKey("createSpeed")) {
			createSpeed = Integer.parseInt((String) map
					.get("createSpeed"));
		}
		if (map.containsKey("particleAlpha")) {
			particleAlpha = Float.parseFloat((String) map
					.get("particleAlpha"));
		}

		// The constructor takes initCount before width, an order that differs from the parsing
		// order above.
		LineParticleNode particleLines = new LineParticleNode(engine, maximum, initCount, width,
				length, createSpeed, particleAlpha);
		LineParticleNode.parse(map, particleLines);
		group.addElement(particleLines);
		particleLines.initScript(rawNode.getName());
		return particleLines;
	}

	/**
	 * Only this builder reads size through parseDimension, so "8xxhdpi" is converted through the
	 * screen metrics. count and size both default to 0.
	 */
	public static PointParticleNode createParticlePoint(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		Map map = rawNode.getAttributes();

		int count = 0;
		float size = 0F;

		if (map.containsKey("count")) {
			count = Integer.parseInt((String) map.get("count"));
		}
		if (map.containsKey("size")) {
			size = parseDimension((String) map.get("size"));
		}

		PointParticleNode emitter = new PointParticleNode(engine, count, size);
		// duration is applied after construction and only when present; otherwise the widget keeps
		// its own setting.
		if (map.containsKey("duration")) {
			emitter.setDuration(Integer.parseInt((String) map.get("duration")));
		}
		// The remaining attributes go through the TextureWidget parser rather than a
		// class-specific one.
		TextureWidget.applyAttributes(map, emitter);
		group.addElement(emitter);
		emitter.initScript(rawNode.getName());
		return emitter;
	}

	/**
	 * Used for ImageSwitch nodes. TransformSwitcher.parseAttributes also receives the engine,
	 * unlike most of the static parsers here.
	 */
	public static TransformSwitcher createImageSwitch(
			ThemeEngine engine, ScriptNode rawNode, ElementGroup group) {
		Map map = rawNode.getAttributes();
		TransformSwitcher transformSwitcher = new TransformSwitcher(engine);
		TransformSwitcher.parseAttributes(engine, map, transformSwitcher);
		group.addElement(transformSwitcher);
		transformSwitcher.initScript(rawNode.getName());
		// This is the only builder that installs its element's pre-switch handler right after registration.
		transformSwitcher.enablePreSwitch();
		return transformSwitcher;
	}

	/**
	 * Used for ParallaxImage nodes. Width and height default to the screen size, as for an Image
	 * node.
	 */
	public static ParallaxWidget createParallaxImage(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		Map map = rawNode.getAttributes();
		float w = ScreenMetrics.screenWidth;
		float h = ScreenMetrics.screenHeight;
		if (map.containsKey(WIDTH)) {
			w = Float.parseFloat((String) map.get(WIDTH));
		}
		if (map.containsKey(HEIGHT)) {
			h = Float.parseFloat((String) map.get(HEIGHT));
		}
		ParallaxWidget parallaxImage = new ParallaxWidget(engine, w, h);
		ParallaxWidget.parse(map, parallaxImage);
		group.addElement(parallaxImage);
		parallaxImage.initScript(rawNode.getName());
		return parallaxImage;
	}

	/**
	 * Used for Particle2D nodes. type defaults to "halo" and particlesMax to 0; both go to the
	 * constructor before ParticleEmitterNode.parse reads the rest.
	 */
	public static ParticleEmitterNode createParticle2D(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		Map map = rawNode.getAttributes();
		String type = "halo";
		int particlesMax = 0;
		if (map.containsKey(TYPE)) {
			type = (String) map.get(TYPE);
		}
		if (map.containsKey("particlesMax")) {
			particlesMax = Integer.parseInt((String) map.get("particlesMax"));
		}

		ParticleEmitterNode particle2D = new ParticleEmitterNode(engine, type,
				particlesMax);
		ParticleEmitterNode.parse(map, particle2D);
		group.addElement(particle2D);
		particle2D.initScript(rawNode.getName());
		return particle2D;
	}

	/**
	 * Used for CameraPreview nodes. The widget's own create method builds it from the whole
	 * attribute map.
	 */
	public static CameraObject createCameraPreview(
			ThemeEngine engine, ScriptNode rawNode, ElementGroup group) {
		CameraObject view = CameraObject.create(rawNode.getAttributes(), engine);
		group.addElement(view);
		view.initScript(rawNode.getName());
		return view;
	}

	/**
	 * Used for Text nodes, built by TextWidget.create from the attribute map.
	 */
	public static TextWidget createText(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		TextWidget txt = TextWidget.create(rawNode.getAttributes(), engine);
		group.addElement(txt);
		txt.initScript(rawNode.getName());
		return txt;
	}

	/**
	 * With a texture attribute the ripple is built with a size, 100 by 100 unless width or height
	 * is given. Without one, the size-less constructor is used and width and height are not read.
	 */
	public static RippleWidget createWaterRipple(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		RippleWidget ripple = null;
		Map attr = rawNode.getAttributes();
		if (attr.containsKey("texture")) {
			float w = 100;
			float h = 100;
			if (attr.containsKey(WIDTH)) {
				w = Float.parseFloat((String) attr.get(WIDTH));
			}
			if (attr.containsKey(HEIGHT)) {
				h = Float.parseFloat((String) attr.get(HEIGHT));
			}
			ripple = new RippleWidget(engine, w, h);
		} else {
			ripple = new RippleWidget(engine);
		}
		RippleWidget.applyAttributes(attr, ripple);
		// Here the script is bound before the ripple is registered, the reverse of most builders;
		// createFlag does the same.
		ripple.initScript(rawNode.getName());
		group.addElement(ripple);
		return ripple;
	}

	public static ClothSheet createFlag(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		Map attr = rawNode.getAttributes();
		// Width and height default to 100 each, not to the screen size.
		float w = 100;
		float h = 100;
		if (attr.containsKey(WIDTH)) {
			w = Float.parseFloat((String) attr.get(WIDTH));
		}
		if (attr.containsKey(HEIGHT)) {
			h = Float.parseFloat((String) attr.get(HEIGHT));
		}
		// gridUnit defaults to 40. The flag's attributes go through TextureWidget.applyAttributes.
		int gridUnit = 40;
		if (attr.containsKey(GRID_UNIT)) {
			gridUnit = Integer.parseInt((String) attr.get(GRID_UNIT));
		}
		ClothSheet flag = new ClothSheet(engine, w, h, gridUnit);
		TextureWidget.applyAttributes(attr, flag);
		flag.initScript(rawNode.getName());
		group.addElement(flag);
		return flag;
	}

	/**
	 * Used for ParticleTail nodes. Reads the same three attributes with the same zero defaults as
	 * createParticleEmitter before OrbitObject.parse applies the rest.
	 */
	public static OrbitObject createParticleTail(ThemeEngine engine, ScriptNode rawNode,
			ElementGroup group) {
		Map map = rawNode.getAttributes();

		int maximum = 0;
		int survivalDuration = 0;
		float size = 0F;
		if (map.containsKey("maximum")) {
			maximum = Integer.parseInt((String) map.get("maximum"));
		}
		if (map.containsKey("survivalDuration")) {
			survivalDuration = Integer.parseInt((String) map
					.get("survivalDuration"));
		}
		if (map.containsKey("size")) {
			size = Float.parseFloat((String) map.get("size"));
		}

		OrbitObject emitterTail = new OrbitObject(engine, maximum, survivalDuration,
				size);
		OrbitObject.parse(map, emitterTail);
		group.addElement(emitterTail);
		emitterTail.initScript(rawNode.getName());
		return emitterTail;
	}

	/**
	 * Used for ImageWiper nodes. Width and height are parsed as integers, so "100.5" throws, and
	 * -1 is passed for either one that is absent.
	 */
	public static WipeWaterWidget createImageWiper(
			ThemeEngine engine, ScriptNode rawNode, ElementGroup group) {
		Map map = rawNode.getAttributes();
		int width = -1;
		int height = -1;
		if (map.containsKey(WIDTH)) {
			width = Integer.parseInt((String) map.get(WIDTH));
		}
		if (map.containsKey(HEIGHT)) {
			height = Integer.parseInt((String) map.get(HEIGHT));
		}
		WipeWaterWidget imageWiper = new WipeWaterWidget(engine, width,
				height);
		WipeWaterWidget.parseAttributes(map, imageWiper);
		group.addElement(imageWiper);
		imageWiper.initScript(rawNode.getName());
		return imageWiper;
	}

	/**
	 * Entry point for one node and its subtree. The checks run in order and the first matching
	 * node class wins. Any unlisted type, such as Image, FrameImage, Model, Sphere or LightTail,
	 * falls to createElementAndRegister.
	 */
	public static SceneObject createElementTree(ThemeEngine engine,
			ScriptNode rawNode, ElementGroup group) {
		SceneObject element = null;
		if (rawNode instanceof Group) {
			element = createGroupElement(engine, rawNode, group);
		} else if (rawNode instanceof ObjectAnimatorContainer) {
			element = createGroup(engine, rawNode, group);
		} else if (rawNode instanceof RootGroup) {
			element = createRecycleGroup(engine, rawNode, group);
		} else if (rawNode instanceof ParticleEmitter) {
			element = createParticleEmitter(engine, rawNode, group);
		} else if (rawNode instanceof ParticlePoint) {
			element = createParticlePoint(engine, rawNode, group);
		} else if (rawNode instanceof ParticleSpiral) {
			element = createParticleSpiral(engine, rawNode, group);
		} else if (rawNode instanceof Particle2D) {
			element = createParticle2D(engine, rawNode, group);
		} else if (rawNode instanceof ParticleLines) {
			element = createParticleLines(engine, rawNode, group);
		} else if (rawNode instanceof ImageSwitch) {
			element = createImageSwitch(engine, rawNode, group);
		} else if (rawNode instanceof WaterRipple) {
			element = createWaterRipple(engine, rawNode, group);
		} else if (rawNode instanceof ParticleTail) {
			element = createParticleTail(engine, rawNode, group);
		} else if (rawNode instanceof ParallaxImage) {
			element = createParallaxImage(engine, rawNode, group);
		} else if (rawNode instanceof ImageWiper) {
			element = createImageWiper(engine, rawNode, group);
		} else if (rawNode instanceof CameraPreview) {
			element = createCameraPreview(engine, rawNode, group);
		} else if (rawNode instanceof Text) {
			element = createText(engine, rawNode, group);
		} else if (rawNode instanceof Flag) {
			element = createFlag(engine, rawNode, group);
		} else {
			element = createElementAndRegister(engine, rawNode, group);
		}

		// Only TextureWidget elements are indexed in namedItems, keyed by their script name.
		if (element instanceof TextureWidget) {
			namedItems.put(((TextureWidget) element).getScriptName(), element);
		}
		// Path children skipped by the group builders are handled here, for every element type.
		// Each becomes a PathShape registered under the child node's name and attached to the
		// element. A Path whose shape cannot be built is dropped without error.
		List children = rawNode.getChildren();
		if (children != null && children.size() > 0) {
			ScriptNode c;
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				c = (ScriptNode) iterator.next();
				if (c instanceof Path) {
					PathShape path = createPathShape(engine, c);
					if (path != null) {
						engine.getScriptEngine().getPathRegistry().register(c.getName(), path);
						element.addPath(path);
					}
				}
			}
		}
		return element;
	}

}
