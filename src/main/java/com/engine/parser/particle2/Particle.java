/*
 * Drives one sprite as a particle that is pulled toward the centre. spawn places it on a random
 * circle and sets a constant acceleration toward the origin; each update then adds acceleration to
 * velocity and velocity to position. It dies when it comes within 50 units of the origin or when
 * its age reaches maxAge, and kill hides its sprite. Particles are reused: spawn resets age, x/y
 * velocity and position, so calls go spawn, then update each frame until isAlive turns false.
 */
package com.engine.parser.particle2;

import com.cmcm.gl.engine.c3dengine.particle.behavior.Behavior;
import com.engine.parser.core.graphics.effect.RandomUtil;

public class Particle extends Behavior {
    private float velocityX = 0.0f;
    private float velocityY = 0.0f;
    private float velocityZ = 0.0f;

    private float accelerationX = 0.0f;
    private float accelerationY = 0.0f;
    private float accelerationZ = 0.0f;

    /**
     * Base speed; spawn divides it by a random factor to get the acceleration magnitude for each
     * life.
     */
    private float initialSpeed = 0.0f;

    private int maxAge = 100;
    private int age = 0;

    private boolean alive = false;

    public Particle(float initialSpeed) {
        this.initialSpeed = initialSpeed;
    }

    /**
     * Does nothing until spawn has set alive; age is counted before the checks, so the first
     * update after spawn sees age 1.
     */
    @Override
    public void update() {
        // integrate velocities and accelerations
        if (alive) {
            age++;

            float x = sprite.getX();
            float y = sprite.getY();

            // Distance uses x and y only, so z never affects the kill radius.
            float distFromOrigin = (float) Math.sqrt(Math.pow(x, 2f) + Math.pow(y, 2f));

            // Kill the particle when it reaches a certain radius
            if (distFromOrigin <= 50.0f) {
                kill();
            } else {

                // expire after maxAge frames
                if (age >= maxAge) {
                    kill();
                } // continue accelerating
                else {
                    // Velocity is updated before position, so after k updates from rest the
                    // particle has moved a*k(k+1)/2 along the acceleration.
                    velocityX += accelerationX;
                    velocityY += accelerationY;
                    velocityZ += accelerationZ;

                    sprite.setX(sprite.getX() + velocityX);
                    sprite.setY(sprite.getY() + velocityY);
                    sprite.setZ(sprite.getZ() + velocityZ);
                }
            }
        }
    }

    public void spawn(int particleTime, int lifetime) {
        // randomize lifetime
        maxAge = (int) RandomUtil.random(1.0f, lifetime - particleTime);
        age = 0;

        velocityX = 0.0f;
        velocityY = 0.0f;

        // choose random movement direction and speed
        float initialSpeedValue = initialSpeed;
        // Divides by a random factor between 1 and 5, so the acceleration magnitude lies between a
        // fifth of initialSpeed and all of it.
        initialSpeedValue /= RandomUtil.random(1.0f, 5.0f);

        // calculate random radians and offset from a circular pattern
        float radians = RandomUtil.random(0.0f, 6.2831855f);
        // Start radius s*n²/2 for acceleration s and n = maxAge; e.g. s = 10 and n = 10 give 500.
        // After nine updates it has moved 10*9*10/2 = 450, so on the tenth it sits at 50 and the
        // radius check kills it as age reaches 10.
        float radius = initialSpeedValue * maxAge * maxAge / 2f;

        // The angle is measured from +y: sin gives x and cos gives y, and the range covers a full
        // circle of radians.
        float startX = (float) (radius * Math.sin(radians));
        float startY = (float) (radius * Math.cos(radians));

        sprite.setX(startX);
        sprite.setY(startY);

        // Acceleration points back along the same angle toward the origin, with magnitude s.
        accelerationX = (float) (-(initialSpeedValue * Math.sin(radians)));
        accelerationY = (float) (-(initialSpeedValue * Math.cos(radians)));

        sprite.setRotationZ(RandomUtil.random(0.0f, 360.0f));

        alive = true;
        sprite.setVisible(true);
    }

    // kill particle and update internal state
    public void kill() {
        alive = false;
        sprite.setVisible(false);
    }

    // check if this particle is alive
    public boolean isAlive() {
        return alive;
    }
}
