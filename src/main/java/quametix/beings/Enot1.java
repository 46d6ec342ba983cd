/*
 * Runs one colony being per instance in a turn-based grid game, with colony-wide knowledge kept in
 * static fields that every instance reads and writes under one shared lock. processEvent builds
 * the shared state on the first birth and registers each being. makeTurn then refreshes the
 * being's energy, place and turn, drops its old reservations and picks a stage: an early start
 * stage, a bound-cell routine, a route planned over food cells and grid points by findBestRoute,
 * or an end-of-game birth stage. Cells, grid points and other beings carry reservations so beings
 * planning one after another within a turn avoid claiming the same energy.
 */
package quametix.beings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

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
import quametix.util.Util;

/**
 * Instance fields describe one being; static fields are colony-wide and are rebuilt by firstInit
 * on the first BEING_BORN after reinit.
 */
public class Enot1 implements Being {
	public static final boolean Debug = false;      
    
    /**
     * Planning horizon: findBestRoute recurses until depth reaches AIDepth and forecasts AITurns
     * turns ahead, which is also the length of every cell's resEnergyChange array.
     */
    public static final int AIDepth = 3;
	public static final int AITurns = 10;
	/**
	 * Set by reinit; its kind and maxTurns feed many of the thresholds below.
	 */
	public static UserGameInfo gameInfo;
	
	/**
	 * Shared monitor taken by makeTurn and processEvent. The synchronized methods lock only their
	 * own instance, so this static object is what serializes access to the static lists across
	 * beings.
	 */
	static Object lock = new Object();	
	
	public static BirthStageInfo birthStageInfo;
	public static TiInfo tiInfo;
	public static Stats stats;
	/**
	 * Sum of the masses of live beings: init adds each newborn's mass and BEING_DEAD subtracts it.
	 */
	public static float totalBeingMass;
	
    /**
     * Known food points found by exploreBeLoc. makeTurn re-sorts the list by growth rate and
     * makeTurnStageExplore re-sorts it by distance from the planning being, so its order depends
     * on which of them ran last.
     */
    static List<Cell> cellList;
    static List<Ti> tiList;
    /**
     * Live beings of this colony: init appends, BEING_DEAD removes, and a being that has handed
     * over all its energy in the birth stage removes itself early.
     */
    static List<Enot1> beList;
    /**
     * Enemy estimates keyed by entity id, kept across turns so an estimate survives while the
     * enemy is out of sight.
     */
    static Map<Integer, Enemy> enemyMap;
    static List<Enemy> liveEnemyList;
	/**
	 * Running guess of enemy mass. It starts at half the own base mass and moves one third of the
	 * way toward each newly learned mass.
	 */
	static float averageEnemyMass;

	public int id;
    public Location loc;
    public float mass;
    public float energy;
    public float speed;
	/**
	 * Turn number read in makeTurn. Other beings compare en.curTurn with their own to tell whether
	 * a being on the same point has already acted this turn.
	 */
	public int curTurn;
	
	/**
	 * Reservations this being holds on grid points and on future meals at cells. resRemove
	 * withdraws them from the shared objects at the start of each turn, before a new plan adds
	 * fresh ones.
	 */
	public List<ResTi> resTiList; 
	public List<ResCell> resCellList; 
	/**
	 * Cell the being is assigned to. boundCellArriveTurn is the turn it is expected to get there,
	 * which other beings use to count who will be present.
	 */
	public Cell boundCell;
	public int boundCellArriveTurn;
	/**
	 * Cell from which this being reserves emergencyRate energy per turn. The same amount is added
	 * to the cell's resEmergencyRate so other beings treat it as taken.
	 */
	public Cell emergencyCell;
	public float emergencyRate;
	
	/**
	 * Net energy committed in turn energyChangeTurn: positive for eating, negative for giving, and
	 * including gifts other beings have scheduled for this one. When energyChangeTurn is older
	 * than the current turn the value is stale and is reset to zero before use.
	 */
	public float energyChange;
	public int energyChangeTurn;
	
	/**
	 * Relay links of the birth stage: a being may pledge energyToBoundBe to boundBe, which sums
	 * all pledges in energyFromBoundBes and lists the pledgers in boundBeList.
	 */
	public List<Enot1> boundBeList;
	public float energyFromBoundBes;
	public Enot1 boundBe;
	public float energyToBoundBe;
	/**
	 * Estimated turns until this being's energy reaches a birth cell, either directly or through
	 * the chain of beings it pledges to.
	 */
	public int turnsToGetToBirthCell;
	public boolean allEnergyTransfered;
	
	
	/**
	 * Grid point waiting to be visited; standing on it lets exploreBeLoc record the food around
	 * it. res holds the reservations of beings heading there, and the one most recently added sits
	 * first, which is the entry makeTurnStageExplore checks.
	 */
	class Ti {
		public Location loc;
		public List<ResTi> res = new LinkedList<ResTi>();
		
		/**
		 * Nearest known cell whose spare growth covers the planning being's upkeep, with its
		 * distance. findBestRoute requires enough energy after arriving here to still reach it.
		 */
		public Cell backupCell;
		public int backupCellDist;
		
		/**
		 * Turn from which the point counts as claimed; findBestRoute plans only visits that arrive
		 * before it. It is gameInfo.maxTurns when nobody holds a reservation.
		 */
		public int resOpenTurn;
		/**
		 * Scratch value for sorting, overwritten with the distance to whichever being sorts.
		 */
		public int distance;
		
		public Ti(Location loc) {
			this.loc = loc;
		}
		
        public String toString() {
        	return "[" + loc.getX() + "," + loc.getY() + "]";
        }

	}
	
	/**
	 * Claim that being be reaches point ti at the given turn.
	 */
	class ResTi {
		public Ti ti;
		public Enot1 be;
		public int turn;
		
		public ResTi(Ti ti, Enot1 be, int turn) {
			this.ti = ti;
			this.be = be;
			this.turn = turn;
		}
	}
	
	
	/**
	 * Known food point. Stored energy is brought up to date lazily by updateCell; the remaining
	 * fields hold reservations and per-turn forecasts rebuilt by makeTurnStageExplore.
	 */
	class Cell {
		public Location loc;
		public float energy;
		public float energyRate;
		public float energyMax;
		public int turnUpdated;
		
		public List<ResCell> res;
		
		/**
		 * Forecast of energy change per turn, with index 0 standing for curTurn. It holds the
		 * energy available now, then growth less emergency reservations for later turns, minus
		 * meals other beings have reserved.
		 */
		public float[] resEnergyChange;
		public float resTotalEnergy;
		/**
		 * Last absolute turn at which the running forecast total still exceeds three turns of the
		 * planning being's upkeep; curTurn - 1 when it never does.
		 */
		public int endAvailEnergyTurn;
		
		public List<Enot1> beList;
		
		/**
		 * Enemy mass last seen on this cell and the turn of that sighting. makeTurnStageExplore
		 * leaves the cell out for 15 turns after a sighting.
		 */
		public float enemiesMassAtCell;
		public float enemiesMassNearCell;
		public int enemiesAtCellTurnUpdated;
		/**
		 * Sum of per-turn emergency reservations on this cell, and the energy already claimed from
		 * it in the current turn. updateCell zeroes the latter when a new turn begins.
		 */
		public float resEmergencyRate;
		public float resEatedEnergy;
		
		public int distance;
		
		
		public Cell(Location loc, float energy, float energyRate, float energyMax, int turnUpdated) {
			this.loc = loc;
			this.energy = energy;
			this.energyRate = energyRate;
			this.energyMax = energyMax;
			this.turnUpdated = turnUpdated;
			res = new LinkedList<ResCell>();
			beList = new LinkedList<Enot1>();
			
			resEatedEnergy = 0;
			resEmergencyRate = 0;
			
			enemiesMassAtCell = 0;
			enemiesMassNearCell = 0;
			// Starting far in the past keeps the 15-turn enemy rule from ever applying to a new
			// cell.
			enemiesAtCellTurnUpdated = -gameInfo.maxTurns;
		}
		
        public String toString() {
        	return "[" + loc.getX() + "," + loc.getY() + "]";
        }
		
	}
	
	/**
	 * Plan for being be to eat energy at this cell in the given turn. It is stored both in the
	 * being's resCellList and in the cell's res.
	 */
	class ResCell {
		public Cell cell;
		public Enot1 be;
		public int turn;
		public float energy;
		
		public ResCell(Cell cell, Enot1 be, int turn, float energy) {
			this.cell = cell;
			this.be = be;
			this.turn = turn;
			this.energy = energy;
		}
	}
	
	
	/**
	 * Estimate of an enemy entity's mass, energy, place and last sighting. Energy is a guess that
	 * is kept within fixed fractions of mass.
	 */
	class Enemy {
		public int id;
		public float mass;
		public float energy;
		public Location loc;
		public int turnUpdated;
		public boolean massIsKnown;
		
		/**
		 * Keeps the energy estimate between 20% and 70% of mass; a mass of 40 bounds it to 8..28.
		 */
		public void checkEnergy() {
			energy = Math.min(energy, mass * 0.7f);
			energy = Math.max(energy, mass * 0.2f);
		}

		/**
		 * Brings the estimate up to turnUpdated. A call for the same or an older turn only moves
		 * loc.
		 */
		public void refresh(int turnUpdated, Location loc) {
			this.loc = loc;
			if (turnUpdated > this.turnUpdated) { 
				if (!massIsKnown) {
					// An enemy of unknown mass follows the current average while keeping its
					// energy-to-mass ratio; energy 14 at mass 20 becomes 17.5 when the average is
					// 25.
					energy = energy / mass * averageEnemyMass;
					mass = averageEnemyMass;
					checkEnergy();
				}
				// Assumes the enemy gained 10% of its mass for each turn it went unseen beyond the
				// first: last seen at turn 5, now turn 8, mass 20 adds 2 * 2 = 4.
				energy += (turnUpdated - this.turnUpdated - 1) * mass * 0.1f;
				checkEnergy();
				this.turnUpdated = turnUpdated;
			}
		}
		
		public Enemy(int id, Location loc) {
			this.id = id;
			this.loc = loc;
			// A new enemy starts at average mass with energy equal to mass, which checkEnergy cuts
			// to 70%.
			mass = averageEnemyMass;
			energy = mass;
			checkEnergy();
			turnUpdated = 0;
			massIsKnown = false;
		}

		/**
		 * Takes only the first positive mass. It rescales energy to keep the same ratio and
		 * updates the average as (2 * average + mass) / 3, so 20 and 32 give 24. Later calls are
		 * ignored.
		 */
		public void setKnownMass(float mass) {
			if (!massIsKnown && mass > 0) {
				energy = energy / this.mass * mass;
				this.mass = mass;
				checkEnergy();
				averageEnemyMass = (averageEnemyMass * 2 + mass) / 3;
				massIsKnown = true;
			}
		}
		
	}
	
	
	/**
	 * Running totals printed once per turn by makeTurn; no decision reads them.
	 */
	class Stats {
		public float massCost = 0;
		public float moveCost = 0;
		public float deadCost = 0;
		public float eatEnergy = 0;
		
		public int shownTurn = 0;
	}
	
	
	/**
	 * Mass threshold set per game kind in firstInit. In makeTurnStageStart a being above it asks
	 * for a child of 0.8 times its mass, and a smaller one for 1.2 times.
	 */
	static float minMass;

	
	/**
	 * Plan for the end-of-game birth stage: how many of the top cells to gather at, beings per
	 * cell, and turns set aside for travelling there and for births. makeTurn enters the stage
	 * when the turns left fall within moveTurns + birthTurns.
	 */
	class BirthStageInfo {
		public int birthCells = 0;
		public int beingPerCell = 0;
		public float energyLoss = 0;
		public int moveTurns = 0;
		public int birthTurns = 0;
		
		
        public BirthStageInfo() {
            // Default travel time is half the square root of the map area, covered at the base
            // speed.
            moveTurns = turnsToMove((int)Math.sqrt(Constants.getWidth() * Constants.getHeight()) / 2, getParams().S);
            birthTurns = 18;
            birthCells = 0;
        }

        /**
         * Searches over the number of cells n and birth rounds t for the plan with the lowest
         * estimated cost, using the colony mass as the first cost to beat. It takes the first n
         * entries of cellList, which makeTurn has just sorted by growth rate, richest first.
         */
        public void refresh() {
            int birthTurnsCount = 18;
            
            float allCellsRate = 0;
            for (Cell cell : cellList) {
            	allCellsRate += cell.energyRate;
            }
            float averageBeingMass = totalBeingMass / beList.size();
                
            float moveC = (float)Math.sqrt(0.41538465f);
            float beingMassPart = 0.65f;
            
            float sqr = Constants.getWidth() * Constants.getHeight();
                
            energyLoss = averageBeingMass * beList.size();
            
            int n = 0;
            float rate = 0;
            
            // try more and more birth cells while each still gets at least two beings
            while (n < cellList.size()) {
                n++;
                rate += cellList.get(n - 1).energyRate;
                
                // Two thirds of the beings spread over n cells, rounded up: 30 beings and n = 2
                // give 10 per cell.
                int beingPerCell = (int)Math.ceil(beList.size() * 2f / 3f / n);
                
                if (beingPerCell < 2) {
                	break;
                }
                
                // Travel estimate is half the side of the area each cell would serve. It uses the
                // speed field of the being whose firstInit created this inner object.
                float moveDistance = (float)Math.sqrt(sqr / n) / 2;
                float moveTurns = moveDistance / speed;
                float moveEnergy = moveTurns * getMoveCost(speed, averageBeingMass) * beList.size() * 2f / 3f;
                int moveTurnsCount = (int)Math.ceil(moveTurns);
                
                // Half the growth of the cells left out, charged for every turn of the stage.
                float energyPerTurn = (allCellsRate - rate) / 2;
                
                int t = 1;
                float beingCount;
                do {
                    float beingMass = averageBeingMass * beingMassPart;
                    // moveC squared is about 0.415, so pow(moveC, 2t) is 0.415 to the power t.
                    // With 10 per cell, t = 1 gives ceil(16.6) = 17 and t = 2 gives ceil(6.9) = 7.
                    beingCount = (float)Math.ceil(beingPerCell * 4 * Math.pow(moveC, t * 2));
                    
                    float allCost = beingMass * beingCount * n + moveEnergy + energyPerTurn * (moveTurnsCount + t * 2);
                    
                    // Keeps the cheapest combination; birthTurns becomes 2t + 1, and energyLoss
                    // becomes the cost later candidates must beat.
                    if (allCost < energyLoss) {
                        birthCells = n;
                        this.beingPerCell = beingPerCell;
                        this.moveTurns = moveTurnsCount;
                        this.birthTurns = t * 2 + 1;
                        energyLoss = allCost;
                    }
                    t++;
                } while (t * 2 < birthTurnsCount && beingCount != 1);
            }
        }
    }
	
	
	/**
	 * Colony-wide estimate of what exploring is still worth. Its rate, the expected energy per
	 * turn of visiting grid points, is passed to findBestRoute. Like BirthStageInfo, it reads
	 * curTurn and mass of the being that created it.
	 */
	class TiInfo { 
		public int unknownCells = 0;
		public float unknownCellsCapacity = 0;
		public float unknownCellsRateI = 0;
		public float unknownCellsRate = 0;
		public float rate = 0;
		public int size = 0;
		
		public Location empireCenter;
		
		public int averageOpenedTiPerTurn;
		public int openedTiInCurTurn;
		public int openedTiTurn;
		
		public int birthCells;
		public float totalGoldRate;
		public float cellsEnergyToMax = 0.7f;
		
		public List<List<Ti>> clusters;
		public int clusterSize;
		/**
		 * Called on each visit to a grid point. When a new turn is seen, the previous count per
		 * elapsed turn is averaged in by halving: an average of 4 and 6 visits over 2 turns give
		 * (4 + 3) / 2 = 3.
		 */
		public void openTi() {
			if (openedTiTurn < curTurn) {
				averageOpenedTiPerTurn = 
					(averageOpenedTiPerTurn + openedTiInCurTurn / (curTurn - openedTiTurn)) / 2;
				openedTiInCurTurn = 0;
				openedTiTurn = curTurn;
			}
			openedTiInCurTurn++;
		}

		/**
		 * Moving average of the stored-to-maximum energy ratio of newly found cells, with each new
		 * ratio weighing 1/15.
		 */
		public void updateEnergyToMax(float r) {
			cellsEnergyToMax = (cellsEnergyToMax * 14 + r) / 15;
			refreshRate();
		}

		/**
		 * Value of exploring: the average capacity of an unseen cell, scaled by the fill ratio,
		 * spread over the clusters still to cross, one turn, and the turns needed to eat that
		 * capacity at 10% of mass per turn.
		 */
		public void refreshRate() {
			if (unknownCells > 0) {
				
				int closeClusters = (int)Math.ceil(size / unknownCells);
				
				float capacity = unknownCellsCapacity / unknownCells * cellsEnergyToMax;
				int capacityTurns = (int)Math.ceil(capacity / (mass * 0.1f));
				

				// The single-game floor of 10 is applied after capacityTurns has been computed, so
				// it raises only the numerator.
				if (gameInfo.kind == GameKind.SINGLE) {
					capacity = Math.max(capacity, 10);
				}
				
				// For example, capacity 300 over 10 unknown cells at fill 0.7 gives 21. With mass
				// 30 that takes ceil(21 / 3) = 7 turns, and with 50 points left closeClusters is
				// 5, so the rate is 21 / 13, about 1.6.
				rate = capacity / (closeClusters + 1 + capacityTurns); 
			} else {
				rate = 0;
			}
		}

		/**
		 * Estimates what is still undiscovered by subtracting the known cells from fixed totals
		 * that grow with the birth-cell count of the game kind. It sets size to 0 to end
		 * exploration when little remains.
		 */
		public void refresh() {
			size = tiList.size();
			if (size > 0) {
				int knownCells = 0;
				float knownCellsCapacity = 0;
				float knownCellsRate = 0;
				for (Cell cell : cellList) {
					// Only cells that regrow count as known.
					if (cell.energyRate > 0) {
						knownCells++;
						knownCellsCapacity += cell.energyMax;
						knownCellsRate += cell.energyRate;
					}
				}
				

                birthCells = 1;
                if (gameInfo.kind == GameKind.SINGLE) {
                    birthCells = 1;
                } else {
                    if (gameInfo.kind == GameKind.DUEL) {
                        birthCells = 2;
                    } else {
                        if (gameInfo.kind == GameKind.JUNGLE) {
                            birthCells = 8;
                        }
                    }
                }				
				
				unknownCells = 133 + birthCells - knownCells;
				unknownCellsCapacity = 2870 + 100 * birthCells - knownCellsCapacity;
				totalGoldRate = 3.6000001f + 1 * birthCells;
				unknownCellsRate = 3.8999999f + totalGoldRate - knownCellsRate;
				unknownCellsRateI = unknownCellsRate / (7.5f + 1 * birthCells);
				
				
				// Exploration ends when no unseen cells are expected, or when the remaining
				// capacity and growth are small next to the base upkeep.
				if (unknownCells <= 0 
					|| unknownCellsCapacity <= 10 && unknownCellsRate <= getMassCost(getParams().M) / 5
					|| unknownCellsCapacity <= 5 && unknownCellsRate <= getMassCost(getParams().M)
					) {
					size = 0;
				}
			}
			
			// With nothing left to find, the current point list is emptied and rate drops to 0.
			if (size == 0) {
				tiList.clear();
				unknownCells = 0;
				unknownCellsCapacity = 0;
				unknownCellsRate = 0;
				rate = 0;
			}
			
			refreshRate();
		}
		
	}
	

	/**
	 * Withdraws every claim this being holds: meal and point reservations, cell binding, emergency
	 * reservation and pledged energy. Its own resCellList and resTiList are left as they are.
	 * makeTurn calls it first each turn so the new plan starts from a clean share of cells.
	 */
	public void resRemove(BeingInterface bi) {
		
		for (ResCell res : resCellList) {
			res.cell.res.remove(res);
		}
		
		for (ResTi res : resTiList) {
			res.ti.res.remove(res);
		}
		
		if (boundCell != null) {
			boundCell.beList.remove(this);
			boundCell = null;
		}
		boundCellArriveTurn = 0;
		
		if (emergencyCell != null) {
			emergencyCell.resEmergencyRate -= emergencyRate;
			emergencyCell = null;
			emergencyRate = 0;
		}
		
		if (boundBe != null) {
			boundBe.boundBeList.remove(this);
			boundBe.energyFromBoundBes -= energyToBoundBe;
			energyToBoundBe = 0;
			boundBe = null;
		}
	}

	/**
	 * Advances a cell's stored energy to the current turn, at most once per turn. The amount is
	 * read from the game when be stands on the cell; otherwise it grows by rate times the turns
	 * elapsed, capped at energyMax. For example, energy 5, rate 0.5 and 4 turns with max 6 give 6.
	 */
	public void updateCell(BeingInterface bi, Cell cell, Enot1 be) {
        if (cell.turnUpdated < bi.getTurnsCount()) {
            if (cell.loc.equals(be.loc)) {
                cell.energy = bi.getPointInfo(be).getCount(be);
            } else {
                cell.energy = Math.min(
                        cell.energy + cell.energyRate * (bi.getTurnsCount() - cell.turnUpdated), cell.energyMax);
            }
            
            // A new turn clears the energy claimed during the previous one.
            cell.resEatedEnergy = 0;
            cell.turnUpdated = bi.getTurnsCount();
        }
    }

	/**
	 * Energy others may still take this turn: stored energy minus this turn's claims and all
	 * emergency reservations, with this being's own emergency share added back, never below 0. A
	 * null cell yields 0, which makes actionEat return null.
	 */
	public float getCellEnergy(BeingInterface bi, Cell cell, Enot1 be) {
		if (cell != null) {
			updateCell(bi, cell, be);
			float e = cell.energy - cell.resEatedEnergy - cell.resEmergencyRate;
			if (emergencyCell == cell) {
				e += emergencyRate;
			}
            if (e < 0) {
            	e = 0;
            }
			return e;
		} 
		
		return 0;
	}
	
    public Cell getCurCell(BeingInterface bi) {
        for (Cell cell : cellList) {
        	if (cell.loc.equals(loc)) {
        		return cell;
        	} 
        }
        return null;
    }
    

    /**
     * Registers this being on the cell; a null cell leaves the current binding unchanged.
     */
    public void setBoundCell(BeingInterface bi, Cell cell) {
		if (cell != null) {
			boundCell = cell;
			boundCell.beList.add(this);
			// Other beings compare this arrival turn against their own timing when counting who
			// will be present.
			boundCellArriveTurn = curTurn + turnsToMove(distance(loc, cell.loc), speed);
		}
    }
	
    /**
     * Ignored unless the rate is positive. The rate is added to the cell's total so resRemove can
     * subtract it later.
     */
    public void setEmergencyCell(BeingInterface bi, Cell cell, float rate) {
		if (rate > 0 && cell != null) {
			emergencyCell = cell;
			emergencyRate = rate;
			emergencyCell.resEmergencyRate += emergencyRate;
		}
    }
	
    
    /**
     * Eats at the current cell the least of: 10% of mass, the requested amount, the room left
     * below mass after this turn's commitments, and the cell's available energy. For example, mass
     * 30, energy 25, request 10 and a cell holding 2 give min(3, 10, 5, 2) = 2. Returns null when
     * that comes to nothing.
     */
    public Event actionEat(BeingInterface bi, float eatEnergy) {
    	// energyChange from an earlier turn is stale and is cleared before it limits the bite.
    	if (energyChangeTurn < curTurn) {
    		energyChange = 0;
    		energyChangeTurn = curTurn;
    	}
    	
    	Cell cell = getCurCell(bi); 
        float cellEnergy = getCellEnergy(bi, cell, this);
        
        eatEnergy = Math.min(Math.min(Math.min(mass * 0.1f, eatEnergy), mass - (energy + energyChange)), cellEnergy);
		if (eatEnergy > 0) {
	    	// Eating at one's own emergency cell is not added to the turn's claims, since that
	    	// share is already reserved.
	    	if (emergencyCell != cell) {
				cell.resEatedEnergy += eatEnergy;
	    	}
			
			energyChange += eatEnergy;
			
			// A cell that does not regrow is forgotten once it is eaten empty.
			if (cell.energyRate == 0 && eatEnergy >= cellEnergy) {
				cellList.remove(cell);
			}
			stats.eatEnergy += eatEnergy;
			
			return new Event(EventKind.ACTION_EAT, eatEnergy);
		}
		
    	return null;
    }

	
    /**
     * Steps toward loc2 and books the speed part of the move cost; returns null when already
     * there.
     */
    public Event actionMove(BeingInterface bi, Location loc2) {
		if (!loc.equals(loc2)) {
			stats.moveCost += speed * 0.01f;
			return new Event(EventKind.ACTION_MOVE_TO, bi.stepToward(this, loc2));
		}
		return null;
    }


	/**
	 * Final guard on a chosen action. It estimates the energy left afterwards and may replace the
	 * action with heading for, or eating at, the first cell in cellList that is reachable from
	 * where the being stands and whose spare growth covers its upkeep. Otherwise the given event,
	 * possibly null, is returned unchanged.
	 */
	public Event emergencyCheck(BeingInterface bi, Event e) {
    	
		float moveCost = getMoveCost(speed, mass);
		float massCost = getMassCost(mass);
		int turnsLeft = gameInfo.maxTurns - curTurn;
		
		Location controlLoc = loc;
		// Energy after this turn's commitments and one turn's upkeep, adjusted for the action: a
		// move costs its speed part, eating adds, giving subtracts, and a birth is taken to cost
		// half the energy plus 20% of mass.
		float controlEnergy = energy + energyChange - getMassCost(mass);
        if (e != null) {
            if (e.kind() == EventKind.ACTION_MOVE_TO) {
				controlLoc = (Location)e.param();
				controlEnergy -= speed * 0.01f;
            } else {
                if (e.kind() == EventKind.ACTION_EAT) {
                    controlEnergy += (Float)e.param();
				} else {
					if (e.kind() == EventKind.ACTION_GIVE) {
						controlEnergy -= (Float)e.param();
					} else { 
						if (e.kind() == EventKind.ACTION_BORN) {
							controlEnergy -= energy / 2 + mass * 0.2f;
						}
					}
				}
    		}
        }
       
        // emergency only when the energy won't last and no feeding cell is reachable after the action
        boolean needEmergency = false;
        if (controlEnergy - turnsLeft * massCost < getMinEnergy(mass)
        		&& (controlEnergy - getMinEnergy(mass)) / moveCost < turnsToMove((int)Math.sqrt(Constants.getWidth() * Constants.getHeight()) / 2, speed)) {
        	needEmergency = true;
            for (Cell cell : cellList) {
            	if (controlEnergy - turnsToMove(distance(controlLoc, cell.loc), speed) * moveCost > getMinEnergy(mass)) {
            		if (cell.energyRate - cell.resEmergencyRate >= massCost) {                		
                		needEmergency = false;
                		break;
            		}
            	}
            }
        }
        
        if (needEmergency) {
            // The search starts again from the current place and energy, since the planned action
            // is being replaced.
            for (Cell cell : cellList) {
            	int moveTurns = turnsToMove(distance(loc, cell.loc), speed);
            	
            	if (energy - moveTurns * moveCost >= getMinEnergy(mass)) {
            		if (cell.energyRate - cell.resEmergencyRate >= massCost) {
                		// All other claims are dropped before this cell's growth is reserved in
                		// the amount of the upkeep.
                		resRemove(bi);
                		setEmergencyCell(bi, cell, massCost);
                		if (!cell.loc.equals(loc)) {
    						// After the turn's update, lowering the claims by emergencyRate
    						// offsets the reservation's deduction for this turn only, so that
    						// energy stays available to others while this being is still on its
    						// way.
    						updateCell(bi, cell, this);
    						cell.resEatedEnergy += -emergencyRate;
    						
                			return new Event(EventKind.ACTION_MOVE_TO, bi.stepToward(this, cell.loc));
                		} else {
                			return actionEat(bi, massCost);
                		}
            		}
            	}
            }
            
        }
        
        return e;
    }
	
	
    /**
     * Grid distance on a map that wraps on both axes. Each axis takes the shorter way round and
     * the larger axis gives the result, so a diagonal step counts as 1. With width 100, x = 2 and
     * x = 97 are 5 apart.
     */
    private int distance(Location loc1, Location loc2) {
    	int w = Constants.getWidth();
    	int h = Constants.getHeight();
    	
    	int x = loc1.getX() - loc2.getX();
    	if (x < 0) x = -x;
    	if (w - x < x) x = w - x;
    			
    	int y = loc1.getY() - loc2.getY();
    	if (y < 0) y = -y;
    	if (h - y < y) y = h - y;
    	
        if (x < y) {
            return y;
        } else {
            return x;
        }
    }


	/**
	 * Turns needed to cover d at the whole-number part of speed, rounded up: d = 7 at speed 3
	 * gives 2 + 1 = 3.
	 */
	private int turnsToMove(int d, float speed) {
		return d / (int)speed + (d % (int)speed > 0 ? 1 : 0);
	}
	

	/**
	 * Per-turn cost of moving is 1% of speed plus the upkeep; speed 3 and mass 36 give 0.03 +
	 * 0.006 = 0.036.
	 */
	public float getMoveCost(float speed, float mass) {
		return speed * 0.01f + (float)Math.pow(mass, 0.5f) * 0.001f;
	}
	/**
	 * Per-turn upkeep is 0.001 times the square root of mass, so mass 100 costs 0.01.
	 */
	public float getMassCost(float mass) {
		return (float)Math.pow(mass, 0.5f) * 0.001f;
	}
	
	/**
	 * Lowest energy the plans allow a being to drop to: 15% of its mass.
	 */
	public float getMinEnergy(float mass) {
		return mass * 0.15f;
	}


	/**
	 * Result of findBestRoute: the average net energy per turn over its turns, the first action
	 * when planned from the current turn, and the reservations the plan would make.
	 */
	class Route {
		public float rate = 0;
		public int turns = 0;
		
		public EventKind action;
		public Location loc;
		public float eatEnergy;
		
		public List<ResTi> resTiList = new LinkedList<ResTi>();
		public List<ResCell> resCellList = new LinkedList<ResCell>();
	}
	
	/**
	 * Depth-limited search over candidate cells and grid points. For each cell it simulates travel
	 * and then eating or splitting turn by turn against the cell's forecast; it then either scores
	 * the rest of the horizon or recurses from that cell with its meals temporarily reserved. Each
	 * grid point is scored by the exploration rate and recursed from. Rates combine as
	 * turn-weighted averages and the best route wins. beCount is how many beings the simulated
	 * mass has split into. resCells and resTis are shared and are restored after each recursive
	 * call.
	 */
	private Route findBestRoute(BeingInterface bi, int depth, Location loc, float curMass, float curEnergy, 
			float speed, int beCount, int moveStartTurn, Cell[] resCells, Ti[] resTis, float tiRate) {
		
		Route bestRoute = new Route();
		
		// Turns left in the horizon, used when nothing scores above the starting rate of 0; a
		// route must be strictly profitable to be taken, otherwise the result carries no action.
		bestRoute.turns = AITurns - (moveStartTurn - curTurn);
		
		List<ResCell> curResCellList = new LinkedList<ResCell>();
		
		List<ResTi> curResTiList = new LinkedList<ResTi>();
		
        float massCost = getMassCost(curMass);
        float moveCost = getMoveCost(speed, curMass);

		for (Cell cell : resCells) {
			int moveTurns = turnsToMove(distance(loc, cell.loc), speed);
			
			// Skips cells whose energy runs out before arrival.
			if (cell.endAvailEnergyTurn >= moveStartTurn + moveTurns) {

        		float consumedEnergy = moveTurns * moveCost;
        		float energy = curEnergy - consumedEnergy;

    			if (energy < getMinEnergy(curMass)) {
    				continue;
    			}
    			
    			curResCellList.clear();
    			curResTiList.clear();

        		float cellEnergy = 0;
        		// Index, relative to curTurn, of the arrival turn. The forecast up to that point
        		// accumulates on the cell while the being travels, capped at energyMax.
        		int eatAvailTurns = Math.min(moveStartTurn - curTurn + moveTurns, AITurns); 
        		for (int i = 0; i < eatAvailTurns; i++) {
        			cellEnergy += cell.resEnergyChange[i];
        		}
                if (cellEnergy > cell.energyMax) {
                	cellEnergy = cell.energyMax;
                }
        		
        		float totalRate = 0;
        		float lastEatEnergy = 0;
        		float consumedMass = 0;

        		float beingMass = curMass;
        		
        		int eatentTurns = 0;
        		int createdBeCount = beCount;
        		
        		int deadTurn = moveStartTurn + moveTurns + 10;
        		
                for (int t = eatAvailTurns; t < AITurns; t++) {
                	float beingMassCost = getMassCost(beingMass);
                	// Splits once energy reaches 80% of mass: energy drops by 20% of mass plus
                	// upkeep, total mass grows to 2.2 times, the number of beings doubles, and
                	// deadTurn keeps the earliest such turn.
                	if (energy >= beingMass * 0.8f) {
        				energy = energy - beingMass * 0.2f - beingMassCost;
        				
        				beingMass += beingMass * 1.2f;
        				
                        cellEnergy = Math.min(cell.energyMax, cellEnergy + cell.resEnergyChange[t]);
                        
                        eatentTurns++;
                        createdBeCount *= 2;
                        lastEatEnergy += lastEatEnergy * 1.2f;
                		if (deadTurn >= moveStartTurn + t) {
                			deadTurn = moveStartTurn + t;
                		}
                	} else {
	    				// Otherwise eats what the cell offers this turn, limited to 10% of mass
	    				// and to the room left below mass. For example, a cell holding 5, mass 30
	    				// and energy 20 give 3, since the room left, 30 - (20 - upkeep + 3), is
	    				// about 7.
	    				float energy2 = cellEnergy + cell.resEnergyChange[t];
	                    
	        			if (energy2 <= 0) {
	        				energy2 = 0;
	        			} else {
		        			if (energy2 > beingMass * 0.1f) {
		        				energy2 = beingMass * 0.1f;
		        			}
		        			float energy3 = beingMass - (energy - beingMassCost + energy2);
		        			if (energy2 > energy3) {
		        				energy2 = energy3;
		        			}
		        			
		        			cellEnergy = cellEnergy + cell.resEnergyChange[t] - energy2;
		                    if (cellEnergy > cell.energyMax) {
		                    	cellEnergy = cell.energyMax;
		                    }
	        			}
	        			
	        			// Leaves the cell at the first bite smaller than the previous one, ending
	        			// the simulation for this cell.
	        			if (energy2 < lastEatEnergy) {
	        				break;
	        			}
	        			
	        			lastEatEnergy = energy2;
	        			
	        			totalRate += energy2;
	        			
	        			energy += (energy2 - beingMassCost);
	        			
	        			consumedMass += beingMassCost;
	        			
		    	        eatentTurns++;
		        		// Only actual bites become meal reservations, stamped with the absolute
		        		// turn.
		        		if (energy2 > 0) {
				        	curResCellList.add(new ResCell(cell, this, curTurn + t, energy2));
		        		}
                	}
        		}
        		
        		int t2RateTurns = moveTurns + eatentTurns;
        		
        		float rate;
        		int turns;
        		
                // At the last level, or when this cell already fills the horizon, the remaining
                // turns are simulated in place instead of recursing; here eating stops only when
                // nothing can be taken.
                if (depth >= AIDepth || moveStartTurn + t2RateTurns - curTurn >= AITurns) {
                	for (int t = eatAvailTurns + eatentTurns; t < AITurns; t++) {
                		float massCost2 = getMassCost(beingMass);
                		if (energy >= beingMass * 0.8f) {
            				energy = energy - beingMass * 0.2f - massCost2;
            				
            				beingMass += beingMass * 1.2f;
            				
                            cellEnergy = Math.min(cell.energyMax, cellEnergy + cell.resEnergyChange[t]);
                            
    	                    eatentTurns++;
    	                    createdBeCount *= 2;
    	                    if (deadTurn >= moveStartTurn + t) {
    	                		deadTurn = moveStartTurn + t;
    	                	}
                		} else {
                			float energy2 = Math.max(0, Math.min(Math.min(cell.energyMax, cellEnergy + cell.resEnergyChange[t]), beingMass * 0.1f));
                			float energy3 = Math.min(energy2, beingMass - (energy - massCost2 + energy2));
                			
                			cellEnergy = Math.min(cell.energyMax, cellEnergy + cell.resEnergyChange[t] - energy3);

                			if (energy3 <= 0) {
                				break;
                			}
                			
                			totalRate += energy3;
                			consumedMass += massCost2;
                			energy += (energy3 - massCost2);
                			eatentTurns++;
    		        		if (energy3 > 0) {
    				        	curResCellList.add(new ResCell(cell, this, curTurn + t, energy3));
    		        		}
                		}
                	}
            		
            		// Net gain per turn: eaten energy minus travel and upkeep, divided by the
            		// travel plus eating turns.
            		rate = totalRate - consumedEnergy - consumedMass;
            		rate /= moveTurns + eatentTurns;
            		
            		turns = moveTurns + eatentTurns;
            		
                } else {
                	// reserve the planned meals on the cell while looking further ahead
                	for (ResCell rc : curResCellList) {
                		cell.resEnergyChange[rc.turn - curTurn] -= rc.energy;
                	}
    	    		
    	    		// The cell's availability horizon is recomputed over the reduced forecast so
    	    		// deeper levels see these meals. Both saved fields and the forecast are put
    	    		// back right after the call.
    	    		int savedEndAvailEnergyTurn = cell.endAvailEnergyTurn;
    	    		float savedResTotalEnergy = cell.resTotalEnergy;
    	    		
    	    		for (int t = 0; t < AITurns; t++) {
    	    			cell.resTotalEnergy += cell.resEnergyChange[t];
    	    			
    	                if (cell.resTotalEnergy > massCost * 3) {
    	                	cell.endAvailEnergyTurn = moveStartTurn + t;
    	                }
    	    		}

        			// Continues from this cell with the grown mass, the remaining energy and the
        			// turn the stay here ends.
        			Route route = findBestRoute(bi, depth + 1, cell.loc, beingMass, energy, speed, createdBeCount, moveStartTurn + t2RateTurns, resCells, resTis, tiRate);
        			
        			for (ResCell rc : curResCellList) {
                		cell.resEnergyChange[rc.turn - curTurn] += rc.energy;
                	}
    				
    				cell.endAvailEnergyTurn = savedEndAvailEnergyTurn;
    				cell.resTotalEnergy = savedResTotalEnergy;
        			
        			curResTiList.addAll(route.resTiList);
        			
        			curResCellList.addAll(route.resCellList);
        			
        			float rate2 = totalRate - consumedEnergy - consumedMass;
            		rate2 /= moveTurns + eatentTurns;
            		// Turn-weighted average: 4 turns at 0.5 and 6 turns at 0.2 give (2 + 1.2) / 10
            		// = 0.32.
            		rate = (rate2 * (moveTurns + eatentTurns) + route.rate * route.turns) / (moveTurns + eatentTurns + route.turns);
        			turns = moveTurns + eatentTurns + route.turns;
                }
            		
                if (rate > bestRoute.rate) {
                	bestRoute.rate = rate;
                	bestRoute.turns = turns;
                	
                	bestRoute.resTiList = new LinkedList<ResTi>(curResTiList);
        			bestRoute.resCellList = new LinkedList<ResCell>(curResCellList);
                	
                	// Only the root level picks an action: a move when the cell is elsewhere, a
                	// split when the simulated split happens now, otherwise eating the bite
                	// reserved for this turn.
                	if (moveStartTurn == curTurn) {
    					if (moveTurns > 0) {
    						bestRoute.action = EventKind.ACTION_MOVE_TO;
    						bestRoute.loc = cell.loc;
    					} else if (deadTurn == moveStartTurn) {
    						bestRoute.action = EventKind.ACTION_BORN;
    					} else if (totalRate > 0) {
	    					for (ResCell res : curResCellList) {
	    						if (res.turn == moveStartTurn && res.cell == cell) {
	    							bestRoute.action = EventKind.ACTION_EAT;
	    							bestRoute.eatEnergy = res.energy;
	    							break;
	    						}
	    					}
    					} 
    				}
                }
			}
		}
		
		
		// Grid points are scored per being, since the simulated energy and mass are shared among
		// beCount beings.
		float beingEnergy = curEnergy / beCount;
		float beingMass = curMass / beCount;
		
        float beingMoveCost = getMoveCost(speed, beingMass);

        
        int minTurns = 0;
        
		for (Ti ti : resTis) {
	    	int moveTurns = turnsToMove(distance(loc, ti.loc), speed);
			
			// A point claimed by someone arriving no later than this being is left out.
			if (ti.resOpenTurn > moveStartTurn + moveTurns) {
        		float energy = beingEnergy;
        		
        		float moveEnergy = moveTurns * beingMoveCost;
    			energy -= moveEnergy;
        		
    			// After reaching the point, the being must still be able to reach the point's
    			// backup cell above the minimum energy.
    			if (getMinEnergy(beingMass) >= energy - (turnsToMove(ti.backupCellDist, speed) * beingMoveCost)) {
    				continue;
    			}
    			
    			curResCellList.clear();
    			curResTiList.clear();

        		// Exploration yields tiRate per being less the travel cost, spread over the travel
        		// turns.
        		float rate2 = (tiRate * beCount - moveEnergy * beCount) / moveTurns;
        		
        		int backupTurns = moveTurns;
        		
            	curResTiList.add(new ResTi(ti, this, moveStartTurn + moveTurns));  
            	
            	if (depth < AIDepth && moveStartTurn + moveTurns - curTurn < AITurns) {
                	int saveTurn = ti.resOpenTurn;
                	// Marks the point as claimed at this arrival for the deeper search, so it
                	// cannot be planned twice; the old turn is restored afterwards.
                	ti.resOpenTurn = moveStartTurn + moveTurns;
            		Route route = findBestRoute(bi, depth + 1, ti.loc, curMass, curEnergy - moveEnergy, speed, beCount, moveStartTurn + moveTurns, resCells, resTis, tiRate);
            		ti.resOpenTurn = saveTurn;
        			
        			curResTiList.addAll(route.resTiList);
        			
        			curResCellList.addAll(route.resCellList);
        			
          			float rate3 = rate2 * backupTurns + route.rate * route.turns; 
        			rate2 =  rate3 / (backupTurns + route.turns);
        			backupTurns = backupTurns + route.turns;

            	} else {
                	// At the last level the being is assumed to keep exploring for as many turns
                	// as its spare energy pays in moving cost. That spare energy is what is left
                	// after keeping enough to reach the backup cell, and each of those turns earns
                	// tiRate per being. The route is then credited with the rest of the horizon.
                	if (moveStartTurn + moveTurns - curTurn < AITurns) {
            			int backupTurns2 = turnsToMove(ti.backupCellDist, speed);
        				int efficientTurns = (int)Math.ceil((beingEnergy - moveEnergy - backupTurns2 * beingMoveCost - getMinEnergy(beingMass)) / beingMoveCost);
            			
        				float rate3 = backupTurns * rate2 + efficientTurns * tiRate * beCount;
        				
        				backupTurns += efficientTurns + backupTurns2;
        				
    					rate2 =  rate3 / backupTurns;
            			
            			backupTurns = AITurns - (moveStartTurn + moveTurns - curTurn);
                	}
            	}

            	
                // minTurns starts at 0, so a tie can only replace a grid point chosen earlier in
                // this loop, and only with a nearer one.
                if (rate2 > bestRoute.rate || rate2 == bestRoute.rate && moveTurns < minTurns) {
                	boolean saveRate = true;
                    // Outside single games, exploration never replaces a root plan to eat a full
                    // bite of 10% of mass.
                    if (gameInfo.kind != GameKind.SINGLE) {
                        if (moveStartTurn == curTurn) {
                            if (bestRoute.action == EventKind.ACTION_EAT 
                            	&& bestRoute.eatEnergy >= mass * 0.1f) {
                            		saveRate = false;
        					}
    					}
    				}

                    if (saveRate) {
                		minTurns = moveTurns;
                    	
                    	bestRoute.rate = rate2;
                    	bestRoute.turns = backupTurns;
                    	
                    	bestRoute.resTiList = new LinkedList<ResTi>(curResTiList);
            			bestRoute.resCellList = new LinkedList<ResCell>(curResCellList);
                    	
                    	if (moveStartTurn == curTurn) {
        					bestRoute.action = EventKind.ACTION_MOVE_TO;
        					bestRoute.loc = ti.loc;
        				}
    				}
                }
        	}	
		}
		
		return bestRoute;
	}

	
	/**
	 * Records food points around be: its own point and the neighbours the game reports. A point
	 * with energy or growth that is not yet in cellList is added with its current values, and its
	 * stored-to-maximum ratio updates tiInfo's fill estimate. Known cells are left untouched.
	 */
	public void exploreBeLoc(BeingInterface bi, Enot1 be) {    	
        List<PointInfo> locPointInfoList = new ArrayList<PointInfo>(bi.getNeighbourInfo(be));
        locPointInfoList.add(bi.getPointInfo(be));
        
        for (PointInfo pointInfo : locPointInfoList) {
        	Location loc2 = pointInfo.getLocation();

	        float energy = pointInfo.getCount(be);
	        if (energy > 0 || pointInfo.getGrowthRate(be) > 0) {
		        boolean foundCell = false;
		        
		        for (Cell cell2 : cellList) {
		        	if (cell2.loc.equals(loc2)) {
		        		foundCell = true;
		        		break;
		        	}
		        }
		        
		        if (!foundCell) {
		        	Cell cell = new Cell(loc2, energy, pointInfo.getGrowthRate(be), pointInfo.getMaxCount(be), curTurn);
		        	cellList.add(cell);
		        	float e = pointInfo.getMaxCount(be);
		        	if (e > 0){
		        		tiInfo.updateEnergyToMax(energy / e);
		        	}
		        }
	        }
        }
	}

	
	/**
	 * Planning stage. It prepares up to five grid points and up to six cells as candidates, runs
	 * findBestRoute from the being's state and records the plan's reservations on the shared
	 * objects. It then turns the first step into an event; moves and idle turns go through
	 * emergencyCheck, while eating and splitting are returned directly.
	 */
	public synchronized Event makeTurnStageExplore(BeingInterface bi) {
		float massCost = getMassCost(mass);

		// Refills the point list from the next cluster, nearest to the start first, once it is
		// down to one cluster's size.
		if (tiList.size() <= tiInfo.clusterSize && tiInfo.clusters.size() > 0) {
			tiList.addAll(tiInfo.clusters.get(0));
			tiInfo.clusters.remove(0);
		} 
		
		for (Ti ti : tiList) { 
			ti.distance = distance(ti.loc, loc);
		}
		
		Collections.sort(tiList, new Comparator<Ti>() {
            public int compare(Ti arg0, Ti arg1) {
            	return arg0.distance - arg1.distance;
            }
        });
		
		// Standing on the nearest point counts as visiting it; exploreBeLoc runs either way.
		if (tiList.size() > 0 && tiList.get(0).loc.equals(loc)) {
			exploreBeLoc(bi, this);
			
			tiInfo.openTi();
			tiList.remove(0);
		} else {
			exploreBeLoc(bi, this);
		}
		
		
		List<Ti> resTis = new ArrayList<Ti>();
		for (ListIterator<Ti> it = tiList.listIterator(); it.hasNext();) {
			Ti ti = it.next();
			
			List<ResTi> res = ti.res;
			int arriveTurn = curTurn + turnsToMove(ti.distance, speed);
			
			boolean del = false;
			
	    	// An unclaimed point stays open until the end of the game.
	    	if (res.size() == 0) {
	    		ti.resOpenTurn = gameInfo.maxTurns; 
	    	} else {
	    		ResTi resTi = res.get(0);
	    		// If the first claim arrives no later than this being could, the point is skipped.
	    		// When that claimant is standing on it now, the visit is recorded for the claimant
	    		// and the point is removed.
	    		if (resTi.turn <= arriveTurn) {
	    			
	    			if (resTi.turn == curTurn && resTi.ti.loc.equals(resTi.be.loc)) {
	        			exploreBeLoc(bi, resTi.be);
						
	    				tiInfo.openTi();
	    				it.remove();
	    			}
	    			
		    		del = true;
	    		} else {
		    		ti.resOpenTurn = resTi.turn;
	    		}
	    	}
	    	
	    	// Backup cell: the nearest cell whose spare growth covers this being's upkeep. If
	    	// there is none, the distance stays at width plus height.
	    	if (!del) {
		    	ti.backupCell = null;
		    	ti.backupCellDist = Constants.getWidth() + Constants.getHeight();

				for (Cell cell : cellList) {
		        	if (cell.energyRate - cell.resEmergencyRate >= massCost) {
		        		int dist2 = distance(ti.loc, cell.loc);
		        		if (dist2 < ti.backupCellDist) {
		        			ti.backupCell = cell;
		        			ti.backupCellDist = dist2;
		        		}
		        	}
				}
		    	
				resTis.add(ti);
		    	// Only the nearest five open points are passed on, keeping the search small.
		    	if (resTis.size() >= 5) {
		    		break;
		    	}
	    	}
		}
		
		
		for (Cell cell : cellList) { 
			cell.distance = distance(cell.loc, loc);
		}
		
		Collections.sort(cellList, new Comparator<Cell>() {
            public int compare(Cell arg0, Cell arg1) {
            	return arg0.distance - arg1.distance;
            }
        });
		 
		
		List<Cell> resCells = new ArrayList<Cell>();
		
		for (Cell cell : cellList) {

			boolean dontEat = false; 
			
			// cells with recently seen enemies are left out
            if (cell.enemiesMassAtCell > 0) {
            	if (curTurn - cell.enemiesAtCellTurnUpdated < 15) {
            		dontEat = true;
            	}
			}
			
    		if (!dontEat) {
    			
    			cell.resEnergyChange = new float[AITurns];
    			// If a reservation holder stands on the cell, that being is used so updateCell can
    			// read the real amount through it.
    			Enot1 cellBe = this;
    			
	    		for (ResCell res : cell.res) {
	    			if (res.be.loc.equals(cell.loc)) {
	    				cellBe = res.be;
	    			}
	    			// Meals other beings have reserved for this turn or later are subtracted from
	    			// the forecast.
	    			if (res.turn - curTurn >= 0) {
	    				cell.resEnergyChange[res.turn - curTurn] -= res.energy;
	    			}
	    		}
	    		
	    		// Index 0 receives the energy available now, added next; each later turn expects
	    		// growth less emergency reservations.
	    		for (int i = 1; i < AITurns; i++) {
	    			cell.resEnergyChange[i] += cell.energyRate - cell.resEmergencyRate;
	    		}

	    		cell.resEnergyChange[0] += getCellEnergy(bi, cell, cellBe);
	    		cell.resEnergyChange[AITurns - 1] = cell.resEnergyChange[AITurns - 2];

	    		cell.resTotalEnergy = 0;
	    		cell.endAvailEnergyTurn = curTurn - 1;
	    		for (int i = 0; i < AITurns; i++) {
	    			cell.resTotalEnergy += cell.resEnergyChange[i];
	    			
	    			// endAvailEnergyTurn ends as the last turn at which the running total exceeds
	    			// three turns of upkeep; an upkeep of 0.005 needs more than 0.015.
	    			if (cell.resTotalEnergy > massCost * 3) {
	    				cell.endAvailEnergyTurn = curTurn + i;
	    			}
	    		}
	    		
	    		// A cell is kept only if it is forecast to last until at least the turn after
	    		// arrival; the six nearest such cells are passed on.
	    		if (cell.endAvailEnergyTurn >= curTurn + turnsToMove(distance(loc, cell.loc), speed) + 1) {
					resCells.add(cell);
		    		if (resCells.size() >= 6) {
        	    		break;
        	    	}
		    	}
    		}
		}
		

		// In single games, a being at 70% of mass or more drops all cells and plans only
		// exploration in two cases: when, at the average visit rate, the remaining points would be
		// done soon, or when the point list is below one cluster.
		if (gameInfo.kind == GameKind.SINGLE && tiInfo.averageOpenedTiPerTurn > 0) {
			int openTiTurns = (int)Math.ceil(tiInfo.size / tiInfo.averageOpenedTiPerTurn);
			int minSteps = gameInfo.maxTurns;
								
			if (resTis.size() > 0) {
				minSteps = turnsToMove(distance(loc, resTis.get(0).loc), speed);
			}
			
			if (energy >= mass * 0.7) {
	    		if ((openTiTurns <= minSteps * 1.5f + 10) 
					|| tiInfo.size < tiInfo.clusterSize) {
			        resCells.clear();
				}
			}
		}
    	
		// Root call: depth 0, one being, starting this turn, with tiInfo.rate as the value of
		// exploring.
		Route route = findBestRoute(bi, 0, loc, mass, energy, speed, 1, curTurn, resCells.toArray(new Cell[0]), resTis.toArray(new Ti[0]), tiInfo.rate);
		
		if (route != null) {
			resCellList.clear();
			for (ResCell res : route.resCellList) {
				// Meals of the current turn are not reserved, since they happen now.
				if (res.turn > curTurn) {
					res.cell.res.add(res);
					resCellList.add(res);
				}
			}
			
			resTiList.clear();
			for (ResTi res : route.resTiList) {
				resTiList.add(res);
				// Inserted first, so later checks of the point's head entry see this being's
				// claim.
				res.ti.res.add(0, res);
			}
			
			if (route.action == EventKind.ACTION_EAT) {
				return actionEat(bi, route.eatEnergy);
			} else if (route.action == EventKind.ACTION_BORN) {
				// The child takes 1.2 / 2.2 of each future meal and the parent keeps the rest, so
				// a reserved 4.4 becomes 2.4 and 2.0. The copies travel in BeingParams and are
				// taken over by the child's init.
				List<ResCell> body = new LinkedList<ResCell>();
				for (ResCell res : resCellList) {
					ResCell res2 = new ResCell(res.cell, this, res.turn, res.energy * 1.2f / 2.2f);
					res.energy -= res2.energy;
					body.add(res2);
					res2.cell.res.add(res2);
				}
				
				return new Event(EventKind.ACTION_BORN, new BeingParams(mass * 1.2f, speed, body));
			} else if (route.action == EventKind.ACTION_MOVE_TO) {
				return emergencyCheck(bi, actionMove(bi, route.loc));
			} else {
				return emergencyCheck(bi, null);
			}
		} else {
			return emergencyCheck(bi, null);
		}
	}


	/**
	 * End-of-game stage: beings gather at the best birth cells, pass energy along chains toward
	 * them, and split as energy allows before the game ends. A being on a birth cell waits, eats,
	 * gives or splits there. A being elsewhere picks a relay partner or a cell to sit on, and may
	 * give its energy away and leave beList.
	 */
	public synchronized Event makeTurnStageBirth(BeingInterface bi) {
		int turnsLeft = gameInfo.maxTurns - curTurn;
		// Turns until the birth window, the final birthTurns of the game, begins; 0 once inside
		// it.
		int turnsBeforeBirth = Math.max(gameInfo.maxTurns - curTurn - birthStageInfo.birthTurns, 0);
		
		Cell nearestCell = null;
		int nearestDist = Constants.getHeight() + Constants.getWidth();
        int cellCount = birthStageInfo.birthCells;
		// Nearest cell by travel turns among the first birthCells entries, and at least one entry;
		// cellList is sorted by growth rate here, so these are the richest cells.
		for (Cell cell : cellList) {
			int dist = turnsToMove(distance(loc, cell.loc), speed);
			if (dist < nearestDist) {
				nearestCell = cell;
				nearestDist = dist;
			}
			
            cellCount--;
            if (cellCount <= 0) {
            	break;
            }
		}
		
		// The being is already standing on a birth cell.
		if (nearestDist == 0) {
			if (turnsBeforeBirth > 0) {

				float someEnotsEnergy = 0;
				// Bite total of the beings bound here that have already arrived.
				for (Enot1 en : nearestCell.beList) {
					if (en.boundCellArriveTurn <= curTurn) {
						someEnotsEnergy += en.mass * 0.1f;
					}
				}

		    	if (someEnotsEnergy > nearestCell.energyRate) {
				}

				setBoundCell(bi, nearestCell);

	        	float boundCellEnergy = getCellEnergy(bi, boundCell, this);

            	// Turns those beings need to eat the cell empty, plus one.
            	int waitTurns = (int)(Math.ceil(boundCellEnergy / someEnotsEnergy)) + 1;
				
	            // Splits early if the cell would overflow within two turns or if waiting takes
	            // longer than is left before the window, provided one more bite would take energy
	            // past mass.
	            if ((boundCellEnergy + boundCell.energyRate * 2 > boundCell.energyMax || waitTurns > turnsBeforeBirth)
	            	&& energy + Math.min(boundCellEnergy, mass * 0.1f) > mass) {
	        		boundCell.resEatedEnergy += mass * 0.1f * 2.2f;
	            	return new Event(EventKind.ACTION_BORN, new BeingParams(mass * 1.2f, speed));
	            }
	            
	            if (boundCellEnergy > boundCell.energyRate) {
		            return actionEat(bi, boundCellEnergy);
	            }

			} else {

				setBoundCell(bi, nearestCell);

				float boundCellEnergy = getCellEnergy(bi, boundCell, this);

				if (energy >= mass * 0.8f) {
					return new Event(EventKind.ACTION_BORN, new BeingParams(mass * 1.2f, speed));
				}
				
				// Energy beyond the minimum, the upkeep for the rest of the game and one more
				// turn's upkeep.
				float energyFreeSpace = energy - getMinEnergy(mass) - getMassCost(mass) * turnsLeft - getMassCost(mass);
				
				// Once something is committed this turn, the being eats toward the split threshold
				// of 80% of mass plus upkeep.
				if (energyChange != 0) {
					return actionEat(bi, mass * 0.8f + getMassCost(mass) - (energy + energyChange));
				}
				
				if (energyFreeSpace > 0) {
					// Gives surplus to a being standing on the cell that is below its split
					// threshold. It prefers the smallest need left after the gift, then the
					// smaller mass, then the larger gift.
					Enot1 giveBe = null;
					
					float minOverflow = 1000;
					float minMass = mass * gameInfo.maxTurns;
					float minOverflowGiveEnergy = 0;
					
					for (Enot1 be : boundCell.beList) {
						if (be.loc.equals(boundCell.loc)) {
							// Refreshes the other being's energy from the game when its
							// commitments date from an earlier turn.
							if (curTurn > be.energyChangeTurn) {
								be.energy = bi.getEnergy(be);
								be.energyChange = 0;
								be.energyChangeTurn = curTurn;
							}

							float beMassCost = getMassCost(be.mass);
							
							float maxEnergy = be.mass * 0.8f - (be.energy + be.energyChange - beMassCost);
							if (maxEnergy > 0) {

								float maxGive = be.mass - (be.energy + be.energyChange - beMassCost);
								if (maxGive < 0) {
									maxGive = 0;
								}
								
								float overflow = maxEnergy - energyFreeSpace;
								if (overflow < 0) {
									overflow = 0;
								}
								
								float giveEnergy = Math.min(energyFreeSpace, maxGive);
		
								if (giveEnergy > 0) {
									if (overflow < minOverflow 
										|| overflow == minOverflow && be.mass < minMass 
										|| overflow == minOverflow && be.mass == minMass && giveEnergy > minOverflowGiveEnergy) {
										minOverflowGiveEnergy = giveEnergy;
										minOverflow = overflow;
										giveBe = be;
										minMass = be.mass;
									}
								}
							}
						}
					}
					
					// A gift must exceed one turn's upkeep, unless the cell is empty, in which
					// case any positive gift is enough.
					if (giveBe != null && giveBe != this && (boundCellEnergy == 0 && minOverflowGiveEnergy > 0 || minOverflowGiveEnergy > getMassCost(mass))) { 
						energyChange -= minOverflowGiveEnergy;
						giveBe.energyChange += minOverflowGiveEnergy;
						
						return new Event(EventKind.ACTION_GIVE, giveBe.id, minOverflowGiveEnergy);														
					}
				}
				
				if (boundCellEnergy > boundCell.energyRate * 2) {
					return actionEat(bi, boundCellEnergy);
				}
			}
		} else {
			// Away from the birth cells: energy beyond the trip there, upkeep for the turns after
			// arrival and the minimum, counting energy pledged by others.
			float freeSpace = energy + energyChange + energyFromBoundBes - nearestDist * getMoveCost(speed, mass) - (turnsLeft - nearestDist) * getMassCost(mass) - getMinEnergy(mass);
			
			if (!allEnergyTransfered) {
				Enot1 giveBe = null;
				
				float maxFreeSpace = Math.max(freeSpace, getMassCost(mass));
				float minOverflow = 0;
				
				int cellCount2 = 0;
				for (Cell cell : cellList) {
					cellCount2++;
					// Birth cells themselves are skipped as relay points.
					if (cellCount2 <= birthStageInfo.birthCells) continue;
					
					int moveTurns = turnsToMove(distance(loc, cell.loc), speed);
					float moveEnergy = moveTurns * getMoveCost(speed, mass);
					
					// A relay cell must be affordable to reach and nearer than the birth cell, and
					// it must itself be no farther from a birth cell.
					if (energy - moveEnergy >= getMinEnergy(mass) && moveTurns < nearestDist) {
						int minDist2 = Constants.getHeight() + Constants.getWidth();
						int cellCount3 = birthStageInfo.birthCells;
						for (Cell cell2 : cellList) {
							int dist2 = turnsToMove(distance(cell.loc, cell2.loc), speed);
							if (dist2 < minDist2) {
								minDist2 = dist2;
							}
				            cellCount3--;
				            if (cellCount3 <= 0) {
				            	break;
				            }
						}
						if (minDist2 <= nearestDist) {
							
							if ((boundBeList.size() > 0 || energyChange > 0) && minDist2 == nearestDist) {
							} else {
								// Energy left after moving there and keeping reserves, less the
								// upkeep that the cell's spare growth would not cover for the rest
								// of the game.
								float freeSpace2 = energy + energyChange + energyFromBoundBes - moveEnergy - getMinEnergy(mass) - getMassCost(mass) * 2;
								float freeSpace3 = getMassCost(mass) - Math.max(Math.min(getMassCost(mass), cell.energyRate - cell.resEmergencyRate), 0);
								freeSpace2 -= (turnsLeft - moveTurns) * freeSpace3;
								
								if (freeSpace2 >= maxFreeSpace) {
									for (Enot1 en : cell.beList) {
										if (en.boundCellArriveTurn <= curTurn) {
											int eventTurns = 1;
											if (energyChange > 0)  {
												eventTurns++;
											}
											
											// The partner must still be able to carry the energy
											// to a birth cell before the window opens.
											if (en.turnsToGetToBirthCell + eventTurns + moveTurns <= turnsBeforeBirth) {
								
												if (en.energyChangeTurn < curTurn) {
													en.energyChange = 0;
													en.energyChangeTurn = curTurn;
												}
												
												// Room the partner has below its mass; the pledge
												// must fit. Among fits, the largest pledge wins, at
												// least what this being could carry itself, then the
												// least leftover room.
												float overflow = en.mass - (en.energy + en.energyChange + en.energyFromBoundBes + freeSpace2);
										  		
												if (overflow >= 0) {
	
													if (freeSpace2 > maxFreeSpace || freeSpace2 == maxFreeSpace && overflow < minOverflow) {
														minOverflow = overflow;
														maxFreeSpace = freeSpace2;
														giveBe = en;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				
				if (giveBe != null) {
			  		int moveTurns2 = turnsToMove(distance(loc, giveBe.loc), speed);

					// Pledging links the two beings. This being's route time is the partner's plus
					// the trip to it and one turn to hand over.
					energyToBoundBe = maxFreeSpace;
					boundBe = giveBe;
					boundBe.boundBeList.add(this);
					boundBe.energyFromBoundBes += energyToBoundBe;
					
					turnsToGetToBirthCell = boundBe.turnsToGetToBirthCell + moveTurns2 + 1;
				} else {
					turnsToGetToBirthCell = nearestDist;
				}
			} else {
				turnsToGetToBirthCell = nearestDist;
			}
			
			
			// A being with time to spare and nothing committed this turn looks for a cell to sit
			// on until it has to move.
			boolean freeEnough = turnsToGetToBirthCell < turnsBeforeBirth;
			
			boolean transferEnotEnergy = !allEnergyTransfered && energyChange == 0; 
			
			if (freeEnough && transferEnotEnergy) {
				Cell boundCellBetter = null;
				float minValue = getMassCost(mass) * 2;
				Cell boundCellBetter2 = null;
				
				Cell boundCellBestRate = null;
				int minDist = 0;
				
				for (Cell cell : cellList) {
			  		int moveTurns2 = turnsToMove(distance(loc, cell.loc), speed);

			  		float moveEnergy = moveTurns2 * getMoveCost(speed, mass);
	            	
	            	if (energy - moveEnergy >= getMinEnergy(mass)) {
	            		
	            		// Nearest cell whose spare growth covers the upkeep, kept as a fallback.
	            		if (cell.energyRate - cell.resEmergencyRate >= getMassCost(mass) 
	            			&& (boundCellBestRate == null || moveTurns2 < minDist)) {
	            			boundCellBestRate = cell;
	            			minDist = moveTurns2;
	            		}
	                
                		if (moveTurns2 + turnsToGetToBirthCell + 1 < turnsBeforeBirth) {
    						
    						float beArriving = 0;
    						
    						int arriveTurn = curTurn + moveTurns2;
    						
    						for (Enot1 en : cell.beList) {
    							if (en.boundCellArriveTurn <= arriveTurn) {
    								beArriving += en.mass * 0.1f;
    							}
    						}
    						
    						// For the turns it could wait there, a cell's value is the energy it
    						// grows less the bites of beings arriving by then, minus the trip and
    						// upkeep. The best value above two turns of upkeep wins, and the
    						// previous best is kept in boundCellBetter2.
    						int turnsNear = turnsBeforeBirth - (moveTurns2 + turnsToGetToBirthCell);

    						float stayCost = moveEnergy + turnsNear * getMassCost(mass);
	    					float cellEnergy = (cell.energyRate - cell.resEmergencyRate - beArriving) * turnsNear;
	    					if (beArriving == 0) {
	    						cellEnergy += getCellEnergy(bi, cell, this);  
	    					}
	    					
	    					float minValue2 = cellEnergy - stayCost;
	    					
		    				if (minValue2 > minValue) {
		    					minValue = minValue2;
								boundCellBetter2 = boundCellBetter;
		    					boundCellBetter = cell;
		    				}
                    	}
	                }
	            }
				
				// Falls back to the nearest cell that covers upkeep, then to the cell the being
				// stands on.
				if (boundCellBetter == null) {
					boundCellBetter = boundCellBestRate;
				}
				
				if (boundCellBetter == null) {
					boundCellBetter = getCurCell(bi);
				}
				
				if (boundCellBetter != null) {
					setBoundCell(bi, boundCellBetter);
					updateCell(bi, boundCell, this);
					
					if (!boundCell.loc.equals(loc)) {
						return actionMove(bi, boundCell.loc);
					}
					
					float livingCost = getMassCost(mass) * turnsLeft;
					float dangerZone = energy + energyChange - livingCost - getMassCost(mass) - getMinEnergy(mass);
					
					// If energy will not cover upkeep to the end, it reserves enough per-turn
					// growth for the shortfall, spread over the remaining turns.
					if (dangerZone < 0) {
						float wishEnergy = (boundCell.energyRate - boundCell.resEmergencyRate) * (turnsLeft - 1);
						if (wishEnergy > -dangerZone) {
							wishEnergy = -dangerZone;
						}
						
						setEmergencyCell(bi, boundCell, wishEnergy / (turnsLeft - 1));
					}
		        	
		        	float boundCellEnergy = getCellEnergy(bi, boundCell, this);
		        	
					float beNear = 0;
					for (Enot1 en : boundCell.beList) {
						beNear += en.mass * 0.1f;
					}

					// Turns the bound beings need to eat the cell empty, added to this being's
					// trip to the birth cells, plus one.
					int waitTurns3 = turnsToGetToBirthCell + (int)(Math.ceil(boundCellEnergy / beNear)) + 1;

		            // Splits when the cell would overflow or the window is close, if one more bite
		            // takes energy past mass. With time left, it splits at 80% of mass only when a
		            // second suitable cell was found.
		            if (boundCellEnergy + boundCell.energyRate * 2 > boundCell.energyMax 
		               || waitTurns3 + 3 >= turnsBeforeBirth) {
		            	
		            	if (energy + Math.min(boundCellEnergy, mass * 0.1f) > mass) {
	        				boundCell.resEatedEnergy += mass * 0.1f * 2.2f;
			            	return new Event(EventKind.ACTION_BORN, new BeingParams(mass * 1.2f, speed));
		            	}

		            } else {
				            if (boundCellBetter2 != null && energy >= mass * 0.8f) {
		        				boundCell.resEatedEnergy += mass * 0.1f * 2.2f;
				            	return new Event(EventKind.ACTION_BORN, new BeingParams(mass * 1.2f, speed));
				            }
		            }
		            
		            // Eats just the emergency share when the cell holds no more than one turn's
		            // growth and there is slack; otherwise eats whatever the cell offers.
		            if (boundCellEnergy <= boundCell.energyRate && boundCellBetter2 == null && turnsToGetToBirthCell + 3 < turnsBeforeBirth) {
		            	return actionEat(bi, emergencyRate);
		            } else {
		            	return actionEat(bi, boundCellEnergy);
		            }
				}
			} else {
				// With energy committed this turn, the being tops up toward its mass.
				if (energyChange > 0) {
					setBoundCell(bi, getCurCell(bi));
					updateCell(bi, boundCell, this);
					
					return actionEat(bi, mass - (energy + energyChange + energyFromBoundBes));
				}
				
				// A pledging being walks to its partner. Once there, it keeps back the minimum,
				// two turns of upkeep and the upkeep its cell's growth will not cover, and hands
				// over the rest. It also keeps an emergency reservation on that growth and removes
				// itself from beList.
				if (boundBe != null) {
					if (!boundBe.loc.equals(loc)) {
						return actionMove(bi, boundBe.loc);
					} else {
						setBoundCell(bi, getCurCell(bi));
						updateCell(bi, boundCell, this);

						int boundBeId = boundBe.id;
						
						float livingCost = getMassCost(mass) * (turnsLeft - 1);
						float emergencyEnergy = (boundCell.energyRate - boundCell.resEmergencyRate) * (turnsLeft - 1);
						if (emergencyEnergy > livingCost) {
							emergencyEnergy = livingCost;
						}
						float giveEnergy = energy - getMinEnergy(mass) - getMassCost(mass) * 2 - (livingCost - emergencyEnergy);
						
						setEmergencyCell(bi, boundCell, emergencyEnergy / (turnsLeft - 1));
						boundCell.resEatedEnergy += -emergencyRate;
						
						energyChange -= giveEnergy;
						boundBe.energyChange += giveEnergy;
						
						beList.remove(this);

						boundBe.energyFromBoundBes -= energyToBoundBe;
						energyToBoundBe = 0;
						boundBe = null;
						allEnergyTransfered = true;
            			return new Event(EventKind.ACTION_GIVE, boundBeId, giveEnergy);														
					}
				}
				
				// Without a partner, the being heads for the birth cell if energy covers the trip
				// and the rest of the game; otherwise it stays and reserves growth for the
				// shortfall.
				if (boundBe == null) {
					float energyFreeSpace2 = energy - nearestDist * getMoveCost(speed, mass) - (turnsLeft - nearestDist) * getMassCost(mass) - getMinEnergy(mass);
					if (energyFreeSpace2 > 0) {
						return actionMove(bi, nearestCell.loc);
					} else {
						Cell curCell = getCurCell(bi);
						if (curCell != null) {
							setBoundCell(bi, curCell);
							updateCell(bi, boundCell, this);
	
							float livingCost = getMassCost(mass) * turnsLeft;
							float dangerZone = energy - livingCost - getMassCost(mass) - getMinEnergy(mass);
							
							if (dangerZone < 0) {
								float wishEnergy = (boundCell.energyRate - boundCell.resEmergencyRate) * turnsLeft;
								if (wishEnergy > -dangerZone) {
									wishEnergy = -dangerZone;
								}
								
								setEmergencyCell(bi, boundCell, wishEnergy / turnsLeft);
								return actionEat(bi, emergencyRate);
							}
						}
					}
				}
			}
		}

		return null;
	}

	
	/**
	 * Early-game stage: splits when energy reaches 80% of mass, eats a bite that would get it
	 * there, or passes surplus to the largest being of at least minMass on the same point that the
	 * gift would bring to splitting.
	 */
	public synchronized Event makeTurnStageStart(BeingInterface bi) {
    	exploreBeLoc(bi, this);
    	
    	float curCellEnergy = getCellEnergy(bi, getCurCell(bi), this);

        // Cell energy left once those beings on this point that have yet to act this turn, and
        // that one bite would bring to splitting, have taken their bites.
        float curEnotCellEnergy = curCellEnergy;
  		for (Enot1 en : beList) {
	  		if (en.loc.equals(loc)) {
				if (en.energyChangeTurn < curTurn) {
					en.energy = bi.getEnergy(en);
					en.energyChange = 0;
					en.energyChangeTurn = curTurn;
				}
				
	            if (en.curTurn < curTurn) {
		  			if (en.energy + en.energyChange >= en.mass * 0.8f + getMassCost(en.mass)) {
		  			} else {
		  	  			if (en.energy + en.energyChange + Math.min(curEnotCellEnergy, en.mass * 0.1f) >= en.mass * 0.8f + getMassCost(en.mass)) {
		  					curEnotCellEnergy -= Math.min(curEnotCellEnergy, en.mass * 0.1f);
		  	  			}
		  			}
	  			}
	  		}
        }
  		
  		if (energy >= mass * 0.8f) {
  			// A being above minMass asks for a child of 0.8 times its mass; a smaller one asks for
  			// 1.2 times.
  			if (mass > minMass) {
  				return new Event(EventKind.ACTION_BORN, new BeingParams(mass * 0.8f, speed, null));
  			} else {
  				return new Event(EventKind.ACTION_BORN, new BeingParams(mass * 1.2f, speed, null));
  			}
  		} else {
			if (energy + energyChange + Math.min(curCellEnergy, mass * 0.1f) + getMassCost(mass) >= mass * 0.8f) {
				return actionEat(bi, mass * 0.1f);
			}
  		}
  		
		if (energyChange != 0) {
  			return actionEat(bi, curEnotCellEnergy);
  			
		} else {
    		if (energyChange == 0) {
    			// Spare energy beyond the minimum and ten turns of upkeep.
    			float minEnergy = energy - getMinEnergy(mass) - getMassCost(mass) * 10;
    			if (minEnergy > 0) {
            		Enot1 giveBe = null;
            		float maxMass = 0;
            		for (Enot1 en : beList) {
                		if (en.loc.equals(loc) && en != this && en.mass >= minMass) {
                			if (en.energyChangeTurn < curTurn) {
                				en.energy = bi.getEnergy(en);
                				en.energyChange = 0;
                				en.energyChangeTurn = curTurn;
                			}
                			
                			float curEnotCellEnergy2 = 0;
    			            if (en.curTurn < curTurn) {
    			            	curEnotCellEnergy2 = Math.min(curCellEnergy, en.mass * 0.1f);
    			            }
                			
                			// a being that cannot give birth alone but can with this energy
                			if (en.energy < en.mass * 0.8f
                				&& en.energy + en.energyChange + curEnotCellEnergy2 < en.mass * 0.8f + getMassCost(en.mass)
                				&& en.energy + en.energyChange + curEnotCellEnergy2 + minEnergy >= en.mass * 0.8f + getMassCost(en.mass) * 2) {
          	        			if (en.mass > maxMass) {
          	        				maxMass = en.mass;
          	        				giveBe = en;
          	        			}
                			}
                		}
            		}
            		
            		if (giveBe != null) {
            			float curEnotCellEnergy2 = 0;
		            	if (giveBe.curTurn < curTurn) {
		            		curEnotCellEnergy2 = Math.min(curCellEnergy, giveBe.mass * 0.1f);
		            	}
            			// Gives what brings the receiver to 80% of mass plus two turns of upkeep,
            			// counting its bite this turn, capped at the spare energy. The amount is
            			// added to the receiver's energyChange.
            			float giveEnergy = Math.min(giveBe.mass * 0.8f + getMassCost(giveBe.mass) * 2 - (giveBe.energy + giveBe.energyChange + curEnotCellEnergy2), minEnergy);
            			energyChange -= giveEnergy;
            			giveBe.energyChange += giveEnergy;
            			
            			return new Event(EventKind.ACTION_GIVE, giveBe.id, giveEnergy);														
            		} 
    			}
    			
    			return actionEat(bi, curEnotCellEnergy);
    		}
		}
		return null;
	}

	
	/**
	 * Outside single games, gathers the enemies seen within twice the speed from the points of
	 * nearby own beings and updates their estimates. It then chooses between eating, splitting or
	 * attacking an enemy at most one move away. Returns null when it does nothing, leaving the
	 * caller to go on.
	 */
	public Event attackCheck(BeingInterface bi) {
		if (gameInfo.kind != GameKind.SINGLE) {
			// Own beings within reach, one per point, whose views widen what this being can see.
			List<Enot1> enotLocList = new LinkedList<Enot1>();
			
			float attackMassNear = 0;
			for (Enot1 en : beList) {
				int dist = distance(loc, en.loc);
				if (dist <= speed * 2 + 1) {
					if (en != this) {
						// Own mass within distance 2, used to judge whether a fight next to allies
						// is worth it.
						if (dist <= 2) {
							attackMassNear += en.mass;
						}
					}
					if (dist > 0) {
						boolean foundLoc = false;
						for (Enot1 en2 : enotLocList) {
							if (en.loc.equals(en2.loc)) {
								foundLoc = true;
								break;
							}
						}
						if (!foundLoc) {
							enotLocList.add(en);
						}
					}
				}
			}
			enotLocList.add(0, this);
			
			List<Enemy> enemiesList = new ArrayList<Enemy>();
			
			Set<Location> enemyLocList = new HashSet<Location>(); 
			// Buffer reused for getEntities; the ids end at the first null.
			Integer[] enemyIdList = new Integer[0];
			
	        Object owner = bi.getOwner(this, id);
	        for (Enot1 en : enotLocList) {
	        	List<PointInfo> locInfoList = new ArrayList<PointInfo>();
				locInfoList.add(bi.getPointInfo(en));
				for (PointInfo locInfo : locInfoList) {
					Location enemyLoc = locInfo.getLocation();
					// Each point is read only once, even when several own beings see it.
					if (enemyLocList.contains(enemyLoc)) {
						continue;
					}
					enemyLocList.add(enemyLoc);
					if (distance(loc, enemyLoc) > speed * 2) {
						continue;
					}
				
		            enemyIdList = locInfo.getEntities(en, enemyIdList);
		            for (Integer id2 : enemyIdList) {
		                if (id2 == null) break;
		                
		                Object owner2 = bi.getOwner(en, id2);
		                // Entities with another owner are enemies; the pass over each being's own
		                // point also learns their mass.
		                if (owner2 != owner) {
		                	Enemy enemy;
		                	if (enemyMap.containsKey(id2)) {
		                		enemy = enemyMap.get(id2);
		                		enemy.setKnownMass(bi.getMass(en, id2));
		                		if (enemy.mass == 0) {
		                        	Util.log("aaaaaaaa 1579");
		                		}
		                	} else {
		                		enemy = new Enemy(id2, enemyLoc);
		                		enemy.setKnownMass(bi.getMass(en, id2));
		                		if (enemy.mass == 0) {
		                        	Util.log("aaaaaaaa 1583");
		                		}
		                	}
	                		enemy.refresh(curTurn, enemyLoc);
		                	enemiesList.add(enemy);
		                	enemyMap.put(id2, enemy);
		                }
		            }
				}
	        }

	        for (Enot1 en : enotLocList) {
	        	List<PointInfo> locInfoList = new ArrayList<PointInfo>(bi.getNeighbourInfo(en));
	        
		        for (PointInfo locInfo : locInfoList) {
					Location enemyLoc = locInfo.getLocation();
					if (enemyLocList.contains(enemyLoc)) {
						continue;
					}
					enemyLocList.add(enemyLoc);
					if (distance(loc, enemyLoc) > speed * 2) {
						continue;
					}
					
			        enemyIdList = locInfo.getEntities(en, enemyIdList);
		            for (Integer id2 : enemyIdList) {
		                if (id2 == null) break;
		                
		                Object owner2 = bi.getOwner(en, id2);
		                if (owner2 != owner) {
		                	Enemy enemy;
		                	if (enemyMap.containsKey(id2)) {
		                		enemy = enemyMap.get(id2);
		                	} else {
		                		enemy = new Enemy(id2, enemyLoc);
		                	}
	                		if (enemy.mass == 0) {
	                        	Util.log("aaaaaaaa 1610");
	                		}
		                	enemy.refresh(curTurn, enemyLoc);
		                	enemiesList.add(enemy);
		                	enemyMap.put(id2, enemy);
	                	}
		            }
				}
	        }
	        
    		float enemyNearMass = 0;
    		float enemyAllMass = 0;
	        for (Enemy enemy : enemiesList) {
        		// Enemy mass is split into mass next to the being, at distance up to 1, and mass
        		// farther away.
        		if (distance(enemy.loc, loc) <= 1) {
	        		enemyNearMass += enemy.mass;
	        	} else {
	        		enemyAllMass += enemy.mass;
	        	}
	        }
	        
	        // Updates the enemy record of the first cell found within distance 1, even when the
	        // mass comes to 0.
	        for (Cell cell : cellList) {
	        	if (distance(cell.loc, loc) <= 1) {
	        		cell.enemiesMassAtCell = 0;
	        		cell.enemiesAtCellTurnUpdated = curTurn;
	        		for (Enemy enemy : enemiesList) {
	        			if (enemy.loc.equals(cell.loc)) {
	        				cell.enemiesMassAtCell += enemy.mass;
	        			}
	        		}
	        		break;
	        	}
	        }
	        
            float curCellEnergy2 = getCellEnergy(bi, getCurCell(bi), this);
	        
	        float massCost = getMassCost(mass);
	        float moveCost = getMoveCost(speed, mass);
	        
	        Enemy bestEnemy = null;
	        float minRateMass = 1;
	        int minRateTurns = 3;
	        for (Enemy enemy : enemiesList) {
	        	if (enemy.energy < getMinEnergy(enemy.mass)) continue;
				
				int dist = distance(loc, enemy.loc);
				int moveTurns = turnsToMove(dist, speed);
				
				float rateEnergy;
				// Expected enemy energy after the hit: an attack in place takes 20% of this
				// being's mass, a move-attack 75% of that.
				if (moveTurns == 0) {
					rateEnergy = enemy.energy - mass * 0.2f;
				} else {
					rateEnergy = enemy.energy - mass * 0.2f * 0.75f;
				}

        		float rateMass = rateEnergy / enemy.mass;
				
				float attackEnergy;
				
				// Cost of attacking: 1% of own mass, 5% of the enemy's mass, and the upkeep or the
				// travel.
				if (moveTurns == 0) {
					attackEnergy = mass * 0.01f + enemy.mass * 0.05f + massCost;
				} else {
					attackEnergy = mass * 0.01f + enemy.mass * 0.05f + moveCost * moveTurns;
				}
				
				float lackOfEnergyValue = (enemyNearMass + enemyAllMass) * 0.2f;
				
				boolean maybeEscape = false;

				float escapeZone = 10 * moveCost;
				float estimateEnergy = energy - attackEnergy;
				// If the attack would leave little above the minimum, the being fights only next
				// to the enemy, and only when allies nearby do not outweigh the near enemies three
				// to one.
				if (estimateEnergy <= getMinEnergy(mass) + escapeZone) {
					maybeEscape = true;
				}

    			boolean fightEnemy = true;
				if (maybeEscape) {
	           		if (dist <= 1) {
            			if (attackMassNear > enemyNearMass * 3) {
            				fightEnemy = false;
                    	}
	            	} else {
            			fightEnemy = false;
	            	}
				}
				
				// Eating comes before fighting when a bite here is worth more than a fifth of all
				// enemy mass seen and energy allows; the being splits instead when the bite would
				// pass mass.
				if (Math.min(curCellEnergy2, mass * 0.1f) > lackOfEnergyValue
			          && energy - attackEnergy - lackOfEnergyValue >= getMinEnergy(mass) + escapeZone) {
		              if (energy + mass * 0.1f > mass) {
		            		return new Event(EventKind.ACTION_BORN, new BeingParams(mass * 1.2f, speed));
		              }
		              			
					return actionEat(bi, curCellEnergy2);
				}

				int turnsBase = 2;
				// minRateTurns starts at 3, so with integer division only enemies 0 or 1 moves
				// away qualify at first. rateMass must also be below 1, meaning the expected
				// leftover energy is less than the enemy's mass.
				if (fightEnemy && moveTurns / turnsBase < minRateTurns / turnsBase && rateMass < minRateMass) {
					bestEnemy = enemy;
					minRateMass = rateMass;
					minRateTurns = moveTurns; 
	        	}
			}
			
			if (bestEnemy != null) {
		  		if (minRateTurns >= 2) {
		  			actionMove(bi, bestEnemy.loc);
		  			return null;
		  		} else {
		  			if (minRateTurns >= 1) {
		  				// The estimate is lowered at once so other beings acting this turn see the
		  				// damage.
		  				bestEnemy.energy -= mass * 0.2f * 0.75f;

		  				return new Event(EventKind.ACTION_MOVE_ATTACK, bestEnemy.id);
		  			} else {
		  				bestEnemy.energy -= mass * 0.2f;

		  				return new Event(EventKind.ACTION_ATTACK, bestEnemy.id);
		  			}
		  		}
			} 
		}
		
        return null;
	}
	
	/**
	 * Refreshes the being from the game, drops its reservations and chooses a stage. The per-turn
	 * reset of energyChange and the tiInfo refresh come before every stage that reads them.
	 */
	public synchronized Event makeTurn(BeingInterface bi) {
		synchronized (lock) {
			
	        energy = bi.getEnergy(this);
			loc = bi.getLocation(this);
			curTurn = bi.getTurnsCount();

			// Clearing old claims first lets this turn's plan use them again.
			resRemove(bi);

			if (energyChangeTurn < curTurn) {
				energyChange = 0;
				energyChangeTurn = curTurn;
			}
			
			int turnsLeft = gameInfo.maxTurns - curTurn;
			
			tiInfo.refresh();
			
			stats.massCost += getMassCost(mass);
			
			// Logs once per turn, from whichever being acts first.
			if (stats.shownTurn < bi.getTurnsCount()) {
				stats.shownTurn = bi.getTurnsCount();
   				Util.log("S T A T S   t " + curTurn + " statsMassCost " + stats.massCost + " statsMoveCost " + stats.moveCost + " statsDeadCost " + stats.deadCost + " statsEatEnergy " + stats.eatEnergy);
				Util.log("T I    R A T E   tiRate " + tiInfo.rate + " unknownCells " + tiInfo.unknownCells + " unknownCellsCapacity " + tiInfo.unknownCellsCapacity + 
						" unknownCellsRate " + tiInfo.unknownCellsRate + " tiSize " + tiInfo.size + " tiInfo.cellsEnergyToMax " + tiInfo.cellsEnergyToMax);
			}
			
			// New cells are looked for only while exploration is still on.
			if (tiInfo.size > 0) {
				exploreBeLoc(bi, this);
			}
	        
	        Cell curCell = getCurCell(bi);
        	if (curCell != null) {
        		updateCell(bi, curCell, this);
        		// The being's own point is read directly, since updateCell skips a cell already
        		// brought up to this turn.
        		curCell.energy = bi.getPointInfo(this).getCount(this);
        	}
	  		
	        // During the first 25 turns the start stage runs when the cell holds more than two
	        // turns of growth, when the being can split, or when energy is already committed.
	        if (curTurn < 25) {
        		if (curCell != null && getCellEnergy(bi, curCell, this) > curCell.energyRate * 2) {
        			return makeTurnStageStart(bi);
        		} else if (energy >= mass * 0.8f) {
        			return makeTurnStageStart(bi);
        		} else if (energyChange > 0) {
        			return makeTurnStageStart(bi);
        		}
	        }
			
			boolean birthStageNow = false;
        	
			// The birth stage begins in single games once exploration is over; in any game it
			// begins once the turns left fall within the planned travel and birth turns.
			if (tiInfo.size == 0 && gameInfo.kind == GameKind.SINGLE 
				|| turnsLeft <= birthStageInfo.moveTurns + birthStageInfo.birthTurns) {
				birthStageNow = true;
			}
			
	        // Richest growth first; the birth stage and the binding code below rely on this order.
	        Collections.sort(cellList, new Comparator<Cell>() {
	            public int compare(Cell cell1, Cell cell2) {
	            	if (cell1.energyRate < cell2.energyRate) {
	            		return 1;
	            	} else if (cell1.energyRate > cell2.energyRate) {
	            		return -1;
	            	} else {
		            	return 0;
	            	}
	            }
	        });
	        
	        if (gameInfo.kind != GameKind.SINGLE) {
	        	
	        	// Looks at up to birthCells + 4 of the top cells. If they hold three quarters of
	        	// the expected total growth, the being binds to the nearest reachable one among
	        	// them that is not crowded: first below two thirds of an even share of colony
	        	// mass, then below three halves of it.
	        	int moveStageMaxCells = tiInfo.birthCells + 4;
	        	
			    int t = 0;
			    float cellsRate = 0;
			    
			    boolean clearAround = false;
			    
	        	for (Cell cell : cellList) {
	        		t++;
	        		cellsRate += cell.energyRate;
	        		
        			if (cellsRate >= tiInfo.totalGoldRate * 3 / 4) {
        				clearAround = true;
                		break;
        			}
	        		
	        		if (t >= moveStageMaxCells) {
	        			break;
	        		}
	        	}
			    
	        	if (!birthStageNow && clearAround && (tiInfo.cellsEnergyToMax < 0.4f || tiInfo.size < tiInfo.clusterSize)) {
					Cell moveCell = null;
					
					int dist2 = 2000000;
					int cellsLeft = t;
					for (Cell cell : cellList) {
			    		int moveTurns = turnsToMove(distance(loc, cell.loc), speed);
	
			    		float moveEnergy = moveTurns * getMoveCost(speed, mass);
		            	
		            	if (energy - moveEnergy >= getMinEnergy(mass)) {
			        		int arriveTurn = curTurn + moveTurns;
							
							float beNear = 0;
							for (Enot1 en : cell.beList) {
								if (en.boundCellArriveTurn <= arriveTurn) {
									beNear += en.mass;
								}
							}
					    
							// For example, colony mass 300 over t = 5 cells gives a share of 60,
							// so a cell qualifies under 40, or under 90 in the second pass.
							if (beNear < totalBeingMass / t * 2 / 3) {
								if (moveTurns < dist2) {
									moveCell = cell;
									dist2 = moveTurns;
								}
							}
							
						    cellsLeft--;
						    
						    if (cellsLeft <= 0) {
						    	break;
						    }
		            	}
			    	}
					
					if (moveCell == null) {
						cellsLeft = t;
						
						for (Cell cell : cellList) {
				    		int moveTurns = turnsToMove(distance(loc, cell.loc), speed);
		
				    		float moveEnergy = moveTurns * getMoveCost(speed, mass);
			            	
			            	if (energy - moveEnergy >= getMinEnergy(mass)) {
				        		int arriveTurn = curTurn + moveTurns;
								
								float beNear = 0;
								for (Enot1 en : cell.beList) {
									if (en.boundCellArriveTurn <= arriveTurn) {
										beNear += en.mass;
									}
								}
    	    
		    					float maxBeNear = totalBeingMass / t * 3 / 2;
								if (beNear < maxBeNear) {
									if (moveTurns < dist2) {
								    	moveCell = cell;
								    	dist2 = moveTurns;
									}
								}
								
								cellsLeft--;
								
								if (cellsLeft <= 0) {
							    	break;
							    }
			            	}
				    	}
					}
					
					// A null choice leaves the binding as it was.
					setBoundCell(bi, moveCell);
	        	}

			}
			
			Event e = attackCheck(bi);
			if (e != null) {
				return e;
			}
			
			// A bound being goes to its cell, then splits at 80% of mass or eats when the cell
			// holds more than a turn's growth or its energy is below 40% of mass; otherwise it
			// does nothing this turn.
			if (boundCell != null) {
				if (!boundCell.loc.equals(loc)) {
					return actionMove(bi, boundCell.loc);
				}
				
		        float curCellEnergy = getCellEnergy(bi, boundCell, this);

				if (energy >= mass * 0.8f) {
	        		boundCell.resEatedEnergy += mass * 0.1f * 2.2f;
					return new Event(EventKind.ACTION_BORN, new BeingParams(mass * 1.2f, speed));
				} else {
					if (curCellEnergy > boundCell.energyRate || energy < mass * 0.4) {
		    			return actionEat(bi, curCellEnergy);
					}
				}
			} else {
                if (birthStageNow) {
                    // The plan is refreshed only while the turns left still cover it, so it stays
                    // fixed once the stage has started.
                    if (birthStageInfo.moveTurns + birthStageInfo.birthTurns <= turnsLeft)  {
						birthStageInfo.refresh();
					}
					
					return makeTurnStageBirth(bi);
				} else {
					return makeTurnStageExplore(bi);
				}
			}
			
		}
		return null;
	}


	/**
	 * Applies game events under the shared lock. A birth sets up the being, and also the colony on
	 * the first birth after reinit. A death releases the being's claims and mass, and an attack
	 * updates the attacker's estimate.
	 */
	public synchronized void processEvent(BeingInterface bi, Event e) {
		synchronized (lock) {
			switch(e.kind()) {
	    		case BEING_BORN:
	    			if (firstRun) {
		    			firstInit(bi);
		    			firstRun = false;
	    			}
					
					init(bi, (BeingParams)e.param());
	    			break;
	    		case BEING_DEAD:
	    			
	    			resRemove(bi);
	    			
					stats.deadCost += mass;
	    			
	    			totalBeingMass -= mass;
	    			
	    			beList.remove(this);
	    									
	    			break;
	    		case BEING_ATTACKED: 
	    			int enemyId = e.sender();
	    			
	    			// The hit is taken as 15% of the attacker's mass, so a hit of 6 means mass 40.
	    			float attackMass = (Float)e.param() / 0.15f;
	    			
	    			Enemy enemy;
            		if (enemyMap.containsKey(enemyId)) {
        				enemy = enemyMap.get(enemyId);
            		} else {
            			enemy = new Enemy(enemyId, loc);
                		enemyMap.put(enemyId, enemy); 
            		}
            		enemy.refresh(bi.getTurnsCount(), loc);
               		if (attackMass > 0) {
        				enemy.setKnownMass(attackMass);
    	      		}
            		if (enemy.mass == 0) {
                    	Util.log("aaaaaaaa 1977");
            		}
            		
            		// The attacker is assumed to have spent 1% of its own mass plus 5% of this
            		// being's mass.
            		enemy.energy -= (enemy.mass * 0.01f + mass * 0.05f); 
	    			
	    			break;
	    	    }        
		}
	}
	
	
	/**
	 * Sets up a newborn from the game and its parameters and adds it to beList and to the colony
	 * mass. A list in the parameters holds meal reservations inherited from the parent; they are
	 * already on their cells and now belong to this being.
	 */
	public void init(BeingInterface bi, BeingParams params) {
		id = bi.getId(this);
		loc = bi.getLocation(this);
		mass = params.M;
		energy = bi.getEnergy(this);
		speed = params.S; 
		
		beList.add(this);
		resTiList = new LinkedList<ResTi>();
        
		resCellList = new LinkedList<ResCell>();
		boundBeList = new LinkedList<Enot1>();
		Object body = params.parameter;
		if (body instanceof List) {
			resCellList = (List<ResCell>)body;
			for (ResCell res : resCellList) {
				res.be = this;
			}
		}
		
		boundCell = null;

		energyChange = 0;
		energyChangeTurn = -1;
		
		boundBe = null;
		energyFromBoundBes = 0;
		energyToBoundBe = 0;
		turnsToGetToBirthCell = 0;
		allEnergyTransfered = false;

		emergencyCell = null;
		emergencyRate = 0;

		totalBeingMass += mass;
	}


	/**
	 * Builds the colony's shared state once per game. It lays a lattice of grid points every third
	 * square, aligned with the starting point, sorts them by distance from it and cuts them into
	 * clusters of a fifth each; the two nearest clusters form the first point list. It must run
	 * before init, which appends to beList.
	 */
	public void firstInit(BeingInterface bi) { 
		loc = bi.getLocation(this);
		
		tiInfo = new TiInfo();
		
		tiInfo.empireCenter = loc;
		
		tiInfo.averageOpenedTiPerTurn = 0;
		tiInfo.openedTiInCurTurn = 0;
		tiInfo.openedTiTurn = 0;
		
		List<Ti> tiList2 = new ArrayList<Ti>();
		
		int step = 3;
		// For example, width 10 and a start at x = 7 give x = 1, 4, 7.
		for (int x = loc.getX() % step; x - Constants.getWidth() < loc.getX() % step && x < Constants.getWidth(); x += step) {
			for (int y = loc.getY() % step; y - Constants.getHeight() < loc.getY() % step && y < Constants.getHeight(); y += step) {
				tiList2.add(new Ti(new Location(x, y)));
			}
		}
		
		for (Ti ti : tiList2) { 
			ti.distance = distance(ti.loc, loc);
		}
		
		Collections.sort(tiList2, new Comparator<Ti>() {
            public int compare(Ti arg0, Ti arg1) {
            	return arg0.distance - arg1.distance;
            }
        });
    	
		tiInfo.clusterSize = (int)Math.ceil(tiList2.size() / 5f);
		tiInfo.clusters = new ArrayList<List<Ti>>();
		
		int n = 0;
		
		while (true) {
			int n2 = Math.min(n + tiInfo.clusterSize, tiList2.size());
			tiInfo.clusters.add(new ArrayList<Ti>(tiList2.subList(n, n2)));
			n = n2;
			
			if (n == tiList2.size()) {
				break;
			}
		}
		
		tiList = tiInfo.clusters.get(0);
		tiInfo.clusters.remove(0);
		tiList.addAll(tiInfo.clusters.get(0));
		tiInfo.clusters.remove(0);

        cellList = new ArrayList<Cell>();
        beList = new LinkedList<Enot1>();
        enemyMap = new HashMap<Integer, Enemy>();
		liveEnemyList = new LinkedList<Enemy>();
       	// Enemies are first assumed to weigh half the own base mass.
       	averageEnemyMass = getParams().M / 2; 

		totalBeingMass = 0;
		
		birthStageInfo = new BirthStageInfo();
		
		stats = new Stats();

    	if (gameInfo.kind == GameKind.SINGLE) {
    		minMass = 10;
    	} else {
    	    if (gameInfo.kind == GameKind.DUEL) {
        		minMass = 14;
        	} else {
        	    if (gameInfo.kind == GameKind.JUNGLE) {
            		minMass = 16;
            	} else {
            		minMass = 0;
            	}
        	}
    	}
    	
	}


	/**
	 * Base mass and speed by game kind; other code reads M and S from here as colony defaults.
	 */
	public BeingParams getParams() {
	    if (gameInfo.kind == GameKind.SINGLE) {
	    	return new BeingParams(32f, 3f);
	    } else {
	        if (gameInfo.kind == GameKind.DUEL) {
	        	return new BeingParams(38f, 4f);
	        } else {
	            if (gameInfo.kind == GameKind.JUNGLE) {
	            	return new BeingParams(45f, 4f);
	            } else {
	        		return new BeingParams(20f, 3f);
	            }
	        }
	    }
    }

    public String getOwnerName() {
        return "Enotus";
    }

    public String getName() {
        return "Enot";
    }


    /**
     * Set by reinit and cleared on the first BEING_BORN, so firstInit runs once per game.
     */
    private static boolean firstRun;
	
    /**
     * Prepares for a new game, so the next BEING_BORN runs firstInit again.
     */
    public void reinit(UserGameInfo gameInfo) {
        firstRun = true;
    	
    	Enot1.gameInfo = gameInfo;
    }

}
