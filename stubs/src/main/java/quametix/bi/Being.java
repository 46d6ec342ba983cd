// Stands in for the game engine's API (not in this repository): a being that the engine loads and plays.
package quametix.bi;

public interface Being {
	Event makeTurn(BeingInterface bi);

	void processEvent(BeingInterface bi, Event e);

	BeingParams getParams();

	String getOwnerName();

	String getName();

	void reinit(UserGameInfo gameInfo);
}
