/*
 * Plain data holder with one public, mutable integer field.
 */
package za.co.tellalix.tools;

public class LharReportUsageUploadStatusGet {
    /**
     * Defaults to -1 until other code assigns a value.
     */
    public int completed = -1;
}
