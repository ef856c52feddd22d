package game2;

public final class Npc extends Actor {

	public Avatar avatar;
	public int role;
	public int avatarId;
	public int level;

	public Npc(int role, int x, int y, int level, int avatar, short chp,
			short cmp, short ccp) {
		this.role = role;
		this.avatarId = avatar;
		new StringBuffer("npc avatar= ").append(avatarId);
		DebugLog.flush();
		posX = x;
		posY = y;
		this.level = level;

		// Only roles 0 to 3 set a name; any other role leaves playerName unchanged.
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
		this.currentHp = chp;
		this.currentMp = cmp;
		this.currentCp = ccp;
		actionState = -1;
	}

	public final void update() {

		animateIdle();
		super.update();

	}

	public final void draw(GameGraphics g) {
		if (CharacterManager.getPlayer() == null) {
			return;
		}
		boolean isTarget = false;

		// The marker appears only while the player's dialog is open and its dialogNpc matches this
		// role.
		if (CharacterManager.getPlayer().dialog != null) {
			if (CharacterManager.getPlayer().dialogNpc != -1
					&& CharacterManager.getPlayer().dialogNpc == role) {
				isTarget = true;
				g.drawImage(TrainingScreen.targetMarker, posX, posY
						- 60 + CharacterManager.markerBounce, 3);
			} else {
				isTarget = false;
			}
		}

		drawBody(g, (float) posX, (float) posY);

		// The name is drawn 20 pixels higher when the marker is shown, so the two do not overlap.
		if (isTarget) {
			FontSet.nameFont.drawString(g, playerName, posX, posY
					- 65 - FontSet.outlineFont.getHeight(), 2, FontSet.outlineFont);
		} else {
			FontSet.nameFont.drawString(g, playerName, posX, posY
					- 45 - FontSet.outlineFont.getHeight(), 2,  FontSet.outlineFont);
		}

	}

}
