/*
 * Base fragment that takes the host activity's window in onCreate and lets subclasses recolour the
 * status bar and change system UI visibility flags. The visibility seen before the first change is
 * saved, with -1 meaning nothing is saved, and onDestroyView puts it back. Every helper uses the
 * window field, so they can only be called after onCreate.
 */
package com.cydezo.util;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.R;

public class BaseFragment extends Fragment {
    private Window window;
    /**
     * Holds the value seen just before the first setWindowSystemUiVisibilityChanged, so onDestroyView can
     * restore it.
     */
    private int windowSystemUiVisibility = -1;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The value is restored only if one was saved and it differs from the current one.
        // Resetting to -1 lets the next view record a fresh original.
        if (windowSystemUiVisibility != -1 && windowSystemUiVisibility != window.getDecorView().getSystemUiVisibility()) {
            window.getDecorView().setSystemUiVisibility(windowSystemUiVisibility);
        }
        windowSystemUiVisibility = -1;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getActivity().getWindow();
    }

    public void setWindowSystemUiVisibilityChanged(int toChange) {
        // Only the first change records the original, so after several changes onDestroyView still
        // restores the value from before them all.
        if (windowSystemUiVisibility == -1) {
            windowSystemUiVisibility = window.getDecorView().getSystemUiVisibility();
        }
        window.getDecorView().setSystemUiVisibility(toChange);
    }

    public void setStatusBarWhite(int toChange) {
        setStatusBarWhite();
        setWindowSystemUiVisibilityChanged(toChange);
    }

    public void setStatusBarWhite() {
        setStatusBar(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, R.color.white);
    }

    public void setStatusBar(int toSet) {
        setStatusBar(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, toSet);
    }

    /**
     * The system-bar-background flag must be added and the translucent flag cleared for
     * setStatusBarColor to take effect.
     */
    private void setStatusBar(int toAdd, int toClear, int toSet) {
        window.addFlags(toAdd);
        window.clearFlags(toClear);
        window.setStatusBarColor(getResources().getColor(toSet));
    }

    /**
     * Subclasses that do not override this answer true.
     */
    public boolean onBackPressed() {
        return true;
    }

}
