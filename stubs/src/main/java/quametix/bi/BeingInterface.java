// Stands in for the game engine's API (not in this repository): what the engine tells a being of the game.
package quametix.bi;

import java.util.Collection;

public interface BeingInterface {
	float getEnergy(Being being);

	int getId(Being being);

	Location getLocation(Being being);

	float getMass(Being being, int id);

	Collection<PointInfo> getNeighbourInfo(Being being);

	// one object per player
	Object getOwner(Being being, int id);

	PointInfo getPointInfo(Being being);

	int getTurnsCount();

	// the next square on the way to loc
	Location stepToward(Being being, Location loc);
}
