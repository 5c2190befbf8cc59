/*
 * Script widget that owns a SnowParticleLayer built from the constructor's emitter settings and
 * installs it as the widget's engine object. create applies an attribute map, through
 * TextureWidget.applyAttributes, to an emitter the caller has already built. Scripts can reset the
 * layer or change its texture; every other command goes to the superclass.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.primitive.EngineParticle;
import com.engine.parser.core.ThemeEngine;
import com.engine.parser.particle2.SnowParticleLayer;
import theme_engine.script.CommandParser.CommandValue;

import java.util.Map;

public class ParticleEmitterObject extends TextureWidget {
    public static final String MAXIMUM = "maximum";
    public static final String SIZE = "size";
    public static final String LIFESPAN = "lifespan";
    public static final String FORCE = "force";
    public static final String CENTER_X = "centerX";
    public static final String CENTER_Y = "centerY";
    public static final String CENTER_Z = "centerZ";
    public static final String CREATE_SPEED = "createSpeed";
    public static final String INIT_COUNT = "initcount";
    private static final String RESET_COMMAND = "reset";
    protected EngineParticle engineObject2;
    /**
     * The same object installed as the engine object, kept under its concrete type so reset needs
     * no cast.
     */
    private SnowParticleLayer emitter;

    public ParticleEmitterObject(ThemeEngine context, int maximum, float size, int lifespan, float force, float centerX, float centerY, int createSpeed, int initCount) {
        super(context);
        this.emitter = new SnowParticleLayer(maximum, size, lifespan, force, centerX, centerY, createSpeed, initCount);
        setEngineObject(this.emitter);
    }

    public static ParticleEmitterObject create(Map args, ParticleEmitterObject emitter) {
        // The cast assumes applyAttributes returns the same widget it was given.
        return (ParticleEmitterObject) TextureWidget.applyAttributes(args, emitter);
    }

    @Override
    public CommandValue handleCommand(String cmd, CommandValue... params) {
        CommandValue result = null;
        // reset and texture both return null; texture needs at least one parameter.
        if (RESET_COMMAND.equals(cmd)) {
            this.emitter.reset();
        } else if ("texture".equals(cmd)) {
            setTexture(params[0].stringValue);
        } else {
            result = super.handleCommand(cmd, params);
        }
        return result;
    }
}
