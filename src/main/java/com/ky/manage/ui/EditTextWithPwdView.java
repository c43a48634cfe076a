/*
 * Builds a password field from an inflated layout holding an EditText and an ImageView, and lets a
 * tap on the image switch the text between masked and visible. Every constructor ends in initView,
 * which applies the XML attributes and then sets the input type and icon from hidePwd.
 * updatePwdState flips that same flag on each tap. getText and setText give callers access to the
 * field's contents.
 */
package com.ky.manage.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ky.manage.R;

/**
 * 带密码显示/隐藏切换功能的EditText
 */
public class EditTextWithPwdView extends LinearLayout {
    private EditText pwdEt;
    private ImageView pwdIv;
    private Context mContext;
    /**
     * True while the text is masked; initView sets it from the attribute (default true) and
     * updatePwdState flips it, each time together with the input type and the icon.
     */
    private boolean hidePwd = true;

    /**
     * The four-argument LinearLayout constructor needs API 21 or later; the shorter constructors
     * pass 0 for the missing style arguments and all end here.
     */
    public EditTextWithPwdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    public EditTextWithPwdView(Context context) {
        this(context, null);
    }

    public EditTextWithPwdView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextWithPwdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        mContext = context;
        // These defaults are kept only when attrs is null. Once attrs is given, each value becomes
        // the attribute or the getter's fallback, so an unset color becomes 0; an unset hint keeps
        // its default.
        String editText = "";
        String hint = "请输入密码";
        int textColor = Color.parseColor("#333333");
        int hintTextColor = Color.parseColor("#666666");
        // Passed to setTextSize, which reads it in scaled pixels, so 12 gives 12sp.
        float textSize = 12;
        int background = 0;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithPwdView);
            editText = typedArray.getString(R.styleable.EditTextWithPwdView_etpwd_text);
            hint = typedArray.hasValue(R.styleable.EditTextWithPwdView_etpwd_hint) ? typedArray.getString(R.styleable.EditTextWithPwdView_etpwd_hint) : hint;
            hidePwd = typedArray.getBoolean(R.styleable.EditTextWithPwdView_etpwd_hidePwd, true);
            textColor = typedArray.getColor(R.styleable.EditTextWithPwdView_etpwd_textColor, 0);
            hintTextColor = typedArray.getColor(R.styleable.EditTextWithPwdView_etpwd_hintTextColor, 0);
            textSize = typedArray.getFloat(R.styleable.EditTextWithPwdView_etpwd_textSize, 12);
            background = typedArray.getResourceId(R.styleable.EditTextWithPwdView_etpwd_background, 0);
            typedArray.recycle();
        }
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.edit_text_pwd_view, this, true);
        pwdEt = findViewById(R.id.et_pwd);
        pwdIv = findViewById(R.id.pwd_iv);

        // A resource id of 0 means no background attribute, so the layout's own background stays.
        if (background > 0) {
            pwdEt.setBackgroundResource(background);
        }
        // Text that is null or empty leaves the field empty.
        if (!TextUtils.isEmpty(editText)) {
            pwdEt.setText(editText);
        }
        // 颜色值带alpha时为负数，0表示未设置
        if (textColor != 0) {
            pwdEt.setTextColor(textColor);
        }
        if (hintTextColor != 0) {
            pwdEt.setHintTextColor(hintTextColor);
        }
        // A zero or negative size leaves the size from the layout.
        if (textSize > 0) {
            pwdEt.setTextSize(textSize);
        }
        // Always set, so without the attribute the field shows the default hint.
        pwdEt.setHint(hint);

        pwdIv.setOnClickListener(v -> updatePwdState());
        if (hidePwd) {
            // The password variation masks the characters; hide_pwd is the icon while masked,
            // show_pwd while the text is visible.
            pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            pwdIv.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.hide_pwd,null));
        } else {
            pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
            pwdIv.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.show_pwd,null));
        }
    }

    /**
     * Each call flips hidePwd and sets the matching input type and icon, so taps alternate between
     * masked and visible.
     */
    private void updatePwdState() {
        if (hidePwd) {
            hidePwd = false;
            pwdEt.setInputType(InputType.TYPE_CLASS_TEXT);
            pwdIv.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.show_pwd,null));
        } else {
            hidePwd = true;
            this.pwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            pwdIv.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.hide_pwd,null));
        }
        // Moves the caret to the end of the text, e.g. index 6 for a six-character password, so
        // typing continues after what is already there.
        this.pwdEt.setSelection(this.pwdEt.getText().toString().length());
    }

    /**
     * 获取输入框内容
     */
    public String getText() {
        // Returns an empty string rather than null when the field is not there.
        if (pwdEt != null) {
            return pwdEt.getText().toString();
        }
        return "";
    }

    /**
     * 设置输入内容
     *
     * @param text
     */
    public void setText(String text) {
        if (pwdEt != null) {
            // Null becomes an empty string.
            pwdEt.setText(TextUtils.isEmpty(text) ? "" : text);
        }
    }
}
