/*
 * Shows a single date string as centred text. newInstance stores the caller's string under the
 * "date" argument, and onCreateView inflates the wheel_text_centered layout and copies that
 * argument into its text view.
 */
package com.cydezo.healthcoach.overview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardedex.connect.HealthForYou.R;

public class WaterDataTabFragment extends Fragment {

    public static WaterDataTabFragment newInstance(String date) {
        WaterDataTabFragment wdvtf = new WaterDataTabFragment();
        Bundle args = new Bundle();
        args.putString("date", date);
        wdvtf.setArguments(args);
        return wdvtf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View iHateMintView = inflater.inflate(R.layout.wheel_text_centered, container, false);
        TextView waterText = (TextView) iHateMintView.findViewById(R.id.text);
        // This needs the fragment to have been built through newInstance, because that is the only
        // place the "date" argument is put into the bundle.
        waterText.setText(getArguments().getString("date"));
        return iHateMintView;
    }
}
