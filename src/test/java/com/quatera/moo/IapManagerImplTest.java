/*
 * Tests IapManagerImpl purchases against an InAppBillingService bound through Robolectric's
 * service binding for the store's intent. Setup makes the unstarted activity the main activity and
 * binds billing, then checks that a billingService and a billingManager exist. The receipt save is
 * overridden to record product ids, so an empty list shows that nothing was taken. Main-looper
 * work runs only when a test idles the looper.
 */
package com.quatera.moo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.quatera.common.billing.BillingSecurity;
import com.quatera.moo.api.campaign.model.BonusItem;
import com.quatera.moo.api.mailbox.model.Coupon;
import com.quatera.moo.entity.Receipt;
import com.quatera.moo.framework.iap.IapCallback;

import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Purchases through IapManagerImpl and BillingManager against the billing stand-in, which is
 * bound the way the app binds the Play Store. It answers unpaid: a buy is refused, and a purchase
 * the store reports as owned is only taken when its signature verifies with the configured key.
 */
@RunWith(RobolectricTestRunner.class)
public class IapManagerImplTest {
    private final InAppBillingService store = new InAppBillingService();
    private final List<String> savedReceipts = new ArrayList<>();
    private AndroidLauncher launcher;
    private IapManagerImpl iapManager;

    @Before
    public void bindBillingService() throws Exception {
        // The activity is only attached; onCreate (libGDX, ad SDKs) is not needed for billing.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).get();
        // The handler runs on the main looper, so work posted through it only runs when the test
        // idles that looper.
        launcher.handler = new Handler(Looper.getMainLooper());
        final Method setMainActivity = AndroidLauncher.class.getDeclaredMethod("setMainActivity", AndroidLauncher.class);
        setMainActivity.setAccessible(true);
        // setMainActivity is static, so it is invoked with a null receiver; reflection reaches it
        // because it is declared private.
        setMainActivity.invoke(null, launcher);

        // The action and package match the binding that initInAppPurchaseAndroid asks for, so the
        // shadow hands it store.
        final Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        // The buy and owned-purchase paths below touch no game data, so no RootStage is needed.
        iapManager = new IapManagerImpl(null) {
            @Override
            public Receipt saveReceipt(String productId, String signature, String order) {
                savedReceipts.add(productId);
                return new Receipt();
            }
        };
        iapManager.initInAppPurchaseAndroid();
        // Idling delivers the service connection, which the two assertions then rely on.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(launcher.billingService);
        assertNotNull(launcher.billingManager);
    }

    @Test
    public void buyIsRefusedAndNothingIsBought() throws Exception {
        final List<String> failures = new ArrayList<>();
        iapManager.buyProduct("ruby_100", new IapCallback() {
            @Override public void onSuccess(String productId, Coupon coupon, BonusItem[] bonusItem) { fail("bought"); }
            @Override public void onSuccessWelcomePackage(String productId, Coupon[] coupons) { fail("bought"); }
            @Override public void onCancel() { fail("cancel"); }
            @Override public void onFailure(String productId, int code) { failures.add(productId); }
            @Override public void onRecover() { fail("recover"); }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        assertEquals("ruby_100", failures.get(0));
        // No purchase activity was launched for the refused buy.
        assertNull(shadowOf(launcher).getNextStartedActivityForResult());
        assertTrue(savedReceipts.isEmpty());
        assertTrue(ownedSkus().isEmpty());
    }

    @Test
    public void ownedPurchaseNotSignedWithTheConfiguredKeyIsNotTaken() throws Exception {
        final String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"" + launcher.getPackageName()
                + "\",\"productId\":\"ruby_100\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}";
        // The purchase is signed with a freshly generated key, so it cannot verify with the
        // configured one; the assertFalse below checks that before the manager runs.
        final KeyPair otherKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        final Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(otherKey.getPrivate());
        signer.update(json.getBytes(Charset.forName("UTF-8")));
        final String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        store.addOwnedPurchase(json, signature);

        assertFalse(BillingSecurity.verifyPurchase(json, signature));
        iapManager.checkPurchaseAndroid();

        assertTrue(savedReceipts.isEmpty());
        // The purchase is left owned in the store: a rejected purchase is not consumed.
        assertEquals("ruby_100", ownedSkus().get(0));
    }

    private ArrayList<String> ownedSkus() throws Exception {
        // Asks the store for owned in-app purchases with billing API version 3 and no continuation
        // token, and reads the product id list from the returned Bundle.
        return store.getPurchases(3, launcher.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    }
}
