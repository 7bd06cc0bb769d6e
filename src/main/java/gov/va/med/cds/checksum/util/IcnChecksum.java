/*
 * Computes a six-digit check string for an identifier and can append it after a "V".
 * generateIcnChecksum zero-pads the input to 16 characters and then makes six passes over those 16
 * characters, each pass emitting one digit from lookups in the constant TABLE. addChecksumToIcn
 * joins the unpadded input, "V" and those six digits. The class holds no state besides TABLE, so
 * calls can come in any order.
 */
package gov.va.med.cds.checksum.util;

/**
 * The VA Integration Control Number is a base string plus a checksum.
 * The following method generates the six-digit checksum based on the 
 * first 16 digits of the zero-padded base
 * 
 *
 */
public class IcnChecksum {
  /**
   * Generates a full ICN ("base" + "V" + checksum) from the base.
   * 
   * @param icn
   * @return
   */
  public static String addChecksumToIcn(String icn) {
    // The base keeps its original form, without padding, so "123" gives "123V" plus the checksum
    // computed from "0000000000000123".
    return icn + "V" + generateIcnChecksum(icn);
  }

  /**
   * Generates a checksum for a 16 digit ICN
   * 
   * @param icn
   * @return
   */
  public static String generateIcnChecksum(String icn) {
    // Collects one digit per pass, so the result is always six characters long.
    StringBuffer out = new StringBuffer();
    // A null icn fails here, and the exception reaches the caller.
    StringBuffer buf = new StringBuffer(icn);
    // Slot j holds the value carried into position j, and slot 16 holds a pass's final value. Slot
    // 0 is never written, so every pass starts from 0.
    int[] map = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    // Left pad with zeros
    while (buf.length() < 16) {
      // Inserting at the front keeps the base right-aligned. Input of 16 or more characters is not
      // padded, and only its first 16 characters are read below.
      buf.insert(0, "0");
    }

    // table lookups for the checksum
    for (int i = 0; i < 6; i++) {
      // Each pass depends only on the padded digits and TABLE[i]: slot j+1 is overwritten at step
      // j before step j+1 reads it, so earlier passes leave nothing behind that matters.
      for (int j = 0; j < 16; j++) {
        String s = buf.substring(j, j + 1);
        int n;
        try {
          // Any character that is not a digit, such as a letter or a sign, counts as 0.
          n = Integer.parseInt(s);
        } catch (NumberFormatException e) {
          n = 0;
        }
        // Sum stays within 0-9 because both the digit and the carried value are single digits. For
        // example, digit 7 with carried value 5 gives sum 2, so the next slot becomes
        // TABLE[i][2][j].
        int sum = (n + map[j]) % 10;
        map[j + 1] = TABLE[i][sum][j];

      }
      // The value left after position 15 becomes this pass's output digit.
      out.append(map[16]);
    }

    return out.toString();

  }

  /**
   * Indexed as [pass 0-5][sum 0-9][position 0-15], giving 6 blocks of 10 rows of 16 single-digit
   * entries.
   */
  private static final int[][][] TABLE = {
      { { 4, 9, 7, 4, 4, 4, 4, 0, 9, 9, 7, 7, 8, 4, 6, 8 },
          { 5, 0, 6, 5, 1, 1, 2, 3, 6, 5, 3, 5, 7, 6, 5, 5 },
          { 9, 4, 2, 0, 3, 7, 5, 1, 7, 1, 0, 9, 0, 3, 2, 2 },
          { 3, 2, 1, 7, 7, 0, 6, 9, 2, 4, 1, 1, 3, 8, 1, 0 },
          { 2, 3, 3, 9, 5, 9, 9, 2, 3, 8, 6, 0, 1, 9, 8, 1 },
          { 1, 6, 8, 2, 0, 6, 1, 7, 4, 3, 5, 4, 4, 2, 3, 3 },
          { 7, 8, 9, 1, 2, 2, 0, 8, 1, 6, 8, 6, 9, 0, 0, 4 },
          { 6, 7, 0, 8, 8, 8, 3, 4, 5, 2, 4, 3, 5, 1, 4, 6 },
          { 0, 1, 5, 6, 6, 3, 8, 5, 0, 0, 9, 2, 2, 5, 9, 7 },
          { 8, 5, 4, 3, 9, 5, 7, 6, 8, 7, 2, 8, 6, 7, 7, 9 } },
      { { 4, 7, 3, 4, 6, 0, 0, 1, 2, 9, 5, 6, 2, 6, 1, 1 },
          { 0, 1, 9, 2, 2, 6, 4, 7, 9, 8, 4, 9, 7, 8, 0, 7 },
          { 2, 6, 4, 8, 9, 2, 8, 6, 7, 0, 9, 3, 5, 0, 8, 4 },
          { 8, 0, 5, 1, 3, 8, 2, 3, 4, 1, 0, 0, 9, 1, 3, 0 },
          { 5, 3, 7, 0, 7, 9, 9, 9, 6, 2, 1, 2, 8, 9, 4, 8 },
          { 1, 9, 8, 5, 1, 5, 1, 0, 5, 7, 2, 8, 6, 7, 7, 9 },
          { 9, 5, 1, 9, 5, 4, 6, 5, 0, 6, 3, 4, 1, 3, 9, 2 },
          { 3, 4, 0, 3, 8, 1, 3, 4, 8, 5, 6, 5, 4, 2, 5, 5 },
          { 7, 2, 6, 6, 0, 3, 7, 8, 1, 4, 7, 1, 0, 4, 6, 3 },
          { 6, 8, 2, 7, 4, 7, 5, 2, 3, 3, 8, 7, 3, 5, 2, 6 } },
      { { 8, 5, 2, 3, 2, 7, 3, 4, 6, 3, 6, 1, 6, 4, 5, 0 },
          { 9, 7, 3, 9, 9, 6, 0, 7, 5, 9, 4, 5, 1, 8, 6, 2 },
          { 1, 4, 4, 5, 0, 0, 4, 2, 2, 6, 1, 2, 8, 9, 8, 6 },
          { 4, 1, 0, 6, 3, 3, 7, 6, 8, 8, 3, 8, 3, 1, 1, 4 },
          { 0, 0, 9, 0, 5, 1, 5, 3, 4, 0, 5, 7, 7, 2, 9, 3 },
          { 3, 6, 6, 2, 6, 4, 6, 8, 7, 1, 7, 4, 2, 7, 7, 9 },
          { 5, 8, 1, 4, 7, 2, 8, 0, 1, 7, 2, 3, 0, 0, 4, 8 },
          { 2, 9, 7, 7, 4, 9, 9, 1, 3, 5, 0, 9, 9, 6, 0, 1 },
          { 7, 2, 8, 1, 8, 5, 1, 5, 0, 2, 9, 0, 5, 3, 2, 7 },
          { 6, 3, 5, 8, 1, 8, 2, 9, 9, 4, 8, 6, 4, 5, 3, 5 } },
      { { 5, 0, 3, 6, 4, 0, 6, 7, 1, 6, 4, 3, 5, 5, 6, 6 },
          { 0, 9, 7, 7, 1, 3, 4, 5, 2, 9, 6, 6, 9, 6, 7, 1 },
          { 2, 3, 5, 5, 9, 2, 5, 6, 4, 4, 8, 1, 3, 4, 2, 4 },
          { 4, 5, 4, 1, 0, 4, 2, 4, 6, 7, 5, 2, 0, 1, 5, 3 },
          { 7, 1, 2, 3, 6, 6, 3, 0, 0, 5, 9, 8, 2, 9, 9, 2 },
          { 3, 4, 0, 4, 8, 8, 9, 9, 9, 0, 7, 0, 4, 2, 0, 0 },
          { 6, 7, 6, 9, 2, 5, 1, 3, 5, 8, 2, 4, 8, 3, 8, 5 },
          { 1, 8, 8, 8, 3, 7, 0, 2, 3, 2, 3, 9, 7, 0, 4, 9 },
          { 9, 6, 9, 0, 5, 1, 7, 1, 8, 3, 0, 7, 1, 7, 1, 8 },
          { 8, 2, 1, 2, 7, 9, 8, 8, 7, 1, 1, 5, 6, 8, 3, 7 } },
      { { 4, 4, 0, 2, 2, 9, 3, 2, 2, 6, 5, 1, 2, 7, 2, 7 },
          { 8, 3, 6, 9, 0, 3, 9, 7, 4, 7, 6, 6, 4, 9, 0, 0 },
          { 2, 7, 1, 8, 3, 5, 2, 5, 1, 8, 9, 0, 9, 3, 6, 2 },
          { 7, 0, 5, 0, 9, 4, 1, 1, 6, 1, 7, 8, 8, 2, 3, 4 },
          { 5, 1, 7, 7, 4, 6, 0, 8, 7, 5, 2, 2, 1, 5, 4, 9 },
          { 1, 6, 9, 3, 6, 1, 8, 9, 0, 4, 4, 3, 7, 0, 1, 8 },
          { 0, 9, 2, 1, 5, 0, 4, 0, 3, 9, 1, 7, 0, 6, 7, 3 },
          { 9, 2, 8, 4, 8, 7, 7, 6, 5, 0, 0, 9, 3, 1, 8, 6 },
          { 3, 5, 3, 6, 1, 8, 6, 3, 8, 3, 3, 5, 6, 8, 9, 5 },
          { 6, 8, 4, 5, 7, 2, 5, 4, 9, 2, 8, 4, 5, 4, 5, 1 } },
      { { 6, 2, 8, 2, 7, 3, 3, 8, 4, 9, 2, 4, 4, 1, 6, 1 },
          { 8, 1, 9, 3, 1, 6, 7, 9, 2, 4, 7, 5, 9, 6, 2, 0 },
          { 5, 3, 2, 9, 0, 1, 9, 4, 8, 7, 4, 6, 3, 7, 8, 9 },
          { 0, 7, 0, 5, 8, 2, 6, 7, 6, 5, 0, 7, 1, 9, 9, 4 },
          { 2, 9, 1, 4, 9, 9, 4, 0, 1, 3, 9, 3, 0, 2, 5, 6 },
          { 7, 0, 3, 8, 6, 8, 0, 1, 3, 0, 5, 9, 2, 8, 3, 8 },
          { 9, 6, 5, 6, 3, 4, 2, 6, 7, 6, 3, 2, 7, 4, 1, 3 },
          { 4, 8, 6, 7, 4, 5, 1, 3, 5, 1, 6, 1, 6, 3, 0, 5 },
          { 3, 5, 4, 1, 5, 7, 5, 5, 9, 2, 8, 0, 8, 5, 7, 7 },
          { 1, 4, 7, 0, 2, 0, 8, 2, 0, 8, 1, 8, 5, 0, 4, 2 } } };
}
