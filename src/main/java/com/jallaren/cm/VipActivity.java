/*
 * Runs the member-upgrade purchase screen. It sends a request on a background thread, and the
 * server's answer comes back to VipServiceHandler, which picks the next step from the keys in that
 * answer. Most payment steps read their data from the pendingTransfer.xml file in app storage.
 * From there a step starts an SMS or WAP payment activity, shows prompt dialogs and then an order
 * task, opens a browser page, or starts a market in-app purchase through BillingHelper. Each step
 * reports its outcome in AppConfig.paymentResult and calls the network manager again, and the
 * answer that follows is shown as the transaction result. The static payInfo, selectedOption and
 * checkout fields are shared by the activity, its listeners and the request thread, and every
 * dialog is built by id in onCreateDialog.
 */
package com.jallaren.cm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jallaren.AppConfig;
import com.jallaren.DeviceInfo;
import com.jallaren.Logger;
import com.jallaren.cm.billing.BillingHelper;
import com.jallaren.cm.common.BrowserUtil;
import com.jallaren.cm.db.StatisticsLogger;
import com.jallaren.cm.net.NetworkManager;
import com.jallaren.cm.net.response.ContentHolder;
import com.jallaren.cm.net.transaction.SendSms;
import com.jallaren.cm.net.transaction.WapPay;
import com.jallaren.cm.order.OrderTask;
import com.jallaren.cm.service.ControlService;
import com.jallaren.cm.settings.AppSettings;
import com.jallaren.mm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class VipActivity extends Activity {
    /**
     * Shared payment data. onCreate seeds it with the scene and any preset option, RequestThread
     * sends it with each request, VipServiceHandler replaces it with the answer before a
     * transaction result, and the price and prompt layouts reload it from pendingTransfer.xml.
     * Being static, it is shared by every instance of this screen.
     */
    public static ContentHolder payInfo = null;
    /**
     * Index of the chosen row in costItems. Row clicks set it, the price layouts reset it to 0,
     * and showPayResult maps -1 to 0 before using it as an index.
     */
    public static int selectedOption = 0;

    private final int stepNone = 0;
    private final int stepSms = 1;
    private final int stepWap = 2;
    private final int stepPaypal = 3;
    /**
     * Payment stage. It is -1 until the first server answer, which sets it to 0. The first payment
     * step taken at 0 replaces it with stepSms, stepWap or stepPaypal. At 0, onOptionSelected
     * sends the chosen option to the server; at any other stage it pays directly.
     */
    int payWay = -1;
    /**
     * Messages of checkout dialogs 501 and 522, with the index of the one on screen; the confirm
     * listeners advance the index and act after the last message.
     */
    static Vector checkoutMessages = null;
    static int checkoutIndex = 0;

    public static boolean active = false;
    /**
     * Set by onRequestCancelled and by the cancel button of the status-refresh dialog. While it is
     * true, VipServiceHandler drops answers and PayCheckThread stops polling; startRequest clears
     * it.
     */
    boolean finished = false;

    /**
     * True until the first network-error dialog is built; after that, id 20482 falls through to
     * the order-failed dialog.
     */
    private boolean netErrorShown = true;

    /**
     * The ControlService UI handler that was registered before this screen; onDestroy puts it
     * back.
     */
    Handler serviceHandler = null;
    private String confirmMessage = null;
    String pendingTitle = null;
    String pendingMessage = null;
    private int optionCount = 0;
    private String serviceTitle = "";
    /**
     * Command of the last request. startRequest stores it, NoConfirmYesListener and
     * BillingSupportListener send it again, and the value 4108 selects the app-name title in
     * showPromptDialog.
     */
    public int commandId = 0;
    public boolean isVisible = false; //当前是否显示。
    private Intent launchIntent = null;
    public Bundle extras = null;
    /**
     * Option text passed with the paypal extra. showPayResult uses it when costItems has no row
     * for selectedOption.
     */
    private String optionFromExtras = null;
    Context appContext;
    private final int stepFinish = 4;
    public int userLevel = -1;
    /**
     * Text of dialogs 20482 and 512, set just before either one is shown.
     */
    String errorText = null; //控制的错误信息

    Vector pendingVector = null;
    private String costListTitle = null;  //套餐列表标题

    /**
     * Extra keys that onCreate reads for the scene and the command.
     */
    public static String sceneIdExtra = "scene_id";
    public static String commandIdExtra = "command_id";

    /**
     * Id returned by NetworkManager.startRequest on the request thread, used by onRequestCancelled
     * to cancel; it is -1 until a request has started.
     */
    long requestId = -1;

    /**
     * Parts of an option id split on underscores. createMultiCostView logs the first part as a
     * statistic.
     */
    String[] optionIds = null;
    /**
     * Set when the browser is opened for a payment, so that the next onResume shows the
     * paid-or-problem dialog 518 instead of opening the browser again.
     */
    boolean paypalPending = false;
    /**
     * Set when the screen is launched for a browser payment; together with wapRechargeUrl it makes
     * onResume open the browser.
     */
    boolean isPaypalFlow = false;
    /**
     * Set by the handle_pay extra, so that onResume goes straight to handlePay.
     */
    boolean handlePayPending = false;
    boolean isGoogleInApp = false; // Google in app
    /**
     * Server reference of the in-app transaction. PurchaseResultListener sends it as
     * AppConfig.seqId with the purchase result.
     */
    String transactionRef = null; // Google in app
    public NetworkManager netManager = null;
    private AdapterView.OnItemClickListener multiOptionClickListener = new MultiCostItemClickListener(this);

    /**
     * Wraps a prompt in a full-size WebView. The parameter holds HTML text, which is loaded as the
     * page itself with no base URL, JavaScript on and file access off.
     */
    private WebView buildWebView(String url) {
        WebView webView = new WebView(this);
        WebSettings webSettings = null;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        webView.setLayoutParams(lp);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", "about:blank");
        return webView;
    }

    /**
     * Calling with idx 0 walks the whole list. The confirm button shows element idx + 1, and after
     * the last element it finishes the screen. For two messages: idx 0 is shown, confirm shows idx
     * 1, and the next confirm finishes. An idx equal to the size shows nothing.
     */
    @SuppressWarnings("unchecked")
    final void showPromptDialog(Vector info_vector, int idx) { //idx是个array的索引,可以利用这个function来显示连续的多个字串

        //防止显示两个或以上的进度对话框
        removeDialog(500);
        removeDialog(514);

        // A copy, so the chain held by PromptConfirmListener does not change if the caller later
        // edits its vector.
        @SuppressWarnings("rawtypes")
        Vector vectorTmp = new Vector(info_vector);

        if (idx != vectorTmp.size()) {
            String title = "";
            if (commandId == 4108) {
                title = getString(R.string.app_name_title);
            }
            else {
                title = getString(R.string.remind);
            }
            // Clears at most one pending flag, paymentPending first; the fallback flag is cleared
            // only when paymentPending was already false. onRequestCancelled clears them the same
            // way.
            if (AppConfig.paymentPending) {
                AppConfig.paymentPending = false;
            } else if (AppConfig.paymentPendingFallback) {
                AppConfig.paymentPendingFallback = false;
            }
            Logger.logAt(new Exception(), "" + (String) vectorTmp.get(idx));
            new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(buildWebView((String) vectorTmp.get(idx)))
                .setPositiveButton(R.string.confirm, new PromptConfirmListener(this, vectorTmp, idx))
                .setOnCancelListener(new CloseScreenListener(this))
                .create()
                .show();
        }
    }

    /**
     * Removes both waiting dialogs, so the next showDialog for either id builds it fresh.
     */
    final void dismissWaitingDialogs() {
        removeDialog(514);
        removeDialog(500);
    }

    Handler serviceCallback = new VipServiceHandler(this);

    /**
     * Posts to serviceCallback instead of showing the dialog at once, so it can be called from a
     * worker thread. ShowDialogRunnable checks isFinishing again, because the screen may close
     * before the post runs.
     */
    final void showDialogDelayed(final int id_in) {
        if (this != null && !this.isFinishing()) { //防止VipActivity已经被回收
            serviceCallback.post(new ShowDialogRunnable(this, id_in));
        }

    }

    /**
     * Reached from onResume after a browser payment was opened; dialog 518 asks whether the
     * payment went through.
     */
    private void onPayPalFinish() {
        Logger.log("payPalFinish ");
        showDialog(518);
    }

    /**
     **@param priceType: 价格档别，0为多档价格
     */
    private void showPriceLayout(int priceType) {
        String title = serviceTitle;
        if (priceType == 0) { //多档价格
            showMultiPriceLayout();
        } else { //单档价格
            showSinglePriceLayout();
        }
    }

    /**
     * Reads the stored payment data and starts the step for its OperationType. Types 1 to 4 start
     * SendSms with request code 0, and 5 to 7 start WapPay with code 1. Types 9 and 11 show prompt
     * dialog 517 or place the order at once, 10 opens the browser payment, and 12 with a
     * CheckoutCharge key shows the market messages in dialog 522. Other types do nothing.
     */
    private void handlePay() {
            Logger.debugAt(new Exception(), " ^^^^^^^^^^^^^^^^^^^^^^^^^^6");
            payInfo = loadPayInfo();
            // Returns quietly when the file cannot be loaded or has no OperationType.
            if (payInfo == null || !payInfo.hasKey("OperationType")) {
                return;
            }
            int type = 0;
            // A non-numeric type makes Integer.valueOf throw NumberFormatException. For example,
            // "6" passes 6 > 4 and 6 < 8 and starts WapPay, while "8" matches no branch.
            type = Integer.valueOf(payInfo.getString("OperationType"));
            if ((type > 0) && (type < 5)) { //短信支付
                Intent intent = new Intent(this, SendSms.class);
                // Only the first payment step, taken at stage 0, records the step and leaves out
                // current_step; later attempts pass current_step 2.
                if (payWay == 0) {
                    payWay = stepSms;
                    intent.putExtra("shouldShowPrompt", true);
                } else {
                    intent.putExtra("shouldShowPrompt", true);
                    intent.putExtra("current_step", 2); //记录当前进行到那步
                }
                startActivityForResult(intent, 0);
            } else if ((type > 4) && (type < 8)) { //WAP支付
                Intent intent = new Intent(this, WapPay.class);
                if (payWay == 0) {
                    payWay = stepWap;
                    intent.putExtra("shouldShowPrompt", true); //需要提示wap支付方式
                } else {
                    intent.putExtra("shouldShowPrompt", true); //需要提示wap支付方式
                    intent.putExtra("current_step", 2); //记录当前进行到那步
                }
                startActivityForResult(intent, 1);
            } else {
                if ((type == 9) || (type == 11)) {
                    // PromptMsg takes precedence over Prompt. The chosen key is read as a list
                    // that dialog 517 shows one item at a time, and its last confirm starts
                    // OrderTask.
                    if (payInfo.hasKey("PromptMsg") && !TextUtils.isEmpty(payInfo.getString("PromptMsg"))) {
                        promptList = payInfo.getVector("PromptMsg");
                        showDialog(517);
                    } else if (payInfo.hasKey("Prompt") && !TextUtils.isEmpty(payInfo.getString("Prompt"))) {
                        promptList = payInfo.getVector("Prompt");
                        showDialog(517);
                    } else {
                        new OrderTask(this, payInfo).start();
                    }
                } else if (type == 10) {
                    // Sets both the in-memory flag and the stored one, so that the following
                    // onResume shows dialog 518.
                    paypalPending = true;
                    userInfo.setPaypalInProgress(true);
                    wapRechargeUrl = payInfo.getString("WapRechargeUrl");
                    if (payWay == 0) {
                        payWay = stepPaypal;

                        if (payInfo.hasKey("PromptMsg") && !TextUtils.isEmpty(payInfo.getString("PromptMsg"))) {
                            promptList = payInfo.getVector("PromptMsg");
                            showDialog(519);
                        } else {
                            BrowserUtil.openUrl(this, wapRechargeUrl);
                        }
                    } else {

                        BrowserUtil.openUrl(this, wapRechargeUrl);
                    }
                } else if ((type == 12) && payInfo.hasKey("CheckoutCharge")) {
                    // Restarts the market messages at the first one, for dialog 522 and
                    // MarketPromptOkListener.
                    checkoutIndex = 0;
                    checkoutMessages = payInfo.getVector("msg");
                    showDialog(522);
                }
            }
    }

    /**
     * At stage 0, the chosen option's id goes into payInfo as OptionSelected, and
     * netManager.request() is called behind the non-cancellable waiting dialog 514, so the answer
     * leads to the payment step. At any later stage the stored payment data is paid directly.
     */
    final void onOptionSelected(int option) {
        Logger.log("pay way:" + payWay);
        if (payWay == 0) {
            Logger.log("PAY_WAY_MULTI_PRICE");
            optionId = payInfo.getItemAttribute("Option", option, "id");
            payInfo.values.put("OptionSelected", optionId);
            showDialog(514);
            netManager.request();
        } else {
            Logger.log("PAY_WAY_SINGLE_PRICE");
            handlePay();
        }
    }

    /**
     * Handles an answer that carries an OperationType, with differences from handlePay. Types 1 to
     * 4 first show the single-price layout, whose pay button calls handlePay. Type 13 shows the
     * in-app purchase tips. Type 10 at a later stage shows the prompt layout instead of dialog
     * 519. Type 12 has no branch here.
     */
    final void handlePayNew2() { //根据lbs返回的数据，显示付费页面
        Logger.debugAt(new Exception(), "handlePayNew...");
        payInfo = loadPayInfo();
        if (payInfo == null || !payInfo.hasKey("OperationType")) {
            return;
        }
        int type = 0;
        type = Integer.valueOf(payInfo.getString("OperationType"));
        Log.e("checkout", "handlePayNew() mIsGoolgeInApp:" + isGoogleInApp + " OperationType:" + type);
        if ((type > 0) && (type < 5)) { //短信支付
            if (payWay == 0) {
                payWay = stepSms;
                showSinglePriceLayout();
            } else {
                showSinglePriceLayout();
            }
        } else if ((type > 4) && (type < 8)) { //WAP支付
            Intent intent = new Intent(this, WapPay.class);
            if (payWay == 0) {
                payWay = stepWap;
                intent.putExtra("shouldShowPrompt", true);
            } else {
                intent.putExtra("shouldShowPrompt", true);
                intent.putExtra("current_step", 2);
            }
            startActivityForResult(intent, 1);
        } else {
            if ((type == 9) || (type == 11)) {
                if (payInfo.hasKey("PromptMsg") && !TextUtils.isEmpty(payInfo.getString("PromptMsg"))) {
                    promptList = payInfo.getVector("PromptMsg");
                    showDialog(517);
                } else if (payInfo.hasKey("Prompt") && !TextUtils.isEmpty(payInfo.getString("Prompt"))) {
                    promptList = payInfo.getVector("Prompt");
                    showDialog(517);
                } else {
                    new OrderTask(this, payInfo).start();
                }
            } else if (type == 13) {
                // Google View
                transactionRef = payInfo.getString("TransactionRef");
                isGoogleInApp = true;
                showCheckoutTips();
                Log.e("checkout", "transactionRef:" + transactionRef);
                
            } else if (type == 10) {
                if (AppConfig.debug) Logger.debugAt(new Exception(), "handlePay paypal...");
                paypalPending = true;
                userInfo.setPaypalInProgress(true);
                wapRechargeUrl = payInfo.getString("WapRechargeUrl");
                if (payWay == 0) {
                    payWay = stepPaypal;
                    if (payInfo.hasKey("PromptMsg") && !TextUtils.isEmpty(payInfo.getString("PromptMsg"))) {
                        promptList = payInfo.getVector("PromptMsg");
                        showDialog(519);
                    } else {
                        BrowserUtil.openUrl(this, wapRechargeUrl);
                    }
                } else {
                    if (payInfo.hasKey("PromptMsg") && !TextUtils.isEmpty(payInfo.getString("PromptMsg"))) {
                        promptList = payInfo.getVector("PromptMsg");
                        showPromptLayout();
                    } else {
                        BrowserUtil.openUrl(this, wapRechargeUrl);
                    }
                }
            }  
        }
    }

    /**
     * Starts a market purchase of the ChargeId product. An id starting with subs is bought as a
     * subscription, any other non-empty id as in-app, and an empty id is passed with a null type.
     * PurchaseResultListener reports the outcome.
     */
    final void requestGooglePurchase() {
        BillingHelper mHelper = new BillingHelper(this, null);

        mHelper.setListener(new PurchaseResultListener(this, this, uiHandler));
        String productId = payInfo.getString("ChargeId");
        String productType = null;
        if (!TextUtils.isEmpty(productId)) {
            if (productId.startsWith("subs")) {
                productType = "subs";
            } else {
                productType = "inapp";
            }
        }
        Log.i("checkout", "To requestPurchase(), productId:" + productId + " productType:" + productType);
        boolean result = mHelper.requestPurchase(productId, productType);
        // When the purchase cannot start, 501 is reported as the payment result, so the answer
        // that follows is shown by showTransactionResult.
        if (!result) {
            Log.i("checkout", "Failed to requestPurchase().");
            AppConfig.paymentResult = 501;
            netManager.request();
            showDialog(500);
        }
    }

    /**
     * Reads the Option items of payInfo into costItems and shows them as the multi-price list.
     * With no options, only the waiting dialogs are closed and nothing new appears.
     */
    final void showCostList() {
        Logger.logAt(new Exception(), "SHOW_COST_LIST_MSG_VALUE");
        dismissWaitingDialogs();

        if (payInfo.hasKey("Option")) {
            // Without an Option key, the previous optionCount stays in effect.
            optionCount = payInfo.getCount("Option");
            Logger.logAt(new Exception(), "OptionCount: " + optionCount);
        }
        costItems = new CharSequence[optionCount];
        for (int i = 0; i < optionCount; i++) {
            costItems[i] = payInfo.getItem("Option", i);
            Logger.logAt(new Exception(), "list: " + payInfo.getItem("Option", i));
        }
        costListTitle = payInfo.getString("Title");
        serviceTitle = getString(R.string.member_service);
        Logger.logAt(new Exception(), "optionCount: " + optionCount);
        if (optionCount > 0) {
            showPriceLayout(0);
        }
    }

    /**
     * At level 32, hands the stored URL, message and option text to PayFailActivity and closes
     * this screen. At any other level, shows the stored Message list as a prompt chain.
     */
    final void showPayResult() {
                
        ContentHolder ch = loadPayInfo();
        if (userInfo.getUserLevel() == 32) {
            String url = ch.getString("WapRechargeUrl");

            Intent intent = new Intent(this, PayFailActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("message", ch.getString("Message"));

            // -1 is mapped to the first row.
            selectedOption = selectedOption == -1 ? 0 : selectedOption;
            // The option text comes from the chosen cost row when the index is in range, and
            // otherwise from the option passed in the launch extras.
            if ((costItems != null) && (costItems.length > 0) && (selectedOption < costItems.length)) {
                intent.putExtra("option", costItems[selectedOption].toString());
            } else {
                if (!TextUtils.isEmpty(optionFromExtras)) {
                    intent.putExtra("option", optionFromExtras);
                }
            }
            startActivity(intent);
            finish();

        } else {
            @SuppressWarnings("unchecked")
            Vector vec = ch.getVector("Message");

            // The messages are HTML; each is reduced to plain text before the prompt chain
            // displays it in a WebView.
            Vector htmls = new Vector();
            for (int i = 0; i < vec.size(); i++) {
                htmls.add(Html.fromHtml((String) vec.get(i)).toString());
            }

            showPromptDialog(htmls, 0);
        }
    }

    /**
     * Ends the flow with a message chain. Level 32 gives the not-complete text; otherwise
     * payInfo's Message list is shown, or the success text when that key is absent.
     * VipServiceHandler sets payInfo to the answer just before calling this.
     */
    final void showTransactionResult() {
        isGoogleInApp = false;
        Vector vec = new Vector();
        if (userInfo.getUserLevel() == 32) {
            vec.add(appContext.getString(R.string.transaction_not_complete));
        } else if (payInfo.hasKey("Message")) {
            vec = payInfo.getVector("Message");
        } else {
            vec.add(appContext.getString(R.string.pay_success));
        }
        showPromptDialog(vec, 0);
    }

    /**
     * Polls the member status using the check count and the interval in seconds from the stored
     * payment data; a value that is not a number throws NumberFormatException.
     */
    final void startPayCheck() {
        ContentHolder ch = loadPayInfo();
        int times = Integer.valueOf(ch.getString("CheckTimes"));
        int interval = Integer.valueOf(ch.getString("CheckInterval"));

        (new PayCheckThread(this, times, interval)).start();
    }

    /**
     * Opens the feedback page in the browser. The query carries the user id, device model,
     * language, fixed sid and osid, version id and pid.
     */
    final void openFeedback() {
        AppSettings userInfo = new AppSettings();
        String userId = userInfo.getUserId();
        String url = "http://m.feedback.example/feedback/question/?";
        // An empty user id, or the literal text null, is sent as 0.
        url += "uid=" + (TextUtils.isEmpty(userId) || userId.equals("null") ? "0" : userInfo.getUserId());
        url += "&m=" + Build.MODEL;
        url += "&" + getLanguageParam(); //Locale
        url += "&sid=" + 4 + "&osid=" + 351;
        url += "&verid=" + DeviceInfo.getVersionId();
        url += "&pid=" + AppConfig.pid;

        BrowserUtil.openUrl(this, url);
        Logger.infoAt(new Exception(), "url:" + url);
    }

    /**
     * Maps the default locale to a language parameter by exact Locale equality. zh_CN and zh give
     * zh_cn, ja_JP and ja give ja_jp, and anything else gives en_us; for example, zh_TW equals
     * neither Chinese constant and yields l=en_us.
     */
    private String getLanguageParam() {
        String lang = "";
        Locale loc = Locale.getDefault();
        if (loc.equals(Locale.CHINA) || loc.equals(Locale.CHINESE)) {
            lang = "l=zh_cn";
        } else if (loc.equals(Locale.JAPAN) || loc.equals(Locale.JAPANESE)) {
            lang = "l=ja_jp";
        }
        if (TextUtils.isEmpty(lang)) {
            lang = "l=en_us";
        }
        return lang;
    }

    private String optionId = null;
    /**
     * Builds the content of dialog 503: the list title, one single-choice row per costItems entry
     * with row 0 checked, and row clicks that only record selectedOption. The dialog's confirm
     * button acts on that choice.
     */
    private View createMultiCostView() {
        View rview = getLayoutInflater().inflate(R.layout.customer_dialog_multi_tx, null);

        ((TextView) rview.findViewById(R.id.tv_ts)).setText(costListTitle);
        // When option 0 has an id, the first underscore-separated part is logged as statistic
        // 1002; for example, id 12_3 logs 12.
        if (!TextUtils.isEmpty(payInfo.getItemAttribute("Option", 0, "id"))) {
            optionIds = payInfo.getItemAttribute("Option", 0, "id").split("_");
            StatisticsLogger.record(this, 1002, optionIds[0]);
        }
        ListView costList = (ListView) rview.findViewById(R.id.lv_tx);

        ArrayList mapList = new ArrayList();
        for (int i = 0; i < costItems.length; i++) {
            HashMap hashMap = new HashMap();
            hashMap.put("tx", costItems[i]);
            mapList.add(hashMap);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(
    			this,
    			mapList,
    			R.layout.list_item_single_choice,
    			new String[]{"tx"},
    			new int[]{R.id.tx});

        costList.setAdapter(simpleAdapter);
        costList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        costList.setOnItemClickListener(multiOptionClickListener);
        costList.setItemChecked(0, true);
        selectedOption = 0;
        return rview;
    }

    /**
     * Reads a fresh ContentHolder from pendingTransfer.xml in the app's file directory and returns
     * null when loading fails. Each caller therefore gets the file's current content, not the last
     * server answer.
     */
    private ContentHolder loadPayInfo() {
        ContentHolder ch = new ContentHolder(new ContentValues());
        File file = getFileStreamPath("pendingTransfer.xml");
        if (ch.loadFromFile(file.getPath())) {
            return ch;
        }
        return null;
    }

    /**
     * Shows costItems as a full-screen single-choice list with row 0 checked. A row click selects
     * that row and acts at once through onOptionSelected.
     */
    private void showMultiPriceLayout() {
        Logger.log("setMultCostInfo()");
        setContentView(R.layout.vip_layout_mult_price);

        priceList = (ListView) this.findViewById(R.id.inclusive_pirce_list);
        //标题
        TextView titleTV = (TextView)findViewById(R.id.ts_text);
        titleTV.setText(costListTitle);
        //列表项
        ArrayList datas = new ArrayList();
        for (int i = 0; i < costItems.length; i++) {
            // Removes paragraph tags in either case, so "<p>10 days</p>" becomes "10 days".
            datas.add(costItems[i].toString().replace("<p>", "").replace("</p>", "").replace("<P>", "").replace("</P>", ""));
        }
        PriceListAdapter adapter = new PriceListAdapter(this, datas);
        priceList.setAdapter(adapter);
        priceList.setOnItemClickListener(singlePriceClickListener);
        priceList.setItemChecked(0, true);
        selectedOption = 0;
        priceList.setDivider(null);
        priceList.setVisibility(View.VISIBLE);
    }

    /**
     * Single-price layout for the in-app purchase. It shows the first Prompt item, or else the
     * first PromptMsg item, as HTML, and it reloads payInfo from the file. Pay starts
     * requestGooglePurchase; cancel closes the screen.
     */
    private void showCheckoutTips() {
            setContentView(R.layout.vip_layout_single_price);
            TextView costTV = (TextView)findViewById(R.id.price_info);
            Button payBtn = (Button)findViewById(R.id.up_to_member_btn);
            Button cancelBtn = (Button)findViewById(R.id.cancel_up_to_member_btn);

            costItems = new String[1];
            payInfo = loadPayInfo();
            if (payInfo.hasKey("Prompt")) {
                costItems[0] = payInfo.getItem("Prompt", 0);
            } else if (payInfo.hasKey("PromptMsg")) {
                costItems[0] = payInfo.getItem("PromptMsg", 0);
            }
            costTV.setText(Html.fromHtml(costItems[0].toString()));
            payBtn.setOnClickListener(new CheckoutPayClickListener(this));

            cancelBtn.setOnClickListener(new CloseListener(this));
            Log.e("checkout", "showCheckoutPaymentTips() promotMsg:" + costItems[0]);
    }

    /**
     * Same layout and text as the in-app tips, but pay opens the browser payment through
     * PaypalPayClickListener.
     */
    private void showPromptLayout() {
            setContentView(R.layout.vip_layout_single_price);
            TextView costTV = (TextView)findViewById(R.id.price_info);
            Button payBtn = (Button)findViewById(R.id.up_to_member_btn);
            Button cancelBtn = (Button)findViewById(R.id.cancel_up_to_member_btn);

            costItems = new String[1];
            payInfo = loadPayInfo();
            if (payInfo.hasKey("Prompt")) {
                costItems[0] = payInfo.getItem("Prompt", 0);
            } else if (payInfo.hasKey("PromptMsg")) {
                costItems[0] = payInfo.getItem("PromptMsg", 0);
            }
            costTV.setText(Html.fromHtml(costItems[0].toString()));
            payBtn.setOnClickListener(new PaypalPayClickListener(this));

            cancelBtn.setOnClickListener(new CloseListener(this));
            if (AppConfig.debug) Log.e("checkout", "showCheckoutPaymentTips() promotMsg:" + costItems[0]);
    }

    /**
     * Same layout and text, with a pay button that calls handlePay on the reloaded data.
     */
    private void showSinglePriceLayout() {
        setContentView(R.layout.vip_layout_single_price);
        TextView costTV = (TextView)findViewById(R.id.price_info);
        Button payBtn = (Button)findViewById(R.id.up_to_member_btn);
        Button cancelBtn = (Button)findViewById(R.id.cancel_up_to_member_btn);

        costItems = new String[1];
        payInfo = loadPayInfo();
        if (payInfo.hasKey("Prompt")) {
            costItems[0] = payInfo.getItem("Prompt", 0);
        } else if (payInfo.hasKey("PromptMsg")) {
            costItems[0] = payInfo.getItem("PromptMsg", 0);
        }
        costTV.setText(Html.fromHtml(costItems[0].toString()));
        payBtn.setOnClickListener(new SinglePricePayClickListener(this));

        cancelBtn.setOnClickListener(new CloseListener(this));
    }

    protected int retryCount = 0;
    /**
     * Resets the cancel and browser-payment flags before each request, so answers are handled
     * again after a cancel. It then sends the command and payInfo on a new RequestThread, and the
     * answer arrives on serviceCallback.
     */
    protected synchronized void startRequest(final int commandId_in) {
        finished = false;
        paypalPending = false;
        isPaypalFlow = false;
        commandId = commandId_in;
        new RequestThread(this, commandId_in).start();
    }

    /**
     * Cancels the running request by requestId and marks the screen finished, so late answers and
     * the status poll are dropped. When checked is true, it also shows a cancel toast.
     */
    protected void onRequestCancelled(boolean checked) {
        if (checked) {
            Toast.makeText(getApplicationContext(), R.string.user_cancel, Toast.LENGTH_SHORT).show();
        }
        netManager.cancel(requestId);
        finished = true;
        if (AppConfig.paymentPending) {
            AppConfig.paymentPending = false;
        } else if (AppConfig.paymentPendingFallback) {
            AppConfig.paymentPendingFallback = false;
        }
    }

    protected String getResourceString(int id_in) {
        return getResources().getString(id_in);
    }

    public String wapRechargeUrl = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int pr = 401;
        String sid = "";
        Bundle extras = null;
        Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
        // With no result intent, the defaults below stand.
        if (data != null) {
            extras = data.getExtras();
        }
        switch (requestCode) {
        case 0: //短信支付
            // For SMS, the default 1 is used when no extras come back. With extras, Bundle.getInt
            // gives the PaymentResult, or 0 when that key is absent.
            pr = 1;
            sid = "";
            if (extras != null) {
                pr = extras.getInt("PaymentResult");
                sid = extras.getString("SeqId");
            }
            Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
            // resultCode only changes the log here; the outcome comes from the extras.
            switch (resultCode) {
            case Activity.RESULT_OK:
                Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
                break;
            case Activity.RESULT_CANCELED:
                Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
                break;
            case Activity.RESULT_FIRST_USER:
                Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
                break;
            default:
                break;
            }
            AppConfig.paymentResult = pr;
            AppConfig.seqId = sid;
            Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
            break;
        case 1: //wap支付
            // For WAP, the default 206 is used when no extras come back; otherwise the same extras
            // rule as for SMS applies.
            pr = 206;
            sid = "";
            if (extras != null) {
                pr = extras.getInt("PaymentResult");
                sid = extras.getString("SeqId");
            }
            Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
            switch (resultCode) {
            case Activity.RESULT_OK:
                Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
                break;
            case Activity.RESULT_CANCELED:
                Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
                break;
            case Activity.RESULT_FIRST_USER:
                Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
                break;
            default:
                break;
            }
            Logger.debugAt(new Exception(), "------------------paymentResult:" + pr + " seqid :" + sid);
            AppConfig.paymentResult = pr;
            AppConfig.seqId = sid;
            Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
            break;
        case 10:
        {
            Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
            // For request code 10, the outcome comes from resultCode: RESULT_OK gives 402,
            // RESULT_CANCELED gives 403, and anything else keeps 401. The sequence id comes from
            // payInfo.
            int status = 401;
            AppConfig.seqId = payInfo.getString("SeqId");
            Logger.log("SeqId: " + AppConfig.seqId);
            switch (resultCode) {
            case Activity.RESULT_OK:
                status = 402;
                Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
                break;
            case Activity.RESULT_CANCELED:
                status = 403;
                Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
                break;
            case Activity.RESULT_FIRST_USER:
                Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
                break;
            default:
                break;
            }
            AppConfig.paymentResult = status;
            break;
        }
        default:
            break;
        }
        Logger.debugAt(new Exception(), "requestCode:" + requestCode +" resultCode:" + resultCode);
        netManager.request();
        showDialog(500);
    }

    private CharSequence[] costItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appContext = this;
        uiHandler = new Handler();

        isVisible = true;

        netManager = NetworkManager.getInstance(this);
        payInfo = new ContentHolder(new ContentValues());

        launchIntent = getIntent();
        extras = launchIntent.getExtras();

        userInfo = new AppSettings();
        userLevel = userInfo.getUserLevel();
        serviceHandler = ControlService.getUiHandler();
        ControlService.setUiHandler(serviceCallback);

        Logger.logAt(new Exception(), "------User Level------- :" + userLevel);
        if (extras.getBoolean("paypal")) {
            isPaypalFlow = true;
            wapRechargeUrl = extras.getString("url");
            optionFromExtras = extras.getString("option");
            Logger.log("option:" + optionFromExtras);
        } else if (userInfo.isPaypalInProgress()) {
            paypalPending = true;
            isPaypalFlow = true;
            userInfo.setPaypalInProgress(false);
        } else if (extras.getBoolean("handle_pay")) {
            handlePayPending = true;
        } else {
            // getInt gives 0 when the scene or command extra is absent.
            int scene_id = extras.getInt(sceneIdExtra);
            commandId = extras.getInt(commandIdExtra);

            payInfo.values.put("SubscribeScene", Integer.valueOf(scene_id));
            // A preset option from AppConfig is used once: it is copied into the request as
            // OptionSelected and then cleared.
            if (AppConfig.presetOptionIndex != -1) {
                payInfo.values.put("OptionSelected", AppConfig.presetOptionId);
                optionIds = AppConfig.presetOptionId.split("_");

                AppConfig.presetOptionIndex = -1;
                AppConfig.presetOptionId = null;
            }
            Logger.logAt(new Exception(), " scene_id=" + scene_id + "command_id=" + commandId);
            // For command 4108, billing support is checked first behind dialog 514. The request
            // starts once BillingSupportListener has its answers, or here at once when neither
            // check can be made.
            if (commandId == 4108) {
                //此处先检查是否支持google
                AppSettings mUI = new AppSettings();
                showDialog(514);
                BillingHelper mHelper = new BillingHelper(this, null);
                mHelper.setListener(new BillingSupportListener(this, this, uiHandler, mUI, mHelper));
                // A false return is handled as no answer coming for that type, so it is marked
                // unsupported and the next type is tried.
                if (!mHelper.checkSupport("subs")) {
                    mUI.setSubsSupported(false);
                    Log.i("checkout", "failed to request support subs.");
                    if (!mHelper.checkSupport("inapp")) {
                        mUI.setInappSupported(false);
                        Log.i("checkout", "failed to request support inapp.");
                        mHelper.release();
                        startRequest(commandId);
                    }
                }

            } else {
                showDialog(500);
                startRequest(commandId);
            }
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        ProgressDialog pd = null;
        Logger.debugAt(new Exception(), "id: " + id);
        switch (id) {
        // Can be cancelled by its button or by releasing back. Both show a toast, cancel the
        // request and close the screen.
        case 500:
            Logger.logAt(new Exception(), "DIALOG_WAITING_VIP");
            pd = new ProgressDialog(VipActivity.this);
            dlg = pd;
            dlg.setTitle(R.string.remind);
            pd.setMessage(getString(R.string.wait_remind_info));
            pd.setIndeterminate(true); //设置进度条是否为不明确
            pd.setButton(getString(R.string.cancel), new WaitingCancelListener(this));
            pd.setOnKeyListener(new WaitingCancelListener(this));
            break;
        // Shown while PayCheckThread polls; its cancel button stops the poll and closes the
        // screen.
        case 520:
            pd = new ProgressDialog(this);
            dlg = pd;
            dlg.setTitle(R.string.remind);
            pd.setMessage(getString(R.string.refresh_user_status_message));
            pd.setIndeterminate(true);
            pd.setButton(getString(R.string.cancel), new RefreshStatusCancelListener(this));
            break;
        case 518:
            dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.pay_finish)
            .setMessage(getString(R.string.pay_prompt))
            .setOnKeyListener(new CloseListener(this))
            .setPositiveButton(R.string.pay_success, new PaySuccessListener(this))
            .setNegativeButton(R.string.pay_have_problem, new PayProblemListener(this))
            .create();
            break;
        case 501:
        {
            Logger.logAt(new Exception(), "DIALOG_PROMPT_VIP");
            String prompt = getString(R.string.prompt);
            // Shows the checkout message at checkoutIndex; PromptVipYesListener moves the index
            // on.
            dlg = new AlertDialog.Builder(this).setTitle(prompt).setMessage((CharSequence) checkoutMessages.get(checkoutIndex))
                .setOnKeyListener(new CloseListener(this))
                .setPositiveButton(R.string.yes, new PromptVipYesListener(this))
                .setNegativeButton(R.string.no, new CloseListener(this))
                .create();
            break;
        }
        case 522: //Google 弹框显示
        {
            Logger.logAt(new Exception(), "DIALOG_GO_ANDROID_MARKET_PROMPT");
            String prompt = getString(R.string.prompt);
            dlg = new AlertDialog.Builder(this).setTitle(prompt).setMessage((CharSequence) checkoutMessages.get(checkoutIndex))
                .setOnKeyListener(new CloseListener(this))
                .setPositiveButton(R.string.label_ok, new MarketPromptOkListener(this))
                .create();
            break;
        }
        case 508:
            Logger.logAt(new Exception(), "DIALOG_SMART_FILTER_VIP");
            dlg = new AlertDialog.Builder(this)
            .setTitle(getResourceString(R.string.update_filter_engine_dialog_title))
            .setMessage(getResourceString(R.string.update_engine_tip))
            .setPositiveButton(R.string.btn_upgrade_member, new UpgradeMemberListener(this))
            .setNegativeButton(R.string.cancel, new CloseListener(this))
            .create();
            break;
        case 514:
            Logger.logAt(new Exception(), "DIALOG_WAITING_VIP");
            pd = new ProgressDialog(this);
            dlg = pd;
            dlg.setTitle(R.string.remind);
            pd.setMessage(getString(R.string.wait_remind_info)); //wait_remind_info
            pd.setIndeterminate(true);
            // Back and outside touches do not dismiss it; only the cancel button ends the wait.
            pd.setCancelable(false);
            pd.setButton(getString(R.string.cancel), new WaitingCancelListener(this));
            break;
        case 521:
            dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.remind)
            .setMessage(getString(R.string.cancel_prompt))
            .setPositiveButton(R.string.confirm, new CloseListener(this))
            .create();
            break;
        case 517:
        {
            Logger.debugAt(new Exception(), "DIALOG_SHOW_PROMPT_MESSAGE");
            dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.vip_service)
            .setMessage((CharSequence) promptList.get(promptIndex))
            .setOnKeyListener(new CloseListener(this))
            .setPositiveButton(R.string.confirm, new PrebPromptConfirmListener(this))
            .setNegativeButton(R.string.cancel, new CloseListener(this))
            .create();
            break;
        }
        case 519:
        {
            dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.vip_service)
            .setMessage((CharSequence) promptList.get(promptIndex))
            .setOnKeyListener(new CloseListener(this))
            .setPositiveButton(R.string.confirm, new PaypalPromptConfirmListener(this))
            .setNegativeButton(R.string.cancel, new CloseListener(this))
            .create();
            break;
        }
        case 510:
        {
            Logger.logAt(new Exception(), "DIALOG_NO_NEEDCONFIRM_VIP");
            dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.remind)
            .setMessage(confirmMessage)
            .setPositiveButton(R.string.yes, new NoConfirmYesListener(this))
            .setNegativeButton(R.string.no, new CloseListener(this))
            .create();
            break;
        }
        case 503:
            Logger.logAt(new Exception(), "DIALOG_SHOW_MULTI_COST_LIST_VIP");
            dlg = new AlertDialog.Builder(this)
            .setTitle(serviceTitle)
            .setView(createMultiCostView())
            .setPositiveButton(R.string.confirm, new CostListConfirmListener(this))
            .setOnKeyListener(new CloseListener(this))
            .setNegativeButton(R.string.cancel, new CloseListener(this))
            .create();
            break;
        case 20482:
        {
            Logger.logAt(new Exception(), "Net Error Dialog");
            // netErrorShown starts true, so only the first build on this screen takes this branch.
            if (netErrorShown) {
                netErrorShown = false;
                dlg = new AlertDialog.Builder(this)
                .setTitle(R.string.remind)
                .setMessage(errorText)
                .setPositiveButton(R.string.confirm, new CloseListener(this)).create();
                break;
            }
            // 已显示过网络错误时，按订购失败对话框处理
        }
        case 512:
            Logger.logAt(new Exception(), "DIALOG_ORDER_FAILED_VIP");
            dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.remind)
            .setMessage(errorText)
            .setPositiveButton(R.string.confirm, new CloseListener(this))
            .create();
            break;
        case 504:
            Logger.logAt(new Exception(), "DIALOG_SMS_TIMEOUT_VIP");
            dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.remind)
            .setMessage(getString(R.string.send_sms_time_out))
            .setPositiveButton(R.string.confirm, new CloseListener(this))
            .create();
            break;
        // Unknown ids clear errorText and go to the framework, whose default returns null.
        default:
            errorText = null;
            dlg = super.onCreateDialog(id);
            break;
        }
        return dlg;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
        userInfo.setPaypalInProgress(false);
        onRequestCancelled(false);
        if (ControlService.getUiHandler() == serviceCallback) {
            ControlService.setUiHandler(serviceHandler);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        Logger.log("VipActivity onResume " + paypalPending);
        if (paypalPending) {
            onPayPalFinish();
        } else if (handlePayPending) {
            handlePay();
        } else if (isPaypalFlow && !TextUtils.isEmpty(wapRechargeUrl)) {
            BrowserUtil.openUrl(this, wapRechargeUrl);
            paypalPending = true;
        }
    }
    /**
     * Prompt list and index shared by dialogs 517 and 519; their confirm listeners reset the index
     * to 0 after the last item.
     */
    private Vector promptList = null; 
    private int promptIndex = 0;
    public AppSettings userInfo;

    private Handler uiHandler;

    private ListView priceList;
    private AdapterView.OnItemClickListener singlePriceClickListener = new PriceItemClickListener(this);


    /**
     * Server answers (what = command, arg1 = result, obj = the answer): an error shows dialog
     * 20482; the answer to a payment report shows the transaction result; otherwise options give
     * the cost list, an OperationType the payment step and a Message the result.
     */
    static class VipServiceHandler extends Handler {
        private final VipActivity owner;

        VipServiceHandler(VipActivity owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Answers that arrive after a cancel, and messages without a ContentHolder, are
            // ignored.
            if (owner.finished || !(msg.obj instanceof ContentHolder)) {
                return;
            }
            ContentHolder answer = (ContentHolder) msg.obj;
            if (msg.arg1 != NetworkManager.RESULT_OK) {
                owner.dismissWaitingDialogs();
                owner.errorText = owner.getString(R.string.net_error_retry);
                owner.showDialog(20482);
                return;
            }
            MemberAreaActivity.applyMemberStatus(owner, owner.userInfo, answer);
            // The first answer moves payWay from -1 to stage 0.
            if (owner.payWay == -1) {
                owner.payWay = 0;
            }
            // A nonzero paymentResult means a payment outcome went out with this request. It is
            // reset here so that later answers take the normal path.
            if (AppConfig.paymentResult != 0) {
                AppConfig.paymentResult = 0;
                owner.dismissWaitingDialogs();
                // payInfo becomes the answer, so showTransactionResult reads its Message list.
                payInfo = answer;
                owner.showTransactionResult();
            } else if (answer.hasKey("OperationType")) {
                owner.dismissWaitingDialogs();
                owner.handlePayNew2();
            } else if (answer.hasKey("Option")) {
                owner.showCostList();
            } else if (answer.hasKey("Message")) {
                owner.dismissWaitingDialogs();
                owner.showPayResult();
            } else {
                owner.dismissWaitingDialogs();
                owner.errorText = owner.getString(R.string.order_failed);
                owner.showDialog(512);
            }
        }
    }

    /**
     * Shows a dialog later on the handler's thread, and skips it when the activity is already
     * finishing.
     */
    static class ShowDialogRunnable implements Runnable {
        private final VipActivity owner;
        private final int id;

        ShowDialogRunnable(VipActivity owner, int id) {
            this.owner = owner;
            this.id = id;
        }

        public void run() {
            if (!owner.isFinishing()) {
                owner.showDialog(id);
            }
        }
    }

    /**
     * Sends the request off the main thread; requestId is set only when startRequest returns.
     */
    static class RequestThread extends Thread {
        private final VipActivity owner;
        private final int command;

        RequestThread(VipActivity owner, int command) {
            this.owner = owner;
            this.command = command;
        }

        @Override
        public void run() {
            // Uses the static payInfo, so an OptionSelected value set by onCreate or
            // onOptionSelected travels with the request.
            owner.requestId = owner.netManager.startRequest(command, owner.serviceCallback, payInfo, false);
        }
    }

    /** Support answers: subscriptions first, then in-app; the request starts once both are known. */
    static class BillingSupportListener implements BillingHelper.Listener {
        private final VipActivity owner;
        private final AppSettings settings;
        private final BillingHelper helper;

        BillingSupportListener(Context context, VipActivity owner, Handler handler, AppSettings settings, BillingHelper helper) {
            this.owner = owner;
            this.settings = settings;
            this.helper = helper;
        }

        public void onBillingSupported(String itemType, boolean supported) {
            if ("subs".equals(itemType)) {
                settings.setSubsSupported(supported);
                // Without subscriptions, an in-app check that can start leaves the request to the
                // in-app answer; one that cannot start marks in-app unsupported too.
                if (!supported && helper.checkSupport("inapp")) {
                    return;
                }
                if (!supported) {
                    settings.setInappSupported(false);
                }
            } else {
                settings.setInappSupported(supported);
            }
            // Releases the helper and sends the request again with the command kept in commandId.
            helper.release();
            owner.startRequest(owner.commandId);
        }

        /**
         * A purchase answer is not expected during the support check, so it is only logged.
         */
        public void onPurchaseResult(String productId, boolean purchased) {
            Log.i("checkout", "purchase result before a purchase: " + productId);
        }
    }

    /** The market's answer to the purchase goes to the server as the payment result. */
    static class PurchaseResultListener implements BillingHelper.Listener {
        private final VipActivity owner;

        PurchaseResultListener(Context context, VipActivity owner, Handler handler) {
            this.owner = owner;
        }

        public void onBillingSupported(String itemType, boolean supported) {
            Log.i("checkout", itemType + " supported: " + supported);
        }

        /**
         * The market outcome becomes 402 or 403, the same codes onActivityResult uses for OK and
         * cancelled, with the transaction reference as seqId. The answer that follows shows the
         * transaction result.
         */
        public void onPurchaseResult(String productId, boolean purchased) {
            AppConfig.paymentResult = purchased ? 402 : 403;
            AppConfig.seqId = owner.transactionRef;
            owner.netManager.request();
            owner.showDialog(500);
        }
    }

    /** Asks the server for the member status a few times, then shows the transaction result. */
    static class PayCheckThread extends Thread {
        private final VipActivity owner;
        private final int times;
        private final int interval;

        PayCheckThread(VipActivity owner, int times, int interval) {
            this.owner = owner;
            this.times = times;
            this.interval = interval;
        }

        @Override
        public void run() {
            // Stops early when the screen is finished, when a status query succeeds and is applied
            // at a level other than 32, or when the thread is interrupted. It also sleeps after a
            // failed last query, so with times 3 and interval 5, three failures take about 15
            // seconds of sleep.
            for (int i = 0; i < times && !owner.finished; i++) {
                ContentHolder answer = new ContentHolder(new ContentValues());
                if (owner.netManager.execute(NetworkManager.MEMBER_STATUS, answer) == NetworkManager.RESULT_OK
                        && MemberAreaActivity.applyMemberStatus(owner, owner.userInfo, answer) && owner.userInfo.getUserLevel() != 32) {
                    break;
                }
                try {
                    Thread.sleep(interval * 1000L);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Posted after the loop however it ended. On the handler's thread, dialog 520 is
            // removed and the result is shown.
            owner.serviceCallback.post(new Runnable() {
                public void run() {
                    owner.removeDialog(520);
                    owner.showTransactionResult();
                }
            });
        }
    }

    /**
     * Uses the platform single-choice row, so the checked row shows a choice mark.
     */
    static class PriceListAdapter extends android.widget.ArrayAdapter<String> {
        PriceListAdapter(Context context, ArrayList<String> items) {
            super(context, android.R.layout.simple_list_item_single_choice, items);
        }
    }

    /** A row of the price list is the chosen option. */
    static class PriceItemClickListener implements AdapterView.OnItemClickListener {
        private final VipActivity owner;

        PriceItemClickListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Records the row and acts at once, unlike the rows of dialog 503.
            selectedOption = position;
            owner.onOptionSelected(position);
        }
    }

    /**
     * Rows of dialog 503 only record the choice; CostListConfirmListener acts on it.
     */
    static class MultiCostItemClickListener implements AdapterView.OnItemClickListener {
        MultiCostItemClickListener(VipActivity owner) {
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedOption = position;
        }
    }

    /**
     * Confirm of dialog 503 acts on the last recorded row, which is row 0 when no row was clicked.
     */
    static class CostListConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final VipActivity owner;

        CostListConfirmListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.onOptionSelected(selectedOption);
        }
    }

    /** Buttons and keys that end the purchase: cancel the request and close the screen. */
    static class CloseListener implements android.content.DialogInterface.OnClickListener, View.OnClickListener,
            android.content.DialogInterface.OnKeyListener {
        final VipActivity owner;

        CloseListener(VipActivity owner) {
            this.owner = owner;
        }

        /**
         * Cancels without a toast, then finishes.
         */
        void close() {
            owner.onRequestCancelled(false);
            owner.finish();
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            close();
        }

        public void onClick(View v) {
            close();
        }

        /**
         * Acts only on the release of back, so one press closes once; other keys and the press
         * itself go on to the dialog.
         */
        public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
                dialog.dismiss();
                close();
                return true;
            }
            return false;
        }
    }

    /** Waiting dialogs: cancel tells the user and closes. */
    static class WaitingCancelListener extends CloseListener {
        WaitingCancelListener(VipActivity owner) {
            super(owner);
        }

        @Override
        void close() {
            owner.onRequestCancelled(true);
            owner.finish();
        }
    }

    /**
     * Cancel of dialog 520. The finished flag stops PayCheckThread at its next loop check but does
     * not interrupt a sleep in progress.
     */
    static class RefreshStatusCancelListener implements android.content.DialogInterface.OnClickListener {
        private final VipActivity owner;

        RefreshStatusCancelListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.finished = true;
            owner.removeDialog(520);
            owner.finish();
        }
    }

    /** Prompt chain: the next message, and after the last one the screen closes. */
    static class PromptConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final VipActivity owner;
        private final Vector messages;
        private final int index;

        PromptConfirmListener(VipActivity owner, Vector messages, int index) {
            this.owner = owner;
            this.messages = messages;
            this.index = index;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            if (index + 1 < messages.size()) {
                owner.showPromptDialog(messages, index + 1);
            } else {
                owner.finish();
            }
        }
    }

    /**
     * Pay button of the in-app tips layout.
     */
    static class CheckoutPayClickListener implements View.OnClickListener {
        private final VipActivity owner;

        CheckoutPayClickListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            owner.requestGooglePurchase();
        }
    }

    /**
     * Pay button of the prompt layout. It marks the browser payment pending in memory and in
     * settings, so returning to the screen shows dialog 518.
     */
    static class PaypalPayClickListener implements View.OnClickListener {
        private final VipActivity owner;

        PaypalPayClickListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            owner.paypalPending = true;
            owner.userInfo.setPaypalInProgress(true);
            BrowserUtil.openUrl(owner, owner.wapRechargeUrl);
        }
    }

    /** Pays the single price through the stored payment data. */
    static class SinglePricePayClickListener implements View.OnClickListener {
        private final VipActivity owner;

        SinglePricePayClickListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(View v) {
            owner.handlePay();
        }
    }

    /** Dialog 518, paid: check the member status with the server. */
    static class PaySuccessListener implements android.content.DialogInterface.OnClickListener {
        private final VipActivity owner;

        PaySuccessListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Cleared first, so the next onResume does not show dialog 518 again.
            owner.paypalPending = false;
            owner.showDialog(520);
            owner.startPayCheck();
        }
    }

    /**
     * Dialog 518, problem: opens the feedback page and closes the screen without checking the
     * status.
     */
    static class PayProblemListener implements android.content.DialogInterface.OnClickListener {
        private final VipActivity owner;

        PayProblemListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.paypalPending = false;
            owner.openFeedback();
            owner.finish();
        }
    }

    /** Dialog 501: the next checkout message; after the last one the purchase starts. */
    static class PromptVipYesListener implements android.content.DialogInterface.OnClickListener {
        private final VipActivity owner;

        PromptVipYesListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.removeDialog(501);
            // With two messages: index 0 is on screen, yes makes it 1 and shows it, and yes again
            // makes it 2 and starts the purchase.
            if (++checkoutIndex < checkoutMessages.size()) {
                owner.showDialog(501);
            } else {
                owner.requestGooglePurchase();
            }
        }
    }

    /** Dialog 522: the next market message; after the last one the market's checkout page opens. */
    static class MarketPromptOkListener implements android.content.DialogInterface.OnClickListener {
        private final VipActivity owner;

        MarketPromptOkListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            // Removing the dialog first makes the next showDialog build it with the new message.
            owner.removeDialog(522);
            if (++checkoutIndex < checkoutMessages.size()) {
                owner.showDialog(522);
            } else {
                BrowserUtil.openUrl(owner, payInfo.getString("CheckoutCharge"));
                owner.finish();
            }
        }
    }

    /** Dialog 508: upgrade now asks the server for the membership options. */
    static class UpgradeMemberListener implements android.content.DialogInterface.OnClickListener {
        private final VipActivity owner;

        UpgradeMemberListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.showDialog(500);
            owner.startRequest(4108);
        }
    }

    /** Dialog 517: the next prompt; after the last one the order is placed. */
    static class PrebPromptConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final VipActivity owner;

        PrebPromptConfirmListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.removeDialog(517);
            if (++owner.promptIndex < owner.promptList.size()) {
                owner.showDialog(517);
            } else {
                // Reset so that a later prompt chain starts at the first item.
                owner.promptIndex = 0;
                new OrderTask(owner, payInfo).start();
            }
        }
    }

    /** Dialog 519: the next prompt; after the last one the PayPal page opens. */
    static class PaypalPromptConfirmListener implements android.content.DialogInterface.OnClickListener {
        private final VipActivity owner;

        PaypalPromptConfirmListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.removeDialog(519);
            if (++owner.promptIndex < owner.promptList.size()) {
                owner.showDialog(519);
            } else {
                // Reset for the next chain, as in dialog 517, before the browser opens.
                owner.promptIndex = 0;
                BrowserUtil.openUrl(owner, owner.wapRechargeUrl);
            }
        }
    }

    /** Dialog 510: confirmed, the request is sent again. */
    static class NoConfirmYesListener implements android.content.DialogInterface.OnClickListener {
        private final VipActivity owner;

        NoConfirmYesListener(VipActivity owner) {
            this.owner = owner;
        }

        public void onClick(android.content.DialogInterface dialog, int which) {
            owner.showDialog(500);
            owner.startRequest(owner.commandId);
        }
    }
}
