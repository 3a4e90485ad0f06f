package com.lantetor.xiaomei.sqlite;

/**
 * A spot whose commentary was played today. Two VisitedSpots are equal when their spot ids are.
 */
public class VisitedSpot {
    private String spotId;

    public String getSpotId() {
        return spotId;
    }

    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VisitedSpot)) {
            return false;
        }
        String other = ((VisitedSpot) o).spotId;
        return spotId == null ? other == null : spotId.equals(other);
    }

    @Override
    public int hashCode() {
        return spotId == null ? 0 : spotId.hashCode();
    }
}
