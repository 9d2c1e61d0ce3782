/*
 * Shows an image captcha that the user must type before a callback supplied by the caller runs.
 * onCreate binds the views and requests a captcha at once, and the refresh link requests a new
 * one. Each server reply fills the shared fields validhash and captcha_id. valid() reads these
 * fields to check the typed text locally against a hash, without another request. Only on a match
 * does the dialog pass the captcha id and the typed text to the registered IGiantCaptchaBack and
 * close; the back button closes it with no callback.
 */
package com.galbevel.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.galbevel.gamesdk.utils.Base64Utils;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.sdk.Md5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GiantCaptchaDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private EditText et_card;
    private ImageView iv_card;
    private ImageView img_captcha;           //验证码图片
    private TextView tv_refresh_captcha;
    private Button btn_finish;
    private ImageView iv_back;
    /**
     * Both start empty and keep the last values the server sent; a reply that lacks a key leaves
     * the earlier value in place.
     */
    private String validhash = "" ;
    private String captcha_id = "" ;
    private ProgressBar img_progress;
    public GiantCaptchaDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "giant_main_dialog"));
        this.context = context;
        setCancelable(false);                   //不可以用返回键取消
        setCanceledOnTouchOutside(false);       //不可以点击屏幕取消
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "com_galbevel_dialog_captcha"));
        et_card = (EditText) findViewById(ResourceUtil.getId(context, "et_card"));
        iv_card = (ImageView) findViewById(ResourceUtil.getId(context, "iv_card"));
        img_captcha = (ImageView) findViewById(ResourceUtil.getId(context, "img_captcha"));
        tv_refresh_captcha = (TextView) findViewById(ResourceUtil.getId(context, "tv_refresh_captcha"));
        btn_finish = (Button) findViewById(ResourceUtil.getId(context, "btn_finish"));
        iv_back = (ImageView) findViewById(ResourceUtil.getId(context, "iv_back"));
        img_progress = (ProgressBar) findViewById(ResourceUtil.getId(context, "img_progress"));
        btn_finish.setOnClickListener(this);
        tv_refresh_captcha.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        imageCaptchas();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(context, "iv_back")) {
            this.dismiss();
        } else if (view.getId() == ResourceUtil.getId(context, "tv_refresh_captcha")) {
            imageCaptchas();
        } else if (view.getId() == ResourceUtil.getId(context, "btn_finish")) {
            valid();
        }
    }
    /**
     * Set through setmIGiantCaptchaBack; while it is null, a correct entry is accepted but nothing
     * happens and the dialog stays open.
     */
    private IGiantCaptchaBack mIGiantCaptchaBack ;
    /**
     * 验证是否正确
     */
    private void valid() {
        try {
            // Empty input gets its own message. Otherwise the stored valid_hash must equal
            // Md5Util.strMD5 of the captcha id followed by the lower-cased input, so "AbC" and
            // "abc" count as the same answer.
            String input = et_card.getText().toString() ;
            if (TextUtils.isEmpty(input)) {
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "captcha_valid_failure_empty"))) ;
                return;
            }
            //匹配就代表成功
            if (validhash.equals(Md5Util.strMD5(captcha_id + input.toLowerCase()))) {
                if (mIGiantCaptchaBack!=null){
                    mIGiantCaptchaBack.onBack(captcha_id,input);
                    dismiss();
                }

            } else {
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "captcha_valid_failure"))) ;
            }
        } catch (Exception e) {
            // Any exception during the check shows the same message as a wrong answer.
            GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "captcha_valid_failure"))) ;
        }
    }

    /**
     * 图片验证码
     */
    private void imageCaptchas() {
        // The spinner replaces the old image until a reply arrives; a reply without image_data
        // leaves the spinner showing.
        img_progress.setVisibility(View.VISIBLE);
        img_captcha.setVisibility(View.GONE);

        Map<String, Object> map = new HashMap<>();
        // The device id is the only body parameter, and GiantRequest.requestHeader(null) supplies
        // the headers.
        map.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_IMAGE_CAPTCHAS,map,GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {
            @Override
            public void onSuccess(int status, JSONObject result, String auth) {
                try {
                    if (result.has("image_data")) {
                        String imagedata = result.optString("image_data");
                        img_progress.setVisibility(View.GONE);
                        setCaptchaImage(imagedata);
                        img_captcha.setVisibility(View.VISIBLE);
                    }
                    if (result.has("valid_hash")) {
                        validhash = result.optString("valid_hash");
                    }
                    if (result.has("captcha_id")) {
                        captcha_id = result.optString("captcha_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int status, String msg) {
                img_progress.setVisibility(View.GONE);
                GiantUtil.showToast(context, context.getString(ResourceUtil.getStringId(context, "captcha_request_failure")));
            }
            @Override
            public void onNetErrorResponse(Call<ResponseBody> call, Throwable t) {
                // A network error only hides the spinner: no toast appears and the image stays
                // hidden.
                img_progress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 设置图片信息
     */
    private void setCaptchaImage(String base64Str) {
        // The text is split on commas and the second piece is decoded, so for
        // "data:image/png;base64,AAAA" only "AAAA" reaches Base64Utils. Text without a comma
        // throws, and the catch in onSuccess prints the exception.
        if (!TextUtils.isEmpty(base64Str)) {
            Bitmap bitmap = Base64Utils.base64ToBitmap(base64Str.split(",")[1]);
            // A payload BitmapFactory cannot decode leaves the previous image in the view.
            if (bitmap != null) {
                img_captcha.setImageBitmap(bitmap);
            }
        }
    }


    /**
     * Must be called before the user confirms, or a correct answer never reaches the caller.
     */
    public void setmIGiantCaptchaBack(IGiantCaptchaBack mIGiantCaptchaBack) {
        this.mIGiantCaptchaBack = mIGiantCaptchaBack;
    }

    public interface IGiantCaptchaBack{
        public void onBack(String id,String input);
    }

}
