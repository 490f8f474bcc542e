/*
 * Immutable value holder for one config reply: the constructor stores eight bytes as given, and
 * toString is the only place they are read back. Nothing here checks ranges, so any byte from -128
 * to 127 is accepted.
 */
package app.bed.command;

/**
 * The eight config bytes the bed sends after its config state. The last three are the left and
 * right calibration adjustments and the mattress type.
 */
class NgmattConfig {
    private final byte configByte1;
    private final byte configByte2;
    private final byte configByte3;
    private final byte configByte4;
    private final byte configByte5;
    private final byte adjustmentCalibParamLeftSide;
    private final byte adjustmentCalibParamRightSide;
    private final byte typeOfMattress;

    /**
     * Arguments map one to one onto the fields in declaration order, so a caller must pass the
     * bytes in that same order.
     */
    NgmattConfig(byte configByte1, byte configByte2, byte configByte3, byte configByte4, byte configByte5,
        byte adjustmentCalibParamLeftSide, byte adjustmentCalibParamRightSide, byte typeOfMattress) {
        this.configByte1 = configByte1;
        this.configByte2 = configByte2;
        this.configByte3 = configByte3;
        this.configByte4 = configByte4;
        this.configByte5 = configByte5;
        this.adjustmentCalibParamLeftSide = adjustmentCalibParamLeftSide;
        this.adjustmentCalibParamRightSide = adjustmentCalibParamRightSide;
        this.typeOfMattress = typeOfMattress;
    }

    @Override
    public String toString() {
        // Masking with 0xFF prints the two calibration bytes unsigned: a raw 0xC8 shows as 200,
        // while the same byte in configByte1 or typeOfMattress would show as -56.
        return "NgmattConfig{" +
                "configByte1=" + configByte1 +
                ", configByte2=" + configByte2 +
                ", configByte3=" + configByte3 +
                ", configByte4=" + configByte4 +
                ", configByte5=" + configByte5 +
                ", adjustmentCalibParamLeftSide=" + (adjustmentCalibParamLeftSide & 0xFF) +
                ", adjustmentCalibParamRightSide=" + (adjustmentCalibParamRightSide & 0xFF) +
                ", typeOfMattress=" + typeOfMattress +
                '}';
    }
}
