/*
 * Holds used and maximum space as two long values with plain accessors.
 */
package cn.com.belterix.onlinedisk.bean;

public class OnlineDiskSpaceResult {

    /**
     * Both values are kept as given; nothing here checks that the used space stays within the
     * maximum.
     */
    private long useSpace;

    private long maxSpace;

    public long getUseSpace() {
        return useSpace;
    }

    public void setUseSpace(long useSpace) {
        this.useSpace = useSpace;
    }

    public long getMaxSpace() {
        return maxSpace;
    }

    public void setMaxSpace(long maxSpace) {
        this.maxSpace = maxSpace;
    }

}
