/*
 * Represents an enemy character. The constructor stores its rank, group, avatar id, screen
 * position and three stats, and picks a display label by rank. update advances the idle animation
 * before the base update runs. draw renders the sprite and label, and adds a marker icon when the
 * player's target rank equals this NPC's rank.
 */
package game;

// Npc/Non playing character of enemy
public final class Npc extends Character
{
	// fixed data
	public Avatar avatar;
	public int rank;
	public int group;
	public int avatarId;
			
	public Npc(int r, int _x, int  _y, int groupId, int ava, short str, short agi, short vit)
	{
		rank = r;
		avatarId = ava;
		new StringBuffer("npc avatar= ").append( avatarId );
		Debug.trace();
		screenX = _x;
		screenY = _y;
		group = groupId;
		// Ranks 0 to 3 get a label here. Any other rank leaves displayName as it was.
		switch( rank )
		{
		case 0:
			displayName = "Quân nhu";
			break;
		case 1:
			displayName = "Tình báo";
			break;	
		case 2:
			displayName = "Đội trưởng";
			break;
		case 3:
			displayName = "Chỉ huy";
			break;
		}
		stat1 = str;
		stat2 = agi;
		stat3 = vit;

		targetIndex = -1;
	}

	public final void update()
    {
		advanceIdleFrames();
        super.update();
    }
	
	public final void draw(Graphics g)
	{
		boolean active = false;
		if( Game2.getPlayer() == null )
			return;
		// Matching is by rank, not by identity, so every NPC sharing the targeted rank is marked.
		// Only the icon's y includes cameraY.
		if( !(Game2.getPlayer().target == null) && Game2.getPlayer().targetRank != -1 ) {
			if( Game2.getPlayer().targetRank == rank ) {
				active = true;
				g.drawImage( GameState2.iconMenuImage, screenX, screenY - 60 + (Game2.cameraY), 3 );
			}
		}
		drawSprite( g, (float) screenX, (float) screenY);
		// When marked, the label is raised 20 pixels (65 instead of 45) to clear the icon.
		if( active )  
			Fonts.outlineFont.drawString( g, displayName, screenX, screenY - 65 - Fonts.smallFont.getHeight(), 
					2, Fonts.smallFont );
		else 
			Fonts.outlineFont.drawString( g, displayName, screenX, screenY - 45 - Fonts.smallFont.getHeight(), 
			2, Fonts.smallFont );
	}
}
