package com.cydezo.healthcoach.navigation;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.PDFDocument;
import com.cydezo.util.Utilities;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment that writes water and temperature sections into a PDFDocument. It uses the range typed
 * into the start and end date fields.
 */
public class ExportFragment extends BaseFragment implements View.OnClickListener , OnDateSetListener, OnDateCancelListener {
	
    private String TAG = ExportFragment.class.getSimpleName();
    
    private final Logger log = LoggerFactory.getLogger(ExportFragment.class);
    
	/**
	 * This one field is reassigned at each parse or format step, and every method rebuilds it
	 * before use, so earlier state never matters.
	 */
	private SimpleDateFormat dateFormat = null ;
	private MoreDataHelper mMoreDataHelper = null;
	private EditText lbl_EndDate;
	private EditText lbl_StartDate;
	
    
    /**This method would add water details to PDF
     * @param document form which has the PDF doc details.*/
    private void addWaterDetails(PDFDocument document)
    {
    	//Convert date to yyyy-MM-dd HH:mm:ss format
    	String strtDate = lbl_StartDate.getText().toString();
    	String eDate = lbl_EndDate.getText().toString();
		// The date fields hold text in Constants.DATE_FORMAT. The query takes "yyyy-MM-dd
		// HH:mm:ss" strings, so each date is parsed and reformatted. A field that fails to parse
		// throws ParseException, and then nothing is added to the document.
		dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		try 
		{
			Date dt1 = (Date) dateFormat.parse(strtDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			strtDate = dateFormat.format(dt1);
			// The field still holds the output pattern here, so it must be switched back before
			// parsing the end date.
			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			Date dt2 = (Date) dateFormat.parse(eDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			eDate = dateFormat.format(dt2);
			//Converted start date and end date to string in the form yyyy-MM-dd HH:mm:ss
			
			//Getting water measurements and checking for manually added value
			boolean isManual=false;
			
			//get list of all water records
			if (mMoreDataHelper == null)
	        {
	        	// Without a data helper the method returns before writing anything, including the
	        	// blank lines and the title.
	        	return;
	        }
			
			ArrayList<WaterMeasurements> waterMeasurements = mMoreDataHelper.getWaterMeasurementListStartDate(strtDate, eDate);
			// A null or empty list adds no section at all, not even a title.
			if(waterMeasurements != null && waterMeasurements.size() > 0)
			{
				// Three empty lines separate this section from whatever precedes it.
				document.addEmptyLine(3);
	    		// Three equal widths, one per column. The row count must stay at 3 to match cols.
	    		float[] colWidth =  new float[]{5, 5, 5};
	    		
	    		PDFDocument.PDFTableRow row1 = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_water), 
						new PDFDocument.PDFTableColumn[]{ new PDFDocument.PDFTableColumn(getResources().getString(R.string.water_overview).toUpperCase(), Paint.Align.LEFT,
	    								Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.WHITE, (float) getResources().getInteger(R.integer.pdf_title_textSize))
	    		});
	    		
	    		// The title is a one-row table of its own. Category and column widths are set only
	    		// after it, before the data table.
	    		document.createTable(false, new PDFDocument.PDFTableRow[]{row1});
	    		document.setCurrentCategory(Enumeration.DeviceClasses.WaterClass.getValue());
	    		document.setCurrentColWidth(colWidth);
	    		
	    		// Slot 0 holds the header row, so measurement n lands in slot n + 1. Both branches
	    		// increment iIndex before writing, which fills every slot up to size().
	    		PDFDocument.PDFTableRow[] rows = new PDFDocument.PDFTableRow[waterMeasurements.size() + 1];

	    		PDFDocument.PDFTableColumn[] cols = new PDFDocument.PDFTableColumn[3];
	    		
	    		//Initialize the first row
	    		cols[0] =  new PDFDocument.PDFTableColumn(getResources()
	    				.getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date), 
	    				Paint.Align.LEFT, 
	    				Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		String unit;
	    		// The header unit depends on Constants.METRIC_FORMAT.
	    		if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
	    		{
	    			unit=getResources().getString(R.string.liter_unit);
	    		}
	    		else
	    		{
	    			unit=getResources().getString(R.string.imp_unit);
	    		}
	    		cols[1] = new PDFDocument.PDFTableColumn(unit, 
	    				Paint.Align.CENTER,
	    				Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		
	    		cols[2] = new PDFDocument.PDFTableColumn(getResources().getString(R.string.lbl_target), 
	    				Paint.Align.RIGHT, 
	    				Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		
	    		rows[0] = new PDFDocument.PDFTableRow(cols);
	    		
	    		int iIndex = 0;
	    		for(WaterMeasurements w: waterMeasurements)
	    		{
	    			// Rows with a device id above 0 get a grey background and set isManual, which
	    			// later adds the legend.
	    			if(w.getDeviceId() > 0)
	    			{
	    				String tempTarget = "00 %";
	    				iIndex++;
	    				// Percent of target in whole numbers, truncated by integer division. 6 of
	    				// 8 glasses gives 600 / 8 = 75, shown as "75 %". A target of 0 falls back
	    				// to 10, so 3 glasses gives "30 %". Values under 10 get a leading zero (1
	    				// of 12 gives 8, shown as "08 %"), 0 keeps "00 %", and values over 100 are
	    				// printed as they are (12 of 8 gives "150 %").
	    				int pVal = ((w.getGlassesConsumed() * 100) / (w.getTargetGlasses() != 0 ? w.getTargetGlasses() : 10));
						if(pVal != 0)
						{
							tempTarget = pVal < 10 ? "0" + pVal + " %": pVal + " %";
						}
						
						cols = new PDFDocument.PDFTableColumn[3];
						
						//First col contains Date
						cols[0] = new PDFDocument.PDFTableColumn(getDateTime(w.getMeasurementDate(), 1), 
								Paint.Align.LEFT,
								Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
						
						//second col contains water Consumed
						String waterCons = String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), Utilities.getUnitWaterFromGlassesConsumed(w.GlassesConsumed)));
						// Glasses are converted to a water amount first, then formatted for the
						// current locale.
						cols[1] = new PDFDocument.PDFTableColumn(waterCons,
								Paint.Align.CENTER,
								Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
						//Third col has target
						cols[2] = new PDFDocument.PDFTableColumn(tempTarget, 
								Paint.Align.RIGHT,
								Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
						
						//Rows coming from a device are highlighted in grey
						rows[iIndex] = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_grey), cols);
						isManual=true;
	    			}
	    			else
	    			{
	    				iIndex++;

	    				String tempTarget = "00 %";
	    				// Same percent rule as the other branch: 0 glasses or a 0 result prints
	    				// "00 %", and a 0 target counts as 10.
	    				int pVal = w.getGlassesConsumed() * 100
	    						/ (w.getTargetGlasses() != 0 ? w.getTargetGlasses()
	    								: 10);
	    				if (pVal != 0) {
							tempTarget = pVal < 10 ? "0" + pVal + " %" : pVal + " %";
						}
	    				
	    				cols = new PDFDocument.PDFTableColumn[3];
	    				
	    				//First col contains Date
	    				cols[0] =  new PDFDocument.PDFTableColumn(getDateTime(w.getMeasurementDate(), 1), 
	    						Paint.Align.LEFT,
	    						Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				//second col contains water Consumed
	    				String waterCons="";
	    				
	    				if(Constants.METRIC_FORMAT.equals(Constants.METRIC)){
	    					waterCons= String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), Utilities.getUnitWaterFromGlassesConsumed(w.GlassesConsumed)));
						}
						else{
							
							waterCons= String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), Utilities.getUnitWaterFromGlassesConsumed(w.GlassesConsumed)));
						}
	    				cols[1] = new PDFDocument.PDFTableColumn(waterCons,
	    						Paint.Align.CENTER,
	    						Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				//Third col has target
	    				cols[2] = new PDFDocument.PDFTableColumn(tempTarget, 
	    						Paint.Align.RIGHT,
	    						Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				rows[iIndex] = new PDFDocument.PDFTableRow(cols);
	    				
	    			}
	    		}
	    		
	    		document.createTable(colWidth, rows);
	    		// The legend appears only when at least one row was drawn grey. It uses the same
	    		// grey, so it matches those rows.
	    		if(isManual)
				{
					Paint highLightBackGroundColor = new Paint();
	    			highLightBackGroundColor.setColor(getResources().getColor(R.color.hfy_grey));
					document.addTextHighlight(getResources().getString(R.string.Added_manually), 
							getResources().getInteger(R.integer.pdf_content_textSize), 
							"fonts/FreeSans.ttf", 
							Color.BLACK, 
							highLightBackGroundColor);
				}

			}
		} 
		catch (ParseException e) 
		{
			// The parse failure goes to both logcat and the app logger. Only this section is
			// skipped and the export goes on.
			Log.e(TAG, "unable to parse date", e);
			log.error(TAG + " --> unable to parse date - ", e);
		}
    }
    
	
	/**This method would add temperature details to PDF
     * @param document form which has the PDF doc details.*/
    private void addTempDetails(PDFDocument document)
    {
    	//Convert date to yyyy-MM-dd HH:mm:ss format
    	String strtDate = lbl_StartDate.getText().toString();
    	String eDate = lbl_EndDate.getText().toString();
		// Same conversion as for water: input is Constants.DATE_FORMAT, the query needs
		// "yyyy-MM-dd HH:mm:ss".
		dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		try 
		{
			Date dt1 = (Date) dateFormat.parse(strtDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			strtDate = dateFormat.format(dt1);
			// Switch back to the input pattern before parsing the end date.
			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			Date dt2 = (Date) dateFormat.parse(eDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			eDate = dateFormat.format(dt2);
			//Converted start date and end date to string in the form yyyy-MM-dd HH:mm:ss
			
			//Getting temperature measurements and checking for manually added value
			boolean isManual=false;
			
			//get list of all temperature records
			if (mMoreDataHelper == null)
	        {
	        	// Without a data helper nothing is written for temperature.
	        	return;
	        }
			
			ArrayList<TemperatureMeasurements> tempMeasurements = mMoreDataHelper.getTempMeasurementListStartDate(strtDate, eDate);
			// A null or empty list adds no temperature section.
			if(tempMeasurements != null && tempMeasurements.size() > 0)
			{
				document.addEmptyLine(3);
	    		// Five widths for the five columns: date, time, value, mode icon, range icon.
	    		float[] colWidth = new float[] {2.5f, 2.3f,  2.1f, 2.1f, 2};
	    		
	    		PDFDocument.PDFTableRow row1 = new PDFDocument.PDFTableRow(
								getResources().getColor(R.color.hfy_temp),
								new PDFDocument.PDFTableColumn[] { new PDFDocument.PDFTableColumn(getResources()
	    								.getString(R.string.tempreture_overview).toUpperCase(), Paint.Align.LEFT,
	    								Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), 
	    								Color.WHITE, (float) getResources().getInteger(R.integer.pdf_title_textSize))
	    		});
	    		
	    		// The title table comes before the category and column widths are set for the data
	    		// table.
	    		document.createTable(false, new PDFDocument.PDFTableRow[]{row1});
	    		document.setCurrentCategory(Enumeration.DeviceClasses.TemperatureClass.getValue());
	    		document.setCurrentColWidth(colWidth);
	    		
	    		// Slot 0 is the header, and measurement n goes to slot n + 1, as in the water
	    		// table.
	    		PDFDocument.PDFTableRow[] rows = new PDFDocument.PDFTableRow[tempMeasurements.size() + 1];

	    		PDFDocument.PDFTableColumn[] cols = new PDFDocument.PDFTableColumn[5];
	    		
	    		//Initialize the first row
	    		cols[0] =  new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		cols[1] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Time), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		cols[2] = new PDFDocument.PDFTableColumn(getResources().getString(R.string.dialog_tempreture_title), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		cols[3] = new PDFDocument.PDFTableColumn(getResources().getString(R.string.tempreture_data_list_header_mode_export), Paint.Align.CENTER, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		cols[4] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_range), Paint.Align.CENTER, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));

	    		rows[0] = new PDFDocument.PDFTableRow(cols);
	    		
	    		int iIndex = 0;
	    		for(TemperatureMeasurements t: tempMeasurements)
	    		{
	    			// Rows with a device id above 0 are drawn grey and set isManual.
	    			if(t.getDeviceId() > 0)
	    			{
	    				iIndex++;
	    				cols = new PDFDocument.PDFTableColumn[5];
	    				
	    				//First col contains Date
	    				cols[0] = new PDFDocument.PDFTableColumn(
										getDateTime(t.getMeasurementDate(), 1),
										Paint.Align.LEFT, Typeface.createFromAsset(
												getActivity().getAssets(),
												"fonts/FreeSans.ttf"));
	    				
	    				//second col contains Time
	    				cols[1] = new PDFDocument.PDFTableColumn(
										getDateTime(t.getMeasurementTime(), 0),
										Paint.Align.LEFT, Typeface.createFromAsset(
												getActivity().getAssets(),
												"fonts/FreeSans.ttf"));
	    				
	    					
						//Third col has temp values
						String tempValue = "";
						
						if(Constants.METRIC_FORMAT.equals(Constants.METRIC)){
							tempValue = String.valueOf(GewichtCalculations.getCulturedTemp(getActivity(), t.getFahrenheit()));
						}
						else{
							tempValue = String.valueOf(GewichtCalculations.getCulturedTemp(getActivity(), t.getCelsius()));
						}
	    				cols[2] = new PDFDocument.PDFTableColumn(tempValue,
										Paint.Align.RIGHT,
										Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				//Fourth col contains the mode icon
						cols[3] = new PDFDocument.PDFTableColumn(getTemperatureMode(t), 20, 20, Paint.Align.CENTER);

						Drawable temperatureRange = getTemperatureRange(t);
						
						cols[4] = new PDFDocument.PDFTableColumn(temperatureRange, 10, 10,
										Paint.Align.CENTER);
	    				
	    				//Rows coming from a device are highlighted in grey
	    				rows[iIndex] = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_grey), cols);
	    				
	    				isManual=true;
	    			}
	    			else
	    			{
	    				iIndex++;
	    				cols = new PDFDocument.PDFTableColumn[5];
	    				
	    				//First col contains Date
	    				cols[0] = new PDFDocument.PDFTableColumn(
										getDateTime(t.getMeasurementDate(), 1),
										Paint.Align.LEFT,
										Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				//second col contains time
	    				cols[1] = new PDFDocument.PDFTableColumn(getDateTime(t.getMeasurementTime(),0), 
	    						Paint.Align.LEFT,
	    						Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				
	    					//Third col has temp values
								String tempValue ="";
								if(Constants.METRIC_FORMAT.equals(Constants.METRIC)){
									tempValue = String.valueOf(GewichtCalculations.getCulturedTemp(getActivity(), t.getFahrenheit()));
								}
								else{
									tempValue = String.valueOf(GewichtCalculations.getCulturedTemp(getActivity(), t.getCelsius()));
								}
								cols[2] = new PDFDocument.PDFTableColumn(tempValue,
												Paint.Align.RIGHT,
												Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				//Fourth col contains the mode icon
						cols[3] = new PDFDocument.PDFTableColumn(getTemperatureMode(t),
										20, 20, Paint.Align.CENTER);

						Drawable temperatureRange = getTemperatureRange(t);
						
						cols[4] = new PDFDocument.PDFTableColumn(temperatureRange, 10, 10,
										Paint.Align.CENTER);
	    				
	    				rows[iIndex] = new PDFDocument.PDFTableRow(cols);
	    				
	    			}
	    		}
	    		
	    		document.createTable(colWidth, rows);
	    		// The legend is added only if some row was drawn grey, with the same grey
	    		// background.
	    		if(isManual)
				{
					Paint highLightBackGroundColor = new Paint();
	    			highLightBackGroundColor.setColor(getResources().getColor(R.color.hfy_grey));
					document.addTextHighlight(getResources().getString(R.string.Added_manually), 
							getResources().getInteger(R.integer.pdf_content_textSize), 
							"fonts/FreeSans.ttf", 
							Color.BLACK, 
							highLightBackGroundColor);
				}
			}
		} 
		catch (ParseException e) 
		{
			// On a parse failure the temperature section is skipped and only logged.
			Log.e(TAG, "unable to parse date", e);
			log.error(TAG + " --> unable to parse date - ", e);
		}
    }

}
