package com.engine.parser.core.runtime;

import com.engine.parser.core.ThemeEngine;
import com.engine.parser.core.particle.animator.Animator;
import com.engine.parser.core.particle.animator.IndexedAnimator;
import com.engine.parser.core.particle.animator.RepeatAnimator;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * Builds the objects of "new X(...)" in scripts, which the translator turns into method X on
 * "ObjectFactory". The script arguments go to the constructor in order:
 * Animator(property, from, to, frames), RepeatAnimator(property, from, to, frames) and
 * IndexedAnimator(property, from, to, frames, delayPerIndex). Unknown names give null.
 */
public class ObjectFactory implements CommandHandler {

    /**
     * The engine is not used.
     */
    public ObjectFactory(ThemeEngine engine) {
    }

    @Override
    public CommandValue handleCommand(String className, CommandValue... args) {
        Object obj;
        // Names are matched case-sensitively.
        if ("Animator".equals(className)) {
            // Fewer script arguments than the constructor takes throw
            // ArrayIndexOutOfBoundsException; extra arguments are ignored.
            obj = new Animator(args[0].stringValue, args[1].floatValue, args[2].floatValue,
                    args[3].floatValue);
        } else if ("IndexedAnimator".equals(className)) {
            // Only this class reads a fifth argument, the delay per index.
            obj = new IndexedAnimator(args[0].stringValue, args[1].floatValue, args[2].floatValue,
                    args[3].floatValue, args[4].floatValue);
        } else if ("RepeatAnimator".equals(className)) {
            obj = new RepeatAnimator(args[0].stringValue, args[1].floatValue, args[2].floatValue,
                    args[3].floatValue);
        } else {
            return null;
        }
        // The new object is wrapped so the script can call methods on it.
        return new CommandValue(obj);
    }
}
