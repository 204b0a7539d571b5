/*
 * Holds fixed reference tables for BMI, body fat, muscle and water, split by gender and age band,
 * and hands callers one 30-value row of them; static helpers also turn doubles into display
 * strings. Callers reach the shared instance through getInstance, whose first call fills all eight
 * tables once. Each get...Range call then reads the shared Constants.Gender and Constants.DOB,
 * turns DOB into whole years of age, maps that age to a row with the matching get...AgeIndex
 * method and copies that row into a new 1x30 array. If the gender is neither 1 nor 2, or the age
 * has no row, the copy stays all zeros. The formatting helpers use the default locale but take the
 * decimal separator from the separator string resource, and differ only in how many fraction
 * digits they show.
 */
package com.obbetia.connect.healthmanager.core.util;

import android.content.Context;

import com.obbetia.connect.healthmanager.core.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Years;

/**
 * Table-backed lookups need one filled set of arrays per process, so construction goes only
 * through getInstance; the static formatting helpers need no instance at all.
 */
public class GewichtCalculations {

	/**
	 * Rows are age bands picked by getBodyfatAgeIndex (row 0 for ages 10 to 14, up to row 7 for 70
	 * to 100), each with 30 columns; getBodyfatRange reads this table when Constants.Gender is 1.
	 */
	private double bodyfat_male[][] = new double[8][30];
	/**
	 * Same 8x30 shape and age bands as bodyfat_male; getBodyfatRange reads it when
	 * Constants.Gender is 2.
	 */
	private double bodyfat_female[][] = new double[8][30];
	/**
	 * Rows follow the bands of getMuscleAgeIndex, which match the body fat bands, so row n here
	 * and row n of bodyfat_male cover the same ages; read for Constants.Gender 1.
	 */
	private double muscle_male[][] = new double[8][30];
	/**
	 * Female counterpart of muscle_male, same 8x30 shape and bands; read for Constants.Gender 2.
	 */
	private double muscle_female[][] = new double[8][30];
	/**
	 * Eleven rows rather than eight because getBmiAgeIndex gives each age from 10 to 19 its own
	 * row (0 to 9) and puts every age from 20 to 100 in row 10.
	 */
	private double bmi_male[][] = new double[11][30];
	/**
	 * Female BMI table with the same 11x30 layout as bmi_male, indexed by getBmiAgeIndex.
	 */
	private double bmi_female[][] = new double[11][30];
	/**
	 * A single row, since getWaterAgeIndex returns 0 for every age from 10 to 100; the first
	 * dimension of 1 keeps the same [index][column] access as the other tables.
	 */
	private double water_male[][] = new double[1][30];
	/**
	 * Female water table with the one-row layout of water_male.
	 */
	private double water_female[][] = new double[1][30];

	/**
	 * Null until the first getInstance call; after that it holds the one object whose tables every
	 * caller reads.
	 */
	private static GewichtCalculations _GewichtCalculations;

	/**
	 * Lazily builds the instance on the first call and returns that same object on every later
	 * call, so the table-filling work in the constructor runs once.
	 */
	public static GewichtCalculations getInstance() {
		if (_GewichtCalculations == null) {
			_GewichtCalculations = new GewichtCalculations();
		}

		return _GewichtCalculations;
	}

	/**
	 * Private, so code elsewhere cannot build a second copy of the tables; the tables are filled
	 * here before the object is handed out, otherwise the range methods would copy the zeros Java
	 * puts in new double arrays.
	 */
	private GewichtCalculations() {
		initializeData();
	}

	/**
	 * Each init method writes only its own array, so the order of these eight calls does not
	 * change the result; dropping one would leave that table all zeros without any error.
	 */
	private void initializeData() {
		initBodyfatMaleData();
		initBodyfatFemaleData();
		initMuscleMaleData();
		initMuscleFemaleData();
		initBmiMaleData();
		initBmiFemaleData();
		initWaterMaleData();
		initWaterFeMaleData();
	}

	/**
	 * Fills all 11x30 cells of bmi_male by direct assignment; rows 0 to 9 serve ages 10 to 19 one
	 * year each and row 10 serves every adult age up to 100.
	 */
	private void initBmiMaleData() {
		// bmi male
		bmi_male[0][0] = 13.3;

		// Row 0 is read only for an age of exactly 10 and climbs from 13.3 in column 0 to 25.6 in
		// column 29.
		bmi_male[0][1] = 13.9;

		bmi_male[0][2] = 14.4;

		bmi_male[0][3] = 14.9;

		bmi_male[0][4] = 15.3;

		bmi_male[0][5] = 15.7;

		bmi_male[0][6] = 16.1;

		bmi_male[0][7] = 16.5;

		bmi_male[0][8] = 16.9;

		bmi_male[0][9] = 17.3;

		bmi_male[0][10] = 17.7;

		bmi_male[0][11] = 18.1;
		bmi_male[0][12] = 18.5;
		bmi_male[0][13] = 18.8;
		bmi_male[0][14] = 19.1;

		bmi_male[0][15] = 19.5;

		bmi_male[0][16] = 19.8;

		bmi_male[0][17] = 20.1;

		bmi_male[0][18] = 20.4;

		bmi_male[0][19] = 20.8;

		bmi_male[0][20] = 21.1;

		bmi_male[0][21] = 21.4;

		bmi_male[0][22] = 21.9;

		bmi_male[0][23] = 22.4;

		bmi_male[0][24] = 23.0;

		bmi_male[0][25] = 23.5;

		bmi_male[0][26] = 24.0;

		bmi_male[0][27] = 24.5;

		bmi_male[0][28] = 25.1;

		bmi_male[0][29] = 25.6;

		// Row 1 is read only at age 11; its first value, 13.7, sits 0.4 above row 0's, and it ends
		// at 27.4.
		bmi_male[1][0] = 13.7;

		bmi_male[1][1] = 14.2;

		bmi_male[1][2] = 14.8;

		bmi_male[1][3] = 15.3;

		bmi_male[1][4] = 15.7;

		bmi_male[1][5] = 16.2;

		bmi_male[1][6] = 16.6;

		bmi_male[1][7] = 17.0;

		bmi_male[1][8] = 17.5;

		bmi_male[1][9] = 17.9;

		bmi_male[1][10] = 18.3;

		bmi_male[1][11] = 18.8;
		bmi_male[1][12] = 19.2;
		bmi_male[1][13] = 19.6;
		bmi_male[1][14] = 19.9;

		bmi_male[1][15] = 20.3;

		bmi_male[1][16] = 20.7;

		bmi_male[1][17] = 21.0;

		bmi_male[1][18] = 21.4;

		bmi_male[1][19] = 21.8;

		bmi_male[1][20] = 22.1;

		bmi_male[1][21] = 22.5;

		bmi_male[1][22] = 23.1;

		bmi_male[1][23] = 23.7;

		bmi_male[1][24] = 24.3;

		bmi_male[1][25] = 24.9;

		bmi_male[1][26] = 25.6;

		bmi_male[1][27] = 26.2;

		bmi_male[1][28] = 26.8;

		bmi_male[1][29] = 27.4;

		// Row 2 serves age 12, running from 14.0 up to 29.3.
		bmi_male[2][0] = 14.0;

		bmi_male[2][1] = 14.6;

		bmi_male[2][2] = 15.2;

		bmi_male[2][3] = 15.8;

		bmi_male[2][4] = 16.3;

		bmi_male[2][5] = 16.7;

		bmi_male[2][6] = 17.2;

		bmi_male[2][7] = 17.6;

		bmi_male[2][8] = 18.1;

		bmi_male[2][9] = 18.5;

		bmi_male[2][10] = 19.0;

		bmi_male[2][11] = 19.4;
		bmi_male[2][12] = 19.9;
		bmi_male[2][13] = 20.3;
		bmi_male[2][14] = 20.7;

		bmi_male[2][15] = 21.1;

		bmi_male[2][16] = 21.5;

		bmi_male[2][17] = 22.0;

		bmi_male[2][18] = 22.4;

		bmi_male[2][19] = 22.8;

		bmi_male[2][20] = 23.2;

		bmi_male[2][21] = 23.6;

		bmi_male[2][22] = 24.3;

		bmi_male[2][23] = 25.0;

		bmi_male[2][24] = 25.7;

		bmi_male[2][25] = 26.4;

		bmi_male[2][26] = 27.2;

		bmi_male[2][27] = 27.9;

		bmi_male[2][28] = 28.6;

		bmi_male[2][29] = 29.3;

		// Row 3 serves age 13, running from 14.5 up to 30.9.
		bmi_male[3][0] = 14.5;

		bmi_male[3][1] = 15.1;

		bmi_male[3][2] = 15.8;

		bmi_male[3][3] = 16.4;

		bmi_male[3][4] = 16.9;

		bmi_male[3][5] = 17.4;

		bmi_male[3][6] = 17.9;

		bmi_male[3][7] = 18.4;

		bmi_male[3][8] = 18.8;

		bmi_male[3][9] = 19.3;

		bmi_male[3][10] = 19.8;

		bmi_male[3][11] = 20.3;
		bmi_male[3][12] = 20.8;
		bmi_male[3][13] = 21.2;
		bmi_male[3][14] = 21.7;

		bmi_male[3][15] = 22.1;

		bmi_male[3][16] = 22.6;

		bmi_male[3][17] = 23.0;

		bmi_male[3][18] = 23.5;

		bmi_male[3][19] = 23.9;

		bmi_male[3][20] = 24.4;

		bmi_male[3][21] = 24.8;

		bmi_male[3][22] = 25.6;

		bmi_male[3][23] = 26.4;

		bmi_male[3][24] = 27.1;

		bmi_male[3][25] = 27.9;

		bmi_male[3][26] = 28.6;

		bmi_male[3][27] = 29.4;

		bmi_male[3][28] = 30.2;

		bmi_male[3][29] = 30.9;

		// Row 4 serves age 14, running from 15.0 up to 32.3.
		bmi_male[4][0] = 15.0;

		bmi_male[4][1] = 15.7;

		bmi_male[4][2] = 16.3;

		bmi_male[4][3] = 17.0;

		bmi_male[4][4] = 17.5;

		bmi_male[4][5] = 18.1;

		bmi_male[4][6] = 18.6;

		bmi_male[4][7] = 19.1;

		bmi_male[4][8] = 19.7;

		bmi_male[4][9] = 20.2;

		bmi_male[4][10] = 20.7;

		bmi_male[4][11] = 21.3;

		bmi_male[4][12] = 21.8;
		bmi_male[4][13] = 22.3;
		bmi_male[4][14] = 22.7;

		bmi_male[4][15] = 23.2;

		bmi_male[4][16] = 23.6;

		bmi_male[4][17] = 24.1;

		bmi_male[4][18] = 24.5;

		bmi_male[4][19] = 25.0;

		bmi_male[4][20] = 25.4;

		bmi_male[4][21] = 25.9;

		bmi_male[4][22] = 26.7;

		bmi_male[4][23] = 27.5;

		bmi_male[4][24] = 28.3;

		bmi_male[4][25] = 29.1;

		bmi_male[4][26] = 29.9;

		bmi_male[4][27] = 30.7;

		bmi_male[4][28] = 31.5;

		bmi_male[4][29] = 32.3;

		// Row 5 serves age 15, the first BMI row past the 10 to 14 body fat band; it runs from
		// 15.4 up to 33.3.
		bmi_male[5][0] = 15.4;

		bmi_male[5][1] = 16.2;

		bmi_male[5][2] = 16.9;

		bmi_male[5][3] = 17.6;

		bmi_male[5][4] = 18.2;

		bmi_male[5][5] = 18.7;

		bmi_male[5][6] = 19.3;

		bmi_male[5][7] = 19.9;

		bmi_male[5][8] = 20.4;

		bmi_male[5][9] = 21.0;

		bmi_male[5][10] = 21.6;

		bmi_male[5][11] = 22.1;

		bmi_male[5][12] = 22.7;
		bmi_male[5][13] = 23.2;
		bmi_male[5][14] = 23.7;

		bmi_male[5][15] = 24.1;

		bmi_male[5][16] = 24.6;

		bmi_male[5][17] = 25.1;

		bmi_male[5][18] = 25.6;

		bmi_male[5][19] = 26.0;

		bmi_male[5][20] = 26.5;

		bmi_male[5][21] = 27.0;

		bmi_male[5][22] = 27.8;

		bmi_male[5][23] = 28.6;

		bmi_male[5][24] = 29.4;

		bmi_male[5][25] = 30.2;

		bmi_male[5][26] = 30.9;

		bmi_male[5][27] = 31.7;

		bmi_male[5][28] = 32.5;

		bmi_male[5][29] = 33.3;

		// Row 6 serves age 16, running from 15.9 up to 34.0.
		bmi_male[6][0] = 15.9;

		bmi_male[6][1] = 16.7;

		bmi_male[6][2] = 17.4;

		bmi_male[6][3] = 18.2;

		bmi_male[6][4] = 18.8;

		bmi_male[6][5] = 19.4;

		bmi_male[6][6] = 20.0;

		bmi_male[6][7] = 20.6;

		bmi_male[6][8] = 21.1;

		bmi_male[6][9] = 21.7;

		bmi_male[6][10] = 22.3;

		bmi_male[6][11] = 22.9;

		bmi_male[6][12] = 23.5;
		bmi_male[6][13] = 24.0;
		bmi_male[6][14] = 24.5;

		bmi_male[6][15] = 25.0;

		bmi_male[6][16] = 25.5;

		bmi_male[6][17] = 25.9;

		bmi_male[6][18] = 26.4;

		bmi_male[6][19] = 26.9;

		bmi_male[6][20] = 27.4;

		bmi_male[6][21] = 27.9;

		bmi_male[6][22] = 28.7;

		bmi_male[6][23] = 29.4;

		bmi_male[6][24] = 30.2;

		bmi_male[6][25] = 31.0;

		bmi_male[6][26] = 31.7;

		bmi_male[6][27] = 32.5;

		bmi_male[6][28] = 33.3;

		bmi_male[6][29] = 34.0;

		// Row 7 serves age 17, running from 16.3 up to 34.7.
		bmi_male[7][0] = 16.3;

		bmi_male[7][1] = 17.1;

		bmi_male[7][2] = 18.0;

		bmi_male[7][3] = 18.8;

		bmi_male[7][4] = 19.4;

		bmi_male[7][5] = 20.0;

		bmi_male[7][6] = 20.6;

		bmi_male[7][7] = 21.2;

		bmi_male[7][8] = 21.9;

		bmi_male[7][9] = 22.5;

		bmi_male[7][10] = 23.1;

		bmi_male[7][11] = 23.7;

		bmi_male[7][12] = 24.3;
		bmi_male[7][13] = 24.8;
		bmi_male[7][14] = 25.3;

		bmi_male[7][15] = 25.7;

		bmi_male[7][16] = 26.2;

		bmi_male[7][17] = 26.7;

		bmi_male[7][18] = 27.2;

		bmi_male[7][19] = 27.6;

		bmi_male[7][20] = 28.1;

		bmi_male[7][21] = 28.6;

		bmi_male[7][22] = 29.3;

		bmi_male[7][23] = 30.1;

		bmi_male[7][24] = 30.8;

		bmi_male[7][25] = 31.5;

		bmi_male[7][26] = 32.3;

		bmi_male[7][27] = 33.0;

		bmi_male[7][28] = 34.0;

		bmi_male[7][29] = 34.7;

		// Row 8 serves age 18; its last two columns repeat row 7's 34.0 and 34.7.
		bmi_male[8][0] = 16.6;

		bmi_male[8][1] = 17.5;

		bmi_male[8][2] = 18.3;

		bmi_male[8][3] = 19.2;

		bmi_male[8][4] = 19.8;

		bmi_male[8][5] = 20.5;

		bmi_male[8][6] = 21.1;

		bmi_male[8][7] = 21.7;

		bmi_male[8][8] = 22.4;

		bmi_male[8][9] = 23.0;

		bmi_male[8][10] = 23.6;

		bmi_male[8][11] = 24.3;

		bmi_male[8][12] = 24.9;
		bmi_male[8][13] = 25.4;
		bmi_male[8][14] = 25.9;

		bmi_male[8][15] = 26.3;

		bmi_male[8][16] = 26.8;

		bmi_male[8][17] = 27.3;

		bmi_male[8][18] = 27.8;

		bmi_male[8][19] = 28.2;

		bmi_male[8][20] = 28.7;

		bmi_male[8][21] = 29.2;

		bmi_male[8][22] = 29.9;

		bmi_male[8][23] = 30.6;

		bmi_male[8][24] = 31.3;

		bmi_male[8][25] = 32;

		bmi_male[8][26] = 32.6;

		bmi_male[8][27] = 33.3;

		bmi_male[8][28] = 34.0;

		bmi_male[8][29] = 34.7;

		// Row 9 serves age 19, the last one-year row, running from 16.8 up to 34.9.
		bmi_male[9][0] = 16.8;
		bmi_male[9][1] = 17.8;
		bmi_male[9][2] = 18.7;
		bmi_male[9][3] = 19.6;
		bmi_male[9][4] = 20.2;
		bmi_male[9][5] = 20.9;
		bmi_male[9][6] = 21.5;
		bmi_male[9][7] = 22.2;
		bmi_male[9][8] = 22.8;
		bmi_male[9][9] = 23.5;
		bmi_male[9][10] = 24.1;
		bmi_male[9][11] = 24.8;
		bmi_male[9][12] = 25.4;
		bmi_male[9][13] = 25.9;
		bmi_male[9][14] = 26.4;
		bmi_male[9][15] = 26.8;
		bmi_male[9][16] = 27.3;
		bmi_male[9][17] = 27.8;
		bmi_male[9][18] = 28.3;
		bmi_male[9][19] = 28.7;
		bmi_male[9][20] = 29.2;
		bmi_male[9][21] = 29.7;
		bmi_male[9][22] = 30.3;
		bmi_male[9][23] = 31;
		bmi_male[9][24] = 31.6;
		bmi_male[9][25] = 32.3;
		bmi_male[9][26] = 32.9;
		bmi_male[9][27] = 33.6;
		bmi_male[9][28] = 34.2;
		bmi_male[9][29] = 34.9;

		// Row 10 serves every age from 20 to 100 and holds the same 30 values as bmi_female row
		// 10, so an adult gets identical data whichever gender is set.
		bmi_male[10][0] = 16.6;
		bmi_male[10][1] = 17.3;
		bmi_male[10][2] = 17.9;
		bmi_male[10][3] = 18.5;
		bmi_male[10][4] = 19.2;
		bmi_male[10][5] = 19.9;
		bmi_male[10][6] = 20.7;
		bmi_male[10][7] = 21.4;
		bmi_male[10][8] = 22.1;
		bmi_male[10][9] = 22.8;
		bmi_male[10][10] = 23.6;
		bmi_male[10][11] = 24.3;
		bmi_male[10][12] = 25.0;
		bmi_male[10][13] = 25.6;
		bmi_male[10][14] = 26.1;
		bmi_male[10][15] = 26.7;
		bmi_male[10][16] = 27.2;
		bmi_male[10][17] = 27.8;
		bmi_male[10][18] = 28.3;
		bmi_male[10][19] = 28.9;
		bmi_male[10][20] = 29.4;
		bmi_male[10][21] = 30.0;
		bmi_male[10][22] = 31.1;
		bmi_male[10][23] = 32.2;
		bmi_male[10][24] = 33.3;
		bmi_male[10][25] = 34.4;
		bmi_male[10][26] = 35.6;
		bmi_male[10][27] = 36.7;
		bmi_male[10][28] = 37.8;
		bmi_male[10][29] = 38.9;
	}

	/**
	 * Fills the 11x30 bmi_female table with the same row-to-age layout as initBmiMaleData: one row
	 * per year of age 10 to 19, then row 10 for ages 20 to 100.
	 */
	private void initBmiFemaleData() {
		// bmi female

		bmi_female[0][0] = 13.0;

		// Row 0 serves age 10 and climbs from 13.0 to 27.8, starting lower than bmi_male row 0's
		// 13.3 and ending higher than its 25.6.
		bmi_female[0][1] = 13.6;

		bmi_female[0][2] = 14.2;

		bmi_female[0][3] = 14.8;

		bmi_female[0][4] = 15.3;

		bmi_female[0][5] = 15.7;

		bmi_female[0][6] = 16.2;

		bmi_female[0][7] = 16.7;

		bmi_female[0][8] = 17.1;

		bmi_female[0][9] = 17.6;

		bmi_female[0][10] = 18.1;

		bmi_female[0][11] = 18.5;

		bmi_female[0][12] = 19.0;
		bmi_female[0][13] = 19.4;
		bmi_female[0][14] = 19.8;

		bmi_female[0][15] = 20.2;

		bmi_female[0][16] = 20.6;

		bmi_female[0][17] = 21.0;

		bmi_female[0][18] = 21.4;

		bmi_female[0][19] = 21.8;

		bmi_female[0][20] = 22.2;

		bmi_female[0][21] = 22.6;

		bmi_female[0][22] = 23.2;

		bmi_female[0][23] = 23.9;

		bmi_female[0][24] = 24.5;

		bmi_female[0][25] = 25.2;

		bmi_female[0][26] = 25.8;

		bmi_female[0][27] = 26.5;

		bmi_female[0][28] = 27.1;

		bmi_female[0][29] = 27.8;

		// Row 1 serves age 11, running from 13.4 up to 29.5.
		bmi_female[1][0] = 13.4;

		bmi_female[1][1] = 14.0;

		bmi_female[1][2] = 14.7;

		bmi_female[1][3] = 15.3;

		bmi_female[1][4] = 15.8;

		bmi_female[1][5] = 16.3;

		bmi_female[1][6] = 16.8;

		bmi_female[1][7] = 17.3;

		bmi_female[1][8] = 17.9;

		bmi_female[1][9] = 18.4;

		bmi_female[1][10] = 18.9;

		bmi_female[1][11] = 19.4;

		bmi_female[1][12] = 19.9;
		bmi_female[1][13] = 20.3;
		bmi_female[1][14] = 20.7;

		bmi_female[1][15] = 21.2;

		bmi_female[1][16] = 21.6;

		bmi_female[1][17] = 22.0;

		bmi_female[1][18] = 22.4;

		bmi_female[1][19] = 22.9;

		bmi_female[1][20] = 23.3;

		bmi_female[1][21] = 23.7;

		bmi_female[1][22] = 24.4;

		bmi_female[1][23] = 25.1;

		bmi_female[1][24] = 25.9;

		bmi_female[1][25] = 26.6;

		bmi_female[1][26] = 27.3;

		bmi_female[1][27] = 28.0;

		bmi_female[1][28] = 28.8;

		bmi_female[1][29] = 29.5;

		// Row 2 serves age 12, running from 13.9 up to 31.1.
		bmi_female[2][0] = 13.9;

		bmi_female[2][1] = 14.6;

		bmi_female[2][2] = 15.3;

		bmi_female[2][3] = 16.0;

		bmi_female[2][4] = 16.5;

		bmi_female[2][5] = 17.1;

		bmi_female[2][6] = 17.6;

		bmi_female[2][7] = 18.1;

		bmi_female[2][8] = 18.7;

		bmi_female[2][9] = 19.2;

		bmi_female[2][10] = 19.7;

		bmi_female[2][11] = 20.3;

		bmi_female[2][12] = 20.8;
		bmi_female[2][13] = 21.3;
		bmi_female[2][14] = 21.7;

		bmi_female[2][15] = 22.2;

		bmi_female[2][16] = 22.7;

		bmi_female[2][17] = 23.1;

		bmi_female[2][18] = 23.6;

		bmi_female[2][19] = 24.1;

		bmi_female[2][20] = 24.5;

		bmi_female[2][21] = 25;

		bmi_female[2][22] = 25.8;

		bmi_female[2][23] = 26.5;

		bmi_female[2][24] = 27.3;

		bmi_female[2][25] = 28.1;

		bmi_female[2][26] = 28.8;

		bmi_female[2][27] = 29.6;

		bmi_female[2][28] = 30.4;

		bmi_female[2][29] = 31.1;

		// Row 3 serves age 13, running from 14.4 up to 32.6.
		bmi_female[3][0] = 14.4;

		bmi_female[3][1] = 15.1;

		bmi_female[3][2] = 15.9;

		bmi_female[3][3] = 16.6;

		bmi_female[3][4] = 17.2;

		bmi_female[3][5] = 17.8;

		bmi_female[3][6] = 18.3;

		bmi_female[3][7] = 18.9;

		bmi_female[3][8] = 19.5;

		bmi_female[3][9] = 20.1;

		bmi_female[3][10] = 20.6;

		bmi_female[3][11] = 21.2;

		bmi_female[3][12] = 21.8;
		bmi_female[3][13] = 22.3;
		bmi_female[3][14] = 22.8;

		bmi_female[3][15] = 23.3;

		bmi_female[3][16] = 23.8;

		bmi_female[3][17] = 24.2;

		bmi_female[3][18] = 24.7;

		bmi_female[3][19] = 25.2;

		bmi_female[3][20] = 25.7;

		bmi_female[3][21] = 26.2;

		bmi_female[3][22] = 27.0;

		bmi_female[3][23] = 27.8;

		bmi_female[3][24] = 28.6;

		bmi_female[3][25] = 29.4;

		bmi_female[3][26] = 30.2;

		bmi_female[3][27] = 31.0;

		bmi_female[3][28] = 31.8;

		bmi_female[3][29] = 32.6;

		// Row 4 serves age 14, running from 14.8 up to 33.9.
		bmi_female[4][0] = 14.8;

		bmi_female[4][1] = 15.6;

		bmi_female[4][2] = 16.4;

		bmi_female[4][3] = 17.2;

		bmi_female[4][4] = 17.8;

		bmi_female[4][5] = 18.4;

		bmi_female[4][6] = 19.0;

		bmi_female[4][7] = 19.6;

		bmi_female[4][8] = 20.3;

		bmi_female[4][9] = 20.9;

		bmi_female[4][10] = 21.5;

		bmi_female[4][11] = 22.1;

		bmi_female[4][12] = 22.7;
		bmi_female[4][13] = 23.2;
		bmi_female[4][14] = 23.7;

		bmi_female[4][15] = 24.2;

		bmi_female[4][16] = 24.7;

		bmi_female[4][17] = 25.3;

		bmi_female[4][18] = 25.8;

		bmi_female[4][19] = 26.3;

		bmi_female[4][20] = 26.8;

		bmi_female[4][21] = 27.3;

		bmi_female[4][22] = 28.1;

		bmi_female[4][23] = 28.9;

		bmi_female[4][24] = 29.8;

		bmi_female[4][25] = 30.6;

		bmi_female[4][26] = 31.4;

		bmi_female[4][27] = 32.2;

		bmi_female[4][28] = 33.1;

		bmi_female[4][29] = 33.9;

		// Row 5 serves age 15, running from 15.3 up to 34.7.
		bmi_female[5][0] = 15.3;

		bmi_female[5][1] = 16.1;

		bmi_female[5][2] = 17;

		bmi_female[5][3] = 17.8;

		bmi_female[5][4] = 18.4;

		bmi_female[5][5] = 19.1;

		bmi_female[5][6] = 19.7;

		bmi_female[5][7] = 20.3;

		bmi_female[5][8] = 21.0;

		bmi_female[5][9] = 21.6;

		bmi_female[5][10] = 22.2;

		bmi_female[5][11] = 22.9;

		bmi_female[5][12] = 23.5;
		bmi_female[5][13] = 24.0;
		bmi_female[5][14] = 24.5;

		bmi_female[5][15] = 25.1;

		bmi_female[5][16] = 25.6;

		bmi_female[5][17] = 26.1;

		bmi_female[5][18] = 26.6;

		bmi_female[5][19] = 27.2;

		bmi_female[5][20] = 27.7;

		bmi_female[5][21] = 28.2;

		bmi_female[5][22] = 29.0;

		bmi_female[5][23] = 29.8;

		bmi_female[5][24] = 30.6;

		bmi_female[5][25] = 31.4;

		bmi_female[5][26] = 32.3;

		bmi_female[5][27] = 33.1;

		bmi_female[5][28] = 33.9;

		bmi_female[5][29] = 34.7;

		// Row 6 serves age 16, running from 15.5 up to 35.3; with Constants.Gender 2 and age 16,
		// getBmiRange returns this row, so its first cell is 15.5.
		bmi_female[6][0] = 15.5;

		bmi_female[6][1] = 16.4;

		bmi_female[6][2] = 17.3;

		bmi_female[6][3] = 18.2;

		bmi_female[6][4] = 18.9;

		bmi_female[6][5] = 19.5;

		bmi_female[6][6] = 20.2;

		bmi_female[6][7] = 20.8;

		bmi_female[6][8] = 21.5;

		bmi_female[6][9] = 22.1;

		bmi_female[6][10] = 22.8;

		bmi_female[6][11] = 23.4;

		bmi_female[6][12] = 24.1;
		bmi_female[6][13] = 24.6;
		bmi_female[6][14] = 25.2;

		bmi_female[6][15] = 25.7;

		bmi_female[6][16] = 26.2;

		bmi_female[6][17] = 26.8;

		bmi_female[6][18] = 27.3;

		bmi_female[6][19] = 27.8;

		bmi_female[6][20] = 28.4;

		bmi_female[6][21] = 28.9;

		bmi_female[6][22] = 29.7;

		bmi_female[6][23] = 30.5;

		bmi_female[6][24] = 31.3;

		bmi_female[6][25] = 32.1;

		bmi_female[6][26] = 32.9;

		bmi_female[6][27] = 33.7;

		bmi_female[6][28] = 34.5;

		bmi_female[6][29] = 35.3;

		// Row 7 serves age 17, running from 15.6 up to 35.5.
		bmi_female[7][0] = 15.6;

		bmi_female[7][1] = 16.6;

		bmi_female[7][2] = 17.5;

		bmi_female[7][3] = 18.4;

		bmi_female[7][4] = 19.1;

		bmi_female[7][5] = 19.8;

		bmi_female[7][6] = 20.4;

		bmi_female[7][7] = 21.1;

		bmi_female[7][8] = 21.8;

		bmi_female[7][9] = 22.5;

		bmi_female[7][10] = 23.1;

		bmi_female[7][11] = 23.8;

		bmi_female[7][12] = 24.5;
		bmi_female[7][13] = 25;
		bmi_female[7][14] = 25.6;

		bmi_female[7][15] = 26.1;

		bmi_female[7][16] = 26.6;

		bmi_female[7][17] = 27.2;

		bmi_female[7][18] = 27.7;

		bmi_female[7][19] = 28.2;

		bmi_female[7][20] = 28.8;

		bmi_female[7][21] = 29.3;

		bmi_female[7][22] = 30.1;

		bmi_female[7][23] = 30.9;

		bmi_female[7][24] = 31.6;

		bmi_female[7][25] = 32.4;

		bmi_female[7][26] = 33.2;

		bmi_female[7][27] = 34.0;

		bmi_female[7][28] = 34.7;

		bmi_female[7][29] = 35.5;

		// Row 8 serves age 18; it starts at 15.7 and ends at 35.5, the same end value as row 7.
		bmi_female[8][0] = 15.7;

		bmi_female[8][1] = 16.7;

		bmi_female[8][2] = 17.6;

		bmi_female[8][3] = 18.6;

		bmi_female[8][4] = 19.3;

		bmi_female[8][5] = 20.0;

		bmi_female[8][6] = 20.7;

		bmi_female[8][7] = 21.4;

		bmi_female[8][8] = 22;

		bmi_female[8][9] = 22.7;

		bmi_female[8][10] = 23.4;

		bmi_female[8][11] = 24.1;

		bmi_female[8][12] = 24.8;
		bmi_female[8][13] = 25.3;
		bmi_female[8][14] = 25.8;

		bmi_female[8][15] = 26.4;

		bmi_female[8][16] = 26.9;

		bmi_female[8][17] = 27.4;

		bmi_female[8][18] = 27.9;

		bmi_female[8][19] = 28.5;

		bmi_female[8][20] = 29.0;

		bmi_female[8][21] = 29.5;

		bmi_female[8][22] = 30.3;

		bmi_female[8][23] = 31.0;

		bmi_female[8][24] = 31.8;

		bmi_female[8][25] = 32.5;

		bmi_female[8][26] = 33.3;

		bmi_female[8][27] = 34.0;

		bmi_female[8][28] = 34.8;

		bmi_female[8][29] = 35.5;

		// Row 9 serves age 19; it shares the 15.7 start and 35.5 end of row 8 but differs in the
		// columns between.
		bmi_female[9][0] = 15.7;

		bmi_female[9][1] = 16.7;

		bmi_female[9][2] = 17.7;

		bmi_female[9][3] = 18.7;

		bmi_female[9][4] = 19.4;

		bmi_female[9][5] = 20.1;

		bmi_female[9][6] = 20.8;

		bmi_female[9][7] = 21.5;

		bmi_female[9][8] = 22.2;

		bmi_female[9][9] = 22.9;

		bmi_female[9][10] = 23.6;

		bmi_female[9][11] = 24.3;

		bmi_female[9][12] = 25;
		bmi_female[9][13] = 25.5;
		bmi_female[9][14] = 26;

		bmi_female[9][15] = 26.6;

		bmi_female[9][16] = 27.1;

		bmi_female[9][17] = 27.6;

		bmi_female[9][18] = 28.1;

		bmi_female[9][19] = 28.7;

		bmi_female[9][20] = 29.2;

		bmi_female[9][21] = 29.7;

		bmi_female[9][22] = 30.4;

		bmi_female[9][23] = 31.1;

		bmi_female[9][24] = 31.9;

		bmi_female[9][25] = 32.6;

		bmi_female[9][26] = 33.3;

		bmi_female[9][27] = 34.0;

		bmi_female[9][28] = 34.8;

		bmi_female[9][29] = 35.5;

		// Row 10 serves ages 20 to 100 and matches bmi_male row 10 value for value.
		bmi_female[10][0] = 16.6;
		bmi_female[10][1] = 17.3;
		bmi_female[10][2] = 17.9;
		bmi_female[10][3] = 18.5;
		bmi_female[10][4] = 19.2;
		bmi_female[10][5] = 19.9;
		bmi_female[10][6] = 20.7;
		bmi_female[10][7] = 21.4;
		bmi_female[10][8] = 22.1;
		bmi_female[10][9] = 22.8;
		bmi_female[10][10] = 23.6;
		bmi_female[10][11] = 24.3;
		bmi_female[10][12] = 25;
		bmi_female[10][13] = 25.6;
		bmi_female[10][14] = 26.1;
		bmi_female[10][15] = 26.7;
		bmi_female[10][16] = 27.2;
		bmi_female[10][17] = 27.8;
		bmi_female[10][18] = 28.3;
		bmi_female[10][19] = 28.9;
		bmi_female[10][20] = 29.4;
		bmi_female[10][21] = 30.0;
		bmi_female[10][22] = 31.1;
		bmi_female[10][23] = 32.2;
		bmi_female[10][24] = 33.3;
		bmi_female[10][25] = 34.4;
		bmi_female[10][26] = 35.6;
		bmi_female[10][27] = 36.7;
		bmi_female[10][28] = 37.8;
		bmi_female[10][29] = 38.9;
	}

	/**
	 * Fills the single water_female row; every age from 10 to 100 gets these same 30 values
	 * because getWaterAgeIndex only ever returns 0 or -1.
	 */
	private void initWaterFeMaleData() {
		// water female
		water_female[0][0] = 36.9;

		// Columns 0 to 9 rise by a steady 0.9 each, from 36.9 to 45.0; later columns rise in
		// larger steps, reaching 68.6 in column 29.
		water_female[0][1] = 37.8;

		water_female[0][2] = 38.7;

		water_female[0][3] = 39.6;

		water_female[0][4] = 40.5;

		water_female[0][5] = 41.4;

		water_female[0][6] = 42.3;

		water_female[0][7] = 43.2;

		water_female[0][8] = 44.1;

		water_female[0][9] = 45.0;

		water_female[0][10] = 46.1;

		water_female[0][11] = 47.2;

		water_female[0][12] = 48.2;

		water_female[0][13] = 49.3;

		water_female[0][14] = 50.4;

		water_female[0][15] = 51.5;

		water_female[0][16] = 52.6;

		water_female[0][17] = 53.6;

		water_female[0][18] = 54.7;

		water_female[0][19] = 55.8;

		water_female[0][20] = 56.9;

		water_female[0][21] = 57.9;

		water_female[0][22] = 59;

		water_female[0][23] = 60.1;

		water_female[0][24] = 61.5;

		water_female[0][25] = 62.9;

		water_female[0][26] = 64.3;

		water_female[0][27] = 65.8;

		water_female[0][28] = 67.2;

		water_female[0][29] = 68.6;
	}

	/**
	 * Fills the single water_male row, shared by every male age from 10 to 100.
	 */
	private void initWaterMaleData() {
		// water male
		water_male[0][0] = 37.4;

		// Columns 0 to 9 rise by 1.4 each, from 37.4 to 50.0; from column 23 onward the step
		// shrinks to 0.7, ending at 69.3.
		water_male[0][1] = 38.8;

		water_male[0][2] = 40.2;

		water_male[0][3] = 41.6;

		water_male[0][4] = 43.0;

		water_male[0][5] = 44.4;

		water_male[0][6] = 45.8;

		water_male[0][7] = 47.2;

		water_male[0][8] = 48.6;

		water_male[0][9] = 50.0;

		water_male[0][10] = 51.1;

		water_male[0][11] = 52.2;

		water_male[0][12] = 53.2;

		water_male[0][13] = 54.3;

		water_male[0][14] = 55.4;

		water_male[0][15] = 56.5;

		water_male[0][16] = 57.6;

		water_male[0][17] = 58.6;

		water_male[0][18] = 59.7;

		water_male[0][19] = 60.8;

		water_male[0][20] = 61.9;

		water_male[0][21] = 62.9;

		water_male[0][22] = 64;

		water_male[0][23] = 65.1;

		water_male[0][24] = 65.8;

		water_male[0][25] = 66.5;

		water_male[0][26] = 67.2;

		water_male[0][27] = 67.9;

		water_male[0][28] = 68.6;

		water_male[0][29] = 69.3;
	}

	/**
	 * Fills the 8x30 muscle_female table; row n covers the same age band as row n of the body fat
	 * tables (0 for 10 to 14, up to 7 for 70 to 100).
	 */
	private void initMuscleFemaleData() {
		// muscle female
		muscle_female[0][0] = 29.1;

		// Row 0 serves ages 10 to 14, running from 29.1 up to 51.1.
		muscle_female[0][1] = 30.3;

		muscle_female[0][2] = 31.4;

		muscle_female[0][3] = 32.6;

		muscle_female[0][4] = 33.7;

		muscle_female[0][5] = 34.9;

		muscle_female[0][6] = 36;

		muscle_female[0][7] = 36.5;

		muscle_female[0][8] = 37;

		muscle_female[0][9] = 37.5;

		muscle_female[0][10] = 38;

		muscle_female[0][11] = 38.5;

		muscle_female[0][12] = 39;
		muscle_female[0][13] = 39.6;
		muscle_female[0][14] = 40.1;

		muscle_female[0][15] = 40.6;

		muscle_female[0][16] = 41.1;

		muscle_female[0][17] = 41.6;

		muscle_female[0][18] = 42.1;

		muscle_female[0][19] = 42.6;

		muscle_female[0][20] = 43.1;

		muscle_female[0][21] = 44.0;

		muscle_female[0][22] = 44.9;

		muscle_female[0][23] = 45.8;

		muscle_female[0][24] = 46.7;

		muscle_female[0][25] = 47.6;

		muscle_female[0][26] = 48.4;

		muscle_female[0][27] = 49.3;

		muscle_female[0][28] = 50.2;

		muscle_female[0][29] = 51.1;

		// Row 1 serves ages 15 to 19; columns 0 to 6 sit exactly 1.0 below row 0, and the gap
		// widens in later columns, ending at 46.4 against 51.1.
		muscle_female[1][0] = 28.1;

		muscle_female[1][1] = 29.3;

		muscle_female[1][2] = 30.4;

		muscle_female[1][3] = 31.6;

		muscle_female[1][4] = 32.7;

		muscle_female[1][5] = 33.9;

		muscle_female[1][6] = 35.0;

		muscle_female[1][7] = 35.5;

		muscle_female[1][8] = 35.9;

		muscle_female[1][9] = 36.3;

		muscle_female[1][10] = 36.7;

		muscle_female[1][11] = 37.2;

		muscle_female[1][12] = 37.6;
		muscle_female[1][13] = 38.1;
		muscle_female[1][14] = 38.5;

		muscle_female[1][15] = 38.9;

		muscle_female[1][16] = 39.4;

		muscle_female[1][17] = 39.8;

		muscle_female[1][18] = 40.2;

		muscle_female[1][19] = 40.7;

		muscle_female[1][20] = 41.1;

		muscle_female[1][21] = 41.7;

		muscle_female[1][22] = 42.3;

		muscle_female[1][23] = 42.9;

		muscle_female[1][24] = 43.5;

		muscle_female[1][25] = 44.1;

		muscle_female[1][26] = 44.6;

		muscle_female[1][27] = 45.2;

		muscle_female[1][28] = 45.8;

		muscle_female[1][29] = 46.4;

		// Row 2 serves ages 20 to 29; columns 0 to 6 again drop by exactly 1.0 from row 1, while
		// the end value falls further, to 42.6.
		muscle_female[2][0] = 27.1;

		muscle_female[2][1] = 28.3;

		muscle_female[2][2] = 29.4;

		muscle_female[2][3] = 30.6;

		muscle_female[2][4] = 31.7;

		muscle_female[2][5] = 32.9;

		muscle_female[2][6] = 34.0;

		muscle_female[2][7] = 34.4;

		muscle_female[2][8] = 34.7;

		muscle_female[2][9] = 35.1;

		muscle_female[2][10] = 35.5;

		muscle_female[2][11] = 35.8;

		muscle_female[2][12] = 36.2;
		muscle_female[2][13] = 36.6;
		muscle_female[2][14] = 36.9;

		muscle_female[2][15] = 37.3;

		muscle_female[2][16] = 37.6;

		muscle_female[2][17] = 38.0;

		muscle_female[2][18] = 38.4;

		muscle_female[2][19] = 38.7;

		muscle_female[2][20] = 39.1;

		muscle_female[2][21] = 39.5;

		muscle_female[2][22] = 39.9;

		muscle_female[2][23] = 40.3;

		muscle_female[2][24] = 40.7;

		muscle_female[2][25] = 41.1;

		muscle_female[2][26] = 41.4;

		muscle_female[2][27] = 41.8;

		muscle_female[2][28] = 42.2;

		muscle_female[2][29] = 42.6;

		// Row 3 serves ages 30 to 39; columns 0 to 6 are whole numbers rising by 1 per column,
		// from 26 to 32.
		muscle_female[3][0] = 26;

		muscle_female[3][1] = 27;

		muscle_female[3][2] = 28;

		muscle_female[3][3] = 29;

		muscle_female[3][4] = 30;

		muscle_female[3][5] = 31;

		muscle_female[3][6] = 32;

		muscle_female[3][7] = 32.4;

		muscle_female[3][8] = 32.9;

		muscle_female[3][9] = 33.3;

		muscle_female[3][10] = 33.7;

		muscle_female[3][11] = 34.2;

		muscle_female[3][12] = 34.6;
		muscle_female[3][13] = 35.1;
		muscle_female[3][14] = 35.5;

		muscle_female[3][15] = 35.9;

		muscle_female[3][16] = 36.4;

		muscle_female[3][17] = 36.8;

		muscle_female[3][18] = 37.2;

		muscle_female[3][19] = 37.7;

		muscle_female[3][20] = 38.1;

		muscle_female[3][21] = 38.3;

		muscle_female[3][22] = 38.5;

		muscle_female[3][23] = 38.7;

		muscle_female[3][24] = 38.9;

		muscle_female[3][25] = 39.1;

		muscle_female[3][26] = 39.2;

		muscle_female[3][27] = 39.4;

		muscle_female[3][28] = 39.6;

		muscle_female[3][29] = 39.8;

		// Row 4 serves ages 40 to 49 and equals row 3 lowered by 2.0 in every column, for example
		// 26 to 24 in column 0 and 39.8 to 37.8 in column 29.
		muscle_female[4][0] = 24;

		muscle_female[4][1] = 25;

		muscle_female[4][2] = 26;

		muscle_female[4][3] = 27;

		muscle_female[4][4] = 28;

		muscle_female[4][5] = 29;

		muscle_female[4][6] = 30;

		muscle_female[4][7] = 30.4;

		muscle_female[4][8] = 30.9;

		muscle_female[4][9] = 31.3;

		muscle_female[4][10] = 31.7;

		muscle_female[4][11] = 32.2;

		muscle_female[4][12] = 32.6;
		muscle_female[4][13] = 33.1;
		muscle_female[4][14] = 33.5;

		muscle_female[4][15] = 33.9;

		muscle_female[4][16] = 34.4;

		muscle_female[4][17] = 34.8;

		muscle_female[4][18] = 35.2;

		muscle_female[4][19] = 35.7;

		muscle_female[4][20] = 36.1;

		muscle_female[4][21] = 36.3;

		muscle_female[4][22] = 36.5;

		muscle_female[4][23] = 36.7;

		muscle_female[4][24] = 36.9;

		muscle_female[4][25] = 37.1;

		muscle_female[4][26] = 37.2;

		muscle_female[4][27] = 37.4;

		muscle_female[4][28] = 37.6;

		muscle_female[4][29] = 37.8;

		// Row 5 serves ages 50 to 59; its columns 0 to 6 run from 23 to 29, one below row 4.
		muscle_female[5][0] = 23;

		muscle_female[5][1] = 24;

		muscle_female[5][2] = 25;

		muscle_female[5][3] = 26;

		muscle_female[5][4] = 27;

		muscle_female[5][5] = 28;

		muscle_female[5][6] = 29;

		muscle_female[5][7] = 29.4;

		muscle_female[5][8] = 29.7;

		muscle_female[5][9] = 30.1;

		muscle_female[5][10] = 30.5;

		muscle_female[5][11] = 30.8;

		muscle_female[5][12] = 31.2;
		muscle_female[5][13] = 31.6;
		muscle_female[5][14] = 31.9;

		muscle_female[5][15] = 32.3;

		muscle_female[5][16] = 32.6;

		muscle_female[5][17] = 33.0;

		muscle_female[5][18] = 33.4;

		muscle_female[5][19] = 33.7;

		muscle_female[5][20] = 34.1;

		muscle_female[5][21] = 34.3;

		muscle_female[5][22] = 34.5;

		muscle_female[5][23] = 34.7;

		muscle_female[5][24] = 34.9;

		muscle_female[5][25] = 35.1;

		muscle_female[5][26] = 35.2;

		muscle_female[5][27] = 35.4;

		muscle_female[5][28] = 35.6;

		muscle_female[5][29] = 35.8;

		// Row 6 serves ages 60 to 69 and equals row 5 lowered by exactly 1.0 in each column, for
		// example 35.8 to 34.8 in column 29.
		muscle_female[6][0] = 22;

		muscle_female[6][1] = 23;

		muscle_female[6][2] = 24;

		muscle_female[6][3] = 25;

		muscle_female[6][4] = 26;

		muscle_female[6][5] = 27;

		muscle_female[6][6] = 28;

		muscle_female[6][7] = 28.4;

		muscle_female[6][8] = 28.7;

		muscle_female[6][9] = 29.1;

		muscle_female[6][10] = 29.5;

		muscle_female[6][11] = 29.8;

		muscle_female[6][12] = 30.2;
		muscle_female[6][13] = 30.6;
		muscle_female[6][14] = 30.9;

		muscle_female[6][15] = 31.3;

		muscle_female[6][16] = 31.6;

		muscle_female[6][17] = 32.0;

		muscle_female[6][18] = 32.4;

		muscle_female[6][19] = 32.7;

		muscle_female[6][20] = 33.1;

		muscle_female[6][21] = 33.3;

		muscle_female[6][22] = 33.5;

		muscle_female[6][23] = 33.7;

		muscle_female[6][24] = 33.9;

		muscle_female[6][25] = 34.1;

		muscle_female[6][26] = 34.2;

		muscle_female[6][27] = 34.4;

		muscle_female[6][28] = 34.6;

		muscle_female[6][29] = 34.8;

		// Row 7 serves ages 70 to 100 and likewise equals row 6 lowered by 1.0 in each column,
		// ending at 33.8.
		muscle_female[7][0] = 21;

		muscle_female[7][1] = 22;

		muscle_female[7][2] = 23;

		muscle_female[7][3] = 24;

		muscle_female[7][4] = 25;

		muscle_female[7][5] = 26;

		muscle_female[7][6] = 27;

		muscle_female[7][7] = 27.4;

		muscle_female[7][8] = 27.7;

		muscle_female[7][9] = 28.1;

		muscle_female[7][10] = 28.5;

		muscle_female[7][11] = 28.8;

		muscle_female[7][12] = 29.2;
		muscle_female[7][13] = 29.6;
		muscle_female[7][14] = 29.9;

		muscle_female[7][15] = 30.3;

		muscle_female[7][16] = 30.6;

		muscle_female[7][17] = 31.0;

		muscle_female[7][18] = 31.4;

		muscle_female[7][19] = 31.7;

		muscle_female[7][20] = 32.1;

		muscle_female[7][21] = 32.3;

		muscle_female[7][22] = 32.5;

		muscle_female[7][23] = 32.7;

		muscle_female[7][24] = 32.9;

		muscle_female[7][25] = 33.1;

		muscle_female[7][26] = 33.2;

		muscle_female[7][27] = 33.4;

		muscle_female[7][28] = 33.6;

		muscle_female[7][29] = 33.8;
	}

	/**
	 * Fills the 8x30 muscle_male table with the same age bands as muscle_female.
	 */
	private void initMuscleMaleData() {
		// muscle male
		muscle_male[0][0] = 36.3;

		// Row 0 serves ages 10 to 14, running from 36.3 up to 68.7.
		muscle_male[0][1] = 37.6;

		muscle_male[0][2] = 38.9;

		muscle_male[0][3] = 40.1;

		muscle_male[0][4] = 41.4;

		muscle_male[0][5] = 42.7;

		muscle_male[0][6] = 44;

		muscle_male[0][7] = 44.9;

		muscle_male[0][8] = 45.9;

		muscle_male[0][9] = 46.8;

		muscle_male[0][10] = 47.7;

		muscle_male[0][11] = 48.7;

		muscle_male[0][12] = 49.61;
		muscle_male[0][13] = 50.6;
		muscle_male[0][14] = 51.5;

		muscle_male[0][15] = 52.4;

		muscle_male[0][16] = 53.4;

		muscle_male[0][17] = 54.3;

		muscle_male[0][18] = 55.2;

		muscle_male[0][19] = 56.2;

		muscle_male[0][20] = 57.1;

		muscle_male[0][21] = 58.4;

		muscle_male[0][22] = 59.7;

		muscle_male[0][23] = 61.0;

		muscle_male[0][24] = 62.3;

		muscle_male[0][25] = 63.6;

		muscle_male[0][26] = 64.8;

		muscle_male[0][27] = 66.1;

		muscle_male[0][28] = 67.4;

		muscle_male[0][29] = 68.7;

		// Row 1 serves ages 15 to 19 and equals row 0 lowered by exactly 1.0 in every column, for
		// example 36.3 to 35.3 and 68.7 to 67.7.
		muscle_male[1][0] = 35.3;

		muscle_male[1][1] = 36.6;

		muscle_male[1][2] = 37.9;

		muscle_male[1][3] = 39.1;

		muscle_male[1][4] = 40.4;

		muscle_male[1][5] = 41.7;

		muscle_male[1][6] = 43;

		muscle_male[1][7] = 43.9;

		muscle_male[1][8] = 44.9;

		muscle_male[1][9] = 45.8;

		muscle_male[1][10] = 46.7;

		muscle_male[1][11] = 47.7;

		muscle_male[1][12] = 48.61;
		muscle_male[1][13] = 49.6;
		muscle_male[1][14] = 50.5;

		muscle_male[1][15] = 51.4;

		muscle_male[1][16] = 52.4;

		muscle_male[1][17] = 53.3;

		muscle_male[1][18] = 54.2;

		muscle_male[1][19] = 55.2;

		muscle_male[1][20] = 56.1;

		muscle_male[1][21] = 57.4;

		muscle_male[1][22] = 58.7;

		muscle_male[1][23] = 60.0;

		muscle_male[1][24] = 61.3;

		muscle_male[1][25] = 62.6;

		muscle_male[1][26] = 63.8;

		muscle_male[1][27] = 65.1;

		muscle_male[1][28] = 66.4;

		muscle_male[1][29] = 67.7;

		// Row 2 serves ages 20 to 29; columns 0 to 6 are 1.0 below row 1, later columns fall
		// further, ending at 64.8.
		muscle_male[2][0] = 34.3;

		muscle_male[2][1] = 35.6;

		muscle_male[2][2] = 36.9;

		muscle_male[2][3] = 38.1;

		muscle_male[2][4] = 39.4;

		muscle_male[2][5] = 40.7;

		muscle_male[2][6] = 42.0;

		muscle_male[2][7] = 42.9;

		muscle_male[2][8] = 43.7;

		muscle_male[2][9] = 44.6;

		muscle_male[2][10] = 45.5;

		muscle_male[2][11] = 46.3;

		muscle_male[2][12] = 47.2;
		muscle_male[2][13] = 48.1;
		muscle_male[2][14] = 48.9;

		muscle_male[2][15] = 49.8;

		muscle_male[2][16] = 50.6;

		muscle_male[2][17] = 51.5;

		muscle_male[2][18] = 52.4;

		muscle_male[2][19] = 53.2;

		muscle_male[2][20] = 54.1;

		muscle_male[2][21] = 55.3;

		muscle_male[2][22] = 56.5;

		muscle_male[2][23] = 57.7;

		muscle_male[2][24] = 58.9;

		muscle_male[2][25] = 60.1;

		muscle_male[2][26] = 61.2;

		muscle_male[2][27] = 62.4;

		muscle_male[2][28] = 63.6;

		muscle_male[2][29] = 64.8;

		// Row 3 serves ages 30 to 39; the first seven columns keep the 1.0-per-row drop, from 33.3
		// to 41.0.
		muscle_male[3][0] = 33.3;

		muscle_male[3][1] = 34.6;

		muscle_male[3][2] = 35.9;

		muscle_male[3][3] = 37.1;

		muscle_male[3][4] = 38.4;

		muscle_male[3][5] = 39.7;

		muscle_male[3][6] = 41.0;

		muscle_male[3][7] = 41.8;

		muscle_male[3][8] = 42.6;

		muscle_male[3][9] = 43.4;

		muscle_male[3][10] = 44.2;

		muscle_male[3][11] = 45.0;

		muscle_male[3][12] = 45.7;
		muscle_male[3][13] = 46.6;
		muscle_male[3][14] = 47.3;

		muscle_male[3][15] = 48.1;

		muscle_male[3][16] = 48.9;

		muscle_male[3][17] = 49.7;

		muscle_male[3][18] = 50.5;

		muscle_male[3][19] = 51.3;

		muscle_male[3][20] = 52.1;

		muscle_male[3][21] = 53.2;

		muscle_male[3][22] = 54.3;

		muscle_male[3][23] = 55.4;

		muscle_male[3][24] = 56.5;

		muscle_male[3][25] = 57.6;

		muscle_male[3][26] = 58.6;

		muscle_male[3][27] = 59.7;

		muscle_male[3][28] = 60.8;

		muscle_male[3][29] = 61.9;

		// Row 4 serves ages 40 to 49, running from 32.3 up to 58.1.
		muscle_male[4][0] = 32.3;

		muscle_male[4][1] = 33.6;

		muscle_male[4][2] = 34.9;

		muscle_male[4][3] = 36.1;

		muscle_male[4][4] = 37.4;

		muscle_male[4][5] = 38.7;

		muscle_male[4][6] = 40.0;

		muscle_male[4][7] = 40.7;

		muscle_male[4][8] = 41.4;

		muscle_male[4][9] = 42.2;

		muscle_male[4][10] = 42.9;

		muscle_male[4][11] = 43.6;

		muscle_male[4][12] = 44.3;
		muscle_male[4][13] = 45.1;
		muscle_male[4][14] = 45.8;

		muscle_male[4][15] = 46.5;

		muscle_male[4][16] = 47.2;

		muscle_male[4][17] = 47.9;

		muscle_male[4][18] = 48.7;

		muscle_male[4][19] = 49.4;

		muscle_male[4][20] = 50.1;

		muscle_male[4][21] = 51;

		muscle_male[4][22] = 51.9;

		muscle_male[4][23] = 52.8;

		muscle_male[4][24] = 53.7;

		muscle_male[4][25] = 54.6;

		muscle_male[4][26] = 55.4;

		muscle_male[4][27] = 56.3;

		muscle_male[4][28] = 57.2;

		muscle_male[4][29] = 58.1;

		// Row 5 serves ages 50 to 59, running from 31.3 up to 55.2.
		muscle_male[5][0] = 31.3;

		muscle_male[5][1] = 32.6;

		muscle_male[5][2] = 33.9;

		muscle_male[5][3] = 35.1;

		muscle_male[5][4] = 36.4;

		muscle_male[5][5] = 37.7;

		muscle_male[5][6] = 39;

		muscle_male[5][7] = 39.7;

		muscle_male[5][8] = 40.3;

		muscle_male[5][9] = 41.0;

		muscle_male[5][10] = 41.6;

		muscle_male[5][11] = 42.3;

		muscle_male[5][12] = 42.9;
		muscle_male[5][13] = 43.6;
		muscle_male[5][14] = 44.2;

		muscle_male[5][15] = 44.9;

		muscle_male[5][16] = 45.5;

		muscle_male[5][17] = 46.2;

		muscle_male[5][18] = 46.8;

		muscle_male[5][19] = 47.5;

		muscle_male[5][20] = 48.1;

		muscle_male[5][21] = 48.9;

		muscle_male[5][22] = 49.7;

		muscle_male[5][23] = 50.5;

		muscle_male[5][24] = 51.3;

		muscle_male[5][25] = 52.1;

		muscle_male[5][26] = 52.8;

		muscle_male[5][27] = 53.6;

		muscle_male[5][28] = 54.4;

		muscle_male[5][29] = 55.2;

		// Row 6 serves ages 60 to 69 and equals row 5 lowered by 1.0 in each column.
		muscle_male[6][0] = 30.3;

		muscle_male[6][1] = 31.6;

		muscle_male[6][2] = 32.9;

		muscle_male[6][3] = 34.1;

		muscle_male[6][4] = 35.4;

		muscle_male[6][5] = 36.7;

		muscle_male[6][6] = 38.0;

		muscle_male[6][7] = 38.7;

		muscle_male[6][8] = 39.3;

		muscle_male[6][9] = 40.0;

		muscle_male[6][10] = 40.6;

		muscle_male[6][11] = 41.3;

		muscle_male[6][12] = 41.9;
		muscle_male[6][13] = 42.6;
		muscle_male[6][14] = 43.2;

		muscle_male[6][15] = 43.9;

		muscle_male[6][16] = 44.5;

		muscle_male[6][17] = 45.2;

		muscle_male[6][18] = 45.8;

		muscle_male[6][19] = 46.5;

		muscle_male[6][20] = 47.1;

		muscle_male[6][21] = 47.9;

		muscle_male[6][22] = 48.7;

		muscle_male[6][23] = 49.5;

		muscle_male[6][24] = 50.3;

		muscle_male[6][25] = 51.1;

		muscle_male[6][26] = 51.8;

		muscle_male[6][27] = 52.6;

		muscle_male[6][28] = 53.4;

		muscle_male[6][29] = 54.2;

		// Row 7 serves ages 70 to 100 and equals row 6 lowered by 1.0 in each column, from 29.3 to
		// 53.2.
		muscle_male[7][0] = 29.3;

		muscle_male[7][1] = 30.6;

		muscle_male[7][2] = 31.9;

		muscle_male[7][3] = 33.1;

		muscle_male[7][4] = 34.4;

		muscle_male[7][5] = 35.7;

		muscle_male[7][6] = 37.0;

		muscle_male[7][7] = 37.7;

		muscle_male[7][8] = 38.3;

		muscle_male[7][9] = 39.0;

		muscle_male[7][10] = 39.6;

		muscle_male[7][11] = 40.3;

		muscle_male[7][12] = 40.9;
		muscle_male[7][13] = 41.6;
		muscle_male[7][14] = 42.2;

		muscle_male[7][15] = 42.9;

		muscle_male[7][16] = 43.5;

		muscle_male[7][17] = 44.2;

		muscle_male[7][18] = 44.8;

		muscle_male[7][19] = 45.5;

		muscle_male[7][20] = 46.1;

		muscle_male[7][21] = 46.9;

		muscle_male[7][22] = 47.7;

		muscle_male[7][23] = 48.5;

		muscle_male[7][24] = 49.3;

		muscle_male[7][25] = 50.1;

		muscle_male[7][26] = 50.8;

		muscle_male[7][27] = 51.6;

		muscle_male[7][28] = 52.4;

		muscle_male[7][29] = 53.2;
	}

	/**
	 * Fills the 8x30 bodyfat_female table; from column 3 to column 21 each row sits exactly 1.0
	 * above the row before it (column 3 holds 16, 17, and so on up to 23 for rows 0 to 7).
	 */
	private void initBodyfatFemaleData() {
		// body fat female

		bodyfat_female[0][0] = 6.3;

		// Row 0 serves ages 10 to 14; the values climb from 6.3 to 16 over columns 0 to 3, then by
		// 0.5 or 0.6 per column up to 26.1 at column 21, then by about 4.3 per column to 60.7.
		bodyfat_female[0][1] = 9.5;

		bodyfat_female[0][2] = 12.8;

		bodyfat_female[0][3] = 16;

		bodyfat_female[0][4] = 16.6;

		bodyfat_female[0][5] = 17.1;

		bodyfat_female[0][6] = 17.7;

		bodyfat_female[0][7] = 18.3;

		bodyfat_female[0][8] = 18.8;

		bodyfat_female[0][9] = 19.4;

		bodyfat_female[0][10] = 20.0;

		bodyfat_female[0][11] = 20.5;

		bodyfat_female[0][12] = 21.1;
		bodyfat_female[0][13] = 21.7;
		bodyfat_female[0][14] = 22.2;

		bodyfat_female[0][15] = 22.8;

		bodyfat_female[0][16] = 23.3;

		bodyfat_female[0][17] = 23.9;

		bodyfat_female[0][18] = 24.4;

		bodyfat_female[0][19] = 25.0;

		bodyfat_female[0][20] = 25.5;

		bodyfat_female[0][21] = 26.1;

		bodyfat_female[0][22] = 30.4;

		bodyfat_female[0][23] = 34.7;

		bodyfat_female[0][24] = 39.1;

		bodyfat_female[0][25] = 43.4;

		bodyfat_female[0][26] = 47.7;

		bodyfat_female[0][27] = 52.0;

		bodyfat_female[0][28] = 56.4;

		bodyfat_female[0][29] = 60.7;

		// Row 1 serves ages 15 to 19, ending at 60.8.
		bodyfat_female[1][0] = 6.5;

		bodyfat_female[1][1] = 10.0;

		bodyfat_female[1][2] = 13.5;

		bodyfat_female[1][3] = 17.0;

		bodyfat_female[1][4] = 17.6;

		bodyfat_female[1][5] = 18.1;

		bodyfat_female[1][6] = 18.7;

		bodyfat_female[1][7] = 19.3;

		bodyfat_female[1][8] = 19.8;

		bodyfat_female[1][9] = 20.4;

		bodyfat_female[1][10] = 21.0;

		bodyfat_female[1][11] = 21.5;

		bodyfat_female[1][12] = 22.1;
		bodyfat_female[1][13] = 22.7;
		bodyfat_female[1][14] = 23.2;

		bodyfat_female[1][15] = 23.8;

		bodyfat_female[1][16] = 24.3;

		bodyfat_female[1][17] = 24.9;

		bodyfat_female[1][18] = 25.4;

		bodyfat_female[1][19] = 26.0;

		bodyfat_female[1][20] = 26.5;

		bodyfat_female[1][21] = 27.1;

		bodyfat_female[1][22] = 31.3;

		bodyfat_female[1][23] = 35.5;

		bodyfat_female[1][24] = 39.7;

		bodyfat_female[1][25] = 43.9;

		bodyfat_female[1][26] = 48.2;

		bodyfat_female[1][27] = 52.4;

		bodyfat_female[1][28] = 56.6;

		bodyfat_female[1][29] = 60.8;

		// Row 2 serves ages 20 to 29, ending at 60.9.
		bodyfat_female[2][0] = 6.8;

		bodyfat_female[2][1] = 10.5;

		bodyfat_female[2][2] = 14.3;

		bodyfat_female[2][3] = 18.0;

		bodyfat_female[2][4] = 18.6;

		bodyfat_female[2][5] = 19.1;

		bodyfat_female[2][6] = 19.7;

		bodyfat_female[2][7] = 20.3;

		bodyfat_female[2][8] = 20.8;

		bodyfat_female[2][9] = 21.4;

		bodyfat_female[2][10] = 22.0;

		bodyfat_female[2][11] = 22.5;

		bodyfat_female[2][12] = 23.1;
		bodyfat_female[2][13] = 23.7;
		bodyfat_female[2][14] = 24.2;

		bodyfat_female[2][15] = 24.8;

		bodyfat_female[2][16] = 25.3;

		bodyfat_female[2][17] = 25.9;

		bodyfat_female[2][18] = 26.4;

		bodyfat_female[2][19] = 27.0;

		bodyfat_female[2][20] = 27.5;

		bodyfat_female[2][21] = 28.1;

		bodyfat_female[2][22] = 32.2;

		bodyfat_female[2][23] = 36.3;

		bodyfat_female[2][24] = 40.4;

		bodyfat_female[2][25] = 44.5;

		bodyfat_female[2][26] = 48.6;

		bodyfat_female[2][27] = 52.7;

		bodyfat_female[2][28] = 56.8;

		bodyfat_female[2][29] = 60.9;

		// Row 3 serves ages 30 to 39; columns 0 to 3 are whole numbers 7, 11, 15 and 19.
		bodyfat_female[3][0] = 7;

		bodyfat_female[3][1] = 11;

		bodyfat_female[3][2] = 15;

		bodyfat_female[3][3] = 19;

		bodyfat_female[3][4] = 19.6;

		bodyfat_female[3][5] = 20.1;

		bodyfat_female[3][6] = 20.7;

		bodyfat_female[3][7] = 21.3;

		bodyfat_female[3][8] = 21.8;

		bodyfat_female[3][9] = 22.4;

		bodyfat_female[3][10] = 23.0;

		bodyfat_female[3][11] = 23.5;

		bodyfat_female[3][12] = 24.1;
		bodyfat_female[3][13] = 24.7;
		bodyfat_female[3][14] = 25.2;

		bodyfat_female[3][15] = 25.8;

		bodyfat_female[3][16] = 26.3;

		bodyfat_female[3][17] = 26.9;

		bodyfat_female[3][18] = 27.4;

		bodyfat_female[3][19] = 28.0;

		bodyfat_female[3][20] = 28.5;

		bodyfat_female[3][21] = 29.1;

		bodyfat_female[3][22] = 33.1;

		bodyfat_female[3][23] = 37.1;

		bodyfat_female[3][24] = 41.1;

		bodyfat_female[3][25] = 45.1;

		bodyfat_female[3][26] = 49.0;

		bodyfat_female[3][27] = 53.0;

		bodyfat_female[3][28] = 57.0;

		bodyfat_female[3][29] = 61;

		// Row 4 serves ages 40 to 49, ending at 61.1.
		bodyfat_female[4][0] = 7.3;

		bodyfat_female[4][1] = 11.5;

		bodyfat_female[4][2] = 15.8;

		bodyfat_female[4][3] = 20;

		bodyfat_female[4][4] = 20.6;

		bodyfat_female[4][5] = 21.1;

		bodyfat_female[4][6] = 21.7;

		bodyfat_female[4][7] = 22.3;

		bodyfat_female[4][8] = 22.8;

		bodyfat_female[4][9] = 23.4;

		bodyfat_female[4][10] = 24.0;

		bodyfat_female[4][11] = 24.5;

		bodyfat_female[4][12] = 25.1;
		bodyfat_female[4][13] = 25.7;
		bodyfat_female[4][14] = 26.2;

		bodyfat_female[4][15] = 26.8;

		bodyfat_female[4][16] = 27.3;

		bodyfat_female[4][17] = 27.9;

		bodyfat_female[4][18] = 28.4;

		bodyfat_female[4][19] = 29.0;

		bodyfat_female[4][20] = 29.5;

		bodyfat_female[4][21] = 30.1;

		bodyfat_female[4][22] = 34.0;

		bodyfat_female[4][23] = 37.9;

		bodyfat_female[4][24] = 41.7;

		bodyfat_female[4][25] = 45.6;

		bodyfat_female[4][26] = 49.5;

		bodyfat_female[4][27] = 53.4;

		bodyfat_female[4][28] = 57.2;

		bodyfat_female[4][29] = 61.1;

		// Row 5 serves ages 50 to 59, ending at 61.2.
		bodyfat_female[5][0] = 7.5;

		bodyfat_female[5][1] = 12.0;

		bodyfat_female[5][2] = 16.5;

		bodyfat_female[5][3] = 21.0;

		bodyfat_female[5][4] = 21.6;

		bodyfat_female[5][5] = 22.1;

		bodyfat_female[5][6] = 22.7;

		bodyfat_female[5][7] = 23.3;

		bodyfat_female[5][8] = 23.8;

		bodyfat_female[5][9] = 24.4;

		bodyfat_female[5][10] = 25.0;

		bodyfat_female[5][11] = 25.5;

		bodyfat_female[5][12] = 26.1;
		bodyfat_female[5][13] = 26.7;
		bodyfat_female[5][14] = 27.2;

		bodyfat_female[5][15] = 27.8;

		bodyfat_female[5][16] = 28.3;

		bodyfat_female[5][17] = 28.9;

		bodyfat_female[5][18] = 29.4;

		bodyfat_female[5][19] = 30.0;

		bodyfat_female[5][20] = 30.5;

		bodyfat_female[5][21] = 31.1;

		bodyfat_female[5][22] = 34.9;

		bodyfat_female[5][23] = 38.6;

		bodyfat_female[5][24] = 42.4;

		bodyfat_female[5][25] = 46.2;

		bodyfat_female[5][26] = 49.9;

		bodyfat_female[5][27] = 53.7;

		bodyfat_female[5][28] = 57.5;

		bodyfat_female[5][29] = 61.2;

		// Row 6 serves ages 60 to 69, ending at 61.3.
		bodyfat_female[6][0] = 7.8;

		bodyfat_female[6][1] = 12.5;

		bodyfat_female[6][2] = 17.3;

		bodyfat_female[6][3] = 22.0;

		bodyfat_female[6][4] = 22.6;

		bodyfat_female[6][5] = 23.1;

		bodyfat_female[6][6] = 23.7;

		bodyfat_female[6][7] = 24.3;

		bodyfat_female[6][8] = 24.8;

		bodyfat_female[6][9] = 25.4;

		bodyfat_female[6][10] = 26.0;

		bodyfat_female[6][11] = 26.5;

		bodyfat_female[6][12] = 27.1;
		bodyfat_female[6][13] = 27.7;
		bodyfat_female[6][14] = 28.2;

		bodyfat_female[6][15] = 28.8;

		bodyfat_female[6][16] = 29.3;

		bodyfat_female[6][17] = 29.9;

		bodyfat_female[6][18] = 30.4;

		bodyfat_female[6][19] = 31.0;

		bodyfat_female[6][20] = 31.5;

		bodyfat_female[6][21] = 32.1;

		bodyfat_female[6][22] = 35.8;

		bodyfat_female[6][23] = 39.4;

		bodyfat_female[6][24] = 43.1;

		bodyfat_female[6][25] = 46.7;

		bodyfat_female[6][26] = 50.4;

		bodyfat_female[6][27] = 54.0;

		bodyfat_female[6][28] = 57.7;

		bodyfat_female[6][29] = 61.3;

		// Row 7 serves ages 70 to 100; columns 0 to 3 are 8.0, 13.0, 18.0 and 23.0 and the row
		// ends at 61.5.
		bodyfat_female[7][0] = 8.0;

		bodyfat_female[7][1] = 13.0;

		bodyfat_female[7][2] = 18.0;

		bodyfat_female[7][3] = 23.0;

		bodyfat_female[7][4] = 23.6;

		bodyfat_female[7][5] = 24.1;

		bodyfat_female[7][6] = 24.7;

		bodyfat_female[7][7] = 25.3;

		bodyfat_female[7][8] = 25.8;

		bodyfat_female[7][9] = 26.4;

		bodyfat_female[7][10] = 27.0;

		bodyfat_female[7][11] = 27.5;

		bodyfat_female[7][12] = 28.1;
		bodyfat_female[7][13] = 28.7;
		bodyfat_female[7][14] = 29.2;

		bodyfat_female[7][15] = 29.8;

		bodyfat_female[7][16] = 30.3;

		bodyfat_female[7][17] = 30.9;

		bodyfat_female[7][18] = 31.4;

		bodyfat_female[7][19] = 32.0;

		bodyfat_female[7][20] = 32.5;

		bodyfat_female[7][21] = 33.1;

		bodyfat_female[7][22] = 36.6;

		bodyfat_female[7][23] = 40.2;

		bodyfat_female[7][24] = 43.7;

		bodyfat_female[7][25] = 47.3;

		bodyfat_female[7][26] = 50.8;

		bodyfat_female[7][27] = 54.4;

		bodyfat_female[7][28] = 57.9;

		bodyfat_female[7][29] = 61.5;

	}

	/**
	 * Fills the 8x30 bodyfat_male table; as in the female table, columns 3 to 21 rise by exactly
	 * 1.0 from one row to the next (column 3 runs 11, 12, up to 18).
	 */
	private void initBodyfatMaleData() {

		// body fat male
		bodyfat_male[0][0] = 5;

		// Row 0 serves ages 10 to 14; columns 0 to 3 step by 2 from 5 to 11, then values rise
		// slowly to 21.1 at column 21 and by about 4.9 per column to 60.1.
		bodyfat_male[0][1] = 7;

		bodyfat_male[0][2] = 9;

		bodyfat_male[0][3] = 11;

		bodyfat_male[0][4] = 11.6;

		bodyfat_male[0][5] = 12.1;

		bodyfat_male[0][6] = 12.7;

		bodyfat_male[0][7] = 13.3;

		bodyfat_male[0][8] = 13.8;

		bodyfat_male[0][9] = 14.4;

		bodyfat_male[0][10] = 15.0;

		bodyfat_male[0][11] = 15.5;

		bodyfat_male[0][12] = 16.1;
		bodyfat_male[0][13] = 16.7;
		bodyfat_male[0][14] = 17.2;

		bodyfat_male[0][15] = 17.8;

		bodyfat_male[0][16] = 18.3;

		bodyfat_male[0][17] = 18.9;

		bodyfat_male[0][18] = 19.4;

		bodyfat_male[0][19] = 20.0;

		bodyfat_male[0][20] = 20.5;

		bodyfat_male[0][21] = 21.1;

		bodyfat_male[0][22] = 26.0;

		bodyfat_male[0][23] = 30.9;

		bodyfat_male[0][24] = 35.7;

		bodyfat_male[0][25] = 40.6;

		bodyfat_male[0][26] = 45.5;

		bodyfat_male[0][27] = 50.4;

		bodyfat_male[0][28] = 55.2;

		bodyfat_male[0][29] = 60.1;

		// Row 1 serves ages 15 to 19, from 5.3 up to 60.2.
		bodyfat_male[1][0] = 5.3;

		bodyfat_male[1][1] = 7.5;

		bodyfat_male[1][2] = 9.8;

		bodyfat_male[1][3] = 12.0;

		bodyfat_male[1][4] = 12.6;

		bodyfat_male[1][5] = 13.1;

		bodyfat_male[1][6] = 13.7;

		bodyfat_male[1][7] = 14.3;

		bodyfat_male[1][8] = 14.8;

		bodyfat_male[1][9] = 15.4;

		bodyfat_male[1][10] = 16.0;

		bodyfat_male[1][11] = 16.5;

		bodyfat_male[1][12] = 17.1;
		bodyfat_male[1][13] = 17.7;
		bodyfat_male[1][14] = 18.2;

		bodyfat_male[1][15] = 18.8;

		bodyfat_male[1][16] = 19.3;

		bodyfat_male[1][17] = 19.9;

		bodyfat_male[1][18] = 20.4;

		bodyfat_male[1][19] = 21.0;

		bodyfat_male[1][20] = 21.5;

		bodyfat_male[1][21] = 22.1;

		bodyfat_male[1][22] = 26.9;

		bodyfat_male[1][23] = 31.6;

		bodyfat_male[1][24] = 36.4;

		bodyfat_male[1][25] = 41.2;

		bodyfat_male[1][26] = 45.9;

		bodyfat_male[1][27] = 50.7;

		bodyfat_male[1][28] = 55.5;

		bodyfat_male[1][29] = 60.2;

		// Row 2 serves ages 20 to 29, from 5.5 up to 60.3.
		bodyfat_male[2][0] = 5.5;

		bodyfat_male[2][1] = 8;

		bodyfat_male[2][2] = 10.5;

		bodyfat_male[2][3] = 13;

		bodyfat_male[2][4] = 13.6;

		bodyfat_male[2][5] = 14.1;

		bodyfat_male[2][6] = 14.7;

		bodyfat_male[2][7] = 15.3;

		bodyfat_male[2][8] = 15.8;

		bodyfat_male[2][9] = 16.4;

		bodyfat_male[2][10] = 17;

		bodyfat_male[2][11] = 17.5;

		bodyfat_male[2][12] = 18.1;
		bodyfat_male[2][13] = 18.7;
		bodyfat_male[2][14] = 19.2;

		bodyfat_male[2][15] = 19.8;

		bodyfat_male[2][16] = 20.3;

		bodyfat_male[2][17] = 20.9;

		bodyfat_male[2][18] = 21.4;

		bodyfat_male[2][19] = 22.0;

		bodyfat_male[2][20] = 22.5;

		bodyfat_male[2][21] = 23.1;

		bodyfat_male[2][22] = 27.8;

		bodyfat_male[2][23] = 32.4;

		bodyfat_male[2][24] = 37.1;

		bodyfat_male[2][25] = 41.7;

		bodyfat_male[2][26] = 46.4;

		bodyfat_male[2][27] = 51.0;

		bodyfat_male[2][28] = 55.7;

		bodyfat_male[2][29] = 60.3;

		// Row 3 serves ages 30 to 39, from 5.8 up to 60.5.
		bodyfat_male[3][0] = 5.8;

		bodyfat_male[3][1] = 8.5;

		bodyfat_male[3][2] = 11.3;

		bodyfat_male[3][3] = 14;

		bodyfat_male[3][4] = 14.6;

		bodyfat_male[3][5] = 15.1;

		bodyfat_male[3][6] = 15.7;

		bodyfat_male[3][7] = 16.3;

		bodyfat_male[3][8] = 16.8;

		bodyfat_male[3][9] = 17.4;

		bodyfat_male[3][10] = 18.0;

		bodyfat_male[3][11] = 18.5;

		bodyfat_male[3][12] = 19.1;
		bodyfat_male[3][13] = 19.7;
		bodyfat_male[3][14] = 20.2;

		bodyfat_male[3][15] = 20.8;

		bodyfat_male[3][16] = 21.3;

		bodyfat_male[3][17] = 21.9;

		bodyfat_male[3][18] = 22.4;

		bodyfat_male[3][19] = 23.0;

		bodyfat_male[3][20] = 23.5;

		bodyfat_male[3][21] = 24.1;

		bodyfat_male[3][22] = 28.6;

		bodyfat_male[3][23] = 33.2;

		bodyfat_male[3][24] = 37.7;

		bodyfat_male[3][25] = 42.3;

		bodyfat_male[3][26] = 46.8;

		bodyfat_male[3][27] = 51.4;

		bodyfat_male[3][28] = 55.9;

		bodyfat_male[3][29] = 60.5;

		// Row 4 serves ages 40 to 49; columns 0 to 3 are 6, 9, 12 and 15.
		bodyfat_male[4][0] = 6;

		bodyfat_male[4][1] = 9;

		bodyfat_male[4][2] = 12;

		bodyfat_male[4][3] = 15;

		bodyfat_male[4][4] = 15.6;

		bodyfat_male[4][5] = 16.1;

		bodyfat_male[4][6] = 16.7;

		bodyfat_male[4][7] = 17.3;

		bodyfat_male[4][8] = 17.8;

		bodyfat_male[4][9] = 18.4;

		bodyfat_male[4][10] = 19;

		bodyfat_male[4][11] = 19.5;

		bodyfat_male[4][12] = 20.1;
		bodyfat_male[4][13] = 20.7;
		bodyfat_male[4][14] = 21.2;

		bodyfat_male[4][15] = 21.8;

		bodyfat_male[4][16] = 22.3;

		bodyfat_male[4][17] = 22.9;

		bodyfat_male[4][18] = 23.4;

		bodyfat_male[4][19] = 24.0;

		bodyfat_male[4][20] = 24.5;

		bodyfat_male[4][21] = 25.1;

		bodyfat_male[4][22] = 29.5;

		bodyfat_male[4][23] = 34.0;

		bodyfat_male[4][24] = 38.4;

		bodyfat_male[4][25] = 42.8;

		bodyfat_male[4][26] = 47.3;

		bodyfat_male[4][27] = 51.7;

		bodyfat_male[4][28] = 56.1;

		bodyfat_male[4][29] = 60.6;

		// Row 5 serves ages 50 to 59 and holds the same 30 values as bodyfat_female row 0, just as
		// rows 6 and 7 below match female rows 1 and 2.
		bodyfat_male[5][0] = 6.3;

		bodyfat_male[5][1] = 9.5;

		bodyfat_male[5][2] = 12.8;

		bodyfat_male[5][3] = 16;

		bodyfat_male[5][4] = 16.6;

		bodyfat_male[5][5] = 17.1;

		bodyfat_male[5][6] = 17.7;

		bodyfat_male[5][7] = 18.3;

		bodyfat_male[5][8] = 18.8;

		bodyfat_male[5][9] = 19.4;

		bodyfat_male[5][10] = 20.0;

		bodyfat_male[5][11] = 20.5;

		bodyfat_male[5][12] = 21.1;
		bodyfat_male[5][13] = 21.7;
		bodyfat_male[5][14] = 22.2;

		bodyfat_male[5][15] = 22.8;

		bodyfat_male[5][16] = 23.3;

		bodyfat_male[5][17] = 23.9;

		bodyfat_male[5][18] = 24.4;

		bodyfat_male[5][19] = 25.0;

		bodyfat_male[5][20] = 25.5;

		bodyfat_male[5][21] = 26.1;

		bodyfat_male[5][22] = 30.4;

		bodyfat_male[5][23] = 34.7;

		bodyfat_male[5][24] = 39.1;

		bodyfat_male[5][25] = 43.4;

		bodyfat_male[5][26] = 47.7;

		bodyfat_male[5][27] = 52.0;

		bodyfat_male[5][28] = 56.4;

		bodyfat_male[5][29] = 60.7;

		// Row 6 serves ages 60 to 69 and matches bodyfat_female row 1.
		bodyfat_male[6][0] = 6.5;

		bodyfat_male[6][1] = 10.0;

		bodyfat_male[6][2] = 13.5;

		bodyfat_male[6][3] = 17.0;

		bodyfat_male[6][4] = 17.6;

		bodyfat_male[6][5] = 18.1;

		bodyfat_male[6][6] = 18.7;

		bodyfat_male[6][7] = 19.3;

		bodyfat_male[6][8] = 19.8;

		bodyfat_male[6][9] = 20.4;

		bodyfat_male[6][10] = 21.0;

		bodyfat_male[6][11] = 21.5;

		bodyfat_male[6][12] = 22.1;
		bodyfat_male[6][13] = 22.7;
		bodyfat_male[6][14] = 23.2;

		bodyfat_male[6][15] = 23.8;

		bodyfat_male[6][16] = 24.3;

		bodyfat_male[6][17] = 24.9;

		bodyfat_male[6][18] = 25.4;

		bodyfat_male[6][19] = 26.0;

		bodyfat_male[6][20] = 26.5;

		bodyfat_male[6][21] = 27.1;

		bodyfat_male[6][22] = 31.3;

		bodyfat_male[6][23] = 35.5;

		bodyfat_male[6][24] = 39.7;

		bodyfat_male[6][25] = 43.9;

		bodyfat_male[6][26] = 48.2;

		bodyfat_male[6][27] = 52.4;

		bodyfat_male[6][28] = 56.6;

		bodyfat_male[6][29] = 60.8;

		// Row 7 serves ages 70 to 100 and matches bodyfat_female row 2.
		bodyfat_male[7][0] = 6.8;

		bodyfat_male[7][1] = 10.5;

		bodyfat_male[7][2] = 14.3;

		bodyfat_male[7][3] = 18.0;

		bodyfat_male[7][4] = 18.6;

		bodyfat_male[7][5] = 19.1;

		bodyfat_male[7][6] = 19.7;

		bodyfat_male[7][7] = 20.3;

		bodyfat_male[7][8] = 20.8;

		bodyfat_male[7][9] = 21.4;

		bodyfat_male[7][10] = 22.0;

		bodyfat_male[7][11] = 22.5;

		bodyfat_male[7][12] = 23.1;
		bodyfat_male[7][13] = 23.7;
		bodyfat_male[7][14] = 24.2;

		bodyfat_male[7][15] = 24.8;

		bodyfat_male[7][16] = 25.3;

		bodyfat_male[7][17] = 25.9;

		bodyfat_male[7][18] = 26.4;

		bodyfat_male[7][19] = 27.0;

		bodyfat_male[7][20] = 27.5;

		bodyfat_male[7][21] = 28.1;

		bodyfat_male[7][22] = 32.2;

		bodyfat_male[7][23] = 36.3;

		bodyfat_male[7][24] = 40.4;

		bodyfat_male[7][25] = 44.5;

		bodyfat_male[7][26] = 48.6;

		bodyfat_male[7][27] = 52.7;

		bodyfat_male[7][28] = 56.8;

		bodyfat_male[7][29] = 60.9;
	}

	/**
	 * Turns the shared Constants.DOB into whole years of age and maps it to a bodyfat row: 10 to
	 * 14 gives 0, then ten-year bands from 20 up, with 70 to 100 sharing row 7; any other age
	 * gives -1.
	 */
	public int getBodyfatAgeIndex() {
		// The starting 0 never reaches the caller, since every branch of the chain below assigns
		// index.
		int index = 0;
		// Stays 0 when DOB is missing, which falls outside every band and so yields -1 instead of
		// a real row.
		int age = 0;

		// The null check must come first, since calling equals or length on a null DOB would
		// throw; an empty string skips parsing the same way.
		if (Constants.DOB != null
				&& (!Constants.DOB.equals("") && Constants.DOB.length() > 0)) {
			// Joda's DateTime constructor parses the string as an ISO date or date-time and throws
			// IllegalArgumentException for text it cannot read, which leaves this method uncaught;
			// toDateMidnight drops the time of day.
			DateMidnight userDOB = new DateTime(Constants.DOB).toDateMidnight();
			// The current moment in the default time zone; ages are measured against it on each
			// call, so results change as birthdays pass.
			DateTime presentDateTime = new DateTime();

			// Counts only completed years: someone born 35 years and two months ago gets 35, while
			// someone whose 35th birthday is next week still gets 34.
			age = Years.yearsBetween(userDOB, presentDateTime).getYears();
		}

		// Tested in ascending order with closed ranges; for example age 35 fails the first three
		// tests and lands in index 3, while age 9 or 101 matches none.
		if (age >= 10 && age <= 14) {
			index = 0;
		} else if (age >= 15 && age <= 19) {
			index = 1;
		} else if (age >= 20 && age <= 29) {
			index = 2;
		} else if (age >= 30 && age <= 39) {
			index = 3;
		} else if (age >= 40 && age <= 49) {
			index = 4;
		} else if (age >= 50 && age <= 59) {
			index = 5;
		} else if (age >= 60 && age <= 69) {
			index = 6;
		} else if (age >= 70 && age <= 100) {
			index = 7;
		} else {
			// -1 marks an age with no row; getBodyfatRange checks for it before indexing, since
			// bodyfat_male[-1] would throw ArrayIndexOutOfBoundsException.
			index = -1;
		}

		return index;
	}

	/**
	 * Computes age the same way as getBodyfatAgeIndex and uses identical bands, which match the
	 * eight rows of both muscle tables.
	 */
	public int getMuscleAgeIndex() {
		int index = 0;
		// A missing DOB leaves 0 here, which later gives -1.
		int age = 0;

		// Parsing only happens for a non-null, non-empty DOB; otherwise the zero age stands.
		if (Constants.DOB != null
				&& (!Constants.DOB.equals("") && Constants.DOB.length() > 0)) {
			// A malformed DOB string makes Joda throw here, before any band is chosen.
			DateMidnight userDOB = new DateTime(Constants.DOB).toDateMidnight();
			DateTime presentDateTime = new DateTime();

			// Whole completed years between the DOB's midnight and now.
			age = Years.yearsBetween(userDOB, presentDateTime).getYears();
		}

		// Age 42, for example, skips the first four bands and returns 4, selecting muscle row 4.
		if (age >= 10 && age <= 14) {
			index = 0;
		} else if (age >= 15 && age <= 19) {
			index = 1;
		} else if (age >= 20 && age <= 29) {
			index = 2;
		} else if (age >= 30 && age <= 39) {
			index = 3;
		} else if (age >= 40 && age <= 49) {
			index = 4;
		} else if (age >= 50 && age <= 59) {
			index = 5;
		} else if (age >= 60 && age <= 69) {
			index = 6;
		} else if (age >= 70 && age <= 100) {
			index = 7;
		} else {
			// Covers ages below 10, above 100 and the zero left by a missing DOB; getMuscleRange
			// then returns zeros.
			index = -1;
		}

		return index;
	}

	/**
	 * Maps age to a bmi row: one row per year from 10 to 19 (index is age minus 10), row 10 for 20
	 * to 100, -1 otherwise.
	 */
	public int getBmiAgeIndex() {
		int index = 0;
		// Missing DOB leaves 0, which matches none of the cases below.
		int age = 0;

		// Same guard as the other age methods: parse only a non-null, non-empty DOB.
		if (Constants.DOB != null
				&& (!Constants.DOB.equals("") && Constants.DOB.length() > 0)) {
			// An unparsable DOB string throws from here.
			DateMidnight userDOB = new DateTime(Constants.DOB).toDateMidnight();
			DateTime presentDateTime = new DateTime();

			// Completed years only, so a 19-year-old a day before turning 20 still gets row 9.
			age = Years.yearsBetween(userDOB, presentDateTime).getYears();
		}

		// one row per year from 10 to 19, a single row for adults
		if (age == 10) {
			index = 0;
		} else if (age == 11) {
			index = 1;
		} else if (age == 12) {
			index = 2;
		} else if (age == 13) {
			index = 3;
		} else if (age == 14) {
			index = 4;
		} else if (age == 15) {
			index = 5;
		} else if (age == 16) {
			index = 6;
		} else if (age == 17) {
			index = 7;
		} else if (age == 18) {
			index = 8;
		} else if (age == 19) {
			// Age 17 lands on the case above giving 7; this case is the last per-year row, and 45
			// would fall to the next branch and get 10.
			index = 9;
		} else if (age >= 20 && age <= 100) {
			index = 10;
		} else {
			// Also reached for age 0 from a missing DOB; getBmiRange treats -1 as no data.
			index = -1;
		}

		return index;
	}

	/**
	 * Water data has one row, so any age from 10 to 100 gives 0 and everything else gives -1.
	 */
	public int getWaterAgeIndex() {
		int index = 0;
		// Left at 0 when DOB is missing, producing -1.
		int age = 0;

		// Skips parsing for a null or empty DOB.
		if (Constants.DOB != null
				&& (!Constants.DOB.equals("") && Constants.DOB.length() > 0)) {
			// Parsing failures throw here as in the other age methods.
			DateMidnight userDOB = new DateTime(Constants.DOB).toDateMidnight();
			DateTime presentDateTime = new DateTime();

			// Counts completed years from the DOB's midnight to now.
			age = Years.yearsBetween(userDOB, presentDateTime).getYears();
		}

		// Only the age range matters here, not the band, because water_male and water_female each
		// hold a single row.
		if (age >= 10 && age <= 100) {
			index = 0;
		} else {
			index = -1;
		}

		return index;
	}

	/**
	 * Returns a fresh 1x30 copy of the bmi row for the current gender and age: 1 selects bmi_male,
	 * 2 selects bmi_female, and any other gender or an unmatched age leaves all 30 cells at 0.0.
	 */
	public double[][] getBmiRange() {

		// Java fills a new double array with 0.0, which is what the caller gets when no row is
		// copied.
		double[][] data = new double[1][30];

		// Constants.Gender is read at call time, so a change to it affects the next call with no
		// reset needed.
		if (Constants.Gender == 1) {
			int index = getBmiAgeIndex();

			// Guards the array access below; without it an age outside 10 to 100 would throw
			// instead of returning zeros.
			if (index != -1) {
				// Copies value by value into the new array, so a caller editing the result cannot
				// change the shared table; 30 matches the column count of every bmi row.
				for (int i = 0; i < 30; i++) {
					data[0][i] = bmi_male[index][i];
				}
			}
		} else if (Constants.Gender == 2) {
			// Same index rule as the male branch; with age 16, row 6 is copied, giving 15.5 in
			// data[0][0].
			int index = getBmiAgeIndex();

			if (index != -1) {
				for (int i = 0; i < 30; i++) {
					data[0][i] = bmi_female[index][i];
				}
			}
		}

		// Callers cannot tell a missing row from real data except by the zeros, since no flag is
		// returned.
		return data;

	}

	/**
	 * Copies the water row for the current gender into a new 1x30 array; gender 1 reads
	 * water_male, gender 2 water_female, anything else or an age outside 10 to 100 yields 30
	 * zeros.
	 */
	public double[][] getWaterRange() {

		double[][] data = new double[1][30];

		if (Constants.Gender == 1) {
			// The only possible results are 0 and -1, matching the single row of water_male.
			int index = getWaterAgeIndex();

			if (index != -1) {
				// Copies the one water row column by column, so the caller owns the returned
				// array.
				for (int i = 0; i < 30; i++) {
					data[0][i] = water_male[index][i];
				}
			}
		} else if (Constants.Gender == 2) {
			// Female branch with the same age rule; a 55-year-old gets the single water_female row
			// starting at 36.9.
			int index = getWaterAgeIndex();

			if (index != -1) {
				for (int i = 0; i < 30; i++) {
					data[0][i] = water_female[index][i];
				}
			}
		}

		// Returns zeros rather than null when nothing matched, so callers can index it without a
		// null check.
		return data;

	}

	/**
	 * Copies the muscle row for the current gender and age band into a new 1x30 array, or returns
	 * 30 zeros when gender is not 1 or 2 or the age is outside 10 to 100.
	 */
	public double[][] getMuscleRange() {

		double[][] data = new double[1][30];

		if (Constants.Gender == 1) {
			// Bands from getMuscleAgeIndex line up with the eight rows of muscle_male.
			int index = getMuscleAgeIndex();

			if (index != -1) {
				// A 25-year-old male gets row 2 here, so data[0][0] becomes 34.3.
				for (int i = 0; i < 30; i++) {
					data[0][i] = muscle_male[index][i];
				}
			}
		} else if (Constants.Gender == 2) {
			// Same eight bands for muscle_female; age 75 gives row 7.
			int index = getMuscleAgeIndex();

			if (index != -1) {
				// Female copy; that 75-year-old's result starts at 21 and ends at 33.8.
				for (int i = 0; i < 30; i++) {
					data[0][i] = muscle_female[index][i];
				}
			}
		}

		// A fresh array is returned on every call, so results from earlier calls are unaffected.
		return data;
	}

	/**
	 * Copies the body fat row for the current gender and age band into a new 1x30 array, with all
	 * zeros for a gender other than 1 or 2 or an age outside 10 to 100.
	 */
	public double[][] getBodyfatRange() {

		double[][] data = new double[1][30];

		if (Constants.Gender == 1) {
			// Row index comes from getBodyfatAgeIndex, whose bands fit the eight rows of
			// bodyfat_male.
			int index = getBodyfatAgeIndex();

			if (index != -1) {
				// A 52-year-old male gets row 5, so the result begins 6.3, 9.5, 12.8, 16.
				for (int i = 0; i < 30; i++) {
					data[0][i] = bodyfat_male[index][i];
				}
			}
		} else if (Constants.Gender == 2) {
			// Female branch; row 0 of bodyfat_female holds the same values as male row 5, so a
			// 12-year-old female and a 52-year-old male get identical arrays.
			int index = getBodyfatAgeIndex();

			if (index != -1) {
				// Copies the female row so the returned array is independent of the table.
				for (int i = 0; i < 30; i++) {
					data[0][i] = bodyfat_female[index][i];
				}
			}
		}

		// Zero-filled when no branch copied anything.
		return data;
	}
	
	/**
	 * Formats a number with exactly one decimal place, rounding half up; the decimal separator is
	 * the first character of the separator string resource, so that resource must not be empty,
	 * and other symbols come from the default locale.
	 */
	public static String getCulturedNo(Context context, double no) {
		// Built on every call, so no formatter state is shared between calls or threads.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(
				Locale.getDefault());
		symbols.setDecimalSeparator(context
				.getString(R.string.separator).charAt(0));

		// The no-argument DecimalFormat uses the default locale's pattern, so grouping of
		// thousands follows that locale.
		DecimalFormat decimalFormat = new DecimalFormat();
		// HALF_UP rounds ties away from zero: with a comma separator, 72.25 becomes 72,3 rather
		// than 72,2.
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		decimalFormat.setMaximumFractionDigits(1);
		// Minimum and maximum are both 1, so 3.0 still shows one digit, as 3,0 with a comma
		// separator.
		decimalFormat.setMinimumFractionDigits(1);
		decimalFormat.setDecimalFormatSymbols(symbols);

		return decimalFormat.format(no);
	}
	
	/**
	 * Like getCulturedNo but shows between zero and three fraction digits, dropping trailing
	 * zeros.
	 */
	public static String getCulturedNoWater(Context context, double no) {
		// Locale symbols first, then the separator override, so only the decimal separator differs
		// from the locale.
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(
				Locale.getDefault());
		// Uses the first character of the separator resource; an empty resource would throw
		// StringIndexOutOfBoundsException.
		symbols.setDecimalSeparator(context
				.getString(R.string.separator).charAt(0));

		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		// Up to three digits with HALF_UP: 0.0625 becomes 0,063 with a comma separator.
		decimalFormat.setMaximumFractionDigits(3);
		// With no minimum, 2.0 prints as 2 and 2.5 as 2,5.
		decimalFormat.setMinimumFractionDigits(0);
		decimalFormat.setDecimalFormatSymbols(symbols);

		return decimalFormat.format(no);
	}
	
	/**
	 * Shows one to three fraction digits, so 36.0 keeps its zero as 36,0 while 36.125 prints in
	 * full as 36,125 with a comma separator.
	 */
	public static String getCulturedTemp(Context context, double temp) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        // The decimal separator comes from the app's resources rather than the locale.
        symbols.setDecimalSeparator(context.getString(R.string.separator).charAt(0));

        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // A fourth fraction digit is rounded half up into the third.
        decimalFormat.setMaximumFractionDigits(3);
        // The minimum of 1 keeps whole values from losing their decimal part.
        decimalFormat.setMinimumFractionDigits(1);
        decimalFormat.setDecimalFormatSymbols(symbols);

        return decimalFormat.format(temp);
    }
	
	/**
	 * Shows one or two fraction digits: 5.0 prints as 5,0 and 5.125 rounds half up to 5,13 with a
	 * comma separator.
	 */
	public static String getCulturedActivityDistance(Context context, double distance) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(
				Locale.getDefault());
		// Same separator override as the other formatters.
		symbols.setDecimalSeparator(context
				.getString(R.string.separator).charAt(0));

		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		// Two digits at most, so finer parts are rounded half up.
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(1);
		decimalFormat.setDecimalFormatSymbols(symbols);

		return decimalFormat.format(distance);
	}
	
	/**
	 * Rounds to a whole number, half up: 12.5 becomes 13 and 12.4 becomes 12.
	 */
	public static String getCulturedNoActivity(Context context, double no) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(
				Locale.getDefault());
		// The separator override has no visible effect on the decimal point here since no fraction
		// digits are printed, but grouping still follows the default locale.
		symbols.setDecimalSeparator(context
				.getString(R.string.separator).charAt(0));

		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		// Maximum and minimum of 0 mean no decimal part is ever shown.
		decimalFormat.setMaximumFractionDigits(0);
		decimalFormat.setMinimumFractionDigits(0);
		decimalFormat.setDecimalFormatSymbols(symbols);

		return decimalFormat.format(no);
	}

}
