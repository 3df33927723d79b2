/*
 * Empty marker class. Package code reaches its private constructor through the byte constructor,
 * which ignores its argument.
 */
package com.mivorio.dev315366.app302322;

public final class ConstructorTag {
	private ConstructorTag() {
	}

	ConstructorTag(final byte b) {
		this();
	}
}
