package ble.ieee;

public class Crc16  {

	// CRC-16/CCITT: polynomial 0x1021, initial value 0xFFFF, most significant bit first
	public static synchronized int compute(final byte[] data) {
		int crc = 0x0000ffff;
		int poly = 0x00001021;
		for (int i = 0; i < data.length; i++) {
			for (int j = 0; j < 8; j++) {
				boolean bit = ((data[i] >> (7 - j) & 0x01) == 1);
				boolean c15 = ((crc >> 15 & 0x01) == 1);
				crc <<= 1;
				// The feedback bit is the old bit 15 XOR the data bit; bits shifted above bit 15
				// are masked off at return.
				if (c15 ^ bit)
					crc ^= poly;
			}
		} return crc &= 0x0000ffff;
	}

}
