/*
 * Collects the details for binding a bank card and acts as the view for four presenters at once.
 * Bank and province lists are loaded on demand and cached in fields, while the city list is
 * requested per province. Each picker dialog writes its choice into the bank, province or city
 * field, and the view getters read those fields and the two text inputs. SMSPresenter requests the
 * code while a 60-second CountDownTimer holds the code button disabled.
 */
package com.dorvivia.drawpanel.ui.mvp.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvivia.drawpanel.AppBaseActivity;
import com.dorvivia.drawpanel.R;
import com.dorvivia.drawpanel.common.Constant;
import com.dorvivia.drawpanel.db.UserManager;
import com.dorvivia.drawpanel.modules.Bank;
import com.dorvivia.drawpanel.modules.City;
import com.dorvivia.drawpanel.modules.Province;
import com.dorvivia.drawpanel.modules.User;
import com.dorvivia.drawpanel.ui.mvp.presenter.BankPresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.BindBankCardPresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.CityPresenter;
import com.dorvivia.drawpanel.ui.mvp.presenter.SMSPresenter;
import com.dorvivia.drawpanel.ui.mvp.views.BankView;
import com.dorvivia.drawpanel.ui.mvp.views.BindBankCardView;
import com.dorvivia.drawpanel.ui.mvp.views.CityView;
import com.dorvivia.drawpanel.ui.mvp.views.SMSView;

import java.util.List;

/**
 * 添加银行卡: bank, province and city pickers, card number and an SMS code. The holder name and phone
 * are the current user's (BindBankCardPresenter sends them from the stored user), so they are only
 * shown. On success the result is RESULT_OK.
 */
public class AddBankCardActivity extends AppBaseActivity implements BindBankCardView, BankView, CityView, SMSView {

    TextView bankView;
    TextView provinceView;
    TextView cityView;
    EditText cardNoView;
    EditText vCodeView;
    Button getCodeBtn;
    /**
     * Shared by the code button, onError and onDestroy, which is why it is a field.
     */
    CountDownTimer countDownTimer;

    private BindBankCardPresenter bindBankCardPresenter;
    private BankPresenter bankPresenter;
    private CityPresenter cityPresenter;
    private SMSPresenter smsPresenter;
    private User user;
    private List<Bank> banks;
    private List<Province> provinces;
    private Bank bank;
    private Province province;
    private City city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        setTitle("添加银行卡");
        bindBankCardPresenter = new BindBankCardPresenter(this);
        bankPresenter = new BankPresenter(this);
        cityPresenter = new CityPresenter(this);
        smsPresenter = new SMSPresenter(this);
        // Read once at creation and dereferenced right below and in getPhoneNumber, so a current
        // user must exist when this screen opens.
        user = UserManager.getInstance(this).getCurrentUser();
        bankView = findViewById(R.id.bank_view);
        provinceView = findViewById(R.id.province_view);
        cityView = findViewById(R.id.city_view);
        cardNoView = findViewById(R.id.card_no_view);
        vCodeView = findViewById(R.id.v_code_view);
        getCodeBtn = findViewById(R.id.get_code_btn);
        ((TextView) findViewById(R.id.holder_name_view)).setText("持卡人：" + user.getRealName());
        ((TextView) findViewById(R.id.phone_number_view)).setText("手机号：" + user.getMobileNumber());

        // Banks and provinces are fetched on the first tap and kept; cities are fetched for the
        // chosen province each time.
        bankView.setOnClickListener(v -> {
            if (banks == null) {
                // Until the list arrives, banks stays null, so a repeated tap starts another
                // request; each reply opens its own picker.
                bankPresenter.getBankList();
            } else {
                showBankPicker();
            }
        });
        provinceView.setOnClickListener(v -> {
            if (provinces == null) {
                cityPresenter.getProvinces(true);
            } else {
                showProvincePicker();
            }
        });
        cityView.setOnClickListener(v -> {
            if (province == null) {
                showShortToast("请先选择省份");
            } else {
                // The province goes along so that onGetCity can match the reply against the
                // current choice.
                cityPresenter.getCityByProvince(province);
            }
        });
        // 60000 ms in steps of 1000 ms. For example, with 42500 ms left the label reads 42秒后重试,
        // because integer division drops the fraction.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeBtn.setText(millisUntilFinished / 1000 + "秒后重试");
            }

            @Override
            public void onFinish() {
                // When time runs out, the same reset as a failed request is used, which re-enables
                // the button and restores its label.
                onError();
            }
        };
        getCodeBtn.setOnClickListener(v -> {
            // The button is disabled and the countdown started before the request, so further taps
            // cannot send another code while one is pending.
            getCodeBtn.setEnabled(false);
            countDownTimer.start();
            smsPresenter.getSMSCode(Constant.SmsType.BIND_CARD);
        });
        findViewById(R.id.submit_btn).setOnClickListener(v -> {
            // Checks run in screen order and stop at the first missing item, so only one toast
            // shows. Province needs no check of its own, because a city can only be picked after a
            // province.
            if (bank == null) {
                showShortToast("请选择银行");
            } else if (city == null) {
                showShortToast("请选择开户城市");
            } else if (TextUtils.isEmpty(getCardNo())) {
                showShortToast("请输入银行卡号");
            } else if (TextUtils.isEmpty(getVCode())) {
                showShortToast("请输入验证码");
            } else {
                // The presenter takes no arguments; it reads the values through this activity's
                // view getters.
                bindBankCardPresenter.bindBankCard();
            }
        });
    }

    private void showBankPicker() {
        new AlertDialog.Builder(this)
                .setTitle("选择银行")
                .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, banks), (dialog, which) -> {
                    // which is the tapped row index, and it matches banks because the adapter was
                    // built from that same list.
                    bank = banks.get(which);
                    bankView.setText(bank.bankName);
                })
                .setNegativeButton("取消", null).create().show();
    }

    private void showProvincePicker() {
        new AlertDialog.Builder(this)
                .setTitle("选择省份")
                .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, provinces), (dialog, which) -> {
                    Province chosen = provinces.get(which);
                    // A different province clears the city chosen for the old one.
                    if (!chosen.equals(province)) {
                        city = null;
                        cityView.setText("选择城市");
                    }
                    province = chosen;
                    provinceView.setText(province.provinceName);
                })
                .setNegativeButton("取消", null).create().show();
    }

    @Override
    public void onGetBankList(List<Bank> data) {
        // Cached so that later taps open the picker without a new request.
        banks = data;
        showBankPicker();
    }

    @Override
    public void onGetProvince(List<Province> data) {
        // Cached like the banks; the picker opens straight away for this first tap.
        provinces = data;
        showProvincePicker();
    }

    @Override
    public void onGetCity(final List<City> data, Province p) {
        // Cities that arrive for a province no longer chosen are dropped.
        if (!p.equals(province)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("选择城市")
                .setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, data), (dialog, which) -> {
                    city = data.get(which);
                    cityView.setText(city.cityName);
                })
                .setNegativeButton("取消", null).create().show();
    }

    @Override
    public void onAddSuccess() {
        showShortToast("银行卡添加成功");
        // RESULT_OK tells the launching screen that a card was added.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public String getCardNo() {
        // Trimmed, so input of only spaces counts as empty in the submit check.
        return cardNoView.getText().toString().trim();
    }

    @Override
    public String getVCode() {
        return vCodeView.getText().toString().trim();
    }

    @Override
    public String getBankId() {
        // null until a bank is picked; the submit check stops the bind request before that.
        return bank == null ? null : bank.bankId;
    }

    @Override
    public String getCityId() {
        return city == null ? null : city.cityId;
    }

    /**
     * The SMS request failed or the countdown ended: the code button can be used again.
     */
    @Override
    public void onError() {
        // Cancelling matters when the request fails early, or the running timer would keep
        // rewriting the label.
        countDownTimer.cancel();
        getCodeBtn.setEnabled(true);
        getCodeBtn.setText("获取验证码");
    }

    @Override
    public String getPhoneNumber() {
        return user.getMobileNumber();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks do not touch the button after the screen is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
