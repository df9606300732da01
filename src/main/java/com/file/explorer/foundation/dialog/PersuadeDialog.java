/*
 * Two-button dialog whose labels and message depend on a type (BOOST, CLEAN, BATTERY, CPUCOOL or
 * SECURITY) and a mode, and which reports shows and clicks through StatisUtils. Callers set the
 * type, mode and listeners before the dialog is shown. onCreate reads the type to pick the texts
 * and an analytics tag. bindListeners wires each button to its callback, dismisses the dialog and
 * logs a persuade_click event, while trackPersuadeShown logs one show event per type.
 */
package com.file.explorer.foundation.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.file.explorer.foundation.R;
import com.file.explorer.foundation.base.BaseDialog;
import com.file.explorer.foundation.utils.StatisUtils;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class PersuadeDialog extends BaseDialog {

    /**
     * mode holds one of these values; any value other than MODE_CONFIRM, including the default 0,
     * gets the scanning texts.
     */
    public static final  int           MODE_SCANNING         = 0;
    public static final  int           MODE_CONFIRM          = 1;
    public               TextView stopButton;
    public               TextView           continueButton;
    /**
     * Must be non-null before the dialog is created: onCreate switches on it, and a switch on a
     * null String throws NullPointerException.
     */
    public               String             persuadeType;
    /**
     * Analytics value chosen in onCreate and sent as the from parameter; it stays null for a type
     * outside the five cases.
     */
    public               String fromTag;
    public               int                mode;
    public               OnNegativeClickListener
            negativeClickListener;
    public               OnPositiveClickListener
            positiveClickListener;
    public               OnDialogDismissListener
            dismissListener;
    public final         Context            context;

    public PersuadeDialog(@NonNull @NotNull Context context) {
        super(context);
        this.context = context;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnDialogDismissListener(OnDialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setPersuadeType(String persuadeType) {
        this.persuadeType = persuadeType;
    }

    public void setOnNegativeClickListener(OnNegativeClickListener negativeClickListener) {
        this.negativeClickListener = negativeClickListener;
    }

    public void setOnPositiveClickListener(OnPositiveClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_persuade);
        stopButton = findViewById(R.id.stop_button);
        continueButton = findViewById(R.id.continue_button);
        TextView messageView = findViewById(R.id.message);
        String message = "";
        String action = "";
        // An unknown type leaves action and message empty; SECURITY sets only the tag, so in
        // confirm mode its stopButton label and message are both empty.
        switch (persuadeType) {
            case "BOOST":
                action = context.getString(R.string.dialog_boost_action);
                message = context.getString(R.string.persuade_message_confirm_boost);
                fromTag = "boost";
                break;
            case "CLEAN":
                action = context.getString(R.string.dialog_clean_action);
                message = context.getString(R.string.persuade_message_confirm_clean);
                fromTag = "clean";
                break;
            case "BATTERY":
                action = context.getString(R.string.dialog_battery_action);
                message = context.getString(R.string.persuade_message_confirm_battery);
                fromTag = "saver";
                break;
            case "CPUCOOL":
                action = context.getString(R.string.dialog_cpu_action);
                message = context.getString(R.string.persuade_message_confirm_cpu);
                fromTag = "cpu";
                break;

            case "SECURITY":
                fromTag = "security";
                break;
        }
        // Confirm mode puts the action text on stopButton and the stop text on continueButton;
        // scanning mode uses stop and cancel with the scanning message.
        if (mode == MODE_CONFIRM) {
            stopButton.setText(action);
            continueButton.setText(R.string.persuade_action_stop);
            messageView.setText(message);
        } else {
            stopButton.setText(context.getString(R.string.persuade_action_stop));
            continueButton.setText(context.getString(R.string.persuade_cancel));
            messageView.setText(context.getString(R.string.persuade_message_scanning));
        }
        // Must run after the buttons are found above, since the listeners are set on those views.
        bindListeners();
        trackPersuadeShown(persuadeType);
    }

    private void bindListeners() {
        // The caller's callback runs before dismiss(), and the click is logged afterwards.
        stopButton.setOnClickListener((view -> {
            if (positiveClickListener != null) {
                positiveClickListener.onPositiveClick();
            }
            dismiss();
            // status is true only for a tap in confirm mode; for example, a CLEAN confirm tap logs
            // from=clean, status=true, while the same button in scanning mode logs false.
            boolean isConfirm = mode == MODE_CONFIRM;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("from", fromTag);
            hashMap.put("status", String.valueOf(isConfirm));
            StatisUtils.logEventWithParams(context, "persuade_click", hashMap);
        }));
        continueButton.setOnClickListener((view -> {
            if (negativeClickListener != null) {
                negativeClickListener.onNegativeClick();
            }
            dismiss();
            // The inverse of the stopButton rule: a tap here logs status=true in scanning mode and
            // false in confirm mode.
            boolean isConfirm = mode != MODE_CONFIRM;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("from", fromTag);
            hashMap.put("status", String.valueOf(isConfirm));
            StatisUtils.logEventWithParams(context, "persuade_click", hashMap);
        }));
        // Runs on every dismissal, including the dismiss() in each button handler, so one tap can
        // reach both a click callback and onDismiss.
        setOnDismissListener(di -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
    }

    /**
     * Maps the type to its show event; a null, empty or unrecognised type logs nothing.
     */
    private void trackPersuadeShown(String persuadeType) {
        if (TextUtils.isEmpty(persuadeType)) {
            return;
        }
        String event = "";
        switch (persuadeType) {
            case "BOOST":
                event = "boost_persuade_show";
                break;
            case "CLEAN":
                event = "clean_persuade_show";
                break;
            case "BATTERY":
                event = "battery_persuade_show";
                break;
            case "CPUCOOL":
                event = "cpu_persuade_show";
                break;
            case "SECURITY":
                event = "security_persuade_show";
                break;
        }
        if (!TextUtils.isEmpty(event)) {
            StatisUtils.logEvent(context, event);
        }
    }

    /**
     * Called when stopButton is tapped, whatever label the current mode gives it.
     */
    public interface OnPositiveClickListener {
        void onPositiveClick();
    }

    /**
     * Called when continueButton is tapped, whatever label the current mode gives it.
     */
    public interface OnNegativeClickListener {
        void onNegativeClick();
    }

    /**
     * Called from the dialog's dismiss listener, whether the dismissal comes from a button or from
     * elsewhere.
     */
    public interface OnDialogDismissListener {
        void onDismiss();
    }

}
