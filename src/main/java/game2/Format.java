package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * Settings and downloaded data kept in the phone's record stores (one store per name, the
 * value in its first record), and money formatting. A missing record reads as null, or -1 for
 * the byte and int readers.
 */
public final class Format {

	/**
	 * Writes the value as the store's first record, creating the store when it does not exist yet.
	 * Errors are only printed, so a failed save leaves the old value in place.
	 */
	public static void saveBytes(String name, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			// A null value is saved as an empty record, and that is not the same as a missing one.
			// loadBytes then returns an empty array; loadByte and readInt give -1, and readString
			// gives null.
			if (data == null) {
				data = new byte[0];
			}
			// A store's first record has id 1, so it is overwritten in place. The store never
			// grows past one record.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
	}

	public static byte[] loadBytes(String name) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, false);
			if (rs.getNumRecords() > 0) {
				return rs.getRecord(1);
			}
		} catch (Exception e) {
			// no such store yet
		} finally {
			close(rs);
		}
		return null;
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	public static void saveByte(String name, byte value) {
		saveBytes(name, new byte[] { value });
	}

	public static byte loadByte(String name) {
		byte[] data = loadBytes(name);
		// A stored byte of -1 reads the same as a missing record.
		return data == null || data.length == 0 ? -1 : data[0];
	}

	/** Stores an int setting, e.g. "graphic" 1 for low graphics. */
	public static void saveSetting(String name, int value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeInt(value);
		} catch (Exception e) {
		}
		saveBytes(name, bytes.toByteArray());
	}

	public static int readInt(String name) {
		byte[] data = loadBytes(name);
		// A record shorter than the four bytes of an int reads as -1. A value saved with saveByte
		// therefore never reads back through readInt.
		if (data == null || data.length < 4) {
			return -1;
		}
		try {
			return new DataInputStream(new ByteArrayInputStream(data)).readInt();
		} catch (Exception e) {
			return -1;
		}
	}

	public static void saveString(String name, String value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			new DataOutputStream(bytes).writeUTF(value == null ? "" : value);
		} catch (Exception e) {
		}
		saveBytes(name, bytes.toByteArray());
	}

	public static String readString(String name) {
		byte[] data = loadBytes(name);
		if (data == null) {
			return null;
		}
		try {
			return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
		} catch (Exception e) {
			return null;
		}
	}

	/** An amount with a dot between each group of three digits, e.g. 1234567 as "1.234.567". */
	public static String formatMoney(long amount) {
		String digits = String.valueOf(amount < 0 ? -amount : amount);
		StringBuffer sb = new StringBuffer();
		// Size of the first group, e.g. 1234567 has 7 digits, so lead 1 gives "1" then ".234.567".
		// With 6 digits the first group is a full 3.
		int lead = digits.length() % 3;
		if (lead == 0) {
			lead = 3;
		}
		sb.append(digits.substring(0, lead));
		for (int i = lead; i < digits.length(); i += 3) {
			sb.append('.').append(digits.substring(i, i + 3));
		}
		return amount < 0 ? "-" + sb.toString() : sb.toString();
	}
}
