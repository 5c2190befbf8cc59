/*
 * Scene object that spins a SpriteBatch of snow particles around its z axis and gives Particle
 * behaviors to free sprites over time. The constructor sizes the batch, offsets the layer and
 * calls reset, which releases sprites holding a behavior and spawns initialParticles. Each
 * onDrawStart turns the layer, hides sprites whose particle has died, and every spawnInterval
 * frames gives new particles to sprites without a behavior. After lifetime frames the layer is
 * marked finished and hidden, and it stops spawning.
 */
package com.engine.parser.particle2;

import com.cmcm.gl.engine.c3dengine.particle.Sprite;
import com.cmcm.gl.engine.c3dengine.particle.SpriteBatch;
import com.cmcm.gl.engine.c3dengine.scene.SceneObject;
import com.engine.parser.core.graphics.effect.RandomUtil;

public class SnowParticleLayer extends SceneObject {

    /**
     * Frames between spawn rounds, computed from fps as 1000 / fps / 16.
     */
    private float spawnInterval = 0.0f;
    private boolean finished = false;
    private int frameCounter = 0;
    private int elapsedFrames = 0;

    /**
     * Used twice: as the number of frames the layer runs before hiding, and as the upper bound
     * each Particle gets for maxAge.
     */
    private int lifetime = 600;
    private int count = 0;
    private float speed = 20f;
    private int initialParticles = 200;

    float cellWidth = 16;
    float cellHeight = 16;

    /**
     * Child batch whose sprites carry the Particle behaviors; sized to count in the constructor.
     */
    private SpriteBatch particleGroup;

    public SnowParticleLayer(int maxParticles, float cellWidth, int lifetime,
                             float speed, float x, float y, int fps,
                             int initialParticles) {
        super();

        // The batch holds maxParticles sprites; initialParticles of them are spawned on reset.
        count = maxParticles;
        this.cellWidth = cellWidth;
        this.initialParticles = initialParticles;
        this.speed = speed;
        this.lifetime = lifetime;

        this.spawnInterval = 1000.0f / fps / 16.0f;
        this.frameCounter = 0;

        // The offsets are added to the current position rather than assigned.
        position().x += x;
        position().y += y;

        particleGroup = new SpriteBatch(count, true);
        // The batch takes this layer's texture only when it has none and this layer has one; reset
        // repeats the check.
        if (particleGroup.texture() == null && texture() != null) {
            particleGroup.texture(texture());
        }
        addChild(particleGroup);

        // reset reads particleGroup, so it has to run after the batch is created.
        reset();
    }

    public SpriteBatch getGroup() {
        return particleGroup;
    }

    // give up to desiredCount free sprites a new particle
    public void spawnParticles(int particleTime, int desiredCount) {
        int spawned = 0;
        // Only sprites with no behavior get a particle; a dead Particle stays attached, so its
        // sprite is skipped here. Because the break test follows the increment, a desiredCount of
        // 0 still spawns one particle.
        for (int i = 0; i < count; i++) {
            Sprite node = particleGroup.getSprite(i);
            Particle particle = (Particle) node.getBehavior();

            if (particle == null) {
                particle = new Particle(speed);

                // Random size factor from 0.5 to 6, e.g. cellWidth 16 gives sprites 8 to 96 units;
                // both sides are taken from cellWidth.
                float scale = RandomUtil.random(0.5f, 6.0f);
                node.setHeight(cellWidth * scale);
                node.setWidth(scale * cellWidth);

                node.setBehavior(particle);
                // Passing the current frame as particleTime shortens later lives; at frame 500 of
                // 600, maxAge is drawn from 1 to 100.
                particle.spawn(particleTime, lifetime);

                spawned++;
                if (spawned >= desiredCount) break;
            }
        }
    }

    /**
     * Restores the counters, rotation and visibility, then refills the batch; calling it after the
     * layer finishes starts it again.
     */
    public void reset() {
        // Revert changes
        frameCounter = 0;
        elapsedFrames = 0;
        rotation().z = 0.0f;
        finished = false;
        visible(true);

        if (particleGroup.texture() == null && texture() != null) {
            particleGroup.texture(texture());
        }

        // Release all existing particles
        for (int i = 0; i < particleGroup.getSpriteCount(); i++) {
            Sprite node = particleGroup.getSprite(i);

            // Sprites that never got a behavior are left alone.
            if (node.getBehavior() != null) {
                node.release();
            }
        }

        // Spawn the initial particles
        spawnParticles(0, initialParticles);
    }

    @Override
    public void onDrawStart() {
        super.onDrawStart();

        // Rotate around the Z axis
        rotation().z -= 3.3f;

        elapsedFrames++;

        // Set once elapsedFrames exceeds lifetime, e.g. on frame 601 for lifetime 600; the
        // rotation above still runs, but nothing below does until reset.
        if (elapsedFrames > lifetime) {
            finished = true;
            visible(false);
        }

        if (!finished) {
            // hide expired particles
            for (int i = 0; i < particleGroup.getSpriteCount(); i++) {
                // A sprite whose particle is no longer alive is hidden but keeps its behavior.
                if (particleGroup.getSprite(i).getBehavior() != null) {
                    Particle particle = (Particle) particleGroup.getSprite(i).getBehavior();
                    if (particle != null) {
                        if (!particle.isAlive()) {
                            particleGroup.getSprite(i).setVisible(false);
                        }
                    }
                }
            }

            // increment frame counter
            frameCounter++;

            // spawn particles if necessary
            if (frameCounter > spawnInterval) {
                // Number of whole intervals elapsed; with fps 60 the interval is about 1.04, so
                // frameCounter reaches 2 and floor(2 / 1.04) = 1 gives one spawn every second
                // frame. This local count hides the field of the same name.
                int count = (int) Math.floor(frameCounter / spawnInterval);

                spawnParticles(elapsedFrames, count);
                // Resetting to zero drops the leftover fraction instead of carrying it over.
                frameCounter = 0;
            }
        }
    }
}
