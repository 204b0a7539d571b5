/*
 * Checks GewichtCalculations, a singleton whose results depend on the static Constants.Gender and
 * Constants.DOB, which the tests set before each call. One test sweeps both sexes and ages 10 to
 * 100 and requires every range to be positive and strictly rising over its first 30 cells. The
 * other test pins the age bracket index each table picks at bracket edges. It also requires an
 * empty DOB or a gender of 0 to give all-zero ranges.
 */
package com.obbetia.connect.healthmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** The reference ranges the weight gauges colour a body-fat, muscle, BMI or water value by. */
@RunWith(RobolectricTestRunner.class)
public class GewichtCalculationsTest {

    /** A date of birth that makes the user {@code age} years old today. */
    static String bornYearsAgo(int age) {
        // Subtracting one more day puts the birthday yesterday, so the user has fully reached that
        // age today; the T00:00:00.000 suffix matches the DOB string format the calculations
        // expect.
        return LocalDate.now().minusYears(age).minusDays(1) + "T00:00:00.000";
    }

    private static double[][][] ranges(GewichtCalculations g) {
        // The tables in a fixed order (body fat, muscle, BMI, water), so an index t in the failure
        // messages names one table.
        return new double[][][] { g.getBodyfatRange(), g.getMuscleRange(), g.getBmiRange(), g.getWaterRange() };
    }

    @Test
    public void everyRangeRisesStepByStepForEverySexAndAge() {
        GewichtCalculations g = GewichtCalculations.getInstance();
        // Constants.Gender is set only to 1 and 2 here; 0 is checked in the other test as giving
        // no range.
        for (int gender = 1; gender <= 2; gender++) {
            Constants.Gender = gender;
            for (int age = 10; age <= 100; age++) {
                Constants.DOB = bornYearsAgo(age);
                double[][][] r = ranges(g);
                for (int t = 0; t < r.length; t++) {
                    // Only row 0 of each table is checked: its first cell above zero and each of
                    // the next 29 cells above the one before.
                    assertTrue(r[t][0][0] > 0);
                    for (int i = 1; i < 30; i++) {
                        assertTrue("gender " + gender + " age " + age + " table " + t + " cell " + i,
                                r[t][0][i] > r[t][0][i - 1]);
                    }
                }
            }
        }
    }

    @Test
    public void agesPickTheirBracketAndOthersGetNoRange() {
        GewichtCalculations g = GewichtCalculations.getInstance();
        int[] ages = { 9, 10, 14, 15, 19, 20, 29, 30, 69, 70, 100, 101 };
        // Body fat and muscle share these brackets; -1 at 9 and 101 marks ages outside every
        // bracket.
        int[] bodyfat = { -1, 0, 0, 1, 1, 2, 2, 3, 6, 7, 7, -1 };
        int[] bmi = { -1, 0, 4, 5, 9, 10, 10, 10, 10, 10, 10, -1 };
        // Water has a single bracket, 0, for every age from 10 to 100.
        int[] water = { -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1 };
        for (int i = 0; i < ages.length; i++) {
            Constants.DOB = bornYearsAgo(ages[i]);
            assertEquals("age " + ages[i], bodyfat[i], g.getBodyfatAgeIndex());
            assertEquals("age " + ages[i], bodyfat[i], g.getMuscleAgeIndex());
            assertEquals("age " + ages[i], bmi[i], g.getBmiAgeIndex());
            assertEquals("age " + ages[i], water[i], g.getWaterAgeIndex());
        }
        // Thirty zeros, the same length as the checked rows; any non-zero cell fails.
        double[] none = new double[30];
        Constants.Gender = 1;
        // An empty DOB must give no range even with a valid gender.
        Constants.DOB = "";
        for (double[][] r : ranges(g)) assertArrayEquals(none, r[0], 0);
        // Gender 0 must give no range even for a valid age of 40.
        Constants.Gender = 0;
        Constants.DOB = bornYearsAgo(40);
        for (double[][] r : ranges(g)) assertArrayEquals(none, r[0], 0);
    }
}
