// Stands in for the game engine's API (not in this repository): the game's kind and length.
package quametix.bi;

public class UserGameInfo {
	public GameKind kind;
	public int maxTurns;

	public UserGameInfo(GameKind kind, int maxTurns) {
		this.kind = kind;
		this.maxTurns = maxTurns;
	}
}
