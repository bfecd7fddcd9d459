/*
 * Defines an event record that writes itself to a DataWriter as a five-element array (id, label,
 * count, startTime, parameters) and can report an encoded size and a multi-line text dump. The
 * handle method fixes the field order on the wire, so a decoder must read them back in this same
 * order.
 */
package com.bratetra.other;

import java.io.IOException;
import java.util.Map;

public class AppEvent implements StreamHandler {


    /**
     * id and label start as empty strings so writeString and sizeOfString get a non-null value on
     * an unfilled event; parameters has no default.
     */
    public String id = "";
    public String label = "";
    public int count = 0;
    public long startTime;
    public Map<String, Object> parameters;


    public AppEvent() {

    }


    @Override
    public void handle(DataWriter writer) throws IOException {
        // The array header of the 5 fields is written first.
        writer.writeArrayHeader(5);

        writer.writeString(id);
        writer.writeString(label);

        writer.writeInt(count);
        // startTime and parameters follow the header, id, label and count, matching the array
        // length of 5 given to the header.
        writer.writeLong(startTime);
        writer.writeMap(parameters);
    }

    /**
     * Counts the header, id, label and count only; startTime and parameters are left out of this
     * total.
     */
    public int computeSize() {
        int length = 0;


        length += DataWriter.sizeOfInt(3);
        length += DataWriter.sizeOfString(id);
        length += DataWriter.sizeOfString(label);

        length += DataWriter.sizeOfInt(count);
        return length;

    }

    @Override
    public String toString() {
        // Each field goes on its own CRLF-ended line, indented by sixteen spaces and shown as
        // name--<value>.
        return new StringBuilder().append("AppEvent").append("=@").append(getClass().getName()).append("\r\n")

                .append("    ").append("    ").append("    ").append("    ").append("id").append("--<").append(id).append(">\r\n")
                
                .append("    ").append("    ").append("    ").append("    ").append("label").append("--<").append(label).append(">\r\n")
                
                .append("    ").append("    ").append("    ").append("    ").append("count").append("--<").append(count).append(">\r\n")


                .append("    ").append("    ").append("    ").append("    ").append("startTime").append("--<").append(startTime).append(">\r\n").append("    ").append("    ").append("    ").append("    ").append("parameters").append("--<").append(parameters).append(">\r\n")

                .toString();

    }

}
