// Stand-in for com.geniusforapp:fancyDialog (not served): a confirm dialog on an AlertDialog.
package com.geniusforapp.fancydialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

public class FancyAlertDialog extends AlertDialog {
    public enum PanelGravity {
        CENTER
    }

    public interface OnPositiveClicked {
        void OnClick(View view, Dialog dialog);
    }

    public interface OnNegativeClicked {
        void OnClick(View view, Dialog dialog);
    }

    private FancyAlertDialog(final Builder builder) {
        super(builder.context);
        setMessage(builder.subTitle);
        setButton(BUTTON_POSITIVE, builder.positiveText, (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEGATIVE, builder.negativeText, (DialogInterface.OnClickListener) null);
        // Set on show, when the buttons exist, so that a click closes the dialog only with auto-hide.
        setOnShowListener(d -> {
            style(getButton(BUTTON_POSITIVE), builder.positiveColor, builder.autoHide, v -> {
                if (builder.onPositive != null) {
                    builder.onPositive.OnClick(v, this);
                }
            });
            style(getButton(BUTTON_NEGATIVE), builder.negativeColor, builder.autoHide, v -> {
                if (builder.onNegative != null) {
                    builder.onNegative.OnClick(v, this);
                }
            });
        });
    }

    private void style(Button button, int colorRes, boolean autoHide, View.OnClickListener click) {
        if (colorRes != 0) {
            button.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
        button.setOnClickListener(v -> {
            click.onClick(v);
            if (autoHide) {
                dismiss();
            }
        });
    }

    public static class Builder {
        private final Context context;
        private String subTitle;
        private String positiveText;
        private String negativeText;
        private int positiveColor;
        private int negativeColor;
        private OnPositiveClicked onPositive;
        private OnNegativeClicked onNegative;
        private boolean autoHide;

        public Builder(Context context) {
            this.context = context;
        }

        /** The buttons keep the AlertDialog's own arrangement. */
        public Builder setButtonsGravity(PanelGravity gravity) {
            return this;
        }

        public Builder setTextSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setNegativeButtonText(int textRes) {
            negativeText = context.getString(textRes);
            return this;
        }

        public Builder setPositiveColor(int colorRes) {
            positiveColor = colorRes;
            return this;
        }

        public Builder setNegativeColor(int colorRes) {
            negativeColor = colorRes;
            return this;
        }

        public Builder setOnPositiveClicked(OnPositiveClicked onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        public Builder setOnNegativeClicked(OnNegativeClicked onNegative) {
            this.onNegative = onNegative;
            return this;
        }

        public Builder setAutoHide(boolean autoHide) {
            this.autoHide = autoHide;
            return this;
        }

        public FancyAlertDialog build() {
            return new FancyAlertDialog(this);
        }
    }
}
