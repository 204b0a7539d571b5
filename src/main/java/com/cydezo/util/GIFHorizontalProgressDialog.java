/*
 * Shows a dialog fragment whose layout holds one message text view, and passes its dismissal on to
 * an optional listener. A factory method builds each instance. The message can be set before the
 * view exists, and is then applied when the view is created, or set afterwards, which updates the
 * view at once. The static isShowing flag is shared by every instance: it turns true when a view
 * is created and false after any dismissal.
 */
package com.cydezo.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardedex.connect.HealthForYou.R;

public class GIFHorizontalProgressDialog extends DialogFragment {
    private static final String TAG = GIFHorizontalProgressDialog.class.getSimpleName();
    /**
     * Static, so it reflects the latest show or dismiss of any instance, not of one particular
     * dialog.
     */
    public static boolean isShowing = false;

    private TextView tvMessage;
    private String txtMsg;
    private ActivityDialogInterface interfaceOnDismiss;

    public static GIFHorizontalProgressDialog getInstance(ActivityDialogInterface dialogInterface) {
        GIFHorizontalProgressDialog instance = new GIFHorizontalProgressDialog();
        // Only this factory drops the title bar; it leaves the message null, so onViewCreated
        // falls back to the string resource.
        instance.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        instance.interfaceOnDismiss = dialogInterface;
        return instance;
    }

    public static GIFHorizontalProgressDialog getInstance(String txtMsg) {
        GIFHorizontalProgressDialog instance = new GIFHorizontalProgressDialog();
        instance.interfaceOnDismiss = null;
        instance.txtMsg = txtMsg;
        return instance;
    }

    public static GIFHorizontalProgressDialog getInstance() {
        // An empty string is not null, so this variant shows an empty message rather than the
        // resource text.
        return getInstance("");
    }

    public void setInterfaceOnDismiss(ActivityDialogInterface interfaceOnDismiss) {
        this.interfaceOnDismiss = interfaceOnDismiss;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.dialog_for_activity, container, false);
        tvMessage = (TextView) mView.findViewById(R.id.txt_message);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isShowing = true;
        // A null message picks the default resource text; any non-null value, even an empty one,
        // is shown as is.
        tvMessage.setText(txtMsg == null ? getResources().getString(R.string.Scale_searchingforscaleLbl) : txtMsg);
    }

    public void setMessage(String message) {
        this.txtMsg = message;
        // Before onCreateView the view is null, so the message is only stored and is applied later
        // in onViewCreated.
        if (tvMessage != null && txtMsg != null) {
            tvMessage.setText(message);
        }
    }

    public void hideMessageVisibility() {
        if (tvMessage != null) {
            tvMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Completes a pending show first, so a dialog that was shown but is not yet visible is
     * dismissed too. Returns false, and does nothing, for a dialog that was never added.
     */
    public boolean dismissEvenIfPending(FragmentManager fragmentManager) {
        fragmentManager.executePendingTransactions();
        if (!isAdded()) {
            return false;
        }
        dismiss();
        return true;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The listener runs before the fragment's own dismissal handling; a failure in either is
        // logged and swallowed, so isShowing below is still reset.
        try {
            if (interfaceOnDismiss != null) {
                interfaceOnDismiss.onDismiss(dialogInterface);
            }
            super.onDismiss(dialogInterface);
        } catch (Exception e) {
            Log.e(TAG, "onDismiss", e);
        }
        isShowing = false;
    }

    public interface ActivityDialogInterface {
        void onDismiss(DialogInterface dialogInterface);
    }

}
