/*
 * Particle node whose engine object is an OrbitEngineObject; it adds per-axis orbit speed commands
 * on top of ParticleSpeedNode's commands. initParticle creates the engine object and stores the
 * same reference in particleSpeed, and every setter here goes through that reference. The orbit
 * commands return null, and any other command goes to the superclass.
 */
package com.engine.parser.particle;

import com.cmcm.gl.engine.c3dengine.primitive.OrbitEngineObject;
import com.engine.parser.core.ThemeEngine;
import theme_engine.script.CommandParser.CommandValue;

public class OrbitObject extends ParticleSpeedNode {
    private static final String ORBIT_SPEED_X_COMMAND = "setOrbitSpeedX";
    private static final String ORBIT_SPEED_Y_COMMAND = "setOrbitSpeedY";
    private static final String ORBIT_SPEED_Z_COMMAND = "setOrbitSpeedZ";

    public OrbitObject(ThemeEngine context, int particles, int circleType, float amplifier) {
        super(context, particles, circleType, amplifier);
    }

    @Override
    public CommandValue handleCommand(String cmd, CommandValue... params) {
        CommandValue result = null;
        // Each orbit command reads only params[0].floatValue, so a call with no parameters throws
        // ArrayIndexOutOfBoundsException.
        if (ORBIT_SPEED_X_COMMAND.equals(cmd)) {
            setOrbitSpeedX(params[0].floatValue);
        } else if (ORBIT_SPEED_Y_COMMAND.equals(cmd)) {
            setOrbitSpeedY(params[0].floatValue);
        } else if (ORBIT_SPEED_Z_COMMAND.equals(cmd)) {
            setOrbitSpeedZ(params[0].floatValue);
        } else {
            result = super.handleCommand(cmd, params);
        }
        return result;
    }

    /**
     * Runs from the superclass setup; particleSpeed must be assigned here, because the setters
     * below use it and would throw NullPointerException otherwise.
     */
    @Override
    public void initParticle(int type, int num, float amplifier) {
        setEngineObject(OrbitEngineObject.create(type, num, amplifier));
        this.particleSpeed = (OrbitEngineObject) getEngineObject();
    }

    @Override
    public void setSpeedY(float speed) {
        this.particleSpeed.setSpeedY(speed);
    }

    @Override
    public void setSpeedZ(float speed) {
        this.particleSpeed.setSpeedZ(speed);
    }

    /**
     * The cast holds because initParticle assigned particleSpeed from an OrbitEngineObject; if
     * another type were stored there, these three setters would throw ClassCastException.
     */
    public void setOrbitSpeedX(float speed) {
        ((OrbitEngineObject) this.particleSpeed).setOrbitSpeedX(speed);
    }

    public void setOrbitSpeedY(float speed) {
        ((OrbitEngineObject) this.particleSpeed).setOrbitSpeedY(speed);
    }

    public void setOrbitSpeedZ(float speed) {
        ((OrbitEngineObject) this.particleSpeed).setOrbitSpeedZ(speed);
    }
}
