/*
 * Shows a form of nine text fields that collects a person's name, three-part birth date, address,
 * identity number, its issue date and place, and a phone number or email, then hands the nine
 * values to Sound.getInstance().submit. The constructor builds and sizes the fields and two
 * buttons, render lays them out inside a centered panel every frame, and update plus handleKey
 * drive keyboard focus through selectedIndex and updateSelection. The buttons call back into
 * onAction with id 1 to confirm and id 2 to exit, so those ids must stay in step with the switch
 * there.
 */
package unnamed;

public final class SearchFormScreen extends Screen implements Drawable {

    private InputField nameField;
    private InputField birthDayField;
    private InputField birthMonthField;
    private InputField birthYearField;
    private InputField addressField;
    private InputField idCardField;
    private InputField issueDateField;
    private InputField issuePlaceField;
    private InputField phoneField;
    private Callback confirmButton;
    private Callback exitButton;
    /**
     * Index of the keyboard-focused field, 0 to 8 in the order used by updateSelection; -1 in
     * touch mode means no field was chosen by key navigation.
     */
    private int selectedIndex;
    /**
     * Static flag shared by all instances; only cinitclone and clears write it, and both set it to
     * false.
     */
    private static boolean dirty = false;
    /**
     * The constructor gives panelX and panelY a first value, but render recomputes both on every
     * frame in which the form is drawn.
     */
    private int panelX;
    private int panelY = 130;
    private int listHeight;
    private boolean refreshPending = false;
    /**
     * Starts as fullHeight - rowHeight - 5, or 20 on screens no taller than 160, and the
     * constructor then adds 35; for example fullHeight 320 and rowHeight 20 give 295 + 35 = 330.
     */
    private int panelHeight;

    static {
        // Registers the class with Static before resetting the static state through cinitclone.
        Static.regClass(49);
        cinitclone();
    }

    /**
     * Resets the shared dirty flag; the static initializer calls it once when the class loads.
     */
    public static void cinitclone() {
        dirty = false;
        int[] values = new int[5];
        values[1] = 8;
        values[2] = 2;
        values[3] = 6;
        values[4] = 9;
    }

    /**
     * With keys, focus starts on the name field at index 0; in touch mode updateSelection is
     * skipped, so the focus flags keep whatever they held before.
     */
    public final void onShow() {
        if (GameCore.instance.touchMode) {
            // No field is preselected in touch mode
            this.selectedIndex = -1;
        } else {
            // From -1, a DOWN press moves to 0, while an UP press gives -2, which update wraps to
            // 8.
            this.selectedIndex = 0;
            this.updateSelection();
        }
        super.onShow();
    }

    /**
     * When param0 is 1, every field is prefilled with a fixed value; any other value leaves all
     * fields empty.
     */
    public SearchFormScreen(byte param0) {
        int height = GameCore.instance.screenHeight > 200 ? GameCore.instance.fullHeight : GameCore.instance.fullHeight;
        int width = GameCore.instance.screenWidth;
        int rowHeight = Screen.rowHeight;
        this.panelHeight = GameCore.instance.fullHeight - rowHeight - 5;
        if (GameCore.instance.screenHeight <= 160) {
            this.panelHeight = 20;
        }

        this.phoneField = new InputField();
        InputField field = this.phoneField;
        byte kind = 1;
        // Fields with kind 1 here are phone, the three birth parts, identity number and issue
        // date; name, address and issue place get kind 0.
        field.kind = kind;
        this.phoneField.width = 220;
        this.phoneField.height = Screen.rowHeight + 2;
        this.phoneField.label = "Số điện thoại/ địa chỉ email";
        if (param0 == 1) {
            this.phoneField.setValue("01234567890");
        }

        this.nameField = new InputField();
        this.nameField.width = 220;
        this.nameField.height = Screen.rowHeight + 2;
        this.nameField.focused = true;
        this.nameField.label = "Họ và tên";
        if (param0 == 1) {
            this.nameField.setValue("Nguyễn Văn A");
        }

        this.nameField.kind = 0;
        this.birthDayField = new InputField();
        field = this.birthDayField;
        kind = 1;
        field.kind = kind;
        // The three birth parts are 70 wide so render can place them side by side 75 apart,
        // leaving a 5 pixel gap, where the other fields take a full 220 row.
        this.birthDayField.width = 70;
        this.birthDayField.height = Screen.rowHeight + 2;
        this.birthDayField.label = "Ngày sinh";
        if (param0 == 1) {
            this.birthDayField.setValue("01");
        }

        this.birthMonthField = new InputField();
        field = this.birthMonthField;
        kind = 1;
        field.kind = kind;
        this.birthMonthField.width = 70;
        this.birthMonthField.height = Screen.rowHeight + 2;
        this.birthMonthField.label = "Tháng sinh";
        if (param0 == 1) {
            this.birthMonthField.setValue("01");
        }

        this.birthYearField = new InputField();
        field = this.birthYearField;
        kind = 1;
        field.kind = kind;
        this.birthYearField.width = 70;
        this.birthYearField.height = Screen.rowHeight + 2;
        this.birthYearField.label = "Năm sinh";
        if (param0 == 1) {
            this.birthYearField.setValue("1990");
        }

        this.addressField = new InputField();
        field = this.addressField;
        kind = 0;
        field.kind = kind;
        this.addressField.width = 220;
        this.addressField.height = Screen.rowHeight + 2;
        this.addressField.label = "Địa chỉ đăng ký thường trú";
        if (param0 == 1) {
            this.addressField.setValue("123 đường số 1, Quận 1, TP.HCM");
        }

        this.idCardField = new InputField();
        field = this.idCardField;
        kind = 1;
        field.kind = kind;
        this.idCardField.width = 220;
        this.idCardField.height = Screen.rowHeight + 2;
        this.idCardField.label = "Số Chứng minh nhân dân hoặc số hộ chiếu";
        if (param0 == 1) {
            this.idCardField.setValue("123456789");
        }

        this.issueDateField = new InputField();
        field = this.issueDateField;
        kind = 1;
        field.kind = kind;
        this.issueDateField.width = 220;
        this.issueDateField.height = Screen.rowHeight + 2;
        this.issueDateField.label = "Ngày cấp";
        if (param0 == 1) {
            this.issueDateField.setValue("01/01/2005");
        }

        this.issuePlaceField = new InputField();
        field = this.issuePlaceField;
        kind = 0;
        field.kind = kind;
        this.issuePlaceField.width = 220;
        this.issuePlaceField.height = Screen.rowHeight + 2;
        this.issuePlaceField.label = "Nơi cấp";
        if (param0 == 1) {
            this.issuePlaceField.setValue("TP.HCM");
        }

        this.panelHeight += 35;
        this.selectedIndex = 0; // Default to first field
        this.listHeight = 170;

        int scale = GameCore.instance.scaleFactor;
        int nameY = this.nameField.posY;
        // The panel is 184 wide, or 152 when the screen is no wider than 184; a 240-wide screen
        // gives panelX = 120 - 92 = 28.
        int panelWidth = 184;
        if (184 >= GameCore.instance.screenWidth) {
            panelWidth = 152;
        }

        // Center panel horizontally, position near top
        this.panelX = GameCore.instance.screenWidth / 2 - (panelWidth / 2);
        this.panelY = 5;
        if (GameCore.instance.screenWidth < 200) {
            nameY = this.nameField.posY;
        }

        // Only the name field is placed here; render sets the position of every field before
        // drawing.
        this.nameField.posX = this.panelX + 10;
        this.nameField.posY = this.panelY + 20;
        // The ids 1 and 2 passed to each Callback are the values onAction switches on.
        this.confirmButton = new Callback(Strings.confirm(), this, 1, null);
        this.confirmButton.posX = 260;
        this.confirmButton.posY = GameCore.instance.screenHeight - 60;
        this.exitButton = new Callback("Thoát", this, 2, null);
        this.exitButton.posX = 260;
        this.exitButton.posY = GameCore.instance.screenHeight - 30;
        // Below 250 pixels the buttons move from a right-hand column at x 260 to a single row 25
        // pixels above the bottom; at width 240 confirm sits at x 40 and exit at x 130.
        if (GameCore.instance.screenWidth < 250) {
            this.confirmButton.posX = GameCore.instance.screenWidth / 2 - 80;
            this.exitButton.posX = GameCore.instance.screenWidth / 2 + 10;
            this.confirmButton.posY = GameCore.instance.screenHeight - 25;
            this.exitButton.posY = GameCore.instance.screenHeight - 25;
        }

        // The inherited button slots receive the two buttons; updateFields assigns them again on
        // every call.
        this.primaryButton = this.confirmButton;
        this.secondaryButton = this.exitButton;
    }

    /**
     * Gives each of the nine fields its per-frame update, then points the inherited button slots
     * back at this screen's two buttons.
     */
    public final void updateFields() {
        this.nameField.update();
        this.birthDayField.update();
        this.birthMonthField.update();
        this.birthYearField.update();
        this.addressField.update();
        this.idCardField.update();
        this.issuePlaceField.update();
        this.phoneField.update();
        this.issueDateField.update();
        boolean touch = GameCore.instance.touchMode;
        this.primaryButton = this.confirmButton;
        this.secondaryButton = this.exitButton;
    }

    public final void render(CanvasGraphics g) {
        Background.draw(g);
        int nameY = this.nameField.posY;
        int height = GameCore.instance.screenHeight;
        // While a DetailView is active only the background is drawn; the panel, the texts and
        // super.render are all skipped.
        if (DetailView.active != null) {
            return;
        }

        DetailView detail = DetailView.instance;
        // The form is drawn only when GameCore has no activeValue; the texts and super.render
        // below are drawn in both cases.
        if (GameCore.instance.activeValue == null) {
            // At 260 pixels or wider the 240-wide panel sits at x 5; narrower screens center it,
            // so width 240 gives x 0 and width 176 gives x -32.
            this.panelX = !(GameCore.instance.screenWidth < 260) ? 5 : (GameCore.instance.screenWidth - 240) / 2;
            // A 233-high panel on a 320-high screen starts at y 43.
            this.panelY = (GameCore.instance.screenHeight - 233) / 2;  // Center screen
            int width = GameCore.instance.screenWidth;
            Screen.drawPanel(g, this.panelX, this.panelY, 240, 233);
            int currentHeight = GameCore.instance.screenHeight;
            int currentWidth = GameCore.instance.screenWidth;
            // Rows go down 30 pixels at a time: phone at panelY + 15, then name, the birth row,
            // address, identity number, issue date and issue place at panelY + 195, all inside the
            // 233 panel height.
            this.phoneField.posX = this.panelX + 10;
            this.phoneField.posY = this.panelY + 15;
            this.nameField.posX  = this.phoneField.posX;
            this.nameField.posY  = this.phoneField.posY + 30;
            this.birthDayField.posX = this.panelX + 10;
            this.birthDayField.posY = this.nameField.posY + 30;
            this.birthMonthField.posX = this.birthDayField.posX + 75;
            this.birthMonthField.posY = this.birthDayField.posY;
            this.birthYearField.posX = this.birthMonthField.posX + 75;
            this.birthYearField.posY = this.birthMonthField.posY;
            this.addressField.posX = this.nameField.posX;
            this.addressField.posY = this.birthDayField.posY + 30;
            this.idCardField.posX = this.nameField.posX;
            this.idCardField.posY = this.addressField.posY + 30;
            this.issueDateField.posX = this.nameField.posX;
            this.issueDateField.posY = this.idCardField.posY + 30;
            this.issuePlaceField.posX = this.nameField.posX;
            this.issuePlaceField.posY = this.issueDateField.posY + 30;

            this.nameField.render(g);
            this.birthDayField.render(g);
            this.birthMonthField.render(g);
            this.birthYearField.render(g);
            this.addressField.render(g);
            this.idCardField.render(g);
            this.issueDateField.render(g);
            this.issuePlaceField.render(g);
            this.phoneField.render(g);
            // Only screens narrower than 176 get extra labels, drawn 35 pixels to the left of the
            // name and birth-day fields.
            if (GameCore.instance.screenWidth < 176) {
                FontSet.labelFont.draw(g, Strings.nameLabel() + ":", this.nameField.posX - 35, this.nameField.posY + 7, 0);
                FontSet.labelFont.draw(g, Strings.birthDayLabel() + ":", this.birthDayField.posX - 35, this.birthDayField.posY + 7, 0);
                FontSet.labelFont.draw(g, "Máy chủ: " + null, GameCore.instance.screenWidth / 2, this.birthDayField.posY + 32, 2);
            }
        }

        String version = "3.7.1";
        g.setColor(8567981);
        // The filled box is 36 by 11 at 40 pixels in from the right edge, behind the version text
        // drawn next.
        var1Placeholder(g);
        FontSet.versionFont.draw(g, version, GameCore.instance.screenWidth - 22, 4, 2);
        GameCore.instance.drawOverlay(g);
        // Wide screens show the notice as three lines at x 260, beside the panel; narrower screens
        // show two lines centered at the top.
        if (GameCore.instance.screenWidth > 250) {
            FontSet.bodyFont.draw(g, "Dưới 18 tuổi", 260, 10, 0, FontSet.headingFont);
            FontSet.bodyFont.draw(g, "chỉ có thể chơi", 260, 25, 0, FontSet.headingFont);
            FontSet.bodyFont.draw(g, "180 phút 1 ngày", 260, 40, 0, FontSet.headingFont);
        } else {
            FontSet.bodyFont.draw(g, "Dưới 18 tuổi chỉ có thể chơi", GameCore.instance.screenWidth / 2, 5, 2, FontSet.headingFont);
            FontSet.bodyFont.draw(g, "180 phút 1 ngày", GameCore.instance.screenWidth / 2, 15, 2, FontSet.headingFont);
        }
        super.render(g);
    }

    /**
     * Fills the rectangle behind the version label in the color chosen just before the call.
     */
    private void var1Placeholder(CanvasGraphics g) {
        g.fillRect(GameCore.instance.screenWidth - 40, 4, 36, 11);
    }

    /**
     * Clears the focus flag on all nine fields and then sets it on the one matching selectedIndex,
     * so at most one field is focused afterward; an index outside 0 to 8, such as -1, leaves none
     * focused.
     */
    private void updateSelection() {
        SearchFormScreen screen = this;
        this.nameField.focused = false;
        screen.birthDayField.focused = false;
        screen.birthMonthField.focused = false;
        screen.birthYearField.focused = false;
        screen.addressField.focused = false;
        screen.idCardField.focused = false;
        screen.issueDateField.focused = false;
        screen.issuePlaceField.focused = false;
        screen.phoneField.focused = false;
        switch(screen.selectedIndex) {
        case 0:
            screen.nameField.focused = true;
            return;
        case 1:
            screen.birthDayField.focused = true;
            return;
        case 2:
            screen.birthMonthField.focused = true;
            return;
        case 3:
            screen.birthYearField.focused = true;
            return;
        case 4:
            screen.addressField.focused = true;
            return;
        case 5:
            screen.idCardField.focused = true;
            return;
        case 6:
            screen.issueDateField.focused = true;
            return;
        case 7:
            screen.issuePlaceField.focused = true;
            return;
        case 8:
            screen.phoneField.focused = true;
        default:
            return;
        }
    }

    public final void update() {
        // In non-touch mode focusedValue is copied from the first focused field in this chain; if
        // no field is focused it keeps its previous value.
        if (!GameCore.instance.touchMode) {
            if (this.nameField.focused) {
                this.focusedValue = this.nameField.value;
            } else if(this.birthDayField.focused) {
                this.focusedValue = this.birthDayField.value;
            } else if(this.birthMonthField.focused) {
                this.focusedValue = this.birthMonthField.value;
            } else if(this.birthYearField.focused) {
                this.focusedValue = this.birthYearField.value;
            } else if(this.addressField.focused) {
                this.focusedValue = this.addressField.value;
            } else if(this.idCardField.focused) {
                this.focusedValue = this.idCardField.value;
            } else if(this.issueDateField.focused) {
                this.focusedValue = this.issueDateField.value;
            } else if(this.issuePlaceField.focused) {
                this.focusedValue = this.issuePlaceField.value;
            } else if(this.phoneField.focused) {
                this.focusedValue = this.phoneField.value;
            }
        }

        if (GameCore.instance.keysDown[2]) {
            // UP key: move to previous field
            this.selectedIndex--;
            // Going up from 0 wraps to 8, the phone field.
            if (this.selectedIndex < 0) {
                this.selectedIndex = 8;  // Wrap to last field
            }
            this.updateSelection();
        } else if (GameCore.instance.keysDown[8]) {
            // DOWN key: move to next field
            this.selectedIndex++;
            if (this.selectedIndex > 8) {
                this.selectedIndex = 0;   // Wrap to first field (Họ và tên)
            }
            this.updateSelection();
        }
        // Clears the key state only after an UP or DOWN press, so the next update does not see the
        // same press and move the focus a second time.
        if(GameCore.instance.keysDown[2] || GameCore.instance.keysDown[8]){
            GameCore.instance.clearKeys();
        }
        super.update();
    }

    /**
     * Id 1 comes from the confirm button and id 2 from the exit button, as set in the constructor.
     */
    public final void onAction(int id, Object source) {
        switch(id) {
        case 1:
            // Validate all fields are filled
            if (this.birthDayField.getValue().equals("") || this.birthMonthField.getValue().equals("") ||
                    this.birthYearField.getValue().equals("") || this.addressField.getValue().equals("") ||
                    this.idCardField.getValue().equals("") || this.issueDateField.getValue().equals("") ||
                    this.issuePlaceField.getValue().equals("") || this.phoneField.getValue().equals("") ||
                    this.nameField.getValue().equals("")) {
                String message = "Vui lòng điền đầy đủ thông tin";
                GameCore.instance.showAlert(message);
            } else {
                GameCore.instance.setStatus(Strings.searching());
                // The arguments go in the order day, month, year, address, identity number, issue
                // date, issue place, phone, name, which is not the on-screen order, so the
                // receiving method's parameters must follow this exact sequence.
                Sound.getInstance().submit(this.birthDayField.getValue(), this.birthMonthField.getValue(), this.birthYearField.getValue(), this.addressField.getValue(), this.idCardField.getValue(), this.issueDateField.getValue(), this.issuePlaceField.getValue(), this.phoneField.getValue(), this.nameField.getValue());
            }
            break;
        case 2:
            // Saves the settings first, then calls onShow on whichever screen is current; if that
            // screen is this one, the field selection is reset.
            Settings.getInstance().save();
            GameCore.instance.currentScreen.onShow();
        }
    }

    /**
     * Sends the key to the first focused field found in this chain, then always passes it on to
     * the base screen.
     */
    public final void handleKey(int keyCode) {
        if (this.nameField.focused) {
            this.nameField.handleKey(keyCode);
        } else if (this.birthDayField.focused) {
            this.birthDayField.handleKey(keyCode);
        } else if (this.birthMonthField.focused) {
            this.birthMonthField.handleKey(keyCode);
        } else if (this.birthYearField.focused) {
            this.birthYearField.handleKey(keyCode);
        } else if (this.addressField.focused) {
            this.addressField.handleKey(keyCode);
        } else if (this.idCardField.focused) {
            this.idCardField.handleKey(keyCode);
        } else if (this.issuePlaceField.focused) {
            this.issuePlaceField.handleKey(keyCode);
        } else if (this.phoneField.focused) {
            this.phoneField.handleKey(keyCode);
        } else if (this.issueDateField.focused) {
            this.issueDateField.handleKey(keyCode);
        }

        super.handleKey(keyCode);
    }

    /**
     * Resets the shared dirty flag to false, as cinitclone also does.
     */
    public static void clears() {
        dirty = false;
    }

}
