final class ChecksumAppender {

    private static     long crcTable[] = null;

    private byte CRC[] = new byte[4];

    ChecksumAppender() {
        if(crcTable == null) buildCrcTable();
    }

    /**追加校验码
     * @param myByte -->需要追加校验码的字节数组
     * @param length -->需要追加校验码的长度
     */
    public final byte[] appendCrc(byte[] myByte, int length) {
        // Register starts all ones and is inverted again after the loop, giving the standard
        // CRC-32; only the first length bytes are read.
        long checksum = 4294967295L;
        byte[] tcrc = new byte[length + 4];

        System.arraycopy(myByte, 0, tcrc, 0, length);

        for (int i = 0; i < length; i++) {
            checksum = crcTable[(int) ((checksum ^ (myByte[i] & 0xFF)) & 0xFF)]
                    ^ (checksum >> 8);
        }
        checksum ^= 4294967295L;
        // Checksum is appended most significant byte first.
        CRC[0] = (byte) ((checksum >>> 24) & 0xFF);
        CRC[1] = (byte) ((checksum >>> 16) & 0xFF);
        CRC[2] = (byte) ((checksum >>> 8) & 0xFF);
        CRC[3] = (byte) (checksum & 0xFF);

        // CRC is an instance buffer reused on every call, so one instance must not be shared
        // across threads.
        System.arraycopy(CRC, 0, tcrc, length, CRC.length);

        return tcrc;
    }

    /** CRC Table   */
    private static void buildCrcTable() {
        crcTable = new long[256];
        for (int i = 0; i < 256; i++) {
            long crc_i = i;
            for (int j = 0; j < 8; j++) {
                if ((crc_i & 1) != 0)
                    crc_i = 0xEDB88320L ^ (crc_i >> 1);
                else {
                    crc_i = crc_i >> 1;
                }
            }
            crcTable[i] = crc_i;
        }
    }
}
