/*
 * One queued icon request: the array index to load and the callback that receives the result.
 */
package com.mivorio.dev315366.app302322;

final class LoadTask {
	public int index;
	public DrawableCallback callback;

	final ImageLoader loader;

	LoadTask(final ImageLoader loader) {
		this.loader = loader;
	}
}
