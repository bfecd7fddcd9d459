package com.bratetra.other;

import java.io.IOException;

/**
 * Writes a point as an array of 2, longitude and then latitude; getSerializedSize must add up
 * the same fields in the same order.
 */
public class GeoPoint implements StreamHandler {
	public double lng = 0;
	public double lat = 0;

	public int getSerializedSize() {
		int size = 0;
		size += DataWriter.computeArrayHeaderSize(2);
		size += DataWriter.computeDoubleSize(this.lng);
		size += DataWriter.computeDoubleSize(this.lat);
		return size;
	}

	@Override
	public void handle(DataWriter stream) throws IOException {
		// The write order must match the size sum above and whatever reads the stream.
		stream.writeArrayHeader(2);
		stream.writeDouble(this.lng);
		stream.writeDouble(this.lat);
	}

	@Override
	public String toString() {
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("Gis").append("=@")
				.append(getClass().getName()).append("\r\n");
		stringbuilder.append("    ").append("    ").append("    ")
				.append("lng").append("--<").append(this.lng)
				.append(">\r\n");
		stringbuilder.append("    ").append("    ").append("    ")
				.append("lat").append("--<").append(this.lat)
				.append(">\r\n");
		return stringbuilder.toString();
	}
}
