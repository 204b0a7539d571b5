package com.cydezo.healthcoach.overview;

import android.os.AsyncTask;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeightFragmentNew extends Fragment implements View.OnClickListener {

  private String currentGraphModeText;
  private String currentGraph;//for day/WEEK/MONTH selection
  private String currentGraphType;
  private int currentGraphMode;
  private int currentTab;
  private boolean isGraphReset;
  private int[]  bmiBodyfatColors = new int[4];
  private int[]  waterMuscleColors = new int[3];
  private int[]  bmiBodyfatImages = new int[4];
  private int[]  waterMuscleImages = new int[3];
  private int goal;
  /**
   * One list of periods per view mode; currentTab indexes the list that matches
   * currentGraphModeText.
   */
  private ArrayList<GraphDateClass> graphDateClassesForDay,graphDateClassesForWeek,graphDateClassesForMonth,graphDateClassesForYear;


  /**
   * The arrays are indexed by band, lowest first: four bands for BMI and body fat, three for water
   * and muscle. They hold resource ids, not resolved colours, and must be filled before the status
   * methods run, otherwise those methods return 0.
   */
  private void initializeStatusColors()
  {
    bmiBodyfatColors[0]     = R.color.overview_status_low_value_1;
    bmiBodyfatColors[1]     = R.color.overview_status_medium_value_1;
    bmiBodyfatColors[2]     = R.color.overview_status_high_value_1;
    bmiBodyfatColors[3]     = R.color.overview_status_veryhigh_value_1;

    bmiBodyfatImages[0]     = R.drawable.lowvalueindicator;
    bmiBodyfatImages[1]     = R.drawable.indicator_normal;
    bmiBodyfatImages[2]     = R.drawable.highvalueindicator;
    bmiBodyfatImages[3]     = R.drawable.indicator_high;

    waterMuscleColors[0]    = R.color.overview_status_low_value_2;
    waterMuscleColors[1]    = R.color.overview_status_medium_value_2;
    waterMuscleColors[2]    = R.color.overview_status_high_value_2;

    waterMuscleImages[0]    = R.drawable.lowvalueindicator;
    waterMuscleImages[1]    = R.drawable.normalvalueindicator;
    waterMuscleImages[2]    = R.drawable.indicator_normal;
  }
  /**
   * Returns a colour resource id for the value's band. Bands include their upper edge, a zero
   * value always gets the lowest colour, and an unrecognised type returns 0.
   */
  public int getColorForStatus(double yValue, String graphType)
  {
    int color = 0;
    GewichtCalculations gewichtCalculations = GewichtCalculations.getInstance();

    if(yValue!=0)
    {
      if ("Bodyfat".equals(graphType)) {
        double[][] bodyFatRange = gewichtCalculations.getBodyfatRange();
        if (yValue >= 0.0 && yValue <= bodyFatRange[0][3]) {
          color = bmiBodyfatColors[0];
        } else if (yValue > bodyFatRange[0][3] && yValue <= bodyFatRange[0][12]) {
          color = bmiBodyfatColors[1];
        } else if (yValue > bodyFatRange[0][12] && yValue <= bodyFatRange[0][21]) {
          color = bmiBodyfatColors[2];
        } else if (yValue > bodyFatRange[0][21]) {
          color = bmiBodyfatColors[3];
        }
      } else if ("BMI".equals(graphType)) {
        double[][] bmiRange = gewichtCalculations.getBmiRange();
        if (yValue >= 0.0 && yValue <= bmiRange[0][3]) {
          color = bmiBodyfatColors[0];
        } else if (yValue > bmiRange[0][3] && yValue <= bmiRange[0][12]) {
          color = bmiBodyfatColors[1];
        } else if (yValue > bmiRange[0][12] && yValue <= bmiRange[0][21]) {
          color = bmiBodyfatColors[2];
        } else if (yValue > bmiRange[0][21]) {
          color = bmiBodyfatColors[3];
        }
      } else if ("Water".equals(graphType)) {
        double[][] waterRange = gewichtCalculations.getWaterRange();
        if (yValue >= 0.0 && yValue <= waterRange[0][9]) {
          color = waterMuscleColors[0];
        } else if (yValue > waterRange[0][9] && yValue <= waterRange[0][23]) {
          color = waterMuscleColors[1];
        } else if (yValue > waterRange[0][23]) {
          color = waterMuscleColors[2];
        }
      } else if ("Muscle".equals(graphType)) {
        double[][] muscleRange = gewichtCalculations.getMuscleRange();
        if (yValue >= 0.0 && yValue <= muscleRange[0][6]) {
          color = waterMuscleColors[0];
        } else if (yValue > muscleRange[0][6] && yValue <= muscleRange[0][20]) {
          color = waterMuscleColors[1];
        } else if (yValue > muscleRange[0][20]) {
          color = waterMuscleColors[2];
        }
      }}
    else{
      color = bmiBodyfatColors[0];
    }

    return color;
  }
  /**
   * Follows the same ladder as getColorForStatus but returns drawable ids; the two methods must
   * stay in step.
   */
  public int getImageForStatus(double yValue, String graphType)
  {
    int color = 0;
    GewichtCalculations gewichtCalculations = GewichtCalculations.getInstance();

    if(yValue!=0)
    {
      if ("Bodyfat".equals(graphType)) {
        double[][] bodyFatRange = gewichtCalculations.getBodyfatRange();
        if (yValue >= 0.0 && yValue <= bodyFatRange[0][3]) {
          color = bmiBodyfatImages[0];
        } else if (yValue > bodyFatRange[0][3] && yValue <= bodyFatRange[0][12]) {
          color = bmiBodyfatImages[1];
        } else if (yValue > bodyFatRange[0][12] && yValue <= bodyFatRange[0][21]) {
          color = bmiBodyfatImages[2];
        } else if (yValue > bodyFatRange[0][21]) {
          color = bmiBodyfatImages[3];
        }
      } else if ("BMI".equals(graphType)) {
        double[][] bmiRange = gewichtCalculations.getBmiRange();
        if (yValue >= 0.0 && yValue <= bmiRange[0][3]) {
          color = bmiBodyfatImages[0];
        } else if (yValue > bmiRange[0][3] && yValue <= bmiRange[0][12]) {
          color = bmiBodyfatImages[1];
        } else if (yValue > bmiRange[0][12] && yValue <= bmiRange[0][21]) {
          color = bmiBodyfatImages[2];
        } else if (yValue > bmiRange[0][21]) {
          color = bmiBodyfatImages[3];
        }
      } else if ("Water".equals(graphType)) {
        double[][] waterRange = gewichtCalculations.getWaterRange();
        if (yValue >= 0.0 && yValue <= waterRange[0][9]) {
          color = waterMuscleImages[0];
        } else if (yValue > waterRange[0][9] && yValue <= waterRange[0][23]) {
          color = waterMuscleImages[1];
        } else if (yValue > waterRange[0][23]) {
          color = waterMuscleImages[2];
        }
      } else if ("Muscle".equals(graphType)) {
        double[][] muscleRange = gewichtCalculations.getMuscleRange();
        if (yValue >= 0.0 && yValue <= muscleRange[0][6]) {
          color = waterMuscleImages[0];
        } else if (yValue > muscleRange[0][6] && yValue <= muscleRange[0][20]) {
          color = waterMuscleImages[1];
        } else if (yValue > muscleRange[0][20]) {
          color = waterMuscleImages[2];
        }
      }}
    else{
      color = bmiBodyfatImages[0];
    }

    return color;
  }
  /**
   * Spreads a band index over fixed segments: quarters starting at 0, 25, 50 and 75 for Bodyfat
   * and BMI, thirds starting at 0, 33 and 66 for Water and Muscle. For example, Bodyfat index 5
   * gives (5-3)*3+25 = 31, and Water index 15 gives (15-9)*2+33 = 45. The band edges (3, 12, 21;
   * 9, 23; 6, 20) must match those used in getColorForStatus.
   */
  public int getPercentageForStatus(double yValue, String graphType)
  {
    int range = getRangeForStatusSeekbar(yValue,graphType);
    // values outside the known bands fall back to the raw range index
    int percent = range;

    if ("Bodyfat".equals(graphType) || ("BMI".equals(graphType)))
    {

      if(range<=3)
      {
        if(range == 0)
          percent = 0;
        else if(range == 3)
          percent =24;
        else
          percent = range*8;
      }
      else if(range > 3 && range <= 12 )
      {
        if(range == 4)
          percent = 25;
        else if(range == 12)
          percent =49;
        else
          percent = (range-3)*3+25;

      }
      else if(range > 12 && range <= 21 )
      {
        if(range == 13)
          percent = 50;
        else if(range == 21)
          percent =74;
        else
          percent = (range-12)*3+50;
      }
      else if(range >21 && range <= 30 )
      {
        if(range == 22)
          percent = 75;
        else if(range == 30)
          percent =99;
        else
          percent = (range-21)*3+75;
      }
    }
    else if ("Water".equals(graphType))
    {
      if(range<=9)
      {
        if(range == 0)
          percent = 0;
        else if(range == 9)
          percent =32;
        else
          percent = range*3;

      }
      else if(range > 9 && range <= 23 )
      {
        if(range == 10)
          percent = 33;
        else if(range == 23)
          percent =65;
        else
          percent = (range-9)*2+33;
      }
      else if(range > 23 && range <= 30 )
      {
        if(range == 24)
          percent = 66;
        else if(range == 30)
          percent =98;
        else
          percent = (range-23)*4+66;
      }
    }
    else if ("Muscle".equals(graphType))
    {

      if(range<=6)
      {
        if(range == 0)
          percent = 0;
        else if(range == 6)
          percent =32;
        else
          percent = range*3;

      }
      else if(range > 6 && range <= 20 )
      {
        if(range == 7)
          percent = 33;
        else if(range == 20)
          percent =65;
        else
          percent = (range-6)*2+33;
      }
      else if(range > 20 && range <= 30 )
      {
        if(range == 21)
          percent = 66;
        else if(range == 30)
          percent =98;
        else
          percent = (range-20)*4+66;
      }
    }

    return percent ;
  }

  /**
   * Maps a value to a band index in row 0 of the type's range table. Index i means range[0][i-1]
   * <= yValue < range[0][i], 30 means above the last entry, and -1 means an unrecognised graph
   * type. A value at or below zero, or one exactly equal to the last entry, leaves the index at 0.
   */
  public int getRangeForStatusSeekbar(double yValue, String graphType)
  {
    int i;
    GewichtCalculations gewichtCalculations = GewichtCalculations.getInstance();

    double [][] range = null;
    int range_index = -1;
    boolean rangeAllocated = false;
    if("Bodyfat".equals(graphType))
    {
      range = gewichtCalculations.getBodyfatRange();
      range_index = 0;
      rangeAllocated = true;
    }
    else if("BMI".equals(graphType))
    {
      range = gewichtCalculations.getBmiRange();
      range_index = 0;
      rangeAllocated = true;
    }
    else if("Water".equals(graphType))
    {
      range = gewichtCalculations.getWaterRange();
      range_index = 0;
      rangeAllocated = true;
    }
    else if("Muscle".equals(graphType))
    {
      range = gewichtCalculations.getMuscleRange();
      range_index = 0;
      rangeAllocated = true;
    }
    if(rangeAllocated)
    {
      // range_index selects row 0 while this loop runs and is then overwritten with the result, so
      // every assignment must be followed at once by break; otherwise the next pass would read a
      // different row.
      for(i = 0; i < range[range_index].length; i++)
      {
        if( 0 == i )
        {
          if(yValue > 0 && (yValue < range[range_index][i]))
          {
            range_index = i;
            break;
          }
        }
        else
        {
          if((yValue >= range[range_index][i-1]) && (yValue < range[range_index][i]))
          {
            range_index = i;
            break;
          }
          else if( i == (range[range_index].length - 1))
          {
            if((yValue > range[range_index][range[range_index].length - 1]))
            {
              range_index = 30;
              break;
            }
          }
        }
      }
    }
    return range_index;
  }


      /**
       * Rounds the stored target in the user's unit to a whole number, so 72.5 kg becomes 73. If
       * METRIC_FORMAT is neither metric nor imperial, goal and targetValue keep their previous
       * values.
       */
      private void setGoalValue() {
        double userGoal = 0.0;
        double userGoalInLBS = 0.0;
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
          userGoal = Constants.currentUserWeightSettings.getTargetWeightKG() / 2.2046;
          userGoalInLBS = Constants.currentUserWeightSettings.getTargetWeightLB();
        } else {
          userGoal = Constants.currentUserWeightSettings.getTargetWeightKG();
          userGoalInLBS = Constants.currentUserWeightSettings.getTargetWeightLB();
        }
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
          //apply some rounding here
          goal = (int) Math.round(userGoal);
          targetValue = goal;
        }

        else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
          goal = (int) Math.round(userGoalInLBS);
          targetValue = goal;
        }
      }

        boolean isTargetLineDisplay;
  int targetValue;

  /**
   * Starts the chart in week view. The fetch runs on the shared thread pool, so it may run
   * alongside other fetch tasks.
   */
  private void loadChart()
  {
    isTargetLineDisplay=true;
    currentGraphModeText = "Week";
    currentGraphMode = 1;
    isGraphReset = true;
    currentGraph = "Week";
    currentGraphMode=-1;

    // The task receives the graph type first and the period name second.
    String[] params = {currentGraphType,"Week"};
    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);

  }
    public void fillData(String graphType) {
      // A new formatter is made on each call because SimpleDateFormat keeps mutable state;
      // Locale.ENGLISH keeps digits and separators fixed.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
      String startDate = "", endDate = "";
      // Mode names are matched exactly and case-sensitively, with "MONTH" in upper case.
      // currentGraphModeText must be non-null, and currentTab must be a valid index into the
      // chosen list.
      if (currentGraphModeText.equals("Day")) {
        if (graphDateClassesForDay != null && graphDateClassesForDay.size() > 0) {
          try {
            // Parsing and then formatting rewrites the stored date as yyyy-MM-dd. If parsing
            // fails, a date stays empty and the fetch below is skipped.
            startDate = sdf.format(sdf.parse(graphDateClassesForDay.get(currentTab).getStartDate()));
            endDate = sdf.format(sdf.parse(graphDateClassesForDay.get(currentTab).getEndDate()));
          } catch (ParseException e) {
            e.printStackTrace();
          }
        } else {
          Calendar cal = Calendar.getInstance();
          endDate = sdf.format(cal.getTime());
          startDate = sdf.format(cal.getTime());
        }
      } else if (currentGraphModeText.equals("Week")) {

        if (graphDateClassesForWeek != null && graphDateClassesForWeek.size() > 0) {
          try {
            startDate = sdf.format(sdf.parse(graphDateClassesForWeek.get(currentTab).getStartDate()));
            endDate = sdf.format(sdf.parse(graphDateClassesForWeek.get(currentTab).getEndDate()));
          } catch (ParseException e) {
            e.printStackTrace();
          }
        } else {
          Calendar cal = Calendar.getInstance();
          endDate = sdf.format(cal.getTime());
          // Calendar is lenient by default, so a negative day rolls back into the previous month:
          // on the 3rd, day 3-7 = -4 lands seven days earlier in the month before.
          cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 7);
          startDate = sdf.format(cal.getTime());
        }
      } else if (currentGraphModeText.equals("MONTH")) {
        if (graphDateClassesForMonth != null && graphDateClassesForMonth.size() > 0) {
          try {
            startDate = sdf.format(sdf.parse(graphDateClassesForMonth.get(currentTab).getStartDate()));
            endDate = sdf.format(sdf.parse(graphDateClassesForMonth.get(currentTab).getEndDate()));
          } catch (ParseException e) {
            e.printStackTrace();
          }
        } else {
          Calendar cal = Calendar.getInstance();
          // The end date is the last day of the current month.
          cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
          endDate = sdf.format(cal.getTime());
          cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
          int last = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
          cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - last + 1);
          startDate = sdf.format(cal.getTime());
        }
      } else if (currentGraphModeText.equals("Year")) {
        if (graphDateClassesForYear != null && graphDateClassesForYear.size() > 0) {
          try {
            startDate = sdf.format(sdf.parse(graphDateClassesForYear.get(currentTab).getStartDate()));
            endDate = sdf.format(sdf.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
          } catch (ParseException e) {
            e.printStackTrace();
          }
        } else {
          Calendar cal = Calendar.getInstance();
          // The month is set before the day so that the day maximum is taken in December, giving
          // the last day of the year; the start likewise becomes the first of January.
          cal.set(Calendar.MONTH, cal.getActualMaximum(Calendar.MONTH));
          cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
          endDate = sdf.format(cal.getTime());
          cal.set(Calendar.MONTH, cal.getActualMinimum(Calendar.MONTH));
          cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
          startDate = sdf.format(cal.getTime());
        }
      }

      if (!startDate.equals("") && !endDate.equals("")) {
        // Fetch the graph data for the selected period.
        GraphDataClass graphData = new GraphDataClass();
        graphData.setType(currentGraphModeText);
        graphData.setCurrentGraphMode(currentGraphMode);
        graphData.setStartDate(startDate);
        graphData.setEndDate(endDate);
        // Only these four names are copied; any other value leaves the graph type of the request
        // unset.
        if (graphType.equals("Weight"))
          graphData.setGraphType("Weight");
        else if (graphType.equals("Bodyfat"))
          graphData.setGraphType("Bodyfat");
        else if (graphType.equals("Water"))
          graphData.setGraphType("Water");
        else if (graphType.equals("Muscle"))
          graphData.setGraphType("Muscle");
        new FetchGraphDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphData);
      }
    }


}
