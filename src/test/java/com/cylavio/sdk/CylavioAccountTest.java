/*
 * Drives the SDK's account screens under Robolectric: binding an ID card, phone, email or linked
 * account, finding and changing a password, paying through Google billing, and logging out. Each
 * test starts the SDK with helpers it inherits and opens each screen with Robo.openNext. It fills
 * and clicks views by their id names, then checks the latest toast, what the fake server stored or
 * counted, and the callback names gathered in events. Screens open in a set order, so a test must
 * take one screen with Robo.openNext before it can reach the next.
 */
package com.cylavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.cylavio.sdk.constant.Constants;
import com.cylavio.sdk.entity.Captcha;
import com.cylavio.sdk.entity.Pay;
import com.cylavio.sdk.google.GoogleBilling;
import com.cylavio.sdk.ui.forget.ChangePasswordActivity;
import com.cylavio.sdk.ui.forget.ContactActivity;
import com.cylavio.sdk.ui.forget.FindPasswordActivity;
import com.cylavio.sdk.ui.forget.ForgetOptionActivity;
import com.cylavio.sdk.ui.forget.ForgetPasswordActivity;
import com.cylavio.sdk.ui.login.LoginActivity;
import com.cylavio.sdk.ui.login.LoginOptionActivity;
import com.cylavio.sdk.ui.register.BindAccountActivity;
import com.cylavio.sdk.ui.register.BindEmailActivity;
import com.cylavio.sdk.ui.register.BindIDCardActivity;
import com.cylavio.sdk.ui.register.BindPhoneActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import support.Robo;

public class CylavioAccountTest extends CylavioTestBase {

    /**
     * Only the latest toast is seen, so a check made after several toasts sees just the last one;
     * checks right after local validation need no wait because that toast is raised during the
     * click.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The found view is cast to TextView, so this works for any TextView subclass and throws
     * ClassCastException if the id names another kind of view.
     */
    private static String text(Activity screen, String idName) {
        return ((TextView) Robo.find(screen, idName)).getText().toString();
    }

    /**
     * Needed when the toast follows a server reply: a plain toast() check right after the click
     * would run before the reply arrives and could still see the previous message.
     */
    private void awaitToast(String text) {
        Robo.idleUntil(() -> text.equals(toast()));
    }

    @Test
    public void bindIdCardChecksThenSends() {
        loggedIn("player01", "secret01");
        BindIDCardActivity.startActivity(game);
        Activity bind = Robo.openNext(BindIDCardActivity.class);
        // A Latin name fails the local name rule, so the toast is there at once and no request is
        // made.
        type(bind, "edit_text_name", "Zhang");
        Robo.click(bind, "btn_bind");
        assertEquals("请输入2-20个汉字的真实姓名", toast());
        type(bind, "edit_text_name", "张三");
        type(bind, "edit_text_id_card", "12345");
        Robo.click(bind, "btn_bind");
        assertEquals("请输入15位或18位身份证号", toast());
        // Both refusals happen before any network call, as the zero count of bind requests
        // confirms.
        assertEquals(0, server.count("/api/user/bind_id_card"));
        // An 18-character number ending in X passes the local rule and is sent to the server.
        type(bind, "edit_text_id_card", "11010519491231002X");
        Robo.click(bind, "btn_bind");
        awaitToast("绑定成功！");
        assertTrue(bind.isFinishing());
        // The fake server kept the number on the logged-in user, so the request carried the value
        // typed.
        assertEquals("11010519491231002X", server.user("player01").get("idCard").getAsString());
    }

    @Test
    public void bindPhoneAndEmailWithTheCodeSent() {
        loggedIn("player01", "secret01");
        Activity phone = Robo.openNext(BindPhoneActivity.class); // the config asks for a phone after login
        type(phone, "edit_text_phone", "123");
        // A three-digit number is refused before any code is asked for.
        Robo.click(phone, "tv_get_sms_code");
        assertEquals("请输入6-15位数字的手机号", toast());
        type(phone, "edit_text_phone", "13800138000");
        Robo.click(phone, "tv_get_sms_code");
        TextView getCode = Robo.find(phone, "tv_get_sms_code");
        // The button turns disabled and shows a countdown once sending has started, so waiting for
        // it to be disabled is how the test knows the request went out.
        Robo.idleUntil(() -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("获取验证码("));
        // codeSentTo reads the code the fake server issued for that phone or address.
        String code = server.codeSentTo("13800138000");
        // Picks a code that surely differs from the real one: if the server sent 0000 the test
        // types 1111, otherwise it types 0000.
        type(phone, "verify_code", code.equals("0000") ? "1111" : "0000");
        Robo.click(phone, "btn_bind");
        awaitToast("验证码错误");
        type(phone, "verify_code", code);
        Robo.click(phone, "btn_bind");
        awaitToast("绑定成功！");
        assertTrue(phone.isFinishing());
        assertEquals("13800138000", server.user("player01").get("phone").getAsString());

        BindEmailActivity.startActivity(game);
        Activity email = Robo.openNext(BindEmailActivity.class);
        type(email, "edit_text_email", "player01@example.com");
        Robo.click(email, "tv_get_sms_code");
        // Here the test waits for the server to hold a code for the address, since the code must
        // exist before it can be typed.
        Robo.idleUntil(() -> server.codeSentTo("player01@example.com") != null);
        type(email, "verify_code", server.codeSentTo("player01@example.com"));
        Robo.click(email, "btn_bind");
        awaitToast("绑定成功！");
        assertEquals("player01@example.com", server.user("player01").get("email").getAsString());
    }

    @Test
    public void bindAccountSendsTheSignInResultAndAFailedSignInToasts() {
        loggedIn("player01", "secret01");
        BindAccountActivity.startActivity(game);
        Activity bind = Robo.openNext(BindAccountActivity.class);
        // Both provider icons are visible under the default config.
        assertEquals(View.VISIBLE, Robo.find(bind, "iv_bind_google").getVisibility());
        assertEquals(View.VISIBLE, Robo.find(bind, "iv_bind_facebook").getVisibility());
        Robo.click(bind, "iv_bind_facebook");
        ShadowActivity.IntentForResult facebook = shadowOf(bind).getNextStartedActivityForResult();
        // A cancelled result from either provider's sign-in ends in the failure toast and sends
        // nothing, as the zero count below checks.
        shadowOf(bind).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        assertEquals("绑定失败！", toast());
        Robo.click(bind, "iv_bind_google");
        ShadowActivity.IntentForResult google = shadowOf(bind).getNextStartedActivityForResult();
        shadowOf(bind).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        assertEquals("绑定失败！", toast());
        assertEquals(0, server.count("/api/user/bind_account"));

        Robo.click(bind, "iv_bind_google");
        google = shadowOf(bind).getNextStartedActivityForResult();
        // googleSignedIn builds the result a Google sign-in hands back for the given id; that id
        // then lands on the server as the user's openId.
        shadowOf(bind).receiveResult(google.intent, Activity.RESULT_OK, Robo.googleSignedIn("g-123"));
        awaitToast("绑定成功！");
        assertTrue(bind.isFinishing());
        assertEquals("g-123", server.user("player01").get("openId").getAsString());
    }

    @Test
    public void forgetOptionsFollowTheConfigAndContactPagesShowTheText() {
        // Turning off email binding in the config before init hides the email row on the
        // forgotten-password options screen while the phone row stays.
        server.config.addProperty("bindEmail", false);
        initSdk();
        LoginActivity.startActivity(game);
        Robo.click(Robo.openNext(LoginActivity.class), "ll_forget_password");
        Activity options = Robo.openNext(ForgetOptionActivity.class);
        assertEquals(View.VISIBLE, Robo.find(options, "ll_phone").getVisibility());
        assertEquals(View.GONE, Robo.find(options, "ll_email").getVisibility());
        Robo.click(options, "btn_phone_retrieve_pwd");
        // The phone option starts the find-password screen with the phone type in its "type"
        // extra, and the options screen closes.
        assertEquals(Constants.FIND_TYPE_PHONE.intValue(), Robo.nextStarted().getIntExtra("type", -1));
        assertTrue(options.isFinishing());

        ForgetOptionActivity.startActivity(game);
        Robo.click(Robo.openNext(ForgetOptionActivity.class), "btn_contact");
        Activity contact = Robo.openNext(ForgetPasswordActivity.class);
        // The contact text shown on the forget-password page is compared with the contact page
        // next, so both pages show the same text.
        assertEquals("客服邮箱：support@example.com\n客服时间：每日 9:00-21:00", text(contact, "tv_content"));
        ContactActivity.startActivity(game);
        assertEquals(text(contact, "tv_content"), text(Robo.openNext(ContactActivity.class), "tv_contact_content"));

        ForgetOptionActivity.startActivity(game);
        // Back from the options screen returns to the login screen.
        Robo.click(Robo.openNext(ForgetOptionActivity.class), "img_title_back");
        Robo.openNext(LoginActivity.class);
    }

    @Test
    public void findPasswordByPhoneInTwoSteps() {
        // addUser returns the user's JSON object, so the phone is added to it directly.
        server.addUser("player01", "secret01").addProperty("phone", "13800138000");
        initSdk();
        FindPasswordActivity.startActivity(game, Constants.FIND_TYPE_PHONE);
        Activity find = Robo.openNext(FindPasswordActivity.class);
        type(find, "edit_text_phone", "13800138000");
        type(find, "edit_text_account", "player01");
        Robo.click(find, "tv_get_sms_code");
        Robo.idleUntil(() -> !Robo.find(find, "tv_get_sms_code").isEnabled());
        String code = server.codeSentTo("13800138000");
        type(find, "verify_code", code.equals("0000") ? "1111" : "0000");
        Robo.click(find, "btn_next_step");
        awaitToast("验证码错误");
        // A wrong code keeps the screen on step one; the second step stays hidden.
        assertEquals(View.GONE, Robo.find(find, "ll_step_two").getVisibility());
        type(find, "verify_code", code);
        Robo.click(find, "btn_next_step");
        Robo.idleUntil(() -> Robo.find(find, "ll_step_two").getVisibility() == View.VISIBLE);
        // Back from step two returns to step one without leaving the screen, and the code typed
        // before is still accepted on the next press.
        Robo.click(find, "img_title_back");
        assertEquals(View.VISIBLE, Robo.find(find, "ll_step_one").getVisibility());
        Robo.click(find, "btn_next_step");
        Robo.idleUntil(() -> Robo.find(find, "ll_step_two").getVisibility() == View.VISIBLE);

        EditText password = Robo.find(find, "edit_text_password");
        Robo.click(find, "tv_view");
        // The view toggle shows the new password as plain text.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        submitNewPasswordAndLogIn(find, "player01", "newpass01");
    }

    @Test
    public void findPasswordByEmail() {
        server.addUser("player02", "secret02").addProperty("email", "player02@example.com");
        initSdk();
        FindPasswordActivity.startActivity(game, Constants.FIND_TYPE_EMAIL);
        Activity find = Robo.openNext(FindPasswordActivity.class);
        // With the email type the phone row is hidden, so only the email and account are entered.
        assertEquals(View.GONE, Robo.find(find, "ll_phone").getVisibility());
        type(find, "edit_text_email", "player02@example.com");
        type(find, "edit_text_account", "player02");
        Robo.click(find, "tv_get_sms_code");
        Robo.idleUntil(() -> !Robo.find(find, "tv_get_sms_code").isEnabled());
        type(find, "verify_code", server.codeSentTo("player02@example.com"));
        Robo.click(find, "btn_next_step");
        Robo.idleUntil(() -> Robo.find(find, "ll_step_two").getVisibility() == View.VISIBLE);
        submitNewPasswordAndLogIn(find, "player02", "newpass02");
    }

    /** Step two of finding a password, then a login with the new one on the login screen it opens. */
    private void submitNewPasswordAndLogIn(Activity find, String account, String password) {
        type(find, "edit_text_password", password);
        Robo.click(find, "btn_submit");
        // The success toast follows the server reply; the screen then closes and the login screen
        // opens.
        awaitToast("修改成功！");
        assertTrue(find.isFinishing());
        Activity login = Robo.openNext(LoginActivity.class);
        type(login, "edit_text_account", account);
        type(login, "edit_text_password", password);
        Robo.click(login, "btn_login");
        // A login success proves the server now holds the new password, since the account was
        // created with a different one.
        Robo.idleUntil(() -> events.contains("onLoginSuccess:" + account));
    }

    @Test
    public void changePasswordWithTheCaptcha() {
        server.addUser("player01", "secret01");
        initSdk();
        ChangePasswordActivity.startActivity(game);
        Activity change = Robo.openNext(ChangePasswordActivity.class);
        // viewDelegate is read by reflection; the captcha it holds is the only way the test learns
        // the key the server gave out.
        Object delegate = Robo.field(change, "viewDelegate");
        // A drawable in the captcha image means the first captcha has loaded.
        Robo.idleUntil(() -> ((ImageView) Robo.find(change, "iv_captcha")).getDrawable() != null);
        String first = ((Captcha) Robo.field(delegate, "captcha")).key;
        // Tapping the image asks for a fresh captcha, shown by a changed key.
        Robo.click(change, "iv_captcha");
        Robo.idleUntil(() -> !first.equals(((Captcha) Robo.field(delegate, "captcha")).key));

        type(change, "et_account", "player01");
        type(change, "et_old_password", "wrong001");
        type(change, "et_password", "secret09");
        // A two-character code fails the four-character rule before any request, so the change
        // count stays zero.
        type(change, "et_code", "12");
        Robo.click(change, "tv_carry_out");
        assertEquals("请输入4位图形验证码", toast());
        assertEquals(0, server.count("/api/user/change_password"));
        // Each entry is the reply expected on one try: try one sends a wrong old password with the
        // right captcha text, try two the right password with the wrong text abcd, and try three
        // both right; captchaText gives the text the server drew for the current key.
        String[] expect = {"原密码错误", "图形验证码错误", "密码修改成功"};
        for (String result : expect) {
            String key = ((Captcha) Robo.field(delegate, "captcha")).key;
            type(change, "et_old_password", result.equals(expect[0]) ? "wrong001" : "secret01");
            type(change, "et_code", result.equals(expect[1]) ? "abcd" : server.captchaText(key));
            Robo.click(change, "tv_carry_out");
            awaitToast(result);
            if (!change.isFinishing()) { // a refusal brings a new captcha for the retry
                Robo.idleUntil(() -> !key.equals(((Captcha) Robo.field(delegate, "captcha")).key));
            }
        }
        // Only the last try closes the screen, and the server's stored password is then the new
        // one.
        assertTrue(change.isFinishing());
        assertEquals("secret09", server.user("player01").get("password").getAsString());
    }

    @Test
    public void payOrdersThenTheUnpaidStoreAnswersAndAPaidOneVerifies() throws Exception {
        initSdk();
        // One order is built and sent twice, once before login and once after.
        Pay pay = new Pay();
        pay.gameOrder = "game-order-1";
        pay.roleId = "r1";
        pay.productId = "gem_60";
        pay.serverId = "s1";
        CylavioSDK.getInstance().pay(pay);
        // Before login, pay is refused with a toast and no order is created.
        assertEquals("请先登陆！", toast());
        assertEquals(0, server.count("/api/order"));

        loggedIn("player01", "secret01");
        CylavioSDK.getInstance().pay(pay);
        // Once logged in, the order reaches the server, but billing is not ready here, so pay ends
        // with that toast and reports neither success nor failure to the listener.
        awaitToast("内购未准备就绪！请稍后再试！");
        assertEquals("game-order-1", server.lastBody.get("/api/order").get("gameOrder").getAsString());
        assertFalse(events.contains("onPaySuccess") || events.contains("onPayFail"));

        // test only: the store as a paid one would answer
        Pay order = Robo.field(GoogleBilling.getInstance(), "currentPay");
        assertNotNull(order.orderId);
        // The purchase JSON shows a purchased state and carries the order id, and the verification
        // request later sends that same order id, as the last check confirms.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"gem_60\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"obfuscatedProfileId\":\"" + order.orderId + "\"}", "signature");
        // Calling the purchase listener directly with an OK result stands in for the store's
        // reply.
        GoogleBilling.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        Robo.idleUntil(() -> events.contains("onPaySuccess"));
        assertEquals(order.orderId, server.lastBody.get("/api/order/verification").get("orderId").getAsString());
    }

    @Test
    public void logoutAfterGoogleOrFacebookLoginSignsOut() {
        initSdk();
        googleLogin();
        CylavioSDK.getInstance().logout();
        // events then hold init success, the login success and the logout, so the logout sits at
        // index two; logout also sets the login type back to SDK.
        assertEquals("onLogoutSuccess", events.get(2));
        assertEquals(PlatType.SDK, CylavioSDK.getInstance().getLoginType());

        // logged in with Google, then logged in automatically on the next start: no sign-in screen ran
        googleLogin();
        newStart();
        events.clear();
        initSdk();
        CylavioSDK.getInstance().loginOption();
        // Two events mean init success and then a Google login success with no screen opened,
        // which is the automatic login.
        Robo.idleUntil(() -> events.size() == 2 && events.get(1).startsWith("onLoginSuccess:gg"));
        CylavioSDK.getInstance().logout();
        assertEquals("onLogoutSuccess", events.get(2));
        // Logout also drops the current user.
        assertNull(CylavioSDK.getInstance().getUser());

        CylavioSDK.getInstance().loginOption();
        Activity again = Robo.openNext(LoginOptionActivity.class);
        // The agreement box must be ticked before a provider login starts.
        Robo.click(again, "sign_checkbox");
        Robo.click(again, "btn_facebook_login");
        assertNotNull(shadowOf(again).getNextStartedActivityForResult()); // Facebook's login, no service here
        // The login type becomes Facebook as soon as its sign-in starts, before any result; since
        // no login finishes, the logout lands at index three and resets the type.
        assertEquals(PlatType.FACEBOOK, CylavioSDK.getInstance().getLoginType());
        CylavioSDK.getInstance().logout();
        assertEquals("onLogoutSuccess", events.get(3));
        assertEquals(PlatType.SDK, CylavioSDK.getInstance().getLoginType());
    }

    /** A login through the options screen with the player Google's screen hands back. */
    private void googleLogin() {
        // The event count is recorded so the wait below matches only the login this call adds.
        int before = events.size();
        CylavioSDK.getInstance().loginOption();
        Activity options = Robo.openNext(LoginOptionActivity.class);
        Robo.click(options, "sign_checkbox");
        Robo.click(options, "btn_google_login");
        ShadowActivity.IntentForResult google = shadowOf(options).getNextStartedActivityForResult();
        shadowOf(options).receiveResult(google.intent, Activity.RESULT_OK, Robo.googleSignedIn("g-7"));
        // A Google login reports an account whose name starts with gg.
        Robo.idleUntil(() -> events.size() == before + 1 && events.get(before).startsWith("onLoginSuccess:gg"));
        assertEquals(PlatType.GOOGLE, CylavioSDK.getInstance().getLoginType());
    }
}
