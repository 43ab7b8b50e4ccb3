package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Wallet: balance and its history, earnings, bank cards, withdrawals and charge orders. Banks, provinces with
 * their cities and the charge amounts are reference data (data/wallet.json); everything else is kept per user
 * in {@link Store#wallets} and changes only by the requests below, by {@link Wallet#paid} (the payment notice
 * of the billing stand-in: no payment reaches this machine, so only tests call it) and by {@link Wallet#earn}.
 */
public class WalletRoutes {
    /** Items a history page holds (the app asks for the next page when one comes back full). */
    static final int PAGE = 36;
    /** Earnings stay frozen (LockEarning) this many days after they are made, then count as Earning. */
    static final int FREEZE_DAYS = 7;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static void register(StubServer s) {
        JsonObject data = Store.data("wallet").getAsJsonObject();
        s.route("GET", "UserWallet", r -> wallet(r).info());
        s.route("GET", "coindetail/next/{id}", r -> wallet(r).page(wallet(r).coinDetails, r.path("id")));
        s.route("GET", "earningdetail/next/{id}", r -> wallet(r).page(wallet(r).earnings, r.path("id")));
        s.route("GET", "Bank", r -> data.get("banks"));
        s.route("GET", "Province", r -> {
            JsonArray provinces = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("provinces")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.remove("Cities");
                provinces.add(p);
            }
            return provinces;
        });
        s.route("GET", "Province/{id}/city", r -> {
            JsonObject p = find(data.getAsJsonArray("provinces"), "ProvinceId", r.path("id"));
            if (p == null) {
                throw new ApiException(404, "省份不存在");
            }
            return p.get("Cities");
        });
        s.route("GET", "UserCard", r -> wallet(r).cards);
        s.route("POST", "UserCard", r -> {
            JsonObject user = r.user();
            JsonObject bank = find(data.getAsJsonArray("banks"), "BankId", r.field("bankid"));
            if (bank == null) {
                throw new ApiException(400, "请选择银行");
            }
            JsonObject city = null;
            for (JsonElement p : data.getAsJsonArray("provinces")) {
                city = city != null ? city : find(p.getAsJsonObject().getAsJsonArray("Cities"), "CityId", r.field("cityid"));
            }
            if (city == null) {
                throw new ApiException(400, "请选择开户城市");
            }
            String cardNo = r.required("cardno", "请输入银行卡号");
            if (!cardNo.matches("\\d{12,19}")) {
                throw new ApiException(400, "银行卡号有误");
            }
            String realName = r.required("realname", "请先完成实名认证");
            // The code the SMS stand-in sent to the account's phone for binding a card; it is used up here.
            AccountRoutes.checkSmsCode(r.store, "bindcard", Store.str(user, "MobileNumber"), r.required("code", "请输入验证码"));
            return wallet(r).addCard(bank, city, cardNo, realName);
        });
        s.route("DELETE", "UserCard", r -> wallet(r).deleteCard(r.required("cardno", "请选择银行卡")));
        s.route("POST", "Withdraw", r -> wallet(r).withdraw(r.required("cardNo", "请选择银行卡"),
                amount(r.field("amount"), "提现金额有误")));
        s.route("GET", "ChargeOrder", r -> data.get("chargeAmounts"));
        s.route("POST", "ChargeOrder", r -> wallet(r).charge(amount(r.field("amount"), "充值金额有误"), r.field("payway")));
        s.route("GET", "ChargeOrder/{No}", r -> {
            JsonObject order = wallet(r).orders.get(r.path("No"));
            if (order == null) {
                throw new ApiException(404, "订单不存在");
            }
            JsonObject state = new JsonObject();
            state.add("OrderNo", order.get("OrderNo"));
            state.add("Status", order.get("Status"));
            return state;
        });
    }

    /** The signed-in user's wallet. */
    static Wallet wallet(Req r) {
        return of(r.store, Store.str(r.user(), "UserId"));
    }

    /** A user's wallet (an empty one on first use). */
    public static Wallet of(Store store, String userId) {
        return store.wallets.computeIfAbsent(userId, id -> new Wallet(store, id));
    }

    static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (value != null && value.equals(Store.str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A money amount: a positive number with at most two decimals. */
    static BigDecimal amount(String text, String msg) {
        try {
            BigDecimal amount = new BigDecimal(text == null ? "" : text.trim());
            if (amount.signum() > 0 && amount.stripTrailingZeros().scale() <= 2) {
                return amount;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new ApiException(400, msg);
    }

    static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** One user's wallet. Histories are kept oldest first; ids grow with time. */
    public static final class Wallet {
        private final Store store;
        private final String userId;
        private BigDecimal balance = BigDecimal.ZERO;
        /** Balance changes (charges paid, withdrawals), in the app's WalletDetailItem shape. */
        public final List<JsonObject> coinDetails = new ArrayList<>();
        /** Earnings (what others paid for this user's courses), in the same shape. */
        public final List<JsonObject> earnings = new ArrayList<>();
        /** Bound bank cards: BankName and CardNo as the app's BankCard, with BankId, CityId and RealName. */
        public final List<JsonObject> cards = new ArrayList<>();
        /** Charge orders by OrderNo, in the app's OrderResult shape plus Status (-1 unpaid, 1 paid). */
        public final Map<String, JsonObject> orders = new LinkedHashMap<>();

        Wallet(Store store, String userId) {
            this.store = store;
            this.userId = userId;
        }

        synchronized JsonObject info() {
            BigDecimal earning = BigDecimal.ZERO;
            BigDecimal locked = BigDecimal.ZERO;
            LocalDateTime thawed = LocalDateTime.now().minusDays(FREEZE_DAYS);
            for (JsonObject e : earnings) {
                BigDecimal amount = new BigDecimal(Store.str(e, "Amount"));
                if (LocalDateTime.parse(Store.str(e, "CreateTime"), TIME).isAfter(thawed)) {
                    locked = locked.add(amount);
                } else {
                    earning = earning.add(amount);
                }
            }
            JsonObject info = new JsonObject();
            info.addProperty("UserId", userId);
            info.addProperty("Earning", money(earning));
            info.addProperty("LockEarning", money(locked));
            info.addProperty("Balance", money(balance));
            return info;
        }

        /** Newest first: the first page for lastId "0", else the items older than the item lastId. */
        synchronized List<JsonObject> page(List<JsonObject> items, String lastId) {
            long before;
            try {
                before = "0".equals(lastId) ? Long.MAX_VALUE : Long.parseLong(lastId);
            } catch (NumberFormatException e) {
                throw new ApiException(400, "参数有误");
            }
            List<JsonObject> page = new ArrayList<>();
            for (int i = items.size() - 1; i >= 0 && page.size() < PAGE; i--) {
                if (items.get(i).get("CoinDetailId").getAsLong() < before) {
                    page.add(items.get(i));
                }
            }
            return page;
        }

        private JsonObject record(List<JsonObject> list, String amount, String type, String remark, BigDecimal after) {
            JsonObject item = new JsonObject();
            item.addProperty("CoinDetailId", store.nextId());
            item.addProperty("Amount", amount);
            item.addProperty("Type", type);
            item.addProperty("Remark", remark);
            item.addProperty("CreateTime", LocalDateTime.now().format(TIME));
            item.addProperty("Balance", money(after));
            list.add(item);
            return item;
        }

        synchronized String addCard(JsonObject bank, JsonObject city, String cardNo, String realName) {
            if (card(cardNo) != null) {
                throw new ApiException(400, "该银行卡已添加");
            }
            JsonObject card = new JsonObject();
            card.add("BankName", bank.get("BankName"));
            card.addProperty("CardNo", cardNo);
            card.add("BankId", bank.get("BankId"));
            card.add("CityId", city.get("CityId"));
            card.addProperty("RealName", realName);
            cards.add(card);
            return cardNo;
        }

        private JsonObject card(String cardNo) {
            for (JsonObject card : cards) {
                if (cardNo.equals(Store.str(card, "CardNo"))) {
                    return card;
                }
            }
            return null;
        }

        synchronized String deleteCard(String cardNo) {
            if (!cards.remove(card(cardNo))) {
                throw new ApiException(404, "银行卡不存在");
            }
            return cardNo;
        }

        /** Takes the amount off the balance at once (the transfer itself is reviewed by hand). */
        synchronized Object withdraw(String cardNo, BigDecimal amount) {
            JsonObject card = card(cardNo);
            if (card == null) {
                throw new ApiException(404, "银行卡不存在");
            }
            if (amount.compareTo(balance) > 0) {
                throw new ApiException(400, "余额不足");
            }
            balance = balance.subtract(amount);
            record(coinDetails, "-" + money(amount), "0",
                    "提现至" + Store.str(card, "BankName") + "(尾号" + cardNo.substring(cardNo.length() - 4) + ")", balance);
            return null;
        }

        /** A new unpaid order; its QR code names the order in the billing stand-in's own scheme. */
        public synchronized JsonObject charge(BigDecimal amount, String payway) {
            if (!"w".equals(payway) && !"a".equals(payway)) {
                throw new ApiException(400, "不支持的支付方式");
            }
            String orderNo = "C" + store.nextId();
            JsonObject order = new JsonObject();
            order.addProperty("OrderNo", orderNo);
            order.addProperty("Payway", payway);
            order.addProperty("Amount", amount);
            order.addProperty("Earning", amount); // coins got: one a yuan
            order.addProperty("Balance", balance);
            order.addProperty("Remark", "钱包充值 " + money(amount) + " 元");
            order.addProperty("QrCodeUrl", "stubpay://charge/" + orderNo);
            order.addProperty("Status", -1);
            orders.put(orderNo, order);
            return order;
        }

        /** The billing stand-in's notice that an order was paid: the order's coins go to the balance once. */
        public synchronized void paid(String orderNo) {
            JsonObject order = orders.get(orderNo);
            if (order != null && order.get("Status").getAsInt() != 1) {
                order.addProperty("Status", 1);
                BigDecimal amount = order.get("Earning").getAsBigDecimal();
                balance = balance.add(amount);
                record(coinDetails, "+" + money(amount), "1", "充值", balance);
            }
        }

        /** An earning made (someone paid for one of this user's courses); frozen for FREEZE_DAYS. */
        public synchronized void earn(BigDecimal amount, String remark) {
            BigDecimal total = amount;
            for (JsonObject e : earnings) {
                total = total.add(new BigDecimal(Store.str(e, "Amount")));
            }
            record(earnings, money(amount), "1", remark, total);
        }
    }
}
