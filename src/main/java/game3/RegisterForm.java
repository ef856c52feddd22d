/*
 * A registration screen that collects nine personal-detail text fields and submits them to the
 * server in one request. The constructor builds the fields and two buttons, and render recomputes
 * every field position each frame inside a 240x233 panel before painting, so the positions set in
 * the constructor do not last. In keypad mode, focusIndex (0 to 8) picks the single focused field
 * through updateFocus. handleInput moves that index and points the right soft button at the
 * focused field's action button, and onKey passes keys to the first focused field it finds. The
 * two buttons send action ids 1 and 2 back to onEvent, which submits the form or returns to login.
 */
package game3;

import game3.coreLG.Game;

public final class RegisterForm extends Screen implements ActionListener {
   private TextField nameField;
   private TextField birthDayField;
   private TextField birthMonthField;
   private TextField birthYearField;
   private TextField addressField;
   private TextField idNumberField;
   private TextField issueDateField;
   private TextField issuePlaceField;
   private TextField phoneField;
   private static boolean loaded = false;
   /**
    * Index into the order used by updateFocus: name, birth day, month, year, address, ID number,
    * issue date, issue place, phone. It is -1 on touch devices, which matches no case there.
    */
   private int focusIndex;
   private boolean dirty = false;
   private Button exitButton;
   private int startY;
   private Button okButton;
   private int panelX;
   /**
    * Starts at 130, is set to 5 by the constructor, and is recomputed by render whenever no dialog
    * is open.
    */
   private int panelY = 130;
   private int fieldWidth;

   static {
      Static.regClass(49);
      cinitclone();
   }

   public static void cinitclone() {
      loaded = false;
      int[] values = new int[]{0, 8, 2, 6, 9};
   }

   /**
    * On touch devices updateFocus is not called, so the focused flags keep their earlier values;
    * after construction that leaves the name field focused. Otherwise focus is reset to the name
    * field and every other field is cleared.
    */
   public final void enter() {
      if (Game.isTouch) {
         this.focusIndex = -1;
      } else {
         this.focusIndex = 0;
         this.updateFocus();
      }

      super.enter();
   }

   /**
    * The mode byte only matters when it equals 1, which fills each field with sample text; any
    * other value leaves all fields empty.
    */
   public RegisterForm(byte mode) {
      int halfHeight = Game.halfScreenHeight;
      int screenWidth = Game.screenWidth;
      // Starts one text line plus 5 px above the vertical centre, is forced to 20 on screens 160
      // px tall or less, and then moves down 35 further on.
      this.startY = Game.halfScreenHeight - Screen.depth - 5;
      if (Game.screenHeight <= 160) {
         this.startY = 20;
      }

      // mode 1 pre-fills every field with sample values
      this.phoneField = new TextField();
      // inputType 1 is set on the phone, date and ID-number fields, and 0 on the name, address and
      // issue-place fields.
      this.phoneField.inputType = 1;
      this.phoneField.width = 220;
      // Each box is the font depth plus 2 px tall; every field uses this height.
      this.phoneField.height = Screen.depth + 2;
      this.phoneField.hint = "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i/ \u0111\u1ecba ch\u1ec9 email";
      if (mode == 1) {
         this.phoneField.setText("01234567890");
      }

      this.nameField = new TextField();
      this.nameField.width = 220;
      this.nameField.height = Screen.depth + 2;
      // Starts focused to match the focusIndex of 0 set below.
      this.nameField.focused = true;
      this.nameField.hint = "H\u1ecd v\u00e0 t\u00ean";
      if (mode == 1) {
         this.nameField.setText("Nguy\u1ec5n V\u0103n A");
      }

      this.nameField.inputType = 0;
      this.birthDayField = new TextField();
      this.birthDayField.inputType = 1;
      this.birthDayField.width = 70;
      this.birthDayField.height = Screen.depth + 2;
      this.birthDayField.hint = "Ng\u00e0y sinh";
      if (mode == 1) {
         this.birthDayField.setText("01");
      }

      this.birthMonthField = new TextField();
      this.birthMonthField.inputType = 1;
      this.birthMonthField.width = 70;
      this.birthMonthField.height = Screen.depth + 2;
      this.birthMonthField.hint = "Th\u00e1ng sinh";
      if (mode == 1) {
         this.birthMonthField.setText("01");
      }

      this.birthYearField = new TextField();
      this.birthYearField.inputType = 1;
      this.birthYearField.width = 70;
      this.birthYearField.height = Screen.depth + 2;
      this.birthYearField.hint = "N\u0103m sinh";
      if (mode == 1) {
         this.birthYearField.setText("1990");
      }

      this.addressField = new TextField();
      this.addressField.inputType = 0;
      this.addressField.width = 220;
      this.addressField.height = Screen.depth + 2;
      this.addressField.hint = "\u0110\u1ecba ch\u1ec9 \u0111\u0103ng k\u00fd th\u01b0\u1eddng tr\u00fa";
      if (mode == 1) {
         this.addressField.setText("123 \u0111\u01b0\u1eddng s\u1ed1 1, Qu\u1eadn 1, TP.HCM");
      }

      this.idNumberField = new TextField();
      this.idNumberField.inputType = 1;
      this.idNumberField.width = 220;
      this.idNumberField.height = Screen.depth + 2;
      this.idNumberField.hint = "S\u1ed1 Ch\u1ee9ng minh nh\u00e2n d\u00e2n ho\u1eb7c s\u1ed1 h\u1ed9 chi\u1ebfu";
      if (mode == 1) {
         this.idNumberField.setText("123456789");
      }

      this.issueDateField = new TextField();
      this.issueDateField.inputType = 1;
      this.issueDateField.width = 220;
      this.issueDateField.height = Screen.depth + 2;
      this.issueDateField.hint = "Ng\u00e0y c\u1ea5p";
      if (mode == 1) {
         this.issueDateField.setText("01/01/2005");
      }

      this.issuePlaceField = new TextField();
      this.issuePlaceField.inputType = 0;
      this.issuePlaceField.width = 220;
      this.issuePlaceField.height = Screen.depth + 2;
      this.issuePlaceField.hint = "N\u01a1i c\u1ea5p";
      if (mode == 1) {
         this.issuePlaceField.setText("TP.HCM");
      }

      this.startY += 35;
      this.focusIndex = 0;
      this.fieldWidth = 170;
      int offset = Game.layoutOffset;
      int nameY = this.nameField.y;
      // The panel is 184 px wide, or 152 when the screen is 184 px or narrower. On a 240-px screen
      // it is centred at panelX = 120 - 92 = 28.
      int panelWidth = 184;
      if (184 >= Game.screenWidth) {
         panelWidth = 152;
      }

      this.panelX = Game.screenWidth / 2 - panelWidth / 2;
      this.panelY = 5;
      if (Game.screenWidth < 200) {
         int smallNameY = this.nameField.y;
      }

      this.nameField.x = this.panelX + 10;
      this.nameField.y = this.panelY + 20;
      // Passing this as the listener routes presses to onEvent, with 1 for this button and 2 for
      // the exit button.
      this.okButton = new Button(ItemData.registerText(), this, 1, null);
      this.okButton.x = 260;
      this.okButton.y = Game.screenHeight - 60;
      this.exitButton = new Button("Tho\u00e1t", this, 2, null);
      this.exitButton.x = 260;
      this.exitButton.y = Game.screenHeight - 30;
      // Screens narrower than 250 px put both buttons side by side on one bottom row. At 240 px
      // wide, OK sits at x 40 and exit at x 130, both 25 px above the bottom.
      if (Game.screenWidth < 250) {
         this.okButton.x = Game.screenWidth / 2 - 80;
         this.exitButton.x = Game.screenWidth / 2 + 10;
         this.okButton.y = Game.screenHeight - 25;
         this.exitButton.y = Game.screenHeight - 25;
      }

      // OK becomes the middle soft key and exit the left one; tick sets the same pair again on
      // every frame.
      this.middleButton = this.okButton;
      this.leftButton = this.exitButton;
   }

   /**
    * Advances each of the nine fields every frame, whether or not it has focus.
    */
   public final void tick() {
      this.nameField.update();
      this.birthDayField.update();
      this.birthMonthField.update();
      this.birthYearField.update();
      this.addressField.update();
      this.idNumberField.update();
      this.issuePlaceField.update();
      this.phoneField.update();
      this.issueDateField.update();
      boolean touch = Game.isTouch;

      this.middleButton = this.okButton;
      this.leftButton = this.exitButton;
   }

   /**
    * The background is always drawn first. When DetailPanel.active is set, the method returns at
    * once, so neither the form nor super.render is drawn that frame.
    */
   public final void render(Graphics g) {
      Background.paint(g);
      int nameY = this.nameField.y;
      int screenHeight = Game.screenHeight;
      if (DetailPanel.active != null) {
         return;
      }

      DetailPanel panel = DetailPanel.instance;
      if (Game.currentDialog == null) {
         // Narrow screens centre the 240-px panel: at 240 wide panelX is 0, and at 176 wide it is
         // -32. panelY centres the 233-px height, so a 320-px-tall screen gives 43.
         this.panelX = 5;
         if (Game.screenWidth < 260) {
            this.panelX = (Game.screenWidth - 240) / 2;
         }

         this.panelY = (Game.screenHeight - 233) / 2;
         Screen.drawPanelSized(g, this.panelX, this.panelY, 240, 233);
         // Fields stack 30 px apart from 15 px below the panel top: phone, name, a birth-date row,
         // address, ID, issue date, issue place. The last one sits at panelY + 195.
         this.phoneField.x = this.panelX + 10;
         this.phoneField.y = this.panelY + 15;
         this.nameField.x = this.phoneField.x;
         this.nameField.y = this.phoneField.y + 30;
         this.birthDayField.x = this.panelX + 10;
         this.birthDayField.y = this.nameField.y + 30;
         // The three 70-px date boxes are placed 75 px apart, which leaves a 5-px gap between
         // them.
         this.birthMonthField.x = this.birthDayField.x + 75;
         this.birthMonthField.y = this.birthDayField.y;
         this.birthYearField.x = this.birthMonthField.x + 75;
         this.birthYearField.y = this.birthMonthField.y;
         this.addressField.x = this.nameField.x;
         this.addressField.y = this.birthDayField.y + 30;
         this.idNumberField.x = this.nameField.x;
         this.idNumberField.y = this.addressField.y + 30;
         this.issueDateField.x = this.nameField.x;
         this.issueDateField.y = this.idNumberField.y + 30;
         this.issuePlaceField.x = this.nameField.x;
         this.issuePlaceField.y = this.issueDateField.y + 30;
         this.nameField.paint(g);
         this.birthDayField.paint(g);
         this.birthMonthField.paint(g);
         this.birthYearField.paint(g);
         this.addressField.paint(g);
         this.idNumberField.paint(g);
         this.issueDateField.paint(g);
         this.issuePlaceField.paint(g);
         this.phoneField.paint(g);
         // Text labels are drawn only on screens under 176 px wide, 35 px left of their field and
         // 7 px below its top.
         if (Game.screenWidth < 176) {
            Fonts.smallFont.drawString(g, ItemData.nameText() + ":", this.nameField.x - 35, this.nameField.y + 7, 0);
            Fonts.smallFont.drawString(g, ItemData.birthDateText() + ":", this.birthDayField.x - 35, this.birthDayField.y + 7, 0);
            Fonts.smallFont.drawString(g, "M\u00e1y ch\u1ee7: " + (String) null, Game.screenWidth / 2, this.birthDayField.y + 32, 2);
         }
      }

      String version = "3.7.1";
      // A small filled box near the top-right corner sits behind the version text, which is drawn
      // 22 px in from the right edge.
      g.setColor(8567981);
      g.fillRect(Game.screenWidth - 40, 4, 36, 11);
      Fonts.tinyFont.drawString(g, version, Game.screenWidth - 22, 4, 2);
      Game.paintOverlay(g);
      // Screens wider than 250 px get the notice as three lines at x 260. Narrower screens get two
      // lines at half the screen width.
      if (Game.screenWidth > 250) {
         Fonts.normalFont.drawStringBorder(g, "D\u01b0\u1edbi 18 tu\u1ed5i", 260, 10, 0, Fonts.outlineColor);
         Fonts.normalFont.drawStringBorder(g, "ch\u1ec9 c\u00f3 th\u1ec3 ch\u01a1i", 260, 25, 0, Fonts.outlineColor);
         Fonts.normalFont.drawStringBorder(g, "180 ph\u00fat 1 ng\u00e0y", 260, 40, 0, Fonts.outlineColor);
      } else {
         Fonts.normalFont.drawStringBorder(g, "D\u01b0\u1edbi 18 tu\u1ed5i ch\u1ec9 c\u00f3 th\u1ec3 ch\u01a1i", Game.screenWidth / 2, 5, 2, Fonts.outlineColor);
         Fonts.normalFont.drawStringBorder(g, "180 ph\u00fat 1 ng\u00e0y", Game.screenWidth / 2, 15, 2, Fonts.outlineColor);
      }

      super.render(g);
   }

   /**
    * Clears the focused flag on all nine fields and then sets exactly one. An index outside 0 to
    * 8, such as the touch value -1, leaves no field focused.
    */
   private void updateFocus() {
      this.nameField.focused = false;
      this.birthDayField.focused = false;
      this.birthMonthField.focused = false;
      this.birthYearField.focused = false;
      this.addressField.focused = false;
      this.idNumberField.focused = false;
      this.issueDateField.focused = false;
      this.issuePlaceField.focused = false;
      this.phoneField.focused = false;
      switch(this.focusIndex) {
      case 0:
         this.nameField.focused = true;
         return;
      case 1:
         this.birthDayField.focused = true;
         return;
      case 2:
         this.birthMonthField.focused = true;
         return;
      case 3:
         this.birthYearField.focused = true;
         return;
      case 4:
         this.addressField.focused = true;
         return;
      case 5:
         this.idNumberField.focused = true;
         return;
      case 6:
         this.issueDateField.focused = true;
         return;
      case 7:
         this.issuePlaceField.focused = true;
         return;
      case 8:
         this.phoneField.focused = true;
         break;
      default:
         break;
      }

   }

   public final void handleInput() {
      // In keypad mode the right soft key becomes the action button of the first focused field,
      // checked in the same order as updateFocus.
      if (!Game.isTouch) {
         if (this.nameField.focused) {
            this.rightButton = this.nameField.actionButton;
         } else if (this.birthDayField.focused) {
            this.rightButton = this.birthDayField.actionButton;
         } else if (this.birthMonthField.focused) {
            this.rightButton = this.birthMonthField.actionButton;
         } else if (this.birthYearField.focused) {
            this.rightButton = this.birthYearField.actionButton;
         } else if (this.addressField.focused) {
            this.rightButton = this.addressField.actionButton;
         } else if (this.idNumberField.focused) {
            this.rightButton = this.idNumberField.actionButton;
         } else if (this.issueDateField.focused) {
            this.rightButton = this.issueDateField.actionButton;
         } else if (this.issuePlaceField.focused) {
            this.rightButton = this.issuePlaceField.actionButton;
         } else if (this.phoneField.focused) {
            this.rightButton = this.phoneField.actionButton;
         }
      }

      // keys 2 and 8 move the focus up and down, wrapping around
      if (Game.keyPressed[2]) {
         --this.focusIndex;
         if (this.focusIndex < 0) {
            this.focusIndex = 8;
         }

         this.updateFocus();
      } else if (Game.keyPressed[8]) {
         ++this.focusIndex;
         if (this.focusIndex > 8) {
            this.focusIndex = 0;
         }

         this.updateFocus();
      }

      // The key state is cleared before super.handleInput runs, so the base class does not see the
      // same up or down press.
      if (Game.keyPressed[2] || Game.keyPressed[8]) {
         Game.clearKeys();
      }

      super.handleInput();
   }

   public final void onEvent(int action, Object param) {
      switch(action) {
      case 1:
         // Only emptiness is checked; the dates, ID and phone are sent exactly as typed. If any
         // one of the nine fields is empty, the alert is shown and nothing is sent.
         if (!this.birthDayField.getText().equals("") && !this.birthMonthField.getText().equals("") && !this.birthYearField.getText().equals("") && !this.addressField.getText().equals("") && !this.idNumberField.getText().equals("") && !this.issueDateField.getText().equals("") && !this.issuePlaceField.getText().equals("") && !this.phoneField.getText().equals("") && !this.nameField.getText().equals("")) {
            Game.showWaiting(ItemData.waitText());
            // The arguments go in the order day, month, year, address, ID, issue date, issue
            // place, phone, name, which is not the on-screen order. Any change must keep the
            // sender's parameter order.
            NetSender.getInstance().sendRegisterFull(this.birthDayField.getText(), this.birthMonthField.getText(), this.birthYearField.getText(), this.addressField.getText(), this.idNumberField.getText(), this.issueDateField.getText(), this.issuePlaceField.getText(), this.phoneField.getText(), this.nameField.getText());
            return;
         }

         Game.showAlert("Vui l\u00f2ng \u0111i\u1ec1n \u0111\u1ea7y \u0111\u1ee7 th\u00f4ng tin");
         return;
      case 2:
         // Settings are reset before the login screen is entered.
         Settings.getInstance().reset();
         Game.loginScreen.enter();
         break;
      default:
         break;
      }

   }

   /**
    * Only the first focused field in this chain gets the key. This order puts the issue date after
    * the phone, unlike updateFocus. The key is always passed on to super.onKey afterwards.
    */
   public final void onKey(int key) {
      if (this.nameField.focused) {
         this.nameField.keyPressed(key);
      } else if (this.birthDayField.focused) {
         this.birthDayField.keyPressed(key);
      } else if (this.birthMonthField.focused) {
         this.birthMonthField.keyPressed(key);
      } else if (this.birthYearField.focused) {
         this.birthYearField.keyPressed(key);
      } else if (this.addressField.focused) {
         this.addressField.keyPressed(key);
      } else if (this.idNumberField.focused) {
         this.idNumberField.keyPressed(key);
      } else if (this.issuePlaceField.focused) {
         this.issuePlaceField.keyPressed(key);
      } else if (this.phoneField.focused) {
         this.phoneField.keyPressed(key);
      } else if (this.issueDateField.focused) {
         this.issueDateField.keyPressed(key);
      }

      super.onKey(key);
   }

   /**
    * Sets the static loaded flag back to false, the same reset cinitclone performs.
    */
   public static void clears() {
      loaded = false;
   }
}
