/*
 * Shows a message in a dialog. newInstance stores the text in the fragment arguments, and
 * onCreateDialog inflates dialog_progress and puts that text into its progress_message view.
 */
package jp.co.selnenex.nomisendphoto.common;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.co.selnenex.nomisendphoto.R;

/**
 * 処理中に表示するモーダルなダイアログ（メッセージ付き）
 */
public class ProgressDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public static ProgressDialog newInstance(String message) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        // Fragment arguments are restored when the system recreates the fragment, so the message
        // is still there when the dialog is rebuilt.
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
        ((TextView) view.findViewById(R.id.progress_message)).setText(requireArguments().getString(ARG_MESSAGE));
        return new AlertDialog.Builder(requireActivity()).setView(view).create();
    }
}
