package game;

// Avatar of character & NPC
public final class Avatar
{
}
