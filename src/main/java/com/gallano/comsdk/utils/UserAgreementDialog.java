/*
 * Shows a full-screen modal dialog that asks the user to accept a user agreement and privacy
 * policy, then reports the choice through a listener. The caller constructs it with a Context, may
 * set the two link URLs and the listener, and then calls show(), which builds the dialog once and
 * reuses it on later calls. The view comes from a layout resource named dialog_user_agreement if
 * the app has one; otherwise it is built in code and its widgets travel to initViews through a
 * ViewHolder tag. Back presses and outside touches cannot close it, so only the two buttons end
 * it, and refusing from MainActivity also ends the process.
 */
package com.gallano.comsdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.comsdk.MainActivity;

/**
 * Holds one lazily created Dialog; the URL and listener fields are read only when a link or button
 * is clicked, so setters called after show() still take effect.
 */
public class UserAgreementDialog {

    /**
     * Used for resource lookups, inflation, starting the browser intent and the MainActivity check
     * on refusal.
     */
    private Context context;
    private Dialog dialog;
    private OnAgreementListener listener;
    /**
     * Opened through openUrl when the user-agreement span in the message is tapped.
     */
    private String userAgreementUrl = "https://example.com/user-agreement";  // 用户协议URL
    private String privacyPolicyUrl = "https://example.com/privacy-policy"; // 隐私政策URL

    /**
     * Receives exactly one callback per button press, always after the dialog has been dismissed.
     */
    public interface OnAgreementListener {
        void onAgree();
        void onRefuse();
    }

    public UserAgreementDialog(Context context) {
        this.context = context;
    }

    public void setUserAgreementUrl(String url) {
        this.userAgreementUrl = url;
    }

    public void setPrivacyPolicyUrl(String url) {
        this.privacyPolicyUrl = url;
    }

    public void setOnAgreementListener(OnAgreementListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the dialog on the first call only; a second call while it is visible does nothing,
     * and a call after dismiss() shows the same instance again.
     */
    public void show() {
        if (dialog == null) {
            createDialog();
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Must run before initViews, since initViews wires listeners onto whichever view is chosen
     * here.
     */
    private void createDialog() {
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 尝试加载自定义布局
        View view = null;
        // getIdentifier returns 0 when the app has no such layout, which sends control to the
        // code-built view.
        int layoutId = context.getResources().getIdentifier("dialog_user_agreement", "layout", context.getPackageName());
        if (layoutId != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating with a null parent drops the root's own layout params; the window size set
            // below decides how much space the view gets.
            view = inflater.inflate(layoutId, null);
        }

        if (view == null) {
            // 代码创建对话框
            view = createViewProgrammatically();
        }

        dialog.setContentView(view);

        // 设置窗口属性
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Matching the window to the parent lets the translucent backdrop of the code-built
            // layout cover the whole screen instead of only the card.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        // With both flags off and back presses consumed below, the buttons are the only way to
        // dismiss the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // 防止返回键关闭对话框
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Returns true for both the down and up events of the back key, so neither reaches the
            // dialog's default handling.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截返回键
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 当前设置为拦截，不让用户关闭对话框
                    return true;
                }
                return false;
            }
        });

        // Runs on both the inflated and the code-built view, and each path is resolved differently
        // inside initViews.
        initViews(view);
    }

    /**
     * Builds a dimmed full-screen layer holding a centered card with a title, a message and two
     * buttons side by side, and returns the outer layer with a ViewHolder tag.
     */
    private View createViewProgrammatically() {
        // 创建主布局
        ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        );
        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setLayoutParams(mainParams);
        // The color string is ARGB, so the leading byte makes the backdrop partly transparent over
        // the app.
        mainLayout.setBackgroundColor(Color.parseColor("#80000000"));
        mainLayout.setPadding(dp(20), 0, dp(20), 0);

        // 创建内容容器
        RelativeLayout contentLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Centers the card vertically; the 20dp side padding on the outer layout keeps it off the
        // screen edges.
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentParams);

        // 从drawable获取背景
        contentLayout.setBackgroundResource(context.getResources().getIdentifier("dialog_bg", "drawable", context.getPackageName()));

        // 创建标题文本
        TextView titleView = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        titleView.setLayoutParams(titleParams);
        // The message is positioned with a BELOW rule that refers to this id, so removing it would
        // stack the message on top of the title.
        titleView.setId(android.R.id.title);
        titleView.setText("用户协议与隐私政策");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(dp(16), dp(16), dp(16), dp(16));
        titleView.setBackgroundColor(Color.parseColor("#FF9500"));

        // 创建内容文本
        TextView contentView = new TextView(context);
        // 按钮容器需要以此ID定位在内容下方
        contentView.setId(android.R.id.message);
        RelativeLayout.LayoutParams contentViewParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        contentViewParams.addRule(RelativeLayout.BELOW, android.R.id.title);
        contentViewParams.setMargins(dp(20), dp(20), dp(20), dp(20));
        contentView.setLayoutParams(contentViewParams);
        contentView.setTextSize(14);
        contentView.setTextColor(Color.parseColor("#333333"));
        contentView.setLineSpacing(dp(4), 1.0f);

        // 创建按钮容器
        LinearLayout buttonLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Places the button row under the message; without the message id set above, this rule has
        // no anchor.
        buttonLayoutParams.addRule(RelativeLayout.BELOW, contentView.getId());
        buttonLayoutParams.setMargins(dp(15), dp(10), dp(15), dp(15));
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Two children with weight 1 and width 0 each take half the row minus margins; the 10dp
        // margins on their inner sides leave a 20dp gap between them.
        buttonLayout.setWeightSum(2);

        // 创建拒绝按钮
        Button refuseBtn = new Button(context);
        LinearLayout.LayoutParams refuseParams = new LinearLayout.LayoutParams(
            0,
            dp(48)
        );
        refuseParams.weight = 1.0f;
        refuseParams.setMargins(0, 0, dp(10), 0);
        refuseBtn.setLayoutParams(refuseParams);
        refuseBtn.setText("拒绝并退出");
        refuseBtn.setTextColor(Color.parseColor("#666666"));
        refuseBtn.setTextSize(16);

        // 创建同意按钮
        Button agreeBtn = new Button(context);
        LinearLayout.LayoutParams agreeParams = new LinearLayout.LayoutParams(
            0,
            dp(48)
        );
        agreeParams.weight = 1.0f;
        agreeParams.setMargins(dp(10), 0, 0, 0);
        agreeBtn.setLayoutParams(agreeParams);
        agreeBtn.setText("同意");
        agreeBtn.setTextColor(Color.WHITE);
        agreeBtn.setTextSize(16);
        agreeBtn.setTypeface(null, Typeface.BOLD);

        buttonLayout.addView(refuseBtn);
        buttonLayout.addView(agreeBtn);
        contentLayout.addView(titleView);
        contentLayout.addView(contentView);
        contentLayout.addView(buttonLayout);
        mainLayout.addView(contentLayout);

        // 保存视图引用以便查找
        mainLayout.setTag(new ViewHolder(titleView, contentView, refuseBtn, agreeBtn));

        // The caller sets this view as dialog content and then passes the same object to
        // initViews, which finds the buttons through its tag.
        return mainLayout;
    }

    /**
     * Finds the four widgets by resource id name for an inflated layout, falls back to the
     * ViewHolder tag for the code-built view, then fills the message and wires the buttons. Each
     * widget that is still null is skipped instead of failing.
     */
    private void initViews(View view) {
        // 尝试使用标准布局的ID查找
        TextView titleView = view.findViewById(context.getResources().getIdentifier("tv_title", "id", context.getPackageName()));
        TextView contentView = view.findViewById(context.getResources().getIdentifier("tv_content", "id", context.getPackageName()));
        Button refuseBtn = view.findViewById(context.getResources().getIdentifier("btn_refuse", "id", context.getPackageName()));
        Button agreeBtn = view.findViewById(context.getResources().getIdentifier("btn_agree", "id", context.getPackageName()));

        // 如果找不到，尝试使用编程创建的标签
        if (titleView == null && view.getTag() instanceof ViewHolder) {
            // Reached only when tv_title was not found and the view carries a holder, which is the
            // case for the code-built view, whose widgets have no such ids.
            ViewHolder holder = (ViewHolder) view.getTag();
            titleView = holder.titleView;
            contentView = holder.contentView;
            refuseBtn = holder.refuseBtn;
            agreeBtn = holder.agreeBtn;
        }

        // Any text in an inflated layout's content view is replaced by the fixed message with its
        // two link spans.
        if (contentView != null) {
            setContentWithLinks(contentView);
        }

        if (refuseBtn != null) {
            refuseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the listener sees the dialog already closed and can
                    // show other UI over it.
                    dismiss();
                    if (listener != null) {
                        listener.onRefuse();
                    }
                    // 拒绝时退出应用
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).finish();
                        System.exit(0);
                    }
                }
            });
        }

        if (agreeBtn != null) {
            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onAgree();
                    }
                }
            });
        }
    }

    /**
     * Marks the two bracketed titles in the fixed message as tappable, colored and without
     * underline, each opening its own URL.
     */
    private void setContentWithLinks(TextView contentView) {
        String content = "关于用户协议和隐私政策，请务必审核阅读，充分理解用户协议和隐私政策各条款，包括但不限于：为了向你提供即时通讯，内容分享等服务，我们需要收集你的设备信息，操作日志等个人信息，你可以在\"设置\"中查看、变更、删除个人信息并管理你的授权。你可以阅读《用户协议》和《隐私政策》了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。";

        SpannableString spannableString = new SpannableString(content);

        // 用户协议链接
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(userAgreementUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FF9500"));
                ds.setUnderlineText(false);
            }
        };

        // indexOf finds the first occurrence only; if the marker text is edited out of the
        // message, this span is skipped silently.
        int startIndex = content.indexOf("《用户协议》");
        if (startIndex != -1) {
            // The marker is six characters including the brackets, so a start of 90 gives an end
            // of 96 and the brackets are clickable too.
            int endIndex = startIndex + "《用户协议》".length();
            spannableString.setSpan(userAgreementSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9500")),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 隐私政策链接
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(privacyPolicyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FF9500"));
                ds.setUnderlineText(false);
            }
        };

        int startIndex2 = content.indexOf("《隐私政策》");
        if (startIndex2 != -1) {
            int endIndex2 = startIndex2 + "《隐私政策》".length();
            spannableString.setSpan(privacyPolicySpan, startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9500")),
                startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        contentView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and the links would show color but do nothing.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(Color.parseColor("#33FF9500"));
    }

    /**
     * Any failure to start the view intent, such as no app that can handle the URL, is caught and
     * reported with a short toast, and the dialog stays open.
     */
    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "无法打开链接", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels with the screen density and rounds to the nearest pixel; at density
     * 2.625 a 48dp button is 126px, and at 1.5 a 15dp margin of 22.5 rounds to 23px.
     */
    private int dp(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // 用于存储视图引用的类
    private static class ViewHolder {
        /**
         * Filled only by createViewProgrammatically and read once by initViews, so the code-built
         * widgets are reached without needing resource ids.
         */
        TextView titleView;
        TextView contentView;
        Button refuseBtn;
        Button agreeBtn;

        ViewHolder(TextView titleView, TextView contentView, Button refuseBtn, Button agreeBtn) {
            this.titleView = titleView;
            this.contentView = contentView;
            this.refuseBtn = refuseBtn;
            this.agreeBtn = agreeBtn;
        }
    }
}
