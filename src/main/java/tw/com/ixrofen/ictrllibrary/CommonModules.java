package tw.com.ixrofen.ictrllibrary;

/**
 * Small helpers shared by the library classes.
 */
public class CommonModules {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Every byte of the array as two upper-case hex digits, so a 1024-byte buffer gives 2048
     * characters.
     */
    public static String byteArrayToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
