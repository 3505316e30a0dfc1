/*
 * Lets the user buy learning beans with Alipay or WeChat Pay and then credits the purchase. When
 * the view is created, it fetches the bean packages as JSON, shows the first one, and offers all
 * of them in a bottom popup. Picking a package copies its id, price, amount and gift into fields
 * that the later steps read. Submitting asks the server for an order for that package and the
 * chosen channel. The app then either signs an Alipay order string and runs PayTask off the main
 * thread, or hands the order to WePayUtils and waits for onActivityResult. A confirmed payment
 * leads to syncRechargeId, which reports the order to the server, passes the bean total to the
 * target fragment and pops the back stack.
 */
package cn.com.belterix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.HttpConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.entity.MsgResult;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.pay.aipay.AiPayUtils;
import cn.com.belterix.pay.aipay.PayResult;
import cn.com.belterix.pay.aipay.SignUtils;
import cn.com.belterix.pay.api.AiPayApi;
import cn.com.belterix.pay.api.AiPayImpl;
import cn.com.belterix.pay.wepay.WePayUtils;
import cn.com.belterix.util.CollectionUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.torrevio.view.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The selected package lives in id, price, count and gift, which stay unset until initConfigView
 * runs, so submitting before the config arrives passes a null id to loadTradeNo.
 */
public class AipayFragment extends BaseFragment implements View.OnClickListener {

    private FragmentActivity activity;
    /**
     * Matched in onActivityResult to recognise the result returned from the WeChat payment screen.
     */
    private static final int REQUEST_WE_PAY = WePayUtils.REQUEST_WE_PAY;
    private AppContext app = AppContext.getInstance();
    @Bind(R.id.beansCountText)
    TextView beansCountText;
    @Bind(R.id.beansNumber)
    TextView beansNumberText;
    @Bind(R.id.needToPayText)
    TextView needPayText;
    @Bind(R.id.submit_order)
    View submit;
    @Bind(R.id.aipay)
    TextView aipaySelect;
    @Bind(R.id.wepay)
    TextView wepaySelect;
    @Bind(R.id.header_back)
    View backBtn;
    @Bind(R.id.header_title)
    TextView titleText;

    /**
     * Null until the config task succeeds, and popSelectWindow does nothing while it is null or
     * empty.
     */
    private List<LearningBean> beansList;
    private float price;
    /**
     * One reference per task kind: initConfig cancels a running init task, while getTradeNo and
     * pay drop a new request if theirs is still running.
     */
    private BaseTask<Void, LearningConfig> mInitTask;
    private BaseTask<Void, OrderBean> mOrderTask;
    private BaseTask<Void, String> mPayTask;
    private String id;
    private long count;
    private long gift;
    /** The order paid by WeChat, credited when the payment screen answers paid. */
    private String wepayOrderId;
    /**
     * Built lazily on first open and reused afterwards, so its rows reflect beansList as it was at
     * that moment.
     */
    private BottomPopuWindow beansSelectWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because the async callbacks and the back button use it after onCreate.
        activity = getActivity();
    }

    @Override
    public View onCreateView(BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ai_pay, null);
        titleText.setText(R.string.learning_bean_recharge);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getSupportFragmentManager().popBackStack();
            }
        });
        beansCountText.setOnClickListener(this);
        submit.setOnClickListener(this);
        aipaySelect.setOnClickListener(this);
        wepaySelect.setOnClickListener(this);
        // Started only after the listeners are wired, so a quick response finds the views ready.
        initConfig();
        return root;
    }

    /**
     * Makes entry the current package, and the order and pay steps read these fields rather than
     * the text views. For example, amount 100 and gift 10 give count 100 and gift 10, so a
     * successful recharge later reports 110.
     */
    private void initConfigView(LearningBean entry) {
        id = entry.id;
        price = entry.price;
        count = entry.amount;
        gift = entry.gift;
        // The amount and gift go into the beans_price format as strings and are rendered as HTML.
        beansCountText.setText(Html.fromHtml(app.getString(R.string.beans_price, String.valueOf(entry.amount), String.valueOf(entry.gift))));
        String sumString = app.getString(R.string.sub_total_price, entry.price);
        beansNumberText.setText(sumString);
        needPayText.setText(Html.fromHtml(app.getString(R.string.need_to_pay, entry.price)));
    }

    private void popSelectWindow() {
        if (!CollectionUtils.isEmpty(beansList)) {
            if (beansSelectWindow == null) {
                // Anchored to beansCountText, the same view whose click opens it.
                beansSelectWindow = new BottomPopuWindow(activity, beansCountText);
                List<String> tempList = new ArrayList<String>();
                for(LearningBean bean:beansList) {
                    // Each row uses the same beans_price text as the header, so the list and the
                    // selection read alike.
                    tempList.add(app.getString(R.string.beans_price, String.valueOf(bean.amount), String.valueOf(bean.gift)));
                }
                beansSelectWindow.setInitAdapter(tempList);
                beansSelectWindow.setListViewItemListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The bounds check keeps a position past the list from being read, and the
                        // window is dismissed either way.
                        if (position<beansList.size())
                            initConfigView(beansList.get(position));
                        beansSelectWindow.dismiss();
                    }
                });
            }
            beansSelectWindow.show();
        }
    }


    private void initConfig() {
        // Cancelling a running init task lets only the latest request update the view.
        if (mInitTask != null && mInitTask.getStatus() == AsyncTask.Status.RUNNING) {
            mInitTask.cancel(true);
        }
        mInitTask = new BaseTask<Void, LearningConfig>() {
            @Override
            protected LearningConfig doInBackground(Void... params) {
                AiPayApi service = new AiPayImpl();
                LearningConfig config = null;
                try {
                    config = new Gson().fromJson(service.learningBeanConfig(), LearningConfig.class);
                } catch (Exception e) {
                    // Any failure, including a JSON parse error, is published as an
                    // HttpConnectException and the task returns null.
                    this.publishProgress(new HttpConnectException(e.getMessage()));
                }
                return config;
            }
        };
        mInitTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
        mInitTask.setTaskListener(new BaseTask.TaskListener<LearningConfig>() {

            @Override
            public void onSuccess(LearningConfig result) {
                if (result.isSuccess()) {
                    // beansList is replaced even when the list is empty, and only a non-empty list
                    // sets a default package.
                    beansList = result.list;
                    if (!CollectionUtils.isEmpty(result.list)){
                        LearningBean entry = result.list.get(0);
                        initConfigView(entry);
                    }
                } else {
                    FoxToast.showWarning(activity, result.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {

            }
        });
        mInitTask.execute();
    }

    private class LearningConfig extends MsgResult {
        List<LearningBean> list;
    }

    private class LearningBean {
        String id;
        long amount;
        long gift;
        float price;
    }

    private class OrderBean extends MsgResult {
        String id;
        String payId;
    }

    /**
     * payBy is "wepay" or "alipay", as chosen in onClick. A second submit while an order request
     * is running is ignored rather than restarting it.
     */
    private void getTradeNo(final String payBy) {
        if (mOrderTask != null && mOrderTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        mOrderTask = new BaseTask<Void, OrderBean>() {

            @Override
            protected OrderBean doInBackground(Void... params) {
                AiPayApi service = new AiPayImpl();
                OrderBean bean = null;
                try {
                    // Sends the id of the current package, so the order matches whatever
                    // initConfigView last stored.
                    String result = service.loadTradeNo(id, payBy);
                    bean = new Gson().fromJson(result, OrderBean.class);
                } catch (Exception e) {
                    this.publishProgress(new HttpConnectException(e.getMessage()));
                }
                return bean;
            }
        };
        mOrderTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
        mOrderTask.setTaskListener(new BaseTask.TaskListener<OrderBean>() {

            @Override
            public void onSuccess(OrderBean result) {
                if (result.isSuccess()) {
                    // The channel is read from the selection state when the response arrives.
                    // result.id becomes the order to credit, and result.payId is what the payment
                    // channel receives.
                    if (aipaySelect.isSelected()) {
                        pay(result.id, price, result.payId);
                    } else if (wepaySelect.isSelected()) {
                        wepay(result.id, price, result.payId);
                    }
                } else {
                    FoxToast.showWarning(activity, result.getMsg(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {

            }
        });
        mOrderTask.execute();
    }


    /**
     * Builds the Alipay request in a fixed order: the order info, then &sign="…", then the sign
     * type. Only orderInfo is signed, so anything added to it after signing would not be covered
     * by the signature.
     */
    private void pay(final String id, float price, final String tradeNo) {
        if (mPayTask != null && mPayTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        String orderInfo = getOrderInfo(price, tradeNo);
        String sign = sign(orderInfo);
        try {
            // URL-encoded as UTF-8 before being quoted into payInfo, and the unencoded signature
            // is kept if encoding throws.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
        mPayTask = new BaseTask<Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Runs in doInBackground because PayTask.pay blocks until the Alipay flow returns
                // its result string, and it needs the activity to show that flow.
                PayTask alipay = new PayTask(activity);
                return alipay.pay(payInfo);

            }
        };

        mPayTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
        mPayTask.setTaskListener(new BaseTask.TaskListener<String>() {

            @Override
            public void onSuccess(String result) {
                // Only the status "9000" leads to crediting through syncRechargeId. The status
                // "8000" only shows a pending message, and every other status shows the failure
                // toast.
                PayResult payResult = new PayResult(result);
                String resultStatus = payResult.getResultStatus();
                // 根据resultStatus 中的值判断支付结果
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    syncRechargeId(id);
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailed(HttpConnectException exception) {

            }
        });
        mPayTask.execute();
    }

    /**
     * Stores the order id before leaving for WeChat, because the result comes back later through
     * onActivityResult, which credits wepayOrderId. The price is sent in its String.valueOf form,
     * so 6.0f becomes "6.0".
     */
    private void wepay(String id, float price, String payId) {
        wepayOrderId = id;
        WePayUtils.pay(this, String.valueOf(price), payId, app.getString(R.string.learning_beans),
                app.getString(R.string.learning_beans_details));
    }

    private String getSign(String resultInfo) {
        String[] resultParams = resultInfo.split("&");
        String key = "sign=";
        for (String resultParam : resultParams) {
            if (resultParam.startsWith(key)) {
                return resultParam.substring(resultParam.indexOf(key) + key.length() + 1, resultParam.lastIndexOf("}") - 1);
            }
        }
        return null;
    }

    /**
     * Tells the server that order id was paid. A network or parse error is published and yields
     * null instead of a result.
     */
    private void syncRechargeId(final String id) {
        BaseTask<Void, MsgResult> syncTask = new BaseTask<Void, MsgResult>() {
            @Override
            protected MsgResult doInBackground(Void... params) {
                AiPayApi service = new AiPayImpl();
                try {
                    String json = service.recharge(id);
                    if (json != null)
                        return new Gson().fromJson(json, MsgResult.class);
                } catch (Exception e) {
                    this.publishProgress(new HttpConnectException(e.getMessage()));
                }
                return null;
            }
        };
        syncTask.setFeedListener(new DefaultFeedListener(getActivity().getWindow().getDecorView()));
        syncTask.setTaskListener(new BaseTask.TaskListener<MsgResult>() {

            @Override
            public void onSuccess(MsgResult result) {
                // The response body is not inspected here. The target fragment, if one is set,
                // receives its own request code with RESULT_OK.
                Fragment target = getTargetFragment();
                if (target != null) {
                    Intent data = new Intent();
                    // count and gift are read when the sync finishes, so they reflect the package
                    // selected at that moment. For example, 100 plus 10 puts 110 under "amount".
                    long sum = count + gift;
                    data.putExtra("amount", sum);
                    target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
                }
                // The fragment closes whether or not a target fragment was set.
                activity.getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onFailed(HttpConnectException exception) {
            }
        });
        syncTask.execute();
    }

    /**
     * create the order info. 创建订单信息
     */
    private String getOrderInfo(float price, String tradeNo) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + tradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + app.getString(R.string.learning_beans) + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + app.getString(R.string.learning_beans_details) + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 无需修改
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Every field is a key="value" pair joined by &. For example, a price of 6.0f appears as
        // total_fee="6.0", and tradeNo is the payId from the order response.
        return orderInfo;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public String sign(String content) {
        // Signs with the RSA_PRIVATE value copied from AiPayUtils. pay URL-encodes the returned
        // signature before embedding it.
        return SignUtils.sign(content, RSA_PRIVATE);
    }


    /**
     * get the sign type we use. 获取签名方式
     */
    public String getSignType() {
        // Appended last in pay, quoted in the same key="value" form as the order fields.
        return "sign_type=\"RSA\"";
    }

    /**
     * These static fields are copied from AiPayUtils when the class loads, and getOrderInfo and
     * sign read them at call time.
     */
    public static String PARTNER = AiPayUtils.PARTNER;

    public static String SELLER = AiPayUtils.SELLER;

    public static String RSA_PRIVATE = AiPayUtils.RSA_PRIVATE;

    @Override
    public void onClick(View v) {
        // The two channel views act as a radio pair, since selecting one clears the other. Submit
        // sends "wepay" only when WeChat is selected, and "alipay" otherwise, including when
        // neither is selected.
        switch (v.getId()) {
            case R.id.beansCountText:
                popSelectWindow();
                break;
            case R.id.aipay:
                aipaySelect.setSelected(true);
                wepaySelect.setSelected(false);
                break;
            case R.id.wepay:
                wepaySelect.setSelected(true);
                aipaySelect.setSelected(false);
                break;
            case R.id.submit_order:
                getTradeNo(wepaySelect.isSelected() ? "wepay" : "alipay");
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_WE_PAY that carry data are handled, and a missing PAY_STATE
        // extra counts as a failure.
        if (requestCode == REQUEST_WE_PAY && data != null) {
            boolean payState = data.getBooleanExtra(WePayUtils.PAY_STATE, false);
            // WePayUtils is told the outcome for its static tradeNo before the order is credited
            // or the failure toast is shown.
            WePayUtils.notify(WePayUtils.tradeNo, null, payState ? WePayUtils.FLAG_SUCCESS : WePayUtils.FLAG_FAIL, null);
            if (payState) {
                // Credits the order that wepay saved before the WeChat screen opened.
                syncRechargeId(wepayOrderId);
            } else {
                Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
