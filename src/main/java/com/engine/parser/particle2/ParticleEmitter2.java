/*
 * Particle system that keeps a fixed pool of EmittedParticle objects. On each draw it steps the
 * active ones and revives inactive ones at a rate set by fps. The constructor fills the pool
 * through reset: the first visibleCount particles start placed and active, and the rest wait
 * inactive. Each onDrawStart steps the active particles, adds one frame to an accumulator, and
 * spends spawnInterval from it for every particle revived on the spawn line. After maxFrames
 * frames spawning stops, while active particles keep stepping.
 */
package com.engine.parser.particle2;

import com.cmcm.gl.engine.c3dengine.particle.EmittedParticle;
import com.cmcm.gl.engine.c3dengine.particle.ParticleEmitter;
import com.cmcm.gl.engine.c3dengine.particle.ParticleSystem;
import com.engine.parser.core.graphics.effect.RandomUtil;

public class ParticleEmitter2 extends ParticleSystem implements ParticleEmitter {

    /**
     * Pool size; reset creates exactly this many particles, and the spawn loop only scans this
     * many.
     */
    private int particleCount;

    private float baseX;
    private float baseY;

    private int screenWidth;
    private int screenHeight;

    private int frameCount = 0;
    /**
     * Spawning stops once frameCount passes 6000 frames.
     */
    private int maxFrames = 100 * 60;

    /**
     * Frames per spawn, derived in setFps; the accumulator is measured against it.
     */
    private float spawnInterval;
    private float accumulator = 0.0f;

    private boolean finished = false;

    private int visibleCount;

    public ParticleEmitter2(int particleCount, int visibleCount, float x, float y,
                            int fps, float alpha) {
        super(particleCount, true);
        this.particleCount = particleCount;

        baseX = x;
        baseY = y;
        // Placement uses this fixed 1920x1080 size, not the device screen.
        screenWidth = 1920;
        screenHeight = 1080;

        this.visibleCount = visibleCount;

        alpha(alpha);

        setFps(fps);
        // reset must come after particleCount and visibleCount are set, because addParticle reads
        // both.
        reset();
    }

    private boolean isOutside(float x, float y) {
        return false;
    }

    private void finish() {
    }

    // place the particle at a random x on the spawn line
    public void placeParticle(EmittedParticle particle) {
        // x comes from ±screenHeight/2 (±540), and y is fixed at screenWidth/2 + baseY/2, e.g.
        // baseY 100 gives 1010, so every spawn lies on one horizontal line.
        int x = (int) RandomUtil.random(-screenHeight / 2, screenHeight / 2);
        int y = (int) (screenWidth / 2 + baseY / 2.0f);

        // Subtracting the system's position turns the spawn spot into coordinates local to this
        // system.
        particle.setPosition(x - position().x, y - position().y, 0.0f);
        particle.setActive(true);
        particle.setLifetime(-1);
    }

    @Override
    public void setFps(int fps) {
        // e.g. fps 60 gives 1000 / 60 / 16 ≈ 1.04 frames per spawn; fps 0 gives an infinite
        // interval, so the spawn test never passes.
        spawnInterval = 1000.0f / fps / 16.0f;
    }

    /**
     * Clears the pool and rebuilds it, so earlier particle objects are dropped and the frame and
     * accumulator counts restart.
     */
    public void reset() {
        frameCount = 0;
        accumulator = 0.0f;
        particles.clear();
        for (int i = 0; i < particleCount; i++) {
            addParticle(i);
        }
    }

    public void addParticle(int index) {
        EmittedParticle particle = new EmittedParticle(this, index, baseX, baseY);

        // Indexes below visibleCount start on screen; the rest form the reserve that the spawn
        // loop revives.
        if (index < visibleCount) {
            placeParticle(particle);
        } else {
            particle.setActive(false);
        }

        particles.add(particle);
    }

    @Override
    public void onDrawStart() {
        super.onDrawStart();

        frameCount++;

        // don't allow this effect to spawn too long; the active particles still run out
        if (maxFrames < frameCount) {
            finished = true;
        }
        {
            // Set to 1 if any particle stepped or spawned this frame; it decides between finish
            // and invalidate.
            int anyActive = 0;
            // step active particles
            for (int i = 0; i < particles.size(); i++) {
                EmittedParticle particle = (EmittedParticle) particles.get(i);

                if (particle.isActive()) {
                    // Stepping happens before spawning, so a particle revived in this draw first
                    // moves on the next one.
                    particle.step();
                    anyActive = 1;
                }
            }

            // The accumulator grows by one per draw, so time is counted in frames, not
            // milliseconds.
            accumulator += 1.0f;
            float dt = accumulator;

            // spawn particles
            if (!finished) {
                if (dt > spawnInterval) {
                    // Number of spawns owed; e.g. accumulator 2 with interval 1.04 gives
                    // floor(1.92) = 1.
                    float spawnLimit = (float) Math.floor(dt / spawnInterval);
                    int spawned = 0;

                    for (int i = 0; i < particleCount && spawned < spawnLimit; i++) {
                        EmittedParticle particle = (EmittedParticle) particles.get(i);

                        // Only inactive particles are revived; if none is free the accumulator is
                        // not reduced and keeps growing, so later draws may revive several at
                        // once.
                        if (!particle.isActive()) {
                            spawned++;

                            particle.setActive(true);
                            // Each revival spends one interval and leaves the remainder, e.g. 2 -
                            // 1.04 = 0.96, toward the next spawn.
                            accumulator -= spawnInterval;
                            placeParticle(particle);
                            particle.setLifetime(-1);

                            anyActive = 1;
                        }
                    }
                }
            }

            // Once finished and no particle is active, the effect ends.
            if (finished && anyActive == 0) {
                finish();
            } else {
                // Reached while spawning is still allowed or any particle stepped or spawned, so
                // every such frame invalidates.
                invalidate();
            }
        }
    }
}
