/*
 * Encodes analytics records as MessagePack bytes, written straight to the wrapped stream. A record
 * type implements StreamHandler and, in its handle callback, writes an array header with its field
 * count and then each field through the typed writers here. The static size methods give the
 * encoded byte count of a value without writing it, and each follows the same length thresholds as
 * its writer.
 */
package com.bratetra.other;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 统计报文的编码器 (MessagePack)。一条记录以其字段数为数组头 (writeArrayHeader)，后接各字段；
 * sizeOf* / compute*Size 返回对应值编码后的字节数。
 */
public class DataWriter {
	private final OutputStream out;

	public DataWriter(OutputStream out) {
		this.out = out;
	}

	/**
	 * A null handler is written as the nil byte 0xc0, so the reader sees an empty slot rather than
	 * a missing element.
	 */
	public void write(StreamHandler handler) throws IOException {
		if (handler == null) {
			out.write(0xc0);
		} else {
			handler.handle(this);
		}
	}

	/** 记录头：字段数 (fixarray / array16 / array32) */
	public void writeArrayHeader(int count) throws IOException {
		writeHeader(count, 0x90, 0xdc);
	}

	public void writeString(String s) throws IOException {
		if (s == null) {
			out.write(0xc0);
			return;
		}
		// The length prefix counts UTF-8 bytes, not chars, so "é" (two bytes) takes the fixstr
		// byte 0xa2.
		byte[] b = utf8(s);
		int len = b.length;
		// Below 32 bytes the length goes in the low five bits of 0xa0. Otherwise str8, str16 or
		// str32 is used, so a 300-byte string is written as 0xda 0x01 0x2c followed by the bytes.
		if (len < 32) {
			out.write(0xa0 | len);
		} else if (len < 0x100) {
			out.write(0xd9);
			writeRaw(len, 1);
		} else if (len < 0x10000) {
			out.write(0xda);
			writeRaw(len, 2);
		} else {
			out.write(0xdb);
			writeRaw(len, 4);
		}
		out.write(b);
	}

	public void writeInt(int v) throws IOException {
		writeLong(v);
	}

	public void writeLong(long v) throws IOException {
		int size = sizeOfLong(v);
		if (size == 1) {
			// Values from -32 to 127 are single fixint bytes. write keeps only the low eight bits,
			// so -5 goes out as 0xfb.
			out.write((int) v);
			return;
		}
		// n is the payload width of 1, 2, 4 or 8 bytes. For example, 1000 has size 3, so n is 2
		// and the type byte is 0xcc + 1 = 0xcd (uint16).
		int n = size - 1;
		// uint8..uint64 = 0xcc..0xcf, int8..int64 = 0xd0..0xd3
		out.write((v >= 0 ? 0xcc : 0xd0) + (n == 1 ? 0 : n == 2 ? 1 : n == 4 ? 2 : 3));
		writeRaw(v, n);
	}

	public void writeDouble(double v) throws IOException {
		out.write(0xcb);
		writeRaw(Double.doubleToLongBits(v), 8);
	}

	public void writeMap(Map<String, Object> map) throws IOException {
		if (map == null) {
			out.write(0xc0);
			return;
		}
		// Maps use the fixmap, map16 or map32 headers, and entries follow in the map's own
		// iteration order.
		writeHeader(map.size(), 0x80, 0xde);
		for (Map.Entry<String, Object> e : map.entrySet()) {
			writeString(e.getKey());
			Object v = e.getValue();
			if (v == null) {
				out.write(0xc0);
			} else if (v instanceof Boolean) {
				out.write((Boolean) v ? 0xc3 : 0xc2);
			} else if (v instanceof Double || v instanceof Float) {
				// Float is widened to double, so every floating value takes 9 bytes. Any other
				// value that is not a Number or Boolean is written as its toString text.
				writeDouble(((Number) v).doubleValue());
			} else if (v instanceof Number) {
				writeLong(((Number) v).longValue());
			} else {
				writeString(v.toString());
			}
		}
	}

	public static int sizeOfInt(int v) {
		return sizeOfLong(v);
	}

	public static int sizeOfLong(long v) {
		// This must match writeLong's choice of type byte: 1 byte for fixint, otherwise the type
		// byte plus 1, 2, 4 or 8 payload bytes. For example, -200 is below Byte.MIN_VALUE, so it
		// takes 3 bytes (int16).
		if (v >= -32 && v < 128) {
			return 1;
		}
		if (v >= 0) {
			return v < 0x100 ? 2 : v < 0x10000 ? 3 : v < 0x100000000L ? 5 : 9;
		}
		return v >= Byte.MIN_VALUE ? 2 : v >= Short.MIN_VALUE ? 3 : v >= Integer.MIN_VALUE ? 5 : 9;
	}

	public static int sizeOfString(String s) {
		if (s == null) {
			return 1;
		}
		int len = utf8(s).length;
		// A 40-byte string gives 40 + 2 = 42 bytes: the str8 type byte, one length byte and the
		// data.
		return len + (len < 32 ? 1 : len < 0x100 ? 2 : len < 0x10000 ? 3 : 5);
	}

	public static int computeArrayHeaderSize(int count) {
		return count < 16 ? 1 : count < 0x10000 ? 3 : 5;
	}

	public static int computeDoubleSize(double v) {
		return 9;
	}

	/**
	 * fix is OR-ed with counts below 16, such as 0x90|3 = 0x93 for three fields. code16 + 1 is the
	 * 32-bit variant (0xdd for arrays, 0xdf for maps).
	 */
	private void writeHeader(int count, int fix, int code16) throws IOException {
		if (count < 16) {
			out.write(fix | count);
		} else if (count < 0x10000) {
			out.write(code16);
			writeRaw(count, 2);
		} else {
			out.write(code16 + 1);
			writeRaw(count, 4);
		}
	}

	/**
	 * Writes big-endian, highest byte first, as MessagePack requires. For example, 0x012c with n=2
	 * writes 0x01 and then 0x2c.
	 */
	private void writeRaw(long v, int n) throws IOException {
		for (int i = n - 1; i >= 0; i--) {
			out.write((int) (v >>> (8 * i)));
		}
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform default charset if UTF-8 is reported as unsupported.
			return s.getBytes();
		}
	}
}
