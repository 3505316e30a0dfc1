package cn.com.belterix.mail.bean;

/**
 * A receiver of a mail: a person (receiverName) or a group of people (name).
 */
public class ReceiverInfo {

    private String name;
    private String receiverName;

    public String getName() {
        return name;
    }

    public String getReceiverName() {
        return receiverName;
    }
}
