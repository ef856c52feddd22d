package game2;

/**
 * A per-battle map hazard. The battle screen only keeps the array (TrainingScreen.hazards) and
 * drops it when the match ends; no hazard carries state of its own.
 */
public final class Hazard {
}
