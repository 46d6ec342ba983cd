// The start, standing in for the game engine's own start (not in this repository): plays a whole game of Enot1 in
// the stand-in World, on a 60 x 60 field with about 130 random cells, against Rival beings in DUEL and JUNGLE,
// and prints Enot1's per-turn log lines and a summary.
package quametix.host;

import java.util.Random;

import quametix.beings.Enot1;
import quametix.bi.Being;
import quametix.bi.EventKind;
import quametix.bi.GameKind;
import quametix.bi.Location;

public class Game {
	static final String USAGE = "usage: java -cp target/classes quametix.host.Game SINGLE|DUEL|JUNGLE TURNS [SEED]";
	static final int SIZE = 60;
	static final String ENOTUS = "Enotus";
	static final String RIVAL = "Rival";

	public static void main(String[] args) {
		GameKind kind;
		int turns;
		long seed;
		try {
			kind = GameKind.valueOf(args[0]);
			turns = Integer.parseInt(args[1]);
			seed = args.length > 2 ? Long.parseLong(args[2]) : 1;
		} catch (RuntimeException e) {
			System.out.println(USAGE);
			return;
		}

		Random random = new Random(seed);
		World world = new World(kind, turns, SIZE, SIZE);
		for (int i = 0; i < 130; i++) {
			addCell(world, random, new Location(random.nextInt(SIZE), random.nextInt(SIZE)));
		}
		Location centre = new Location(SIZE / 2, SIZE / 2);
		addCell(world, random, centre);

		Enot1 enot = new Enot1();
		world.addBeing(enot, ENOTUS, centre, world.join(enot, ENOTUS).M / 2);
		int rivals = kind == GameKind.DUEL ? 3 : kind == GameKind.JUNGLE ? 8 : 0;
		for (int i = 0; i < rivals; i++) {
			Rival rival = new Rival();
			Location loc = new Location(centre.getX() + random.nextInt(7) - 3, centre.getY() + random.nextInt(7) - 3);
			world.addBeing(rival, RIVAL, loc, world.join(rival, RIVAL).M / 2);
		}

		for (int t = 0; t < turns; t++) {
			world.turn();
		}

		StringBuilder summary = new StringBuilder("turn " + world.getTurnsCount());
		for (Object player : rivals > 0 ? new Object[] {ENOTUS, RIVAL} : new Object[] {ENOTUS}) {
			int beings = 0;
			float mass = 0;
			float energy = 0;
			for (Being being : world.getBeings()) {
				int id = world.getId(being);
				if (world.getOwner(being, id) == player) {
					beings++;
					mass += world.getMass(being, id);
					energy += world.getEnergy(being);
				}
			}
			summary.append("; " + player + ": " + beings + " beings, mass " + mass + ", energy " + energy);
			for (EventKind k : EventKind.values()) {
				summary.append(", " + k + " " + world.count(player, k));
			}
		}
		System.out.println(summary);
	}

	static void addCell(World world, Random random, Location loc) {
		float maxCount = 5 + random.nextFloat() * 35;
		world.addCell(loc, random.nextFloat() * maxCount, random.nextFloat() * 0.1f, maxCount);
	}
}
