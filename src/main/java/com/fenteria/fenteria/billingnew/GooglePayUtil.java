/*
 * Runs a one-time in-app product purchase through the Play Billing client and passes the verified
 * result to the SDK platform. init stores the product id and activity, builds the billing client
 * once, connects, rechecks owned purchases and registers an order listener. When the server's
 * order arrives, its number and sign go into the shared static orderNoMap, and the product query
 * starts, which launches the billing flow. Purchases from onPurchasesUpdated or the startup query
 * go through handlePurchase, which checks the signature, adds Play's fields to orderNoMap and
 * consumes the token; only a successful consume submits orderNoMap via payGooglePay. Most failure
 * paths dismiss the dialog, report ACTION_PAY_FAILURE and post a Bugly report.
 */
package com.fenteria.fenteria.billingnew;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fenteria.fenteria.MyApp;
import com.fenteria.fenteria.richsdk.FenteRiaSDKAction;
import com.fenteria.fenteria.richsdk.FenteRiaSDKOrderListener;
import com.fenteria.fenteria.richsdk.FenteRiaSDKPlatform;
import com.fenteria.fenteria.utils.BasicParametersUtils;
import com.fenteria.fenteria.utils.MLog;
import com.fenteria.fenteria.utils.MStringUtils;
import com.fenteria.fenteria.utils.RSAUtil;
import com.fenteria.fenteria.utils.SPUtils;
import com.fenteria.fenteria.view.NewRichDialogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered as the billing client's purchases listener in init, so results of a launched purchase
 * flow arrive in onPurchasesUpdated.
 */
public class GooglePayUtil implements PurchasesUpdatedListener {

    /**
     * Failure path for a flow that cannot continue: dismisses the dialog, calls payFrequency,
     * reports ACTION_PAY_FAILURE with no data and then releases the billing connection through
     * destroy.
     */
    public void destroyDialog() {
        NewRichDialogUtils.dismissNewDialog(new Exception());
        FenteRiaSDKPlatform.getInstance().payFrequency();
        FenteRiaSDKPlatform.getInstance().setCallBack(FenteRiaSDKAction.ACTION_PAY_FAILURE, null);
        destroy();
    }

    /**
     * Static and shared by every purchase: holds orderNo and orderSign from the server order, then
     * gains entrySignData, signature, transactionId and orderNoGoogle in handlePurchase, and is
     * passed whole to payGooglePay; keys from an earlier purchase remain until overwritten.
     */
    private static Map<String, String> orderNoMap = new HashMap<String, String>();
    /**
     * Server order number from the last ACTION_GET_ORDER_SUCCESS; setGPCrashReport posts nothing
     * while it is empty.
     */
    private static String orderId;

    /**
     * Product id being bought; set by init and, only when init passed an empty value, by the order
     * callback's productId. handlePurchase acts only on purchases containing this id.
     */
    private static String SKU_GAS = "";
    private BillingClient mBillingClient;
    /**
     * Result of the last connection attempt; executeServiceRequest runs work directly only while
     * this is true and otherwise reconnects first.
     */
    private boolean mIsServiceConnected = false;
    private Activity activity;
    /**
     * Response code of the most recent setup, written at the end of onBillingSetupFinished.
     */
    private int mBillingClientResponseCode = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    private final List<Purchase> mPurchases = new ArrayList<>();

    /**
     * Double-checked locking on the class lock; the volatile instance field lets the unlocked
     * first check see a fully built object.
     */
    public static GooglePayUtil getInstance() {
        if (null == instance) {
            synchronized (GooglePayUtil.class) {
                if (null == instance) {
                    instance = new GooglePayUtil();
                }
            }
        }
        return instance;
    }

    private static volatile GooglePayUtil instance = null;

    /**
     * Must run before any other billing call, since every request uses mBillingClient. Calling it
     * again replaces the product id and activity and re-registers the order listener, but keeps an
     * existing client and starts a new connection on it.
     */
    public void init(Activity activityBase, String sku) {
        SKU_GAS = sku;
        activity = activityBase;
        if (mBillingClient == null) {
            // The billing library refuses to build a client without enablePendingPurchases;
            // pending purchases still never pass the PURCHASED check in handlePurchase.
            mBillingClient = BillingClient.newBuilder(activityBase)
                    .setListener(this)
                    .enablePendingPurchases()   //启用待处理购买的通知
                    .build();
        }

        // Once connected, owned purchases are queried so a purchase of the current product left
        // unconsumed earlier is consumed and submitted again.
        startServiceConnection(() -> {   //也就是相当于得到返回结果的回调
            try {
                if (null != mBillingClient) {
                    // 连接成功后查询已有的购买
                    MLog.e( "Setup successful. Querying inventory.");
                    queryPurchasesAsync();//查询
                } else {
                    payError("mBillingUpdatesListener", "startService.mBillingUpdatesListener==null");
                }
            } catch (Exception e) {
                payError("mBillingUpdatesListener", "startService.mBillingUpdatesListener.Exception");
            }
        });
        // Only ACTION_GET_ORDER_SUCCESS is handled; an exception while reading the order map ends
        // the flow through destroyDialog.
        FenteRiaSDKPlatform.getInstance().setListener((FenteRiaSDKOrderListener) (action, map) -> {
            switch (action) {
                case FenteRiaSDKAction.ACTION_GET_ORDER_SUCCESS://从服务器返回订单号
                    MLog.e("mBillingManager:FenteRiaSDKOrderAction.ACTION_GET_ORDER_SUCCESS");
                    try {
                        orderId = map.get("orderId");
                        orderNoMap.put("orderNo", orderId);
                        orderNoMap.put("orderSign", map.get("orderSign"));
                        // A non-empty id from init takes priority; the server's productId is only
                        // a fallback.
                        if (MStringUtils.isNullOrEmpty(SKU_GAS)) {
                            SKU_GAS = map.get("productId");
                        }
                        MLog.e("FenteRiaSDKOrderAction:SKU_GAS" + SKU_GAS);
                        // The order data must be stored before this call, because the billing flow
                        // it leads to ends in a submit of orderNoMap.
                        querySkuDetailsAsync();
                    } catch (Exception e) {
                        destroyDialog();
                    }
                    break;
            }
        });
    }

    //启动查询交易明细类型
    private void queryPurchasesAsync() {
        // Each returned purchase goes through handlePurchase; a non-OK response is dropped with no
        // failure callback.
        executeServiceRequest(() -> {
            mBillingClient.queryPurchasesAsync( QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build(),(responseCode,purchases)-> {
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            });
        });
    }

    private void querySkuDetailsAsync() {
        MLog.e("querySkuDetailsAsync.SKU_GAS" + SKU_GAS);
        // An empty product id skips the query entirely, so no billing flow is launched.
        if (!MStringUtils.isNullOrEmpty(SKU_GAS)) {
            MLog.e("querySkuDetailsAsync.SKU_GAS" + SKU_GAS);

            // Query the product details async
            final List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(SKU_GAS)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
            MLog.e("productList: " + productList.size() + productList.toString());
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
            executeServiceRequest(() -> {
                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(
                                    BillingResult billingResult,
                                    List<ProductDetails> productDetailsList
                            ) {
                                int responseCode = billingResult.getResponseCode();
                                String debugMessage = billingResult.getDebugMessage();
                                if (responseCode == BillingClient.BillingResponseCode.OK){
                                    MLog.e("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                    // OK with an empty list means Play knows no such product for
                                    // this app, so the flow is abandoned through destroyDialog.
                                    if (productDetailsList.isEmpty()) {
                                        MLog.e("onSkuDetailsResponse: " + "Found null or empty SkuDetails. Check to see if the SKUs you requested are correctly published in the Google Play Console.");
                                        destroyDialog();
                                    } else {
                                        boolean hasMatchingSku = false;
                                        // Every returned entry whose id equals SKU_GAS launches a
                                        // billing flow; if none matches, the flow ends through
                                        // destroyDialog.
                                        for (ProductDetails productDetails : productDetailsList) {
                                            if(productDetails.getProductId().equals(SKU_GAS)){
                                                hasMatchingSku = true;
                                                launchBillingFlow(productDetails);
                                            }
                                        }
                                        if (!hasMatchingSku) {
                                            MLog.e("SkuDetails not found for: " + SKU_GAS);
                                            destroyDialog();
                                        }

                                    }
                                }

                                else {
                                    // A failed query reports failure and then calls
                                    // displayAnErrorIfNeeded, which also calls payFrequency and
                                    // logs a message for the code.
                                    payError("Pay.responseCode", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                                    displayAnErrorIfNeeded(billingResult.getResponseCode());

                                }
                            }
                        });
            });
        }
    }

    /**
     * Opens the Play purchase sheet on the stored activity; the purchase result arrives later in
     * onPurchasesUpdated, while a non-OK launch result ends the flow at once through
     * destroyDialog.
     */
    public void launchBillingFlow(ProductDetails productDetails) {
        executeServiceRequest( new Runnable() {
            public void run() {

                final List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                BillingResult response = mBillingClient.launchBillingFlow(activity, billingFlowParams);
                if (response.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    MLog.e("Billing success: + " + response.getResponseCode() + response.getDebugMessage());
                }else {
                    MLog.e("Billing failed: + " + response.getDebugMessage());
                    destroyDialog();
                }


            }
        });
    }

    /**
     * 已连接则直接执行请求，否则先连接再执行
     */
    private void executeServiceRequest(Runnable runnable) {
        // onBillingServiceDisconnected clears the flag, so a dropped connection is reopened here;
        // if that setup fails, the runnable never runs and payError reports the code instead.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    /**
     * 连接到 Google Play 计费服务
     *
     * @param executeOnSuccess -在设置成功完成后应执行的动作，或者 null。
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {

        // Needs the client built by init; each call starts a new connection attempt whose outcome
        // arrives in onBillingSetupFinished.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                MLog.e( "Setup finished. Response code: " + billingResult.getResponseCode());

                // The flag is set before the callback runs, so requests made inside it go straight
                // to the client instead of reconnecting again.
                mIsServiceConnected = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    if(executeOnSuccess != null){
                        executeOnSuccess.run();
                    }
                } else {

                    payError("startServiceConnection", "Response code: " + billingResult.getResponseCode());
                }
                mBillingClientResponseCode = billingResult.getResponseCode();

            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only marks the connection as lost; the next executeServiceRequest reconnects
                // before running its work.
                mIsServiceConnected = false;

            }
        });

    }

    //=======处理购买监听器接口---买后提交服务------------
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a null purchase list falls through to the last branch and is reported as an
        // unknown result code.
        int responseCode = billingResult.getResponseCode();
        // 返回的响应码 用于进行后续处理和错误处理。
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);//注意，尽管此处也进行购买，但如果未消耗掉，无法再次购起成功！
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            payError("onPurchasesUpdatedMG", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            payError("onPurchasesUpdatedMG", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * Lets consumePurchase skip a purchase already scheduled, for example when the startup query
     * and onPurchasesUpdated both deliver the same purchase.
     */
    private final Set<Purchase> purchaseConsumptionInProcess = new HashSet<>();

    //买后提交服务
    private void handlePurchase(Purchase purchase) {
        setGPCrashReport("handlePurchase开始","Sku:"+purchase.getPurchaseToken()+"|"+purchase.getProducts()+purchase.getOrderId()+ SPUtils.getLoginName() );
        if (purchase != null && orderNoMap != null) {
            for (String sku : purchase.getProducts()) {
                // Only products equal to the current SKU_GAS are handled; purchases of other
                // products are not consumed here.
                if (!MStringUtils.isNullOrEmpty(SKU_GAS) && !MStringUtils.isNullOrEmpty(sku)) {
                    if (SKU_GAS.equals(sku)) {
                        setGPCrashReport("SKU_GAS","Sku:" + purchase.getProducts()+purchase.getOrderId()+ SPUtils.getLoginName() );
                        // PENDING and other non-PURCHASED states are only reported to Bugly and
                        // are not consumed.
                        if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {//2是PENDING处理中
                            // A purchase that fails the signature check is reported as a failure
                            // and not consumed, so it stays owned.
                            if (!isSignatureValid(purchase)) {
                                payError("isSignatureValid", "processPurchaseList.isSignatureValid: " + "购买时签名无效。检查以确保公钥正确" + purchase.getOrderId());
                            } else {

                                MLog.e("Purchase:" + purchase.getDeveloperPayload() + ":" + purchase.getSignature() + ":" + purchase.getOriginalJson());
                                MLog.e("PurchaseDeveloperPayload:" + orderId);
                                // The raw purchase JSON is RSA-encrypted with
                                // BasicParametersUtils.publicKeyStr into entrySignData; Play's
                                // order id fills both transactionId and orderNoGoogle.
                                String entrySignData = new String(RSAUtil.encryPublicData(purchase.getOriginalJson(), BasicParametersUtils.publicKeyStr));
                                // These entries must be written before consumePurchase, because
                                // the consume callback submits orderNoMap as it stands at that
                                // moment.
                                orderNoMap.put("entrySignData", entrySignData);
                                orderNoMap.put("signature", purchase.getSignature());
                                orderNoMap.put("transactionId", purchase.getOrderId());
                                orderNoMap.put("orderNoGoogle", purchase.getOrderId());
                                //先消耗才能再次购买
                                consumePurchase(purchase);

                                setGPCrashReport("购买True", purchase.getPurchaseToken() + "|Sku:" + purchase.getProducts() + purchase.getOrderId() + SPUtils.getLoginName());

                            }

                        }else {
                            setGPCrashReport("购买False", purchase.getPurchaseToken() + "|Sku:" + sku + purchase.getOrderId() + SPUtils.getLoginName());
                        }
                    }
                }

            }
        } else {
            setGPCrashReport("购买MapNull", "purchase!==null");
        }
    }

    /**
     * 消耗已购买的token，消耗成功后提交订单给服务器。
     * 一次性产品每次购买后都必须消耗，才能再次购买同一产品。
     */
    private void consumePurchase(Purchase purchase) {
        // A second request for a purchase already in the set reports a pay failure and returns
        // without consuming again.
        if (purchaseConsumptionInProcess.contains(purchase)) {
            payError("consumeAsync", "Token was already scheduled to be consumed - skipping...");
            MLog.e("Token was already scheduled to be consumed - skipping...");
            return;
        }
        purchaseConsumptionInProcess.add(purchase);

        executeServiceRequest(() -> {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    // Only a successful consume submits the order; because orderNoMap is shared,
                    // it carries the values of whichever purchase wrote to it last.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // Handle the success of the consume operation
                        MLog.e("Consumption successful. Delivering entitlement.");
                        MLog.e("消费成功。供应。");
                        FenteRiaSDKPlatform.getInstance().payGooglePay(orderNoMap);
                    }else {
                        //处理错误
                        MLog.e( "Error while consuming: " + "" + billingResult.getResponseCode() + billingResult.getDebugMessage()   );
                        // After a failed consume the purchase stays owned, so the inventory query
                        // in the next init finds it and tries again.
                        destroyDialog();
                        setGPCrashReport("消费", "Consumption finished.result: " + billingResult.getResponseCode());
                    }
                    MLog.e( "End consumption flow.");
                }
            };
            mBillingClient.consumeAsync(consumeParams, consumeListener);
        });
    }

    //验证签名
    private boolean isSignatureValid(Purchase purchase) {
        // Security.verifyPurchase returns false for empty JSON or signature, an invalid key, a
        // signature that is not Base64, or one that does not match the JSON under SHA1withRSA.
        return Security.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * Unlike destroyDialog, this neither calls payFrequency nor releases the billing connection,
     * so a later request can reuse the client.
     */
    private static void payError(String node, String data) {
        NewRichDialogUtils.dismissNewDialog(new Exception());
        FenteRiaSDKPlatform.getInstance().setCallBack(FenteRiaSDKAction.ACTION_PAY_FAILURE, null);
        setGPCrashReport(node, data);
    }

    /**
     * 统计上报，使用了Bugly
     */
    private static void setGPCrashReport(String node, String data) {
        // Posts only while orderId, node and data are all non-empty, so failures before the server
        // order arrives are not sent; any exception is swallowed so reporting cannot interrupt the
        // purchase flow.
        try {
            if (!MStringUtils.isNullOrEmpty(GooglePayUtil.orderId) &&
                    !MStringUtils.isNullOrEmpty(node) &&
                    !MStringUtils.isNullOrEmpty(data)) {

                CrashReport.putUserData(MyApp.getAppContext(), "loginName", MStringUtils.isNullOrEmpty(SPUtils.getLoginName()) ? "LOGIN_NAMENull" : SPUtils.getLoginName());
                // The node name becomes the user-data key and the server order id its value, tying
                // each report to one order.
                CrashReport.putUserData(MyApp.getAppContext(), node, MStringUtils.isNullOrEmpty(GooglePayUtil.orderId) ? "orderIdNull" : GooglePayUtil.orderId);
                // The NullPointerException only carries the node and data text as a
                // caught-exception report; nothing is thrown.
                CrashReport.postCatchedException(new NullPointerException("BillingGPUtils:"+node+data));
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Called after a failed product query: payFrequency runs first, even when the activity is
     * gone, and then a log message is chosen by response code, with BILLING_UNAVAILABLE getting
     * its own text and other codes the default.
     */
    private void displayAnErrorIfNeeded(int billingResponseCode) {
        FenteRiaSDKPlatform.getInstance().payFrequency();
        if (activity == null || activity.isFinishing()) {
            MLog.e( "No need to show an error - activity is finishing already");
            return;
        }
        MLog.e("billingResponseCode:" + billingResponseCode);
        switch (billingResponseCode) {
            case BillingClient.BillingResponseCode.OK:
                MLog.e("我們發現要顯示的任何SKU,檢查您的互聯網連接並確保您的Google Developer Console設置正確。");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                MLog.e("無法使用帳單。確保您的Google Play應用設置正確。");
                break;
            default:
                MLog.e("無法使用帳單。請檢查您的設備。");
                break;
        }
    }

    /**
     * 销毁对象
     */
    public void destroy() {
        // The client is closed and dropped only while it is ready; otherwise it is kept, and the
        // next init starts a new connection on it.
        mIsServiceConnected = false;
        // Note: Close connection before exiting
        if (mBillingClient!=null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

    }

}
