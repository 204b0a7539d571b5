/*
 * Hosts the sleep timeline screen. It installs a white, untitled toolbar as the action bar and
 * reads the integer "id" extra from the launching intent. It then passes that id to a new
 * SleepTimeLineFragment through the fragment's arguments and pushes the fragment. Finishing the
 * activity also sets the shared Constants.IS_NEW_TASK flag.
 */
package com.cydezo.healthcoach.overview;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.HFYAppCompatActivity;

public class SleepTimeLine extends HFYAppCompatActivity {

    private SleepTimeLineFragment timeLineFragment = null;
    private int position = 0, id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sleep_timeline);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if(getIntent()!=null)
        {
            // Without an "id" extra this falls back to 0, which is the field's default as well.
            id=getIntent().getIntExtra("id",0);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("id",id);

        timeLineFragment = new SleepTimeLineFragment();
        timeLineFragment.setArguments(bundle);
        pushFrg(timeLineFragment, false, true);

    }

    @Override
    public void finish() {
        super.finish();
        Constants.IS_NEW_TASK = true;
    }
}
