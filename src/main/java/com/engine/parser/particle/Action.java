/*
 * Abstract unit of work that subclasses run through a no-argument execute.
 */
package com.engine.parser.particle;

public abstract class Action {

	public abstract void execute();

}
