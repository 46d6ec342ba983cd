// Stands in for the game engine's API (not in this repository): what a being sees of one point of the field.
package quametix.bi;

public interface PointInfo {
	float getCount(Being being);

	float getGrowthRate(Being being);

	float getMaxCount(Being being);

	Location getLocation();

	// the ids of the beings on the point, filled as List.toArray(T[]) fills
	Integer[] getEntities(Being being, Integer[] ids);
}
