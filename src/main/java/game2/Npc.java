/*
 * Non-player character placed at a fixed position, named from its role and dressed with three
 * equipment ids. Each frame, update runs the idle animation before Player's update. draw marks the
 * character when the main player's target index equals its role.
 */
package game2;

public final class Npc extends Player {

	public Avatar avatar;
	public int role;
	public int avatarId;
	public int level;

	public Npc(int role, int x, int y, int level, int avatar, short chp,
			short cmp, short ccp) {
		this.role = role;
		this.avatarId = avatar;
		new StringBuffer("npc avatar= ").append(avatarId);
		Debug.log();
		posX = x;
		posY = y;
		this.level = level;

		// Roles 0 to 3 pick a display name; any other role leaves playerName unchanged.
		switch (role) {
		case 0:
			playerName = "Quân nhu";
			break;
		case 1:
			playerName = "Tình báo";
			break;
		case 2:
			playerName = "Đội trưởng";
			break;
		case 3:
			playerName = "Chỉ huy";
			break;		
		}
		this.headItem = chp;
		this.legItem = cmp;
		this.bodyItem = ccp;
		weaponId = -1;
	}

	public final void update() {

		animateIdle();
		super.update();

	}

	public final void draw(Graphics g) {
		if (CharacterManager.getMainPlayer() == null) {
			return;
		}
		boolean isTarget = false;

		// Targeting is checked only while the main player has an npc set, and a targetIdx of -1
		// never matches.
		if (CharacterManager.getMainPlayer().npc != null) {
			if (CharacterManager.getMainPlayer().targetIdx != -1
					&& CharacterManager.getMainPlayer().targetIdx == role) {
				isTarget = true;
				g.drawImage(TrainingScreen.iconMenu, posX, posY
						- 60 + CharacterManager.bounceOffset, 3);
			} else {
				isTarget = false;
			}
		}

		drawBody(g, (float) posX, (float) posY);

		// A targeted name sits 20 pixels higher (65 against 45 above posY), above the icon drawn
		// at posY - 60.
		if (isTarget) {
			FontSet.highlightFont.drawString(g, playerName, posX, posY
					- 65 - FontSet.normalFont.getHeight(), 2, FontSet.normalFont);
		} else {
			FontSet.highlightFont.drawString(g, playerName, posX, posY
					- 45 - FontSet.normalFont.getHeight(), 2,  FontSet.normalFont);
		}

	}

}
