/*
 * Holds the string names used in theme XML: element tags, attribute names, debug-mode names, and
 * the tag names of model, interpolator and particle types. The parser compares tag and attribute
 * names against these with String.equals, so matching is case-sensitive, and any changed value
 * must also change in the theme files.
 */
package theme_engine;

/**
 * Interface fields are implicitly public, static and final, so the written modifiers add nothing.
 */
public interface ThemeTags {
	public static final String PARTICLE_LINES = "ParticleLines";
	public static final String WATER_RIPPLE = "WaterRipple";
	public static final String TIMER = "Timer";
	public static final String IMAGE_WIPER = "ImageWiper";
	public static final String PATH = "Path";
	public static final String EFFECT = "Effect";
	public static final String ICON = "Icon";
	public static final String ICON_TEXT = "IconText";
	public static final String ALL_APPS = "AllApps";
	public static final String FOLDER = "Folder";
	public static final String APP = "App";
	public static final String THEME_BASIC_CONFIG = "ThemeBasicConfig";
	/**
	 * The parser handles Script, GlobalVar and Function itself: Script records the enclosing
	 * model's name, GlobalVar sets a runner global, and Function starts collecting commands.
	 */
	public static final String SCRIPT = "Script";
	public static final String GLOBAL_VAR =  "GlobalVar";
	public static final String EXPERIMENT_VAR = "ExperimentVar";
	public static final String VAR = "Var";
	public static final String FUNCTION = "Function";
	public static final String COMMAND = "Command";
	public static final String CALL_METHOD = "CallMethod";
	public static final String CALL_FUNC = "CallFunc";
	public static final String EXPERIMENT_CALL_METHOD = "ExperimentCallMethod";
	public static final String METHOD = "Method";
	public static final String RETURN = "Return";
	public static final String IF = "IF";
	public static final String ELSE = "ELSE";
	public static final String ELSEIF = "ELSEIF";
	public static final String ENDIF = "ENDIF";
	/**
	 * NAME_ATTR, TYPE_ATTR and VALUE_ATTR are read from a GlobalVar tag; ACTION_ATTR and ARGS_ATTR
	 * are read from a Function tag and passed on to defineFunction.
	 */
	public static final String NAME_ATTR = "name";
	public static final String TYPE_ATTR = "type";
	public static final String VALUE_ATTR = "value";
	public static final String TARGET_ATTR = "target";
	public static final String ACTION_ATTR = "action";
	public static final String MODEL_ATTR = "model";
	public static final String MODEL_REF_ATTR = "modelRef";
	public static final String ARGS_TYPE_ATTR = "argsType";
	public static final String METHOD_ATTR = "method";
	public static final String ARGS_ATTR = "args";
	public static final String JUDGE_ATTR = "judge";
	public static final String DEBUG_MODE_ON = "DEBUG_MODE_ON";
	public static final String DEBUG_MODE_ON_CN = "DEBUG_MODE_ON_CN";

	// Model types
	public static final String THEME = "Theme";
	/**
	 * When a model tag is listed in the config's model tags, the parser appends it to the model
	 * package and loads that class by reflection, so these values must match simple class names in
	 * that package.
	 */
	public static final String WALLPAPER = "Wallpaper";
	public static final String MODEL = "Model";
	public static final String ELEMENT_EFFECT_CORE = "ElementEffectCore";
	public static final String SPHERE = "Sphere";
	public static final String LIGHT_TAIL = "LightTail";
	public static final String GROUP = "Group";
	public static final String OBJECT_ANIMATOR_CONTAINER = "ObjectAnimatorContainer";
	public static final String ROOT_GROUP = "RootGroup";
	public static final String FLAG = "Flag";
	public static final String IMAGE = "Image";
	public static final String FRAME_IMAGE = "FrameImage";
	public static final String PARALLAX_IMAGE = "ParallaxImage";
	public static final String PARTICLE_TAIL = "ParticleTail";
	public static final String IMAGE_SWITCH = "ImageSwitch";
	public static final String PARTICLE_2D = "Particle2D";
	public static final String CAMERA_PREVIEW = "CameraPreview";
	public static final String TEXT = "Text";

	// Interpolator
	public static final String VALUE_INTERPOLATOR = "ValueInterpolator";
	public static final String DVALUE_INTERPOLATOR = "DValueInterpolator";
	public static final String TIMING_ANIMATION = "TimingAnimation";
	public static final String WAVE_INTERPOLATOR = "WaveInterpolator";
	
	//Particle
	public static final String PARTICLE_EMITTER = "ParticleEmitter";
	public static final String PARTICLE_POINT = "ParticlePoint";
	public static final String PARTICLE_SPIRAL = "ParticleSpiral";
	
}
