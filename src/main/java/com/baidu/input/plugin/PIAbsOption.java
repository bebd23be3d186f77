/*
 * Keeps option values in a byte array and reads and writes bytes, flags, little-endian shorts and
 * longs at given offsets, adding the bytes written to bufferSize; subclasses supply the array, the
 * file path and save.
 */
package com.baidu.input.plugin;

public abstract class PIAbsOption {
	// CONST
	protected static final short SAVE_BUFFER = 128;

	// options
	protected byte[] data;
	protected short bufferSize;
	protected String filepath;

	// GET DATA
	public final byte getData(int location) {
		return data[location];
	}

	// GET BOOLEAN
	public final boolean getFlag(int location) {
		return data[location] != 0;
	}

	// GET SHORT
	public final int getShort(int location) {
		// Little-endian: byte 0x34 at location and 0x12 at location + 1 give 0x1234.
		return (data[location + 0] & 0xFF) | ((data[location + 1] & 0xFF) << 8);
	}

	// ADD DATA
	public final void addByte(int location) {
		int v = data[location] & 0XFF;
		// Saturates at 0xFF, so the count never wraps back to zero.
		if (v < 0xFF) {
			data[location] = (byte) (v + 1);
			// Counts only real changes; a saturated byte adds nothing to bufferSize.
			bufferSize++;
		}
	}

	// ADD DATA
	public final void addShort(int location) {
		final int value = getShort(location) + 1;
		setShort(location, value);
	}

	// SET DATA
	public final void setData(int location, int value) {
		data[location] = (byte) value;
		bufferSize++;
	}

	// SET BOOLEAN
	public final void setFlag(int location, boolean value) {
		if (value)
			data[location] = 1;
		else
			data[location] = 0;
		bufferSize++;
	}

	// SAVE SHORT
	public final void setShort(int location, int value) {
		// Values outside 0..32000 are dropped without any write, so addShort stops growing at
		// 32000.
		if (value >= 0 && value <= 32000) {
			data[location + 0] = (byte) (value);
			data[location + 1] = (byte) (value >> 8);
			bufferSize += 2;
		}
	}

	// TO BYTES
	public final void toBytes(short position, long value) {
		// Writes eight bytes, lowest first; toLong at the same position reads them back.
		long dx = value;
		for (short i = 0; i < 8; i++) {
			data[position + i] = (byte) (dx & 0xFF);
			dx >>= 8;
		}
		bufferSize += 8;
	}

	// TO BYTES
	public final void toBytes(short position, byte[] by) {
		for (int i = 0; i < by.length; i++) {
			data[position + i] = by[i];
		}
		bufferSize += by.length;
	}

	// TO LONG
	public final long toLong(short position) {
		long value = 0L;
		for (short i = 0; i < 8; i++) {
			value += ((long) (data[position + i] & 0xff)) << (8 * i);
		}
		return value;
	}

	// SAVE DATA
	public abstract void save(boolean forceSave);

}
