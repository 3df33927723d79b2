/*
 * Holds one shared ConstructorTag, created through its package-visible byte constructor.
 */
package com.mivorio.dev315366.app302322;

final class Sentinel {
	public static final ConstructorTag INSTANCE = new ConstructorTag((byte)0);
}
