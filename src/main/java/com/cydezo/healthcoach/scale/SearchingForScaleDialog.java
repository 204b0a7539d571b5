/*
 * Dialog fragment that shows a searching-for-scale message, using the default resource string
 * unless a message was supplied. Three factories build it: one with a dismiss callback and no
 * title bar, one with a custom message, and one with neither. The static isShowing is true from
 * onViewCreated until onDismiss and is shared by all instances. show logs instead of throwing, and
 * onDismiss notifies the callback before the base class dismisses.
 */
package com.cydezo.healthcoach.scale;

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
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

public class SearchingForScaleDialog extends DialogFragment {
    private SearchingForScaleDialogInterface interfaceOnDismiss;
    /**
     * Static, so one flag is shared by every instance.
     */
    public static boolean isShowing = false;
    private static final String TAG = "SearchingForScaleDialog";
    private final Logger log = LoggerFactory.getLogger("api_log");
    private TextView tvMessage;
    private String txtMsg;

    /**
     * Only this factory sets STYLE_NO_TITLE; theme 0 lets DialogFragment choose the default theme.
     */
    public static SearchingForScaleDialog getInstance(final SearchingForScaleDialogInterface interfaceOnDismiss) {
        final SearchingForScaleDialog searchingForScaleDialog = new SearchingForScaleDialog();
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = 0;
        searchingForScaleDialog.setStyle(style, theme);
        searchingForScaleDialog.interfaceOnDismiss = interfaceOnDismiss;
        return searchingForScaleDialog;
    }

    /**
     * Keeps the default style; a null message falls back to the resource string in onViewCreated.
     */
    public static SearchingForScaleDialog getInstance(final String message) {
        final SearchingForScaleDialog searchingForScaleDialog = new SearchingForScaleDialog();
        searchingForScaleDialog.interfaceOnDismiss = null;
        searchingForScaleDialog.txtMsg = message;
        return searchingForScaleDialog;
    }

    public static SearchingForScaleDialog getInstance() {
        // The cast picks the String overload, since a bare null would match both single-argument
        // factories.
        return SearchingForScaleDialog.getInstance((String) null);
    }


    public void setInterfaceOnDismiss(final SearchingForScaleDialogInterface searchingForScaleDialogInterface) {
        interfaceOnDismiss = searchingForScaleDialogInterface;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_searching_for_scale_dialog, container, false);
        // tvMessage stays null until the view exists, hence the null checks in setMessage and
        // hideMessageVisibility.
        tvMessage = (TextView) v.findViewById(R.id.txt_message);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isShowing = true;
        tvMessage.setText(txtMsg == null ? getResources().getString(R.string.Scale_searchingforscaleLbl) : txtMsg);
    }

    /**
     * Before the view exists the message is only stored and applied in onViewCreated; a null msg
     * afterwards clears txtMsg but leaves the shown text unchanged.
     */
    public void setMessage(String msg) {
        txtMsg = msg;
        if (tvMessage != null && msg != null)
            tvMessage.setText(txtMsg);
    }

    public void hideMessageVisibility() {
        if (tvMessage != null) {
            // GONE also removes the space the message took in the layout.
            tvMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        try {
            // If the base show throws, for example after the host saved its state, the error is
            // logged, nothing is shown and isShowing stays false.
            super.show(manager, tag);
        } catch (Exception e) {
            log.error(TAG + " show activity is finishing or destroyed", e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback runs before the base dismissal; an exception from either is logged, and
        // isShowing is reset in every case.
        try {
            if (interfaceOnDismiss != null)
                interfaceOnDismiss.onDismiss(dialog);
            super.onDismiss(dialog);
        } catch (Exception oE){
            Log.e(TAG, "onDismiss", oE);
        }
        isShowing = false;
    }

    public interface SearchingForScaleDialogInterface {
        void onDismiss(DialogInterface dialog);
    }
}
