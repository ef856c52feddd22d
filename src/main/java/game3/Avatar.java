/*
 * Empty final type, held by Npc through its avatar field.
 */
package game3;

public final class Avatar {
}
