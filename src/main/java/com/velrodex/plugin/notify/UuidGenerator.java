package com.velrodex.plugin.notify;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

class UuidGenerator {
	private static final AtomicLong counter = new AtomicLong(0L);
	private static String uuid;

	public UuidGenerator(AppEnvironment environment) {
		byte[] bytes = new byte[10];
		this.writeTimestamp(bytes);
		this.writeCounter(bytes);
		this.writePid(bytes);
		String appHash = IoUtils.hashString(environment.getAppName());
		String hex = IoUtils.toHexString(bytes);
		uuid = String.format(Locale.US, Strings.decodeString(""), hex.substring(0, 12), hex.substring(12, 16), hex.subSequence(16, 20), appHash.substring(0, 12)).toUpperCase(Locale.US);
	}

	private void writeTimestamp(byte[] bytes) {
		long time = (new Date()).getTime();
		long seconds = time / 1000L;
		long millis = time % 1000L;
		byte[] secondBytes = toIntBytes(seconds);
		bytes[0] = secondBytes[0];
		bytes[1] = secondBytes[1];
		bytes[2] = secondBytes[2];
		bytes[3] = secondBytes[3];
		byte[] millisBytes = toShortBytes(millis);
		bytes[4] = millisBytes[0];
		bytes[5] = millisBytes[1];
	}

	private void writeCounter(byte[] bytes) {
		byte[] counterBytes = toShortBytes(counter.incrementAndGet());
		bytes[6] = counterBytes[0];
		bytes[7] = counterBytes[1];
	}

	private void writePid(byte[] bytes) {
		byte[] pidBytes = toShortBytes(Integer.valueOf(android.os.Process.myPid()).shortValue());
		bytes[8] = pidBytes[0];
		bytes[9] = pidBytes[1];
	}

	private static byte[] toIntBytes(long value) {
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt((int)value);
		buffer.order(ByteOrder.BIG_ENDIAN);
		((Buffer)buffer).position(0);
		return buffer.array();
	}

	private static byte[] toShortBytes(long value) {
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.putShort((short) value);
		buffer.order(ByteOrder.BIG_ENDIAN);
		((Buffer)buffer).position(0);
		return buffer.array();
	}

	@Override
	public String toString() {
		return uuid;
	}
}
