package game2;

import game2.coreLG.GameCanvas;

/**
 * A chat bubble over a player for a number of frames. It lives in GameCanvas.animations, which
 * the map and battle screens paint in map coordinates; a new bubble replaces the player's last.
 */
public final class ChallengeDialog extends CanvasEffect {
	private Player player;
	private String[] lines;
	private int ticks;

	public final void show(int ticks, Player player, String text) {
		this.ticks = ticks;
		this.player = player;
		// Wrapped to 100 px once here, not on every paint.
		this.lines = FontSet.normalFont.wrap(text, 100);
		// Walks backwards so a removal does not skip the next element.
		for (int i = GameCanvas.animations.size() - 1; i >= 0; i--) {
			Object other = GameCanvas.animations.elementAt(i);
			if (other instanceof ChallengeDialog && ((ChallengeDialog) other).player == player) {
				GameCanvas.animations.removeElementAt(i);
			}
		}
		GameCanvas.animations.addElement(this);
	}

	public final void paint(Graphics g) {
		// ticks counts paints: a bubble shown with 30 draws 30 times, then removes itself.
		if (--ticks < 0) {
			GameCanvas.animations.removeElement(this);
			return;
		}
		int lineH = FontSet.normalFont.getHeight();
		int w = 0;
		for (int i = 0; i < lines.length; i++) {
			w = Math.max(w, FontSet.normalFont.getWidth(lines[i]));
		}
		w += 8;
		int h = lines.length * lineH + 6;
		int x = player.posX - w / 2;
		// The bubble's bottom sits 60 px above posY. The two small rectangles below it form the
		// tail.
		int y = player.posY - 60 - h;
		g.setColor(0x000000);
		g.fillRect(x - 1, y - 1, w + 2, h + 2);
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, w, h);
		g.fillRect(player.posX - 3, y + h, 6, 3);
		g.fillRect(player.posX - 1, y + h + 3, 2, 3);
		for (int i = 0; i < lines.length; i++) {
			FontSet.normalFont.drawString(g, lines[i], player.posX, y + 3 + i * lineH, 2);
		}
	}
}
