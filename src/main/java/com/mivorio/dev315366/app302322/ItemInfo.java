/*
 * Mutable record of one item's title, artist, album, path and entry list, tied to its owning
 * ItemCollection.
 */
package com.mivorio.dev315366.app302322;

import java.util.ArrayList;
import java.util.List;

final class ItemInfo {
	final ItemCollection owner;
	String title;

	String artist;
	String album;
	String path;
	List entries;

	/**
	 * Every text field starts as an empty string and the list starts empty, so a fresh record
	 * holds no nulls.
	 */
	private ItemInfo(final ItemCollection owner) {
		super();
		this.owner = owner;
		this.title = "";
		this.artist = "";
		this.album = "";
		this.path = "";
		this.entries = new ArrayList();
	}

	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	ItemInfo(final ItemCollection owner, final byte b) {
		this(owner);
	}
}
