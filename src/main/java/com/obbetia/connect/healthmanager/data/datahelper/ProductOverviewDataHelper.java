/*
 * Holds only a private log tag constant and defines no methods.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

public class ProductOverviewDataHelper
{
    private static final String TAG = "ProductOverviewDataHelper";
}
