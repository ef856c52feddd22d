/*
 * Shows a loading screen with the logo, a spinner and one randomly chosen tip wrapped to the panel
 * width. A single shared instance is created on demand. show picks a new tip and must run before
 * render, which reads the wrapped lines.
 */
package game;

import game.coreLG.GameCore;

public final class TipsScreen extends DialogBase {

	private static TipsScreen instance;
	private static String[] tipLines;
	public static int tipIndex;
	public static String[] tips;

	public static TipsScreen getInstance() {
		if (instance == null) {
			instance = new TipsScreen();
		}
		return instance;
	}

	public final void render(Attribute graphics) {
		Background.paint(graphics);
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
		graphics.drawImage(TrainingScreen.logoImage, GameCore.halfWidth, GameCore.halfHeight - 30,
				3);
		GameCore.drawLoadingIcon(GameCore.halfWidth, GameCore.halfHeight + 40, graphics);
		// Wrapped lines are stacked 20 pixels apart, starting 60 pixels below the centre.
		for (int i = 0; i < tipLines.length; i++) {
			Fonts.drawText(graphics, tipLines[i], GameCore.halfWidth, GameCore.halfHeight + 60
					+ i * 20, 2);
		}
	}

	public static void pickTip() {
		// Takes an index from DebugLog.random(0, 7) into the eight built-in tips and wraps that
		// tip to panelWidth-30.
		tipIndex = DebugLog.random(0, 7);
		tipLines = Fonts.textFont.splitLines(tips[tipIndex],
				panelWidth - 30);
	}

	public final void show() {
		// Showing the screen while it is already current is ignored, so the tip does not change;
		// otherwise the effect and item lists are emptied first.
		if (GameCore.currentScreen == this) {
			return;
		}
		TrainingScreen.effects.removeAllElements();
		MapScreen.items.removeAllElements();
		pickTip();
		super.show();
	}

	public static void clears() {
		instance = null;
		tipLines = null;
		tipIndex = (int) 0;
		tips = null;
	}

	static {
		// clears nulls tips, so cinitclone must run again before pickTip.
		Static.regClass(51);
		cinitclone();
	}

	public static void cinitclone() {
		tips = (new String[] { "Level 2 đến Đội trưởng để nạp tiền",
				"Sử dụng balo để mang được nhiều vật phẩm",
				"Cần quan sát tốc độ gió trước khi bắn",
				"Thời gian nạp đạn của súng là chìa khoá chiến thắng",
				"Khảm nạm trang bị để tăng tấn công",
				"Level 5 mới có thể đấu boss", "Đăng nhập mỗi ngày để nhận thưởng",
				"Không cung cấp thông tin tài khoản cho bất kỳ ai" });
	}
}
