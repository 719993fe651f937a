package com.misara.cbb.common.cache.api;

/**
 * A named cache handed out by an ICacheFactory.
 */
public interface ICache {
}
