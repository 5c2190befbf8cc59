/*
 * Wraps a SpeedParticleSystem in a texture widget and lets scripts set its per-axis speed, speed
 * range, axis reversal, colors and particle speed. The constructor builds the system from the
 * maximum count, survival duration and size through initParticle. initParticle installs the system
 * as the widget's engine object and keeps it in particleSpeed before initializing it. parse
 * applies only the base widget attributes. handleCommand routes known names to setters that pass
 * values on to the system, and hands any other name to the base widget.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.particle.ParticleSystem;
import com.cmcm.gl.engine.c3dengine.particle.SpeedParticleSystem;
import com.engine.parser.core.ThemeEngine;

import java.util.Map;

import theme_engine.script.CommandParser.CommandValue;

public class ParticleSpeedNode extends TextureWidget {

    public static final String MAXIMUM = "maximum";
    public static final String SURVIVAL_DURATION = "survivalDuration";
    public static final String SIZE = "size";

    private static final String SET_SPEED_X = "setSpeedX";
    private static final String SET_SPEED_RANGE_X = "setSpeedRangeX";
    private static final String SET_SPEED_REVER_X = "setSpeedReverX";
    private static final String SET_SPEED_Y = "setSpeedY";
    private static final String SET_SPEED_RANGE_Y = "setSpeedRangeY";
    private static final String SET_SPEED_REVER_Y = "setSpeedReverY";
    private static final String SET_SPEED_Z = "setSpeedZ";
    private static final String SET_SPEED_RANGE_Z = "setSpeedRangeZ";
    private static final String SET_SPEED_REVER_Z = "setSpeedReverZ";
    private static final String SET_PARTICLE_COLOR = "setParticleColor";

    private static final String SET_PARTICLE_SPEED = "setParticleSpeed";

    /**
     * Set by initParticle. Every setter below dereferences it without a null check.
     */
    protected ParticleSystem particleSpeed;

    /**
     * The base widget is built without an engine object, and initParticle then supplies one, so
     * particleSpeed is set once the constructor returns.
     */
    public ParticleSpeedNode(ThemeEngine engine, int maximum, int survivalDuration, float size) {
        super(engine);
        initParticle(maximum, survivalDuration, size);
    }


    /**
     * Applies only the base widget attributes and returns the cast result. maximum,
     * survivalDuration and size are not read here, so those values come from the constructor
     * arguments.
     */
    public static ParticleSpeedNode parse(Map attributes, ParticleSpeedNode speedNode) {
        return (ParticleSpeedNode) TextureWidget.applyAttributes(attributes, speedNode);
    }

    /**
     * Matched commands return null and are not passed on, and only unmatched names reach the base
     * widget. args is read without a length check. setParticleSpeed truncates its float, so 3.7
     * gives 3.
     */
    @Override
    public CommandValue handleCommand(String command, CommandValue... args) {
        CommandValue result = null;
        if (SET_SPEED_X.equals(command)) {
            setSpeedX(args[0].floatValue);
        } else if (SET_SPEED_RANGE_X.equals(command)) {
            setSpeedRangeX(args[0].floatValue);
        } else if (SET_SPEED_REVER_X.equals(command)) {
            setSpeedReverX(args[0].booleanValue);
        } else if (SET_SPEED_Y.equals(command)) {
            setSpeedY(args[0].floatValue);
        } else if (SET_SPEED_RANGE_Y.equals(command)) {
            setSpeedRangeY(args[0].floatValue);
        } else if (SET_SPEED_REVER_Y.equals(command)) {
            setSpeedReverY(args[0].booleanValue);
        } else if (SET_SPEED_Z.equals(command)) {
            setSpeedZ(args[0].floatValue);
        } else if (SET_SPEED_RANGE_Z.equals(command)) {
            setSpeedRangeZ(args[0].floatValue);
        } else if (SET_SPEED_REVER_Z.equals(command)) {
            setSpeedReverZ(args[0].booleanValue);
        } else if (SET_PARTICLE_COLOR.equals(command)) {
            // Takes the first argument's int array and passes it to setColors.
            setParticleColors(args[0].intArray);
        } else if (SET_PARTICLE_SPEED.equals(command)) {
            setParticleSpeed((int) args[0].floatValue);
        } else {
            result = super.handleCommand(command, args);
        }
        return result;
    }


    public void setSpeedX(float value) {
        particleSpeed.setSpeedX(value);
    }


    public void setParticleSpeed(int value) {
        particleSpeed.setParticleSpeed(value);
    }


    /**
     * The order of steps matters. The system is set as the engine object, read back through
     * getEngineObject with a cast, and only then initialized. Calling this again replaces both the
     * engine object and particleSpeed with a new system.
     */
    public void initParticle(int maximum, int survivalDuration, float size) {
        setEngineObject(SpeedParticleSystem.create(maximum, survivalDuration, size));
        particleSpeed = (SpeedParticleSystem) getEngineObject();
        particleSpeed.initialize();
    }


    public void setSpeedReverX(boolean affected) {
        particleSpeed.setReverseX(affected);
    }


    public void setParticleColors(int[] colors) {
        particleSpeed.setColors(colors);
    }


    public void setSpeedY(float value) {
        particleSpeed.setSpeedY(value);
    }


    public void setSpeedReverY(boolean affected) {
        particleSpeed.setReverseY(affected);
    }


    public void setSpeedZ(float value) {
        particleSpeed.setSpeedZ(value);
    }


    public void setSpeedReverZ(boolean reverseZ) {
        particleSpeed.setReverseZ(reverseZ);
    }


    public void setSpeedRangeX(float width) {
        particleSpeed.setSpeedRangeX(width);
    }


    public void setSpeedRangeY(float height) {
        particleSpeed.setSpeedRangeY(height);
    }


    public void setSpeedRangeZ(float depth) {
        particleSpeed.setSpeedRangeZ(depth);
    }

}
