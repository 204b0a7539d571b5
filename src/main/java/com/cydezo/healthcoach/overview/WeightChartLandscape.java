/*
 * Shows four charts (weight, body fat, water, muscle) as pages of a vertically paged
 * DirectionalViewPager, with up/down arrow images and a title line that follow the selected page.
 * The starting page comes from the "currentGraph" intent extra. A configuration change hands the
 * current page back as the activity result and calls finish, which only closes the activity at
 * rotation 0 or 180. While resumed, the activity listens on the BleApi notification bus: data
 * events refresh all four fragments, and scale connect/disconnect events show or dismiss a
 * progress dialog and lock or release the orientation.
 */
package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.DirectionalViewPager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.cydezo.healthcoach.events.UpdateWeightLandscapeEvent;
import com.cydezo.util.BaseFragmentActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class WeightChartLandscape extends BaseFragmentActivity implements View.OnClickListener
{
	private static final String TAG = WeightChartLandscape.class.getSimpleName();

	private DirectionalViewPager pager 					= null;
	private ArrayList<Fragment>  fragments				= new ArrayList<Fragment>();
	private ImageView			 imgScrollup;
	private ImageView			 imgScrollDown;
	private MyChartPagerAdapter  adapter			 	= null;
	/**
	 * Index of the visible page, updated in onPageSelected and read by the arrow clicks, the title
	 * logic and the result extra in onConfigurationChanged.
	 */
	private int 				 currentGraph      	= 0;
	private int  			     initialGraph 		= 0; 
	/**
	 * Page indices, in the same order the fragments are added in onCreate.
	 */
	private final static int     WEIGHT_CHART 		= 0;
	private final static int     BODYFAT_CHART 		= 1;
	private final static int     WATER_CHART 		= 2;
	private final static int     MUSCLE_CHART 		= 3;
	/**
	 * Five titles for four pages: index 0 is kg and 1 is lb, both for the weight page, so page p >
	 * 0 uses index p + 1 (water, page 2, reads scaleTitles[3]).
	 */
	private String[] 			 scaleTitles;
	private TextView txtGraphType;
	
	private WeightChartLandscapeFragment   	   weightChartLandscapeFragment   		= null;
	private BodyFatChartLandscapeFragment      bodyFatChartLandscapeFragment  		= null;
	private WaterChartLandscapeFragment        waterChartLandscapeFragment    		= null;
	private MuscleChartLandscapeFragment       muscleChartLandscapeFragment   		= null;
	/**
	 * Fetched from GIFHorizontalProgressDialog.getInstance on the first scale connection and kept
	 * for later connections and disconnections.
	 */
	private GIFHorizontalProgressDialog progressDialog 						= null; 

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this order
		// matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gewicht_chart_landscape);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Rotation is allowed here; the connect handler locks landscape during a transfer and the
		// disconnect handler sets this value again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		Utilities.setLocale(Constants.LANGUAGE, this);
		Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
        	// getInt returns 0 when the key is absent, so the weight page is the default.
        	initialGraph = extras.getInt("currentGraph");
        }
		currentGraph = initialGraph;
		
		imgScrollup  = (ImageView) findViewById(R.id.imgScrollUp);
		imgScrollDown  = (ImageView) findViewById(R.id.imgScrollDown);
		imgScrollup.setOnClickListener(this);
		imgScrollDown.setOnClickListener(this);
		
		scaleTitles = new String[5];
		scaleTitles[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.graph_weight_kg);
		scaleTitles[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.graph_weight_lb);
		scaleTitles[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BodyfatGraph_YAxis_Title);
		scaleTitles[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.WaterGraph_YAxis_Title);
		scaleTitles[4] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.MuscleGraph_YAxis_Title);

		txtGraphType = (TextView) findViewById(R.id.txtGraphType);
		// If METRIC_FORMAT matches neither METRIC nor IMPERIAL, the weight title is left
		// unchanged.
		if(currentGraph == 0)
		{
			if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
			{
				txtGraphType.setText(scaleTitles[WEIGHT_CHART]);
			}
			else if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
			{
				txtGraphType.setText(scaleTitles[WEIGHT_CHART + 1]);
			}
		}
		else
		{
			txtGraphType.setText(scaleTitles[currentGraph + 1]);
		}

		pager = (DirectionalViewPager) findViewById(R.id.pager);
		// With four pages, a limit of 3 keeps all pages attached, so every fragment stays built
		// whichever page is shown.
		pager.setOffscreenPageLimit(3);
		// vertical paging
		pager.setOrientation(DirectionalViewPager.VERTICAL);

		weightChartLandscapeFragment = new WeightChartLandscapeFragment();
		bodyFatChartLandscapeFragment = new BodyFatChartLandscapeFragment();
		waterChartLandscapeFragment = new WaterChartLandscapeFragment();
		muscleChartLandscapeFragment = new MuscleChartLandscapeFragment();

		fragments.add(weightChartLandscapeFragment);
		fragments.add(bodyFatChartLandscapeFragment);
		fragments.add(waterChartLandscapeFragment);
		fragments.add(muscleChartLandscapeFragment);

		adapter = new MyChartPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// The listener is attached only after this call, so onPageSelected does not run for the
		// starting page; the enableDisableArrows call at the end of onCreate sets its arrows
		// instead.
		pager.setCurrentItem(initialGraph);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				currentGraph = position;

				if( currentGraph == 0)
				{
					if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
					{
						txtGraphType.setText(scaleTitles[WEIGHT_CHART]);
					}
					else if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					{
						txtGraphType.setText(scaleTitles[WEIGHT_CHART + 1]);
					}
				}
				else
				{
					txtGraphType.setText(scaleTitles[currentGraph + 1]);
				}

				enableDisableArrows(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		enableDisableArrows(initialGraph);
	}

	/**
	 * Serves the four prebuilt fragments by position instead of creating them, so the activity's
	 * fragment fields point at the same instances the pager shows.
	 */
	public class MyChartPagerAdapter extends FragmentPagerAdapter
	{
		public MyChartPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
		{
			super(fm);
			// Assigns the adapter's own list field, which hides the activity's field of the same
			// name; both refer to the same list object.
			this.fragments = fragments;
		}

		private List<Fragment> fragments = null;

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}
	}

	/**
	 * Sets IS_NEW_TASK, returns the current page in the "currentGraph" extra (the extra onCreate
	 * reads), then asks to finish.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Utilities.setLocale(Constants.LANGUAGE, this);
		
		Constants.IS_NEW_TASK = true;
		Intent intent = new Intent();

		intent.putExtra("currentGraph", currentGraph);

		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 0 and 3 are the first and last pages, so the up arrow is greyed on the first page and the
	 * down arrow on the last; the middle pages show both arrows active.
	 */
	private void enableDisableArrows(int position)
	{
		if(position == 0)
		{
			imgScrollup.setImageResource(R.drawable.white_arrow_disable);
			imgScrollDown.setImageResource(R.drawable.white_arrow);
		}
		else if(position == 3)
		{
			imgScrollup.setImageResource(R.drawable.white_arrow);
			imgScrollDown.setImageResource(R.drawable.white_arrow_disable);
		}
		else
		{
			imgScrollup.setImageResource(R.drawable.white_arrow);
			imgScrollDown.setImageResource(R.drawable.white_arrow);
		}
	}

	@Override
	public void finish()
	{
		// Set even when the rotation check below keeps the activity open.
		Constants.IS_NEW_TASK = true;
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    // At rotation 90 or 270 the close is skipped and the activity stays open, though the
	    // result set beforehand is kept.
	    if(display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180)
	    {
	    	super.finish();
	    }
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.imgScrollUp:
			{
				// Stops at the first page; the pager's page listener then updates currentGraph,
				// the title and the arrows.
				if(currentGraph != 0)
				{
					pager.setCurrentItem(currentGraph - 1);
				}
			}	break;
			case R.id.imgScrollDown:
			{
				// Stops at the last page (index 3).
				if(currentGraph != 3)
				{
					pager.setCurrentItem(currentGraph + 1);
				}
			}	break;
		}
	}
	
	@Override
	protected void onResume()
	{
		// mBleApi is inherited from the base activity; the connection is dropped before scanning
		// restarts, so each resume begins from a fresh scan.
		super.onResume();
		if(mBleApi != null)
		{
			mBleApi.forceDisconnect();
			mBleApi.startScanning();
		}
		// Registered in onResume and unregistered in onPause, so bus events reach this activity
		// only while it is in the foreground.
		BleApi.getNotificationInstance().register(this);
	}
		
	@Override
	protected void onPause()
	{
		super.onPause();
		if(mBleApi != null)
		{
			mBleApi.forceDisconnect();
			mBleApi.stopScanning();
		}
		BleApi.getNotificationInstance().unregister(this);
	}
	
	/**
	 * Reloads all five titles from resources, picks the title for the current page as onCreate
	 * does, and calls updateView on every fragment; the work runs on the UI thread because it
	 * touches views.
	 */
	@Subscribe
	public void onUpdateLandscapeGraph(UpdateOtherScreenEvent event)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Clears the shared flag because the update is being applied here.
				Constants.isScaleLandscapeGraphNeedToUpdate = false;

				scaleTitles[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.graph_weight_kg);
				scaleTitles[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.graph_weight_lb);
				scaleTitles[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BodyfatGraph_YAxis_Title);
				scaleTitles[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.WaterGraph_YAxis_Title);
				scaleTitles[4] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.MuscleGraph_YAxis_Title);

				if(currentGraph == 0)
				{
					if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
					{
						txtGraphType.setText(scaleTitles[WEIGHT_CHART]);
					}
					else if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					{
						txtGraphType.setText(scaleTitles[WEIGHT_CHART + 1]);
					}
				}
				else
				{
					txtGraphType.setText(scaleTitles[currentGraph + 1]);
				}

				weightChartLandscapeFragment.updateView();
				bodyFatChartLandscapeFragment.updateView();
				waterChartLandscapeFragment.updateView();
				muscleChartLandscapeFragment.updateView();
			}
		});
	}

	/**
	 * Refreshes all four fragments' graphs at once so hidden pages are current when the user pages
	 * to them.
	 */
	@Subscribe
	public void onUpdateGraph(UpdateScaleLandscapeGraphEvent event)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Constants.isScaleLandscapeGraphNeedToUpdate = false;
				weightChartLandscapeFragment.refreshGraphOnNotification();
				bodyFatChartLandscapeFragment.refreshGraphOnNotification();
				waterChartLandscapeFragment.refreshGraphOnNotification();
				muscleChartLandscapeFragment.refreshGraphOnNotification();
			}
		});
	}
	
	/**
	 * On the first connection, takes the singleton dialog and shows it with the data-transfer
	 * message; justShown prevents a second show call in the same pass. On later connections the
	 * kept dialog is shown again if it is hidden. Orientation is locked to landscape for the
	 * transfer and scanning stops.
	 */
	@Subscribe
	public void onAS80DeviceConnected(AS80DeviceConnectedSuccessfully event)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean justShown = false;
				if(progressDialog == null)
				{
					progressDialog = GIFHorizontalProgressDialog.getInstance();
					if(progressDialog != null && !progressDialog.isVisible() && !isFinishing() && !isDestroyed())
					{
						progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BM85_DataTransfer));
						progressDialog.setCancelable(false);
						progressDialog.show(getFragmentManager(), TAG);
						justShown = true;
					}
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				if(!justShown && !progressDialog.isVisible())
				{
					progressDialog.show(getFragmentManager(), TAG);
				}
				if(mBleApi != null)
				{
					mBleApi.stopScanning();
				}
			}
		});
	}

	/**
	 * Acts only when the dialog is showing: it dismisses the dialog, releases the orientation lock
	 * set on connect, and restarts scanning; a disconnect with no dialog showing changes nothing.
	 */
	@Subscribe
	public void onAS80DeviceDisconnected(AS80DeviceDisconnected event)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if(progressDialog != null && progressDialog.isVisible())
				{
					progressDialog.dismiss();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					if(mBleApi != null)
					{
						mBleApi.startScanning();
					}
				}
			}
		});
	}

	/**
	 * Same refresh as onUpdateGraph, triggered by a weight landscape event from the healthcoach
	 * events package.
	 */
	@Subscribe
	public void onUpdateLandscapeGraph(UpdateWeightLandscapeEvent event)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Constants.isScaleLandscapeGraphNeedToUpdate = false;
				weightChartLandscapeFragment.refreshGraphOnNotification();
				bodyFatChartLandscapeFragment.refreshGraphOnNotification();
				waterChartLandscapeFragment.refreshGraphOnNotification();
				muscleChartLandscapeFragment.refreshGraphOnNotification();
			}
		});
	}

}
