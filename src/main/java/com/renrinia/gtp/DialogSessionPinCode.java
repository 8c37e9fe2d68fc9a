/*
 * Shows a dialog that cannot be cancelled, asks for a six-digit session PIN, and compares the
 * entry with the PIN held by PreferenceHelper. The result goes to the listener set through
 * setDialogInterface: true after a matching PIN and false after Cancel. A short or wrong entry
 * only shows a toast and leaves the dialog open. getInstance keeps one shared fragment, which is
 * retained across configuration changes.
 */
package com.renrinia.gtp;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renrinia.gtp.helper.AlertUtils;
import com.renrinia.gtp.helper.PreferenceHelper;

import java.util.Objects;

public class DialogSessionPinCode extends DialogFragment {

    /**
     * Shared by getInstance, so a listener set once stays on this instance for later callers until
     * it is replaced.
     */
    static DialogSessionPinCode dialogSessionPinCode;

    public static final String TAG = "DialogSessionPinCode";

    private OnDialogSessionPinCodeInterface dialogInterface;

    public static DialogSessionPinCode getInstance() {

        if (dialogSessionPinCode == null) {
            dialogSessionPinCode = new DialogSessionPinCode();
        }

        return dialogSessionPinCode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment, together with the listener it holds, survives when the Activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss listener means that when the dialog is dismissed as the retained
        // fragment's view is torn down, the fragment itself is not removed as well.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_session_pin_code, null, false);
        EditText etSessionPinCode = view.findViewById(R.id.et_session_pin_code);
        Button button = view.findViewById(R.id.btn_proceed);
        Button btnCancel = view.findViewById(R.id.btn_cancel);

        // Back presses and outside touches do not close the dialog; only the two buttons do.
        setCancelable(false);
        builder.setView(view);

        Dialog dialog = builder.create();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(getActivity());
                // The length check uses the untrimmed text while the comparison trims it, so
                // "12345 " passes the check as six characters and is then compared as "12345".
                if (etSessionPinCode.getText().length() < 6) {

                    AlertUtils.showToast(getActivity(), "Please enter 6 digit session pin code");

                } else {
                    if (preferenceHelper.getSessionPinCode().equals(etSessionPinCode.getText().toString().trim())) {
                        dialog.dismiss();
                        if (dialogInterface != null) {
                            dialogInterface.onDialogButtonClicked(true);
                        }
                        AlertUtils.hideInputMethod(getActivity(), v);
                    } else {
                        AlertUtils.showToast(getActivity(), "Session Pin Code Incorrect");
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The keyboard is hidden here only when a listener is set.
                if (dialogInterface != null) {
                    dialogInterface.onDialogButtonClicked(false);
                    AlertUtils.hideInputMethod(getActivity(), v);
                }
            }
        });

        return dialog;
    }

    public void setDialogInterface(OnDialogSessionPinCodeInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }

    public interface OnDialogSessionPinCodeInterface {
        void onDialogButtonClicked(boolean isClicked);
    }

}
