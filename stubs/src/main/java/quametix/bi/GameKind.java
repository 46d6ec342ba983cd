// Stands in for the game engine's API (not in this repository): the kinds of games.
package quametix.bi;

public enum GameKind {
	SINGLE, DUEL, JUNGLE
}
