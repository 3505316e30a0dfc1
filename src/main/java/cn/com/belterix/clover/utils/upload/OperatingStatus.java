/*
 * Lists the five states an upload passes through, each paired with an integer code from 1 to 5
 * that fromRaw maps back.
 */
package cn.com.belterix.clover.utils.upload;

public enum OperatingStatus {
    PENDING(1),
    CANCELED(2),
    RUNNING(3),
    FINISHED(4),
    ERRED(5);

    int value;

    private OperatingStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    /**
     * Scans values() in order; an unknown code such as 0 or 6 returns null.
     */
    public static OperatingStatus fromRaw(int value) {
        OperatingStatus[] statuss = values();
        for (OperatingStatus status : statuss) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }
}
