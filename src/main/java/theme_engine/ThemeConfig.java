package theme_engine;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Where ThemeXmlParser finds a theme file and which tags build model nodes.
 */
public class ThemeConfig {

    /**
     * Tags with a class of the same name in the model package; any other tag is read as script.
     */
    private final Set<String> modelTags = new HashSet<String>(Arrays.asList(
            "Theme", "Wallpaper", "ElementEffectCore",
            "Image", "FrameImage", "Model", "Sphere", "LightTail", "Group",
            "ObjectAnimatorContainer", "RootGroup", "ParticleEmitter", "ParticlePoint",
            "ParticleSpiral", "Particle2D", "ParticleLines", "ImageSwitch", "WaterRipple",
            "ParticleTail", "ParallaxImage", "ImageWiper", "CameraPreview", "Text", "Flag", "Path",
            "ValueInterpolator", "DValueInterpolator", "TimingAnimation", "WaveInterpolator", "Timer"));

    public Set<String> getModelTags() {
        // Returns the live set, so changes made by a caller alter which tags build model nodes.
        return modelTags;
    }

    public String getModelPackage() {
        // Ends with a dot so a tag name is appended directly, e.g. "Image" becomes
        // theme_engine.model.theme3d.Image.
        return "theme_engine.model.theme3d.";
    }

    /**
     * Appended to the theme folder: ROOT/theme/theme.xml.
     */
    public String getFileSuffix() {
        return "/theme/theme.xml";
    }
}
