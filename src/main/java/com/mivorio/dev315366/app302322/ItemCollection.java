package com.mivorio.dev315366.app302322;

/**
 * Owner of ItemInfo entries.
 */
final class ItemCollection {
}
