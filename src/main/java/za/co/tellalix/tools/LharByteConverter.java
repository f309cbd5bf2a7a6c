package za.co.tellalix.tools;

public class LharByteConverter {

  private static LharLogger logger = new LharLogger(LharByteConverter.class);

  /**
   * Two lowercase hex digits per byte for the length bytes from offset; null when they do not all
   * lie in b: {0x1A, 0x2B, 0x3C, 0x4D}, offset 1, length 2 gives "2b3c".
   */
  public static String byteArrayToString(byte[] b, int offset, int length) {
    String data = "";

    if (offset < b.length && (offset + length) <= b.length) {
      for (int i = offset; i < offset + length; i++) {
        data += String.format("%02x", b[i]);
      }
    } else {
      return null;
    }
    return data;
  }

  /**
   * Null input or text that is not hex gives null; "ff" gives 255.
   */
  public static Integer hexStringToDecInt(String str) {

    Integer decimalValue = null;
    try {

      if (str != null) {
        decimalValue = Integer.parseInt(str, 16);
      }
    } catch (NumberFormatException e) {
      logger.writeWarning("could not parse config file version", e);
    }
    return decimalValue;
  }

  /**
   * {0x1A, 0x2B, 0x3C, 0x4D}, offset 0, length 2 gives "1a2b", which is 6699.
   */
  public static Integer hexByteArrayToDecInt(byte[] b, int offset, int length) {
    return hexStringToDecInt(byteArrayToString(b, offset, length));
  }

  /**
   * A new array holding all of a followed by all of b.
   */
  public static byte[] concat(byte[] a, byte[] b) {
    int aLen = a.length;
    int bLen = b.length;
    byte[] c = new byte[aLen + bLen];
    System.arraycopy(a, 0, c, 0, aLen);
    System.arraycopy(b, 0, c, aLen, bLen);
    return c;
  }
}
