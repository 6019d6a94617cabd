package com.welbelix.cleverlock.bluetooth;

/**
 * The connection to one lock over Bluetooth and the command it carries out.
 */
public class KlitronShellService {

    public enum TCommand { nothing, Open, pairing, setKlitron }
}
