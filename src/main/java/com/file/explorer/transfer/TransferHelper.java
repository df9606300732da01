package com.file.explorer.transfer;

/**
 * Names that the screens, the notifications and TransferService share, and the wire format of a
 * transfer: one TCP connection carries the sender's name (UTF), the item count (int), the total
 * byte count of the files (long), then each item as its type (byte) followed by either the file's
 * name (UTF), size (long) and bytes, or the URL (UTF).
 */
public final class TransferHelper
{
    public static final String startServerAction = "com.file.explorer.transfer.START_SERVER";
    public static final String startTransferAction = "com.file.explorer.transfer.START_TRANSFER";
    public static final String stopTransferAction = "com.file.explorer.transfer.STOP_TRANSFER";
    public static final String stopServiceAction = "com.file.explorer.transfer.STOP_SERVICE";

    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";
    public static final String EXTRA_URLS = "EXTRA_URLS";
    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_TRANSFER = "EXTRA_TRANSFER";

    /**
     * The type peers advertise and look for through NSD.
     */
    public static final String serviceType = "_file_explorer._tcp";

    public static final byte itemFile = 0;
    public static final byte itemUrl = 1;

    public static final int connectTimeoutMillis = 10_000;
    public static final int readTimeoutMillis = 30_000;

    private TransferHelper()
    {
    }
}
