package com.obbetia.connect.healthmanager.core.controls;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Calendar;

/**
 * Shows a date picker opened at the "Year", "Month" (0-based) and "Day" arguments, today where one
 * is missing. The picked date goes to the listener given to newInstance or, without one, to the
 * screen that holds the EditText: the innermost fragment whose view contains it and implements
 * OnDateSetListener, else the activity. Cancelling tells that screen's OnDateCancelListener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private EditText mEditText;
    private OnDateSetListener mOnDateSetListener = null;

    /**
     * Factory constructor
     *
     * @param editText the date field the picker is opened for
     * @return DatePickerFragment instance
     */
    public static DatePickerFragment newInstance(EditText editText) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.mEditText = editText;
        return fragment;
    }

    /**
     * Factory constructor with an explicit receiver of the picked date.
     */
    public static DatePickerFragment newInstance(EditText editText, OnDateSetListener listener) {
        DatePickerFragment fragment = newInstance(editText);
        fragment.mOnDateSetListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        Bundle args = getArguments();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DAY_OF_MONTH);
        if (args != null) {
            year = args.getInt("Year", year);
            month = args.getInt("Month", month);
            day = args.getInt("Day", day);
        }
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        OnDateSetListener listener = mOnDateSetListener;
        if (listener == null) {
            listener = findListener(OnDateSetListener.class, getActivity(), mEditText);
        }
        if (listener != null) {
            listener.onDateSet(year, month, dayOfMonth);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        OnDateCancelListener listener = null;
        if (mOnDateSetListener instanceof OnDateCancelListener) {
            listener = (OnDateCancelListener) mOnDateSetListener;
        } else if (mOnDateSetListener == null) {
            listener = findListener(OnDateCancelListener.class, getActivity(), mEditText);
        }
        if (listener != null) {
            listener.onDateCancel();
        }
    }

    /**
     * Finds the screen that should hear about a picked value: the innermost added fragment that
     * implements the type and whose view holds the given field (any such fragment when field is
     * null), else the activity when it implements the type.
     */
    static <T> T findListener(Class<T> type, android.app.Activity activity, View field) {
        if (activity == null) {
            return null;
        }
        if (activity instanceof FragmentActivity) {
            T found = findInFragments(type, ((FragmentActivity) activity).getSupportFragmentManager(), field);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(activity) ? type.cast(activity) : null;
    }

    private static <T> T findInFragments(Class<T> type, FragmentManager fragmentManager, View field) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            T inner = findInFragments(type, fragment.getChildFragmentManager(), field);
            if (inner != null) {
                return inner;
            }
            if (type.isInstance(fragment) && (field == null || holds(fragment.getView(), field))) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static boolean holds(View root, View field) {
        if (root == null) {
            return false;
        }
        View view = field;
        while (view != null) {
            if (view == root) {
                return true;
            }
            ViewParent parent = view.getParent();
            view = (parent instanceof View) ? (View) parent : null;
        }
        return false;
    }
}
