/*
 * Adds no fields or methods; only the name differs from GameRankCache.
 */
package com.teltano.loochadroid.cachebean;

/**
 * The game rank cache row under the name that the game rank processor uses (its own class is
 * named GameRankCache).
 */
public class GameRankCacheBean extends GameRankCache {
	private static final long serialVersionUID = 1L;
}
