/*
 * Callback that writes through a given DataWriter and may throw IOException.
 */
package com.bratetra.other;

import java.io.IOException;

public interface StreamHandler {
	void handle(DataWriter dataWriter) throws IOException;
}
