package game2;

import game2.coreLG.GameCanvas;

public final class IdentityForm
		extends UiScreen
		implements ActionListener {
	private TextBox nameField; 		// Text box cho họ và tên
	private TextBox dayField; 		// Text box cho ngày sinh
	private TextBox monthField; 	// Text box cho tháng sinh
	private TextBox yearField; 		// Text box cho năm sinh
	private TextBox addressField; 	// Text box cho địa chỉ đăng ký thường trú
	private TextBox idNumberField; 	// Text box cho số CMND hoặc hộ chiếu
	private TextBox issueDateField; // Text box cho ngày cấp
	private TextBox issuePlaceField;// Text box cho nơi cấp
	private TextBox phoneField; 	// Text box cho số điện thoại
	private static boolean init = false;

	private int selectedIndex;

	public final void show() {
		if (GameCanvas.isTouch) {
			// On touch devices no field is preselected; -1 matches no case in highlightSelected,
			// so touch input alone decides focus.
			this.selectedIndex = -1;
		} else {
			this.selectedIndex = 0;
			this.highlightSelected();
		}
		super.show();
	}

	private boolean pending = false;

	private Button exitButton; // Nút thoát
	private Button okButton; // Nút xác nhận

	private int listHeight;
	private int originX;
	private int originY = 130;
	private int fieldWidth;

	public IdentityForm(byte loginCode) {
		if (GameCanvas.height > 200) {
			int half = GameCanvas.halfHeight;
		} else {
			int half = GameCanvas.halfHeight;
		}
		int width = GameCanvas.width;
		this.listHeight = GameCanvas.halfHeight - UiScreen.screenMargin - 5;
		if (GameCanvas.height <= 160) { // Nếu chiều dọc màn hình nhỏ hơn hoặc bằng 160
			this.listHeight = 20; // Gán chiều cao danh sách là 20
		}
		this.phoneField = new TextBox(); // Khởi tạo hộp văn bản mới cho số điện thoại
		TextBox phoneBox = this.phoneField; // Tạo tham chiếu đến hộp văn bản số điện thoại
		int phoneType = 1;

		phoneBox.inputType = phoneType;
		this.phoneField.width = 220;
		this.phoneField.height = UiScreen.screenMargin + 2;
		this.phoneField.hint = "Số điện thoại/ địa chỉ email";
		// loginCode 1 pre-fills every field with sample values; any other code leaves the fields
		// empty and shows only the hints.
		if (loginCode == 1) {
			this.phoneField.setText("01234567890");
		}
		this.nameField = new TextBox();
		this.nameField.width = 220;
		this.nameField.height = UiScreen.screenMargin + 2;
		this.nameField.focused = true;
		this.nameField.hint = "Họ và tên";
		if (loginCode == 1) { // Nếu mã đăng nhập bằng 1
			this.nameField.setText("Nguyễn Văn A"); // Gán tên mặc định cho trường họ và tên
		}
		TextBox nameBox = this.nameField; // Tạo tham chiếu đến hộp văn bản họ và tên
		int nameType = 0;
		nameBox.inputType = nameType;
		this.dayField = new TextBox();
		TextBox dayBox = this.dayField; // Tạo tham chiếu đến hộp văn bản ngày sinh
		int dayType = 1;
		dayBox.inputType = dayType;
		this.dayField.width = 70;
		this.dayField.height = UiScreen.screenMargin + 2;
		this.dayField.hint = "Ngày sinh";
		if (loginCode == 1) {
			this.dayField.setText("01");
		}
		this.monthField = new TextBox();
		TextBox monthBox = this.monthField; // Tạo tham chiếu đến hộp văn bản tháng sinh
		int monthType = 1;
		monthBox.inputType = monthType;
		this.monthField.width = 70;
		this.monthField.height = UiScreen.screenMargin + 2;
		this.monthField.hint = "Tháng sinh";
		if (loginCode == 1) {
			this.monthField.setText("01");
		}
		this.yearField = new TextBox();
		TextBox yearBox = this.yearField; // Tạo tham chiếu đến hộp văn bản năm sinh
		int yearType = 1;
		yearBox.inputType = yearType;
		this.yearField.width = 70;
		this.yearField.height = UiScreen.screenMargin + 2;
		this.yearField.hint = "Năm sinh";
		if (loginCode == 1) {
			this.yearField.setText("1990");
		}
		this.addressField = new TextBox();
		TextBox addressBox = this.addressField; // Tạo tham chiếu đến hộp văn bản địa chỉ
		int addressType = 0;
		addressBox.inputType = addressType;
		this.addressField.width = 220;
		this.addressField.height = UiScreen.screenMargin + 2;
		this.addressField.hint = "Địa chỉ đăng ký thường trú";
		if (loginCode == 1) {
			this.addressField.setText("123 đường số 1, Quận 1, TP.HCM");
		}
		this.idNumberField = new TextBox();
		TextBox idNumberBox = this.idNumberField; // Tạo tham chiếu đến hộp văn bản số CMND hoặc hộ chiếu
		int idNumberType = 1;
		idNumberBox.inputType = idNumberType;
		this.idNumberField.width = 220;
		this.idNumberField.height = UiScreen.screenMargin + 2;
		this.idNumberField.hint = "Số Chứng minh nhân dân hoặc số hộ chiếu";
		if (loginCode == 1) {
			this.idNumberField.setText("123456789");
		}
		this.issueDateField = new TextBox();
		TextBox issueDateBox = this.issueDateField; // Tạo tham chiếu đến hộp văn bản ngày cấp
		int issueDateType = 1;
		issueDateBox.inputType = issueDateType;
		this.issueDateField.width = 220;
		this.issueDateField.height = UiScreen.screenMargin + 2;
		this.issueDateField.hint = "Ngày cấp";
		if (loginCode == 1) {
			this.issueDateField.setText("01/01/2005");
		}
		this.issuePlaceField = new TextBox();
		TextBox issuePlaceBox = this.issuePlaceField; // Tạo tham chiếu đến hộp văn bản nơi cấp
		int issuePlaceType = 0;
		issuePlaceBox.inputType = issuePlaceType;
		this.issuePlaceField.width = 220;
		this.issuePlaceField.height = UiScreen.screenMargin + 2;
		this.issuePlaceField.hint = "Nơi cấp";
		if (loginCode == 1) {
			this.issuePlaceField.setText("TP.HCM");
		}
		this.listHeight += 35;
		this.selectedIndex = 0;
		this.fieldWidth = 170;
		int halfW = GameCanvas.halfWidth;
		int nameY = this.nameField.y;
		int formWidth = 184;
		// On screens 184 pixels wide or narrower the form is narrowed to 152 so originX stays
		// non-negative, e.g. width 176 gives 88 - 76 = 12.
		if (184 >= GameCanvas.width) { // Nếu 184 lớn hơn hoặc bằng chiều rộng của màn hình
			formWidth = 152;
		}
		this.originX = GameCanvas.width / 2 - formWidth / 2; // Tính toán vị trí x của gốc (origin) để căn giữa nội dung theo chiều ngang
		this.originY = 5; // Vị trí y của gốc
		if (GameCanvas.width < 200) { // Nếu chiều rộng của màn hình nhỏ hơn 200
			int smallNameY = this.nameField.y;
		}
		this.nameField.x = this.originX + 10;
		this.nameField.y = this.originY + 20;
		this.okButton = new Button(Strings.okLabel(),
				this, 1, null);
		this.okButton.x = 260;
		this.okButton.y = GameCanvas.height - 30 - 30;
		this.exitButton = new Button("Thoát", this,
				2, null);
		this.exitButton.x = 260;
		this.exitButton.y = GameCanvas.height - 30;
		// On screens narrower than 250 the buttons sit side by side near the bottom instead of
		// stacked at x = 260, which would fall off screen.
		if (GameCanvas.width < 250) { // If the screen width is less than 250
			this.okButton.x = GameCanvas.width / 2 - 80; // Set the x-coordinate of okButton to half of the screen width minus 80
			this.exitButton.x = GameCanvas.width / 2 + 10; // Set the x-coordinate of exitButton to half of the screen width plus 10
			this.exitButton.y = this.okButton.y = GameCanvas.height - 25; // Set the y-coordinate of exitButton to the bottom of the screen minus 25 and set the y-coordinate of okButton to the same value
		}
		leftButton = this.okButton;
		rightButton = this.exitButton;
	}

	public final void onEnter() {
		this.nameField.update();
		this.dayField.update();
		this.monthField.update();
		this.yearField.update();
		this.addressField.update();
		this.idNumberField.update();
		this.issuePlaceField.update();
		this.phoneField.update();
		this.issueDateField.update();
		boolean touch = GameCanvas.isTouch;
		// The soft-key commands are reassigned every frame so they are restored after anything
		// else has replaced leftButton or rightButton.
		leftButton = this.okButton;
		rightButton = this.exitButton;
	}
	
	public final void draw(Graphics g) {
		GraphicsUtil.drawBackground(g);
		int nameY = this.nameField.y;
		int height = GameCanvas.height;
		// While an info panel is active nothing else is drawn, not even the base screen painted by
		// super.paint.
		if (InfoPanel.current != null) {
			return;
		}
		InfoPanel panel = InfoPanel.current;
		if (null == GameCanvas.popup) {
			this.originX = 5;
			if (GameCanvas.width < 260) {
				this.originX = (GameCanvas.width - 240) / 2;
			}
			// The form is re-laid out on every paint, not in the constructor, so positions follow
			// the current screen size. Fields are stacked 30 pixels apart inside a 240x233 panel.
			// On a screen narrower than 240 the panel origin goes negative, e.g. width 220 gives
			// originX = -10.
			this.originY = (GameCanvas.height - 233) / 2;
			int width = GameCanvas.width;
			UiScreen.drawPanelSized(g, this.originX, this.originY, 240, 233);
			int currentHeight = GameCanvas.height;
			int currentWidth = GameCanvas.width;
			// The phone field is placed first and every other row is positioned relative to it, so
			// moving it shifts the whole column.
			this.phoneField.x = this.originX + 10;
			this.phoneField.y = this.originY + 15;
			this.nameField.x = this.phoneField.x;
			this.nameField.y = this.phoneField.y + 30;
			this.dayField.x = this.originX + 10;
			this.dayField.y = this.nameField.y + 30;
			// Day, month and year share one row, 75 pixels apart, which fits three 70-pixel boxes
			// with a 5-pixel gap.
			this.monthField.x = this.dayField.x + 75;
			this.monthField.y = this.dayField.y;
			this.yearField.x = this.monthField.x + 75;
			this.yearField.y = this.monthField.y;
			this.addressField.x = this.nameField.x;
			this.addressField.y = this.dayField.y + 30;
			this.idNumberField.x = this.nameField.x;
			this.idNumberField.y = this.addressField.y + 30;
			this.issueDateField.x = this.nameField.x;
			this.issueDateField.y = this.idNumberField.y + 30;
			this.issuePlaceField.x = this.nameField.x;
			this.issuePlaceField.y = this.issueDateField.y + 30;
			this.nameField.paint(g);
			this.dayField.paint(g);
			this.monthField.paint(g);
			this.yearField.paint(g);
			this.addressField.paint(g);
			this.idNumberField.paint(g);
			this.issueDateField.paint(g);
			this.issuePlaceField.paint(g);
			this.phoneField.paint(g);
			if (GameCanvas.width < 176) {
				FontSet.whiteFont.drawString(g,
						new StringBuffer(String.valueOf(Strings.nameLabel())).append(":")
								.toString(),
						this.nameField.x - 35,
						this.nameField.y + 7, 0);
				FontSet.whiteFont.drawString(g,
						new StringBuffer(String.valueOf(Strings.dayLabel())).append(":")
								.toString(),
						this.dayField.x - 35,
						this.dayField.y + 7, 0);
				FontSet.whiteFont.drawString(g, new StringBuffer("Máy chủ: ")
						.append((String) null).toString(),
						GameCanvas.width / 2, this.dayField.y + 32, 2);
			}
		}
		String version = "3.7.1";
		g.setColor(8567981);
		// The filled rectangle behind the version string is 36 by 11 pixels, ending 4 pixels from
		// the right edge.
		g.fillRect(GameCanvas.width - 36 - 4, 4, 40 - 4, 6 - 2 + 7);
		FontSet.smallFont.drawString(g, version, GameCanvas.width - 22,
				4, 2);
		GameCanvas.paintOverlay(g);
		// Wide screens show the age notice as three lines at x = 260; narrower screens show it as
		// two centred lines at the top.
		if (GameCanvas.width > 250) {
			FontSet.highlightFont.drawString(g, "Dưới 18 tuổi", 260, 10, 0,
					FontSet.normalFont);
			FontSet.highlightFont.drawString(g, "chỉ có thể chơi", 260, 25, 0,
					FontSet.normalFont);
			FontSet.highlightFont.drawString(g, "180 phút 1 ngày", 260, 39 + 1,
					0, FontSet.normalFont);
		} else {
			FontSet.highlightFont.drawString(g, "Dưới 18 tuổi chỉ có thể chơi",
					GameCanvas.width / 2, 5, 2, FontSet.normalFont);
			FontSet.highlightFont.drawString(g, "180 phút 1 ngày", GameCanvas.width / 2,
					15, 2, FontSet.normalFont);
		}
		super.draw(g);
	}

	private void highlightSelected() {
		IdentityForm form = this;
		// Every field is unfocused first so that at most one is focused at a time; updateKey and
		// keyPress route to the first focused field they find, so two focused fields would send
		// input to only one of them.
		form.nameField.focused = false;
		form.dayField.focused = false;
		form.monthField.focused = false;
		form.yearField.focused = false;
		form.addressField.focused = false;
		form.idNumberField.focused = false;
		form.issueDateField.focused = false;
		form.issuePlaceField.focused = false;
		form.phoneField.focused = false;
		// The index order is name, day, month, year, address, id number, issue date, issue place,
		// phone. The up/down wrap in updateKey assumes exactly nine cases, so adding a field means
		// changing the bound of 9 there too.
		switch (this.selectedIndex) {
		case 0:
			this.nameField.focused = true;
			break;
		case 1:
			this.dayField.focused = true;
			break;
		case 2:
			this.monthField.focused = true;
			break;
		case 3:
			this.yearField.focused = true;
			break;
		case 4:
			this.addressField.focused = true;
			break;
		case 5:
			this.idNumberField.focused = true;
			break;
		case 6:
			this.issueDateField.focused = true;
			break;
		case 7:
			this.issuePlaceField.focused = true;
			break;
		case 8:
			this.phoneField.focused = true;
		default:
			break;
		}
	}

	public final void updateButtons() {
		if (!GameCanvas.isTouch) {
			if (this.nameField.focused) {
				// Without touch the centre soft key is taken from the focused field's command,
				// checked in field order so the first focused field wins.
				centerButton = this.nameField.command;
			} else if (this.dayField.focused) {
				centerButton = this.dayField.command;
			} else if (this.monthField.focused) {
				centerButton = this.monthField.command;
			} else if (this.yearField.focused) {
				centerButton = this.yearField.command;
			} else if (this.addressField.focused) {
				centerButton = this.addressField.command;
			} else if (this.idNumberField.focused) {
				centerButton = this.idNumberField.command;
			} else if (this.issueDateField.focused) {
				centerButton = this.issueDateField.command;
			} else if (this.issuePlaceField.focused) {
				centerButton = this.issuePlaceField.command;
			} else if (this.phoneField.focused) {
				centerButton = this.phoneField.command;
			}
		}
		if (GameCanvas.keyPressed[2]) {
			// Up and down keys cycle focus through the nine fields, indices 0 to 8, wrapping at
			// both ends: up from 0 goes to 8 and down from 8 goes to 0.
			this.selectedIndex--;
			if (this.selectedIndex < 0) {
				this.selectedIndex = 9 - 1;
			}
			this.highlightSelected();
		} else if (GameCanvas.keyPressed[8]) {
			this.selectedIndex++;
			if (this.selectedIndex > 9 - 1) {
				this.selectedIndex = 0;
			}
			this.highlightSelected();
		}
		// Navigation key presses are cleared after use so one press moves focus only one step.
		if (GameCanvas.keyPressed[2] || GameCanvas.keyPressed[8]) {
			GameCanvas.resetKeys();
		}
		super.updateButtons();
	}

	public final void handleAction(int id, Object data) {
		switch (id) {
			case 1:
				// Submission is refused if any of the nine fields is an empty string; the text is
				// not trimmed, so a field holding only spaces passes this check.
				if (this.dayField.getText().equals("") || this.monthField.getText().equals("") || this.yearField.getText().equals("") || this.addressField.getText().equals("") || this.idNumberField.getText().equals("") || this.issueDateField.getText().equals("") || this.issuePlaceField.getText().equals("") || this.phoneField.getText().equals("") || this.nameField.getText().equals("")) {
					GameCanvas.showMessage("Vui lòng điền đầy đủ thông tin");
					break;
				} else {
					// The wait dialog is shown before the request is sent, so the user cannot act
					// on the form while the server reply is pending.
					GameCanvas.showWaiting(Strings.pleaseWait());
					Network.getInstance().sendRegisterDetails(this.dayField.getText(), this.monthField.getText(), this.yearField.getText(), this.addressField.getText(), this.idNumberField.getText(), this.issueDateField.getText(), this.issuePlaceField.getText(), this.phoneField.getText(), this.nameField.getText());
					break;
				}
			case 2:
				// Exit resets the settings before returning to the login screen.
				Settings.getInstance().clearSession();
				Game.getInstance().show();
				break;
		}
	}

	public final void onKey(int keyCode) {
		if (this.nameField.focused) {
			this.nameField.keyPress(keyCode);
		} else if (this.dayField.focused) {
			this.dayField.keyPress(keyCode);
		} else if (this.monthField.focused) {
			this.monthField.keyPress(keyCode);
		} else if (this.yearField.focused) {
			this.yearField.keyPress(keyCode);
		} else if (this.addressField.focused) {
			this.addressField.keyPress(keyCode);
		} else if (this.idNumberField.focused) {
			this.idNumberField.keyPress(keyCode);
		} else if (this.issuePlaceField.focused) {
			this.issuePlaceField.keyPress(keyCode);
		} else if (this.phoneField.focused) {
			this.phoneField.keyPress(keyCode);
		} else if (this.issueDateField.focused) {
			this.issueDateField.keyPress(keyCode);
		}
		super.onKey(keyCode);
	}

	/**
	 * Resets the static init flag; the static initializer registers the class and then runs
	 * cinitclone, which also sets init to false.
	 */
	public static void clears() {
		init = false;
	}

	static {
		Static.regClass(49);
		cinitclone();
	}

	public static void cinitclone() {
		init = false;
		int[] values = new int[5];
		values[1] = 8;
		values[2] = 2;
		values[3] = 6;
		values[4] = 9;
	}
}
