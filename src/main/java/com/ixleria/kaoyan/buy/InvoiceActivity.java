/*
 * Lets the user choose whether an invoice is needed, a personal or company title, and the content
 * type, then returns that choice to the caller. init takes the title and type lists from the
 * intent and preselects title index 1 and type index 0, matching the radio buttons checked in
 * initUI. Three radio-group listeners update needInvoice, invoiceTitle and invoiceType as the user
 * changes choices. The confirm icon checks the company name and finishes with result 200, carrying
 * the selection.
 */
package com.ixleria.kaoyan.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.kaoyan.BaseActivity;
import com.ixleria.kaoyan.R;
import com.ixleria.kaoyan.buy.entity.InvoiceTitle;
import com.ixleria.kaoyan.buy.entity.InvoiceType;
import com.ixleria.kaoyan.database.UserHelper;
import com.ixleria.kaoyan.entity.UserEntity;

import java.util.ArrayList;

/**
 * 发票信息
 */
public class InvoiceActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_name;
    private ImageView iv_close, iv_ok;
    private RadioGroup rg_choose_need, rg_choose_title, rg_choose_content;
    private LinearLayout et_company_layout, ll_buttom, ll_notinvoice_tips;
    private EditText et_company;

    private UserEntity userEntity;

    private InvoiceTitle invoiceTitle;
    private ArrayList<InvoiceTitle> invoiceTitleList;
    private InvoiceType invoiceType;
    private ArrayList<InvoiceType> invoiceTypeList;
    /**
     * 0 means no invoice and 1 means an invoice; it starts at 0 to match the preselected "not
     * needed" button.
     */
    private int needInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        init();
        initUI();
    }

    private void init() {
        userEntity = UserHelper.getInstance(this).getLoginedUser();
        invoiceTitleList = (ArrayList<InvoiceTitle>) getIntent().getSerializableExtra("invoiceTitleList");
        invoiceTypeList = (ArrayList<InvoiceType>) getIntent().getSerializableExtra("invoiceTypeList");

        // Index 1 is the company title, matching rb_company as checked in initUI, so this needs at
        // least two entries.
        if (invoiceTitleList != null && invoiceTitleList.size() > 1) {
            invoiceTitle = invoiceTitleList.get(1);
        }

        // Index 0 matches rb_train as checked in initUI.
        if (invoiceTypeList != null && invoiceTypeList.size() > 0) {
            invoiceType = invoiceTypeList.get(0);
        }
    }

    private void initUI() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("发票");
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(this);
        iv_ok = (ImageView) findViewById(R.id.iv_ok);
        iv_ok.setVisibility(View.VISIBLE);
        iv_ok.setOnClickListener(this);

        rg_choose_need = (RadioGroup) findViewById(R.id.rg_choose_need);
        rg_choose_title = (RadioGroup) findViewById(R.id.rg_choose_title);
        rg_choose_content = (RadioGroup) findViewById(R.id.rg_choose_content);

        ll_notinvoice_tips = (LinearLayout) findViewById(R.id.ll_notinvoice_tips);
        ll_buttom = (LinearLayout) findViewById(R.id.ll_buttom);

        et_company_layout = (LinearLayout) findViewById(R.id.et_company_layout);
        et_company = (EditText) findViewById(R.id.et_company);

        // 默认选中
        RadioButton rb_notneed = (RadioButton) findViewById(R.id.rb_notneed);
        RadioButton rb_company = (RadioButton) findViewById(R.id.rb_company);
        RadioButton rb_train = (RadioButton) findViewById(R.id.rb_train);
        // These clicks run before any group listener is registered, so they only set the checked
        // state. The fields keep the values from init, and ll_buttom has to be hidden by hand.
        rb_notneed.performClick();
        ll_buttom.setVisibility(View.GONE);
        rb_company.performClick();
        rb_train.performClick();

        rg_choose_need.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_notneed:
                        needInvoice = 0;
                        ll_notinvoice_tips.setVisibility(View.VISIBLE);
                        ll_buttom.setVisibility(View.GONE);
                        break;
                    case R.id.rb_need:
                        needInvoice = 1;
                        ll_notinvoice_tips.setVisibility(View.GONE);
                        ll_buttom.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });

        rg_choose_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_personal:

                        // Index 0 is taken as the personal title and index 1 as the company title,
                        // so the list from the confirm screen must keep that order.
                        invoiceTitle = invoiceTitleList.get(0);
                        et_company_layout.setVisibility(View.GONE);
                        break;
                    case R.id.rb_company:
                        invoiceTitle = invoiceTitleList.get(1);
                        et_company_layout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        });

        rg_choose_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_train:
                        // Type index 0 pairs with rb_train and index 1 with rb_listen.
                        invoiceType = invoiceTypeList.get(0);
                        break;
                    case R.id.rb_listen:
                        invoiceType = invoiceTypeList.get(1);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_ok:
                Intent intent = null;
                // With no invoice, only needInvoice is returned, and ConfirmOrderActivity then
                // hides all invoice rows.
                if (needInvoice == 0) {
                    //不需要
                    intent = new Intent();
                    intent.putExtra("needInvoice", needInvoice);
                } else {
                    //需要
                    invoiceTitle.setText(et_company.getText().toString());
                    // A company title with an empty name stops here with a prompt, and the screen
                    // stays open.
                    if (invoiceTitle.getTitle().equals("单位") && invoiceTitle.getText().length() == 0) {
                        Toast.makeText(this, "请填写发票抬头", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (invoiceTitle.getTitle().equals("个人")) {
                            // A personal title overwrites any typed text with the personal label.
                            invoiceTitle.setText("个人");
                        }
                        intent = new Intent();
                        intent.putExtra("needInvoice", needInvoice);
                        intent.putExtra("invoiceTitle", invoiceTitle);
                        intent.putExtra("invoiceType", invoiceType);
                    }
                }
                // 200 equals ConfirmOrderActivity.RESULT_CODE_INVOICE, the code under which its
                // onActivityResult reads these extras.
                setResult(200, intent);
                finish();
                break;

            default:
                break;
        }
    }
}
