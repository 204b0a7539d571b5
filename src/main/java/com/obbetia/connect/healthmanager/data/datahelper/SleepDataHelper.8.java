package com.obbetia.connect.healthmanager.data.datahelper;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.SleepAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.SleepMeasurements;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/*
 * Use this class to manage sleep detail related interactions with SQLite database.
 */

public class SleepDataHelper {

	/**
	 * Each public method opens the shared database and closes it in finally, only if it is still
	 * open. Any exception raised while querying is logged to both Logcat and this logger and is
	 * not rethrown. The caller then gets the result built so far: an empty or partial list, or 0.
	 */
	private final Logger log = LoggerFactory.getLogger( "api_log" );
	private static final String TAG;

	/**
	 * To get header ranges for sleep graph
	 * 
	 * @param pUserId
	 *            - User identifier
	 * @param mode
	 *            - Selected range ("Day", "Week", "MONTH" or "Year")
	 * @return ArrayList<SleepAverage> - list of header ranges
	 */
	public ArrayList<SleepAverage> getSleepGraphHeaderRanges( int pUserId, String mode ) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		ArrayList<SleepAverage> sleepAverageListQuery = new ArrayList<SleepAverage>();

		try {
			Cursor cursor = null;
			String tableName = "";
			String columns[] = null;
			String selection = "";
			String orderBy = "";

			// Mode names are matched case-sensitively, and the month mode is "MONTH" in capitals.
			// Any other value leaves the table name empty, the query fails, and the method returns
			// an empty list.
			if ( mode.equals( "Day" ) ) {
				tableName = "SleepMaster";
				columns = new String[] { "Date", "date(Date)" };
				// Keeps only rows dated on or after January 1 of the year three years before the
				// current one. In year N the cutoff is (N-3)-01-01, so at most three full past
				// years plus the current year are returned.
				selection = "UserId=" + pUserId + " AND IsDeleted=0" + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
				orderBy = columns[0];
			} else if ( mode.equals( "Week" ) ) {
				tableName = "SleepWeeklyAverages";
				columns = new String[] { "WeekStartDate", "WeekEndDate", "date(WeekStartDate) as Date" };
				orderBy = columns[0];
				selection = "UserId=" + pUserId + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
			} else if ( mode.equals( "MONTH" ) ) {
				tableName = "SleepMonthlyAverages";
				// Builds the first day of the month as yyyy-MM-dd. Prefixing '00' and keeping the
				// last two characters zero-pads the month, so Month 7 gives '07' and Month 12
				// gives '12'. Ordering by this alias keeps months in calendar order across years.
				columns = new String[] { "Month", "Year", "date(Year || '-'" + " || substr('00' || Month, -2, 2)" + " || '-01') AS Date" };
				selection = "UserId=" + pUserId + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
				orderBy = "Date";
			} else if ( mode.equals( "Year" ) ) {
				tableName = "SleepYearlyAverages";
				columns = new String[] { "Year", "date(YEAR || '-01-01') as Date" };
				orderBy = columns[0];
				selection = "UserId=" + pUserId + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
			}

			cursor = sqLiteDatabase.query( tableName, columns, selection, null, null, null, orderBy );

			// A user with no rows in range gets an empty list.
			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst(); // move the cursor to first record

				while ( cursor.isAfterLast() == false ) {
					SleepAverage timelineObject = new SleepAverage();

					if ( mode.equals( "Day" ) ) {

						// For days, the raw stored Date is used, not the trimmed date(Date)
						// column.
						String measurementDate = cursor.getString( cursor.getColumnIndex( columns[0] ) );
						timelineObject.setDate( measurementDate );

					} else if ( mode.equals( "Week" ) ) {

						// For weeks, Date is the alias of date(WeekStartDate), so it holds the
						// week start trimmed to yyyy-MM-dd. The raw start and end values are kept
						// alongside it.
						String date = cursor.getString( cursor.getColumnIndex( "Date" ) );
						timelineObject.setDate( date );

						String weekStartDate = cursor.getString( cursor.getColumnIndex( columns[0] ) );
						timelineObject.setWeekStartDate( weekStartDate );

						String weekEndDate = cursor.getString( cursor.getColumnIndex( columns[1] ) );
						timelineObject.setWeekEndDate( weekEndDate );

					} else if ( mode.equals( "MONTH" ) ) {

						String date = cursor.getString( cursor.getColumnIndex( "Date" ) );
						timelineObject.setDate( date );

						int month = cursor.getInt( cursor.getColumnIndex( columns[0] ) );
						timelineObject.setMonth( month );

						int year = cursor.getInt( cursor.getColumnIndex( columns[1] ) );
						timelineObject.setYear( year );

					} else if ( mode.equals( "Year" ) ) {

						String date = cursor.getString( cursor.getColumnIndex( "Date" ) );
						timelineObject.setDate( date );

						int year = cursor.getInt( cursor.getColumnIndex( columns[0] ) );
						timelineObject.setYear( year );
					}

					sleepAverageListQuery.add( timelineObject );
					cursor.moveToNext();
				}
			}
			cursor.close();

		} catch ( Exception e ) {
			Log.e( TAG, "getSleepGraphHeaderRanges()", e ); //$NON-NLS-1$
			log.error( "getSleepGraphHeaderRanges() - ", e ); //$NON-NLS-1$
		} finally {
			if ( sqLiteDatabase != null && sqLiteDatabase.isOpen() ) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return sleepAverageListQuery;
	}

	/**
	 * To get date for calendar
	 * 
	 * @param userId
	 *            - User identifier
	 * @return ArrayList<String> - list of dates
	 */
	public ArrayList<String> getSleepDates( int userId ) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		ArrayList<String> dates = new ArrayList<String>();
		try {
			String query = "Select DISTINCT Date from SleepMaster where UserId = " + userId + " and IsDeleted=0" + " order by Date";
			Cursor cursor = sqLiteDatabase.rawQuery( query, null );

			if ( cursor.getCount() > 0 ) {

				cursor.moveToFirst(); // move the cursor to first record

				while ( cursor.isAfterLast() == false ) {
					String date = cursor.getString( cursor.getColumnIndex( "Date" ) );
					// Keeps the leading yyyy-MM-dd part of the stored value. DISTINCT compares the
					// full stored value, so two entries on the same day with different times both
					// appear here. A value shorter than ten characters throws, and the dates
					// collected so far are returned.
					dates.add( date.substring( 0, 10 ) );
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch ( Exception e ) {
			Log.e( TAG, "getSleepDates()", e ); //$NON-NLS-1$
			log.error( "getSleepDates() - ", e ); //$NON-NLS-1$
		} finally {
			if ( sqLiteDatabase != null && sqLiteDatabase.isOpen() ) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return dates;
	}

	/**
	 * Fetch latest sleep measurement date time stamps.
	 * 
	 * @param pUserId
	 *            - User identifier
	 * @return ArrayList<GraphData> - list of dates
	 */
	public ArrayList<GraphData> getSleepTimelineHeaderRangesByUserId( int pUserId ) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		ArrayList<GraphData> graphDataListQuery = new ArrayList<GraphData>();
		try {

			String columns[] = new String[] { "SleepMasterId", "Date" };
			String where = "UserId=" + pUserId + " AND IsDeleted = 0";
			String orderBy = "Date";
			// Returns one entry per non-deleted row in ascending date order. There is no DISTINCT,
			// so a day with several rows appears once for each.
			Cursor cursor = sqLiteDatabase.query( "SleepMaster", columns, where, null, null, null, orderBy );

			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst(); // move the cursor to first record

				while ( cursor.isAfterLast() == false ) {
					GraphData timelineObject = new GraphData();
					int sleepMasterId = cursor.getInt( cursor.getColumnIndex( columns[0] ) );
					timelineObject.setSleepMasterId( sleepMasterId );

					String date = cursor.getString( cursor.getColumnIndex( columns[1] ) );
					timelineObject.setDate( date );

					graphDataListQuery.add( timelineObject );
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch ( Exception e ) {
			Log.e( TAG, "getSleepTimelineHeaderRanges()", e ); //$NON-NLS-1$
			log.error( "getSleepTimelineHeaderRanges() - ", e ); //$NON-NLS-1$
		} finally {
			if ( sqLiteDatabase != null && sqLiteDatabase.isOpen() ) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return graphDataListQuery;
	}

	/**
	 * To get various sleep stages data for displaying graph
	 * 
	 * @param stage
	 *            (i.e. selected category)
	 * @param mode
	 *            (i.e. selected segment control)
	 * @param startDate
	 *            - Start date
	 * @param endDate
	 *            - End date
	 * @return ArrayList<SleepAverage> - list of sleep stage Details
	 */
	public ArrayList<SleepAverage> getChartGraphData( String stage, int mode, String startDate, String endDate ) {
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		ArrayList<SleepAverage> sleepAverageList = new ArrayList<SleepAverage>();

		try {
			String tableName = "";
			String where = "";
			String columns[] = null;
			String[] selectionArgs = null;
			// Day, Week and MONTH all read raw rows from SleepMaster within the bounds. Only Year
			// reads the precomputed monthly averages.
			if ( stage.equals( "Day" ) || stage.equals( "Week" ) || stage.equals( "MONTH" ) ) {
				tableName = "SleepMaster";
				columns = new String[] { "DeepSleep", "LightSleep", "VeryLightSleep", "Awake", "Date", "date(Date)" };
				where = "UserId=" + Constants.USER_ID + " AND IsDeleted=0" + " AND Date >= ? AND Date <= ?";
				selectionArgs = new String[] { String.valueOf( startDate ), String.valueOf( endDate ) };
			} else if ( stage.equals( "Year" ) ) {
				tableName = "SleepMonthlyAverages";
				// Parsing and reformatting turns both bounds into zero-padded yyyy-MM-dd so they
				// compare as text against the computed Date column. A month written as 7 becomes
				// 07. Any trailing time part is dropped because parse reads only the leading date.
				// A bound that cannot be parsed throws, and the method returns an empty list.
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd",Locale.ENGLISH );
				Date mDate = sdf.parse(startDate);
				startDate = sdf.format(mDate);
				mDate = sdf.parse(endDate);
				endDate = sdf.format(mDate);
				columns = new String[] { "DeepSleep", "LightSleep", "VeryLightSleep", "Awake", "Year", "Month", "date(Year || " + "'-'" + " || substr('00' || Month, -2, 2)" + " || " + "'-01') AS Date" };
				where = "UserId=" + Constants.USER_ID + " AND Date >= ? AND Date <= ?";
				selectionArgs = new String[] { startDate, endDate };
			}

			// Rows are sorted by Awake descending. For mode 2, and for "Year" with mode 2 or -1,
			// columns[4] (Date for SleepMaster, Year for the monthly averages) breaks ties, also
			// descending. If stage matches none of the four values, columns is still null here and
			// this line throws, so the catch returns an empty list.
			String orderBy = ( mode == 2 || ( stage.equals( "Year" ) && ( mode == 2 || mode == -1 ) ) ) ? columns[3] + " DESC, " + columns[4] + " DESC" : columns[3] + " DESC";

			Cursor cursor = sqLiteDatabase.query( tableName, columns, where, selectionArgs, null, null, orderBy );

			if ( cursor.getCount() > 0 ) {
				cursor.moveToFirst(); // move the cursor to first record

				while ( cursor.isAfterLast() == false ) {
					SleepAverage sleepAverage = new SleepAverage();
					if ( stage.equals( "Day" ) || stage.equals( "Week" ) || stage.equals( "MONTH" ) ) {
						if ( mode == 3 ) {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							int veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep(veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							int year = cursor.getInt( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setYear( year );
						} else if ( mode == 2 ) {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							int veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep(veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							int year = cursor.getInt( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setYear( year );

							int month = cursor.getInt( cursor.getColumnIndex( columns[5] ) );
							sleepAverage.setMonth( month );
						} else {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							double veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep( (int) veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							String date = cursor.getString( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setDate( date );
						}
					} else if ( stage.equals( "Year" ) ) {
						if ( mode == 3 ) {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							int veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep(veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							int year = cursor.getInt( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setYear( year );
						} else if ( mode == 2 || mode == -1 ) {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							double veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep( (int) veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							int year = cursor.getInt( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setYear( year );

							int month = cursor.getInt( cursor.getColumnIndex( columns[5] ) );
							sleepAverage.setMonth( month );
						} else {
							double deepSleep = cursor.getDouble( cursor.getColumnIndex( columns[0] ) );
							sleepAverage.setDeepSleep( deepSleep );

							double lightSleep = cursor.getDouble( cursor.getColumnIndex( columns[1] ) );
							sleepAverage.setLightSleep( lightSleep );

							int veryLightSleep = cursor.getInt(cursor.getColumnIndex(columns[2] ) );
							sleepAverage.setVeryLightSleep(veryLightSleep);

							double awake = cursor.getDouble( cursor.getColumnIndex( columns[3] ) );
							sleepAverage.setAwake( awake );

							String date = cursor.getString( cursor.getColumnIndex( columns[4] ) );
							sleepAverage.setDate( date );
						}
					}

					sleepAverageList.add( sleepAverage );
					cursor.moveToNext();
				}
			}
			cursor.close();

		} catch ( Exception e ) {
			// Only the exception's text is logged here, without the stack trace the other methods
			// record.
			Log.e( TAG, "getChartGraphData() - " + e );
			log.error( "getChartGraphData() - " + e );
		} finally {
			if ( sqLiteDatabase != null && sqLiteDatabase.isOpen() )
				DatabaseManager.getInstance().closeDatabase();
		}

		return sleepAverageList;
	}

	/**
     * Count number of sleep measurements fetched in a date range.
     *
     * @param startDate - start date of date range
     * @param endDate - end date of date range.
     * @return number of sleep measurements
     */
    public int countSleepMeasurmentsFromStartDateToEndDate(String startDate, String endDate) {

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        int items = 0;
        try {
            Cursor cursor = sqLiteDatabase.query(
                    "SleepMaster", new String[]{"COUNT(*) as count"},
                    "UserId = " + Constants.USER_ID +
                            " AND ifnull(IsDeleted,0) = 0 AND Date >= ? AND Date <= ?",
                    new String[]{String.valueOf(startDate), String.valueOf(endDate)},
                    null, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                if (cursor.moveToFirst()) {
                    // COUNT(*) always yields exactly one row. items keeps its value of 0 only when
                    // the query fails.
                    items = cursor.getInt(cursor.getColumnIndex("count"));
                }
            }
            cursor.close();

        } catch (Exception e) {
            Log.e(TAG, "countSleepMeasurmentsFromStartDateToEndDate()", e);
            log.error("countSleepMeasurmentsFromStartDateToEndDate() - ", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return items;
    }

    /**
     * Fetch sleep measurements in a date range, newest first.
     *
     * @param startDate - start date of date range
     * @param endDate - end date of date range
     * @param limit - maximum number of rows; no limit when zero or less
     * @return list of sleep measurements
     */
    public ArrayList<SleepMeasurements> getSleepMeasurmentListFromStartDateToEndDate(
            String startDate, String endDate, int limit) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        ArrayList<SleepMeasurements> sleepMeasurements = new ArrayList<>();

        try {
            String[] sleepFields = new String[]{"SleepMasterId",
                    "Date",
                    "TotalSleep",
                    "DeepSleep",
                    "LightSleep",
                    "Awake",
                    "GoalSleep",
                    "Comment",
                    "IncludeInGraph",
                    "IsAddedManually",
                    "IsPartiallyTransferData",
                    "SleepDetails",
                    "VeryLightSleep"
            };
            // Same filter as the count query, so a count and a fetch over the same bounds cover
            // the same rows. The dates are bound as arguments, while the user id comes from
            // Constants.USER_ID rather than a parameter.
            String whereClause = "UserId = " + Constants.USER_ID
                    + " AND ifnull(IsDeleted,0) = 0 AND Date >= ? AND Date <= ?";
            String[] whereArgs = new String[]{String.valueOf(startDate), String.valueOf(endDate)};

            Cursor sleepCursor;
            // A limit of zero or less passes a null LIMIT, which returns every matching row,
            // newest first.
            if (limit <= 0) {
                sleepCursor = sqLiteDatabase.query(
                        "SleepMaster", sleepFields, whereClause, whereArgs,
                        null, null, "Date DESC", null);
            } else {
                sleepCursor = sqLiteDatabase.query(
                        "SleepMaster", sleepFields, whereClause, whereArgs,
                        null, null, "Date DESC", String.valueOf(limit));
            }

            if (sleepCursor != null && sleepCursor.getCount() > 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // A fresh cursor sits before the first row, so moveToNext alone visits every row
                // starting with the first.
                while (sleepCursor.moveToNext()) {
                    SleepMeasurements sleepMeasurement = new SleepMeasurements();
                    String date = sleepCursor.getString(sleepCursor.getColumnIndex(sleepFields[1]));
                    sleepMeasurement.setSleepMasterId(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[0])));
                    sleepMeasurement.setDate(date);
                    // Appending a midnight time yields the start of that day in the device's
                    // default time zone, in epoch milliseconds. If Date already holds a time,
                    // parse stops after the pattern and the appended text is ignored. An
                    // unparseable Date throws, and the list gathered so far is returned.
                    sleepMeasurement.setMeasurementTimeStamp(
                            simpleDateFormat.parse(date + " 00:00:00").getTime());
                    sleepMeasurement.setTotalSleep(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[2])));
                    sleepMeasurement.setDeepSleep(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[3])));
                    sleepMeasurement.setLightSleep(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[4])));
                    sleepMeasurement.setAwake(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[5])));
                    sleepMeasurement.setGoalSleep(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[6])));
                    sleepMeasurement.setComment(
                            sleepCursor.getString(sleepCursor.getColumnIndex(sleepFields[7])));
                    sleepMeasurement.setIncludeInGraph(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[8])) == 1);
                    sleepMeasurement.setIsAddedManually(
                            (sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[9]))== 1));
                    sleepMeasurement.setIsPartiallyTransferData(
                            (sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[10])) == 1));
                    sleepMeasurement.setSleepDetailsJson(
                            sleepCursor.getString(sleepCursor.getColumnIndex(sleepFields[11])));
                    sleepMeasurement.setVeryLightSleep(
                            sleepCursor.getInt(sleepCursor.getColumnIndex(sleepFields[12])));
                    sleepMeasurements.add(sleepMeasurement);
                }
            }
            sleepCursor.close();

        } catch (Exception e) {
            Log.e(TAG, "getSleepMeasurmentListFromStartDateToEndDate()", e);
            log.error("getSleepMeasurmentListFromStartDateToEndDate() - ", e);
        } finally {
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return sleepMeasurements;
    }
}
