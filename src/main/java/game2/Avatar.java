/*
 * Empty final class; Npc keeps one in its avatar field.
 */
package game2;

public final class Avatar {

}
