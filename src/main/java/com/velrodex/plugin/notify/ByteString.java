package com.velrodex.plugin.notify;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

final class ByteString {
	public static final ByteString EMPTY = new ByteString(new byte[0]);
	private volatile int cachedHash = 0;
	private final byte[] bytes;

	private ByteString(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte byteAt(int index) {
		return this.bytes[index];
	}

	public int size() {
		return this.bytes.length;
	}

	public boolean isEmpty() {
		return this.bytes.length == 0;
	}

	public static ByteString copyFrom(byte[] source, int offset, int length) {
		byte[] copy = new byte[length];
		System.arraycopy(source, offset, copy, 0, length);
		return new ByteString(copy);
	}

	public static ByteString copyFrom(byte[] source) {
		return copyFrom(source, 0, source.length);
	}

	public static ByteString copyFrom(ByteBuffer source, int length) {
		byte[] copy = new byte[length];
		source.get(copy);
		return new ByteString(copy);
	}

	public static ByteString copyFrom(ByteBuffer source) {
		return copyFrom(source, source.remaining());
	}

	public static ByteString copyFrom(String text, String charsetName) throws UnsupportedEncodingException {
		return new ByteString(text.getBytes(charsetName));
	}

	public static ByteString copyFromUtf8(String text) {
		try {
			return new ByteString(text.getBytes(Strings.decodeString("")));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(Strings.decodeString(""), e);
		}
	}

	public static ByteString concat(List<ByteString> parts) {
		if(parts.size() == 0) {
			return EMPTY;
		} else if(parts.size() == 1) {
			return parts.get(0);
		} else {
			int totalSize = 0;

			for(ByteString part : parts) {
				totalSize += part.size();
			}

			byte[] result = new byte[totalSize];
			int offset = 0;

			for(ByteString part : parts) {
				System.arraycopy(part.bytes, 0, result, offset, part.size());
				offset += part.size();
			}

			return new ByteString(result);
		}
	}

	public void copyTo(byte[] target, int offset) {
		System.arraycopy(this.bytes, 0, target, offset, this.bytes.length);
	}

	public void copyTo(byte[] target, int sourceOffset, int targetOffset, int length) {
		System.arraycopy(this.bytes, sourceOffset, target, targetOffset, length);
	}

	public void copyTo(ByteBuffer target) {
		target.put(this.bytes, 0, this.bytes.length);
	}

	public byte[] toByteArray() {
		int length = this.bytes.length;
		byte[] copy = new byte[length];
		System.arraycopy(this.bytes, 0, copy, 0, length);
		return copy;
	}

	public ByteBuffer asReadOnlyByteBuffer() {
		return ByteBuffer.wrap(this.bytes).asReadOnlyBuffer();
	}

	public String toString(String charsetName) throws UnsupportedEncodingException {
		return new String(this.bytes, charsetName);
	}

	public String toStringUtf8() {
		try {
			return new String(this.bytes, Strings.decodeString(""));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(Strings.decodeString(""), e);
		}
	}

	@Override
	public boolean equals(Object other) {
		if(other == this) {
			return true;
		} else if(!(other instanceof ByteString)) {
			return false;
		} else {
			ByteString that = (ByteString)other;
			int length = this.bytes.length;
			if(length != that.bytes.length) {
				return false;
			} else {
				byte[] thisBytes = this.bytes;
				byte[] thatBytes = that.bytes;

				for(int i = 0; i < length; ++i) {
					if(thisBytes[i] != thatBytes[i]) {
						return false;
					}
				}

				return true;
			}
		}
	}

	@Override
	public int hashCode() {
		int hash = this.cachedHash;
		if(hash == 0) {
			byte[] data = this.bytes;
			int length = this.bytes.length;
			hash = length;

			for(int i = 0; i < length; ++i) {
				hash = hash * 31 + data[i];
			}

			if(hash == 0) {
				hash = 1;
			}

			this.cachedHash = hash;
		}

		return hash;
	}

	public InputStream newInput() {
		return new ByteArrayInputStream(this.bytes);
	}

	public static ByteString.OutputStreamBuilder newOutput(int initialCapacity) {
		return new ByteString.OutputStreamBuilder(new ByteArrayOutputStream(initialCapacity));
	}

	public static ByteString.OutputStreamBuilder newDefaultOutput() {
		return newOutput(32);
	}

	static ByteString.CodedBuilder newCodedBuilder(int size) {
		return new ByteString.CodedBuilder(size);
	}

	static final class CodedBuilder {
		private final byte[] buffer;
		private final CodedOutputStream codedOutput;

		private CodedBuilder(int size) {
			this.buffer = new byte[size];
			this.codedOutput = CodedOutputStream.newInstance(this.buffer);
		}

		public ByteString build() {
			this.codedOutput.checkNoSpaceLeft();
			return new ByteString(this.buffer);
		}

		public CodedOutputStream getCodedOutput() {
			return this.codedOutput;
		}
	}

	static final class OutputStreamBuilder extends FilterOutputStream {
		private final ByteArrayOutputStream byteStream;

		private OutputStreamBuilder(ByteArrayOutputStream byteStream) {
			super(byteStream);
			this.byteStream = byteStream;
		}

		public ByteString toByteString() {
			byte[] data = this.byteStream.toByteArray();
			return new ByteString(data);
		}
	}

}
