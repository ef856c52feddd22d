/*
 * Base class for game screens, with static state shared by all of them: popup and button images
 * loaded by loadImages, panel drawing helpers built from 22-pixel tiles, and the default
 * soft-button size. Each screen has left, centre and right buttons that updateButtons or
 * updateDialogButtons fire from keys 12, 5 and 13, or from touches judged by isTouched. show
 * clears all input before making the screen current. clears resets every static, so loadImages and
 * the size setup must run again before drawing.
 */
package game2;

import game2.coreLG.GameCanvas;

import javax.microedition.lcdui.Image;

public abstract class UiScreen {
	
	
	/**
	 * The width of the main window.
	 */
	public static int screenWidth;
	/**
	 * The height of the main window.
	 */
	public static int screenHeight;
	/**
	 * Default size of the bottom soft-key slots used by isTouched: 76 by 25 after cinitclone and 0
	 * after clears.
	 */
	public static int screenMargin;
	public static int buttonWidth;
	public static int buttonHeight;
	/**
	 * Drawn every 50 pixels along the bottom strip by drawBackdrop.
	 */
	private static Image barTile;
	/**
	 * Corner and edge tiles for drawPanel and drawPanelSized, placed on a 22-pixel grid; the alt
	 * set below serves drawPanelAlt.
	 */
	private static Image panelTopLeft;
	private static Image panelTop;
	private static Image panelTopRight;
	private static Image panelLeft;
	private static Image panelRight;
	private static Image panelBottomRight;
	private static Image panelBottom;
	private static Image panelBottomLeft;
	private static Image altTopLeft;
	private static Image altTop;
	private static Image altTopRight;
	private static Image altLeft;
	private static Image altRight;
	private static Image altBottomRight;
	private static Image altBottom;
	private static Image altBottomLeft;

	/**
	 * The left button image.
	 */
	public static Image btn0Left;
	/**
	 * The right button image.
	 */
	public static Image btn0Right;
	/**
	 * The middle button image.
	 */
	public static Image btn0Mid;
	public static Image btn1Left;
	public static Image btn1Mid;
	public static Image btn1Right;

	/**
	 * Touch flags, cleared by resetInput and clears.
	 */
	public static boolean touchHeld;
	public static boolean touchFired;

	public static boolean touchReleased;

	public static boolean touchLocked;

	/**
	 * Written by isTouched when the pointer is over a slot, and set to -1 by updateButtons when a
	 * button fires; clears sets it to 0 rather than the -1 cinitclone uses.
	 */
	public static int focusIndex;

	/**
	 * Soft keys of this screen; any of them may be null, and every perform call checks for that
	 * first.
	 */
	public Button leftButton;
	public Button centerButton;
	public Button rightButton;

	static {
		// Calls Static.regClass, then sets the button defaults.
		Static.regClass(44);
		cinitclone();
	}

	/**
	 * Loads all of the images used by the GUI.
	 */
	public static void loadImages() {
		// One try block covers every load, so a failure stops at that image and leaves the later
		// fields as they were.
		try {
			GameCanvas.loadImage("/cup.png");
			barTile = GameCanvas.loadImage("/gui2/cmd.png");
			panelTopLeft = GameCanvas.loadImage("/gui2/popup00.png");
			panelTop = GameCanvas.loadImage("/gui2/popup01.png");
			panelTopRight = GameCanvas.loadImage("/gui2/popup02.png");
			panelLeft = GameCanvas.loadImage("/gui2/popup03.png");
			panelRight = GameCanvas.loadImage("/gui2/popup04.png");
			panelBottomRight = GameCanvas.loadImage("/gui2/popup05.png");
			panelBottom = GameCanvas.loadImage("/gui2/popup06.png");
			panelBottomLeft = GameCanvas.loadImage("/gui2/popup07.png");
			altTopLeft = GameCanvas.loadImage("/gui2/popup10.png");
			altTop = GameCanvas.loadImage("/gui2/popup11.png");
			altTopRight = GameCanvas.loadImage("/gui2/popup12.png");
			altLeft = GameCanvas.loadImage("/gui2/popup13.png");
			altRight = GameCanvas.loadImage("/gui2/popup14.png");
			altBottomRight = GameCanvas.loadImage("/gui2/popup15.png");
			altBottom = GameCanvas.loadImage("/gui2/popup16.png");
			altBottomLeft = GameCanvas.loadImage("/gui2/popup17.png");
			btn0Left = GameCanvas.loadImage("/gui2/btn0left.png");
			btn0Mid = GameCanvas.loadImage("/gui2/btn0mid.png");
			btn0Right = GameCanvas.loadImage("/gui2/btn0right.png");
			btn1Left = GameCanvas.loadImage("/gui2/btn1left.png");
			btn1Mid = GameCanvas.loadImage("/gui2/btn1mid.png");
			btn1Right = GameCanvas.loadImage("/gui2/btn1right.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void drawBackdrop(Graphics g) {
		// Draws screenWidth/50 + 1 tiles so the last one reaches the edge: a width of 240 gives 5
		// tiles covering 0 to 250.
		for (int i = 0; i < screenWidth / 50 + 1; i++) {
			g.drawImage(barTile, i * 50, screenHeight - 20, 0);
		}
	}

	public void draw(Graphics g) {
		// Undoes any translation left by earlier drawing, so the clip and the buttons use screen
		// coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, screenWidth, screenHeight);

		boolean inTextBox = GameCanvas.textBoxOpen;
		// Buttons are hidden while a popup or the menu covers the screen.
		if (GameCanvas.popup == null && !GameCanvas.menu.isShowing) {
			ButtonRenderer.paint(g, leftButton, centerButton, rightButton);
		}
	}

	
	/**
	 * Empty hook for subclasses.
	 */
	public void onEnter() {
		
	}
	
	


	public final boolean isActive() {
		if (GameCanvas.currentScreen == this) {
			return true;
		}
		return false;
	}

	public void updateButtons() {		
			// Centre, left and right are each tested on their own, so one call can fire more than
			// one button. The key flag is cleared so that a press fires once, and tapFlag is
			// cleared so that the same pointer release cannot pass isTouched again. The touch test
			// looks at the current screen's buttons, while perform runs on this screen's own.
			if (GameCanvas.keyPressed[5]
					|| isTouched(GameCanvas.currentScreen.centerButton)) {

				GameCanvas.keyPressed[5] = false;

				focusIndex = -1;
				GameCanvas.tapFlag = false;
				if (centerButton != null) {
					centerButton.perform();
				}
			}

			if (GameCanvas.keyPressed[12]
					|| isTouched(GameCanvas.currentScreen.leftButton)) {
				GameCanvas.keyPressed[12] = false;

				focusIndex = -1;
				GameCanvas.tapFlag = false;
				if (leftButton != null) {
					leftButton.perform();
				}
			}

			if (GameCanvas.keyPressed[13]
					|| isTouched(GameCanvas.currentScreen.rightButton)) {
				GameCanvas.keyPressed[13] = false;

				focusIndex = -1;
				GameCanvas.tapFlag = false;
				if (rightButton != null) {
					rightButton.perform();
				}
			}
		
	}

	/**
	 * The soft keys of a dialog shown over the current screen: its own buttons, one per tick (left
	 * 12, right 13, centre 5), rather than the current screen's as in updateButtons.
	 */
	protected final void updateDialogButtons() {
		// The else-if chain fires at most one button per call, testing left first.
		if (GameCanvas.keyPressed[12] || isTouched(leftButton)) {
			GameCanvas.keyPressed[12] = false;
			GameCanvas.tapFlag = false;
			if (leftButton != null) {
				leftButton.perform();
			}
		} else if (GameCanvas.keyPressed[13] || isTouched(rightButton)) {
			GameCanvas.keyPressed[13] = false;
			GameCanvas.tapFlag = false;
			if (rightButton != null) {
				rightButton.perform();
			}
		} else if (GameCanvas.keyPressed[5] || isTouched(centerButton)) {
			GameCanvas.keyPressed[5] = false;
			GameCanvas.tapFlag = false;
			if (centerButton != null) {
				centerButton.perform();
			}
		}
	}

	public static void resetInput() {
		// held is indexed with keyPressed's length, so it must be at least as long.
		for (int i = 0; i < GameCanvas.keyPressed.length; i++) {
			GameCanvas.held[i] = GameCanvas.keyPressed[i] = false;
		}
		 touchHeld  = false;
		 touchFired = false;
		 touchReleased = false;
		 touchLocked = false;	
	}
	
	
	public void show() {		
		// Input is cleared before the switch, so a key or tap still set from the old screen does
		// not fire a button on this one.
		resetInput();
		GameCanvas.clearPointer();
		GameCanvas.currentScreen = this;		
	}

	/**
	 * Empty key hook for subclasses.
	 */
	public void onKey(int id){
		
	}
	
	/**
	 * A button with nonzero width and height tests its own bounds. Otherwise fixed bottom slots
	 * are used. With a 240 by 320 screen and a 76 by 25 button, the slots are left 0 to 76, center
	 * 82 to 158 and right 164 to 240. Each runs from y 290 to 325, reaching 5 pixels below the
	 * screen. Hovering sets focusIndex; it returns true only on a pointer release while
	 * tapFlag is set.
	 */
	public static boolean isTouched(Button button) {
				
		if (button == null) {
			return false;
		} else if (button.width != 0 && button.height != 0) {
			return button.isPressed();
		}

		// While a popup is open, its slots are tested whatever button was passed. Hovering any
		// slot moves focusIndex, but the method returns true only when the passed button is the
		// one in that slot.
		if (GameCanvas.popup != null) {
			if (GameCanvas.popup.centerButton != null
					&& GameCanvas.isPointerIn((GameCanvas.width - buttonWidth) >> 1,
							GameCanvas.height - buttonHeight - 5,
							buttonWidth, buttonHeight + 10)) {
				focusIndex = 1;
				if (button == GameCanvas.popup.centerButton && GameCanvas.pointerReleased
						&& GameCanvas.tapFlag) {
					return true;
				}
			}

			if (GameCanvas.popup.leftButton != null
					&& GameCanvas.isPointerIn(0, GameCanvas.height
							- buttonHeight - 5, buttonWidth,
							buttonHeight + 10)) {
				focusIndex = 0;
				if (button == GameCanvas.popup.leftButton && GameCanvas.pointerReleased
						&& GameCanvas.tapFlag) {
					return true;
				}
			}

			if (GameCanvas.popup.rightButton != null
					&& GameCanvas.isPointerIn(GameCanvas.width - buttonWidth, GameCanvas.height
							- buttonHeight - 5, buttonWidth,
							buttonHeight + 10)) {
				focusIndex = 2;
				if (button == GameCanvas.popup.rightButton && GameCanvas.pointerReleased
						&& GameCanvas.tapFlag) {
					return true;
				}
			}
		} else {
			// Without a popup, only the slot that matches the passed button is tested.
			if (button == GameCanvas.currentScreen.leftButton
					&& GameCanvas.isPointerIn(0,
							GameCanvas.height - buttonHeight
									- 5, buttonWidth, buttonHeight + 10)) {
				focusIndex = 0;
				if (GameCanvas.pointerReleased && GameCanvas.tapFlag) {
					return true;
				}
			}
			if (button == GameCanvas.currentScreen.rightButton
					&& GameCanvas.isPointerIn(GameCanvas.width - buttonWidth, GameCanvas.height
							- buttonHeight - 5, buttonWidth,
							buttonHeight + 10)) {
				focusIndex = 2;
				if (GameCanvas.pointerReleased && GameCanvas.tapFlag) {
					return true;
				}
			}
			if (button == GameCanvas.currentScreen.centerButton
					&& GameCanvas.isPointerIn((GameCanvas.width - buttonWidth) >> 1,
							GameCanvas.height - buttonHeight - 5,
							buttonWidth, buttonHeight + 10)) {
				focusIndex = 1;
				if (GameCanvas.pointerReleased && GameCanvas.tapFlag) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Renders a panel 96 pixels wide whose height grows with the number of rows.
	 *
	 * @param g The graphics object to render with
	 */
	public static void drawPanel(Graphics g, int gridx, int gridy, int rows) {
		// With rows 3 the height is 3*26+20 = 98. The top and bottom edges get three tiles at 22,
		// 44 and 66, and the right corner sits at 74, overlapping the last one. Side tiles run
		// h/22 - 1 = 3 times: at 22 and 44, then the last is pinned to h - 44 = 54 so it meets the
		// bottom corner. The fill covers 22,22 to 74,76 inside the border.
		int height = rows;

		int w = 96;
		int h = height * 26 + 0x14;
		int x = gridx;
		int y = gridy;

		g.drawImage(panelTopLeft, x, y, 0);
		for (int i = 0; i < 3; i++) {
			g.drawImage(panelTop, x + 0x16 + i * 0x16, y, 0);
			g.drawImage(panelBottom, x + 0x16 + i * 0x16, y + h - 0x16,
					0);
		}
		g.drawImage(panelTopRight, x + w - 0x16, y, 0);

		for (int i = 0; i < h / 0x16 - 1; i++) {
			if (i == h / 0x16 - 0x02) {
				g.drawImage(panelLeft, x, y + (h - 0x16 * 2), 0);
				g.drawImage(panelRight, x + w - 0x16, y + (h - 0x16 * 2), 0);
			} else {
				g.drawImage(panelLeft, x, y + 0x16 + i * 0x16, 0);
				g.drawImage(panelRight, x + w - 0x16, y + 0x16 + i * 0x16, 0);
			}
		}

		g.drawImage(panelBottomLeft, x, y + h - 0x16, 0);
		g.drawImage(panelBottomRight, x + w - 0x16, y + h - 0x16, 0);

		g.setColor(0x9DE0);
		g.fillRect(x + 0x16, y + 0x16, w - 0x16 - 0x16, h
				- 0x16 - 0x16);
	}

	public static void drawPanelSized(Graphics g, int x, int y, int width, int height) {
		int w;
		w = width;
		// A width of 200 gives gridx 8: seven top tiles at 22 to 154, then one more at width - 44
		// = 156 closes the gap before the corner at 178. A height of 100 gives gridy 3: side tiles
		// at 22 and 44, with the last moved to height - 44 = 56. The fill spans width - 44 by
		// height - 44.
		int gridx = width / 0x16 - 1;// width/22
		int gridy = height / 0x16 - 1;// height/22

		g.drawImage(panelTopLeft, x, y, 0);
		for (int i = 0; i < gridx - 1; i++) {
			g.drawImage(panelTop, x + 0x16 + i * 0x16, y, 0);
			g.drawImage(panelBottom, x + 0x16 + i * 0x16, y + height - 0x16, 0);
		}
		g.drawImage(panelTop, x + width - 44, y, 0);
		g.drawImage(panelBottom, x + width - 44, y + height - 0x16, 0);

		g.drawImage(panelTopRight, x + w - 0x16, y, 0);

		for (int i = 0; i < gridy; i++) {
			if (i == gridy - 1) {
				g.drawImage(panelLeft, x, y + (height - 0x16 * 2), 0);
				g.drawImage(panelRight, x + w - 0x16, y + (height - 0x16 * 2), 0);
			} else {
				g.drawImage(panelLeft, x, y + 0x16 + i * 0x16, 0);
				g.drawImage(panelRight, x + w - 0x16, y + 0x16 + i * 0x16, 0);
			}
		}

		g.drawImage(panelBottomLeft, x, y + height - 0x16, 0);
		g.drawImage(panelBottomRight, x + w - 0x16, y + height - 0x16, 0);

		g.setColor(0x9DE0);
		g.fillRect(x + 0x16, y + 0x16, w - 0x16 - 0x16, height
				- 0x16 - 0x16);
	}

	/**
	 * Renders a panel with an alternative colour scheme.
	 *
	 * @param g The graphics object to render with
	 */
	public static void drawPanelAlt(Graphics g, int x, int y, int width, int height) {
		int w;
		w = width;
		// Same layout as drawPanelSized with the alt tiles and a light fill. A width under 44
		// gives a gridx of 0 or less, so the loop draws no middle edge tiles and only the fixed
		// ones appear.
		int gridx = width / 0x16 - 1;// width/22
		int gridy = height / 0x16 - 1;// height/22

		g.drawImage(altTopLeft, x, y, 0);
		for (int i = 0; i < gridx - 1; i++) {
			g.drawImage(altTop, x + 0x16 + i * 0x16, y, 0);
			g.drawImage(altBottom, x + 0x16 + i * 0x16, y + height - 0x16, 0);
		}
		g.drawImage(altTop, x + width - 44, y, 0);
		g.drawImage(altBottom, x + width - 44, y + height - 0x16, 0);

		g.drawImage(altTopRight, x + w - 0x16, y, 0);

		for (int i = 0; i < gridy; i++) {
			if (i == gridy - 1) {
				g.drawImage(altLeft, x, y + (height - 0x16 * 2), 0);
				g.drawImage(altRight, x + w - 0x16, y + (height - 0x16 * 2), 0);
			} else {
				g.drawImage(altLeft, x, y + 0x16 + i * 0x16, 0);
				g.drawImage(altRight, x + w - 0x16, y + 0x16 + i * 0x16, 0);
			}

		}
		g.drawImage(altBottomLeft, x, y + height - 0x16, 0);
		g.drawImage(altBottomRight, x + w - 0x16, y + height - 0x16, 0);

		g.setColor(0xFFE1B8);
		g.fillRect(x + 0x16, y + 0x16, w - 0x16 - 0x16, height
				- 0x16 - 0x16);
	}

	/**
	 * @return Whether the tick counter has reached 48
	 */
	public static boolean isReady() {
		if (Config.ticks >= 2 * 24) {
			return true;
		}
		return false;
	}

	/**
	 * @return Whether the tick counter has reached 48 and the frame count is even
	 */
	public static boolean isBlinkReady() {
		// gameTick % 2 alternates each frame, so once ticks reach 48 this is true every other
		// frame.
		if (Config.ticks >= 2 * 24
				&& GameCanvas.gameTick % 2 == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Runs from the static block; calling it after clears restores these three defaults.
	 */
	public static void cinitclone(){
		/**
		 * The default width of a button.
		 */
		buttonWidth = 0x4c;
		/**
		 * The default height of a button.
		 */
		buttonHeight = 0x19;
		// 0 left, 1 center, 2 right, -1 none
		focusIndex = -1;
	}

	/**
	 * Returns every static to zero or null and drops the image references. loadImages and the
	 * screen size must be set again before panels or buttons are drawn.
	 */
	public static void clears() {
		screenWidth = 0;
		screenHeight = 0;
		screenMargin = 0;
		buttonWidth = 0;
		buttonHeight = 0;
		barTile = null;
		panelTopLeft = null;
		panelTop = null;
		panelTopRight = null;
		panelLeft = null;
		panelRight = null;
		panelBottomRight = null;
		panelBottom = null;
		panelBottomLeft = null;
		altTopLeft = null;
		altTop = null;
		altTopRight = null;
		altLeft = null;
		altRight = null;
		altBottomRight = null;
		altBottom = null;
		altBottomLeft = null;
		btn0Left = null;
		btn0Right = null;
		btn0Mid = null;
		btn1Left = null;
		btn1Mid = null;
		btn1Right = null;
		touchHeld = false;
		touchFired = false;
		touchReleased = false;
		touchLocked = false;
		focusIndex = 0;
	}
}
