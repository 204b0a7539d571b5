/*
 * Carries one product record of the product overview as parsed from JSON. Like ProductOverview it
 * has getters only, so its values come from Gson setting the private fields by name. A key absent
 * from the JSON leaves its field at 0, false or null. Id is this record's own key, and
 * ProductOverviewValue is the field it shares with the category record.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * One product of the product overview, from the sync download (Gson target; field names are the
 * JSON keys and the ProductOverviewDetails columns).
 */
public class ProductOverviewDetails {

    private int Id;
    private String ProductOverviewValue;
    private String ProductName;
    private String ShortDescription;
    private String DetailDescription;
    private String Culture;
    private boolean IsActive;
    /**
     * The small and big image names are separate fields, and nothing here derives one from the
     * other.
     */
    private String SmallImageName;
    private String BigImageName;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;
    private int CreatedBy;
    private int UpdatedBy;
    private int Sequence;

    public int getId() {
        return Id;
    }

    public String getProductOverviewValue() {
        return ProductOverviewValue;
    }

    public String getProductName() {
        return ProductName;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public String getDetailDescription() {
        return DetailDescription;
    }

    public String getCulture() {
        return Culture;
    }

    /**
     * Reads IsActive on its own; the class never combines it with IsDeleted.
     */
    public boolean isIsActive() {
        return IsActive;
    }

    public String getSmallImageName() {
        return SmallImageName;
    }

    public String getBigImageName() {
        return BigImageName;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public int getRevision() {
        return Revision;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public int getCreatedBy() {
        return CreatedBy;
    }

    public int getUpdatedBy() {
        return UpdatedBy;
    }

    public int getSequence() {
        return Sequence;
    }
}
