package cn.com.belterix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import backend.ServicesModule;
import backend.User;

import cn.com.belterix.appstore.ServicesTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.pay.api.AiPayImpl;

import com.google.gson.Gson;
import com.torrevio.view.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Learning beans: the balance and the bills (latest, and by month) from the server; a recharge
 * paid with Alipay, which answers unpaid here, so the app says the payment failed and nothing is
 * credited.
 */
public class PayTest extends ServicesTestBase {

    private static final long DAY = 24L * 3600 * 1000;

    private static List<?> listField(Object o, Class<?> declaring, String name) throws Exception {
        Field f = declaring.getDeclaredField(name);
        f.setAccessible(true);
        return (List<?>) f.get(o);
    }

    @Test
    public void billsAreShownAndAnAlipayRechargeStaysUnpaid() throws Exception {
        final User student = user(null, "student", "xiaoming", "小明");
        long now = System.currentTimeMillis();
        ServicesModule.addBill(student.id, "学豆充值", 100, false, now - 2 * 60 * 1000);
        ServicesModule.addBill(student.id, "兑换《练习册》", 20, true, now - 60 * 1000);
        ServicesModule.addBill(student.id, "学豆充值", 50, false, now - 400 * DAY);
        signInAs("xiaoming");

        // The balance (as the me page passes it) and the bills of the last 30 days.
        final LearnBeansFragment beans = new LearnBeansFragment();
        Bundle args = new Bundle();
        args.putFloat("lbCount", ServicesModule.beans(student.id));
        beans.setArguments(args);
        BaseActivity screen = show(beans);
        assertEquals("130.0", ((TextView) screen.findViewById(R.id.beansCount)).getText().toString());
        waitFor("two bills", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return listField(beans, LearnBeansFragment.class, "data").size() == 2;
            }
        });

        // This month's bills.
        final MonthlyBillFragment monthly = new MonthlyBillFragment();
        show(monthly);
        waitFor("this month's bills", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return listField(monthly, cn.com.belterix.clover.view.fragment.ListFragment.class, "datas").size() == 2;
            }
        });

        // A recharge paid with Alipay: the stand-in answers unpaid.
        AipayFragment recharge = new AipayFragment();
        final BaseActivity payScreen = show(recharge);
        waitFor("the recharge items", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) payScreen.findViewById(R.id.beansCountText)).getText().length() > 0;
            }
        });
        payScreen.findViewById(R.id.aipay).performClick();
        payScreen.findViewById(R.id.submit_order).performClick();
        waitFor("the payment answered", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "支付失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        List<Map<String, Object>> orders = ServicesModule.orders(student.id);
        assertEquals(1, orders.size());
        assertFalse((Boolean) orders.get(0).get("paid"));
        assertEquals(130f, ServicesModule.beans(student.id), 0.001f);

        // Nor can the unpaid order be credited by asking.
        MsgResult credit = new Gson().fromJson(new AiPayImpl().recharge((String) orders.get(0).get("id")), MsgResult.class);
        assertFalse(credit.isSuccess());
        assertEquals("订单未支付", credit.getMsg());
        assertTrue(ServicesModule.bills(student.id).size() == 3);
    }
}
