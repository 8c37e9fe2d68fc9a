/*
 * Static helpers that show messages and manage the keyboard: a custom-layout alert, builder-based
 * alert dialogs with optional buttons, a styled snackbar, a toast and a progress dialog. Dialog
 * button taps are reported through OnAlertButtonClickListener, with true for the positive or
 * single button and false for the negative one. Messages given to the builder dialogs, the
 * snackbar and the toast are rendered as HTML through Html.fromHtml. No state is kept between
 * calls, and only showProgressDialog hands its dialog back to the caller.
 */
package com.renrinia.gtp.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinia.gtp.R;

public class AlertUtils {

    /**
     * Callback for dialog buttons. isPositive is true for the positive or single button and false
     * for the negative button.
     */
    public interface OnAlertButtonClickListener {
        void onAlertButtonClick(boolean isPositive);
    }

    /**
     * Inflates the alert_account_success layout, fills in its image, message and button, then
     * shows it as an AlertDialog stretched to the full screen width. The button dismisses the
     * dialog first and then calls the listener with true; listener may be null. The builder's
     * default cancelable setting is kept, so back press or an outside tap closes the dialog
     * without the listener hearing about it.
     */
    public static void showAppAlert(Context context, int alertImage, final String alertMessage, String buttonTitle, final OnAlertButtonClickListener listener) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent; setView attaches it to the dialog, whose window then becomes
        // its container.
        View view = layoutInflater.inflate(R.layout.alert_account_success, null, false);
        ImageView alertImageView = view.findViewById(R.id.alertImage);
        alertImageView.setImageResource(alertImage);
        TextView textViewAlertMessage = view.findViewById(R.id.alertMessage);
        textViewAlertMessage.setText(alertMessage);
        Button buttonAlert = view.findViewById(R.id.btnAlert);
        buttonAlert.setText(buttonTitle);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Shown before it is sized, because showing builds the window and resets its layout.
        dialog.show();

        // Width comes from the display metrics in pixels and height wraps the content. Any
        // exception here is ignored, and the dialog keeps its default size.
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int widthSpecs = dm.widthPixels;
            dialog.getWindow().setLayout(widthSpecs, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
        }
        // The click handler is attached after create because it needs the dialog reference to
        // dismiss it.
        buttonAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(listener!=null){
                    listener.onAlertButtonClick(true);
                }
            }
        });
    }

    /**
     * Builds a standard alert with an optional title and buttons. A button is added only when its
     * label is non-empty, so empty or null labels for both give a dialog with no buttons. The
     * positive button reports true and the negative false to a listener that may be null, and the
     * dialog closes after either click. Before showing, the window is asked to hide the status
     * bar.
     */
    public static void simpleAlert(Context context, String title, String message, String positiveButton, String negativeButton, final OnAlertButtonClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            alert.setTitle(title);
        }
        // The message is parsed as HTML, so tags such as <b> are rendered and a literal < must be
        // escaped.
        alert.setMessage(Html.fromHtml(message));
        if (!TextUtils.isEmpty(positiveButton)) {
            alert.setPositiveButton(positiveButton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) {
                                listener.onAlertButtonClick(true);
                            }
                        }
                    });
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            alert.setNegativeButton(negativeButton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onAlertButtonClick(false);
                            }
                        }
                    });
        }
        Dialog d = alert.create();
        try {
            // Below Jelly Bean the window gets FLAG_FULLSCREEN. From Jelly Bean on, the decor view
            // gets SYSTEM_UI_FLAG_FULLSCREEN. An error is logged and the dialog is still shown.
            int uiFlags = View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            else d.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        } catch (Exception e) {
            Logger.e("showAlertMessage noStatus", e.getMessage() + " ");
        }
        d.show();
    }
    /**
     * Variant in the AlertDialogCustom style that also sets cancelability. With isCancelable
     * false, back press and outside taps no longer close it, so a button is the only way out if
     * one was given. It applies no fullscreen flags and shows straight from the builder.
     */
    public static void simpleAlert(Context context,boolean isCancelable, String title, String message, String positiveButton, String negativeButton, final OnAlertButtonClickListener listener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context,R.style.AlertDialogCustom);
        if (!TextUtils.isEmpty(title)) {
            alert.setTitle(title);
        }
        alert.setCancelable(isCancelable);
        alert.setMessage(Html.fromHtml(message));
        if (!TextUtils.isEmpty(positiveButton)) {
            alert.setPositiveButton(positiveButton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) {
                                listener.onAlertButtonClick(true);
                            }
                        }
                    });
        }
        if (!TextUtils.isEmpty(negativeButton)) {
            alert.setNegativeButton(negativeButton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onAlertButtonClick(false);
                            }
                        }
                    });
        }
        alert.show();
    }


    /**
     * Message-only alert in the AlertDialogCustom style with an optional title. It has no buttons,
     * so under the builder's default cancelable setting it is closed by back press or an outside
     * tap.
     */
    public static void simpleAlert(Context context, String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context,R.style.AlertDialogCustom);
        if (!TextUtils.isEmpty(title)) {
            alert.setTitle(title);
        }
        alert.setMessage(Html.fromHtml(message));
        alert.show();
    }

    /**
     * Shows a long-duration snackbar on the view tree that holds containerView. An empty or null
     * message returns without showing anything. The text is HTML-rendered, white and centred, on a
     * mainButtonColor background.
     */
    public static void showSnack(Context context, View containerView, String alertMessage) {
        if (TextUtils.isEmpty(alertMessage)) {
            return;
        }
        Snackbar snackbar = Snackbar
                .make(containerView, Html.fromHtml(alertMessage), Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        // snackbar_text is the design library's id for the snackbar's message TextView.
        TextView tv = sbView.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.mainButtonColor));
        snackbar.show();
    }

    /**
     * Short toast with an HTML-rendered message. Any exception while building or showing it is
     * logged instead of thrown.
     */
    public static void showToast(Context context, String alertMessage) {
        try {
            Toast.makeText(context, Html.fromHtml(alertMessage), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Logger.e("alertUtils showToast ex", "" + e.getMessage());
        }
    }

    /**
     * Shows a progress dialog in the AlertDialogCustom style that outside taps do not close, and
     * returns it. The caller owns it and must dismiss it when the work ends.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog pd = new ProgressDialog(context, R.style.AlertDialogCustom);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(message);
        pd.show();
        return pd;
    }

    /**
     * Hides the soft keyboard for the window that containerView is attached to. A missing service
     * or any exception is ignored silently.
     */
    public static void hideInputMethod(Context context, View containerView) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(containerView.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Asks for the soft keyboard on containerView with SHOW_IMPLICIT, which the system treats as a
     * request rather than a demand. The view normally needs focus for the request to take effect.
     * Errors are ignored silently.
     */
    public static void showInputMethod(Context context, View containerView) {
        try {
           InputMethodManager imm = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(containerView, InputMethodManager.SHOW_IMPLICIT);
            }
        } catch (Exception e) {
        }
    }
}
