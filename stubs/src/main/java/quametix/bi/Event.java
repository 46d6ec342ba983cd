// Stands in for the game engine's API (not in this repository): an action of a being or an event sent to it.
package quametix.bi;

public class Event {
	private final EventKind kind;
	// ACTION_GIVE's receiver, BEING_ATTACKED's attacker
	private final int sender;
	private final Object param;

	public Event(EventKind kind, Object param) {
		this(kind, 0, param);
	}

	public Event(EventKind kind, int sender, Object param) {
		this.kind = kind;
		this.sender = sender;
		this.param = param;
	}

	public EventKind kind() {
		return kind;
	}

	public Object param() {
		return param;
	}

	public int sender() {
		return sender;
	}
}
