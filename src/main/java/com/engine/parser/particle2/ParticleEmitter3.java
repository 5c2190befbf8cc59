/*
 * Runs a fixed pool of sprites held in one SpriteBatch, giving each emitted sprite a new
 * OrbitingSprite behavior whose size, life, colour, start position and motion are drawn from the
 * emitter's configuration fields. start() first applies the preset named by effectType, which
 * overwrites whatever fields that preset touches, and then builds the batch if it is missing and
 * hides its sprites. Each onDrawStart moves finished or unused slots into freeParticles and may
 * emit one particle from the head of that list; update() and emitAll() emit through the same
 * emitOne path. aliveCount and frameCounter are shared by these paths.
 */
package com.engine.parser.particle2;

import com.cmcm.gl.engine.c3dengine.particle.SpriteBatch;
import com.cmcm.gl.engine.c3dengine.particle.Sprite;
import com.cmcm.gl.engine.c3dengine.scene.SceneObject;
import com.cmcm.gl.engine.types.Color2;
import com.cmcm.gl.engine.types.RenderTexture;
import com.engine.parser.core.graphics.effect.RandomUtil;
import com.engine.parser.core.display.DisplayMetrics;

import java.util.ArrayList;

public class ParticleEmitter3 extends SceneObject
{

	/**
	 * Created by initParticles or prepareRender, whichever runs first, with room for the
	 * particleCount of that moment; pauseParticles, resumeParticles, setDoubleSided and recycleAll
	 * dereference it, so they need one of those two to have run.
	 */
	private SpriteBatch particleGroup;
	private boolean instantEmit;
	/**
	 * Raised by one in emitOne and lowered by one whenever a behavior is recycled; onDrawStart
	 * stops random emission once it reaches particleCount.
	 */
	private int aliveCount;
	/**
	 * Shared by onDrawStart and update to count frames since the last emission; initParticles
	 * resets it to zero.
	 */
	private int frameCounter;
	/**
	 * How many emitOne calls update() makes each time its interval is reached; zero by default, so
	 * update() emits nothing unless a preset or setEmitPerTick raises it.
	 */
	private int emitPerTick;

	/**
	 * Holds Sprite slots that are ready to take a new behavior; emitOne always takes the one at
	 * index 0.
	 */
	private ArrayList freeParticles;

	private float spawnWidth;
	/**
	 * Passed to RandomUtil.chance each time onDrawStart reaches its interval below the alive cap.
	 */
	private float spawnChance;
	private boolean started;
	/**
	 * A zero here is replaced by the preset's own default in applyPreset; loops over the batch run
	 * from 0 to this value.
	 */
	private int particleCount;
	private String effectType;
	private boolean doubleSided;
	private boolean linkFrames;
	private boolean alignVelocity;
	private boolean disappearOffScreen;
	private boolean flipOddParticles;
	/**
	 * Number of frames between emission checks; 0 makes the check pass every frame.
	 */
	private int emitInterval;

	private int fadeInFrames;
	private int fadeOutFrames;
	private float scaleXMin;
	private float scaleXMax;
	private float scaleYMin;
	private float scaleYMax;
	private float velocityX;
	private float velocityY;
	private float velocityZ;
	private float rotationMin;
	private float rotationMax;
	private float minDrift;
	private float extraScale;
	private float maxDrift;
	private float particleWidth;
	private float particleWidthVariance;
	private float particleHeight;
	private float particleHeightVariance;
	private float sizeXMin;
	private float sizeYMin;
	private float sizeZMin;
	private float sizeXMax;
	private float sizeYMax;
	private float sizeZMax;
	private float offsetXMin;
	private float offsetXMax;
	private float offsetYMin;
	private float offsetYMax;
	private float offsetZMin;
	private float offsetZMax;
	private float velocityXVariance;
	private float velocityYVariance;
	private float velocityZVariance;
	/**
	 * Particle life in frames; createParticle varies it by lifeVariance and truncates it to an
	 * int.
	 */
	private int lifeTime;
	private float lifeVariance;
	private float startSpeedXMin;
	private float startSpeedXMax;
	private float startSpeedYMin;
	private float startSpeedYMax;
	private float startSpeedZMin;
	private float startSpeedZMax;
	/**
	 * When alphaMin differs from alphaMax, each new particle gets a random start alpha in this
	 * range.
	 */
	private int alphaMin;
	private int alphaMax;
	private Color2 startColor;
	private Color2 endColor;

	/**
	 * Read once when the class is initialised; every preset sizes or places particles from these
	 * values, so later display changes are not seen.
	 */
	private static int screenWidth;
	private static int screenHeight;

	static
	{
		screenWidth = DisplayMetrics.screenWidth();
		screenHeight = DisplayMetrics.screenHeight();
	}

	/**
	 * Fills in the defaults that presets and setters later overwrite; count may be 0, in which
	 * case applyPreset substitutes the preset's default.
	 */
	public ParticleEmitter3(String effectType, int count)
	{

		this.effectType = effectType;
		particleCount = count;

		emitInterval = 0;
		spawnChance = 1f;

		lifeTime = 0;
		lifeVariance = 0f;

		startSpeedXMin = 0f;
		startSpeedXMax = 0f;
		startSpeedYMin = 0f;
		startSpeedYMax = 0f;

		startSpeedZMin = 0f;
		startSpeedZMax = 0f;

		fadeInFrames = 0;
		fadeOutFrames = 0;

		particleWidth = 0f;
		particleHeight = 0f;

		scaleXMin = 1f;
		scaleXMax = 0f;
		scaleYMin = 1f;
		scaleYMax = 0f;

		velocityX = 0.0f;
		velocityY = 0.0f;
		velocityZ = 0.0f;

		sizeXMin = 0f;
		sizeYMin = 0f;
		sizeZMin = 0f;
		sizeXMax = 0f;
		sizeYMax = 0f;
		sizeZMax = 0f;

		rotationMin = 0f;
		rotationMax = 0f;

		// Both colours are mutable objects that presets and createParticle write alpha into; after
		// setStartColor or setEndColor those writes go into the object the caller passed.
		startColor = new Color2(255, 255, 255, 0);
		endColor = new Color2(255, 255, 255, 0);

		// These assignments come after the zeros above, so the default particle is 40 by 40 with
		// no variance.
		particleWidth = 40f;
		particleWidthVariance = 0f;
		particleHeight = 40f;
		particleHeightVariance = 0f;

		linkFrames = false;
		flipOddParticles = false;

		aliveCount = 0;
		particleGroup = null;
		offsetXMin = 0f;
		offsetXMax = 0f;
		offsetYMin = 0f;
		offsetYMax = 0f;
		offsetZMin = 0f;
		offsetZMax = 0f;

		alphaMin = 0;
		alphaMax = 0;

		emitPerTick = 0;

		freeParticles = new ArrayList();

		disappearOffScreen = true;
		doubleSided = false;
		instantEmit = false;
		alignVelocity = false;
		velocityXVariance = 0f;
		velocityYVariance = 0f;
		velocityZVariance = 0f;
	}

	/**
	 * Returns true when the slot can take a new particle: it has no behavior yet, its behavior is
	 * already recycled, or its behavior has finished. Only the finished case recycles and lowers
	 * aliveCount, so no slot is counted down twice; a live, unfinished behavior returns false.
	 */
	private boolean reclaimIfDead(Sprite element)
	{
		boolean reclaimed = false;
		OrbitingSprite model = (OrbitingSprite)element.getBehavior();
		if (model == null)
		{
			reclaimed = true;
		}
		else
		{
			if (model.isRecycled())
			{
				reclaimed = true;
			}
			else if (model.isFinished())
			{
				model.recycle();
				aliveCount -= 1;
				reclaimed = true;
			}
		}
		return reclaimed;
	}

	/**
	 * Keeps a batch that prepareRender already made, then sets every sprite's alpha to 0 so
	 * nothing shows until a behavior is attached.
	 */
	private void initParticles()
	{
		if (particleGroup == null)
		{
			particleGroup = new SpriteBatch(particleCount, true);
			particleGroup.doubleSidedEnabled(doubleSided);
			addChild(particleGroup);
		}
		particleGroup.useVBO(false);

		frameCounter = 0;
		for (int i = 0; i < particleCount; i++)
		{
			Sprite element = particleGroup.getSprite(i);
			element.setAlpha(0f);
		}
	}

	/**
	 * Matches effectType exactly and is case-sensitive; an unknown name leaves every field as set,
	 * including a particleCount of zero. effectType must not be null, since equals is called on
	 * it.
	 */
	private void applyPreset()
	{
		if (effectType.equals("halo"))
		{
			presetHalo();
		}
		else if (effectType.equals("fadinglight_default"))
		{
			presetFadingLightDefault();
		}
		else if (effectType.equals("fadinglight_white"))
		{
			presetFadingLightWhite();
		}
		else if (effectType.equals("fadinglight_blue"))
		{
			presetFadingLightBlue();
		}
		else if (effectType.equals("star"))
		{
			presetStar();
		}
		else if (effectType.equals("heart"))
		{
			presetHeart();
		}
		else if (effectType.equals("dandelion"))
		{
			presetDandelion();
		}
		else if (effectType.equals("emitter"))
		{
			presetEmitter();
		}
		else if (effectType.equals("flowerdropping"))
		{
			presetFlowerDropping();
		}
		else if (effectType.equals("dropping"))
		{
			presetDropping();
		}
		else if (effectType.equals("booster"))
		{
			presetBooster();
		}
	}

	/**
	 * With alignVelocity set, onDrawStart never emits, so these particles come only from update(),
	 * which needs emitPerTick above zero, or from emitAll().
	 */
	private void presetBooster()
	{
		if (particleCount == 0)
		{
			particleCount = 100;
		}
		spawnChance = 1;
		emitInterval = 0;
		lifeTime = 1800;

		velocityY = 0.5f;
		velocityYVariance = 0.1f;
		// Integer division happens before the float multiply; for a width of 1081, -1081 / 2 is
		// -540 and the X range becomes -1080 to 1080.
		offsetXMin = -screenWidth / 2 * 2.0f;
		offsetXMax = screenWidth / 2 * 2.0f;
		offsetYMin = -screenHeight / 2 * 1.5f;
		offsetYMax = -screenHeight / 2 * 1.2f;
		disappearOffScreen = false;
		alignVelocity = true;
		linkFrames = true;

		particleWidth = 32f;
		particleWidthVariance = 0.5f;

		// Because alphaMin differs from alphaMax, createParticle picks a random start alpha and
		// sets fadeInFrames to zero.
		alphaMin = 100;
		alphaMax = 255;
	}

	private void presetDropping()
	{
		if (particleCount == 0)
		{
			particleCount = 25;
		}
		spawnChance = 1;
		emitInterval = 0;
		fadeInFrames = 60;
		fadeOutFrames = 60;

		lifeTime = 600;
		lifeVariance = 0.25f;

		velocityY = -0.0125f;
		// Min and max are equal, so every particle starts at the same Y, half the screen height; X
		// spans 1.25 half-widths either way, about -675 to 675 for a width of 1080.
		offsetYMin = screenHeight / 2;
		offsetYMax = screenHeight / 2;
		offsetXMin = -screenWidth / 2 * 1.25f;
		offsetXMax = screenWidth / 2 * 1.25f;
		disappearOffScreen = true;

		minDrift = 0.5f;
		maxDrift = 0.25f;
	}

	private void presetFlowerDropping()
	{
		if (particleCount == 0)
		{
			particleCount = 500;
		}
		// Takes effect on the batch because start() applies the preset before initParticles
		// creates it.
		doubleSided = true;
		spawnChance = 1;
		emitInterval = 0;
		startColor.alpha = 0;
		endColor.alpha = 0;
		fadeInFrames = 60;
		fadeOutFrames = 60;
		lifeTime = 300;
		lifeVariance = 0.25f;
		startSpeedXMin = 1.0f;
		startSpeedXMax = 2.0f;
		startSpeedYMin = 1.0f;
		startSpeedYMax = 2.0f;
		velocityX = 0.0125f;
		velocityY = -0.025f;
		particleWidth = 128f;
		linkFrames = true;
		offsetZMin = -100f;
		offsetZMax = 100f;
		offsetYMin = -screenHeight / 2 * 0.5f;
		offsetYMax = screenHeight / 2;
		offsetXMin = -screenWidth / 2 * 1.25f;
		// Both X bounds are the same value, so every flower starts at one X, -675 for a width of
		// 1080, while Y and Z vary.
		offsetXMax = -screenWidth / 2 * 1.25f;
		sizeXMin = 0.5f;
		sizeXMax = 1.0f;
		sizeYMin = 0.5f;
		sizeYMax = 1.0f;
		disappearOffScreen = false;
	}

	/**
	 * instantEmit stops onDrawStart from emitting; with emitInterval 0 and emitPerTick 1, each
	 * update() emits one particle, living 30 frames, while free slots remain.
	 */
	private void presetEmitter()
	{
		if (particleCount == 0)
		{
			particleCount = 500;
		}
		emitInterval = 0;
		spawnChance = 1;
		startColor.alpha = 255;
		endColor.alpha = 0;

		lifeTime = 30;
		emitPerTick = 1;
		instantEmit = true;
	}

	private void presetHalo()
	{
		if (particleCount == 0)
		{
			particleCount = 12;
		}
		// Each passing check in onDrawStart has a 5% chance to emit, so halos appear sparsely even
		// below the cap.
		spawnChance = 0.05f;
		startColor.alpha = 0;
		endColor.alpha = 0;
		lifeTime = 180;
		lifeVariance = 0.3f;
		startSpeedYMin = 0.0f;
		startSpeedYMax = 1.5f;
		offsetXMin = (float) -(screenWidth / 2.0f);
		offsetXMax = (float) (screenWidth / 2.0f);
		offsetYMin = (float) -(screenHeight / 2.0f);
		offsetYMax = (float) (screenHeight / 2.0f);
		fadeInFrames = 60;
		fadeOutFrames = 60;
		minDrift = 1.0f;
		maxDrift = 0.75f;

		// Sizes here scale with screen width, for instance 0.4 * 1080 = 432.
		particleWidth = (int) (0.4f * screenWidth);

		particleHeight = particleWidth;
		particleWidthVariance = 0.5f;
		particleHeightVariance = 0.5f;
		linkFrames = true;
	}

	private void presetStar()
	{
		// Starts from the halo settings and then replaces the size, drift and vertical start
		// speed.
		presetHalo();
		if (particleCount == 0)
		{
			particleCount = 20;
		}
		particleWidth = (int) (0.06f * screenWidth);

		particleHeight = particleWidth;
		minDrift = 0f;
		maxDrift = 0f;
		startSpeedYMin = 0f;
		startSpeedYMax = 0f;
	}

	/**
	 * Identical to the default fading light.
	 */
	private void presetFadingLightBlue()
	{
		presetFadingLightDefault();
	}

	/**
	 * Default fading light with a life of 30 frames instead of 156.
	 */
	private void presetFadingLightWhite()
	{
		presetFadingLightDefault();
		if (particleCount == 0)
		{
			particleCount = 1;
		}
		lifeTime = 30;
	}

	/**
	 * Particles cover the whole screen. Emission is checked every 24 frames: after a reset the
	 * counter goes 1 to 24, so emissions fall 24 calls apart, the first on the 25th onDrawStart.
	 */
	private void presetFadingLightDefault()
	{
		if (particleCount == 0)
		{
			particleCount = 2;
		}
		particleWidth = screenWidth;
		particleHeight = screenHeight;

		startColor.alpha = 0;
		endColor.alpha = 0;

		emitInterval = 24;
		lifeTime = 156;
		fadeInFrames = 48;
		fadeOutFrames = 48;
		// With two slots, the one at index 1 is turned 180 degrees by collectFreeParticles.
		flipOddParticles = true;
	}

	/**
	 * Hearts start anywhere on screen with a random tilt of up to 15 degrees, an X step of -2 to 2
	 * and a Y step of 1 to 4, and are a fifth of the screen width wide before variance.
	 */
	private void presetHeart()
	{
		if (particleCount == 0)
		{
			particleCount = 15;
		}
		rotationMin = -15.0f;
		rotationMax = 15.0f;
		startColor.alpha = 0;
		endColor.alpha = 0;

		lifeTime = 240;
		lifeVariance = 0.3f;
		offsetXMin = (float) -(screenWidth / 2.0f);
		offsetXMax = (float) (screenWidth / 2.0f);
		offsetYMin = (float) -(screenHeight / 2.0f);
		offsetYMax = (float) (screenHeight / 2.0f);
		startSpeedXMin = -2.0f;
		startSpeedXMax = 2.0f;
		startSpeedYMin = 1.0f;
		startSpeedYMax = 4.0f;
		fadeInFrames = 30;
		fadeOutFrames = 30;

		particleWidth = (int) (0.2f * screenWidth);
		particleHeight = particleWidth;
		particleWidthVariance = 0.75f;
		particleHeightVariance = 0.75f;
		linkFrames = true;
	}

	/**
	 * offsetXMax of 0 keeps spawn points in the left half, and the X start speed is always
	 * positive, 1 to 4.
	 */
	private void presetDandelion()
	{
		if (particleCount == 0)
		{
			particleCount = 30;
		}
		rotationMin = -30.0f;
		rotationMax = 30.0f;
		startColor.alpha = 0;
		endColor.alpha = 0;

		lifeTime = 180;
		lifeVariance = 0.3f;
		offsetXMin = (float) -(screenWidth / 2.0f);
		offsetXMax = 0;
		offsetYMin = (float) -(screenHeight / 2.0f);
		offsetYMax = (float) (screenHeight / 2.0f);
		startSpeedXMin = 1.0f;
		startSpeedXMax = 4.0f;
		startSpeedYMin = -1.5f;
		startSpeedYMax = 1.5f;
		fadeInFrames = 30;
		fadeOutFrames = 30;

		particleWidth = (int) (0.15f * screenWidth);
		particleHeight = particleWidth;
		particleWidthVariance = 0.5f;
		particleHeightVariance = 0.5f;
		linkFrames = true;
	}

	/**
	 * Checks every slot not already in freeParticles, so a slot is never added twice; slots still
	 * in use are checked again on the next call.
	 */
	private void collectFreeParticles()
	{
		for (int i = 0; i < particleCount; i++)
		{
			Sprite element = particleGroup.getSprite(i);
			boolean reuse = false;
			if (!freeParticles.contains(element))
			{
				/* Turn every odd element by 180 degrees */
				if (flipOddParticles)
				{
					if (i % 2 == 1)
					{
						element.setRotationZ(180f);
					}
				}
				reuse = reclaimIfDead(element);
				if (reuse)
				{
					freeParticles.add(element);
				}
			}
		}
	}

	/**
	 * Does nothing when no slot is free, so callers that loop over it emit only as many particles
	 * as there are free slots; it does not check aliveCount against particleCount itself.
	 */
	private void emitOne()
	{
		if (freeParticles.size() != 0)
		{
			Sprite element = (Sprite) freeParticles.get(0);
			OrbitingSprite model = createParticle();

			element.setBehavior(model);
			model.start();
			aliveCount += 1;
			freeParticles.remove(0);
		}
	}

	/**
	 * Reads the emitter's fields at emit time, so setter calls after start() affect only particles
	 * emitted afterwards.
	 */
	private OrbitingSprite createParticle()
	{

		float width = RandomUtil.randomRange(particleWidth, particleWidthVariance);
		// With linkFrames the height takes the width's value, so the particle is square.
		float height = linkFrames ? width : RandomUtil.randomRange(particleHeight, particleHeightVariance);

		OrbitingSprite model = new OrbitingSprite();
		// The randomised life is truncated when cast, for example 180.9 frames becomes 180.
		float life = RandomUtil.randomRange(lifeTime, lifeVariance);
		model.setTotalFrames((int) life);
		// The random alpha is written into the shared startColor, and fadeInFrames is cleared for
		// this and every later particle once an alpha range is set.
		if (alphaMin != alphaMax)
		{
			startColor.alpha = (int) RandomUtil.random(alphaMin, alphaMax);
			fadeInFrames = 0;
		}
		model.setColorStart(startColor);
		model.setColorEnd(endColor);

		float scaleX = RandomUtil.randomRange(scaleXMin, scaleXMax);
		float scaleY = RandomUtil.randomRange(scaleYMin, scaleYMax);
		model.setScaleX(scaleX);
		model.setScaleY(scaleY);
		model.setInitialDx(RandomUtil.random(startSpeedXMin, startSpeedXMax));
		model.setInitialDy(RandomUtil.random(startSpeedYMin, startSpeedYMax));
		model.setInitialDz(RandomUtil.random(startSpeedZMin, startSpeedZMax));
		model.setFadeInFrames(fadeInFrames);
		model.setFadeOutFrames(fadeOutFrames);
		float offsetX = RandomUtil.random(offsetXMin, offsetXMax);
		float offsetY = RandomUtil.random(offsetYMin, offsetYMax);
		float offsetZ = RandomUtil.random(offsetZMin, offsetZMax);
		model.setOriginX(offsetX);
		model.setOriginY(offsetY);
		model.setOriginZ(offsetZ);
		model.setInitialRotation(RandomUtil.random(rotationMin, rotationMax));

		model.setWidth((int) width);
		model.setHeight((int) height);

		model.setMinDrift(minDrift);
		model.setMaxDrift(maxDrift);

		/* X/Y/Z speed, varied per particle from the configured fields, which stay as set */
		float velocityX = this.velocityX, velocityY = this.velocityY, velocityZ = this.velocityZ;
		if (alignVelocity)
		{
			/* X speed derived from the Y speed and the spawn offset */
			velocityY = RandomUtil.randomRange(velocityY, velocityYVariance);
			// The X step keeps the ratio of the spawn offset: velocityY 0.5 at offset (540, -1152)
			// gives |0.5 * 540 / -1152| = 0.234, negated to -0.234 because offsetX is positive.
			// When velocityY's sign is opposite to offsetY's, as in the booster preset, the step
			// points from the spawn point toward the origin. An offsetY of 0 makes the float
			// division infinite, or NaN when offsetX is also 0.
			velocityX = Math.abs(velocityY * offsetX / offsetY);
			if (offsetX > 0)
			{
				velocityX = -velocityX;
			}
		}
		else
		{
			velocityX = RandomUtil.randomRange(velocityX, velocityXVariance);
			velocityY = RandomUtil.randomRange(velocityY, velocityYVariance);
			velocityZ = RandomUtil.randomRange(velocityZ, velocityZVariance);
		}
		model.setDriftStepX(velocityX);
		model.setDriftStepY(velocityY);
		model.setDriftStepZ(velocityZ);

		float sizeX = RandomUtil.randomRange(sizeXMin, sizeXMax);
		float sizeY = RandomUtil.randomRange(sizeYMin, sizeYMax);
		float sizeZ = RandomUtil.randomRange(sizeZMin, sizeZMax);

		// The rotation speed takes the sign of the matching velocity, so a particle moving in the
		// negative direction also spins in the negative direction.
		sizeX = velocityX < 0 ? -sizeX : sizeX;
		sizeY = velocityY < 0 ? -sizeY : sizeY;
		sizeZ = velocityZ < 0 ? -sizeZ : sizeZ;

		model.setRotSpeedX(sizeX);
		model.setRotSpeedY(sizeY);
		model.setRotSpeedZ(sizeZ);

		model.setActive(disappearOffScreen);
		model.setUseBounds(alignVelocity);

		return model;
	}

	public void setSpawnWidth(float spawnWidth)
	{
		this.spawnWidth = spawnWidth;
	}

	public void setOffsetZMin(float offsetZMin)
	{
		this.offsetZMin = offsetZMin;
	}

	public void setOffsetZMax(float offsetZMax)
	{
		this.offsetZMax = offsetZMax;
	}

	public void setStartSpeedZMin(float startSpeedZMin)
	{
		this.startSpeedZMin = startSpeedZMin;
	}

	public void setStartSpeedZMax(float startSpeedZMax)
	{
		this.startSpeedZMax = startSpeedZMax;
	}

	public void setSizeXMin(float sizeXMin)
	{
		this.sizeXMin = sizeXMin;
	}

	public void setSizeYMin(float sizeYMin)
	{
		this.sizeYMin = sizeYMin;
	}

	public void setSizeZMin(float sizeZMin)
	{
		this.sizeZMin = sizeZMin;
	}

	public void setSizeXMax(float sizeXMax)
	{
		this.sizeXMax = sizeXMax;
	}

	public void setSizeYMax(float sizeYMax)
	{
		this.sizeYMax = sizeYMax;
	}

	public void setSizeZMax(float sizeZMax)
	{
		this.sizeZMax = sizeZMax;
	}

	public void setVelocityXVariance(float velocityXVariance)
	{
		this.velocityXVariance = velocityXVariance;
	}

	public void setVelocityYVariance(float velocityYVariance)
	{
		this.velocityYVariance = velocityYVariance;
	}

	public void setVelocityZVariance(float velocityZVariance)
	{
		this.velocityZVariance = velocityZVariance;
	}

	/**
	 * The order matters: the preset must run before initParticles so that the batch is built with
	 * the preset's particleCount and doubleSided. Setter values for fields the preset also writes
	 * are overwritten unless set after this call.
	 */
	public void start()
	{
		started = true;
		applyPreset();
		initParticles();
	}

	public void setSpawnChance(float spawnChance)
	{
		this.spawnChance = spawnChance;
	}

	/**
	 * Only lowers a nonzero count: with 25, setParticleCount(10) gives 10 while
	 * setParticleCount(40) leaves 25, and a count of zero stays zero until a preset replaces it.
	 */
	public void setParticleCount(int count)
	{
		if (particleCount == 0)
		{
			return;
		}
		if (count < particleCount)
		{
			particleCount = count;
		}
	}

	public void setEndColor(Color2 endColor)
	{
		this.endColor = endColor;
	}

	public void setEffectType(String effectType)
	{
		this.effectType = effectType;
	}

	/**
	 * Every slot not yet free is added to the free list; only live models are recycled and counted
	 * down, as in reclaimIfDead.
	 */
	public void recycleAll(boolean deleteGroup)
	{
		for (int i = 0; i < particleCount; i++)
		{
			Sprite element = particleGroup.getSprite(i);
			if (!freeParticles.contains(element))
			{
				freeParticles.add(element);
			}
			OrbitingSprite model = (OrbitingSprite)element.getBehavior();
			if (model != null && !model.isRecycled())
			{
				model.recycle();
				aliveCount -= 1;
			}
		}
		// removeGroup only detaches the batch; particleGroup still refers to it, so initParticles
		// and prepareRender will neither create nor re-add one.
		if (deleteGroup)
		{
			removeGroup();
		}
	}

	/**
	 * Creates the batch if needed and hands it this object's texture only when the batch has none,
	 * so an existing batch texture is kept.
	 */
	public void prepareRender()
	{
		if (particleGroup == null)
		{
			particleGroup = new SpriteBatch(particleCount, true);
			particleGroup.doubleSidedEnabled(doubleSided);
			addChild(particleGroup);
		}
		if (particleGroup.texture() == null && texture() != null)
		{
			particleGroup.texture(texture());
		}
	}

	public void setStartColor(Color2 startColor)
	{
		this.startColor = startColor;
	}

	public void setLinkFrames(boolean linkFrames)
	{
		this.linkFrames = linkFrames;
	}

	public void setLifeVariance(float lifeVariance)
	{
		this.lifeVariance = lifeVariance;
	}

	public void setEmitInterval(int emitInterval)
	{
		this.emitInterval = emitInterval;
	}

	/**
	 * Calls onDrawStart first, which collects free slots and may itself emit and advance
	 * frameCounter. It then advances the counter again and emits emitPerTick particles, limited by
	 * free slots but not by spawnChance or aliveCount.
	 */
	public void update()
	{
		onDrawStart();
		frameCounter++;
		if (frameCounter >= emitInterval)
		{
			for (int i = 0; i < emitPerTick; i++)
			{
				emitOne();
			}
			frameCounter = 0;
		}
	}

	public void setOffsetXMin(float offsetXMin)
	{
		this.offsetXMin = offsetXMin;
	}

	public void setLifeTime(int lifeTime)
	{
		this.lifeTime = lifeTime;
	}

	public void setFlipOddParticles(boolean flipOddParticles)
	{
		this.flipOddParticles = flipOddParticles;
	}

	/**
	 * Collects free slots, then tries to emit up to particleCount particles at once, ignoring
	 * spawnChance, the interval and the alive cap; emission stops in effect when freeParticles
	 * runs out.
	 */
	public void emitAll()
	{
		onDrawStart();
		for (int i = 0; i < particleCount; i++)
		{
			emitOne();
		}
	}

	public void setOffsetXMax(float offsetXMax)
	{
		this.offsetXMax = offsetXMax;
	}

	public void setFadeInFrames(int fadeInFrames)
	{
		this.fadeInFrames = fadeInFrames;
	}

	public void setDisappearOffScreen(boolean disappearOffScreen)
	{
		this.disappearOffScreen = disappearOffScreen;
	}

	/**
	 * Only slots that have a behavior are paused; empty slots are skipped.
	 */
	public void pauseParticles()
	{
		for (int i = 0; i < particleCount; i++)
		{
			Sprite element = particleGroup.getSprite(i);
			if (element.getBehavior() != null)
			{
				((OrbitingSprite) element.getBehavior()).setPaused(true);
			}
		}
	}

	public void setOffsetYMin(float offsetYMin)
	{
		this.offsetYMin = offsetYMin;
	}

	public void setFadeOutFrames(int fadeOutFrames)
	{
		this.fadeOutFrames = fadeOutFrames;
	}

	/**
	 * Requires the batch to exist, because it is updated directly as well as the field being
	 * stored.
	 */
	public void setDoubleSided(boolean doubleSided)
	{
		this.doubleSided = doubleSided;
		particleGroup.doubleSidedEnabled(this.doubleSided);
	}

	public void resumeParticles()
	{
		for (int i = 0; i < particleCount; i++)
		{
			Sprite element = particleGroup.getSprite(i);
			if (element.getBehavior() != null)
			{
				((OrbitingSprite) element.getBehavior()).setPaused(false);
			}
		}
	}

	public void setOffsetYMax(float offsetYMax)
	{
		this.offsetYMax = offsetYMax;
	}

	public void setEmitPerTick(int emitPerTick)
	{
		this.emitPerTick = emitPerTick;
	}

	public void setInstantEmit(boolean instantEmit)
	{
		this.instantEmit = instantEmit;
	}

	public void removeGroup()
	{
		this.removeChild(particleGroup);
	}

	public void setStartSpeedXMin(float startSpeedXMin)
	{
		this.startSpeedXMin = startSpeedXMin;
	}

	public void setAlphaMin(int alphaMin)
	{
		this.alphaMin = alphaMin;
	}

	public float getVelocityXVariance()
	{
		return velocityXVariance;
	}

	public void setStartSpeedXMax(float startSpeedXMax)
	{
		this.startSpeedXMax = startSpeedXMax;
	}

	public void setAlphaMax(int alphaMax)
	{
		this.alphaMax = alphaMax;
	}

	public float getVelocityYVariance()
	{
		return velocityYVariance;
	}

	public void setStartSpeedYMin(float startSpeedYMin)
	{
		this.startSpeedYMin = startSpeedYMin;
	}

	public float getVelocityZVariance()
	{
		return velocityZVariance;
	}

	public void setStartSpeedYMax(float startSpeedYMax)
	{
		this.startSpeedYMax = startSpeedYMax;
	}

	public void setRotationMin(float rotationMin)
	{
		this.rotationMin = rotationMin;
	}

	public void setRotationMax(float rotationMax)
	{
		this.rotationMax = rotationMax;
	}

	public void setParticleWidth(float particleWidth)
	{
		this.particleWidth = particleWidth;
	}

	public void setParticleWidthVariance(float particleWidthVariance)
	{
		this.particleWidthVariance = particleWidthVariance;
	}

	public void setParticleHeight(float particleHeight)
	{
		this.particleHeight = particleHeight;
	}

	public void setParticleHeightVariance(float particleHeightVariance)
	{
		this.particleHeightVariance = particleHeightVariance;
	}

	public void setScaleXMin(float scaleXMin)
	{
		this.scaleXMin = scaleXMin;
	}

	public void setScaleXMax(float scaleXMax)
	{
		this.scaleXMax = scaleXMax;
	}

	public void setScaleYMin(float scaleYMin)
	{
		this.scaleYMin = scaleYMin;
	}

	public void setScaleYMax(float scaleYMax)
	{
		this.scaleYMax = scaleYMax;
	}

	public void setVelocityX(float velocityX)
	{
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY)
	{
		this.velocityY = velocityY;
	}

	public void setVelocityZ(float velocityZ)
	{
		this.velocityZ = velocityZ;
	}

	public void setMinDrift(float minDrift)
	{
		this.minDrift = minDrift;
	}

	public void setMaxDrift(float maxDrift)
	{
		this.maxDrift = maxDrift;
	}

	public void setExtraScale(float extraScale)
	{
		this.extraScale = extraScale;
	}

	/**
	 * Before start() only the superclass runs. Afterwards it collects free slots and, when neither
	 * instantEmit nor alignVelocity is set, emits at most one particle per call, and only while
	 * aliveCount is below particleCount and the spawnChance test passes at the interval.
	 */
	@Override
	public void onDrawStart()
	{
		super.onDrawStart();
		if (!started)
		{
			return;
		}
		collectFreeParticles();
		boolean emit = false;
		if (!instantEmit && !alignVelocity)
		{
			if (frameCounter >= emitInterval)
			{
				frameCounter = 0;
				if (aliveCount < particleCount)
				{
					emit = RandomUtil.chance(spawnChance);
				}
				else
				{
					emit = false;
				}
			}
			frameCounter++;
			if (emit)
			{
				emitOne();
			}
		}
	}

	@Override
	public void setRenderFaceType(int type)
	{
		// A face type set before the batch exists is not stored anywhere by this method.
		if (particleGroup != null)
		{
			particleGroup.setRenderFaceType(type);
		}
	}

	@Override
	public void texture(RenderTexture renderTexture)
	{
		// Does not call the superclass, so a texture passed before the batch exists is not kept
		// here.
		if (particleGroup != null)
		{
			particleGroup.texture(renderTexture);
		}
	}

}
