package com.cydezo.healthcoach.overview;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.cydezo.healthcoach.helper.ItemTouchHelperAdapter;
import com.cydezo.healthcoach.widget.cs_swipable.SwipeHorizontalMenuLayout;
import com.cydezo.util.BleApi;
import com.cydezo.util.HFYAppCompatActivity;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overview listing one card per device category. Each card opens that category's detail fragment,
 * can be dragged to reorder, and can be swiped to remove.
 */
public class OverviewScreenNew extends Fragment {

    /**
     * Shared by all instances of this fragment. Its size decides whether a shown card may be
     * swiped open to reveal its remove action.
     */
    private static ArrayList<DeviceClassHFY> filteredListData;

    private BleApi mBleApi;


    /**
     * These holders are static and overwritten on every bind of their type. Listeners that read
     * them act on whichever holder of that type was bound last, not on the one whose view was
     * touched.
     */
    private static DataListAdapter.WeightViewHolder weightViewHolder;
    private static DataListAdapter.BloodpressureViewHolder bloodpressureViewHolder;
    private static DataListAdapter.ActivityViewHolder activityViewHolder;
    private static DataListAdapter.SleepViewHolder sleepViewHolder;
    private static DataListAdapter.PulseViewHolder pulseViewHolder;
    private static DataListAdapter.TempretureViewHolder tempretureViewHolder;
    private static DataListAdapter.WaterViewHolder waterViewHolder;

    private ActivityFragmentNew activityFragmentNew;
    private BloodPressureFragmentNew bloodPressureFragmentNew;
    private PulseFragmentNew pulseFragmentNew;
    private SleepFragmentNew sleepFragmentNew;
    private TemperatureFragmentNew temperatureFragmentNew;
    private WaterFragmentNew waterFragmentNew;
    private WeightFragmentNew weightFragmentNew;


    private Vibrator mVibrator;


    /**
     * Keys written during binding are "weight", "bloodpressure", "activity", "sleep", "pulse",
     * "temperature" and "water".
     */
    private HashMap<String, Boolean> chkHashMap;


    /**
     * Binds one card per device category and starts drags through mDragStartListener. It
     * implements ItemTouchHelperAdapter so cards can be reordered by dragging.
     */
    private class DataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
        private final OnStartDragListener mDragStartListener;

        /**
         * Reassigned on each weight, blood pressure or activity bind to that card's swipe layout.
         * The other card types use a local of the same name and leave this field untouched.
         */
        SwipeHorizontalMenuLayout itemView;

        /**
         * Cards are chosen by view type: 0 weight, 1 blood pressure, 3 activity, 4 sleep, 5 pulse,
         * 6 temperature, 7 water. Any other type, 2 included, binds nothing. Every listener below
         * captures the position from bind time, so getItem, hideDataStoreFilterData and
         * removeDeviceClass act on that index until the holder is bound again.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseviewHolder, final int position) {
            if (getItemViewType(position) == 0) {
                weightViewHolder = (WeightViewHolder) baseviewHolder;
                // Only shown cards record their key. Nothing in this method ever puts false, so a
                // key stays true once set.
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("weight", true);
                }
                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The edit flag is raised only while the drag is started and is lowered
                        // again before returning. Anything reading it later sees false unless
                        // another path sets it.
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                // Gives a 50 ms vibration as feedback that the drag has begun. It
                                // is skipped when no vibrator was obtained.
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(weightViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        // Returning false leaves the long press unconsumed, so Android may still
                        // deliver the click when the finger lifts. The flag was already lowered on
                        // the line above, so that click sees edit mode as off.
                        return false;
                    }
                };

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {
                                // Unlike the other categories, opening weight only sets the scale
                                // transfer mode to 0 and does not call forceDisconnect.
                                if (mBleApi != null)
                                    mBleApi.setScaleDataTransferMode(0);
                                ((HFYAppCompatActivity) getActivity()).pushFrg(weightFragmentNew);
                                // The options menu is rebuilt 200 ms after the push rather than at
                                // once, on the main looper, so it reflects the newly pushed
                                // fragment.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            // Tapping a hidden card does not navigate. It passes the bound
                            // position to hideDataStoreFilterData instead.
                            hideDataStoreFilterData(position);
                        }

                        if (Constants.isEditModeChanged) {
                            if (weightViewHolder.lblWeightMeasurementDateTime != null) {
                                String sMeasurementDate = weightViewHolder.lblWeightMeasurementDateTime.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }

                            if (weightViewHolder.lblWeightMeasurementTime != null) {
                                String sMeasurementTime = weightViewHolder.lblWeightMeasurementTime.getText().toString();
                                if (sMeasurementTime.equals("")) {

                                }
                            }
                        }
                    }
                };


                // The second argument matches this card's view type, 0. Only the weight card also
                // calls displaybottomview after removal.
                weightViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDeviceClass(position, 0);
                        displaybottomview();
                    }
                });


                // Both the root layout and the module icon share one long-click and one click
                // listener, so either area starts a drag or opens the detail screen.
                weightViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                weightViewHolder.ivModule.setOnLongClickListener(longClickListener);
                weightViewHolder.ivModule.setOnClickListener(clickListener);
                weightViewHolder.rootLayout.setOnClickListener(clickListener);

                // Logs the filtered list size each time a weight card is bound.
                Log.d("SIZEFILTERDATA", "" + filteredListData.size());


                // A shown card can be swiped only if it is not the only entry. With one entry
                // (size 1) swipe stays off, so the last category cannot be swiped away. Hidden
                // cards are never swipeable.
                if (getItem(position).isShowDevice()) {
                    if (filteredListData.size() > 1) {
                        itemView = (SwipeHorizontalMenuLayout) weightViewHolder.itemView;
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView = (SwipeHorizontalMenuLayout) weightViewHolder.itemView;
                        itemView.setSwipeEnable(false);
                    }

                    // Shown weight card: swipe is configured first, then the live values are
                    // filled in.
                    setWeightDetails();
                } else {
                    itemView = (SwipeHorizontalMenuLayout) weightViewHolder.itemView;
                    itemView.setSwipeEnable(false);
                    // Hidden weight card: swipe is disabled and the fields are filled with default
                    // values instead of measurements.
                    setDefaultValueForWeight();
                }
            } else if (getItemViewType(position) == 1) {
                bloodpressureViewHolder = (BloodpressureViewHolder) baseviewHolder;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("bloodpressure", true);
                }
                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(bloodpressureViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {
                                if (mBleApi != null) {
                                    // The transfer mode is reset and the BLE link is dropped
                                    // before the blood pressure screen opens. Both calls are
                                    // skipped when no BleApi is held.
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(bloodPressureFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }

                        if (Constants.isEditModeChanged) {
                            if (bloodpressureViewHolder.lblBloodpressureMeasurementDateTime != null) {
                                String sMeasurementDate = bloodpressureViewHolder.lblBloodpressureMeasurementDateTime.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }

                            if (bloodpressureViewHolder.lblBloodpressureMeasurementTime != null) {
                                String sMeasurementTime = bloodpressureViewHolder.lblBloodpressureMeasurementTime.getText().toString();
                                if (sMeasurementTime.equals("")) {

                                }
                            }
                        }
                    }
                };


                bloodpressureViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view type 1 is passed with the position. No bottom view refresh
                        // follows here, unlike the weight card.
                        removeDeviceClass(position, 1);
                    }
                });


                bloodpressureViewHolder.ivModule.setOnLongClickListener(longClickListener);
                bloodpressureViewHolder.rootLayout.setOnLongClickListener(longClickListener);

                bloodpressureViewHolder.ivModule.setOnClickListener(clickListener);

                bloodpressureViewHolder.rootLayout.setOnClickListener(clickListener);


                if (getItem(position).isShowDevice()) {
                    // For blood pressure the details are filled before swipe is configured. This
                    // is the reverse of the weight card, and both paths end in the same state.
                    setBloodPressureDetails();
                    if (filteredListData.size() > 1) {
                        // Logs the shown flag and the item name for the multi-entry branch.
                        Log.d("bloodpressureViewHolder", getItem(position).isShowDevice() + "name true" + getItem(position).getName());
                        itemView = (SwipeHorizontalMenuLayout) bloodpressureViewHolder.itemView;
                        itemView.setSwipeEnable(true);
                    } else {
                        Log.d("bloodpressureViewHolder", getItem(position).isShowDevice() + "name false" + getItem(position).getName());
                        itemView = (SwipeHorizontalMenuLayout) bloodpressureViewHolder.itemView;
                        itemView.setSwipeEnable(false);
                    }
                } else {
                    // Hidden blood pressure card gets default values and cannot be swiped.
                    setDefaultValueForBloodPressure();

                    itemView = (SwipeHorizontalMenuLayout) bloodpressureViewHolder.itemView;
                    itemView.setSwipeEnable(false);

                }
            } else if (getItemViewType(position) == 3) {
                activityViewHolder = (ActivityViewHolder) baseviewHolder;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("activity", true);
                }

                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(activityViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {

                                if (mBleApi != null) {
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(activityFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }
                        if (Constants.isEditModeChanged) {
                            if (activityViewHolder.lblActivityMeasurementDate != null) {
                                String sMeasurementDate = activityViewHolder.lblActivityMeasurementDate.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }
                        }
                    }
                };


                activityViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal passes the activity view type, 3, with the bind-time position.
                        removeDeviceClass(position, 3);
                    }
                });

                activityViewHolder.ivModule.setOnLongClickListener(longClickListener);
                activityViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                activityViewHolder.ivModule.setOnClickListener(clickListener);
                activityViewHolder.rootLayout.setOnClickListener(clickListener);

                if (getItem(position).isShowDevice()) {

                    // Shown activity card: details are filled in, then swipe follows the same
                    // more-than-one rule.
                    setActivityDetails();
                    if (filteredListData.size() > 1) {
                        itemView = (SwipeHorizontalMenuLayout) activityViewHolder.itemView;
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView = (SwipeHorizontalMenuLayout) activityViewHolder.itemView;
                        itemView.setSwipeEnable(false);
                    }


                } else {
                    itemView = (SwipeHorizontalMenuLayout) activityViewHolder.itemView;
                    itemView.setSwipeEnable(false);
                    // Hidden activity card: swipe is off and default values are shown.
                    setDefaultValueForActivity();

                }
            } else if (getItemViewType(position) == 4) {
                sleepViewHolder = (SleepViewHolder) baseviewHolder;
                // This final local shadows the adapter field, so binding a sleep card does not
                // change the field's value.
                final SwipeHorizontalMenuLayout itemView = (SwipeHorizontalMenuLayout) sleepViewHolder.itemView;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("sleep", true);
                }

                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(sleepViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {

                                if (mBleApi != null) {
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(sleepFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }
                        if (Constants.isEditModeChanged) {
                            if (sleepViewHolder.lblSleepMeasurementDate != null) {
                                String sMeasurementDate = sleepViewHolder.lblSleepMeasurementDate.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }
                        }
                    }
                };


                sleepViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal passes the sleep view type, 4, with the bind-time position.
                        removeDeviceClass(position, 4);
                    }
                });

                sleepViewHolder.ivModule.setOnLongClickListener(longClickListener);
                sleepViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                sleepViewHolder.ivModule.setOnClickListener(clickListener);
                sleepViewHolder.rootLayout.setOnClickListener(clickListener);


                if (getItem(position).isShowDevice()) {


                    // Shown sleep card: details first, then swipe is enabled only when more than
                    // one entry exists.
                    setSleepDetails();
                    if (filteredListData.size() > 1) {
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView.setSwipeEnable(false);

                    }

                } else {
                    itemView.setSwipeEnable(false);
                    // Hidden sleep card keeps swipe off and shows defaults.
                    setDefaultValueForSleep();

                }
            } else if (getItemViewType(position) == 5) {
                pulseViewHolder = (PulseViewHolder) baseviewHolder;
                // Local swipe layout for the pulse card. It is final so it stays fixed for this
                // bind and leaves the adapter field unchanged.
                final SwipeHorizontalMenuLayout itemView = (SwipeHorizontalMenuLayout) pulseViewHolder.itemView;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("pulse", true);
                }
                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(pulseViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {

                                if (mBleApi != null) {
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(pulseFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }

                        if (Constants.isEditModeChanged) {
                            if (pulseViewHolder.lblPulseMeasurementDate != null) {
                                String sMeasurementDate = pulseViewHolder.lblPulseMeasurementDate.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }
                            if (pulseViewHolder.lblPulseMeasurementTime != null) {
                                String sMeasurementTime = pulseViewHolder.lblPulseMeasurementTime.getText().toString();
                                if (sMeasurementTime.equals("")) {

                                }

                            }

                        }
                    }
                };


                pulseViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal passes the pulse view type, 5, with the bind-time position.
                        removeDeviceClass(position, 5);
                    }
                });


                pulseViewHolder.ivModule.setOnLongClickListener(longClickListener);
                pulseViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                pulseViewHolder.ivModule.setOnClickListener(clickListener);
                pulseViewHolder.rootLayout.setOnClickListener(clickListener);

                if (getItem(position).isShowDevice()) {
                    // Shown pulse card: details first, then swipe depends on the list size.
                    setPulseDetails();
                    if (filteredListData.size() > 1) {
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView.setSwipeEnable(false);

                    }
                } else {
                    itemView.setSwipeEnable(false);
                    // Hidden pulse card keeps swipe off and shows defaults.
                    setDefaultValueForPulse();

                }
            } else if (getItemViewType(position) == 6) {
                tempretureViewHolder = (TempretureViewHolder) baseviewHolder;
                // Local swipe layout for the temperature card. It does not touch the adapter
                // field.
                final SwipeHorizontalMenuLayout itemView = (SwipeHorizontalMenuLayout) tempretureViewHolder.itemView;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("temperature", true);
                }

                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(tempretureViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {

                                if (mBleApi != null) {
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(temperatureFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }

                        if (Constants.isEditModeChanged) {
                            if (tempretureViewHolder.tvTempratureMeasurementDateTime != null) {
                                String sMeasurementDate = tempretureViewHolder.tvTempratureMeasurementDateTime.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }

                            if (tempretureViewHolder.tvTempratureMeasurementTime != null) {
                                String sMeasurementTime = tempretureViewHolder.tvTempratureMeasurementTime.getText().toString();
                                if (sMeasurementTime.equals("")) {

                                }
                            }

                        }
                    }
                };


                tempretureViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal passes the temperature view type, 6, with the bind-time
                        // position.
                        removeDeviceClass(position, 6);
                    }
                });
                tempretureViewHolder.ivModule.setOnLongClickListener(longClickListener);
                tempretureViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                tempretureViewHolder.ivModule.setOnClickListener(clickListener);
                tempretureViewHolder.rootLayout.setOnClickListener(clickListener);


                if (getItem(position).isShowDevice()) {
                    if (filteredListData.size() > 1) {
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView.setSwipeEnable(false);

                    }

                    // Temperature details are filled only after swipe has been set, matching the
                    // weight order.
                    setTemperatureDetails();

                } else {
                    itemView.setSwipeEnable(false);
                    // Hidden temperature card keeps swipe off and shows defaults.
                    setDefaultValueForTemperature();


                }

            } else if (getItemViewType(position) == 7) {
                waterViewHolder = (WaterViewHolder) baseviewHolder;
                // Local swipe layout for the water card. It does not touch the adapter field.
                final SwipeHorizontalMenuLayout itemView = (SwipeHorizontalMenuLayout) waterViewHolder.itemView;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("water", true);
                }

                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(waterViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {
                                if (mBleApi != null) {
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(waterFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }
                        if (Constants.isEditModeChanged) {
                            if (waterViewHolder.lblWaterMeasurementDate != null) {
                                String sMeasurementDate = waterViewHolder.lblWaterMeasurementDate.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }
                        }
                    }
                };


                waterViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal passes the water view type, 7, with the bind-time position.
                        removeDeviceClass(position, 7);
                    }
                });
                waterViewHolder.ivModule.setOnLongClickListener(longClickListener);
                waterViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                waterViewHolder.ivModule.setOnClickListener(clickListener);
                waterViewHolder.rootLayout.setOnClickListener(clickListener);


                if (getItem(position).isShowDevice()) {
                    setWaterDetails();
                    if (filteredListData.size() > 1) {
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView.setSwipeEnable(false);

                    }

                } else {
                    itemView.setSwipeEnable(false);
                    // Hidden water card uses its own hide-category default setter rather than a
                    // plain setDefaultValue variant.
                    setDefaultValueForWaterForHidecategory();


                }

            }
        }

    }
}
