/*
 * Package-private class that declares no fields, constructors or methods.
 */
package com.engine.parser.particle;

class EmptyHolder {
}
