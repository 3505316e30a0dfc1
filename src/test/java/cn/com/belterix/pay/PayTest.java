package cn.com.belterix.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.ServicesModule;
import backend.User;

import cn.com.belterix.aipay.BillRecord;
import cn.com.belterix.aipay.PayDbModel;
import cn.com.belterix.appstore.ServicesTestBase;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.view.Main;
import cn.com.belterix.clover.wxapi.WXPayEntryActivity;
import cn.com.belterix.pay.api.AiPayImpl;
import cn.com.belterix.pay.wepay.WePayUtils;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Learning beans: the balance and the bills (latest, and by month) from the server; a recharge
 * paid with Alipay or WeChat, which answer unpaid here, so the app says the payment failed and
 * nothing is credited.
 */
public class PayTest extends ServicesTestBase {

    private static final long DAY = 24L * 3600 * 1000;

    private static List<?> listField(Object o, Class<?> declaring, String name) throws Exception {
        Field f = declaring.getDeclaredField(name);
        f.setAccessible(true);
        return (List<?>) f.get(o);
    }

    @Test
    public void billsAreShownAndRechargesStayUnpaid() throws Exception {
        final User student = user(null, "student", "xiaoming", "小明");
        long now = System.currentTimeMillis();
        ServicesModule.addBill(student.id, "学豆充值", 100, false, now - 2 * 60 * 1000);
        ServicesModule.addBill(student.id, "兑换《练习册》", 20, true, now - 60 * 1000);
        ServicesModule.addBill(student.id, "学豆充值", 50, false, now - 400 * DAY);
        signInAs("xiaoming");

        // Me (Main's last tab) shows the balance the server holds and opens the beans page with it.
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.showTapPage(((LinearLayout) main.findViewById(R.id.widget_footer_tabs)).getChildCount() - 1);
        waitFor("the balance on Me", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View me = main.fragmentTabAdapter.getCurrentFragment().getView();
                return me != null && "130.0".equals(((TextView) me.findViewById(R.id.beansCount)).getText().toString());
            }
        });
        main.fragmentTabAdapter.getCurrentFragment().getView().findViewById(R.id.beanView).performClick();
        waitFor("the beans page", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LearnBeansFragment;
            }
        });
        final LearnBeansFragment beans = (LearnBeansFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("130.0", ((TextView) beans.getView().findViewById(R.id.beansCount)).getText().toString());
        // and the bills of the last 30 days.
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

        // A recharge from the beans page, paid with Alipay: the stand-in answers unpaid.
        beans.getView().findViewById(R.id.rechargeBtn).performClick();
        waitFor("the recharge items", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView items = (TextView) main.findViewById(R.id.beansCountText);
                return items != null && items.getText().length() > 0;
            }
        });
        main.findViewById(R.id.aipay).performClick();
        main.findViewById(R.id.submit_order).performClick();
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

        // Paid with WeChat: the order goes to WeChat's payment screen, which answers unpaid (no
        // WeChat here); the recharge screen says so and tells the server.
        main.findViewById(R.id.wepay).performClick();
        main.findViewById(R.id.submit_order).performClick();
        final ShadowActivity.IntentForResult[] pay = new ShadowActivity.IntentForResult[1];
        waitFor("the WeChat payment screen", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                pay[0] = Shadows.shadowOf(main).getNextStartedActivityForResult();
                return pay[0] != null && WXPayEntryActivity.class.getName().equals(pay[0].intent.getComponent().getClassName());
            }
        });
        // The order is made for the method chosen.
        assertEquals("wepay", ServicesModule.orders(student.id).get(1).get("payBy"));
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, pay[0].intent).setup().get();
        final int toasts = ShadowToast.shownToastCount();
        Shadows.shadowOf(main).receiveResult(pay[0].intent, Shadows.shadowOf(wx).getResultCode(),
                Shadows.shadowOf(wx).getResultIntent());
        waitFor("not paid on screen", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts && "支付失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        waitFor("the server told", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "FAIL".equals(ServicesModule.wxTrade(WePayUtils.tradeNo).get("result"));
            }
        });
        assertEquals(130f, ServicesModule.beans(student.id), 0.001f);

        // Two recharges paid one after the other (the recharge screen hands each amount back to
        // the beans page, whose view waits on the back stack): both are added to the balance.
        Intent paid = new Intent().putExtra("amount", 10L);
        beans.onActivityResult(1, Activity.RESULT_OK, paid);
        beans.onActivityResult(1, Activity.RESULT_OK, paid);
        Field shown = LearnBeansFragment.class.getDeclaredField("beansCount");
        shown.setAccessible(true);
        assertEquals("150", ((TextView) shown.get(beans)).getText().toString());
    }

    @Test
    public void aKeptBillTakesTheStatusItIsGiven() {
        PayDbModel bills = new PayDbModel();
        bills.saveBillRecord(app(), "order-1");
        bills.updateBillStatus(app(), "order-1", BillRecord.STATUS_DONE);
        assertEquals(1, bills.queryBillList(app(), BillRecord.STATUS_DONE).size());
        assertTrue(bills.queryBillList(app(), BillRecord.STATUS_WAITING).isEmpty());
    }
}
