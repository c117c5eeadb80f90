package unnamed;

/**
 * Sync mode switch read by VCardParser. When set, every card is parsed as version 2.1 with CRLF
 * line ends.
 */
final class SyncConfig {
    public static boolean isSyncML = false;
}
