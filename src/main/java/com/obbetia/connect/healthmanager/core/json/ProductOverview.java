/*
 * Carries one category record of the product overview from JSON into the app. The fields are
 * private and have getters only, so Gson fills them by reflection while parsing. A key absent from
 * the JSON leaves its field at 0, false or null.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * One product category page of the product overview, from the sync download (Gson target; field
 * names are the JSON keys and the ProductOverview columns).
 */
public class ProductOverview {

    private int ProductOverviewId;
    /**
     * Same name and type as ProductOverviewDetails.ProductOverviewValue, so both record kinds
     * expose this value under one JSON key.
     */
    private String ProductOverviewValue;
    private String ProductCategoryName;
    private String ImageName;
    private String Culture;
    private String CreatedDate;
    private String UpdatedDate;
    private int Revision;
    private String DeletedDate;
    private boolean IsDeleted;
    private int CreatedBy;
    private int UpdatedBy;
    private int Sequence;

    public int getProductOverviewId() {
        return ProductOverviewId;
    }

    public String getProductOverviewValue() {
        return ProductOverviewValue;
    }

    public String getProductCategoryName() {
        return ProductCategoryName;
    }

    public String getImageName() {
        return ImageName;
    }

    public String getCulture() {
        return Culture;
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

    /**
     * Gson maps the IsDeleted key by field name, so this getter's name plays no part in parsing.
     */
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
