package com.welbelix.klitron.classes;

/**
 * Describes a lock's hardware code, such as "H2.1-RS485": the board revision and the options
 * after the dash.
 */
public class HardwareDecoder {

    private final String hardware;

    public HardwareDecoder(String hardware) {
        this.hardware = hardware == null ? "" : hardware.trim();
    }

    public String getDescr() {
        if (hardware.isEmpty()) {
            return "(unknown hardware)";
        }
        String[] parts = hardware.split("-", 2);
        String board = parts[0].replaceAll("^[A-Za-z]+", "");
        StringBuilder descr = new StringBuilder("(board ").append(board.isEmpty() ? parts[0] : board);
        if (parts.length > 1) {
            descr.append(", ").append(parts[1].replace("-", ", "));
        }
        return descr.append(")").toString();
    }
}
