// Stands in for the game engine that loads beings as plug-ins (not in this repository): a field that wraps at its
// edges, with cells of energy that grow each turn, on which it plays the beings turn by turn. Its rules are read off
// Enot1's own formulas: the costs of living, moving, giving birth and attacking, and the bounds of a meal.
package quametix.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import quametix.bi.Being;
import quametix.bi.BeingInterface;
import quametix.bi.BeingParams;
import quametix.bi.Constants;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.GameKind;
import quametix.bi.Location;
import quametix.bi.PointInfo;
import quametix.bi.UserGameInfo;

public class World implements BeingInterface {

	class Point implements PointInfo {
		public Location loc;
		public float count;
		public float growthRate;
		public float maxCount;

		public Point(Location loc) {
			this.loc = loc;
		}

		public float getCount(Being being) {
			return count;
		}

		public float getGrowthRate(Being being) {
			return growthRate;
		}

		public float getMaxCount(Being being) {
			return maxCount;
		}

		public Location getLocation() {
			return loc;
		}

		public Integer[] getEntities(Being being, Integer[] ids) {
			List<Integer> here = new ArrayList<Integer>();
			for (Body body : bodies) {
				if (body.loc.equals(loc)) {
					here.add(body.id);
				}
			}
			return here.toArray(ids);
		}
	}

	class Body {
		public Being being;
		public int id;
		public Object owner;
		public Location loc;
		public float mass;
		public float speed;
		public float energy;
	}

	private final UserGameInfo gameInfo;
	private final int width;
	private final int height;
	private final Point[][] points;
	private int turnsCount = 0;
	private int nextId = 1;

	// the live beings, in the order they play
	private final List<Body> bodies = new ArrayList<Body>();
	private final Map<Being, Body> bodyOf = new IdentityHashMap<Being, Body>();
	private final Map<Integer, Body> bodyById = new HashMap<Integer, Body>();
	// for each player, how many of each kind of action it carried out and of events it was sent
	private final Map<Object, Map<EventKind, Integer>> counts = new HashMap<Object, Map<EventKind, Integer>>();

	public World(GameKind kind, int maxTurns, int width, int height) {
		gameInfo = new UserGameInfo(kind, maxTurns);
		this.width = width;
		this.height = height;
		Constants.setSize(width, height);
		points = new Point[width][height];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				points[x][y] = new Point(new Location(x, y));
			}
		}
	}

	public void addCell(Location loc, float count, float growthRate, float maxCount) {
		Point point = points[loc.getX()][loc.getY()];
		point.count = count;
		point.growthRate = growthRate;
		point.maxCount = maxCount;
	}

	// reinit(gameInfo) for the player's first being only; answers the being's params
	public BeingParams join(Being being, Object owner) {
		if (!counts.containsKey(owner)) {
			counts.put(owner, new EnumMap<EventKind, Integer>(EventKind.class));
			being.reinit(gameInfo);
		}
		return being.getParams();
	}

	public void addBeing(Being being, Object owner, Location loc, float energy) {
		born(being, owner, loc, join(being, owner), energy);
	}

	public void turn() {
		turnsCount++;
		for (Point[] column : points) {
			for (Point point : column) {
				point.count = Math.min(point.count + point.growthRate, point.maxCount);
			}
		}
		for (Body body : new ArrayList<Body>(bodies)) {
			if (bodies.contains(body)) {
				carryOut(body, body.being.makeTurn(this));
				pay(body, (float)Math.sqrt(body.mass) * 0.001f);
			}
		}
	}

	public List<Being> getBeings() {
		List<Being> beings = new ArrayList<Being>();
		for (Body body : bodies) {
			beings.add(body.being);
		}
		return beings;
	}

	public int count(Object owner, EventKind kind) {
		Integer n = counts.get(owner).get(kind);
		return n == null ? 0 : n;
	}

	private void carryOut(Body body, Event e) {
		if (e == null) {
			return;
		}
		switch (e.kind()) {
			case ACTION_MOVE_TO:
				body.loc = (Location)e.param();
				pay(body, body.speed * 0.01f);
				break;
			case ACTION_EAT:
				Point point = points[body.loc.getX()][body.loc.getY()];
				float eaten = Math.min(Math.min((Float)e.param(), body.mass * 0.1f), Math.min(body.mass - body.energy, point.count));
				if (eaten > 0) {
					point.count -= eaten;
					body.energy += eaten;
				}
				break;
			case ACTION_BORN:
				float rest = body.energy - body.mass * 0.2f;
				pay(body, body.mass * 0.2f + rest / 2);
				born(newInstance(body.being), body.owner, body.loc, (BeingParams)e.param(), rest / 2);
				break;
			case ACTION_GIVE:
				Body receiver = bodyById.get(e.sender());
				if (!bodies.contains(receiver) || !receiver.loc.equals(body.loc)) {
					return;
				}
				receiver.energy += (Float)e.param();
				pay(body, (Float)e.param());
				break;
			case ACTION_ATTACK:
			case ACTION_MOVE_ATTACK:
				Body victim = bodyById.get((Integer)e.param());
				if (!bodies.contains(victim)) {
					return;
				}
				if (e.kind() == EventKind.ACTION_MOVE_ATTACK) {
					body.loc = stepToward(body.being, victim.loc);
					pay(body, body.speed * 0.01f);
				}
				if (!body.loc.equals(victim.loc)) {
					return;
				}
				float loss = body.mass * 0.15f;
				body.energy += loss;
				pay(body, body.mass * 0.01f + victim.mass * 0.05f);
				victim.energy -= loss;
				send(victim, new Event(EventKind.BEING_ATTACKED, body.id, loss));
				pay(victim, 0);
				break;
			default:
				return;
		}
		tally(body.owner, e.kind());
	}

	private void born(Being being, Object owner, Location loc, BeingParams params, float energy) {
		Body body = new Body();
		body.being = being;
		body.id = nextId++;
		body.owner = owner;
		body.loc = loc;
		body.mass = params.M;
		body.speed = params.S;
		body.energy = energy;
		bodies.add(body);
		bodyOf.put(being, body);
		bodyById.put(body.id, body);
		send(body, new Event(EventKind.BEING_BORN, params));
	}

	private Being newInstance(Being being) {
		try {
			return being.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// a being whose energy falls to 0 or below is dead and leaves the field
	private void pay(Body body, float energy) {
		body.energy -= energy;
		if (body.energy <= 0 && bodies.remove(body)) {
			send(body, new Event(EventKind.BEING_DEAD, null));
		}
	}

	private void send(Body body, Event e) {
		tally(body.owner, e.kind());
		body.being.processEvent(this, e);
	}

	private void tally(Object owner, EventKind kind) {
		counts.get(owner).put(kind, count(owner, kind) + 1);
	}

	// at most speed squares along each axis, the short way round the field
	private static int step(int from, int to, int size, int speed) {
		int d = Math.floorMod(to - from, size);
		if (d > size / 2) {
			d -= size;
		}
		return Math.floorMod(from + Math.max(-speed, Math.min(speed, d)), size);
	}

	public float getEnergy(Being being) {
		return bodyOf.get(being).energy;
	}

	public int getId(Being being) {
		return bodyOf.get(being).id;
	}

	public Location getLocation(Being being) {
		return bodyOf.get(being).loc;
	}

	public float getMass(Being being, int id) {
		return bodyById.get(id).mass;
	}

	public Collection<PointInfo> getNeighbourInfo(Being being) {
		Location loc = bodyOf.get(being).loc;
		List<PointInfo> around = new ArrayList<PointInfo>();
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (dx != 0 || dy != 0) {
					around.add(points[Math.floorMod(loc.getX() + dx, width)][Math.floorMod(loc.getY() + dy, height)]);
				}
			}
		}
		return around;
	}

	public Object getOwner(Being being, int id) {
		return bodyById.get(id).owner;
	}

	public PointInfo getPointInfo(Being being) {
		Location loc = bodyOf.get(being).loc;
		return points[loc.getX()][loc.getY()];
	}

	public int getTurnsCount() {
		return turnsCount;
	}

	public Location stepToward(Being being, Location loc) {
		Body body = bodyOf.get(being);
		int speed = (int)body.speed;
		return new Location(step(body.loc.getX(), loc.getX(), width, speed), step(body.loc.getY(), loc.getY(), height, speed));
	}
}
