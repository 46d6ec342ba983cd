// Stands in for a rival player's being in DUEL and JUNGLE games (Enot1 keeps its family in static fields, so a second
// Enot1 player cannot share one JVM): it attacks a being of another player on its own point, else eats there.
package quametix.host;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.UserGameInfo;

public class Rival implements Being {

	public Event makeTurn(BeingInterface bi) {
		Object owner = bi.getOwner(this, bi.getId(this));
		for (Integer id : bi.getPointInfo(this).getEntities(this, new Integer[0])) {
			if (bi.getOwner(this, id) != owner) {
				return new Event(EventKind.ACTION_ATTACK, id);
			}
		}
		return new Event(EventKind.ACTION_EAT, getParams().M * 0.1f);
	}

	public void processEvent(BeingInterface bi, Event e) {
	}

	public BeingParams getParams() {
		return new BeingParams(30f, 2f);
	}

	public String getOwnerName() {
		return "Rival";
	}

	public String getName() {
		return "Rival";
	}

	public void reinit(UserGameInfo gameInfo) {
	}
}
