// Stands in for the game engine's API (not in this repository): the kinds of actions and events.
package quametix.bi;

public enum EventKind {
	ACTION_EAT, ACTION_MOVE_TO, ACTION_BORN, ACTION_GIVE, ACTION_ATTACK, ACTION_MOVE_ATTACK,
	BEING_BORN, BEING_DEAD, BEING_ATTACKED
}
