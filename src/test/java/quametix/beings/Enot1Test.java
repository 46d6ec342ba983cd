/*
 * Drives Enot1 through whole turns of a World built fresh for each test, with cells and beings
 * placed by hand. It then checks the World's per-player event counts, positions and energies,
 * along with Enot1's static family state and per-being fields. A new World calls reinit for the
 * first being each player adds, so static state from one test does not carry into the next. Beings
 * play in the order they were added, and several tests rely on this to let one being see or act
 * before another.
 */
package quametix.beings;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import quametix.bi.Being;
import quametix.bi.Event;
import quametix.bi.EventKind;
import quametix.bi.GameKind;
import quametix.bi.Location;
import quametix.host.Game;
import quametix.host.Rival;
import quametix.host.World;

public class Enot1Test {
	/**
	 * Owner keys of the two players; the World keeps a separate tally per owner, so count(ENOTUS,
	 * ...) never includes the rival's actions.
	 */
	static final Object ENOTUS = "Enotus";
	static final Object RIVAL = "Rival";

	/**
	 * The caller sets the starting energy, while mass and speed come from Enot1's own params for
	 * the world's kind.
	 */
	static Enot1 addEnot(World world, int x, int y, float energy) {
		Enot1 enot = new Enot1();
		world.addBeing(enot, ENOTUS, new Location(x, y), energy);
		return enot;
	}

	static Rival addRival(World world, int x, int y) {
		Rival rival = new Rival();
		// Starts with 15, half of the mass 30 that Rival declares.
		world.addBeing(rival, RIVAL, new Location(x, y), 15);
		return rival;
	}

	/**
	 * Distance between two coordinates on a ring that wraps: for d = 27 and size 30 it gives
	 * min(27, 3) = 3.
	 */
	static int wrapped(int d, int size) {
		d = Math.abs(d);
		return Math.min(d, size - d);
	}

	@Test
	public void gameOfEachKindPlaysToItsEndAndTheFamilyGrows() {
		PrintStream out = System.out;
		for (GameKind kind : GameKind.values()) {
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// Output is captured per kind and restored in finally, so a failing game does not
			// leave System.out redirected for later tests.
			System.setOut(new PrintStream(printed));
			try {
				Game.main(new String[] {kind.name(), "100", "1"});
			} finally {
				System.setOut(out);
			}
			String text = printed.toString();
			assertTrue(text.contains("S T A T S   t 100 "));
			Matcher summary = Pattern.compile("\nturn 100; Enotus: (\\d+) beings").matcher(text);
			assertTrue(kind + " summary", summary.find());
			// More than one Enotus being alive at turn 100 means at least one birth lasted to the
			// end.
			assertTrue(kind + " family", Integer.parseInt(summary.group(1)) > 1);
		}
	}

	@Test
	public void joiningLaysOutTilesNearestFirstAndTakesTheParamsOfTheKind() {
		// One row per GameKind in ordinal order (SINGLE, DUEL, JUNGLE): the expected mass, speed
		// and minMass for that kind.
		float[][] params = {{32, 3, 10}, {38, 4, 14}, {45, 4, 16}};
		World world = null;
		Enot1 first = null;
		for (GameKind kind : GameKind.values()) {
			world = new World(kind, 100, 30, 30);
			first = addEnot(world, 1, 1, 10);
			float[] p = params[kind.ordinal()];
			assertEquals(p[0], world.getMass(first, world.getId(first)), 0);
			assertEquals(p[1], first.speed, 0);
			assertEquals(p[2], Enot1.minMass, 0);
		}

		// 100 tiles 3 squares apart in 5 clusters, two of them open, nearest first round the wrapped field
		assertEquals(3, Enot1.tiInfo.clusters.size());
		List<Enot1.Ti> tiles = new ArrayList<Enot1.Ti>(Enot1.tiList);
		assertEquals(40, tiles.size());
		for (List<Enot1.Ti> cluster : Enot1.tiInfo.clusters) {
			tiles.addAll(cluster);
		}
		assertEquals(100, tiles.size());
		int last = 0;
		for (Enot1.Ti ti : tiles) {
			assertEquals(1, ti.loc.getX() % 3);
			assertEquals(1, ti.loc.getY() % 3);
			// Chebyshev distance from the first being's start (1, 1) on the 30 x 30 field; the
			// list must never step back to a nearer ring, first across the open tiles and then
			// across each cluster.
			int d = Math.max(wrapped(ti.loc.getX() - 1, 30), wrapped(ti.loc.getY() - 1, 30));
			assertTrue(d >= last);
			last = d;
		}
		// Index 0 is (1, 1) itself and indexes 1 to 8 are the eight tiles at distance 3, so this
		// pins the order within a ring: (28, 28), three squares back on both axes, comes last of
		// them.
		assertEquals(new Location(28, 28), tiles.get(8).loc);

		// a later being of the same player joins the family, which is not laid out anew
		List<Enot1.Ti> tiList = Enot1.tiList;
		Enot1 second = addEnot(world, 20, 20, 10);
		assertSame(tiList, Enot1.tiList);
		assertEquals(Arrays.asList(first, second), Enot1.beList);
		// world and first come from the last kind, JUNGLE, so the total is two masses of 45.
		assertEquals(90, Enot1.totalBeingMass, 0);
	}

	@Test
	public void openingEatsGivesBirthAndPassesEnergyOnTheStartCell() {
		World world = new World(GameKind.SINGLE, 100, 30, 30);
		world.addCell(new Location(10, 10), 30, 1, 30);
		Enot1 enot = addEnot(world, 10, 10, 10);
		world.turn();
		assertEquals(1, world.count(ENOTUS, EventKind.ACTION_EAT));
		// The meal is capped at a tenth of the mass 32, so energy is 10 + 3.2, less the cost of
		// living sqrt(32) * 0.001, about 0.006, which the World charges after every turn.
		assertEquals(13.2f, world.getEnergy(enot), 0.01f);

		world = new World(GameKind.SINGLE, 100, 30, 30);
		world.addCell(new Location(10, 10), 30, 1, 30);
		addEnot(world, 10, 10, 32 * 0.8f);
		world.turn();
		assertEquals(1, world.count(ENOTUS, EventKind.ACTION_BORN));
		Being child = world.getBeings().get(1);
		// The child's mass is the M of the params passed with ACTION_BORN; it sits at index 1
		// because the World appends each newborn to the end of its list.
		assertEquals(32 * 0.8f, world.getMass(child, world.getId(child)), 0.001f);

		// the first being gives the second what it lacks to give birth
		world = new World(GameKind.SINGLE, 100, 30, 30);
		// A cell too poor to feed a birth, so the energy for it must come from the other being.
		world.addCell(new Location(10, 10), 1, 0.1f, 1);
		Enot1 giver = addEnot(world, 10, 10, 20);
		Enot1 receiver = addEnot(world, 10, 10, 20);
		world.turn();
		assertEquals(1, world.count(ENOTUS, EventKind.ACTION_GIVE));
		assertTrue(world.getEnergy(giver) < 16);
		world.turn();
		assertEquals(3, world.getBeings().size());
		// In the World, birth costs a fifth of the mass plus half of what is left, and the child
		// takes the other half: from 25.6, the parent pays 6.4 + 9.6 and keeps 9.6.
		assertTrue(world.getEnergy(receiver) < 16);
	}

	@Test
	public void exploringWalksToTheNearestTileRecordsCellsAndEatsThere() {
		World world = new World(GameKind.SINGLE, 100, 30, 30);
		Location cell = new Location(6, 11);
		Location empty = new Location(6, 9);
		world.addCell(cell, 2, 2, 30);
		world.addCell(empty, 0, 0, 30);
		Enot1 enot = addEnot(world, 10, 10, 16);

		world.turn();
		// With speed 3 in SINGLE, the being leaves its start tile (10, 10) for the tile (7, 10),
		// from where both placed cells are neighbours.
		assertEquals(new Location(7, 10), world.getLocation(enot));
		assertTrue(Enot1.cellList.isEmpty());

		world.turn();
		// The cell at (6, 9), with no energy and no growth, is not recorded; only the other one
		// is.
		assertEquals(1, Enot1.cellList.size());
		assertEquals(cell, Enot1.cellList.get(0).loc);
		assertEquals(cell, world.getLocation(enot));
		assertFalse(enot.resCellList.isEmpty());
		// Reservations are linked both ways: each one the being holds names the being and is also
		// listed on its cell, and likewise for tiles below.
		for (Enot1.ResCell res : enot.resCellList) {
			assertSame(enot, res.be);
			assertTrue(res.cell.res.contains(res));
		}
		assertFalse(enot.resTiList.isEmpty());
		for (Enot1.ResTi res : enot.resTiList) {
			assertTrue(res.ti.res.contains(res));
		}

		world.turn();
		assertEquals(1, world.count(ENOTUS, EventKind.ACTION_EAT));
		assertEquals(cell, world.getLocation(enot));

		// after the opening a newborn of the explore stage takes over the meals reserved for it
		int beings;
		do {
			beings = world.getBeings().size();
			world.turn();
		} while ((world.getTurnsCount() <= 25 || world.getBeings().size() == beings) && world.getTurnsCount() < 60);
		// The newborn sits at the old size as its index, because the World appends births at the
		// end.
		Enot1 child = (Enot1)world.getBeings().get(beings);
		assertFalse(child.resCellList.isEmpty());
		for (Enot1.ResCell res : child.resCellList) {
			assertSame(child, res.be);
			assertTrue(res.cell.res.contains(res));
		}
	}

	@Test
	public void inDuelBeingsBindToTheRichestCellsThatAreNotCrowded() {
		World world = new World(GameKind.DUEL, 100, 30, 30);
		for (int x = 9; x <= 11; x++) {
			for (int y = 9; y <= 11; y++) {
				// Only the column x = 11 grows fast, 2 a turn against 0.5, and no cell starts with
				// energy, so the choice rests on growth alone.
				world.addCell(new Location(x, y), 0, x == 11 ? 2 : 0.5f, 40);
			}
		}
		Enot1 first = addEnot(world, 10, 10, 19);
		Enot1 second = addEnot(world, 10, 10, 19);
		world.turn();
		assertEquals(11, first.boundCell.loc.getX());
		assertEquals(11, second.boundCell.loc.getX());
		assertNotSame(first.boundCell, second.boundCell);
		// DUEL speed 4 lets each being reach its bound cell, one square away, within the same
		// turn.
		assertEquals(first.boundCell.loc, world.getLocation(first));
		assertEquals(second.boundCell.loc, world.getLocation(second));
	}

	@Test
	public void birthStageGathersTheFamilyOnTheBirthCellBeforeTheEnd() {
		// A 60-turn game with 40 random cells from a fixed seed, so every run is the same.
		World world = new World(GameKind.SINGLE, 60, 30, 30);
		Random random = new Random(3);
		for (int i = 0; i < 40; i++) {
			float max = 5 + random.nextFloat() * 35;
			world.addCell(new Location(random.nextInt(30), random.nextInt(30)), random.nextFloat() * max, random.nextFloat() * 0.1f, max);
		}
		Location birthCell = new Location(15, 15);
		world.addCell(birthCell, 40, 1, 40);
		addEnot(world, 15, 15, 16);
		int[] born = new int[61];
		int[] given = new int[61];
		// Each slot holds the running total up to turn t, so a rise between two slots means events
		// in the turns between them.
		for (int t = 1; t <= 60; t++) {
			world.turn();
			born[t] = world.count(ENOTUS, EventKind.ACTION_BORN);
			given[t] = world.count(ENOTUS, EventKind.ACTION_GIVE);
		}
		// from 23 turns before the end a being bound to another passes its energy on to it
		assertTrue(given[50] > given[37]);
		// in the last turns the family gives birth on the birth cell, passing energy on there
		assertTrue(born[60] > born[50]);
		assertTrue(given[60] > given[50]);
		int onBirthCell = 0;
		for (Being be : world.getBeings()) {
			if (world.getLocation(be).equals(birthCell)) {
				onBirthCell++;
			}
		}
		// More than three quarters of the surviving beings must stand on the birth cell.
		assertTrue(onBirthCell * 4 > world.getBeings().size() * 3);
	}

	@Test
	public void beingShortOfEnergyTurnsToTheNearestCellThatCanFeedIt() {
		// the cell next to it has energy but no growth to feed it; the one 6 squares away has
		World world = new World(GameKind.SINGLE, 100, 30, 30);
		world.addCell(new Location(11, 10), 10, 0, 10);
		Location feeding = new Location(10, 16);
		world.addCell(feeding, 0, 0.5f, 10);
		// This being sits next to the feeding cell and was added first, so it plays before the
		// short one in each turn.
		addEnot(world, 10, 17, 10);
		Enot1 enot = addEnot(world, 10, 10, 4.89f);

		world.turn();
		assertEquals(feeding, enot.emergencyCell.loc);
		// The reserved rate equals the being's cost for mass 32, the SINGLE mass.
		assertEquals(enot.getMassCost(32), enot.emergencyCell.resEmergencyRate, 0);
		// Speed 3 takes it from (10, 10) halfway to (10, 16) in one turn, so two turns bring it
		// onto the cell.
		assertEquals(new Location(10, 13), world.getLocation(enot));
		world.turn();
		world.turn();
		assertEquals(feeding, world.getLocation(enot));
		assertTrue(world.getEnergy(enot) > 4.89f);

		// no emergency while the spare energy pays for the moves across half the field (3 on 60 x 6),
		// though the only feeding cell is 10 turns away after the planned move
		world = new World(GameKind.SINGLE, 100, 60, 6);
		world.addCell(new Location(27, 0), 0, 0.5f, 10);
		// exploreBeLoc on the being next to the cell records (27, 0) without playing a turn.
		Enot1 seer = addEnot(world, 28, 0, 10);
		seer.exploreBeLoc(world, seer);
		enot = addEnot(world, 0, 0, 5.15f);
		// (57, 0) is three squares from (0, 0) the short way round a width of 60, and 30 squares
		// from the cell at (27, 0).
		Event move = new Event(EventKind.ACTION_MOVE_TO, new Location(57, 0));
		// With no emergency, the check hands back the very event it was given.
		assertSame(move, enot.emergencyCheck(world, move));
		assertNull(enot.emergencyCell);
	}

	@Test
	public void fightsRivalsOnAndNextToItsPointOnlyInDuelAndJungle() {
		World world = new World(GameKind.DUEL, 100, 30, 30);
		addEnot(world, 10, 10, 19);
		addRival(world, 10, 10);
		world.turn();
		assertEquals(1, world.count(ENOTUS, EventKind.ACTION_ATTACK));
		assertEquals(1, world.count(RIVAL, EventKind.BEING_ATTACKED));

		world = new World(GameKind.DUEL, 100, 30, 30);
		Enot1 enot = addEnot(world, 10, 10, 19);
		// The rival is one square away diagonally: in DUEL the being steps onto it and attacks in
		// the same action.
		addRival(world, 11, 11);
		world.turn();
		assertEquals(1, world.count(ENOTUS, EventKind.ACTION_MOVE_ATTACK));
		assertEquals(new Location(11, 11), world.getLocation(enot));

		world = new World(GameKind.SINGLE, 100, 30, 30);
		addEnot(world, 10, 10, 16);
		addRival(world, 10, 10);
		addRival(world, 11, 11);
		world.turn();
		// In SINGLE the being attacks no rival, whether on its point or next to it.
		assertEquals(0, world.count(RIVAL, EventKind.BEING_ATTACKED));
	}

	@Test
	public void eventsTeachTheAttackersMassAndTakeTheDeadOutOfTheFamily() {
		World world = new World(GameKind.SINGLE, 100, 30, 30);
		Rival rival = addRival(world, 10, 10);
		Enot1 enot = addEnot(world, 10, 10, 16);
		// Energy 0.001 is below the cost of living, sqrt(32) * 0.001 or about 0.006, so this being
		// dies in its first turn.
		Enot1 dying = addEnot(world, 20, 20, 0.001f);
		world.turn();
		assertEquals(1, world.count(ENOTUS, EventKind.BEING_ATTACKED));
		Enot1.Enemy enemy = Enot1.enemyMap.get(world.getId(rival));
		assertTrue(enemy.massIsKnown);
		assertEquals(30, enemy.mass, 0.001f);
		// The rival plays first and attacks; the World charges an attacker a hundredth of its own
		// mass and a twentieth of the victim's, which are the last two terms here.
		assertEquals(30 * 0.7f - 30 * 0.01f - 32 * 0.05f, enemy.energy, 0.001f);

		// Attacker 99 is not a being of the World, so its mass cannot be learned, and its entry is
		// kept with massIsKnown false.
		enot.processEvent(world, new Event(EventKind.BEING_ATTACKED, 99, 0f));
		assertFalse(Enot1.enemyMap.get(99).massIsKnown);

		assertEquals(1, world.count(ENOTUS, EventKind.BEING_DEAD));
		assertFalse(Enot1.beList.contains(dying));
		// Only Enot1 beings count, not the rival: 32 + 32 drops to 32 once the dying one leaves
		// the family.
		assertEquals(32, Enot1.totalBeingMass, 0);
	}

	@Test
	public void mealIsBoundByTheCellTheMassAndWhatIsEatenThisTurn() {
		World world = new World(GameKind.SINGLE, 100, 30, 30);
		world.addCell(new Location(10, 10), 20, 0.5f, 30);
		world.addCell(new Location(11, 10), 2, 0.5f, 30);
		world.addCell(new Location(9, 10), 2, 0, 30);
		Enot1 enot = addEnot(world, 10, 10, 27);
		enot.exploreBeLoc(world, enot);
		// Direct calls with no turn between them: the first meal is capped at a tenth of the mass,
		// 3.2; the second at the room left, 32 - 27 = 5, less the 3.2 already taken this turn,
		// giving 1.8.
		assertEquals(3.2f, (Float)enot.actionEat(world, 100).param(), 0);
		assertEquals(1.8f, (Float)enot.actionEat(world, 100).param(), 0.0001f);

		// what is eaten this turn is off the cell; a cell with no growth is gone once eaten up
		Enot1 growing = addEnot(world, 11, 10, 10);
		// The cell at (11, 10) holds 2, all taken by the first call, so a second call in the same
		// turn finds nothing and returns null.
		assertEquals(2f, (Float)growing.actionEat(world, 100).param(), 0);
		assertNull(growing.actionEat(world, 100));
		Enot1 bare = addEnot(world, 9, 10, 10);
		assertEquals(2f, (Float)bare.actionEat(world, 100).param(), 0);
		assertEquals(2, Enot1.cellList.size());
	}
}
