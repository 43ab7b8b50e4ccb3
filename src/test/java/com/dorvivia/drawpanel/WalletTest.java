/*
 * Robolectric tests that drive the wallet screens: WalletActivity with its detail, bank-card and
 * charge tabs, the earning-detail screen it starts, and the add-card screen reached from the
 * withdraw picker. Each test logs in an account of its own name, because the stub server starts
 * once per run and keeps every earlier test's records. The test seeds that account's wallet record
 * directly, works the screens, then checks both the views and what the server holds. The app
 * answers asynchronously, so each expectation waits in AppTests.waitFor, which runs the main
 * looper until the condition holds. Dialogs are found through ShadowDialog.getLatestDialog and
 * compared with the one seen before, so an earlier dialog that is still showing is never taken for
 * the next.
 */
package com.dorvivia.drawpanel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.activities.AddBankCardActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.BankCardFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.DialogEarningDetail;
import com.dorvivia.drawpanel.ui.mvp.activities.WalletActivity;
import com.dorvivia.drawpanel.ui.mvp.activities.WalletChargeFragment;
import com.dorvivia.drawpanel.ui.mvp.activities.WalletDetailFragment;
import com.dorvivia.drawpanel.ui.widget.OrderQrCodeDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stubserver.Store;
import stubserver.WalletRoutes;
import stubserver.WalletRoutes.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet, opened as UserFragement's my_wallet opens it, by a logged-in user against the backend stand-in.
 * Money gets in only as in the app: a charge order that the test (standing in for the payment) marks paid.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void walletShowsBalanceEarningsAndSwitchesTabs() {
        // One paid charge of 50 and one earning of 12.5. The asserts below expect the charge as
        // balance and the fresh earning only as frozen earning, with spendable earning still 0.00.
        Wallet wallet = wallet(AppTests.loggedIn("wallet_figures"));
        charged(wallet, "50");
        wallet.earn(new BigDecimal("12.5"), "课程售出");
        WalletActivity activity = openWallet();
        // Only the balance is awaited. The two earning fields are read right after it, so the test
        // expects them to be filled by the time the balance shows.
        AppTests.waitFor("the balance", () -> "50.00".equals(text(activity, R.id.balance_view)));
        assertEquals("0.00", text(activity, R.id.earning_view));
        assertEquals("12.50", text(activity, R.id.frozen_earning_view));

        // The detail tab is the one shown on open. Each tab click below must leave exactly one of
        // the three fragments added and not hidden.
        assertShown(activity, WalletDetailFragment.class);
        activity.findViewById(R.id.wallet_bank_card_view).performClick();
        AppTests.waitFor("the bank card tab", () -> shown(activity, BankCardFragment.class));
        assertFalse(shown(activity, WalletDetailFragment.class) || shown(activity, WalletChargeFragment.class));
        activity.findViewById(R.id.wallet_charge_view).performClick();
        AppTests.waitFor("the charge tab", () -> shown(activity, WalletChargeFragment.class));
        assertFalse(shown(activity, WalletDetailFragment.class) || shown(activity, BankCardFragment.class));
    }

    @Test
    public void coinHistoryListsNewestFirstAndPagesAtTheBottom() {
        Wallet wallet = wallet(AppTests.loggedIn("wallet_history"));
        // Charges 1.00 through 37.00 are paid in order, so 37.00 is the newest record.
        for (int i = 1; i <= 37; i++) {
            charged(wallet, String.valueOf(i));
        }
        WalletActivity activity = openWallet();
        RecyclerView list = activity.findViewById(R.id.detail_list_view);
        AppTests.waitFor("the first page", () -> list.getAdapter().getItemCount() == 37);
        // Position 1, not 0, holds the newest record, +37.00.
        assertEquals("+37.00", text(row(list, 1), R.id.count_view));
        assertEquals("充值", text(row(list, 1), R.id.reason_view));

        // Reaching the last row is what asks for the next page. One more item arrives, and it
        // holds the oldest charge, +1.00, at position 37.
        list.smoothScrollToPosition(36);
        AppTests.waitFor("the next page", () -> list.getAdapter().getItemCount() == 38);
        assertEquals("+1.00", text(row(list, 37), R.id.count_view));
    }

    @Test
    public void earningDetailListsTheEarnings() {
        // Two earnings, 8 then 3.2. The list below has 3 items, with the later earning at position
        // 1, so it lists newest first after a non-record row at position 0.
        Wallet wallet = wallet(AppTests.loggedIn("wallet_earnings"));
        wallet.earn(new BigDecimal("8"), "课程《分数》售出");
        wallet.earn(new BigDecimal("3.2"), "课程《小数》售出");
        WalletActivity activity = openWallet();
        activity.findViewById(R.id.earning_detail).performClick();
        // The click starts DialogEarningDetail as an Activity. It is built from the started intent
        // so that it gets whatever extras the wallet put in.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogEarningDetail.class.getName(), next.getComponent().getClassName());

        DialogEarningDetail dialog = Robolectric.buildActivity(DialogEarningDetail.class, next).setup().get();
        RecyclerView list = dialog.findViewById(R.id.earning_list_view);
        AppTests.waitFor("the earnings", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("课程《小数》售出", text(row(list, 1), R.id.reason_view));
        assertEquals("3.20", text(row(list, 1), R.id.count_view));
        assertEquals("8.00", text(row(list, 2), R.id.count_view));
    }

    @Test
    public void bankCardTabListsCardsAndDeletesAfterConfirming() {
        Wallet wallet = wallet(AppTests.loggedIn("wallet_cards"));
        // The card is put straight into the server's wallet record. It carries only the two fields
        // the list row shows.
        wallet.cards.add(card("招商银行", "6225880212345678"));
        WalletActivity activity = openWallet();
        activity.findViewById(R.id.wallet_bank_card_view).performClick();
        ListView list = activity.findViewById(R.id.bank_card_list_view);
        AppTests.waitFor("the cards", () -> list.getAdapter().getCount() == 1);
        // The adapter item's toString joins bank name and card number with a newline.
        assertEquals("招商银行\n6225880212345678", list.getAdapter().getItem(0).toString());

        // Tapping a card row asks for confirmation. Only the positive button deletes, both from
        // the server record and from the list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AlertDialog confirm = nextAlert(null);
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTests.waitFor("the card deleted", () -> list.getAdapter().getCount() == 0);
        assertTrue(wallet.cards.isEmpty());
        assertEquals("银行卡已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addBankCardFromTheWithdrawPicker() {
        // The account must carry a real name and identity. The server stores that real name on the
        // new card, as the last assert shows.
        User user = verified(AppTests.loggedIn("wallet_add_card"));
        AddBankCardActivity add = openAddBankCard();
        // Bank, province and city are chosen in that order, because the city picker refuses to
        // open before a province is chosen.
        choose(add, R.id.bank_view, 6, "招商银行");
        choose(add, R.id.province_view, 2, "江苏省");
        choose(add, R.id.city_view, 2, "苏州市");
        ((EditText) add.findViewById(R.id.card_no_view)).setText("6225880212345678");
        // The code the SMS stand-in sent to the account's phone.
        AppTests.server().store.smsCodes.put("bindcard:" + user.getMobileNumber(), "246810");
        ((EditText) add.findViewById(R.id.v_code_view)).setText("246810");
        // Submitting needs every field plus the SMS code the server holds for the key "bindcard:"
        // plus the account's phone.
        add.findViewById(R.id.submit_btn).performClick();

        // A successful add finishes the screen with RESULT_OK, which is what the wallet's
        // startActivityForResult gets back.
        AppTests.waitFor("the card added", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject card = wallet(user).cards.get(0);
        assertEquals("6225880212345678", Store.str(card, "CardNo"));
        assertEquals("招商银行", Store.str(card, "BankName"));
        // The stored CityId is the one the app sends for the city chosen in the picker.
        assertEquals("3205", Store.str(card, "CityId"));
        assertEquals("张三", Store.str(card, "RealName"));
    }

    @Test
    public void withdrawToAChosenCardLowersTheBalanceAndIsRefusedPastIt() {
        Wallet wallet = wallet(AppTests.loggedIn("wallet_withdraw"));
        wallet.cards.add(card("中国银行", "6013820800012345"));
        charged(wallet, "100");
        WalletActivity activity = openWallet();
        AppTests.waitFor("the balance", () -> "100.00".equals(text(activity, R.id.balance_view)));

        // 150 is more than the balance of 100, so the server refuses it. The refusal toast is
        // awaited before the next withdraw so the two answers can't be confused.
        withdraw(activity, "150");
        AppTests.waitFor("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        withdraw(activity, "30");
        // 100 − 30 leaves 70.00. The balance is reloaded after the accepted request, and the
        // server appends a −30.00 record at the end of coinDetails.
        AppTests.waitFor("the lower balance", () -> "70.00".equals(text(activity, R.id.balance_view)));
        assertEquals("提现申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        JsonObject record = wallet.coinDetails.get(wallet.coinDetails.size() - 1);
        assertEquals("-30.00", Store.str(record, "Amount"));
    }

    @Test
    public void chargeShowsTheOrderQrCodeAndTheBalanceRisesOncePaid() {
        Wallet wallet = wallet(AppTests.loggedIn("wallet_charge"));
        WalletActivity activity = openWallet();
        activity.findViewById(R.id.wallet_charge_view).performClick();
        RecyclerView amounts = activity.findViewById(R.id.charge_amount_list);
        // The charge amounts come from the server: 8 rows, 30 at position 1, and the custom entry
        // at position 7.
        AppTests.waitFor("the server's amounts", () -> amounts.getAdapter().getItemCount() == 8
                && "30".equals(((TextView) row(amounts, 1)).getText().toString()));
        assertEquals("自定义", ((TextView) row(amounts, 7)).getText().toString());

        // Row 2 is the 50 amount, as the QR dialog's remark shows. Clicking it makes one order on
        // the server and shows its QR code.
        row(amounts, 2).performClick();
        OrderQrCodeDialog[] qr = new OrderQrCodeDialog[1];
        AppTests.waitFor("the order's QR code", () -> ShadowDialog.getLatestDialog() instanceof OrderQrCodeDialog
                && (qr[0] = (OrderQrCodeDialog) ShadowDialog.getLatestDialog()).isShowing());
        // The remark view itself is passed, so text() reads it through its own id rather than
        // looking for a child.
        assertEquals("钱包充值 50.00 元", text(qr[0].findViewById(R.id.remark_view), R.id.remark_view));
        assertNotNull(((android.widget.ImageView) qr[0].findViewById(R.id.qr_code_view)).getDrawable());

        // The click also reloads the balance; blanked here, it shows when that answer is in, so it
        // can't come after the next one.
        TextView balance = activity.findViewById(R.id.balance_view);
        balance.setText("");
        qr[0].findViewById(R.id.pay_success_view).performClick();
        // While the order is unpaid, the pay check answers with a toast and the dialog stays open.
        // The reloaded balance, blanked above, must come back as 0.00.
        AppTests.waitFor("the unpaid answer", () -> "订单还未支付".equals(ShadowToast.getTextOfLatestToast())
                && "0.00".equals(balance.getText().toString()));
        assertTrue(qr[0].isShowing());
        assertEquals("0.00", text(activity, R.id.balance_view));

        // The order made by the row click is the only one in this account's wallet.
        wallet.paid(wallet.orders.keySet().iterator().next());
        // The same check, once the order is paid, raises the balance by 50 and closes the QR
        // dialog.
        qr[0].findViewById(R.id.pay_success_view).performClick();
        AppTests.waitFor("the balance risen", () -> "50.00".equals(text(activity, R.id.balance_view)));
        AppTests.waitFor("the QR code closed", () -> !qr[0].isShowing());
    }

    @Test
    public void addBankCardRefusesMissingAndBadFields() {
        User user = verified(AppTests.loggedIn("wallet_add_card_bad"));
        AddBankCardActivity add = openAddBankCard();
        // Client-side checks run before any request. The first failing field names itself in a
        // toast: bank first, then card number, then city.
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        // The city picker refuses to open until a province is chosen.
        add.findViewById(R.id.city_view).performClick();
        assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());

        choose(add, R.id.bank_view, 0, "中国工商银行");
        choose(add, R.id.province_view, 0, "北京市");
        choose(add, R.id.city_view, 0, "北京市");
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        // Another province drops the city chosen for the first.
        choose(add, R.id.province_view, 1, "上海市");
        assertEquals("选择城市", text(add, R.id.city_view));
        add.findViewById(R.id.submit_btn).performClick();
        assertEquals("请选择开户城市", ShadowToast.getTextOfLatestToast());
        choose(add, R.id.city_view, 0, "上海市");

        // With the right SMS code stored, only the four-digit card number is wrong on the next
        // submit. The server refuses it, hence the wait.
        AppTests.server().store.smsCodes.put("bindcard:" + user.getMobileNumber(), "135790");
        ((EditText) add.findViewById(R.id.card_no_view)).setText("6222");
        ((EditText) add.findViewById(R.id.v_code_view)).setText("135790");
        add.findViewById(R.id.submit_btn).performClick();
        AppTests.waitFor("the card number refused", () -> "银行卡号有误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) add.findViewById(R.id.card_no_view)).setText("6222020200112233");
        ((EditText) add.findViewById(R.id.v_code_view)).setText("000000");
        add.findViewById(R.id.submit_btn).performClick();
        AppTests.waitFor("the code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertTrue(wallet(user).cards.isEmpty());
    }

    @Test
    public void customChargeAmountIsTypedInCentsAndZeroOrdersNothing() {
        Wallet wallet = wallet(AppTests.loggedIn("wallet_custom_charge"));
        WalletActivity activity = openWallet();
        activity.findViewById(R.id.wallet_charge_view).performClick();
        RecyclerView amounts = activity.findViewById(R.id.charge_amount_list);
        // The wait for 8 rows makes sure the custom row at position 7 is bound before it is
        // clicked.
        AppTests.waitFor("the server's amounts", () -> amounts.getAdapter().getItemCount() == 8);

        row(amounts, 7).performClick();
        AlertDialog input = nextAlert(null);
        EditText amount = find(input.getWindow().getDecorView(), EditText.class);
        // The field formats its text as an amount in cents, so "0.00" stays as typed.
        amount.setText("0.00");
        assertEquals("0.00", amount.getText().toString());
        // A zero amount makes no order. Only the 12.34 order below reaches the server, hence the
        // single order.
        input.getButton(Dialog.BUTTON_POSITIVE).performClick();

        row(amounts, 7).performClick();
        // The first input dialog may still be the latest dialog, so the new one must be a
        // different object.
        input = nextAlert(input);
        amount = find(input.getWindow().getDecorView(), EditText.class);
        amount.setText("5");
        // Typed digits are read as cents: "5" shows 0.05, and "1234" shows 12.34.
        assertEquals("0.05", amount.getText().toString());
        amount.setText("1234");
        assertEquals("12.34", amount.getText().toString());
        input.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTests.waitFor("the order", () -> ShadowDialog.getLatestDialog() instanceof OrderQrCodeDialog);
        assertEquals(1, wallet.orders.size());
        assertEquals("12.34", Store.str(wallet.orders.values().iterator().next(), "Amount"));
    }

    // --- helpers

    private static Wallet wallet(User user) {
        // The server's wallet record for this user. Tests seed it and read it back through the
        // same object.
        return WalletRoutes.of(AppTests.server().store, user.getUserId());
    }

    /** A charge order the test, standing in for the payment, marks paid. */
    private static void charged(Wallet wallet, String amount) {
        // charge returns the order as JSON. Its OrderNo is passed to paid, so the balance rises as
        // if the payment had come in.
        wallet.paid(wallet.charge(new BigDecimal(amount), "w").get("OrderNo").getAsString());
    }

    private static JsonObject card(String bank, String cardNo) {
        JsonObject card = new JsonObject();
        card.addProperty("BankName", bank);
        card.addProperty("CardNo", cardNo);
        return card;
    }

    /** The user with real name and identity (verified), on the server and as stored in the app. */
    private static User verified(User user) {
        // Real name and identity are set on the server account and on the user saved in the app,
        // so the screen and the server see the same verified user.
        JsonObject account = AppTests.server().store.users.get(user.getUserId());
        account.addProperty("RealName", "张三");
        account.addProperty("Identity", "110101199001011234");
        user.setRealName("张三");
        user.setIdentity("110101199001011234");
        UserManager.getInstance(RuntimeEnvironment.getApplication()).saveUser(user);
        return user;
    }

    /** WalletActivity as UserFragement's my_wallet starts it. */
    private static WalletActivity openWallet() {
        // A plain intent with no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class);
        return Robolectric.buildActivity(WalletActivity.class, intent).setup().get();
    }

    /** The add-card screen, from the last row ("添加银行卡") of the wallet's withdraw card picker. */
    private static AddBankCardActivity openAddBankCard() {
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.withdraw_btn).performClick();
        AlertDialog picker = nextAlert(null);
        // The add-card row is the last one of the picker, after every card row.
        assertEquals("添加银行卡\n", item(picker, picker.getListView().getCount() - 1));
        pick(picker, picker.getListView().getCount() - 1);
        ShadowActivity.IntentForResult next = shadowOf(wallet).getNextStartedActivityForResult();
        assertEquals(AddBankCardActivity.class.getName(), next.intent.getComponent().getClassName());
        // The add-card screen is started for a result with this request code, so its RESULT_OK
        // reaches the wallet's onActivityResult.
        assertEquals(0x11cc, next.requestCode);
        // The add-card screen is built from the intent the wallet actually started.
        return Robolectric.buildActivity(AddBankCardActivity.class, next.intent).setup().get();
    }

    private static void withdraw(WalletActivity activity, String amount) {
        activity.findViewById(R.id.withdraw_btn).performClick();
        AlertDialog picker = nextAlert(null);
        // Row 0 is the first card. Choosing it opens the amount dialog, which must not be mistaken
        // for the picker.
        pick(picker, 0);
        AlertDialog input = nextAlert(picker);
        find(input.getWindow().getDecorView(), EditText.class).setText(amount);
        input.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /** Taps a picker field of the add-card screen and chooses the row at index, checking its text. */
    private static void choose(Activity activity, int field, int index, String expected) {
        // Taken before the click, so the dialog already showing can't be returned as the new
        // picker.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(field).performClick();
        AlertDialog picker = nextAlert(before);
        assertEquals(expected, item(picker, index));
        pick(picker, index);
        assertEquals(expected, text(activity, field));
    }

    /** Waits for a shown appcompat AlertDialog other than before (the loading dialog is not one). */
    private static AlertDialog nextAlert(Dialog before) {
        // One-element array, because the lambda can't assign a local variable.
        AlertDialog[] dialog = new AlertDialog[1];
        // The loading dialog isn't an appcompat AlertDialog, so it never matches.
        AppTests.waitFor("a dialog", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof AlertDialog && latest != before && latest.isShowing()) {
                dialog[0] = (AlertDialog) latest;
                return true;
            }
            return false;
        });
        return dialog[0];
    }

    private static String item(AlertDialog dialog, int index) {
        // String.valueOf makes the check work even when an item is null.
        return String.valueOf(dialog.getListView().getAdapter().getItem(index));
    }

    private static void pick(AlertDialog dialog, int index) {
        ListView list = dialog.getListView();
        // The row's view is built from the adapter, and the index is passed as both position and
        // id, as a real tap on that row would give.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    /** The row at position as the list shows it (scrolled into view). */
    private static View row(RecyclerView list, int position) {
        // A holder exists only for a laid-out row. Scrolling first, then pumping the looper, lets
        // RecyclerView bind it.
        list.scrollToPosition(position);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        AppTests.waitFor("row " + position, () -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        // Accepts the target view itself as well as a parent of it.
        return ((TextView) (view.getId() == id ? view : view.findViewById(id))).getText().toString();
    }

    /**
     * Depth-first, parent before children: it returns the first view of the type, or null when the
     * tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The first fragment of the type decides. A fragment that was never added counts as not shown.
     */
    private static boolean shown(WalletActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.isAdded() && !f.isHidden();
            }
        }
        return false;
    }

    private static void assertShown(WalletActivity activity, Class<? extends Fragment> type) {
        assertTrue(type.getSimpleName() + " shown", shown(activity, type));
    }
}
