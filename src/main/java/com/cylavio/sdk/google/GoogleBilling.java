package com.cylavio.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cylavio.sdk.CylavioSDK;
import com.cylavio.sdk.PlatType;
import com.cylavio.sdk.entity.Pay;
import com.cylavio.sdk.entity.Response;
import com.cylavio.sdk.entity.Verification;
import com.cylavio.sdk.entity.VerificationRequest;
import com.cylavio.sdk.http.Api;
import com.cylavio.sdk.http.observer.CustomObserver;
import com.cylavio.sdk.ui.dialog.WaitDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the connection listener and the purchase listener registered on the client, so
 * those callbacks land on this singleton.
 */
public class GoogleBilling implements BillingClientStateListener, PurchasesUpdatedListener {
    private static final String TAG = "GoogleBilling";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GoogleBilling instance;
    private BillingClient billingClient;
    private BillingClient.Builder builder;
    private Context context;
    //将商品sku 转为 ProductDetails
    private Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Product ids queried at setup and used by checkOrder to route a purchase to server
     * verification.
     */
    private List<String> inAppSKUS = new ArrayList<>();
    /**
     * Subscription product ids; the two-argument init sets this to null.
     */
    private List<String> subsSKUS = new ArrayList<>();

    /**
     * Last pay given to launchBillingFlow; its order id decides which purchase results reach
     * billingListener.
     */
    private Pay currentPay;
    private BillingListener billingListener;

    public static GoogleBilling getInstance() {
        if (instance == null) {
            synchronized (GoogleBilling.class) {
                if (instance == null) {
                    instance = new GoogleBilling();
                }
            }
        }
        return instance;
    }

    /**
     * The context is later cast to Activity for checkout, so pass an Activity. Connection is
     * asynchronous, and its result arrives in onBillingSetupFinished, which then uses the SKU
     * lists set here.
     */
    public void init(Context context, List<String> inAppSKUS, List<String> subsSKUS) {
        this.context = context;
        // 此方法只用于注册内购完成之后主动触发的回调，需要在这里处理充值成功之后，游戏服务器订单校验过程
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
        //读取商品ID等信息
        this.inAppSKUS = inAppSKUS;
        this.subsSKUS = subsSKUS;
    }

    public void init(Context context, List<String> inAppSKUS) {
        init(context, inAppSKUS, null);
    }

    /**
     * Builds one INAPP product entry per id in inAppSKUS and caches each returned detail by
     * product id. A non-OK reply leaves the cache as it was, and entries are only added or
     * replaced.
     */
    public void queryProductDetails() {

        Log.d(TAG, "start query product details");
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (int i = 0; i < inAppSKUS.size(); i++) {
            String productId = inAppSKUS.get(i);
            Log.d(TAG, "add productId : " + productId);
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            products.add(product);
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            Log.d(TAG, "queryProductDetails billingResult.getResponseCode() : " + billingResult.getResponseCode());
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (int i = 0; i < productDetailsList.size(); i++) {
                    ProductDetails productDetail = productDetailsList.get(i);
                    Log.d(TAG, "get productDetails:" + productDetail.getProductId());
                    productDetailsMap.put(productDetail.getProductId(), productDetail);
                }
            }
        });
    }

    /**
     * 加载支付控件
     *
     * @param pay
     */
    public void launchBillingFlow(Pay pay, BillingListener billingListener) {
        // Stored before the readiness checks, so even an early return leaves this pay as the one
        // later results are matched against.
        currentPay = pay;
        this.billingListener = billingListener;
        // Without init there is no client, so the call returns without notifying the listener.
        if (billingClient == null) {
            Log.e(TAG, "launchBillingFlow: BillingClient is null");
            return;
        }
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
            Toast.makeText(context, "内购未准备就绪！请稍后再试！", Toast.LENGTH_LONG).show();
            return;
        }
        // Null until the details query has answered with this id, for example right after
        // connecting or when the id is not in inAppSKUS.
        ProductDetails productDetails = productDetailsMap.get(pay.productId);
        if (productDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
            productDetailsParamsList.add(productDetailsParams);
            // Role id and order id are attached to the purchase here; checkOrder and
            // notifyPaySuccess read the profile id back.
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(pay.roleId)
                    .setObfuscatedProfileId(pay.orderId)
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();
            // Throws ClassCastException unless init received an Activity.
            billingClient.launchBillingFlow((Activity) context, billingFlowParams);
        } else {
            Toast.makeText(context, "内购未准备就绪！请稍后再试！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 当应用接收 BillingClientStateListener#onBillingServiceDisconnected() 回调时，需要确保 Google Play 的下一个请求尝试重新连接。
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // Reconnects at once; each successful reconnection reruns the product and purchase
        // queries.
        billingClient.startConnection(this);
    }

    /**
     * 在 BillingClient 成功连接到 Google Play 后，此回调将返回OK。应用在发送其他请求之前必须先收到该 OK 响应。
     *
     * @param billingResult
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished");
        Log.d(TAG, "billingResult.getResponseCode() ： " + billingResult.getResponseCode());
        // Only an OK setup loads product details and replays owned in-app purchases; subscription
        // purchases are not queried here.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryProductDetails();
            queryPurchases(BillingClient.ProductType.INAPP);
        }
    }

    /**
     * 查询当前已购商品，如果有订单没提交，继续给游戏服务器提交
     *
     * @param type inapp subs
     */
    private void queryPurchases(String type) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            Toast.makeText(context, "内购未准备就绪！请稍后再试！", Toast.LENGTH_LONG).show();
            return;
        }
        Log.d(TAG, "queryPurchases: INAPP");
        if (billingClient == null) {
            return;
        }
        if (!billingClient.isReady()) {
            return;
        }
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(type)
                .build();
        // For each PURCHASED entry, in-app items go through checkOrder and unacknowledged
        // subscriptions are acknowledged; pending ones are only logged. This recovers purchases
        // whose verification or consumption did not finish in an earlier session.
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : purchases) {
                    //进行购买处理，继续给游戏服务器提交订单
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (type.equals(BillingClient.ProductType.INAPP)) {
                            checkOrder(purchase);
                        } else if (type.equals(BillingClient.ProductType.SUBS)) {
                            if (!purchase.isAcknowledged()) {
                                acknowledgePurchase(purchase.getPurchaseToken());
                            }
                        }
                    } else {
                        Log.d(TAG, "未支付的订单:" + purchase.getSkus().toString());
                    }
                }
            }
        });
    }

    /**
     * 消耗内购(如果不消耗，再次购买的时候会提示你已购买过该商品)
     *
     * @param purchaseToken
     */
    private void consumeAsync(String purchaseToken) {
        // Consumption frees the product to be bought again. It runs only after server verification
        // succeeds, and a failure is only logged, so the purchase stays owned and is resubmitted
        // by the next setup's replay.
        if (billingClient == null) {
            return;
        }
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = (billingResult, s) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "消耗成功！");
            } else {
                Log.e(TAG, "消耗失败,responseCode:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * 确认订阅
     *
     * @param purchaseToken
     */
    private void acknowledgePurchase(String purchaseToken) {
        // Failures are only logged, leaving the purchase unacknowledged until a later call.
        if (billingClient == null) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                Log.e(TAG, "确认购买失败,responseCode:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * 购买完成，是回调函数通知你
     *
     * @param billingResult
     * @param list
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // OK sends each purchase to checkOrder. Cancel, already-owned and developer-error codes
        // call billingListener.onFail; any other code is only logged and the listener hears
        // nothing.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated:" + responseCode + debugMessage);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                for (Purchase purchase : list) {
                    checkOrder(purchase);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                billingListener.onFail();
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                billingListener.onFail();
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                billingListener.onFail();
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
    }

    /**
     * Handles each product in the purchase separately. In-app ids are verified by the server,
     * subscription ids are acknowledged and reported with no server check, and ids in neither list
     * are ignored.
     */
    public void checkOrder(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            for (String productId : purchase.getProducts()) {
                if (inAppSKUS.contains(productId)) {//inapp
                    //游戏服务器处理订单
                    String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                    VerificationRequest verificationRequest = new VerificationRequest();
                    verificationRequest.orderId = orderId;
                    // Sends the enum position of PlatType.GOOGLE as the platform number.
                    verificationRequest.platform = PlatType.GOOGLE.ordinal();
                    verificationRequest.productId = productId;
                    verificationRequest.purchaseToken = purchase.getPurchaseToken();

                    Api.request().verification(verificationRequest)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new CustomObserver<Response<Verification>>() {
                                @Override
                                public void onNext(Response<Verification> responseBaseInfo) {
                                    // Consumed only after the server accepts; on error the
                                    // purchase stays owned, so the next setup's replay sends it to
                                    // the server again.
                                    consumeAsync(purchase.getPurchaseToken());
                                    notifyPaySuccess(purchase);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    WaitDialog.hideWaitDialog();
                                    // Failure is reported to the SDK-wide listener, not to
                                    // billingListener.
                                    CylavioSDK.getInstance().getLienter().onPayFail();
                                }
                            });
                } else if (subsSKUS.contains(productId)) {//subs
                    if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase.getPurchaseToken());
                    }
                    // Acknowledging is asynchronous, so success is reported without waiting for
                    // it.
                    notifyPaySuccess(purchase);
                }
            }
        } else {
            Log.d(TAG, "未支付的订单:" + purchase.getProducts().toString());
            // A pending or other non-purchased state fails the listener only when it belongs to
            // the current pay's order.
            if (currentPay != null) {
                if (currentPay.orderId.equals(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                    billingListener.onFail();
                }
            }
        }
    }


    /**
     * Only the purchase matching currentPay triggers onSuccess. Example: with currentPay.orderId
     * "A1", a replayed purchase with profile id "B7" is verified and consumed, but the listener
     * hears nothing.
     */
    private void notifyPaySuccess(Purchase purchase) {
        // the order id travels as the obfuscated profile id
        if (currentPay != null && billingListener != null) {
            if (currentPay.orderId.equals(purchase.getAccountIdentifiers().getObfuscatedProfileId())) {
                billingListener.onSuccess();
            }
        }
    }


    /**
     * Receives the outcome of the purchase started by launchBillingFlow; onSuccess can fire once
     * per matching product in a purchase.
     */
    public interface BillingListener {

        void onSuccess();

        void onFail();
    }
}
