/*
 * Drives the app's purchase and reward flows end to end under Robolectric against the test server,
 * with each test starting one screen from the intent the previous screen launched and handing
 * activity results back by hand with receiveResult. The server is started once for the class,
 * newProcess runs before every test and JobSteps.settle after it. Each test signs in a user, often
 * seeds diamonds with welcomeDiamonds, clicks through views, and polls with waitFor or settled
 * until the views show what the server sent back. The two billing tests decide whether
 * BillingActivity ends cancelled or paid by whether a Play purchase is set on BillingClient.
 */
package com.britevia.amazer.ui;

import static com.britevia.amazer.ui.JobSteps.app;
import static com.britevia.amazer.ui.JobSteps.confirm;
import static com.britevia.amazer.ui.JobSteps.joinSupportProject;
import static com.britevia.amazer.ui.JobSteps.newProcess;
import static com.britevia.amazer.ui.JobSteps.newUser;
import static com.britevia.amazer.ui.JobSteps.number;
import static com.britevia.amazer.ui.JobSteps.row;
import static com.britevia.amazer.ui.JobSteps.seen;
import static com.britevia.amazer.ui.JobSteps.shownRow;
import static com.britevia.amazer.ui.JobSteps.settled;
import static com.britevia.amazer.ui.JobSteps.signedIn;
import static com.britevia.amazer.ui.JobSteps.startedFor;
import static com.britevia.amazer.ui.JobSteps.tap;
import static com.britevia.amazer.ui.JobSteps.waitFor;
import static com.britevia.amazer.ui.JobSteps.welcomeDiamonds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.R;
import com.britevia.amazer.TestServer;
import com.britevia.amazer.billing.BillingActivity;
import com.britevia.amazer.data.TicketInfo;
import com.britevia.amazer.network.request.TicketOpenRequest;
import com.britevia.amazer.ui.fragment.shop.ShopHomeFragment2;
import com.britevia.amazer.ui.welrara.MyTicketActivity;
import com.britevia.amazer.ui.welrara.TicketCheckoutActivity;
import com.britevia.amazer.ui.welrara.TicketChooseActivity;
import com.britevia.amazer.ui.welrara.TicketPurchasedActivity;
import com.britevia.amazer.ui.welrara.WelraRaDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The commerce jobs through the app's own screens, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AmazerApplication.class)
public class CommerceJobsTest {

    /**
     * Runs once before any test in the class, so every test shares one server; JUnit requires a
     * BeforeClass method to be static.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Before
    public void process() throws Exception {
        newProcess();
    }

    @After
    public void settle() {
        JobSteps.settle();
    }

    @Test
    public void diamondsThroughBillingEndUnpaid_coinsPaidWithDiamondsLowerTheWallet() throws Exception {
        signedIn(newUser("diamond-buyer@amazer.example"));
        welcomeDiamonds();
        // The "type" extra of 1 opens the diamond shop; the same activity built with no extra
        // later in this test shows coins instead.
        Intent diamonds = new Intent(app(), BuyDiaCoinActivity.class).putExtra("type", 1);
        BuyDiaCoinActivity diaShop = Robolectric.buildActivity(BuyDiaCoinActivity.class, diamonds).setup().get();
        // welcomeDiamonds has taken the new user's diamond balance to 100, and the later checks
        // measure against that.
        assertEquals(100, settled(diaShop.findViewById(R.id.tv_mycoin), 0));
        RecyclerView packs = diaShop.findViewById(R.id.list);
        // the diamond shop lists only its diamond pack
        assertEquals("50", ((TextView) row(packs, 0).findViewById(R.id.tv_coin)).getText().toString());
        assertEquals(1, packs.getAdapter().getItemCount());
        row(packs, 0).findViewById(R.id.layout_root).performClick();
        // The pack click starts BillingActivity for a result, so the test builds that activity
        // from the exact intent the shop sent.
        Intent pay = shadowOf(diaShop).getNextStartedActivityForResult().intent;
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, pay).setup().get();
        // No test purchase is set in this test, so billing finishes with no payment, which the
        // next line expects as RESULT_CANCELED.
        waitFor(billing::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        // Hands the cancelled result back to the shop, just as the system would when
        // BillingActivity closes.
        shadowOf(diaShop).receiveResult(pay, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());

        BuyDiaCoinActivity coinShop = Robolectric.buildActivity(BuyDiaCoinActivity.class).setup().get();
        TextView coinText = coinShop.findViewById(R.id.tv_mycoin);
        // The coin balance of the new user starts at 0.
        assertEquals(0, settled(coinText, -1));
        row(coinShop.findViewById(R.id.list), 0).findViewById(R.id.layout_root).performClick();
        // Buying coins with diamonds waits on the "dialog_info" confirmation; the balance only
        // changes after it is confirmed.
        confirm(coinShop.getSupportFragmentManager(), "dialog_info");
        waitFor(() -> number(coinText) == 10);

        BuyDiaCoinActivity after = Robolectric.buildActivity(BuyDiaCoinActivity.class, diamonds).setup().get();
        // Worked check: the diamond balance was 100, the unpaid 50-diamond pack added nothing, and
        // the coin pack cost 1 diamond, leaving 99.
        assertEquals(99, settled(after.findViewById(R.id.tv_mycoin), 0));
    }

    @Test
    public void theCoinShopsPlayPackEndsUnpaid_boughtOnPlayItsCoinsReachTheWallet() throws Exception {
        // Reaches the gift screen through the video flow, which has a recharge entry that opens
        // the coin shop.
        GiftActivity gifts = VideoJobsTest.giftToTheWinner(signedIn(newUser("coin-buyer@amazer.example")));
        gifts.findViewById(R.id.layout_recharge).performClick();
        Intent shop = startedFor(gifts, BuyCoinActivity.class);
        BuyCoinActivity coinShop = Robolectric.buildActivity(BuyCoinActivity.class, shop).setup().visible().get();
        TextView coins = coinShop.findViewById(R.id.tv_mycoin);
        assertEquals(0, settled(coins, -1));
        RecyclerView packs = coinShop.findViewById(R.id.list);
        // the coin shop lists only its coin pack
        assertEquals("100", ((TextView) row(packs, 0).findViewById(R.id.tv_coin)).getText().toString());
        assertEquals(1, packs.getAdapter().getItemCount());
        // first with no purchase on Play (unpaid), then with one this test sets
        for (Purchase bought : new Purchase[]{null, new Purchase("{\"orderId\": \"GPA.f2\", \"productId\": \"coin_100\", "
                + "\"purchaseToken\": \"f2-token\", \"purchaseState\": 0, \"acknowledged\": false}", "f2-signature")}) {
            // Set before the buy click so that the BillingActivity started by that click sees it.
            BillingClient.setTestPurchase(bought);
            row(packs, 0).findViewById(R.id.tv_buy).performClick();
            Intent pay = shadowOf(coinShop).getNextStartedActivityForResult().intent;
            BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, pay).setup().get();
            waitFor(billing::isFinishing);
            assertEquals(bought == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(billing).getResultCode());
            shadowOf(coinShop).receiveResult(pay, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        }
        // the shop reloads the balance from the server's wallet
        waitFor(() -> number(coins) == 100);
    }

    @Test
    public void anAvatarItemBoughtShowsOwned() throws Exception {
        MainActivity main = signedIn(newUser("avatar-buyer@amazer.example"));
        welcomeDiamonds();
        seen(main.findViewById(R.id.layout_bottom_shop)).performClick();
        // Runs the queued main-thread work so the shop fragment is attached before the container
        // is searched for it.
        shadowOf(Looper.getMainLooper()).idle();
        ShopHomeFragment2 shop = (ShopHomeFragment2) main.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        RecyclerView grid = shop.getView().findViewById(R.id.list);
        // The grid fills from the server asynchronously; the test waits for at least 5 items so
        // that row 2 exists.
        waitFor(() -> grid.getAdapter().getItemCount() >= 5);
        TextView diamonds = shop.getView().findViewById(R.id.text_dia);
        assertEquals(100, settled(diamonds, 0));
        View hair = shownRow(grid, 2);
        // A visible price marks the item as not yet owned.
        assertEquals(View.VISIBLE, hair.findViewById(R.id.text_price).getVisibility());
        seen(hair.findViewById(R.id.layout_root)).performClick();
        seen(shop.getView().findViewById(R.id.button_buy)).performClick();
        // Worked check: 100 diamonds minus the item's price of 20 gives 80.
        waitFor(() -> number(diamonds) == 80);
        // After the purchase the same row hides its price.
        assertEquals(View.GONE, row(grid, 2).findViewById(R.id.text_price).getVisibility());

        seen(shop.getView().findViewById(R.id.button_shop_closet)).performClick();
        // Switching to the closet, the grid settles at three items.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aLiveTicketIsBoughtFromTheProductPage() throws Exception {
        signedIn(newUser("ticket-buyer@amazer.example"));
        welcomeDiamonds();
        // The live index is passed as a string extra.
        Intent live = new Intent(app(), WelraRaDetailActivity.class).putExtra("live_idx", "1");
        WelraRaDetailActivity page = Robolectric.buildActivity(WelraRaDetailActivity.class, live).setup().get();
        // The subtitle fills in only after the live's details load, so clicks before that could
        // act on an empty page.
        waitFor(() -> page.binding.textSubtitle.getText().length() > 0);
        page.binding.btnWatchLive.performClick();
        assertEquals(View.VISIBLE, page.binding.layoutTabFirst.getVisibility());
        page.binding.layoutContent.performClick();
        Intent choose = shadowOf(page).getNextStartedActivityForResult().intent;

        TicketChooseActivity chooser = Robolectric.buildActivity(TicketChooseActivity.class, choose).setup().get();
        assertEquals(100, settled(chooser.binding.diamondText, 0));
        // The server offers two ticket kinds here; row 1 is the second of them.
        waitFor(() -> chooser.ticketChooseAdapter.getItems().size() == 2);
        row(chooser.binding.listView, 1).performClick();
        chooser.binding.confirmButton.performClick();
        Intent checkout = shadowOf(chooser).getNextStartedActivityForResult().intent;

        TicketCheckoutActivity pay = Robolectric.buildActivity(TicketCheckoutActivity.class, checkout).setup().get();
        pay.binding.confirmButton.performClick();
        waitFor(pay::isFinishing);
        // The price is read after the checkout finishes; it shows 70.
        assertEquals(70, number(pay.binding.priceText));
        assertNotNull(startedFor(pay, TicketPurchasedActivity.class));
        // Passing the checkout result back makes the chooser finish, which the next line checks.
        shadowOf(chooser).receiveResult(checkout, shadowOf(pay).getResultCode(), null);
        assertTrue(chooser.isFinishing());
        shadowOf(page).receiveResult(choose, shadowOf(chooser).getResultCode(), null);
        // The page changes the watch button to this color once the ticket is held, so the test
        // waits on the color.
        waitFor(() -> page.binding.btnWatchLive.getCurrentTextColor() == page.getColor(R.color.ticket_info_watchlive_black));
    }

    @Test
    public void theSupportProjectsTicketShowsInMyTickets() throws Exception {
        MainActivity main = signedIn(newUser("supporter@amazer.example"));
        joinSupportProject();
        // The ticket button only appears after the project join is reflected on the main screen,
        // so it may be null at first.
        waitFor(() -> main.findViewById(R.id.button_ticket) != null);
        main.findViewById(R.id.button_ticket).performClick();
        Intent mine = startedFor(main, MyTicketActivity.class);
        MyTicketActivity tickets = Robolectric.buildActivity(MyTicketActivity.class, mine).setup().get();
        waitFor(() -> tickets.myTicketAdapter.getItemCount() == 1);
        row(tickets.binding.recyclerList, 0).performClick();
        Intent card = startedFor(tickets, TicketPurchasedActivity.class);
        TicketPurchasedActivity purchased = Robolectric.buildActivity(TicketPurchasedActivity.class, card).setup().visible().get();
        assertEquals("Standard ticket", purchased.binding.textTitle.getText().toString());

        // save: storage is asked for and allowed; the picture is written to the media store and shared
        tap(seen(purchased.binding.buttonSave));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(purchased).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(purchased.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission granted, the second tap writes the image.
        tap(purchased.binding.buttonSave);
        ContentResolver files = purchased.getContentResolver();
        // Takes the first image row in the media store and checks that its bytes decode as a
        // bitmap.
        try (Cursor saved = files.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertNotNull(BitmapFactory.decodeStream(files.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getLong(0)))));
        }
        Intent chooser = shadowOf(purchased).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose EXTRA_STREAM holds the uri of the shared
        // picture.
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(BitmapFactory.decodeStream(files.openInputStream(shared)));
    }

    @Test
    public void aCouponGivesItsRewardOnceAndASecondUseIsRefused() throws Exception {
        signedIn(newUser("coupon-user@amazer.example"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView dia = settings.findViewById(R.id.tv_dia2);
        // Waits for the diamond count to load as 0 so the later 100 is known to come from the
        // coupon.
        waitFor(() -> number(dia) == 0);
        settings.findViewById(R.id.layout_coupon).performClick();
        Intent open = startedFor(settings, CouponActivity.class);
        // Both uses open a fresh CouponActivity from the same intent and enter the same code.
        for (int use = 0; use < 2; use++) {
            CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class, open).setup().get();
            ((EditText) coupon.findViewById(R.id.inputtext1)).setText("WELCOME100");
            coupon.findViewById(R.id.button_enter).performClick();
            // The first use expects the success title and the second the already-used title.
            int title = use == 0 ? R.string.coupon_input_success : R.string.coupon_input_already_used_title;
            TextView text = coupon.findViewById(R.id.text_title);
            waitFor(() -> coupon.getString(title).equals(text.getText().toString()));
        }
        SettingActivity later = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Worked check: 0 plus one reward of 100 gives 100, not 200, so the refused second use
        // added nothing.
        assertEquals(100, settled(later.findViewById(R.id.tv_dia2), 0));
    }

    @Test
    public void aLuckyBoxPrizeIsClaimedAndListedInTheHistory() throws Exception {
        // Signs in the user given as "2" rather than a newly created one.
        signedIn("2");
        // One-element array so the async success callback can store the ticket; a lambda can only
        // capture locals that are effectively final.
        TicketInfo[] prize = new TicketInfo[1];
        new TicketOpenRequest(app()).setSuccessListener((request, ticket) -> prize[0] = ticket).execute(app());
        waitFor(() -> prize[0] != null);
        Intent won = new Intent(app(), TicketBoxOpenActivity.class).putExtra("ticket_info", prize[0]);
        TicketBoxOpenActivity box = Robolectric.buildActivity(TicketBoxOpenActivity.class, won).setup().get();
        assertEquals(prize[0].getItem_name(), ((TextView) box.findViewById(R.id.tv_name)).getText().toString());
        ((EditText) box.findViewById(R.id.et_email)).setText("mina@amazer.example");
        // The OK click with an email filled in leads to a yes confirmation; the box finishes with
        // RESULT_OK only after that.
        box.findViewById(R.id.tv_ok).performClick();
        box.findViewById(R.id.tv_yes).performClick();
        waitFor(box::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());

        // The "type" extra of 1 opens the list as the prize history.
        Intent history = new Intent(app(), BadgeListActivity.class).putExtra("type", 1);
        BadgeListActivity list = Robolectric.buildActivity(BadgeListActivity.class, history).setup().get();
        RecyclerView grid = list.findViewById(R.id.list);
        // The adapter is only set once the list has loaded, so row 0 is read after that.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(prize[0].getItem_name(), ((TextView) row(grid, 0).findViewById(R.id.tv_title)).getText().toString());
    }
}
