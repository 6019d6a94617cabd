/*
 * Holds a Modbus slave address and five RS485 setting codes. It moves the codes to and from a
 * five-byte array in a fixed order and turns each code into display text through one shared
 * 1-based lookup.
 */
package com.welbelix.klitron.modbus;

/**
 * The lock's Modbus slave address and RS485 serial settings. The RS485 block is five code bytes:
 * baud rate (1-10), data bits (1-5), start bits (1-3), stop bits (1-3) and parity (1-3).
 */
public class Modbus {

    /**
     * Each table is indexed by code minus one, so baud code 4 maps to BAUDRATES[3], "9600".
     */
    private static final String[] BAUDRATES = {"1200", "2400", "4800", "9600", "14400", "19200", "38400", "57600", "115200", "230400"};
    private static final String[] DATABITS = {"5", "6", "7", "8", "9"};
    private static final String[] BITS = {"1", "1.5", "2"};
    private static final String[] PARITIES = {"None", "Even", "Odd"};

    public int baudrateCode, databitCode, startbitCode, stopbitCode, paritybitCode;
    private int address;

    public void reset() {
        address = 0;
        baudrateCode = databitCode = startbitCode = stopbitCode = paritybitCode = 0;
    }

    public void setAddress(byte address) {
        // Masking reads the byte as unsigned: (byte) 0xF7 is -9 as a byte but is stored as 247.
        this.address = address & 0xFF;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getAddress() {
        return address;
    }

    public void setRS485data(byte[] data) {
        // The array needs at least five bytes, or this throws. Bytes are copied signed, so a byte
        // above 127 becomes a negative code that the string getters show as "?".
        baudrateCode = data[0];
        databitCode = data[1];
        startbitCode = data[2];
        stopbitCode = data[3];
        paritybitCode = data[4];
    }

    public byte[] getRS485data() {
        // Each cast keeps only the low 8 bits of the int code.
        return new byte[]{(byte) baudrateCode, (byte) databitCode, (byte) startbitCode, (byte) stopbitCode, (byte) paritybitCode};
    }

    private static String name(String[] names, int code) {
        // Codes outside 1..length give "?". This covers 0, which reset() sets, and any negative
        // code.
        return code >= 1 && code <= names.length ? names[code - 1] : "?";
    }

    public String getaddressStr() {
        return String.valueOf(address);
    }

    public String getbaudrateStr() {
        return name(BAUDRATES, baudrateCode);
    }

    public String getdatabitsStr() {
        return name(DATABITS, databitCode);
    }

    public String getstartbitStr() {
        return name(BITS, startbitCode);
    }

    public String getstopbitStr() {
        return name(BITS, stopbitCode);
    }

    public String getparitybitStr() {
        return name(PARITIES, paritybitCode);
    }
}
