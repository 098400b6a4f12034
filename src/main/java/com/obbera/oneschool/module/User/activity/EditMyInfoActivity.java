package com.obbera.oneschool.module.User.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.dialog.AlertDialogHelper;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.UIHelper;

/**
 * Screen for editing one profile field, chosen by the "type" extra. It returns the new value as
 * the "content" extra of a RESULT_OK intent. Types 1 and 2 use the text box, 3 and 4 the sex
 * picker, 5 the status picker.
 */
public class EditMyInfoActivity extends BaseActivity {
    private int editType = 0;
    private ImageView backButton;
    private EditText contentEdit;
    private TextView saveText;
    private TextView titleText;
    private LinearLayout sexSelectLayout;
    private CheckBox maleCheck;
    private CheckBox femaleCheck;
    private TextView maleTitle;
    private TextView femaleTitle;
    private RelativeLayout maleLayout;
    private RelativeLayout femaleLayout;
    private TextView atSchoolTitle;
    private TextView graduatedTitle;
    private CheckBox atSchoolCheck;
    private CheckBox graduatedCheck;
    private LinearLayout statusSelectLayout;
    private RelativeLayout atSchoolLayout;
    private RelativeLayout graduatedLayout;
    private String initialContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_my_info_view);
        // An intent without "type" leaves editType at 0. No switch case matches 0, so the text box
        // stays visible with no title, and save returns an empty result intent.
        editType = getIntent().getIntExtra("type",0);
        //1：签名，2：昵称，3、4：性别，5：状态
        initialContent = getIntent().getStringExtra("content");
        init();
    }

    private void init() {
        bindViews();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.editting_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.title_tv);
        saveText = (TextView) findViewById(R.id.save_tv);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveResult();
            }
        });

        contentEdit = (EditText) findViewById(R.id.et_content);

        sexSelectLayout = (LinearLayout) findViewById(R.id.sex_select_layout);
        maleCheck = (CheckBox) findViewById(R.id.ck_select_male);
        maleTitle = (TextView) findViewById(R.id.sex_title_male);
        femaleTitle = (TextView) findViewById(R.id.sex_title_female);
        femaleCheck = (CheckBox) findViewById(R.id.ck_select_female);
        maleLayout = (RelativeLayout) findViewById(R.id.sex_male_rl);
        maleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleCheck.setVisibility(View.VISIBLE);
                femaleCheck.setVisibility(View.GONE);
                maleTitle.setSelected(true);
                femaleTitle.setSelected(false);
            }
        });

        femaleLayout = (RelativeLayout) findViewById(R.id.sex_female_rl);
        femaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maleCheck.setVisibility(View.GONE);
                femaleCheck.setVisibility(View.VISIBLE);
                maleTitle.setSelected(false);
                femaleTitle.setSelected(true);
            }
        });

        atSchoolTitle = (TextView) findViewById(R.id.atschool_tv);
        graduatedTitle = (TextView) findViewById(R.id.graduated_tv);
        atSchoolCheck = (CheckBox) findViewById(R.id.atschool_cb);
        graduatedCheck = (CheckBox) findViewById(R.id.graduated_cb);
        statusSelectLayout = (LinearLayout) findViewById(R.id.status_select_layout);
        atSchoolLayout = (RelativeLayout) findViewById(R.id.atschool_rl);
        atSchoolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graduatedCheck.setVisibility(View.GONE);
                atSchoolCheck.setVisibility(View.VISIBLE);
                graduatedTitle.setSelected(false);
                atSchoolTitle.setSelected(true);
            }
        });

        graduatedLayout = (RelativeLayout) findViewById(R.id.graduated_rl);
        graduatedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atSchoolCheck.setVisibility(View.GONE);
                graduatedCheck.setVisibility(View.VISIBLE);
                atSchoolTitle.setSelected(false);
                graduatedTitle.setSelected(true);
            }
        });

        // The text is filled in for every type, even the ones that hide the box. This keeps
        // initialContent in the box as a fallback. The cursor is placed at the end so typing
        // appends.
        if(!TextUtils.isEmpty(initialContent)){
            contentEdit.setText(initialContent);
            contentEdit.setSelection(initialContent.length());
        }

        switch (editType){
            case 1://个性签名
                titleText.setText("签名");
                contentEdit.setHint("添加签名");
                // The 20-character limit applies only to signatures. Nicknames (type 2) are not
                // capped while typing; the 2 to 15 length check happens at save time.
                InputFilter[] filters = {new InputFilter.LengthFilter(20)};
                contentEdit.setFilters(filters);
                break;
            case 3://性别
            case 4:
                titleText.setText("性别");
                contentEdit.setVisibility(View.GONE);
                sexSelectLayout.setVisibility(View.VISIBLE);
                // The initial value checks its row and selects its title, which saveResult reads.
                if(initialContent != null && !TextUtils.isEmpty(initialContent)){
                    if(initialContent.equals("男")){
                        maleCheck.setVisibility(View.VISIBLE);
                        maleTitle.setSelected(true);
                    }else{
                        femaleCheck.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 5://状态
                titleText.setText("状态");
                statusSelectLayout.setVisibility(View.VISIBLE);
                contentEdit.setVisibility(View.GONE);
                // Same pattern as sex: saveResult checks atSchoolTitle.isSelected().
                if(initialContent != null && !TextUtils.isEmpty(initialContent)){
                    if(initialContent.equals("在校")){
                        atSchoolCheck.setVisibility(View.VISIBLE);
                        atSchoolTitle.setSelected(true);
                    }else{
                        graduatedCheck.setVisibility(View.VISIBLE);
                    }
                }
                break;

        }
    }

    /**
     * Builds the result for the current editType and closes the screen. Any validation failure
     * returns early and leaves the screen open.
     */
    private void saveResult() {
        // Characters matched by replaceEmptyChar are stripped before any check. All length and
        // emptiness rules therefore apply to the cleaned text.
        String content = StringUtil.replaceEmptyChar(contentEdit.getText().toString(),"");
        Intent resultIntent = new Intent();
        if(editType == 2){
            // Both tests are needed. A nickname made only of whitespace passes isEmpty but fails
            // after trim.
            if(TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())){
                UIHelper.ToastBadMessage(R.string.toast_empty_nick);
                return;
            }
            // 过滤昵称
            if(StringUtil.hasIlleglalString(content)){
                AlertDialogHelper dialog = new AlertDialogHelper(this,getResources().getString(R.string.app_name),"昵称中不能带有敏感词",2,null);
                dialog.setNegativeText("知道了");
                dialog.show();
                return;
            }else if(content.length()<2 || content.length()>15){
                AlertDialogHelper dialog = new AlertDialogHelper(this,getResources().getString(R.string.app_name),"昵称必须在2到15个字符之间",2,null);
                dialog.setNegativeText("知道了");
                dialog.show();
                return;
            }
            // content cannot be empty at this point, because the earlier check returned. This
            // always keeps the cleaned text.
            content = (TextUtils.isEmpty(content)) ? contentEdit.getText().toString() : content;
            resultIntent.putExtra("content", content);
        }else if(editType == 3 || editType == 4){
            // Types 3 and 4 share one picker, so both return the same two values.
            if(maleTitle.isSelected()){
                resultIntent.putExtra("content","男");
            }else{
                resultIntent.putExtra("content","女");
            }
        }else if(editType == 5){
            if(atSchoolTitle.isSelected()){
                resultIntent.putExtra("content","在校");
            }else{
                resultIntent.putExtra("content","已毕业");
            }
        }else if(editType == 1){
            // Signatures skip validation. The cleaned text, which may be empty, is returned as is.
            resultIntent.putExtra("content",content);
        }
        setResult(RESULT_OK, resultIntent);
        finish();
    }





    @Override
    protected void reLoadAfterMemory() {

    }

    @Override
    protected void clearMemory() {

    }
}
