package game2;

/**
 * The label table: the short texts of buttons, titles, hints and messages that the screens show.
 * Methods and fields are used as the callers name them; each label is plain text. Tab labels are
 * two lines (String[]).
 */
public final class Strings {
	/**
	 * Starts with a space so it can be appended straight after a player name.
	 */
	public static final String inviteSuffix = " muốn giao dịch với bạn";
	public static final String choose = "Chọn";
	public static final String enterQuantityTitle = "Nhập số lượng";
	public static final String invalidNumberMsg = "Số không hợp lệ";
	public static final String invalidQuantityMsg = "Số lượng không hợp lệ";
	public static final String itemAddedMsg = "Vật phẩm đã có trong danh sách";
	public static final String notEnoughMoneyMsg = "Không đủ tiền";
	public static final String tradeLockedMsg = "Giao dịch đã khóa";
	/**
	 * The four hints pair with the input modes: dragging and tapping on touch screens, keys 4/6
	 * and 5 otherwise, as GameCanvas indexes those keys.
	 */
	public static final String firstHint = "Kéo để xem";
	public static final String secondHint = "chạm để chọn";
	public static final String thirdHint = "phím 4, 6 đổi trang";
	public static final String fourthHint = "phím 5 để chọn";
	public static final String[] tabFirst = { "Rương", "Đồ" };
	/**
	 * The second line is empty, so this tab shows a single line of text.
	 */
	public static final String[] tabSecond = { "Ba lô", "" };
	public static final String[] tabThird = { "Hành", "Trang" };
	/**
	 * acceptPrefix and lockPrefix end in ": " and are followed directly by doneSuffix or
	 * notYetSuffix, which have no leading space.
	 */
	public static final String acceptPrefix = "Xác nhận: ";
	public static final String acceptText = "Xong";
	public static final String lockPrefix = "Khóa: ";
	public static final String lockText = "Khóa";
	public static final String doneSuffix = "rồi";
	public static final String notYetSuffix = "chưa";
	public static final String partnerWaitingText = "Đang chờ đối phương";
	public static final String partnerReadyText = "Đối phương đã sẵn sàng";
	public static final String tradeConfirmText = "Bạn có chắc muốn giao dịch?";
	public static final String moneyInputTitle = "Nhập số xu";
	public static final String moneyTitle = "Xu";

	/**
	 * One notice split over three lines; getMenuLabels hands out this same array.
	 */
	private static final String[] menuLabels = { "Chưa có tin nhắn.", "Chọn Chat để trò chuyện",
			"với mọi người." };

	private Strings() {
	}

	/**
	 * showMessage puts this label on a button that was given an empty one.
	 */
	public static String okLabel() {
		return "OK";
	}

	public static String cancel() {
		return "Hủy";
	}

	public static String close() {
		return "Đóng";
	}

	public static String backLabel() {
		return "Trở về";
	}

	public static String yesLabel() {
		return "Có";
	}

	public static String noLabel() {
		return "Không";
	}

	/**
	 * Not the acceptText field below: the method acceptText() returns a different label from the
	 * field of the same name.
	 */
	public static String accept() {
		return "Đồng ý";
	}

	public static String decline() {
		return "Từ chối";
	}

	public static String pleaseWait() {
		return "Vui lòng chờ...";
	}

	/** The text of the loading notice (MessageBox); null would mean there is nothing to show. */
	public static String takeMessage() {
		return "Đang tải dữ liệu...";
	}

	public static String prepareDownload() {
		return "Chuẩn bị tải dữ liệu";
	}

	/** The server's answer to a friend request (33). */
	public static String requestSent() {
		return "Đã gửi yêu cầu";
	}

	/** Before a searched player's name. */
	public static String foundPrefix() {
		return "Tìm thấy";
	}

	/** After a searched player's name. */
	public static String foundSuffix() {
		return "đang trực tuyến";
	}

	public static String notFound() {
		return "Không tìm thấy";
	}

	/** The button that opens a download link (86). */
	public static String downloadLabel() {
		return "Tải về";
	}

	public static String voteLabel() {
		return "Bình chọn";
	}

	public static String noClanFound() {
		return "Không tìm thấy biệt đội";
	}

	public static String chargeCard() {
		return "Nạp thẻ cào";
	}

	public static String chargeSms() {
		return "Nạp qua SMS";
	}

	public static String newsSuffix() {
		return "(tin mới)";
	}

	public static String randomMatch() {
		return "Ngẫu nhiên";
	}

	/** Status 0 of a member or friend. */
	public static String getHintText() {
		return "Ngoại tuyến";
	}

	/** Status 1 of a member or friend. */
	public static String runHint() {
		return "Trực tuyến";
	}

	/** Status 2 of a member or friend. */
	public static String getTipText() {
		return "Đang chơi";
	}

	public static String agoSuffix() {
		return "trước";
	}

	public static String subtitleText() {
		return "Tin nhắn";
	}

	/**
	 * The leading space lets this follow a number directly.
	 */
	public static String damageSuffix() {
		return " máu";
	}

	public static String drawText() {
		return "Hòa";
	}

	public static String winText() {
		return "Thắng";
	}

	public static String loseText() {
		return "Thua";
	}

	public static String cameraHint() {
		return "Camera";
	}

	public static String exitConfirm() {
		return "Bạn có muốn thoát không?";
	}

	public static String tutorialIntro() {
		return "Chào mừng bạn đến khu vực tập luyện. Hãy tiêu diệt đối thủ để hoàn thành.";
	}

	public static String tutorialMove() {
		return "Dùng phím 4 và 6 hoặc nút di chuyển để đi sang trái, sang phải.";
	}

	public static String tutorialShoot() {
		return "Dùng phím 2 và 8 để chỉnh góc, giữ phím 5 để lấy lực rồi thả ra để bắn.";
	}

	public static String skipLabel() {
		return "Bỏ lượt";
	}

	public static String skillLabel() {
		return "Kỹ năng";
	}

	public static String nameLabel() {
		return "Họ tên";
	}

	public static String dayLabel() {
		return "Ngày sinh";
	}

	public static String getArmyLabel() {
		return "Tài khoản";
	}

	public static String getTitleLabel() {
		return "Đội trưởng";
	}

	public static String altPriceUnit() {
		return "lượng";
	}

	/**
	 * priceUnit and currencyName return the same text. Changing one does not change the other.
	 */
	public static String priceUnit() {
		return "xu";
	}

	public static String cardAmountLabel() {
		return "Số lượng";
	}

	public static String cardValueLabel() {
		return "Giá trị";
	}

	public static String priceLabel() {
		return "Giá";
	}

	public static String currencyName() {
		return "xu";
	}

	public static String clanListTitle() {
		return "Danh sách biệt đội";
	}

	public static String memberListTitle() {
		return "Biệt đội";
	}

	public static String messageListTitle() {
		return "Tin nhắn biệt đội";
	}

	/** Clan message view: the button that goes back to the member list. */
	public static String[] membersHeader() {
		// Each header method builds a new two-line array on every call, so a caller may change it
		// without affecting the others.
		return new String[] { "Thành", "viên" };
	}

	/** Clan message view: the button that opens the input for a message to the clan. */
	public static String[] writeMessageHeader() {
		return new String[] { "Gửi", "tin" };
	}

	/** Clan member view, buttons: the message list, leaving the clan, the slogan input, the badge picker (-103 [3]). */
	public static String[] memberHeaderFirst() {
		return new String[] { "Tin", "nhắn" };
	}

	public static String[] memberHeaderSecond() {
		return new String[] { "Rời", "đội" };
	}

	public static String[] memberHeaderThird() {
		return new String[] { "Khẩu", "hiệu" };
	}

	public static String[] memberHeaderFourth() {
		return new String[] { "Huy", "hiệu" };
	}

	/** Another clan's member list seen with no clan: the button asks to join it. */
	public static String[] noClanHeader() {
		return new String[] { "Xin", "vào" };
	}

	/** No clan: the buttons search a clan by name and found a new one. */
	public static String[] noClanHeaderFirst() {
		return new String[] { "Tìm", "đội" };
	}

	public static String[] noClanHeaderSecond() {
		return new String[] { "Lập", "đội" };
	}

	public static String noClanStatus() {
		return "Bạn chưa có biệt đội";
	}

	public static String noClanText() {
		return "Chưa có biệt đội";
	}

	/**
	 * The trailing space separates this from what follows.
	 */
	public static String confirmPrefix() {
		return "Bạn có muốn chọn ";
	}

	/** Title of the input dialog whose text becomes the clan's slogan (-103 [4]). */
	public static String confirmQuestion() {
		return "Nhập khẩu hiệu mới";
	}

	/**
	 * These three are joined in order around the item name and the price. The spaces inside them
	 * separate the parts.
	 */
	public static String sellConfirmStart() {
		return "Bạn có muốn mua ";
	}

	public static String sellConfirmMiddle() {
		return " với giá ";
	}

	public static String sellConfirmEnd() {
		return " không?";
	}

	public static String emptyInputMsg() {
		return "Bạn chưa nhập nội dung";
	}

	public static String emptyNameMsg() {
		return "Bạn chưa nhập tên";
	}

	/** Title of the input dialog whose text becomes the name of the clan to found (-103 [2]). */
	public static String messageTitle() {
		return "Nhập tên biệt đội";
	}

	/**
	 * detailLabel and pointsLabel return the same text but are separate labels.
	 */
	public static String detailLabel() {
		return "Điểm";
	}

	public static String senderLabel() {
		return "Người gửi";
	}

	public static String defaultLabel() {
		return "Mặc định";
	}

	public static String levelLabel() {
		return "Cấp";
	}

	public static String pointsLabel() {
		return "Điểm";
	}

	public static String pageLabel() {
		return "Trang";
	}

	public static String mapLabel() {
		return "Bản đồ";
	}

	public static String rangeLabel() {
		return "Phòng";
	}

	public static String selectPromptText() {
		return "Chọn một mục";
	}

	/**
	 * The same text as subtitleText, kept as a separate label.
	 */
	public static String screenTitle() {
		return "Tin nhắn";
	}

	public static String logPrefix() {
		return "Nhật ký:";
	}

	public static String unlockText() {
		return "Mở";
	}

	public static String getCoinName() {
		return "Thưởng";
	}

	public static String getEmpty() {
		return "Trống";
	}

	public static String getUnit() {
		return "cái";
	}

	public static String[] getMenuLabels() {
		// This returns the shared array itself, so a change made by a caller shows up for every
		// later caller.
		return menuLabels;
	}

	public static String pullTopText() {
		return "Kéo xuống để tải lại";
	}

	public static String pullBottomText() {
		return "Kéo lên để xem thêm";
	}

	/** The buy button (followed by the amount or the currency). */
	public static String buyText() {
		return "Mua";
	}

	/** Mail menu: deletes the selected message. */
	public static String writeMailText() {
		return "Xóa";
	}

	/** Mail menu: deletes every message. */
	public static String deleteMailText() {
		return "Xóa hết";
	}

	/** Mail menu: chats with the sender. */
	public static String readMailText() {
		return "Trả lời";
	}

	public static String zoneText() {
		return "Khu";
	}

	public static String removeFriendText() {
		return "Xóa bạn";
	}

	public static String addFriendText() {
		return "Kết bạn";
	}

	/** Title of the input dialog that searches a clan by name. */
	public static String createTeamPrompt() {
		return "Nhập tên biệt đội cần tìm";
	}

	/** Title of the input dialog that posts a message to the clan. */
	public static String deleteTeamPrompt() {
		return "Nhập tin nhắn biệt đội";
	}

	/** Asked before the name of a new clan is typed. */
	public static String questionText() {
		return "Bạn có muốn lập biệt đội mới không?";
	}

	/** Asks to join the selected clan. */
	public static String joinText() {
		return "Xin vào";
	}

	public static String viewText() {
		return "Xem";
	}

	/** Clan member menu: hands the leader role to the member (role 0). */
	public static String appointText() {
		return "Nhường chức";
	}

	/** Clan member menu: makes a member a deputy (role 1). */
	public static String acceptText() {
		// This method and the acceptText field share a name but hold different texts.
		return "Phong phó";
	}

	/** Clan member menu: makes a deputy a plain member again (role 2). */
	public static String promoteText() {
		return "Hạ chức";
	}

	public static String kickText() {
		return "Đuổi";
	}

	/** Takes the reward of a finished mission. */
	public static String craftText() {
		return "Nhận thưởng";
	}
}
