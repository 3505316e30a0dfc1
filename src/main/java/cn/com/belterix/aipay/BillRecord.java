package cn.com.belterix.aipay;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A recharge order kept on the phone until the server has credited it (PayDbModel): its id and
 * its status (0 waiting, 1 credited).
 */
@Table(name = "bill_record")
public class BillRecord {

    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DONE = 1;

    @Id(column = "id")
    private String id;
    private int status;

    public BillRecord() {
    }

    public BillRecord(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
