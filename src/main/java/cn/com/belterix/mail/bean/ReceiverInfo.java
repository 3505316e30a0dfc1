package cn.com.belterix.mail.bean;

/**
 * A receiver of a mail: a person (receiverName) or a group of people (name).
 */
public class ReceiverInfo {

    /** The receiver's user id. */
    private String id;
    private String name;
    private String receiverName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReceiverName() {
        return receiverName;
    }
}
